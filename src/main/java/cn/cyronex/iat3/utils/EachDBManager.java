/*
 * Process-wide singleton that shares one handle from EachDBHelper by reference counting. The first
 * get opens the handle, later gets return it, and closeDatabase closes it when the count reaches
 * zero. Besides decrementing, closeDatabase drops the singleton, so the next getInstance builds a
 * new manager around the helper passed at that time. Both queries, rawInsert and updateTable catch
 * and print exceptions, returning null or -1 instead of throwing.
 */
package cn.cyronex.iat3.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class EachDBManager
{
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static EachDBManager instance;
    private static EachDBHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    public static synchronized void initializeInstance(EachDBHelper helper)
    {
        if (instance == null)
        {
            instance = new EachDBManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized EachDBManager getInstance(EachDBHelper helper)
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
     * Example: get, get (count 2), then close leaves the count at 1 with the handle open but
     * instance null. The next getInstance makes a new manager whose first get opens a second
     * handle, while this object still owns the first.
     */
    public synchronized void closeDatabase()
    {
        if (instance != null)
            instance = null;
        if (mOpenCounter.decrementAndGet() == 0)
            mDatabase.close();
    }

    /**
     * Returns null when the query throws, so callers must check before reading.
     */
    public Cursor rawQuery(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        if (db != null)
        {
            try
            {
                c = db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return c;
    }

    /**
     * Runs arbitrary SQL with ? placeholders bound from selectionArgs; returns null on failure,
     * like the table form.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        if (db != null)
        {
            try
            {
                c = db.rawQuery(sql, selectionArgs);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return c;
    }

    /**
     * Updates first and inserts only when no row matched. It returns 0 after an update, the new
     * row id after an insert, or -1 if either step throws.
     */
    public long rawInsert(String table, ContentValues values, String selection, String[] selectionArgs)
    {
        long id = 0;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            int act = db.update(table, values, selection, selectionArgs);
            if (act <= 0)
                id = db.insert(table, null, values);
        } catch (Exception e)
        {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    public long rawOnlyInsert(String table, ContentValues values)
    {
        return getWritableDatabase().insert(table, null, values);
    }

    public long deleteTable(String table, String selection, String[] selectionArgs)
    {
        return getWritableDatabase().delete(table, selection, selectionArgs);
    }

    /**
     * Unlike ComDBManager.updateTable, this returns nothing, and failures are printed rather than
     * thrown.
     */
    public void updateTable(String table, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = getWritableDatabase();
        try
        {
            db.update(table, values, selection, selectionArgs);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
