-- Per-account database (R.raw.iat3, copied to <db path>/<account>/iat3.db by EachDBHelper).
-- The columns that EachDBHelper.Upgrade adds are here too: a fresh copy is not upgraded until the next start.
CREATE TABLE synctime (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, data_id INTEGER, term_id INTEGER, last_sync_time INTEGER);
CREATE TABLE term (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, term_id INTEGER, term_name TEXT, start_date INTEGER, end_date INTEGER);
CREATE TABLE room (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, room_id INTEGER, p_id INTEGER, room_name TEXT, type INTEGER);
CREATE TABLE period (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, period_id INTEGER, room_id INTEGER, seq INTEGER, start_time TEXT, end_time TEXT);
CREATE TABLE course (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, term_id INTEGER, course_id TEXT, course_name TEXT,
    teacher_name TEXT, course_type INTEGER, readed INTEGER, icon_id INTEGER, bg_id INTEGER, study_cnt INTEGER, use_time INTEGER,
    status3 INTEGER, chat_status INTEGER, got_score INTEGER, cur_chapter_seq INTEGER, total_chapter_num INTEGER, cur_seq INTEGER,
    next_seq INTEGER, last_sync_time INTEGER, act_last_time INTEGER, chapter_last_time INTEGER, isdel INTEGER, sync_lesson INTEGER,
    member_last_time INTEGER, course_member_time INTEGER, course_notice_time INTEGER, video_last_time INTEGER, order_reply INTEGER,
    label_id INTEGER, on_line_last_time INTEGER, is_sync_answer INTEGER, course_status INTEGER);
CREATE TABLE member (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, member_id INTEGER, account TEXT, truename TEXT,
    nickname TEXT, head_id INTEGER, data_id INTEGER, department TEXT, clazz TEXT);
CREATE TABLE course_member (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, course_id TEXT, member_id INTEGER, role INTEGER);
CREATE TABLE lesson (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, term_id INTEGER, course_id TEXT, lesson_id TEXT,
    period_id_start INTEGER, period_id_end INTEGER, room_id INTEGER, date TEXT, readed INTEGER, seq_num INTEGER, last_num INTEGER,
    lesson_status INTEGER, start_time INTEGER, sign_type INTEGER, isdel INTEGER);
CREATE TABLE lesson_video (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, course_id TEXT, room_id INTEGER, lesson_id TEXT,
    period_id_start INTEGER, period_id_end INTEGER, type INTEGER, local_field TEXT, name TEXT, url TEXT, status INTEGER);
CREATE TABLE screenshot (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, lesson_id TEXT, data_id INTEGER);
CREATE TABLE chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, chapter_id INTEGER, course_id TEXT, p_id INTEGER,
    status INTEGER, depath TEXT, name TEXT, act_cnt INTEGER, test_type INTEGER, option_num INTEGER, reply_num INTEGER,
    pass_score INTEGER, limit_time INTEGER);
CREATE TABLE act (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, course_id TEXT, act_id TEXT, lesson_id TEXT, chapter_id INTEGER,
    chapter_name TEXT, type INTEGER, seq_num INTEGER, limit_time INTEGER, start_time INTEGER, end_time INTEGER, secret_time INTEGER,
    isFavorite INTEGER, isGroup INTEGER, issub INTEGER, status INTEGER, push_time INTEGER, allow_comment INTEGER,
    is_lack_score INTEGER, is_order_option INTEGER, is_order_paper INTEGER, group_num INTEGER, answer_last_time INTEGER,
    test_num INTEGER, ispass INTEGER, isdel INTEGER, group_id INTEGER, isback INTEGER, reback_to_time INTEGER);
CREATE TABLE act_member (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, act_id TEXT, member_id INTEGER);
CREATE TABLE act_group (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, act_id TEXT, group_num INTEGER, group_work_nums TEXT);
CREATE TABLE content (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, act_id TEXT, content_id TEXT, p_id TEXT, seq_num INTEGER,
    content_type INTEGER, content_name TEXT, data_id INTEGER, correct_id INTEGER, answer_id INTEGER, notation_id INTEGER,
    allowMult INTEGER, score INTEGER, gotScore INTEGER, cache_data TEXT, option_num INTEGER, reply_num INTEGER, analysis TEXT,
    mark TEXT, mark_time INTEGER, need_read_time INTEGER, readed_time INTEGER, readed INTEGER, useTime INTEGER,
    allow_drag INTEGER, allow_download INTEGER);
CREATE TABLE option (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, act_id TEXT, content_id TEXT, seq_num INTEGER, data_id INTEGER);
CREATE TABLE data_resource (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id INTEGER, storage_type INTEGER, mime_type INTEGER,
    data TEXT, file_len INTEGER, img_width INTEGER, img_hight INTEGER, time_length INTEGER);
CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, msg_id INTEGER, course_id TEXT, member_id INTEGER,
    data_id INTEGER, time INTEGER, status INTEGER, is_parise INTEGER, isFavorite INTEGER, push_time INTEGER);
CREATE TABLE clazz_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, act_id TEXT, msg_num INTEGER, data_id INTEGER,
    creator_no TEXT, creator_name TEXT, status INTEGER);
CREATE TABLE notice (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, notice_id INTEGER, id INTEGER, notice_title TEXT,
    notice_type INTEGER, data TEXT, creator_name TEXT, create_time INTEGER, readed INTEGER);
CREATE TABLE eval_plan (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, plan_id INTEGER, plan_name TEXT, org_id INTEGER,
    org_name TEXT, course_id INTEGER, course_name TEXT, person_id INTEGER, person_name TEXT, end_time INTEGER, content_id INTEGER,
    type INTEGER);
