/*
 * Parses an update-description XML stream into the latest version name, a download URL and one
 * UpdateInfo per version element. Call getUpdataInfo first; the getters return only what its last
 * run stored, and null before any run. Parsing, I/O and configuration errors are printed and
 * rethrown unchanged.
 */
package cn.cyronex.iat3.utils;

import cn.cyronex.iat3.bean.UpdateInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdatInfoParser {
    public String maxName;
    public String url;
    /**
     * Scratch fields reused for each version element; after parsing they hold the last entry
     * built.
     */
    public UpdateInfo updateInfo;
    public List<UpdateInfo> updateInfos;
    public List<String> contents;

    public void getUpdataInfo(InputStream is) throws Exception {
        // Reset before parsing, so a failed call leaves an empty or partly filled list rather than
        // the previous result.
        updateInfos = new ArrayList<>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE声明，防止外部实体注入；不支持该特性时至少不展开实体引用
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = null;
        Element root = null;
        try {
            builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            root = document.getDocumentElement();

            // getAttribute returns an empty string, not null, when the attribute is absent.
            maxName = root.getAttribute("maxVersion");
            url = root.getAttribute("url");

            // getElementsByTagName matches descendants at any depth, in document order; the same
            // holds for content elements inside each version.
            NodeList nodelist = root.getElementsByTagName("version");

            for (int i = 0; i < nodelist.getLength(); i++) {
                updateInfo = new UpdateInfo();
                contents = new ArrayList<>();
                Element element = (Element) nodelist.item(i);
                // A missing or non-numeric code throws NumberFormatException, which none of the
                // catches below handle, so it leaves through the declared Exception.
                updateInfo.setCode(Integer.parseInt(element.getAttribute("code")));
                updateInfo.setVersionName(element.getAttribute("name"));
                updateInfo.setType(element.getAttribute("type"));
                NodeList nodeList = element.getElementsByTagName("content");
                for (int j = 0; j < nodeList.getLength(); j++) {
                    contents.add(nodeList.item(j).getTextContent());
                }
                updateInfo.setContents(contents);
                updateInfos.add(updateInfo);
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw e;
        } catch (SAXException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public List<UpdateInfo> getUpdateInfos() {
        return updateInfos;
    }

    public String getMaxName() {
        return maxName;
    }

    public String getUrl() {
        return url;
    }
}
