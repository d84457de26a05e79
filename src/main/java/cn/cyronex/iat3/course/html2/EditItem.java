package cn.cyronex.iat3.course.html2;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One item of the rich editor: text (type 0) or a picture whose content is the image file path
 * (type 1).
 */
public class EditItem {
    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Text becomes an escaped paragraph with its line breaks kept; a picture becomes an img tag
     * holding the file itself as a base64 data URL. An empty item, or a picture that cannot be
     * read, gives "".
     */
    public String getHtml() {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (type == 0) {
            return "<p>" + TextUtils.htmlEncode(content).replace("\n", "<br/>") + "</p>";
        }
        File file = new File(content);
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String mime = content.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        return "<p><img src=\"data:" + mime + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP) + "\" style=\"max-width:100%\"/></p>";
    }
}
