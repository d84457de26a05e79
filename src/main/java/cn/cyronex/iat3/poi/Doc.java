/*
 * Converts a binary Word document into a single HTML file and a set of JPEG images, all in a
 * freshly emptied temp folder. The constructor does the whole conversion: it walks the document's
 * paragraphs in order, writes non-table paragraphs with their alignment, and expands each table
 * from a TableIterator. Each table consumes all its paragraphs by advancing the loop index.
 * Picture runs take images from the picture list strictly in document order, and the
 * presentPicture counter names the image files. The static convert method wraps the constructor
 * and only prints failures.
 */
package cn.cyronex.iat3.poi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.PicturesTable;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableIterator;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class Doc {
    /**
     * Index into pictures and also the image file name; it grows by one per picture attempted,
     * including failed ones.
     */
    int presentPicture = 0; // 已经输出图片数
    String tmpPath; // 输出路径

    Range range;
    PicturesTable picTable;
    /**
     * Raw list of Picture objects. Picture runs are matched to it by position rather than by run
     * offset, so the order of runs and pictures must agree.
     */
    List pictures;

    /**
     * Advanced once each time the paragraph loop meets a table, so the tables must be met in the
     * same order the iterator yields them.
     */
    TableIterator tableIterator;
    FileOutputStream output;

    public Doc(String docPath, String tmpPath, Handler handler) throws Exception {
        File f = new File(tmpPath);//创建临时文件夹用于存放解析文档中的图片和html文档
        // The folder is wiped first so that image files from an earlier conversion cannot be mixed
        // with this one.
        if (f.exists()) {
            Utils.deleteDir(f);
        }
        f.mkdirs();
        this.tmpPath = tmpPath;
        File file = new File(docPath);


        // The HTML always goes to tmp0.html inside tmpPath, so callers know where to find it.
        File output = new File(tmpPath + "/tmp0.html");
        output.createNewFile();
        this.output = new FileOutputStream(output);
        // The finally block closes the HTML stream even when parsing or writing throws, leaving
        // whatever was written so far.
        try {

        HWPFDocument doc = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            POIFSFileSystem pfs = new POIFSFileSystem(inputStream);
            doc = new HWPFDocument(pfs);
        } catch (IOException ex) {
            // If the file cannot be opened as a Word document, the error is passed on to the
            // caller.
            throw ex;
        }

        range = doc.getRange();
        picTable = doc.getPicturesTable();
        pictures = doc.getPicturesTable().getAllPictures();
        tableIterator = new TableIterator(range);
        this.output.write("<html><meta charset=\"utf-8\"><body>".getBytes());
        int numParagraphs = range.numParagraphs();
        // The table branch moves i forward by itself, so i is not simply one per iteration.
        for (int i = 0; i < numParagraphs; i++) {
            Paragraph paragraph = range.getParagraph(i);
            // 根据paragraph的对齐方式输出
            if (paragraph.isInTable()) { // 当前paragraph在表格内部
                // An in-table paragraph with no table left in the iterator writes nothing and is
                // passed over.
                if (tableIterator.hasNext()) {
                    Table table = tableIterator.next();
                    if (paragraph.getJustification() == 1) { // paragraph居中，则表格居中
                        this.output.write("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\" align = \"center\">".getBytes());
                    } else if (paragraph.getJustification() == 2) { // paragraph居右，则表格居右
                        this.output.write("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\" align = \"right\">".getBytes());
                    } else { // paragraph居左或两端对齐
                        this.output.write("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\">".getBytes());
                    }
                    int rn = table.numRows();
                    for (int j = 0; j < rn; j++) {
                        this.output.write("<tr>".getBytes());
                        TableRow row = table.getRow(j);
                        int cn = row.numCells();
                        int ri = row.numParagraphs();
                        int cellP = 0;
                        for (int k = 0; k < cn; k++) {
                            this.output.write("<td>".getBytes());
                            TableCell cell = row.getCell(k);
                            // cp marks the end of this cell's paragraphs; i advances inside the
                            // loop, so after the cell it points at the next cell's first
                            // paragraph.
                            int cp = i + cell.numParagraphs();
                            cellP += cell.numParagraphs();
                            for (int x = i; x < cp; x++) {
                                Paragraph p = range.getParagraph(x);
                                this.output.write("<p>".getBytes());
                                writeParagraphContent(p);
                                this.output.write("</p>".getBytes());
                                i++;
                            }
                            this.output.write("</td>".getBytes());
                        }
                        // 跳过行内不属于任何单元格的段落
                        int rp = i + ri;
                        for (int x = i + cellP; x < rp; x++) {
                            i++;
                        }
                        this.output.write("</tr>".getBytes());
                    }
                    this.output.write("</table>".getBytes());
                    // Steps back one because the outer loop's i++ would otherwise skip the first
                    // paragraph after the table.
                    i--;
                }
            } else { // 当前paragraph不在表格内部
                // Outside tables, justification values 1 and 3 both centre the paragraph, while in
                // the table branch above 3 falls to the default alignment.
                if (paragraph.getJustification() == 1 || paragraph.getJustification() == 3) { // 两端对齐和居中对齐
                    this.output.write("<p align = \"center\">".getBytes());
                } else if (paragraph.getJustification() == 2) { // 居右
                    this.output.write("<p align = \"right\">".getBytes());
                } else { // 居左
                    this.output.write("<p>".getBytes());
                }
                writeParagraphContent(paragraph);
                this.output.write("</p>".getBytes());
            }
        }
        this.output.write("</body></html>".getBytes());
        } finally {
            this.output.close();
        }
    }

    /**
     * Every exception is caught and printed, so a caller cannot tell failure from success except
     * by a missing or partial tmp0.html.
     */
    public static void convert(String docPath, String tmpPath, Handler handler) {
        try {
            new Doc(docPath, tmpPath, handler);
        } catch (Exception e) {
            System.out.println("readAndWrite Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void writeParagraphContent(Paragraph paragraph) {
        int num = paragraph.numCharacterRuns();
        // The first run's font size scales the indent for the whole paragraph; without a first run
        // no indent is written.
        CharacterRun cr = paragraph.getCharacterRun(0);
        if (cr != null) {
            // Integer arithmetic: an indent of 480 with font size 24 gives 480/240 = 2, times 6 =
            // 12 spaces, while an indent below 240 at that size gives 0.
            for (int j = 0; j < paragraph.getFirstLineIndent() / (10 * cr.getFontSize()) * 6; j++) {//得到首行缩进是多少个空格
                try {
                    output.write("&nbsp".getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (int j = 0; j < num; j++) {
            CharacterRun cr2 = paragraph.getCharacterRun(j);
            // With more picture runs than pictures, the extra runs write nothing.
            if (picTable.hasPicture(cr2)) {
                // 输出图片
                if (presentPicture < pictures.size()) {
                    writePicture();
                }
            } else {
                try {
                    String text = cr2.text();
                    // 输出当前子串的格式设置，包括大小、颜色、粗体、斜体
                    String strFontSize = "<font size=\"" + decideSize(cr2.getFontSize()) + "\" color=\"" + decideColor(cr2.getColor()) + "\">";
                    output.write(strFontSize.getBytes());
                    if (cr2.isBold()) {
                        output.write("<b>".getBytes());
                    }
                    // 如果是斜体
                    if (cr2.isItalic()) {
                        output.write("<i>".getBytes());
                    }
                    // Runs whose trimmed text starts with these field-code words write no text but
                    // still get the font, bold and italic tags around them.
                    if (text.trim().startsWith("HYPERLINK") || text.trim().startsWith("PAGEREF") || text.trim().startsWith("TOC")) { // 去除HYPERLINK、PAGEREF和TOC标志
                        output.write("".getBytes());
                    } else output.write(TextUtils.htmlEncode(text).getBytes());
                    if (cr2.isBold()) {
                        output.write("</b>".getBytes());
                    }
                    if (cr2.isItalic()) {
                        output.write("</i>".getBytes());
                    }
                    output.write("</font>".getBytes());
                } catch (Exception e) {
                    System.out.println("Write File Exception");
                }
            }
        }
    }

    /**
     * Re-encodes every picture as a JPEG at quality 50, whatever its original format. If the bytes
     * cannot be decoded, bp is null and compress throws inside the try. No img tag is written in
     * that case.
     */
    private void writePicture() {
        // 输出图片
        byte[] data = ((Picture) pictures.get(presentPicture)).getContent();
        Bitmap bp = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The name uses the index before the increment, so files are 0.jpg, 1.jpg and so on in
        // picture order.
        String srcPic = tmpPath + "/" + presentPicture + ".jpg";
        presentPicture++;
        File pic = new File(srcPic);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(pic);
            bp.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            System.out.println("outputPicture Exception");
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
            }
            return;
        }
        // The src is tmpPath joined with the file name, so the HTML only resolves while the images
        // stay at that path.
        String outPic = "<img src=\"" + srcPic + "\">";
        try {
            output.write(outPic.getBytes());
        } catch (Exception e) {
            System.out.println("output Exception");
        }
    }

    /**
     * Colour indexes 1 to 16 map to fixed hex values, and any other value, 0 included, becomes
     * black.
     */
    private String decideColor(int n) {
        switch (n) {
            case 1:
                return "#000000";
            case 2:
                return "#0000FF";
            case 3:
                return "#00FFFF";
            case 4:
                return "#00FF00";
            case 5:
                return "#FF00FF";
            case 6:
                return "#FF0000";
            case 7:
                return "#FFFF00";
            case 8:
                return "#FFFFFF";
            case 9:
                return "#000080";
            case 10:
                return "#008080";
            case 11:
                return "#008000";
            case 12:
                return "#800080";
            case 13:
                return "#800000";
            case 14:
                return "#808000";
            case 15:
                return "#808080";
            case 16:
                return "#C0C0C0";
        }
        return "#000000"; // 默认返回
    }

    /**
     * Buckets the run's font size into HTML font sizes 1 to 7: 24 falls in 20–29 and gives 5, 10
     * gives 2, and 0 or a negative size gives 3.
     */
    private int decideSize(int n) {
        if (n >= 1 && n <= 8) {
            return 1;
        } else if (n >= 9 && n <= 11) {
            return 2;
        } else if (n >= 12 && n <= 14) {
            return 3;
        } else if (n >= 15 && n <= 19) {
            return 4;
        } else if (n >= 20 && n <= 29) {
            return 5;
        } else if (n >= 30 && n <= 39) {
            return 6;
        } else if (n >= 40) {
            return 7;
        }
        return 3;
    }
}
