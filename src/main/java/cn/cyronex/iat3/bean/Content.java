/*
 * Represents one content item of an activity. An item is identified by content id plus activity
 * id, and its p_id points at a parent, so items form a tree with child contents and options.
 * Instances come from a database cursor, from server protobuf messages (which recursively build
 * children and options), or from a chapter message, and save writes the row and then recurses
 * through the tree. The attached resources (data, correct, answer, notation) are separate
 * data_resource rows referenced by id. They are loaded lazily, and only when a database manager
 * was supplied. Most two-argument setters write one column and then the field, and the answer
 * setters turn server results into score, mark and readed state.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.course.html2.EditItem;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;
import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Equality is decided by contentId alone. Every contains check used for de-duplication below
 * therefore treats two items with the same id as one, whatever their activity.
 */
public class Content {

    private String actId;
    private String contentId;
    private String pId;
    private int seqNum;
    private int type;
    /**
     * These are row ids into data_resource and are filled only by the cursor constructor. The lazy
     * getters use them while the matching resource object is still null.
     */
    private long dataId;
    private long correctId;
    private long answerId;
    private long notationId;
    /**
     * Cached resource objects. Each stays null until a proto constructor or setter assigns it, or
     * a lazy getter loads it from data_resource.
     */
    private DataResource data;
    private DataResource correct;
    private DataResource answer;
    private DataResource notation;
    /**
     * Assigned only by the cursor constructor. Without it the lazy getters never query and return
     * whatever is cached, which may be null.
     */
    private EachDBManager eachDBManager;
    private String contentName;
    /**
     * allowMult, allowDrag and allowDownload hold booleans as 1 or 0, so they go straight into
     * integer columns.
     */
    private int allowMult;
    private int score;
    private int gotScore;
    /**
     * Child contents. Null means not loaded yet, so the loading getters query the database; an
     * empty list counts as loaded.
     */
    private List<Content> contents;
    private List<Option> options;
    private int optionNum;
    private String analysis;
    private String mark;
    private long markTime;
    private int needReadTime;
    private int readedTime;
    /**
     * State code written through setReaded. The answer setters move it to 3, 4, 6 or 8 according
     * to the rules in setAnswer.
     */
    private int readed;
    private int allowDrag;
    private long lookTime;
    private int allowDownload;
    private boolean isDown;
    private int replyNum;
    private boolean corrDown;
    private boolean audioDown;
    private boolean playing;
    private int h5Type;
    /**
     * Not written by save. It is assigned from a server answer by the setAnswer(AnswerSPb, Act,
     * EachDBManager) overload or by setMarkPb.
     */
    private DataResource markPb;
    private int markType;

    //根据数据库cursor构造Content对象
    public Content(Cursor cursor, EachDBManager eachDBManager) {
        // The cursor must come from the content table and select every column read here.
        // getColumnIndex gives -1 for a column that is absent.
        actId = cursor.getString(cursor.getColumnIndex("act_id"));
        contentId = cursor.getString(cursor.getColumnIndex("content_id"));
        pId = cursor.getString(cursor.getColumnIndex("p_id"));
        seqNum = cursor.getInt(cursor.getColumnIndex("seq_num"));
        type = cursor.getInt(cursor.getColumnIndex("content_type"));
        dataId = cursor.getLong(cursor.getColumnIndex("data_id"));
        correctId = cursor.getLong(cursor.getColumnIndex("correct_id"));
        answerId = cursor.getLong(cursor.getColumnIndex("answer_id"));
        notationId = cursor.getLong(cursor.getColumnIndex("notation_id"));
        // Keeps the manager so getData, getCorrect, getAnswer and getNotation can later load their
        // resources by the ids read above.
        if (this.eachDBManager == null) {
            this.eachDBManager = eachDBManager;
        }
        contentName = cursor.getString(cursor.getColumnIndex("content_name"));
        allowMult = cursor.getInt(cursor.getColumnIndex("allowMult"));
        score = cursor.getInt(cursor.getColumnIndex("score"));
        gotScore = cursor.getInt(cursor.getColumnIndex("gotScore"));
        // The device-side cache column is read here, but save never writes it back; only setCache
        // does.
        cacheData = cursor.getString(cursor.getColumnIndex("cache_data"));
        optionNum = cursor.getInt(cursor.getColumnIndex("option_num"));
        replyNum = cursor.getInt(cursor.getColumnIndex("reply_num"));
        analysis = cursor.getString(cursor.getColumnIndex("analysis"));
        mark = cursor.getString(cursor.getColumnIndex("mark"));
        markTime = cursor.getLong(cursor.getColumnIndex("mark_time"));
        needReadTime = cursor.getInt(cursor.getColumnIndex("need_read_time"));
        readedTime = cursor.getInt(cursor.getColumnIndex("readed_time"));
        readed = cursor.getInt(cursor.getColumnIndex("readed"));
        // The useTime column is what feeds lookTime.
        lookTime = cursor.getLong(cursor.getColumnIndex("useTime"));
        allowDrag = cursor.getInt(cursor.getColumnIndex("allow_drag"));
        allowDownload = cursor.getInt(cursor.getColumnIndex("allow_download"));
    }

    //根据通讯结构构造Content对象
    public Content(CommunalProto.ContentPb contentPb, String pId, String actId, int seqNum, IatApplication application) {
        // A zero proto id means the server sent no id. The activity id is then used as contentId,
        // and it also becomes the pId of any children built below.
        if (contentPb.getId() != 0) {
            this.contentId = contentPb.getId() + "";
        } else {
            this.contentId = actId;
        }
        // The data resource keeps its server id when that id is non-zero and otherwise takes
        // application.getLastLocalDataId(). save only writes a resource whose id is non-zero.
        data = new DataResource(contentPb.getDataResource(), contentPb.getDataResource().getId() == 0 ? application.getLastLocalDataId() : contentPb.getDataResource().getId());
        contentName = contentPb.getContentName();
        this.seqNum = seqNum;
        type = contentPb.getContentType().getNumber();
        // allowMult becomes 1 only when the option content is marked multiple.
        if (contentPb.getOptionContent() != null && contentPb.getOptionContent().getIsMult()) {
            allowMult = 1;
        } else {
            allowMult = 0;
        }
        needReadTime = contentPb.getNeedReadTime();
        if (contentPb.getAllowDrag()) {
            allowDrag = 1;
        } else {
            allowDrag = 0;
        }
        if (contentPb.getAllowDownload()) {
            allowDownload = 1;
        } else {
            allowDownload = 0;
        }
        // Type 24001 gets a correct resource holding the proto's corrects string and an empty
        // answer resource, each with an id from getLastLocalDataId. It also gets score, analysis
        // and one Option per option item, tied to this contentId and actId.
        if (contentPb.getContentType().getNumber() == 24001) {
            correct = new DataResource();
            correct.setDataId(application.getLastLocalDataId());
            correct.setStorageType(25001);
            correct.setMimeType(1);
            correct.setData(contentPb.getOptionContent().getCorrects());
            optionNum = contentPb.getOptionContent().getOptionNum();
            answer = new DataResource();
            answer.setDataId(application.getLastLocalDataId());
            answer.setStorageType(25001);
            answer.setMimeType(1);
            score = contentPb.getOptionContent().getScore();
            analysis = contentPb.getOptionContent().getAnalysis();
            options = new ArrayList<>();
            if (contentPb.getOptionContent().getOptionsCount() > 0) {
                for (int i = 0; i < contentPb.getOptionContent().getOptionsCount(); i++) {
                    CommunalProto.OptionItemPb optionItem = contentPb.getOptionContent().getOptions(i);
                    Option option = new Option(optionItem, contentId, actId);
                    options.add(option);
                }
            }
        } else if (contentPb.getContentType().getNumber() == 24011) {
            correct = new DataResource();
            correct.setDataId(application.getLastLocalDataId());
            correct.setStorageType(25001);
            correct.setMimeType(1);
            // The true/false result is stored as a 12-character flag string, as option answers
            // are. True sets position 0 and false sets position 1, so getCorrectsAbc yields "A" or
            // "B".
            correct.setData(contentPb.getTfQuestion().getAnswer() ? "100000000000" : "010000000000");
            answer = new DataResource();
            answer.setDataId(application.getLastLocalDataId());
            answer.setStorageType(25001);
            answer.setMimeType(1);
            score = contentPb.getTfQuestion().getScore();
        } else if (contentPb.getContentType().getNumber() == 24002) {
            // Type 24002 takes its correct resource from the reply content with the server id. Its
            // answer resource uses the reply type's number as mime type.
            correct = new DataResource(contentPb.getReplyContent().getCorrect(), contentPb.getReplyContent().getCorrect().getId());
            answer = new DataResource();
            answer.setDataId(application.getLastLocalDataId());
            answer.setStorageType(25001);
            answer.setMimeType(contentPb.getReplyContent().getReplyType().getNumber());
            score = contentPb.getReplyContent().getScore();
            analysis = contentPb.getReplyContent().getAnalysis();
        } else if (contentPb.getContentType().getNumber() == 24003 || contentPb.getContentType().getNumber() == 24006 || contentPb.getContentType().getNumber() == 24012) {
            contents = new ArrayList<>();
            for (int i = 0; i < contentPb.getPaperItemsCount(); i++) {
                CommunalProto.PaperItemPb paperItemPb = contentPb.getPaperItems(i);
                Content content = new Content(paperItemPb.getContent(), contentId, actId, paperItemPb.getSeqNum(), application);
                if (!contents.contains(content)) {
                    contents.add(content);
                }
            }
        } else if (contentPb.getContentType().getNumber() == 24007) {
            // Type 24007 forces score to 0. Any type not matched above keeps the int default of 0
            // as well.
            score = 0;
        }
        this.actId = actId;
        this.pId = pId;
        // After the proto fields are set, the existing local row for the same content and activity
        // supplies readed, readedTime, lookTime and cacheData, so rebuilding from the server keeps
        // what the device recorded. With no row, readed starts at 0.
        Cursor cursor = application.getEachDBManager().rawQuery("content", null, "content_id = ? and act_id = ?", new String[]{contentId, actId}, null, null);
        if (cursor.moveToNext()) {
            readed = cursor.getInt(cursor.getColumnIndex("readed"));
            readedTime = cursor.getInt(cursor.getColumnIndex("readed_time"));
            lookTime = cursor.getLong(cursor.getColumnIndex("useTime"));
            cacheData = cursor.getString(cursor.getColumnIndex("cache_data"));
        } else {
            readed = 0;
        }
        cursor.close();
    }

    //根据通讯结构构造Content对象
    public Content(CommunalProto.ContentPb contentPb, String pId, IatApplication application, String actId) {
        // Unlike the other proto constructor, this one uses the proto id even when it is zero and
        // keeps the server data id with no local fallback. It builds no correct resource, leaves
        // seqNum and needReadTime at 0, and never reads the local row.
        this.actId = actId;
        this.contentId = contentPb.getId() + "";
        data = new DataResource(contentPb.getDataResource(), contentPb.getDataResource().getId());
        contentName = contentPb.getContentName();
        type = contentPb.getContentType().getNumber();
        if (contentPb.getOptionContent() != null && contentPb.getOptionContent().getIsMult()) {
            allowMult = 1;
        } else {
            allowMult = 0;
        }
        if (contentPb.getAllowDrag()) {
            allowDrag = 1;
        } else {
            allowDrag = 0;
        }
        if (contentPb.getAllowDownload()) {
            allowDownload = 1;
        } else {
            allowDownload = 0;
        }
        // Per type, only the empty answer resource, score, analysis and options are prepared here.
        // The correct answer comes later through getCorrect or setCorrect.
        if (contentPb.getContentType().getNumber() == 24001) {
            optionNum = contentPb.getOptionContent().getOptionNum();
            answer = new DataResource();
            answer.setDataId(application.getLastLocalDataId());
            answer.setStorageType(25001);
            answer.setMimeType(1);
            score = contentPb.getOptionContent().getScore();
            analysis = contentPb.getOptionContent().getAnalysis();
            options = new ArrayList<>();
            if (contentPb.getOptionContent().getOptionsCount() > 0) {
                for (int i = 0; i < contentPb.getOptionContent().getOptionsCount(); i++) {
                    CommunalProto.OptionItemPb optionItem = contentPb.getOptionContent().getOptions(i);
                    Option option = new Option(optionItem, contentId, actId);
                    options.add(option);
                }
            }
        } else if (contentPb.getContentType().getNumber() == 24011) {
            answer = new DataResource();
            answer.setDataId(application.getLastLocalDataId());
            answer.setStorageType(25001);
            answer.setMimeType(1);
            score = contentPb.getTfQuestion().getScore();
        } else if (contentPb.getContentType().getNumber() == 24002) {
            answer = new DataResource();
            answer.setDataId(application.getLastLocalDataId());
            answer.setStorageType(25001);
            answer.setMimeType(contentPb.getReplyContent().getReplyType().getNumber());
            score = contentPb.getReplyContent().getScore();
            analysis = contentPb.getReplyContent().getAnalysis();
        } else if (contentPb.getContentType().getNumber() == 24013) {
            contents = new ArrayList<>();
            for (int i = 0; i < contentPb.getPaperItemsCount(); i++) {
                CommunalProto.PaperItemPb paperItemPb = contentPb.getPaperItems(i);
                Content content = new Content(paperItemPb.getContent(), contentId, actId, paperItemPb.getSeqNum(), application);
                if (!contents.contains(content)) {
                    contents.add(content);
                }
            }
        }
        this.pId = pId;
        // readed always starts at 0 here because no local row is consulted.
        readed = 0;
    }

    //根据通讯结构构造Content对象(教材目录)
    public Content(StudentProto.ChapterPb chapterPb, String pId, String actId, IatApplication application) {
        // A chapter has no server id, so a local id becomes its contentId. type and seqNum stay 0,
        // and score holds the chapter's pass score.
        contentId = application.getLastLocalDataId() + "";
        contentName = chapterPb.getChapterName();
        replyNum = chapterPb.getReplyNum();
        optionNum = chapterPb.getOptionNum();
        this.score = chapterPb.getPassScore();
        this.actId = actId;
        this.pId = pId;
    }

    public String getActId() {
        return actId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public int getType() {
        return type;
    }

    public String getCacheData() {
        return cacheData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAllowMult() {
        return allowMult;
    }

    public int getScore() {
        return score;
    }

    public int getGotScore() {
        return gotScore;
    }

    public String getpId() {
        return pId;
    }

    public int getOptionNum() {
        return optionNum;
    }

    public String getContentName() {
        return contentName;
    }

    public String getAnalysis() {
        return analysis;
    }

    public long getMarkTime() {
        return markTime;
    }

    public DataResource getMarkPb() {
        return markPb;
    }

    public boolean isAudioDown() {
        return audioDown;
    }

    public void setAudioDown(boolean audioDown) {
        this.audioDown = audioDown;
    }

    public void setMarkPb(DataResource markPb) {
        this.markPb = markPb;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public int getAllowDownload() {
        return allowDownload;
    }

    public void setAllowDownload(int allowDownload) {
        this.allowDownload = allowDownload;
    }

    public int getAllowDrag() {
        return allowDrag;
    }

    public void setAllowDrag(int allowDrag) {
        this.allowDrag = allowDrag;
    }

    public int getNeedReadTime() {
        return needReadTime;
    }

    public void setNeedReadTime(int needReadTime) {
        this.needReadTime = needReadTime;
    }

    public int getReadedTime() {
        return readedTime;
    }

    /**
     * This setter, like setLookTime and setMarkTime with a manager, writes one column of the row
     * matched by contentId and actId through rawInsert and then updates the field. The
     * one-argument overloads change only the field.
     */
    public void setReadedTime(int readedTime, EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("readed_time", readedTime);
        eachDBManager.rawInsert("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
        this.readedTime = readedTime;
    }

    public long getLookTime() {
        return lookTime;
    }

    public void setLookTime(long lookTime, EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("useTime", lookTime);
        eachDBManager.rawInsert("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
        this.lookTime = lookTime;
    }

    public void setMarkTime(long markTime, EachDBManager eachDBManager) {
        ContentValues values = new ContentValues();
        values.put("mark_time", markTime);
        eachDBManager.rawInsert("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
        this.markTime = markTime;
    }

    /**
     * Memory only; the stored mark_time keeps its old value until save or another write.
     */
    public void setMarkTime(long markTime) {
        this.markTime = markTime;
    }

    public String getMark() {
        return mark;
    }

    /**
     * Memory only; save writes mark when the row is next saved.
     */
    public void setMark(String mark) {
        this.mark = mark;
    }

    /**
     * Kept on the device. It is read from the cache_data column and written by setCache, never by
     * save.
     */
    private String cacheData;//手机端缓存数据

    //获取答案、试题、批注、学生答案dataResource数据
    public DataResource getNotation() {
        // Loads lazily by notationId. Unlike getCorrect and getAnswer, the result stays null when
        // no row matches, and nothing is queried when no database manager was given.
        if (notation == null && eachDBManager != null) {
            Cursor cursor = eachDBManager.rawQuery("data_resource", null, "id = ?", new String[]{notationId + ""}, null, null);
            if (cursor.moveToNext()) {
                notation = new DataResource(cursor);
            }
            cursor.close();
        }
        return notation;
    }

    public DataResource getData() {
        // An item built by a proto constructor already holds data, so no query runs; otherwise the
        // row is loaded once by dataId.
        if (data == null && eachDBManager != null) {
            Cursor cursor = eachDBManager.rawQuery("data_resource", null, "id = ?", new String[]{dataId + ""}, null, null);
            if (cursor.moveToNext()) {
                data = new DataResource(cursor);
            }
            cursor.close();
        }
        return data;
    }

    public DataResource getCorrect() {
        // A missing row gives an empty DataResource instead of null. That object is cached, so the
        // query is not repeated on later calls.
        if (correct == null && eachDBManager != null) {  // 准确答案
            Cursor cursor = eachDBManager.rawQuery("data_resource", null, "id = ?", new String[]{correctId + ""}, null, null);
            if (cursor.moveToNext()) {
                correct = new DataResource(cursor);
            } else {
                correct = new DataResource();
            }
            cursor.close();
        }
        return correct;
    }

    /**
     * 得到答案
     *
     * @return
     */
    public DataResource getAnswer() {
        // Follows the same rule as getCorrect: it queries by answerId once, and a missing row
        // gives an empty resource that is then cached.
        if (answer == null && eachDBManager != null) {
            Cursor cursor = eachDBManager.rawQuery("data_resource", null, "id = ?", new String[]{answerId + ""}, null, null);
            if (cursor.moveToNext()) {
                answer = new DataResource(cursor);
            } else {
                answer = new DataResource();
            }
            cursor.close();
        }
        return answer;
    }

    /**
     * Returns the cached answer without the database lookup, so it can be null.
     */
    public DataResource getAnswer2() {
        return answer;
    }

    /**
     * Wraps the proto with its server id, or with a local id when that id is 0, and saves the
     * resource. It then links the resource by writing correct_id into the content row; a resulting
     * id of 0 skips the link.
     */
    public void setCorrect(CommunalProto.DataResourcePb dataResourcePb, IatApplication application) {
        correct = new DataResource(dataResourcePb, dataResourcePb.getId() != 0 ? dataResourcePb.getId() : application.getLastLocalDataId());
        correct.save(application.getEachDBManager());
        if (this.correct.getDataId() != 0) {
            ContentValues values = new ContentValues();
            values.put("correct_id", this.correct.getDataId());
            application.getEachDBManager().rawInsert("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
        }
    }

    /**
     * Does the same linking for an existing resource. Null input is ignored and the current
     * correct answer stays.
     */
    public void setCorrect(DataResource dataResource, IatApplication application) {
        if (dataResource != null) {
            correct = dataResource;
            correct.save(application.getEachDBManager());
            if (this.correct.getDataId() != 0) {
                ContentValues values = new ContentValues();
                values.put("correct_id", this.correct.getDataId());
                application.getEachDBManager().rawInsert("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
            }
        }
    }

    //保存Content到数据库
    public void save(EachDBManager eachDBManager) {
        // Puts the whole row, including readed, into values. Resources are saved and linked only
        // when they are non-null with a non-zero id, except notation, which is saved whenever it
        // is set. readed_time, useTime and cache_data are not part of this row.
        ContentValues values = new ContentValues();
        values.put("act_id", actId);
        values.put("content_id", contentId);
        values.put("p_id", pId);
        values.put("seq_num", seqNum);
        values.put("content_type", type);
        if (data != null && data.getDataId() != 0) {
            values.put("data_id", data.getDataId());
            data.save(eachDBManager);
        }
        values.put("content_name", contentName);
        values.put("allowMult", allowMult);
        if (correct != null && correct.getDataId() != 0) {
            values.put("correct_id", correct.getDataId());
            correct.save(eachDBManager);
        }
        if (answer != null && answer.getDataId() != 0) {
            values.put("answer_id", answer.getDataId());
            answer.save(eachDBManager);
        }
        values.put("score", score);
        values.put("gotScore", gotScore);
        values.put("p_id", pId);
        values.put("option_num", optionNum);
        values.put("reply_num", replyNum);
        if (notation != null) {
            values.put("notation_id", notation.getDataId());
            notation.save(eachDBManager);
        }
        values.put("analysis", analysis);
        values.put("mark_time", markTime);
        values.put("mark", mark);
        values.put("need_read_time", needReadTime);
        values.put("readed", readed);
        values.put("allow_drag", allowDrag);
        values.put("allow_download", allowDownload);
        // The parent row is inserted before its children, whose rows carry this contentId as p_id.
        // One save on a root built from protos therefore stores the whole tree and its options.
        eachDBManager.rawOnlyInsert("content", values);
        if (contents != null && contents.size() > 0) {
            for (int i = 0; i < contents.size(); i++) {
                contents.get(i).save(eachDBManager);
            }
        }
        if (options != null && options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                options.get(i).save(eachDBManager);
            }
        }
    }

    /**
     * Unlike the other column setters, this also puts act_id and content_id into the values and
     * matches on act_id first. The field is updated after the write.
     */
    public void setReaded(EachDBManager eachDBManager, int readed) {
        ContentValues values = new ContentValues();
        values.put("readed", readed);
        values.put("act_id", actId);
        values.put("content_id", contentId);
        eachDBManager.rawInsert("content", values, "act_id = ? and content_id = ?", new String[]{actId, contentId});
        this.readed = readed;
    }

    /**
     * Memory only; the change reaches the database only through a later save.
     */
    public void setReaded(int readed) {
        this.readed = readed;
    }

    //获取content中的子content
    public List<Content> getContents(EachDBManager eachDBManager) {
        // Loads the children once: rows whose p_id equals this contentId in the same activity,
        // skipping repeated ids. Later calls reuse the list.
        if (contents == null) {
            contents = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("content", null, "p_id = ? and act_id = ?", new String[]{contentId, actId}, null, null);
            while (cursor.moveToNext()) {
                Content content = new Content(cursor, eachDBManager);
                if (!contents.contains(content)) {
                    contents.add(content);
                }
            }
            cursor.close();
        }
        // The list is re-sorted by seqNum on every call, in ascending order. Collections.sort is
        // stable, so items with equal seqNum keep their current order; for example, seqNums 3, 1,
        // 2 come back as 1, 2, 3.
        Collections.sort(contents, new Comparator<Content>() {
            @Override
            public int compare(Content o1, Content o2) {
                if (o1.getSeqNum() > o2.getSeqNum()) {
                    return 1;
                } else if (o1.getSeqNum() == o2.getSeqNum()) {
                    return 0;
                }
                return -1;
            }
        });
        return contents;
    }

    /**
     * Never queries the database. A null list becomes an empty one, and since the loading
     * overloads only query while the list is null, calling this first makes them return that empty
     * list.
     */
    public List<Content> getContents() {
        if (contents == null) {
            contents = new ArrayList<>();
        }
        if (contents.size() > 0) {
            Collections.sort(contents, new Comparator<Content>() {
                @Override
                public int compare(Content o1, Content o2) {
                    if (o1.getSeqNum() > o2.getSeqNum()) {
                        return 1;
                    } else if (o1.getSeqNum() == o2.getSeqNum()) {
                        return 0;
                    }
                    return -1;
                }
            });
        }
        return contents;
    }

    /**
     * Same as the EachDBManager overload, but the manager is taken from the application.
     */
    public List<Content> getContents(IatApplication application) {
        if (contents == null) {
            contents = new ArrayList<>();
            Cursor cursor = application.getEachDBManager().rawQuery("content", null, "p_id = ? and act_id = ?", new String[]{contentId, actId}, null, null);
            while (cursor.moveToNext()) {
                Content content = new Content(cursor, application.getEachDBManager());
                if (!contents.contains(content)) {
                    contents.add(content);
                }
            }
            cursor.close();
        }
        Collections.sort(contents, new Comparator<Content>() {
            @Override
            public int compare(Content o1, Content o2) {
                if (o1.getSeqNum() > o2.getSeqNum()) {
                    return 1;
                } else if (o1.getSeqNum() == o2.getSeqNum()) {
                    return 0;
                }
                return -1;
            }
        });
        return contents;
    }

    /**
     * Loads the children like getContents but with no de-duplication or sorting, then scans all of
     * them. If several share the id the last match is returned, and null is returned when none
     * matches.
     */
    public Content getContent(EachDBManager eachDBManager, String contentId) {
        Content rst = null;
        if (contents == null) {
            contents = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("content", null, "p_id = ? and act_id = ?", new String[]{this.contentId, actId}, null, null);
            while (cursor.moveToNext()) {
                Content content = new Content(cursor, eachDBManager);
                contents.add(content);
            }
            cursor.close();
        }
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getContentId().equals(contentId)) {
                rst = contents.get(i);
            }
        }
        return rst;
    }

    public List<Option> getOptions(EachDBManager eachDBManager) {
        // Loads this item's options from the option table once, dropping repeats by Option.equals,
        // and sorts them by seqNum ascending on each call. Options built by a proto constructor
        // are only sorted, never reloaded.
        if (options == null) {
            options = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("option", null, "content_id = ? and act_id = ?", new String[]{contentId, actId}, null, null);
            while (cursor.moveToNext()) {
                Option option = new Option(cursor, eachDBManager);
                if (!options.contains(option)) {
                    options.add(option);
                }
            }
            cursor.close();
        }
        Collections.sort(options, new Comparator<Option>() {
            @Override
            public int compare(Option o1, Option o2) {
                if (o1.getSeqNum() > o2.getSeqNum()) {
                    return 1;
                } else if (o1.getSeqNum() == o2.getSeqNum()) {
                    return 0;
                }
                return -1;
            }
        });
        return options;
    }

    public int getH5Type() {
        return h5Type;
    }

    public void setH5Type(int h5Type) {
        this.h5Type = h5Type;
    }

    public void setAnswer(EachDBManager eachDBManager, StudentProto.AnswerSPb answerSPb, Act act) {
        // Stores a server answer. The answer and notation resources are saved and linked only when
        // their ids are non-zero, while gotScore, mark_time and mark are always written through
        // updateTable.
        ContentValues values = new ContentValues();
        if (answerSPb.getAnswerData().getId() != 0) {
            values.put("answer_id", answerSPb.getAnswerData().getId());
            answer = new DataResource(answerSPb.getAnswerData(), answerSPb.getAnswerData().getId());
            answer.save(eachDBManager);
        }
        if (answerSPb.getNotationData().getId() != 0) {
            values.put("notation_id", answerSPb.getNotationData().getId());
            notation = new DataResource(answerSPb.getNotationData(), answerSPb.getNotationData().getId());
            notation.save(eachDBManager);
        }
        values.put("gotScore", answerSPb.getGotScore());
        values.put("mark_time", answerSPb.getMarkTime());
        values.put("mark", answerSPb.getMarkData());
        eachDBManager.updateTable("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
        // The readed code is chosen from the parent activity, not from this item. When the act
        // status is 1, only a present answer matters: readed becomes 3 unless it already is 3.
        if (act.getStatus() == 1) {
            if (readed != 3 && answerSPb.getAnswerData().getId() != 0) {
                setReaded(eachDBManager, 3);
            }
        } else {
            // A 24001 activity uses a ladder against the activity content's full score. Example
            // with full score 10 and readed 0: got 10 gives 8 (skipped if readed is 9), got 6
            // gives 6 (skipped if 7), got 0 gives 4 (skipped if 5). A negative score matches no
            // branch and readed stays.
            if (act.getContent().getType() == 24001) {
                if (answerSPb.getGotScore() >= act.getContent().getScore() && readed != 9) {
                    setReaded(eachDBManager, 8);
                } else if (answerSPb.getGotScore() > 0 && answerSPb.getGotScore() < act.getContent().getScore() && readed != 7) {
                    setReaded(eachDBManager, 6);
                } else if (answerSPb.getGotScore() == 0 && readed != 5) {
                    setReaded(eachDBManager, 4);
                }
            } else if (act.getContent().getType() == 24002) {
                if (answerSPb.getAnswerData().getId() != 0) {
                    if (answerSPb.getMarkTime() == 0) {
                        setReaded(eachDBManager, 3);
                    } else {
                        if (answerSPb.getGotScore() >= act.getContent().getScore() && readed != 9) {
                            setReaded(eachDBManager, 8);
                        } else if (answerSPb.getGotScore() > 0 && answerSPb.getGotScore() < act.getContent().getScore() && readed != 7) {
                            setReaded(eachDBManager, 6);
                        } else if (answerSPb.getGotScore() == 0 && readed != 5) {
                            setReaded(eachDBManager, 4);
                        }
                    }
                } else {
                    setReaded(eachDBManager, 4);
                }
            } else if (act.getContent().getType() == 24000) {
                if (readed != 3 && answerSPb.getAnswerData().getId() != 0) {
                    setReaded(eachDBManager, 3);
                }
            }
        }
        // The fields are refreshed last, after the row and readed have already been written.
        gotScore = answerSPb.getGotScore();
        markTime = answerSPb.getMarkTime();
        mark = answerSPb.getMarkData();
    }

    public void setAnswer(StudentProto.AnswerSPb answerSPb, Act act, EachDBManager eachDBManager) {
        // Uses the same readed rules as the overload above. Here the answer, notation and marking
        // resources stay in memory, so setReaded is the only database write. This overload also
        // records markType.
        if (answerSPb.getAnswerData().getId() != 0) {
            answer = new DataResource(answerSPb.getAnswerData(), answerSPb.getAnswerData().getId());
        }
        if (answerSPb.getNotationData().getId() != 0) {
            notation = new DataResource(answerSPb.getNotationData(), answerSPb.getNotationData().getId());
        }
        if (answerSPb.getMarkPb().getId() != 0) {
            markPb = new DataResource(answerSPb.getMarkPb(), answerSPb.getMarkPb().getId());
        }
        if (act.getStatus() == 1) {
            if (readed != 3 && answerSPb.getAnswerData().getId() != 0) {
                setReaded(eachDBManager, 3);
            }
        } else {
            if (act.getContent().getType() == 24001) {
                if (answerSPb.getGotScore() >= act.getContent().getScore() && readed != 9) {
                    setReaded(eachDBManager, 8);
                } else if (answerSPb.getGotScore() > 0 && answerSPb.getGotScore() < act.getContent().getScore() && readed != 7) {
                    setReaded(eachDBManager, 6);
                } else if (answerSPb.getGotScore() == 0 && readed != 5) {
                    setReaded(eachDBManager, 4);
                }
            } else if (act.getContent().getType() == 24002) {
                if (answerSPb.getAnswerData().getId() != 0) {
                    if (answerSPb.getMarkTime() == 0) {
                        setReaded(eachDBManager, 3);
                    } else {
                        if (answerSPb.getGotScore() >= act.getContent().getScore() && readed != 9) {
                            setReaded(eachDBManager, 8);
                        } else if (answerSPb.getGotScore() > 0 && answerSPb.getGotScore() < act.getContent().getScore() && readed != 7) {
                            setReaded(eachDBManager, 6);
                        } else if (answerSPb.getGotScore() == 0 && readed != 5) {
                            setReaded(eachDBManager, 4);
                        }
                    }
                } else {
                    setReaded(eachDBManager, 4);
                }
            } else if (act.getContent().getType() == 24000) {
                if (readed != 3 && answerSPb.getAnswerData().getId() != 0) {
                    setReaded(eachDBManager, 3);
                }
            }
        }
        gotScore = answerSPb.getGotScore();
        markTime = answerSPb.getMarkTime();
        markType = answerSPb.getMarkType();
        mark = answerSPb.getMarkData();
    }

    public void clearAnswer(EachDBManager eachDBManager, Act act) {
        // Loads the answer first so that an answer held only in the database is emptied too.
        // answer_id stays linked, while notation_id, score, mark time and mark are reset in both
        // the row and the fields.
        getAnswer();
        if (answer != null) {
            answer.updateData(eachDBManager, "");
        }
        ContentValues values = new ContentValues();
        values.put("notation_id", 0);
        values.put("gotScore", 0);
        values.put("mark_time", 0);
        values.put("mark", "");
        eachDBManager.updateTable("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
        gotScore = 0;
        markTime = 0;
        notation = null;
        notationId = 0;
        mark = "";
    }

    public void clearAnswer(Act act) {
        // A memory-only reset. It does not load the answer, so an answer not yet fetched is left
        // untouched.
        if (answer != null) {
            answer.setData("");
        }
        gotScore = 0;
        markTime = 0;
        notation = null;
        notationId = 0;
        mark = "";
    }

    public void setAnswer(StudentProto.AnswerSPb answerSPb) {
        // Memory only. Unlike the other setAnswer overloads, it leaves readed unchanged.
        if (answerSPb.getAnswerData().getId() != 0) {
            answer = new DataResource(answerSPb.getAnswerData(), answerSPb.getAnswerData().getId());
        }
        if (answerSPb.getNotationData().getId() != 0) {
            notation = new DataResource(answerSPb.getNotationData(), answerSPb.getNotationData().getId());
        }
        gotScore = answerSPb.getGotScore();
        markTime = answerSPb.getMarkTime();
        mark = answerSPb.getMarkData();
    }

    public void setAnswer(IatApplication application, String answerData) {
        // Writes the answer text into data_resource, keeping the resource's storage and mime type.
        // If the answer resource has no id yet, a local id is allocated and linked into the
        // content row first, so the resource row and answer_id agree.
        getAnswer();
        long dataId = answer.getDataId();
        if (answer.getDataId() == 0) {
            dataId = application.getLastLocalDataId();
            setAnswerId(application.getEachDBManager(), dataId);
        }
        ContentValues values = new ContentValues();
        values.put("id", dataId);
        values.put("storage_type", answer.getStorageType());
        values.put("mime_type", answer.getMimeType());
        values.put("data", answerData);
        application.getEachDBManager().rawInsert("data_resource", values, "id = ?", new String[]{dataId + ""});
        answer.setData(answerData);
    }

    public void setAnswerId(EachDBManager eachDBManager, long answerId) {
        // Writes answer_id into the row and sets the same id on the cached answer, which must
        // already exist.
        ContentValues values = new ContentValues();
        values.put("answer_id", answerId);
        eachDBManager.rawInsert("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
        this.answer.setDataId(answerId);
    }

    public void setCache(EachDBManager eachDBManager, String cacheData, String actId) {
        // Matches the row by the actId argument, not the field.
        ContentValues values = new ContentValues();
        values.put("cache_data", cacheData);
        eachDBManager.rawInsert("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
        this.cacheData = cacheData;
    }

    public void setCache(String cacheData) {
        this.cacheData = cacheData;
    }

    public void setAnswerStroageType(EachDBManager eachDBManager, CommunalProto.StorageType storageType) {
        // Both overloads load the answer first and then pass the enum's number to the matching
        // DataResource method; only this one hands over the database manager.
        getAnswer();
        if (answer != null) {
            answer.updateStroageType(eachDBManager, storageType.getNumber());
        }
    }

    public void setAnswerStroageType(CommunalProto.StorageType storageType) {
        getAnswer();
        if (answer != null) {
            answer.updateStroageType(storageType.getNumber());
        }
    }

    public void updateGroupMax(EachDBManager eachDBManager, Act subAct, String actId) {
        // Saves the sub-activity content's answer resource, then copies that content's gotScore
        // into this field and into this row under the given actId.
        subAct.getContent().getAnswer().save(eachDBManager);
        ContentValues values = new ContentValues();
        values.put("gotScore", subAct.getContent().getGotScore());
        gotScore = subAct.getContent().getGotScore();
        eachDBManager.updateTable("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
    }

    public void setGotScore(EachDBManager eachDBManager, int gotScore, String actId) {
        // Unlike the readed and time setters, this uses updateTable and the actId argument rather
        // than rawInsert and the field.
        ContentValues values = new ContentValues();
        values.put("gotScore", gotScore);
        this.gotScore = gotScore;
        eachDBManager.updateTable("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
    }

    /**
     * 答案与正确答案一致时更新得分
     *
     * @param eachDBManager
     * @param subContent
     * @param actId
     */
    public void update(EachDBManager eachDBManager, Content subContent, String actId) {
        // Gives full marks when subContent has a positive score and its correct data equals this
        // item's answer data; otherwise nothing changes. Example: correct "0100", answer "0100"
        // and score 5 give gotScore 5.
        getAnswer();
        ContentValues values = new ContentValues();
        if (subContent.getScore() > 0 && subContent.getCorrect().getData().equals(answer.getData())) {
            values.put("gotScore", subContent.getScore());
            this.gotScore = subContent.getScore();
            // The write touches only a row whose p_id is "-1", but the field above is set
            // regardless.
            eachDBManager.updateTable("content", values, "content_id = ? and p_id = ? and act_id = ?", new String[]{contentId, "-1", actId});
        }
    }

    //关闭时更新正确答案和得分
    public void close(EachDBManager eachDBManager, int score, String actId, String correct) {
        // Loads the correct resource first so its id, storage type and mime type can be reused in
        // the update.
        getCorrect();
        // A non-empty correct string replaces the data of the existing correct resource row,
        // matched by its id.
        if (Utils.isNoEmpty(correct)) {
            ContentValues values = new ContentValues();
            values.put("id", this.correct.getDataId());
            values.put("storage_type", this.correct.getStorageType());
            values.put("mime_type", this.correct.getMimeType());
            values.put("data", correct);
            eachDBManager.updateTable("data_resource", values, "id = ?", new String[]{this.correct.getDataId() + ""});
            this.correct.setData(correct);
        }
        // gotScore is always overwritten with score, even when the correct string was empty.
        ContentValues values = new ContentValues();
        values.put("gotScore", score);
        this.gotScore = score;
        eachDBManager.updateTable("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
    }

    public void groupClose(IatApplication application, LessonProto.ContentScorePb scorePb, int score, String actId) {
        // Works like close but takes the correct data from scorePb, and also loads the answer for
        // the text step below.
        getCorrect();
        getAnswer();
        if (Utils.isNoEmpty(scorePb.getCorrect().getData())) {
            ContentValues values = new ContentValues();
            values.put("id", this.correct.getDataId());
            values.put("storage_type", this.correct.getStorageType());
            values.put("mime_type", this.correct.getMimeType());
            values.put("data", scorePb.getCorrect().getData());
            application.getEachDBManager().updateTable("data_resource", values, "id = ?", new String[]{this.correct.getDataId() + ""});
            this.correct.setData(scorePb.getCorrect().getData());
        }
        // For a 24002 item whose answer is text (mime type 1), a non-empty txtAnswer from scorePb
        // is stored as the answer. A local id is allocated and linked first when the answer has
        // none.
        if (this.type == 24002 && this.answer != null) {
            if (this.answer.getMimeType() == 1 && Utils.isNoEmpty(scorePb.getTxtAnswer())) {
                long dataId = answer.getDataId();
                if (answer.getDataId() == 0) {
                    dataId = application.getLastLocalDataId();
                    setAnswerId(application.getEachDBManager(), dataId);
                }
                ContentValues values = new ContentValues();
                values.put("id", dataId);
                values.put("storage_type", answer.getStorageType());
                values.put("mime_type", answer.getMimeType());
                values.put("data", scorePb.getTxtAnswer());
                application.getEachDBManager().rawInsert("data_resource", values, "id = ?", new String[]{dataId + ""});
                answer.setData(scorePb.getTxtAnswer());
            }
        }
        ContentValues values = new ContentValues();
        // The row stores a negative score as 0, while the field keeps the given value: score -2
        // writes 0 but gotScore becomes -2.
        values.put("gotScore", score > 0 ? score : 0);
        this.gotScore = score;
        application.getEachDBManager().updateTable("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public int getReaded() {
        return readed;
    }

    public boolean isCorrDown() {
        return corrDown;
    }

    public void setCorrDown(boolean corrDown) {
        this.corrDown = corrDown;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    /**
     * A list held in memory only; save does not write it.
     */
    private List<Integer> insexs2;

    public List<Integer> getInsexs2() {
        return insexs2;
    }

    public void setInsexs2(List<Integer> insexs2) {
        this.insexs2 = insexs2;
    }

    /**
     * EditItem entries held in memory only; save does not write them.
     */
    private List<EditItem> correts;

    public List<EditItem> getCorrets() {
        return correts;
    }

    public void setCorrets(List<EditItem> correts) {
        this.correts = correts;
    }

    /**
     * 获取abcd的答案形式
     *
     * @return
     */
    public String getCorrectsAbc() {
        // Turns the first 12 characters of the correct flag string into letters: a '1' at index i
        // adds the letter 'A' + i. Example: "011000000001" gives "BCL". Null or empty data gives
        // an empty string. The 13-slot buffer leaves room for the '\0' after the last letter,
        // which falls outside the returned range.
        getCorrect();
        char[] abc = new char[13];
        int count = 0;
        for (int i = 0; correct.getData() != null && i < correct.getData().length() && i < 12; i++) {
            if (correct.getData().charAt(i) == '1') {
                abc[count] = (char) ((int) 'A' + i);
                count++;
            }
        }
        abc[count] = '\0';
        return new String(abc, 0, count);
    }

    @Override
    public boolean equals(Object object) {
        // Compares contentId only, which is what the contains checks in this class rely on. The
        // cast expects the argument to be a Content.
        Content instance = (Content) object;
        if (contentId.equals(instance.getContentId())) {
            return true;
        }
        return false;
    }

    public boolean isSub() {
        return isSub;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setSub(boolean sub) {
        isSub = sub;
    }

    /**
     * A memory-only flag, like playing, isDown, corrDown and audioDown; save writes none of them.
     */
    private boolean isSub;

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    /**
     * 组合试题更新
     *
     * @param object
     * @param application
     */
    public void updateCenter(Content object, IatApplication application, String userId) {
        // Updates a combined item from a fresher copy. The copy's children are loaded from the
        // database unless the copy already holds them, then this item is updated. Each already
        // loaded child of this item is then updated from the child with the same contentId. If
        // this item's children were never loaded, only the item itself changes.
        List<Content> objContents = object.getContents(application.getEachDBManager());
        updateSave(object, application, userId);
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                for (int j = 0; j < objContents.size(); j++) {
                    if (contents.get(i).getContentId().equals(objContents.get(j).getContentId())) {
                        contents.get(i).updateSave(objContents.get(j), application, userId);
                    }
                }
            }
        }
    }

    //更新试题并保存
    public void updateSave(Content object, IatApplication application, String userId) {
        analysis = object.getAnalysis();
        // Loads the current data first, so the comparison below sees what is stored locally.
        data = getData();
        ContentValues values = new ContentValues();
        // The correct answer is replaced only when the copy has one with a non-zero id and
        // non-empty data; otherwise the current one stays.
        if (object.getCorrect() != null && object.getCorrect().getDataId() != 0 && Utils.isNoEmpty(object.getCorrect().getData())) {
            correct = object.getCorrect();
            correct.save(application.getEachDBManager());
            values.put("correct_id", correct.getDataId());
        }
        // Data is replaced only when the copy has a positive id and this item has none. A file
        // already stored under the old id is renamed to the new one. With userId u, old id 0 and
        // new id 42, both with data "mp4", <user data path>/u/actFile/0.mp4 becomes <user data
        // path>/u/actFile/42.mp4.
        if (object.getData() != null && object.getData().getDataId() > 0 && (data == null || data.getDataId() <= 0)) {
            if (data != null) {
                String source = application.getUserDataPath() + "/" + userId + "/actFile/" + data.getDataId() + "." + data.getData();
                String dest = application.getUserDataPath() + "/" + userId + "/actFile/" + object.getData().getDataId() + "." + object.getData().getData();
                File file = new File(source);
                File destFile = new File(dest);
                if (file.exists()) {
                    file.renameTo(destFile);
                }
            }
            data = object.getData();
            data.save(application.getEachDBManager());
            values.put("data_id", data.getDataId());
        }
        // Name, type and flags always follow the copy; score, options and children are not touched
        // here.
        contentName = object.getContentName();
        type = object.getType();
        allowMult = object.getAllowMult();
        needReadTime = object.getNeedReadTime();
        allowDrag = object.getAllowDrag();
        allowDownload = object.getAllowDownload();
        values.put("content_name", contentName);
        values.put("allowMult", allowMult);
        values.put("analysis", analysis);
        values.put("content_type", type);
        values.put("need_read_time", needReadTime);
        values.put("allow_drag", allowDrag);
        values.put("allow_download", allowDownload);
        // A single rawInsert writes every collected column to the row matched by contentId and
        // actId.
        application.getEachDBManager().rawInsert("content", values, "content_id = ? and act_id = ?", new String[]{contentId, actId});
    }
}
