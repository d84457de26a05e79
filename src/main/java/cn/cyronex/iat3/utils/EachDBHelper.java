/*
 * Prepares a SQLite file named iat3.db under the directory given to the constructor, then opens
 * handles to it. createDataBase must run first. A missing or unopenable file is replaced by the
 * bundled raw resource. An existing file is opened once and migrated by Upgrade, which adds the
 * tables and columns that older files lack. The path is an instance field, so helpers for
 * different directories do not interfere with each other.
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

public class EachDBHelper
{

    private static String DB_NAME = "iat3.db";
    private Context myContext;
    /**
     * Directory holding iat3.db; it must already exist, or the FileOutputStream in copyDataBase
     * throws.
     */
    private String dBPath;

    public EachDBHelper(Context context, String dBPath)
    {
        this.myContext = context.getApplicationContext();
        this.dBPath = dBPath;
    }

    public void createDataBase() throws IOException
    {
        // A freshly copied file skips Upgrade until the next createDataBase call finds it on disk.
        boolean dbExist = this.checkDataBase();
        if (!dbExist)
        {
            try
            {
                this.copyDataBase();
            } catch (IOException e)
            {
                e.printStackTrace();
                // The partially written file is deleted so a later check does not open a truncated
                // database, then the original IOException is rethrown to the caller.
                new File(this.dBPath + "/" + DB_NAME).delete();
                throw e;
            }
        }
    }

    //判断数据库文件是否存在，存在则打开并升级表结构；不存在时由调用方从raw文件夹复制。
    private synchronized boolean checkDataBase()
    {
        // Only SQLiteException from opening is caught, and it yields false, which makes
        // createDataBase overwrite the file; exceptions thrown while upgrading are not caught
        // here.
        SQLiteDatabase checkDB = null;
        try
        {
            String myPath = this.dBPath + "/" + DB_NAME;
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
     * Each step checks the current schema before altering it, so the method can run any number of
     * times and brings a file from any older layout up to date. Steps run outside a transaction:
     * if one throws, the earlier ones stay applied. Added columns have no default, so existing
     * rows read NULL in them.
     */
    private void Upgrade(SQLiteDatabase db)
    {
        // Adds isdel to act, lesson and course in turn, each checked separately.
        boolean flag = Utils.IsColumnExist(db, "act", "isdel");
        if (flag == false)
        {
            String sql = "alter table act add isdel integer";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "lesson", "isdel");
        if (flag == false)
        {
            String sql = "alter table lesson add isdel integer";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "course", "isdel");
        if (flag == false)
        {
            String sql = "alter table course add isdel integer";
            db.execSQL(sql);
        }

        // content gains useTime, allow_drag and, further down, allow_download, each added only
        // when missing.
        flag = Utils.IsColumnExist(db, "content", "useTime");
        if (flag == false)
        {
            String sql = "alter table content add useTime NUMERIC";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "content", "allow_drag");
        if (flag == false)
        {
            String sql = "alter table content add allow_drag integer";
            db.execSQL(sql);
        }
        // Creates act_group with an autoincrement _id when absent; an existing act_group is not
        // altered here.
        flag = Utils.IsTableExist(db, "act_group");
        if (flag == false)
        {
            String sql = "create table act_group (_id integer PRIMARY KEY AUTOINCREMENT NOT NULL, act_id varchar(64), group_num integer, group_work_nums varchar(64))";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "act", "group_id");
        if (flag == false)
        {
            String sql = "alter table act add group_id NUMERIC";
            db.execSQL(sql);
        }
        // The course columns are checked one by one, so a file that already has some of them gets
        // only the missing ones.
        flag = Utils.IsColumnExist(db, "course", "sync_lesson");
        if (flag == false)
        {
            String sql = "alter table course add sync_lesson integer";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "course", "member_last_time");
        if (flag == false)
        {
            String sql = "alter table course add member_last_time NUMERIC";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "course", "course_member_time");
        if (flag == false)
        {
            String sql = "alter table course add course_member_time NUMERIC";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "course", "course_notice_time");
        if (flag == false)
        {
            String sql = "alter table course add course_notice_time NUMERIC";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "course", "order_reply");
        if (flag == false)
        {
            String sql = "alter table course add order_reply integer";
            db.execSQL(sql);
        }

        //备课回放
        flag = Utils.IsTableExist(db, "lesson_video");
        // lesson_video is created with all its columns when missing; an existing lesson_video
        // table is left as it is.
        if (flag == false)
        {
            String sql = "create table lesson_video (_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " course_id varchar(64), room_id NUMERIC, lesson_id varchar(64), period_id_start integer, period_id_end integer, type integer, local_field varchar(64), name varchar(64), url varchar(128), status integer)";
            db.execSQL(sql);
        }

        flag = Utils.IsColumnExist(db, "course", "video_last_time");
        if (flag == false)
        {
            String sql = "alter table course add video_last_time NUMERIC";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "course", "label_id");
        if (flag == false)
        {
            String sql = "alter table course add label_id NUMERIC";
            db.execSQL(sql);
        }

        // eval_plan must be created before its type column is checked: the created table has no
        // type column, so the next step adds it to a new table.
        flag = Utils.IsTableExist(db, "eval_plan");
        if (flag == false)
        {
            String sql = "create table eval_plan (_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " plan_id NUMERIC, plan_name varchar(64), org_id NUMERIC, org_name varchar(64), course_id NUMERIC, course_name varchar(64), person_id NUMERIC, person_name varchar(64)," +
                    "end_time NUMERIC, content_id NUMERIC)";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "eval_plan", "type");
        if (flag == false)
        {
            String sql = "alter table eval_plan add type integer";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "content", "allow_download");
        if (flag == false)
        {
            String sql = "alter table content add allow_download integer";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "course", "on_line_last_time");
        if (flag == false)
        {
            String sql = "alter table course add on_line_last_time NUMERIC";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "course", "is_sync_answer");
        if (flag == false)
        {
            String sql = "alter table course add is_sync_answer integer";
            db.execSQL(sql);
        }
        flag = Utils.IsColumnExist(db, "course", "course_status");
        if (flag == false)
        {
            String sql = "alter table course add course_status integer";
            db.execSQL(sql);
        }

        // act gets isback and then reback_to_time, each checked on its own.
        flag = Utils.IsColumnExist(db, "act", "isback");
        if (flag == false)
        {
            String sql = "alter table act add isback integer";
            db.execSQL(sql);
        }

        flag = Utils.IsColumnExist(db, "act", "reback_to_time");
        if (flag == false)
        {
            String sql = "alter table act add reback_to_time NUMERIC";
            db.execSQL(sql);
        }
    }

    /**
     * Copies the bundled R.raw.iat3 resource byte for byte; the input is closed in finally even
     * when copying fails.
     */
    private void copyDataBase() throws IOException
    {
        InputStream myInput = myContext.getResources().openRawResource(R.raw.iat3);
        try
        {
            Utils.copy(myInput, new FileOutputStream(this.dBPath + "/" + DB_NAME));
        } finally
        {
            myInput.close();
        }
    }

    /**
     * Each call opens a new handle on the same file; EachDBManager shares one of them by reference
     * counting.
     */
    public synchronized SQLiteDatabase openWriteDataBase() throws SQLException
    {
        return SQLiteDatabase.openDatabase(this.dBPath + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Same path and read-write mode as openWriteDataBase.
     */
    public synchronized SQLiteDatabase openReadDataBase() throws SQLException
    {
        return SQLiteDatabase.openDatabase(this.dBPath + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
