/*
 * Converts a local document into an html page in the cache folder and shows it in a WebView.
 * onCreate picks the file path, either from the intent or from Act.current's content, and decides
 * whether the open-in-another-app button shows. load then runs toPage on a worker thread. toPage
 * empties the reader cache folder, picks a writer for the format by file extension, and writes
 * index.html beside the pictures that writer saved. Back on the UI thread, the page's URL is
 * loaded or the failure tip is shown. All writers share tmpPath, so each build replaces the files
 * of the previous one.
 */
package cn.cyronex.iat3.course;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.poi.Doc;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFPictureShape;
import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows a document's text and pictures as a page: Word .doc through poi/Doc, .docx from its XML,
 * .xls sheets as tables, .ppt slides with their text and pictures and .pdf pages as pictures.
 * type 1 shows the file of the "path" extra (a course material;
 * "alldow" allows opening it in another app); without it, the file of Act.current's content, which
 * is then marked read.
 */
public class ReaderActivity extends BaseActivity {

    private IatApplication iApp;
    private WebView webView;
    private ProgressBar loading;
    private TextView tipView;
    private String path;
    private String tmpPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.activity_reader);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        iApp = (IatApplication) getApplication();
        webView = (WebView) findViewById(R.id.reader_web);
        loading = (ProgressBar) findViewById(R.id.reader_loading);
        tipView = (TextView) findViewById(R.id.reader_tip);
        TextView titleView = (TextView) findViewById(R.id.reader_title);
        TextView openView = (TextView) findViewById(R.id.reader_open);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        // Pinch zoom stays available without the on-screen buttons, and the wide viewport with
        // overview mode opens a wide page zoomed out to fit.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        findViewById(R.id.reader_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean alldow;
        // type 1 opens whatever path the caller gives, and the file name becomes the title.
        if (getIntent().getIntExtra("type", 0) == 1) {
            path = getIntent().getStringExtra("path");
            alldow = getIntent().getBooleanExtra("alldow", false);
            titleView.setText(path != null ? new File(path).getName() : "");
        } else if (Act.current != null && Act.current.getContent() != null && Act.current.getContent().getData() != null) {
            Content content = Act.current.getContent();
            // Content files are cached per course as actFile/<data id>.<data>, with the data field
            // used as the extension; for example, course 3, id 57 and "pdf" give <user
            // data>/3/actFile/57.pdf.
            path = iApp.getUserDataPath() + "/" + Act.current.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData();
            alldow = content.getAllowDownload() == 1;
            titleView.setText(content.getContentName());
            // Opening the document counts as reading it. The read flag is written through
            // getEachDBManager() only the first time.
            if (content.getReaded() == 0) {
                content.setReaded(iApp.getEachDBManager(), 1);
            }
        } else {
            // path stays unset here, so load() shows the failure tip.
            alldow = false;
        }
        openView.setVisibility(alldow ? View.VISIBLE : View.GONE);
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOther();
            }
        });
        // One fixed cache folder holds the page being built and its pictures; toPage clears it
        // before each build.
        tmpPath = getCacheDir().getAbsolutePath() + "/reader";
        load();
    }

    private void load() {
        // A missing path or file fails at once, without starting the worker thread.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            showFail();
            return;
        }
        loading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    // Throwable, not just Exception, is caught so that errors from the document
                    // libraries, such as running out of memory on a large file, end in the failure
                    // tip instead of a crashed thread.
                    url = toPage(new File(path));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                final String pageUrl = url;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page can finish building after the user has left; in that case no
                        // view is touched.
                        if (isFinishing()) {
                            return;
                        }
                        loading.setVisibility(View.GONE);
                        if (pageUrl == null) {
                            showFail();
                        } else {
                            webView.loadUrl(pageUrl);
                        }
                    }
                });
            }
        }).start();
    }

    private void showFail() {
        loading.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        ToastUtils.showShortToast("无法打开此文档");
    }

    /**
     * Builds the page for the file under tmpPath and returns its file:// URL, or null when the file
     * gives nothing to show.
     */
    private String toPage(File file) throws Exception {
        // The format comes only from the file name's extension. An unknown extension leaves the
        // body empty, so the result is null.
        String ext = extension(file.getName());
        File dir = new File(tmpPath);
        // Clearing the folder first stops pictures from earlier documents piling up, and stops an
        // earlier index.html being shown again.
        Utils.deleteDir(dir);
        dir.mkdirs();
        if (ext.equals("doc")) {
            // The converter's output is read back as tmp0.html in tmpPath. File.length is 0 for a
            // missing file, so no output gives null.
            Doc.convert(file.getAbsolutePath(), tmpPath, null);
            File html = new File(tmpPath, "tmp0.html");
            return html.length() > 0 ? Uri.fromFile(html).toString() : null;
        }
        StringBuilder body = new StringBuilder();
        if (ext.equals("docx")) {
            docx(file, body);
        } else if (ext.equals("xls")) {
            xls(file, body);
        } else if (ext.equals("ppt")) {
            ppt(file, body);
        } else if (ext.equals("pdf")) {
            pdf(file, body);
        }
        // When nothing is produced, for example a .docx without word/document.xml, the result is a
        // failure rather than a blank page.
        if (body.length() == 0) {
            return null;
        }
        File html = new File(tmpPath, "index.html");
        FileOutputStream out = new FileOutputStream(html);
        try {
            out.write(("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return Uri.fromFile(html).toString();
    }

    private static String extension(String name) {
        int index = name.lastIndexOf('.');
        // The extension is lower-cased so "Report.PDF" matches "pdf". A name with no dot gives an
        // empty string, and so does a name ending in a dot.
        return index >= 0 ? name.substring(index + 1).toLowerCase() : "";
    }

    private static void img(StringBuilder body, File file) {
        body.append("<p><img src=\"").append(Uri.fromFile(file)).append("\" style=\"max-width:100%\"/></p>");
    }

    /**
     * Reads the stream to the end and closes it, even when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Writes into tmpPath under the given name, replacing any file with that name, so the page can
     * refer to the picture beside it.
     */
    private File save(String name, byte[] data) throws IOException {
        File f = new File(tmpPath, name);
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return f;
    }

    /** Paragraphs, line breaks and pictures of word/document.xml, pictures from word/media. */
    private void docx(File file, StringBuilder body) throws Exception {
        ZipFile zip = new ZipFile(file);
        try {
            Map<String, String> rels = new HashMap<>();
            // document.xml.rels maps each relationship Id to a target path relative to word/; blip
            // elements use this map to find their picture.
            ZipEntry relsEntry = zip.getEntry("word/_rels/document.xml.rels");
            if (relsEntry != null) {
                XmlPullParser p = Xml.newPullParser();
                p.setInput(zip.getInputStream(relsEntry), "UTF-8");
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e == XmlPullParser.START_TAG && "Relationship".equals(p.getName())) {
                        rels.put(p.getAttributeValue(null, "Id"), p.getAttributeValue(null, "Target"));
                    }
                }
            }
            ZipEntry doc = zip.getEntry("word/document.xml");
            if (doc == null) {
                return;
            }
            XmlPullParser p = Xml.newPullParser();
            p.setInput(zip.getInputStream(doc), "UTF-8");
            // Xml.newPullParser processes namespaces: tags come by their local names (w:p as p)
            boolean inText = false;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                // getName is null on text events; the equals calls with the constant first accept
                // that.
                String name = p.getName();
                if (e == XmlPullParser.START_TAG) {
                    if ("p".equals(name)) {
                        body.append("<p>");
                    } else if ("t".equals(name)) {
                        // Only text inside t elements is written; other text nodes, such as field
                        // codes in instrText, are skipped.
                        inText = true;
                    } else if ("br".equals(name)) {
                        body.append("<br/>");
                    } else if ("tab".equals(name)) {
                        // A tab becomes one em space, because html collapses plain whitespace.
                        body.append("&emsp;");
                    } else if ("blip".equals(name)) {
                        // The blip's r:embed names a relationship. Its target, for example
                        // "media/image1.png", is looked up as word/media/image1.png and saved as
                        // image1.png.
                        String target = rels.get(p.getAttributeValue("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "embed"));
                        ZipEntry media = target != null ? zip.getEntry("word/" + target) : null;
                        if (media != null) {
                            img(body, save(new File(target).getName(), readAll(zip.getInputStream(media))));
                        }
                    }
                } else if (e == XmlPullParser.END_TAG) {
                    if ("p".equals(name)) {
                        body.append("</p>");
                    } else if ("t".equals(name)) {
                        inText = false;
                    }
                } else if (e == XmlPullParser.TEXT && inText) {
                    // Text is html-escaped so characters such as < and & in the document show as
                    // written.
                    body.append(TextUtils.htmlEncode(p.getText()));
                }
            }
        } finally {
            zip.close();
        }
    }

    /** Every sheet as a table of its cells as they are displayed. */
    private void xls(File file, StringBuilder body) throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file));
        try {
            // DataFormatter gives each cell's text as the spreadsheet would display it, with
            // number and date formats applied; a null cell gives an empty string.
            DataFormatter formatter = new DataFormatter();
            for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
                Sheet sheet = workbook.getSheetAt(s);
                body.append("<h3>").append(TextUtils.htmlEncode(sheet.getSheetName())).append("</h3>")
                        .append("<table border=\"1\" style=\"border-collapse:collapse\">");
                // Iterating a sheet skips rows that were never created, so those rows add nothing
                // to the table.
                for (Row row : sheet) {
                    body.append("<tr>");
                    // getLastCellNum is one past the last cell, so c covers every column up to it,
                    // and missing cells show as empty. A row without cells gives -1, and the loop
                    // does not run.
                    for (int c = 0; c < row.getLastCellNum(); c++) {
                        body.append("<td>").append(TextUtils.htmlEncode(formatter.formatCellValue(row.getCell(c)))).append("</td>");
                    }
                    body.append("</tr>");
                }
                body.append("</table>");
            }
        } finally {
            workbook.close();
        }
    }

    /** Every slide with its text paragraphs and its pictures. */
    private void ppt(File file, StringBuilder body) throws Exception {
        HSLFSlideShow show = new HSLFSlideShow(new FileInputStream(file));
        try {
            // pic counts across all slides, so picture file names stay unique within the page.
            int pic = 0;
            for (HSLFSlide slide : show.getSlides()) {
                body.append("<h3>第").append(slide.getSlideNumber()).append("页</h3>");
                // Each list holds the paragraphs of one text box. getText joins them, and after
                // escaping, both kinds of line break become br tags.
                for (List<HSLFTextParagraph> paragraphs : slide.getTextParagraphs()) {
                    String text = HSLFTextParagraph.getText(paragraphs);
                    if (!TextUtils.isEmpty(text)) {
                        body.append("<p>").append(TextUtils.htmlEncode(text).replace("\n", "<br/>").replace("\r", "<br/>")).append("</p>");
                    }
                }
                for (HSLFShape shape : slide.getShapes()) {
                    if (shape instanceof HSLFPictureShape) {
                        HSLFPictureData data = ((HSLFPictureShape) shape).getPictureData();
                        String ext = data != null ? data.getType().extension : "";
                        // Only formats a WebView can show in an img tag are saved; metafile
                        // pictures such as EMF, WMF and PICT are skipped.
                        if (ext.equals(".png") || ext.equals(".jpeg") || ext.equals(".jpg") || ext.equals(".gif") || ext.equals(".bmp") || ext.equals(".dib")) {
                            img(body, save("pic" + (pic++) + ext, data.getData()));
                        }
                    }
                }
                body.append("<hr/>");
            }
        } finally {
            show.close();
        }
    }

    /** Every page drawn to a picture the width of the screen. */
    private void pdf(File file, StringBuilder body) throws Exception {
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = null;
        try {
            renderer = new PdfRenderer(fd);
            // Pages are drawn at the screen width in pixels.
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap;
                try {
                    // Height keeps the page's aspect ratio; for example, a 612x792 page on a
                    // 1080-pixel-wide screen gives 792*1080/612 = 1397. The max(1, …) guards
                    // prevent division by zero and a zero-height bitmap.
                    int height = Math.max(1, page.getHeight() * width / Math.max(1, page.getWidth()));
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // A new bitmap is transparent and PdfRenderer draws only the page content, so
                    // the bitmap is filled with white first.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                } finally {
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next openPage.
                    page.close();
                }
                File f = new File(tmpPath, "page" + i + ".png");
                FileOutputStream out = new FileOutputStream(f);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                // The page shows the PNG on disk, so the bitmap is freed at once and only one page
                // is held in memory.
                bitmap.recycle();
                img(body, f);
            }
        } finally {
            // The nested finally blocks close the descriptor even if closing the renderer throws.
            try {
                if (renderer != null) {
                    renderer.close();
                }
            } finally {
                fd.close();
            }
        }
    }

    /** Offers the file to another app that can view it. */
    private void openOther() {
        try {
            File file = new File(path);
            Uri uri;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "cn.cyronex.iat3.FileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file.getName()));
            intent.setDataAndType(uri, mime != null ? mime : "*/*");
            // Any exception, whether from building the URI or starting the chooser, ends in a
            // toast.
            startActivity(Intent.createChooser(intent, "其他应用打开"));
        } catch (Exception e) {
            ToastUtils.showShortToast("没有可以打开此文件的应用");
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity. A worker thread that is still running sees
        // isFinishing() as true and leaves the views alone.
        webView.destroy();
        super.onDestroy();
    }
}
