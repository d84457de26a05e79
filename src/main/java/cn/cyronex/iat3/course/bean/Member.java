/*
 * Represents a course member and converts between database cursors, a MemberPb protobuf message
 * and rows of the member table. The two cursor constructors also query the data_resource table for
 * the member's head image, so they need the EachDBManager. The protobuf constructor instead
 * derives department and class from one combined string. save writes the head resource and the
 * member row, while delete removes only the member's link to one course. Equality uses both member
 * id and role.
 */
package cn.cyronex.iat3.course.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;
import cn.cyronex.iat3.utils.Utils;

public class Member {
    private long memberId;
    private String truename;
    private String nickname;
    private String department;
    private String clazz;
    private int role;
    private String account;
    private DataResource headData;
    private boolean iconDown;

    /**
     * Reads the head image id from head_id and takes role from the argument. If no data_resource
     * row has that id, headData stays null. The lookup cursor is closed before the remaining
     * columns are read.
     */
    public Member(Cursor cursor, int role, EachDBManager dbManager) {
        memberId = cursor.getLong(cursor.getColumnIndex("member_id"));
        account = cursor.getString(cursor.getColumnIndex("account"));
        truename = cursor.getString(cursor.getColumnIndex("truename"));
        nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        long headId = cursor.getLong(cursor.getColumnIndex("head_id"));
        Cursor dataCursor = dbManager.rawQuery("data_resource", null, "id=?", new String[]{headId + ""}, null, null);
        if (dataCursor.moveToNext()) {
            headData = new DataResource(dataCursor);
        }
        dataCursor.close();
        department = cursor.getString(cursor.getColumnIndex("department"));
        clazz = cursor.getString(cursor.getColumnIndex("clazz"));
        this.role = role;
    }

    /**
     * Same as the constructor above, except the head id comes from a data_id column and role is
     * not set, so it keeps its default of 0.
     */
    public Member(Cursor cursor, EachDBManager dbManager) {
        memberId = cursor.getLong(cursor.getColumnIndex("member_id"));
        account = cursor.getString(cursor.getColumnIndex("account"));
        truename = cursor.getString(cursor.getColumnIndex("truename"));
        nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        long headId = cursor.getLong(cursor.getColumnIndex("data_id"));
        Cursor dataCursor = dbManager.rawQuery("data_resource", null, "id=?", new String[]{headId + ""}, null, null);
        if (dataCursor.moveToNext()) {
            headData = new DataResource(dataCursor);
        }
        dataCursor.close();
        department = cursor.getString(cursor.getColumnIndex("department"));
        clazz = cursor.getString(cursor.getColumnIndex("clazz"));
    }

    /**
     * Role is not set here and keeps its default of 0.
     */
    public Member(StudentProto.MemberPb memberPb) {
        memberId = memberPb.getMemberId();
        truename = memberPb.getName();
        account = memberPb.getAccount();
        nickname = memberPb.getNickname();
        headData = new DataResource(memberPb.getHeadData(), memberPb.getHeadData().getId());
        String clazz = memberPb.getClazz();
        if (Utils.isNoEmpty(clazz)) {
            // "department->class": split off the class after the last separator
            int index = clazz.lastIndexOf("->");
            // index > 0 requires text before the separator. For "Science->Class 2", department is
            // "Science" and clazz is "Class 2". A string with no separator (index -1) or one
            // starting with "->" (index 0) goes whole into clazz and leaves department null.
            if (index > 0) {
                department = clazz.substring(0, index);
                this.clazz = clazz.substring(index + 2);
            } else {
                this.clazz = clazz;
            }
        }
    }

    public void save(EachDBManager dbManager) {
        ContentValues cv = new ContentValues();
        cv.put("member_id", memberId);
        cv.put("account", account);
        cv.put("truename", truename);
        cv.put("nickname", nickname);
        // head_id and the head resource row are written only when the resource has a positive id;
        // otherwise head_id is left out of the values.
        if (headData != null && headData.getDataId() > 0) {
            cv.put("head_id", headData.getDataId());
            headData.save(dbManager);
        }
        cv.put("department", department);
        cv.put("clazz", clazz);
        dbManager.rawInsert("member", cv, "member_id = ?", new String[]{"" + memberId});
    }

    /**
     * Deletes only the course_member row that pairs this member with the given course; the member
     * row itself is kept.
     */
    public void delete(EachDBManager dbManager, String courseId) {
        dbManager.deleteTable("course_member", "member_id = ? and course_id = ?", new String[]{"" + memberId, courseId});
    }

    /**
     * Copies profile fields in memory only; memberId, role and iconDown are unchanged, and nothing
     * is written to the database.
     */
    public void update(Member member) {
        truename = member.getTruename();
        nickname = member.getNickname();
        account = member.getAccount();
        headData = member.getHeadData();
        department = member.getDepartment();
        clazz = member.getClazz();
    }

    public DataResource getHeadData() {
        return headData;
    }

    public void setHeadData(DataResource headData) {
        this.headData = headData;
    }

    public boolean isIconDown() {
        return iconDown;
    }

    public void setIconDown(boolean iconDown) {
        this.iconDown = iconDown;
    }

    public String getAccount() {
        return account;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getTruename() {
        return truename;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDepartment() {
        return department;
    }

    public String getClazz() {
        return clazz;
    }

    @Override
    public boolean equals(Object o) {
        Member member = (Member) o;
        if (getMemberId() == member.getMemberId() && getRole() == member.getRole()) {
            return true;
        } else {
            return false;
        }
    }
}
