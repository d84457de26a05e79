/*
 * Records the last sync time for one pair of term and data id. It is read from a cursor row or
 * built empty and filled through setters, and two records are equal when both termId and dataId
 * match.
 */
package cn.cyronex.iat3.bean;

import android.database.Cursor;

public class SyncTime {
    private long termId;
    private long lastSyncTime;
    private int dataId;

    public SyncTime() {
    }

    public SyncTime(Cursor cursor) {
        this.dataId = cursor.getInt(cursor.getColumnIndex("data_id"));
        this.termId = cursor.getLong(cursor.getColumnIndex("term_id"));
        this.lastSyncTime = cursor.getLong(cursor.getColumnIndex("last_sync_time"));
    }

    public long getTermId() {
        return termId;
    }

    public void setTermId(long termId) {
        this.termId = termId;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    @Override
    public boolean equals(Object obj) {
        return this.dataId == ((SyncTime) obj).getDataId() && this.termId == ((SyncTime) obj).getTermId();
    }
}
