/*
 * Holds the signed-in student's profile and maps it to and from the "student" table of the common
 * database. One constructor reads every column from a cursor row; the other takes the fields that
 * the login reply carries. save() writes them back through ComDBManager.rawInsert, matching the
 * row by account. setEndDeclassify updates that single column of the stored row and then the field
 * in memory.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.ComDBManager;
import cn.cyronex.iat3.utils.Utils;

/**
 * The signed-in student: one row of the "student" table in the common database, keyed by account.
 */
public class Student {
    private long studentId;
    private String account;
    private String pwd;
    private String truename;
    private String nickname;
    private int sex;
    private String college;
    private String major;
    private String clazz;
    private String headImg;
    private long schoolId;
    private String schoolIp;
    private long currTerm;
    private long lastLocalDataId;
    private long useTime;
    private int isUnified;
    private int endDeclassify;

    /**
     * The cursor must already be positioned on a row that has every column named below.
     */
    public Student(Cursor cursor) {
        studentId = cursor.getLong(cursor.getColumnIndex("student_id"));
        account = cursor.getString(cursor.getColumnIndex("account"));
        pwd = cursor.getString(cursor.getColumnIndex("pwd"));
        truename = cursor.getString(cursor.getColumnIndex("truename"));
        nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        sex = cursor.getInt(cursor.getColumnIndex("sex"));
        college = cursor.getString(cursor.getColumnIndex("college"));
        major = cursor.getString(cursor.getColumnIndex("major"));
        clazz = cursor.getString(cursor.getColumnIndex("clazz"));
        headImg = cursor.getString(cursor.getColumnIndex("head_img"));
        schoolId = cursor.getLong(cursor.getColumnIndex("school_id"));
        schoolIp = cursor.getString(cursor.getColumnIndex("school_ip"));
        currTerm = cursor.getLong(cursor.getColumnIndex("curr_term"));
        lastLocalDataId = cursor.getLong(cursor.getColumnIndex("last_local_data_id"));
        useTime = cursor.getLong(cursor.getColumnIndex("use_time"));
        isUnified = cursor.getInt(cursor.getColumnIndex("is_unified"));
        endDeclassify = cursor.getInt(cursor.getColumnIndex("end_declassify"));
    }

    /**
     * From the login reply. Password, school and local counters are not in the reply; save() leaves
     * those columns of an existing row as they are.
     */
    public Student(StudentProto.LoginRes res) {
        studentId = res.getStudentId();
        account = res.getAccount();
        truename = res.getTruename();
        nickname = res.getNickname();
        sex = res.getSex();
        college = res.getCollege();
        major = res.getMajor();
        clazz = res.getClazz();
        // Only the id of the head image is kept, turned into its string form.
        headImg = res.getHeadImg().getId() + "";
        currTerm = res.getCurrTerm();
        // The boolean flag is stored as 1 or 0 because the column holds an int.
        isUnified = res.getIsUnified() ? 1 : 0;
    }

    public void save(ComDBManager manager) {
        ContentValues values = new ContentValues();
        values.put("student_id", studentId);
        values.put("account", account);
        // pwd is never set by the login-reply constructor, so the key is added only when
        // Utils.isNoEmpty accepts the value, as for an object read from a row that has a password.
        if (Utils.isNoEmpty(pwd)) {
            values.put("pwd", pwd);
        }
        values.put("truename", truename);
        values.put("nickname", nickname);
        values.put("sex", sex);
        values.put("college", college);
        values.put("major", major);
        values.put("clazz", clazz);
        values.put("head_img", headImg);
        // The same rule applies to school_ip and school_id: a zero id, as the login-reply
        // constructor leaves it, is not put into the values.
        if (Utils.isNoEmpty(schoolIp)) {
            values.put("school_ip", schoolIp);
        }
        if (schoolId > 0) {
            values.put("school_id", schoolId);
        }
        values.put("curr_term", currTerm);
        values.put("is_unified", isUnified);
        // The row is matched by "account = ?". last_local_data_id, use_time and end_declassify are
        // never put into the values, so save() does not write them.
        manager.rawInsert("student", values, "account = ?", new String[]{account});
    }

    /**
     * Unlike save(), this changes only end_declassify of the row with this account, then sets the
     * same value on the object.
     */
    public void setEndDeclassify(int endDeclassify, ComDBManager manager) {
        ContentValues values = new ContentValues();
        values.put("end_declassify", endDeclassify);
        manager.updateTable("student", values, "account = ?", new String[]{account});
        this.endDeclassify = endDeclassify;
    }

    public int getEndDeclassify() {
        return endDeclassify;
    }

    public long getStudentId() {
        return studentId;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getTruename() {
        return truename;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getCollege() {
        return college;
    }

    public String getMajor() {
        return major;
    }

    public String getClazz() {
        return clazz;
    }

    public String getHeadImg() {
        return headImg;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public String getSchoolIp() {
        return schoolIp;
    }

    public long getCurrTerm() {
        return currTerm;
    }

    public long getLastLocalDataId() {
        return lastLocalDataId;
    }

    public long getUseTime() {
        return useTime;
    }

    public int getIsUnified() {
        return isUnified;
    }
}
