/*
 * Holds a school entry: a name, an IP string and an id, all set once in the constructor and only
 * read afterward.
 */
package cn.cyronex.iat3.bean;

public class SchoolItem {
    private String mName;
    private String SchoolIp;
    private long id;

    public SchoolItem(String mName, String schoolIp, long id) {
        this.mName = mName;
        SchoolIp = schoolIp;
        this.id = id;
    }

    public String getmName() {
        return mName;
    }

    public String getSchoolIp() {
        return SchoolIp;
    }

    public long getId() {
        return id;
    }
}
