/*
 * Recursive file helpers: one lists every regular file under a folder, and the other copies a
 * directory tree file by file with plain streams. copy walks directories itself, hands each file
 * to CopySdcardFile and combines their results.
 */
package cn.cyronex.iat3.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Returns null when folder is not a listable directory. Files at each level go to the front
     * and subdirectory results to the back; for example, listing a, sub (holding c), b gives [b,
     * a, c].
     */
    public static List<File> getFile(File folder) {
        List<File> allFiles = new ArrayList<>();
        File[] files = folder.listFiles();

        if (files == null) {
            return null;
        }

        for (File file : files) {
            if (file.isFile()) {
                allFiles.add(0, file);
            } else {
                List<File> subFiles = getFile(file);
                if (subFiles != null) {
                    allFiles.addAll(subFiles);
                }
            }
        }
        return allFiles;
    }


    /**
     * newPath must end with a separator, because names are appended directly; the recursion passes
     * paths ending in /. A failed entry does not stop the rest, but it makes the result false.
     */
    public static boolean copy(String oldPath, String newPath) {
        File file = new File(oldPath);
        if (!file.exists()) {
            return false;
        }
        File[] file2 = file.listFiles();
        if (file2 == null) {
            return false;
        }
        File temp = new File(newPath);
        if (!temp.exists()) {
            temp.mkdirs();
        }
        boolean ok = true;
        for (int i = 0; i < file2.length; i++) {
            if (file2[i].isDirectory()) {
                ok &= copy(file2[i].getPath() + "/", newPath + file2[i].getName() + "/");
            } else {
                ok &= CopySdcardFile(file2[i].getPath(), newPath + file2[i].getName());
            }
        }
        return ok;
    }

    /**
     * Any exception, including a missing source, returns false; try-with-resources closes both
     * streams on every path.
     */
    public static boolean CopySdcardFile(String fromFile, String toFile) {

        try (InputStream fosfrom = new FileInputStream(fromFile);
             OutputStream fosto = new FileOutputStream(toFile)) {
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            return true;

        } catch (Exception ex) {
            return false;
        }
    }
}
