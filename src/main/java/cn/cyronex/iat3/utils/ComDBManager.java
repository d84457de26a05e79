/*
 * Process-wide singleton that shares one SQLite handle from ComDBHelper among callers by reference
 * counting. The first getWritableDatabase or getReadableDatabase call opens the database and later
 * calls return the same handle. closeDatabase closes it only when the count returns to zero, so
 * each get must be matched by one close. The query, insert, update and delete helpers each take a
 * reference through these getters.
 */
package cn.cyronex.iat3.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class ComDBManager
{
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static ComDBManager instance;
    private static ComDBHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Only the first helper is kept; a helper passed after the instance exists is ignored.
     */
    public static synchronized void initializeInstance(ComDBHelper helper)
    {
        if (instance == null)
        {
            instance = new ComDBManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized ComDBManager getInstance(ComDBHelper helper)
    {
        if (instance == null)
        {
            initializeInstance(helper);
        }
        return instance;
    }

    public synchronized SQLiteDatabase getWritableDatabase()
    {
        if (mOpenCounter.incrementAndGet() == 1)
            mDatabase = mDatabaseHelper.openWriteDataBase();
        return mDatabase;
    }

    public synchronized SQLiteDatabase getReadableDatabase()
    {
        if (mOpenCounter.incrementAndGet() == 1)
            mDatabase = mDatabaseHelper.openReadDataBase();
        return mDatabase;
    }

    /**
     * Example: two gets raise the count to 2; the first close leaves 1 with the handle open, and
     * the second closes it.
     */
    public synchronized void closeDatabase()
    {
        if (mOpenCounter.decrementAndGet() == 0)
            mDatabase.close();
    }

    public Cursor rawQuery(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit)
    {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * Updates the rows matching selection first and inserts only when none matched. It returns 0
     * after an update, or the insert's row id, which is -1 if the insert fails.
     */
    public long rawInsert(String table, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = getWritableDatabase();
        int act = db.update(table, values, selection, selectionArgs);
        long id = 0;
        if (act <= 0)
            id = db.insert(table, null, values);
        return id;
    }

    public long rawOnlyInsert(String table, ContentValues values)
    {
        return getWritableDatabase().insert(table, null, values);
    }

    public long updateTable(String table, ContentValues values, String selection, String[] selectionArgs)
    {
        return getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    public long deleteTable(String table, String selection, String[] selectionArgs)
    {
        return getWritableDatabase().delete(table, selection, selectionArgs);
    }
}
