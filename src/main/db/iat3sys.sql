-- Common database (R.raw.iat3sys, copied to <db path>/iat3sys.db by ComDBHelper). One row per account.
CREATE TABLE student (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, student_id INTEGER, account TEXT, pwd TEXT,
    name TEXT, truename TEXT, nickname TEXT, sex INTEGER, college TEXT, major TEXT, clazz TEXT, head_img TEXT,
    school_id INTEGER, school_ip TEXT, curr_term INTEGER, last_local_data_id INTEGER, use_time INTEGER,
    is_last_login INTEGER, is_unified INTEGER, end_declassify INTEGER);
