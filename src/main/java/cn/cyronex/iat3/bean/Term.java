/*
 * Holds one term's id, name and start and end values, filled either from a database cursor row or
 * from a StudentProto.TermPb message, and written back through EachDBManager.rawInsert into the
 * "term" table. Equality and hashing use only termId, so two instances with the same id but
 * different names or dates compare equal and collide in hash-based collections.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;

public class Term {
    private long termId;
    private String termName;
    private long termStaDate;
    private long termEndDate;

    /**
     * The cursor must already be positioned on a row; each column is looked up by name, so the
     * query has to select term_id, term_name, start_date and end_date.
     */
    public Term(Cursor cursor) {
        super();
        this.termId = cursor.getLong(cursor.getColumnIndex("term_id"));
        this.termName = cursor.getString(cursor.getColumnIndex("term_name"));
        this.termStaDate = cursor.getLong(cursor.getColumnIndex("start_date"));
        this.termEndDate = cursor.getLong(cursor.getColumnIndex("end_date"));
    }

    public Term(StudentProto.TermPb pb) {
        super();
        this.termId = pb.getTermId();
        this.termName = pb.getTermname();
        this.termStaDate = pb.getStartTime();
        this.termEndDate = pb.getEndTime();
    }

    /**
     * The where clause and its argument pick out the row by id, with the id turned into a string,
     * so id 42 becomes "42"; how rawInsert uses them is decided by EachDBManager.
     */
    public void save(EachDBManager manager) {
        ContentValues values = new ContentValues();
        values.put("term_id", termId);
        values.put("term_name", termName);
        values.put("start_date", termStaDate);
        values.put("end_date", termEndDate);
        manager.rawInsert("term", values, "term_id = ?", new String[]{termId + ""});
    }

    public long getTermId() {
        return termId;
    }

    public String getTermName() {
        return termName;
    }

    public long getTermStaDate() {
        return termStaDate;
    }

    public long getTermEndDate() {
        return termEndDate;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public void setTermStaDate(long termStaDate) {
        this.termStaDate = termStaDate;
    }

    public void setTermEndDate(long termEndDate) {
        this.termEndDate = termEndDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Term)) {
            return false;
        }
        return termId == ((Term) obj).getTermId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves, which keeps it
        // consistent with equals; for example termId (1L << 32) | 1 gives (1L << 32) ^ 1 = 1L <<
        // 32, whose low 32 bits cast to 0.
        return (int) (termId ^ (termId >>> 32));
    }
}
