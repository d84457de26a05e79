/*
 * Plain holder of one version's number, name, type and list of change lines. All four are filled
 * through setters, and only versionName and contents can be read back.
 */
package cn.cyronex.iat3.bean;

import java.util.List;

/**
 * One version entry of the update description, filled by UpdatInfoParser.
 */
public class UpdateInfo {
    private int code;
    private String versionName;
    private String type;
    private List<String> contents;

    public void setCode(int code) {
        this.code = code;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }
}
