/*
 * Holds one work group of an activity: the activity id, a group number, and the group's question
 * numbers stored as one comma-joined string. It is built from a group proto or from an act_group
 * row, and save writes it back to that table keyed by activity id and group number.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.EachDBManager;

public class ActGroup {
    private String actId;
    private int groupNum;
    private String nums;
    public ActGroup(Cursor cursor){
        actId=cursor.getString(cursor.getColumnIndex("act_id"));
        groupNum=cursor.getInt(cursor.getColumnIndex("group_num"));
        nums=cursor.getString(cursor.getColumnIndex("group_work_nums"));
    }

    public ActGroup(CommunalProto.GroupWorkPb group,String actId){
        this.groupNum=group.getGroupNum();
        this.actId=actId;
        nums="";
        // Joins question numbers with commas and no trailing comma: [3, 5, 8] gives "3,5,8"; no
        // questions leaves an empty string.
        if (group.getQuestionNumsCount()>0){
            for (int i=0;i<group.getQuestionNumsCount();i++){
                if (i!=group.getQuestionNumsCount()-1){
                    nums+=group.getQuestionNums(i)+",";
                }else{
                    nums+=group.getQuestionNums(i);
                }
            }
        }
    }

    public void save(EachDBManager comDbManager){
        ContentValues cv = new ContentValues();
        cv.put("act_id", actId);
        cv.put("group_num",groupNum);
        cv.put("group_work_nums", nums);
        // The where clause and its arguments name the row by activity id and group number, with
        // the number passed as text.
        comDbManager.rawInsert("act_group", cv, "act_id = ? and group_num = ?", new String[]{actId, groupNum + ""});
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    /**
     * Compares group numbers only, so groups from different activities with the same number count
     * as equal.
     */
    public boolean equals(Object obj) {
        ActGroup actGroup = (ActGroup) obj;
        if (this.groupNum == actGroup.getGroupNum()) {
            return true;
        } else {
            return false;
        }
    }
}
