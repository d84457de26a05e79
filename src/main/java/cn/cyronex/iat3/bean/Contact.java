/*
 * Immutable list entry holding a display name, a type value that ContactAdapter uses as the row
 * view type, a school IP string and an id, all set only in the constructor.
 */
package cn.cyronex.iat3.bean;

import java.io.Serializable;

public class Contact implements Serializable{

    private String mName;
    private int mType;
    private String SchoolIp;
    private long id;

    public Contact(String name, int type,String schoolIp,long id){
        this.mName=name;
        this.mType=type;
        this.SchoolIp=schoolIp;
        this.id=id;
    }

    public String getmName() {
        return mName;
    }

    public int getmType() {
        return mType;
    }

    public String getSchoolIp() {
        return SchoolIp;
    }

    public long getId() {
        return id;
    }
}
