/*
 * Carries the metadata of one stored resource (storage type, MIME type, a data string, length,
 * image size and time length) between a Cursor row, a CommunalProto.DataResourcePb message and the
 * "data_resource" table. Both non-empty constructors fill the same fields, and save writes all of
 * them back under the same column names, with an "id = ?" clause on dataId. The two-argument
 * update methods write one column through EachDBManager and then change the field. The
 * one-argument updateStroageType and the setters change memory only. None of the cursor, proto or
 * save paths reads or writes isSelected.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.EachDBManager;

public class DataResource {
    private long dataId;

    private int storageType;
    private int mimeType;
    private String data;
    private long dataLen;
    private int imgWidth;
    private int imgHight;
    private int timeLength;

    private boolean isSelected;//是否被选中

    public DataResource(){

    }

    /**
     * Expects the cursor to be positioned on a data_resource row already. Columns are found by
     * name, so the spellings, including "img_hight", must match the ones save writes.
     */
    public DataResource(Cursor cursor){
        dataId = cursor.getLong(cursor.getColumnIndex("id"));
        storageType = cursor.getInt(cursor.getColumnIndex("storage_type"));
        mimeType = cursor.getInt(cursor.getColumnIndex("mime_type"));
        data = cursor.getString(cursor.getColumnIndex("data"));
        dataLen = cursor.getLong(cursor.getColumnIndex("file_len"));
        imgWidth = cursor.getInt(cursor.getColumnIndex("img_width"));
        imgHight = cursor.getInt(cursor.getColumnIndex("img_hight"));
        timeLength = cursor.getInt(cursor.getColumnIndex("time_length"));
    }

    /**
     * dataId comes from the caller, not from the message. Every other field is copied from the
     * message.
     */
    public DataResource(CommunalProto.DataResourcePb dataResourcePb,long dataId){
        this.dataId = dataId;
        storageType = dataResourcePb.getStorageType().getNumber();
        mimeType = dataResourcePb.getMimeType().getNumber();
        // Only storage type 25000 strips a single leading '.': ".a/b.png" becomes "a/b.png" and
        // "..x" becomes ".x". Every other type, and an empty string, keeps the data unchanged.
        if (storageType == 25000){
            if (dataResourcePb.getData() != null && dataResourcePb.getData().length()>0 && dataResourcePb.getData().charAt(0) == '.'){
                data = dataResourcePb.getData().substring(1);
            } else{
                data = dataResourcePb.getData();
            }
        } else{
            data = dataResourcePb.getData();
        }
        // Negative file lengths are clamped, so -1 is stored as 0 while 2048 stays 2048.
        dataLen = dataResourcePb.getFileLen()>=0 ? dataResourcePb.getFileLen() : 0;
        imgWidth = dataResourcePb.getImgWidth();
        imgHight = dataResourcePb.getImgHeight();
        timeLength = dataResourcePb.getTimeLength();        
    }
    
    /**
     * Puts every column, including id, into the values and passes an "id = ?" clause built from
     * the same dataId. Set dataId before calling.
     */
    public void save(EachDBManager manager){
        ContentValues contentValues = new ContentValues();
        contentValues.put("id",dataId);
        contentValues.put("storage_type",storageType);
        contentValues.put("mime_type",mimeType);
        contentValues.put("data",data);
        contentValues.put("file_len",dataLen);
        contentValues.put("img_width",imgWidth);
        contentValues.put("img_hight",imgHight);
        contentValues.put("time_length",timeLength);
        manager.rawInsert("data_resource",contentValues,"id= ?",new String[]{"" + dataId});
    }

    /**
     * The database write comes before the field change, so if rawInsert throws, the object keeps
     * its old storage type. Only storage_type is put into the values.
     */
    public void updateStroageType(EachDBManager manager,int storageType){
        ContentValues contentValues = new ContentValues();
        contentValues.put("storage_type",storageType);
        manager.rawInsert("data_resource",contentValues,"id= ?",new String[]{"" + dataId});
        this.storageType = storageType;
    }

    /**
     * Follows the same order as updateStroageType: it writes only the data column, then sets the
     * field.
     */
    public void updateData(EachDBManager manager,String data){
        ContentValues contentValues = new ContentValues();
        contentValues.put("data",data);
        manager.rawInsert("data_resource",contentValues,"id= ?",new String[]{"" + dataId});
        this.data = data;
    }

    /**
     * Memory-only overload that writes nothing, so a later save or the two-argument form is needed
     * to persist the change.
     */
    public void updateStroageType(int type){
        this.storageType = type;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDataLen() {
        return dataLen;
    }

    public void setDataLen(long dataLen) {
        this.dataLen = dataLen;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHight() {
        return imgHight;
    }

    public void setImgHight(int imgHight) {
        this.imgHight = imgHight;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
