/*
 * Prepares a SQLite file named iat3sys.db in the directory returned by Utils.getDbPath, and opens
 * handles to it. createDataBase must run before either open method. If the file is missing or
 * cannot be opened, it copies the bundled raw resource into place. If the file exists, it is
 * opened once so Upgrade can add missing student columns, then closed.
 */
package cn.cyronex.iat3.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.cyronex.iat3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ComDBHelper
{
    /**
     * Static and reassigned by every constructor, so the most recently built helper decides the
     * path that all instances use.
     */
    private static String DB_PATH;
    private static String DB_NAME = "iat3sys.db";
    private Context myContext;

    public ComDBHelper(Context context)
    {
        this.myContext = context.getApplicationContext();
        DB_PATH = Utils.getDbPath(context);
    }


    public void createDataBase() throws IOException
    {
        // A freshly copied file is not passed through Upgrade here; its student columns are added
        // at the next createDataBase call that finds the file.
        boolean dbExist = this.checkDataBase();
        if (!dbExist)
        {
            try
            {
                this.copyDataBase();
            } catch (IOException e)
            {
                // The partial file is deleted so a later check does not open a truncated copy; the
                // failure then leaves as java.lang.Error, not IOException.
                new File(DB_PATH + "/" + DB_NAME).delete();
                throw new Error("Error copying database");
            }
        }
    }

    private boolean checkDataBase()
    {
        SQLiteDatabase checkDB = null;
        // Only the open is guarded: an existing file that fails with SQLiteException yields false,
        // and createDataBase then overwrites it with the bundled copy.
        try
        {
            String myPath = DB_PATH + "/" + DB_NAME;
            File f = new File(myPath);
            if (f.exists())
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        if (checkDB != null)
        {
            Upgrade(checkDB);
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Each column is added only when absent, so repeated runs change nothing; existing rows read
     * NULL in a newly added column.
     */
    private void Upgrade(SQLiteDatabase db)
    {
        boolean flag = Utils.IsColumnExist(db, "student", "is_unified");
        if (flag == false)
        {
            String sql = "alter table student add is_unified integer";
            db.execSQL(sql);
        }

        flag = Utils.IsColumnExist(db, "student", "end_declassify");
        if (flag == false)
        {
            String sql = "alter table student add end_declassify integer";
            db.execSQL(sql);
        }
    }

    private void copyDataBase() throws IOException
    {
        InputStream myInput = myContext.getResources().openRawResource(R.raw.iat3sys);
        try
        {
            Utils.copy(myInput, new FileOutputStream(DB_PATH + "/" + DB_NAME));
        } finally
        {
            myInput.close();
        }
    }

    public SQLiteDatabase openWriteDataBase() throws SQLException
    {
        String myPath = DB_PATH + "/" + DB_NAME;
        return SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public SQLiteDatabase openReadDataBase() throws SQLException
    {
        String myPath = DB_PATH + "/" + DB_NAME;
        return SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
