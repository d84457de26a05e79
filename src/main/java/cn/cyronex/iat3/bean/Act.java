/*
 * Models one act record that can be built from a database row, from a CommunalProto.ActPb or
 * StudentProto.ChapterPb message, or as a fixed local placeholder, and keeps it in step with the
 * act table through EachDBManager. Server results come in through update, updateCenter and close,
 * which change status, isFavorite and the content's read level and scores. close can also request
 * a stored answer through getActAnswer, whose callback may write the answer file and posts a
 * GroupEvent when the act is Act.current. Members, chats, class messages and groups are loaded
 * lazily into fields on first access and then served from memory. Most state setters come in
 * pairs: one writes a single column keyed by act_id and then the field, the other changes only the
 * field.
 */
package cn.cyronex.iat3.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.course.PersentLessonActivity;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.EachDBManager;
import cn.cyronex.iat3.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Act implements Serializable {
    /**
     * Shared across the app; getActAnswer posts its refresh event only when this static holds an
     * act with the same actId as the one answered.
     */
    public static Act current;
    private String courseId;
    private String actId;
    private String lessonId;
    private long chapterId;
    private String chapterName;
    private int actType;
    private int status;
    private boolean isLackScore;
    /**
     * For ActPb-built acts an absolute deadline in milliseconds, or 0 for no limit; the chapter
     * constructor stores the chapter's value unchanged.
     */
    private long limitTime;
    private long startTime;
    private long endTime;
    private long secretTime;
    private boolean allowComment;
    private long pushTime;
    /**
     * Also the number sent in GetAnswerReq, and the suffix of actId when the server sends no id.
     */
    private int seqNum;
    private long groupId;
    private int isSub;//0 是主活动, 1 是从属活动
    private int isFavorite;
    private int groupMode; //0、1  0 不是分组模式 1、分组模式
    private List<ActGroup> actGroups;
    private int groupNum;//分组的组别
    private long lessonStartTime;
    private long answerLastTime;
    private int isPass;
    private boolean noDown;
    /**
     * Set only from ActPb; save does not write it and the cursor constructor does not read it.
     */
    private int limitPrior;
    private int isdel;// 是否删除

    /**
     * Kept only in memory; not part of the act row.
     */
    private String date;
    private boolean isOrderOption;
    private boolean isOrderPaper;
    private int testNum;

    private int isBack;//是否设置预召回,预召回时为1
    private long rebackToTime;//预召回结果时间

    /**
     * startPeriod and roomId are set only by the lesson constructor.
     */
    private int startPeriod;
    private long roomId;
    private boolean extendReply;
    private List<String> students;
    /**
     * members, clazzMsgs and chats start null and are filled from the database on first access;
     * after that the cached list is served and those tables are not read again by these methods.
     */
    private List<Member> members;
    private List<DataResource> screenshots;
    private Content content;
    private List<ClazzMsg> clazzMsgs;
    private List<Chat> chats;
    private boolean haveVideo;
    public Act() {
    }

    /**
     * Restores an act from an act row; every column read here must be in the cursor's projection.
     * content is not loaded, so it stays null until setContent, and every method that reads
     * content needs it set first.
     */
    public Act(Cursor cursor) {
        courseId = cursor.getString(cursor.getColumnIndex("course_id"));
        actId = cursor.getString(cursor.getColumnIndex("act_id"));
        lessonId = cursor.getString(cursor.getColumnIndex("lesson_id"));
        chapterId = cursor.getLong(cursor.getColumnIndex("chapter_id"));
        actType = cursor.getInt(cursor.getColumnIndex("type"));
        seqNum = cursor.getInt(cursor.getColumnIndex("seq_num"));
        limitTime = cursor.getLong(cursor.getColumnIndex("limit_time"));
        startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        secretTime = cursor.getLong(cursor.getColumnIndex("secret_time"));
        isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
        groupMode = cursor.getInt(cursor.getColumnIndex("isGroup"));
        isSub = cursor.getInt(cursor.getColumnIndex("issub"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        pushTime = cursor.getLong(cursor.getColumnIndex("push_time"));
        // Flag columns hold 1 for true; any other stored value reads as false.
        allowComment = cursor.getInt(cursor.getColumnIndex("allow_comment")) == 1;
        isLackScore = cursor.getInt(cursor.getColumnIndex("is_lack_score")) == 1;
        isOrderOption = cursor.getInt(cursor.getColumnIndex("is_order_option")) == 1;
        isOrderPaper = cursor.getInt(cursor.getColumnIndex("is_order_paper")) == 1;
        groupNum = cursor.getInt(cursor.getColumnIndex("group_num"));
        answerLastTime = cursor.getLong(cursor.getColumnIndex("answer_last_time"));
        testNum = cursor.getInt(cursor.getColumnIndex("test_num"));
        isPass = cursor.getInt(cursor.getColumnIndex("ispass"));
        chapterName = cursor.getString(cursor.getColumnIndex("chapter_name"));
        isdel = cursor.getInt(cursor.getColumnIndex("isdel"));
        groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
        isBack = cursor.getInt(cursor.getColumnIndex("isback"));
        rebackToTime = cursor.getLong(cursor.getColumnIndex("reback_to_time"));
    }

    /**
     * Builds an act from a server ActPb for a lesson and course passed in separately; group works
     * are saved to the database as they are built.
     */
    public Act(CommunalProto.ActPb actPb, String lessonId, String courseId, IatApplication iatApplication) {
        this.courseId = courseId;
        seqNum = actPb.getSeq();
        // A zero server id falls back to lessonId followed by seqNum as text: lesson "57" with seq
        // 3 gives "573".
        actId = actPb.getActId() != 0L ? actPb.getActId() + "" : lessonId + seqNum;
        this.lessonId = lessonId;
        chapterId = actPb.getChapterId();
        chapterName = actPb.getChapterName();
        actType = actPb.getActType().getNumber();
        // Turns a limit in seconds into an absolute deadline: a limit of 60 gives the current time
        // plus 60000 ms; zero or a negative limit stores 0.
        limitTime = actPb.getLimitTime() > 0 ? System.currentTimeMillis() + actPb.getLimitTime() * 1000 : 0;
        // Example: a 10-digit start time of 1234567890 becomes 1234567890000, while a 13-digit
        // value is kept as is.
        startTime = Utils.getLongCount(actPb.getStartTime()) == 13 ? actPb.getStartTime() : actPb.getStartTime() * 1000L;//13 位为毫秒, 否则按秒换算
        endTime = Utils.getLongCount(actPb.getEndTime()) == 13 ? actPb.getEndTime() : actPb.getEndTime() * 1000L;
        limitPrior = actPb.getLimitPrior();
        secretTime = Utils.getLongCount(actPb.getSecretTime()) == 13 ? actPb.getSecretTime() : actPb.getSecretTime() * 1000L;
        isFavorite = 0;
        groupMode = actPb.getGroupMode();
        status = actPb.getStatus().getNumber();
        pushTime = actPb.getPushTime();
        allowComment = actPb.getAllowComment();
        isLackScore = actPb.getIsLackScore();
        isOrderOption = actPb.getIsOrderOption();
        isOrderPaper = actPb.getIsOrderPaper();
        groupId = actPb.getGroupId();
        // Each group work is saved at once through ActGroup.save, so building this act writes
        // group rows even if save is never called on the act.
        if (actPb.getGroupWorksCount() > 0) {
            actGroups = new ArrayList<>();
            for (int i = 0; i < actPb.getGroupWorksCount(); i++) {
                ActGroup actGroup = new ActGroup(actPb.getGroupWorks(i), actId);
                actGroup.save(iatApplication.getEachDBManager());
                actGroups.add(actGroup);
            }
        }
        // Content is built last because it receives the actId fixed above.
        content = new Content(actPb.getContent(), "-1", actId, 1, iatApplication);
    }

    /**
     * Same mapping as the constructor above, but course and lesson ids come from the message
     * itself and group works are only kept in memory, not saved.
     */
    public Act(CommunalProto.ActPb actPb, IatApplication iatApplication) {
        this.courseId = actPb.getCourseId() + "";
        seqNum = actPb.getSeq();
        // The empty string forces text concatenation: lesson 57 and seq 3 give "573", not the sum
        // 60.
        actId = actPb.getActId() != 0L ? actPb.getActId() + "" : actPb.getLessonId() + "" + seqNum;
        lessonId = actPb.getLessonId() + "";
        chapterId = actPb.getChapterId();
        chapterName = actPb.getChapterName();
        actType = actPb.getActType().getNumber();
        limitTime = actPb.getLimitTime() > 0 ? System.currentTimeMillis() + actPb.getLimitTime() * 1000 : 0;
        startTime = Utils.getLongCount(actPb.getStartTime()) == 13 ? actPb.getStartTime() : actPb.getStartTime() * 1000L;//13 位为毫秒, 否则按秒换算
        endTime = Utils.getLongCount(actPb.getEndTime()) == 13 ? actPb.getEndTime() : actPb.getEndTime() * 1000L;
        limitPrior = actPb.getLimitPrior();
        secretTime = Utils.getLongCount(actPb.getSecretTime()) == 13 ? actPb.getSecretTime() : actPb.getSecretTime() * 1000L;
        isFavorite = 0;
        groupMode = actPb.getGroupMode();
        status = actPb.getStatus().getNumber();
        pushTime = actPb.getPushTime();
        allowComment = actPb.getAllowComment();
        isLackScore = actPb.getIsLackScore();
        isOrderOption = actPb.getIsOrderOption();
        isOrderPaper = actPb.getIsOrderPaper();
        groupId = actPb.getGroupId();
        if (actPb.getGroupWorksCount() > 0) {
            actGroups = new ArrayList<>();
            for (int i = 0; i < actPb.getGroupWorksCount(); i++) {
                ActGroup actGroup = new ActGroup(actPb.getGroupWorks(i), actId);
                actGroups.add(actGroup);
            }
        }
        content = new Content(actPb.getContent(), "-1", actId, 1, iatApplication);
    }

    //由章节生成的Act
    public Act(StudentProto.ChapterPb chapterPb, String courseId, int testNum, IatApplication iatApplication) {
        // Chapter-built acts get a local id from getLastLocalDataId, lesson id "0" and the fixed
        // type 20005; start, end, secret time, status and group fields stay zero.
        this.courseId = courseId;
        seqNum = chapterPb.getMaxSeq();
        actId = iatApplication.getLastLocalDataId() + "";
        lessonId = 0 + "";
        this.testNum = testNum;
        chapterId = chapterPb.getId();
        chapterName = chapterPb.getChapterName();
        actType = 20005;
        // Copied as given, without the seconds-to-deadline conversion done for ActPb.
        limitTime = chapterPb.getLimitTime();
        content = new Content(chapterPb, "-1", actId, iatApplication);
    }

    /**
     * Refreshes a chapter-built act in place from another one, keeping actId, lessonId and
     * courseId; type is forced back to 20005 and the other act's Content object is taken over by
     * reference.
     */
    public void updateAct(Act act) {
        seqNum = act.getSeqNum();
        testNum = act.getTestNum();
        chapterId = act.getChapterId();
        chapterName = act.getChapterName();
        actType = 20005;
        limitTime = act.getLimitTime();
        content = act.getContent();
    }

    /**
     * Lightweight act for a lesson: only type, period and room are always set, plus seq, lesson
     * id, delete flag and start time when lesson is non-null; actId, courseId and content stay
     * null.
     */
    public Act(int actType, Lesson lesson, int startPeriod,long roomId) {
        this.actType = actType;
        this.startPeriod = startPeriod;
        this.roomId= roomId;
        if (lesson != null) {
            seqNum = lesson.getSeqNum();
            lessonId = lesson.getLessonId();
            isdel = lesson.getIsdel();
            lessonStartTime = lesson.getStartTime();
        }
    }

    /**
     * 笔记集的Mock
     **/
    public Act(String courseId, String lessonId) {
        // Fixed id "-10000", type Utils.PICNOTE and seq 0; every act built this way has the same
        // actId, so equals treats two of them for one lesson as the same act.
        this.courseId = courseId;
        this.lessonId = lessonId;
        actId = -10000 + "";
        actType = Utils.PICNOTE;
        seqNum = 0;
    }

    public Act(String courseId, String lessonId, int resourcesNum) {
        // Fixed id "-10001", type Utils.VIDEO and seq -1, with the same shared-id effect on equals
        // as the placeholder above.
        this.courseId = courseId;
        this.lessonId = lessonId;
        actId = -10001 + "";
        actType = Utils.VIDEO;
        seqNum = -1;
    }

    /**
     * 保存数据库
     **/
    public void save(EachDBManager eachDBManager) {
        // Saves content first, then hands the act row to rawInsert with an act_id selection;
        // content must be non-null. The issub, group_num, answer_last_time, ispass, isdel, isback
        // and reback_to_time columns are not written here; their own setters update them.
        ContentValues contentValues = new ContentValues();
        contentValues.put("course_id", courseId);
        contentValues.put("act_id", actId);
        contentValues.put("lesson_id", lessonId);
        contentValues.put("chapter_id", chapterId);
        contentValues.put("chapter_name", chapterName);
        contentValues.put("type", actType);
        contentValues.put("status", status);
        contentValues.put("seq_num", seqNum);
        contentValues.put("limit_time", limitTime);
        contentValues.put("start_time", startTime);
        contentValues.put("end_time", endTime);
        contentValues.put("secret_time", secretTime);
        contentValues.put("isFavorite", isFavorite);
        contentValues.put("isGroup", groupMode);
        contentValues.put("push_time", pushTime);
        contentValues.put("allow_comment", allowComment ? 1 : 0);
        contentValues.put("is_lack_score", isLackScore ? 1 : 0);
        contentValues.put("is_order_option", isOrderOption ? 1 : 0);
        contentValues.put("is_order_paper", isOrderPaper ? 1 : 0);
        contentValues.put("test_num", testNum);
        contentValues.put("group_id" , groupId);
        // Content is stored before the act row, so a failure here leaves the act row as it was.
        content.save(eachDBManager);
        eachDBManager.rawInsert("act", contentValues, "act_id = ?", new String[]{actId});
    }

    /**
     * 答案来自服务器更新状态
     **/
    public void update(IatApplication iatApplication, Act actserver, String actDir) {
        // Applies a server copy: its status is taken over and written, and isFavorite is cleared
        // when the server gave a positive score and its correct data equals the local answer data.
        // content, content.getAnswer() and the server's content must be non-null.
        EachDBManager eachDBManager = iatApplication.getEachDBManager();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", actserver.getStatus());
        status = actserver.getStatus();
        // Starts empty so a server copy without a correct answer compares "" against the local
        // answer data.
        String correctData = "";
        if (actserver.getContent().getCorrect() != null)
            correctData = actserver.getContent().getCorrect().getData();
        if (actserver.getContent().getScore() > 0 && correctData.equals(content.getAnswer().getData())) {
            contentValues.put("isFavorite", 0);
            isFavorite = 0;
        }
        //更新到数据库
        eachDBManager.updateTable("act", contentValues, "act_id = ?", new String[]{actId});
        //服务器给出有效正确答案时同步到本地
        if (content.getType() == 24001 && actserver.getContent().getCorrect() != null && Utils.isNoEmpty(actserver.getContent().getCorrect().getData()) && !actserver.getContent().getCorrect().getData().equals("000000") && !actserver.getContent().getCorrect().getData().equals("000000000000"))
            content.setCorrect(actserver.getContent().getCorrect(), iatApplication);
        // Read level follows the score once status is 3 or 4 and the level is below 4: with score
        // 10, gotScore 10 sets 8, 4 sets 6 and 0 sets 4; with score 0 and gotScore 0 the first
        // branch wins and sets 8.
        if (content.getType() == 24001 && content.getReaded() < 4 && (status == 3 || status == 4)) {
            if (content.getGotScore() == content.getScore())
                content.setReaded(iatApplication.getEachDBManager(), 8);
            else if (content.getGotScore() > 0 && content.getGotScore() < content.getScore())
                content.setReaded(iatApplication.getEachDBManager(), 6);
            else if (content.getGotScore() == 0)
                content.setReaded(iatApplication.getEachDBManager(), 4);
        }
        // For content type 24002 that has no score, no mark time and a level of 5 or less once
        // status is 3 or 4, level 3 records that an answer exists and 4 that none does.
        if (content.getType() == 24002 && content.getGotScore() == 0 && content.getReaded() <= 5 && content.getMarkTime() <= 0 && (status == 3 || status == 4)) {
            if (content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData()))
                content.setReaded(iatApplication.getEachDBManager(), 3);
            else content.setReaded(iatApplication.getEachDBManager(), 4);
        }
        // Group work on content types 2 and 3 is refreshed only when the server status is 0.
        // isFavorite is cleared here in memory only, since the act row was already written above.
        if (actserver.getStatus() == 0 && groupMode == 1 && (content.getType() == 3 || content.getType() == 2)) {
            content.updateGroupMax(eachDBManager, actserver, actId);
            if (actserver.getContent().getScore() > 0)
                isFavorite = 0;
            // For a server answer of mime type 2, the cached reply image named from actDir, actId
            // and contentId with the suffix _reply.jpg is deleted if present.
            if (actserver.getContent().getAnswer().getMimeType() == 2) {
                File jpg = new File(actDir + "/" + actId + content.getContentId() + "_reply.jpg");
                if (jpg.exists())
                    jpg.delete();
            }
        }
    }

    /**
     * 中心端Act 更新
     **/
    public void updateCenter(Act actserver, IatApplication iatApplication, int scope) {
        // Only scope 1 lets the server status replace the local one; every other field below is
        // copied whatever the scope.
        if (scope == 1)
            status = actserver.getStatus();
        seqNum = actserver.getSeqNum();
        limitTime = actserver.getLimitTime();
        startTime = actserver.getStartTime();
        endTime = actserver.getEndTime();
        secretTime = actserver.getSecretTime();
        allowComment = actserver.isAllowComment();
        isLackScore = actserver.isLackScore();
        isOrderOption = actserver.isOrderOption();
        isOrderPaper = actserver.isOrderPaper();
        groupId = actserver.getGroupId();
        chapterId = actserver.getChapterId();
        chapterName = actserver.getChapterName();

        // The row update mirrors the copied fields, with status included only for scope 1; content
        // is refreshed before the row is written.
        ContentValues contentValues = new ContentValues();
        if (scope == 1)
            contentValues.put("status", status);
        contentValues.put("chapter_id", chapterId);
        contentValues.put("chapter_name", chapterName);
        contentValues.put("seq_num", seqNum);
        contentValues.put("limit_time", limitTime);
        contentValues.put("start_time", startTime);
        contentValues.put("end_time", endTime);
        contentValues.put("secret_time", secretTime);
        contentValues.put("allow_comment", allowComment ? 1 : 0);
        contentValues.put("is_lack_score", isLackScore ? 1 : 0);
        contentValues.put("is_order_option", isOrderOption ? 1 : 0);
        contentValues.put("is_order_paper", isOrderPaper ? 1 : 0);
        contentValues.put("group_id", groupId);
        content.updateCenter(actserver.getContent(), iatApplication, courseId);
        iatApplication.getEachDBManager().updateTable("act", contentValues, "act_id = ?", new String[]{actId});

        // When the refreshed correct answer has storage type 25000, its file under the course's
        // actFile folder, named by dataId with data as the extension, is deleted if present.
        if (content.getCorrect() != null && content.getCorrect().getStorageType() == 25000) {
            String targetFielName = iatApplication.getUserDataPath() + "/" + courseId + "/actFile/" + content.getCorrect().getDataId() + "." + content.getCorrect().getData();
            File contentsourceFile = new File(targetFielName);
            if (contentsourceFile.exists())
                contentsourceFile.delete();
        }
    }

    /**
     * 待批改结束
     **/
    public void close(IatApplication iatApplication, LessonProto.ContentScorePb contentScorePb, String stuId, String path) {
        // Sets the status field to 3 without an updateTable call here. Each content-type block
        // below is checked in turn, and all of them need content non-null.
        status = 3;
        // Content type 24001 with a positive score: the student's or group's score is found,
        // passed to Content, and the read level set from it.
        if (content.getType() == 24001 && content.getScore() > 0) {
            int score = 0;
            // Individual mode matches score entries whose num equals stuId; the first match wins
            // and no match leaves score 0.
            if (groupMode != 1) {
                for (int j = 0; j < contentScorePb.getScoresCount(); j++)
                    if (stuId.equals(contentScorePb.getScores(j).getNum())) {
                        score = contentScorePb.getScores(j).getGotScore();
                        break;
                    }
                if (score > 0)
                    isFavorite = 0;
                // The correct data from the score message goes to Content together with the found
                // score.
                content.close(iatApplication.getEachDBManager(), score, actId, contentScorePb.getCorrect().getData());
            } else {
                // Group mode parses each num as a long and compares it with Lesson.current's group
                // id, so Lesson.current must be set and every num checked before a match must be
                // numeric, or NumberFormatException escapes.
                if (contentScorePb.getScoresCount() > 0)
                    for (int j = 0; j < contentScorePb.getScoresCount(); j++)
                        if (Long.parseLong(contentScorePb.getScores(j).getNum()) == Lesson.current.getGroupId()) {
                            score = contentScorePb.getScores(j).getGotScore();
                            break;
                        }
                content.groupClose(iatApplication, contentScorePb, score, actId);
                if (score > 0)
                    isFavorite = 0;
                // Requests the group's stored answer with no file target, so the callback only
                // refreshes score and answer data.
                getActAnswer(this, null, iatApplication);
            }
            // Example with content score 5: found score 5 sets 8, 3 sets 6 and 0 sets 4.
            if (score == content.getScore())
                content.setReaded(iatApplication.getEachDBManager(), 8);//满分
            else if (score > 0 && score < content.getScore())
                content.setReaded(iatApplication.getEachDBManager(), 6);//部分得分
            else if (score == 0)
                content.setReaded(iatApplication.getEachDBManager(), 4);//零分
        }

        if (content.getType() == 24002)//批改作业
        {
            int score = 0;
            // Individual correction: a matching entry stamps the mark time with the current clock
            // and sets the read level from the score before the loop stops.
            if (groupMode != 1) {
                //记录批改的时间点
                for (int j = 0; j < contentScorePb.getScoresCount(); j++)
                    if (contentScorePb.getScores(j).getNum().equals(stuId)) {
                        score = contentScorePb.getScores(j).getGotScore();
                        content.setMarkTime(System.currentTimeMillis(), iatApplication.getEachDBManager());
                        if (score == content.getScore())
                            content.setReaded(iatApplication.getEachDBManager(), 8);
                        else if (score > 0 && score < content.getScore())
                            content.setReaded(iatApplication.getEachDBManager(), 6);
                        else if (score == 0)
                            content.setReaded(iatApplication.getEachDBManager(), 4);
                        break;
                    }
                // status was set to 3 above, so the status part of this check always passes; level
                // 3 or 4 is chosen when score is 0, the level is 5 or less and no mark time is
                // stored.
                if (score == 0 && content.getReaded() <= 5 && content.getMarkTime() <= 0 && (status == 3 || status == 4)) {
                    if (content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData()))
                        content.setReaded(iatApplication.getEachDBManager(), 3);
                    else content.setReaded(iatApplication.getEachDBManager(), 4);
                }
                // Content type 24002 closes with no correct data.
                content.close(iatApplication.getEachDBManager(), score, actId, null);
                if (score > 0)
                    isFavorite = 0;
            } else {
                // Group correction matches by group id as in the 24001 branch and stamps the mark
                // time on a match.
                if (contentScorePb.getScoresCount() > 0)
                    for (int j = 0; j < contentScorePb.getScoresCount(); j++)
                        if (Long.parseLong(contentScorePb.getScores(j).getNum()) == Lesson.current.getGroupId()) {
                            score = contentScorePb.getScores(j).getGotScore();
                            content.setMarkTime(System.currentTimeMillis(), iatApplication.getEachDBManager());
                            break;
                        }
                content.groupClose(iatApplication, contentScorePb, score, actId);
                if (score > 0)
                    isFavorite = 0;
                // The cached reply file for the answer's mime type, _reply.jpg for 2 and _reply.h5
                // for 6, is deleted first and then passed as the target the answer callback may
                // rewrite; other mime types request without a file. content.getAnswer() must be
                // non-null.
                if (content.getAnswer().getMimeType() == 2) {
                    File file = new File(path + "/" + actId + content.getContentId() + "_reply.jpg");
                    if (file.exists())
                        file.delete();
                    getActAnswer(this, file, iatApplication);
                } else if (content.getAnswer().getMimeType() == 6) {
                    File file = new File(path + "/" + actId + content.getContentId() + "_reply.h5");
                    if (file.exists())
                        file.delete();
                    getActAnswer(this, file, iatApplication);
                } else
                    getActAnswer(this, null, iatApplication);
                if (score == content.getScore())
                    content.setReaded(iatApplication.getEachDBManager(), 8);
                else if (score > 0 && score < content.getScore())
                    content.setReaded(iatApplication.getEachDBManager(), 6);
                else if (score == 0)
                    content.setReaded(iatApplication.getEachDBManager(), 4);
            }
        }

        if (content.getType() == 24003)
        {
            // For content type 24003 each child content takes the student's score from the sub
            // entry with its contentId; a child whose sub has no entry for stuId gets 0, and a
            // child with no matching sub is left unchanged.
            for (Content c : content.getContents(iatApplication.getEachDBManager())) {
                for (int j = 0; j < contentScorePb.getSubsCount(); j++) {
                    LessonProto.ContentScorePb subContentScorePb = contentScorePb.getSubs(j);
                    if (c.getContentId().equals(subContentScorePb.getContentId() + "")) {
                        int score = 0;
                        for (int k = 0; k < subContentScorePb.getScoresCount(); k++) {
                            if (subContentScorePb.getScores(k).getNum().equals(stuId)) {
                                score = subContentScorePb.getScores(k).getGotScore();
                                break;
                            }
                        }
                        c.setGotScore(iatApplication.getEachDBManager(), score, actId);
                        break;
                    }
                }
            }
        }
        //按组别取子题得分
        if (content.getType() == 24012)
        {
            // Same walk as above, but the score entry is the one whose num equals groupNum as
            // text, e.g. group 2 matches num "2".
            for (Content c : content.getContents(iatApplication.getEachDBManager())) {
                for (int k = 0; k < contentScorePb.getSubsCount(); k++) {
                    LessonProto.ContentScorePb subContentScorePb = contentScorePb.getSubs(k);
                    if (c.getContentId().equals(subContentScorePb.getContentId() + "")) {
                        int score = 0;
                        for (int p = 0; p < subContentScorePb.getScoresCount(); p++) {
                            if (subContentScorePb.getScores(p).getNum().equals(groupNum + "")) {
                                score = subContentScorePb.getScores(p).getGotScore();
                                break;
                            }
                        }
                        c.setGotScore(iatApplication.getEachDBManager(), score, actId);
                        break;
                    }
                }
            }
        }
    }

    //分组作业或测试
    private void getActAnswer(final Act act, final File file, final IatApplication iatApplication) {
        // Sends GetAnswerReq carrying the act's seqNum under code 302065 on
        // PersentLessonActivity.client; when that client is null nothing is sent and the callback
        // never runs.
        LessonProto.GetAnswerReq.Builder builder = LessonProto.GetAnswerReq.newBuilder();
        builder.setNum(act.getSeqNum());
        final LessonProto.GetAnswerReq getAnswerReq = builder.build();
        if (PersentLessonActivity.client != null)
            PersentLessonActivity.client.emit(302065, getAnswerReq.toByteArray(), null, new ProtoCallback(LessonProto.GetAnswerRes.class, new TPCallBack<LessonProto.GetAnswerRes>() {
                @Override
                public void onData(LessonProto.GetAnswerRes response, byte[] bytes, File getFile) {
                    // A response without an answer is ignored; error codes are ignored as well.
                    if (response.hasAnswer()) {
                        CommunalProto.AnswerPb answerPb = response.getAnswer();
                        if (act.getContent().getType() == 24001) {
                            // For content type 24001 the returned score closes the content and the
                            // answer data is stored through setAnswer, which also raises the read
                            // level.
                            act.getContent().close(iatApplication.getEachDBManager(), answerPb.getScore(), act.getActId(), null);
                            act.setAnswer(iatApplication, answerPb.getAnswerData().getData());
                        } else if (act.getContent().getType() == 24002) {
                            act.getContent().close(iatApplication.getEachDBManager(), answerPb.getScore(), act.getActId(), null);
                            // Content type 24002 also records the answer's storage type before
                            // storing the data.
                            act.getContent().setAnswerStroageType(iatApplication.getEachDBManager(), response.getAnswer().getAnswerData().getStorageType());
                            act.setAnswer(iatApplication, answerPb.getAnswerData().getData());
                            InputStream fileInputStream = null;
                            try {
                                // A file is written only for answers whose mime type is not 1 and
                                // when a target file was given; the stream comes from the
                                // downloaded file when there is one, else from non-empty bytes.
                                if (act.getContent().getAnswer().getMimeType() != 1 && file != null) {
                                    if (getFile != null) {
                                        fileInputStream = new FileInputStream(getFile);
                                    } else if (bytes != null && bytes.length > 0) {
                                        fileInputStream = new ByteArrayInputStream(bytes);
                                    }
                                    if (Persent.current != null) {
                                        // Writing further needs Persent.current, some response
                                        // data, and connection mode 4, a center version below 4 or
                                        // a PC version below 4; fileLen bytes are then cut into
                                        // the target, and a zero length writes nothing.
                                        if ((bytes != null || getFile != null) && (Persent.current.getConMode() == 4 || iatApplication.getCenterVersionCode() < 4 || Persent.current.getPcVersionCode() < 4)) {
                                            long fileLen = answerPb.getAnswerData().getFileLen();
                                            if (fileLen > 0)
                                                Utils.cutFile(fileInputStream, fileLen, file);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure while writing is printed and does not stop the event
                                // posting below.
                                e.printStackTrace();
                            } finally {
                                // The stream is closed whether writing succeeded or not.
                                if (fileInputStream != null) {
                                    try {
                                        fileInputStream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Only the act held in Act.current, compared by actId, triggers
                        // GroupEvent(12) on the default EventBus.
                        if (current != null && current.getActId() != null && current.getActId().equals(act.getActId()))
                            EventBus.getDefault().post(new GroupEvent(12));
                    }
                }

                // Errors are dropped, so the local content keeps its earlier answer and score.
                @Override
                public void oError(int code) {

                }
            }));
    }

    //############ 数据存取 #############
    public void setSub(EachDBManager eachDBManager) {
        // Marks the act as subordinate in its row and then in memory.
        ContentValues contentValues = new ContentValues();
        contentValues.put("issub", 1);
        eachDBManager.updateTable("act", contentValues, "act_id = ?", new String[]{actId});
        isSub = 1;
    }

    public int getIsBack() {
        return isBack;
    }

    /**
     * Writes isback to the act row before the field; the one-argument overload below changes only
     * the field.
     */
    public void setIsBack(int isBack,EachDBManager eachDBManager){
        ContentValues contentValues = new ContentValues();
        contentValues.put("isback", isBack);
        eachDBManager.updateTable("act", contentValues, "act_id = ?", new String[]{actId});
        this.isBack = isBack;
    }
    public void setIsBack(int isBack) {
        this.isBack = isBack;
    }

    public long getRebackToTime() {
        return rebackToTime;
    }

    /**
     * Row first, then field; setRebackToTime(long) changes only memory.
     */
    public void setRebackToTime(long rebackToTime,EachDBManager eachDBManager) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("reback_to_time", rebackToTime);
        eachDBManager.updateTable("act", contentValues, "act_id = ?", new String[]{actId});
        this.rebackToTime = rebackToTime;
    }

    public void setRebackToTime(long rebackToTime) {
        this.rebackToTime = rebackToTime;
    }

    /**
     * Writes ispass to the row before the field; setIsPass(int) changes only memory.
     */
    public void setIsPass(EachDBManager dbManager, int isPass) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ispass", isPass);
        dbManager.updateTable("act", contentValues, "act_id = ?", new String[]{actId});
        this.isPass = isPass;
    }

    public void setIsPass(int isPass) {
        this.isPass = isPass;
    }

    /**
     * Works on the given act, not this one: for content types 24003, 24006 and 24012 each child
     * content is cleared, otherwise the content itself.
     */
    public void clearAnswer(EachDBManager eachDBManager, Act act) {
        if (act.getContent().getType() == 24003 || act.getContent().getType() == 24006 || act.getContent().getType() == 24012) {
            List<Content> contents = act.getContent().getContents(eachDBManager);
            for (int i = 0; i < contents.size(); i++)
                contents.get(i).clearAnswer(eachDBManager, act);
        } else {
            act.getContent().clearAnswer(eachDBManager, act);
        }
    }

    /**
     * Same dispatch without a database manager, using the no-argument getContents and
     * Content.clearAnswer(Act).
     */
    public void clearAnswer(Act act) {
        if (act.getContent().getType() == 24003 || act.getContent().getType() == 24006 || act.getContent().getType() == 24012) {
            List<Content> contents = act.getContent().getContents();
            for (int i = 0; i < contents.size(); i++)
                contents.get(i).clearAnswer(act);
        } else {
            act.getContent().clearAnswer(act);
        }
    }


    /**
     * Raises the read level to at least 2, then, once status is 3 or 4, to at least 8, 6 or 4 by
     * score; these steps never lower a level. With score 10, level 6 and gotScore 10 becomes 8,
     * while level 8 with gotScore 4 stays 8. The answer is stored last.
     */
    public void setAnswer(IatApplication iatApplication, String answer) {
        if (content.getReaded() < 2)  //状态改变
            content.setReaded(iatApplication.getEachDBManager(), 2);
        if (status == 3 || status == 4) {

            if (content.getGotScore() == content.getScore())   //不降低已有的阅读状态
            {
                if (content.getReaded() < 8)
                    content.setReaded(iatApplication.getEachDBManager(), 8);
            } else if (content.getGotScore() > 0 && content.getGotScore() < content.getScore()) {
                if (content.getReaded() < 6)
                    content.setReaded(iatApplication.getEachDBManager(), 6);
            } else if (content.getGotScore() == 0) {
                if (content.getReaded() < 4)
                    content.setReaded(iatApplication.getEachDBManager(), 4);
            }
        }
        content.setAnswer(iatApplication, answer);
    }

    /**
     * On first call reads each member_id linked to this act in act_member and builds a Member from
     * the member table; later calls return the cached list even if those tables changed.
     */
    public List<Member> getMembers(EachDBManager dbManager) {
        if (members == null) {
            members = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("act_member", null, "act_id = ?", new String[]{actId}, null, null);
            while (cursor.moveToNext()) {
                Cursor cursor2 = dbManager.rawQuery("member", null, "member_id = ?", new String[]{cursor.getLong(cursor.getColumnIndex("member_id")) + ""}, null, null);
                members.add(new Member(cursor2, dbManager));
            }
            cursor.close();
        }
        return members;
    }

    /**
     * Uses the same lazy load, then returns the first member with the given id, or null when none
     * has it.
     */
    public Member getMember(long id, EachDBManager dbManager) {
        if (members == null) {
            members = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("act_member", null, "act_id = ?", new String[]{actId}, null, null);
            while (cursor.moveToNext()) {
                Cursor cursor2 = dbManager.rawQuery("member", null, "member_id = ?", new String[]{cursor.getLong(cursor.getColumnIndex("member_id")) + ""}, null, null);
                members.add(new Member(cursor2, dbManager));
            }
            cursor.close();
        }
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getMemberId() == id)
                return members.get(i);
        }
        return null;
    }

    /**
     * Links the member to this act only when the cached list does not already contain it by
     * Member.equals; a member already present is neither re-linked nor replaced in the list.
     */
    public void addUpdateMember(Member member, IatApplication iatApplication) {
        if (members == null) {
            members = new ArrayList<>();
            Cursor cursor = iatApplication.getEachDBManager().rawQuery("act_member", null, "act_id = ?", new String[]{actId}, null, null);
            while (cursor.moveToNext()) {
                Cursor cursor2 = iatApplication.getEachDBManager().rawQuery("member", null, "member_id = ?", new String[]{cursor.getLong(cursor.getColumnIndex("member_id")) + ""}, null, null);
                members.add(new Member(cursor2, iatApplication.getEachDBManager()));
            }
            cursor.close();
        }

        if (!members.contains(member)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("member_id", member.getMemberId());
            contentValues.put("act_id", actId);
            iatApplication.getEachDBManager().rawInsert("act_member", contentValues, "act_id = ? and member_id = ?", new String[]{actId, member.getMemberId() + ""});
            members.add(member);
        }
    }

    /**
     * On first use this fills the cache from the course_member rows of courseId, passing each
     * row's role. Member.delete runs for the course even when the member is not cached; its head
     * image under headFile is removed only when it is.
     */
    public void delMember(Member member, IatApplication iatApplication) {
        if (members == null) {
            members = new ArrayList<>();
            Cursor cursor = iatApplication.getEachDBManager().rawQuery("course_member", null, "course_id = ?", new String[]{courseId}, null, null);
            while (cursor.moveToNext()) {
                Cursor cursor2 = iatApplication.getEachDBManager().rawQuery("member", null, "member_id = ?", new String[]{cursor.getLong(cursor.getColumnIndex("member_id")) + ""}, null, null);
                members.add(new Member(cursor2, cursor.getInt(cursor.getColumnIndex("role")), iatApplication.getEachDBManager()));
            }
            cursor.close();
        }
        member.delete(iatApplication.getEachDBManager(), courseId);

        if (members.contains(member)) {
            File file = new File(iatApplication.getUserDataPath() + "/" + courseId + "/headFile/" + member.getHeadData().getDataId() + "." + member.getHeadData().getData());
            Utils.deleteDir(file);
            members.remove(member);
        }
    }


    /**
     * First call loads at most 20 chat rows whose course_id equals this actId and whose status is
     * not 4, newest first; every call then sorts the cache by time ascending, so query times 30,
     * 20, 10 come back as 10, 20, 30.
     */
    public List<Chat> getChats(EachDBManager dbManager) {
        if (chats == null) {
            chats = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("chat", null, "course_id=? and status != ?", new String[]{actId, "4"}, "time desc", "0,20");
            while (cursor.moveToNext()) {
                chats.add(new Chat(cursor, dbManager));
            }
            cursor.close();
        }
        Collections.sort(chats, new Comparator<Chat>() {
            @Override
            public int compare(Chat lhs, Chat rhs) {
                if (lhs.getTime() > rhs.getTime())
                    return 1;
                else if (lhs.getTime() == rhs.getTime())
                    return 0;
                return -1;
            }
        });
        return chats;
    }

    /**
     * Prepends an older chat only when the cache is already loaded and lacks it; returns false
     * without loading anything when it is not loaded.
     */
    public boolean addPastChat(Chat chat) {
        boolean add = false;
        if (chats != null)
            if (!chats.contains(chat)) {
                chats.add(0, chat);
                add = true;
            }
        return add;
    }

    /**
     * Loads the cache as getChats does, saves the chat, then appends it only if absent; the order
     * is fixed only when getChats sorts again.
     */
    public void addMsg(Chat chat, EachDBManager dbManager) {
        if (chats == null) {
            chats = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("chat", null, "course_id=? and status != ?", new String[]{actId, "4"}, "time desc", "0,20");
            while (cursor.moveToNext()) {
                chats.add(new Chat(cursor, dbManager));
            }
            cursor.close();
        }
        chat.save(dbManager);
        if (!chats.contains(chat)) {
            chats.add(chat);
        }
    }

    /**
     * Rewrites the whole row and its content through save, so content must be non-null.
     */
    public void setFavorite(int favorite, EachDBManager dbManager) {
        // only a lesson's acts are kept in the act table: an act starred out of class is stored whole (its content too),
        // as the favourites read it from there
        isFavorite = favorite;
        save(dbManager);
    }

    /**
     * groupNum is what close matches against score nums for content type 24012; written to the row
     * before the field.
     */
    public void setGroupNum(int grouuNum, EachDBManager dbManager) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("group_num", grouuNum);
        dbManager.updateTable("act", contentValues, "act_id = ?", new String[]{actId});
        groupNum = grouuNum;
    }

    /**
     * Row first, then field, like the other database-backed setters.
     */
    public void setAnswerLastTime(long time, EachDBManager eachDBManager) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("answer_last_time", time);
        eachDBManager.updateTable("act", contentValues, "act_id = ?", new String[]{actId});
        answerLastTime = time;
    }

    //按服务器时间推进活动状态
    public void setStatus(IatApplication iatApplication) {
        // Nothing advances while isBack is not 0.
        if (isBack == 0) {
            // Type 20000 moves status 3 to 4 at once when no secret time is set, otherwise once
            // the server time passes it.
            if (actType == 20000) {
                if (secretTime <= 0) {
                    if (status == 3) {
                        setStatus(4, iatApplication.getEachDBManager());
                    }
                } else {
                    if (status == 3 && iatApplication.getServerTime() > secretTime)
                        setStatus(4, iatApplication.getEachDBManager());
                }
            } else {
                // Other types step 7 to 1 after startTime, 1 to 3 after endTime and 3 to 4 after
                // secretTime, and a zero time turns that step off. The checks run in order, so
                // with times 100, 200 and 300 and server time 350, one call takes status 7 through
                // 1 and 3 to 4, writing each step.
                if (startTime > 0 && status == 7 && iatApplication.getServerTime() > startTime)
                    setStatus(1, iatApplication.getEachDBManager());
                if (endTime > 0 && status == 1) {
                    if (iatApplication.getServerTime() > endTime)
                        setStatus(3, iatApplication.getEachDBManager());
                }
                if (secretTime > 0 && status == 3 && iatApplication.getServerTime() > secretTime) {
                    setStatus(4, iatApplication.getEachDBManager());
                }
            }
            // Content still at level 2 is raised to 4 once the act reaches status 4.
            if (status == 4 && content.getReaded() == 2)
                content.setReaded(iatApplication.getEachDBManager(), 4);
        }
    }

    /**
     * Writes status to the row, then the field; setStatus(int) changes only memory.
     */
    public void setStatus(int status, EachDBManager eachDBManager) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        eachDBManager.updateTable("act", contentValues, "act_id = ?", new String[]{actId});
        this.status = status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * First call loads at most 20 clazz_chat rows for this act, highest msg_num first; every call
     * re-sorts the cache ascending by num.
     */
    public List<ClazzMsg> getMsgs(EachDBManager dbManager) {
        if (clazzMsgs == null) {
            clazzMsgs = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("clazz_chat", null, "act_id = ?", new String[]{actId}, "msg_num desc", "0,20");
            while (cursor.moveToNext()) {
                clazzMsgs.add(new ClazzMsg(cursor, dbManager));
            }
            cursor.close();
        }
        Collections.sort(clazzMsgs, new Comparator<ClazzMsg>() {
            @Override
            public int compare(ClazzMsg lhs, ClazzMsg rhs) {
                if (lhs.getNum() > rhs.getNum())
                    return 1;
                else if (lhs.getNum() == rhs.getNum())
                    return 0;
                return -1;
            }
        });
        return clazzMsgs;
    }


    /**
     * Scans the whole cache, so when two messages share a num the later one in the list is
     * returned; null when none matches.
     */
    public ClazzMsg getMsg(EachDBManager dbManager, long num) {
        if (clazzMsgs == null) {
            clazzMsgs = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("clazz_chat", null, "act_id = ?", new String[]{actId}, "msg_num desc", "0,20");
            while (cursor.moveToNext()) {
                clazzMsgs.add(new ClazzMsg(cursor, dbManager));
            }
            cursor.close();
        }
        ClazzMsg clazzMsg = null;
        for (int i = 0; i < clazzMsgs.size(); i++) {
            if (clazzMsgs.get(i).getNum() == num)
                clazzMsg = clazzMsgs.get(i);
        }
        return clazzMsg;
    }


    /**
     * Loads the cache as getMsgs does, saves the message, then appends it only if absent.
     */
    public void addMsg(ClazzMsg msg, EachDBManager dbManager) {
        if (clazzMsgs == null) {
            clazzMsgs = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("clazz_chat", null, "act_id = ?", new String[]{actId}, "msg_num desc", "0,20");
            while (cursor.moveToNext()) {
                clazzMsgs.add(new ClazzMsg(cursor, dbManager));
            }
            cursor.close();
        }
        msg.save(dbManager);
        if (!clazzMsgs.contains(msg)) {
            clazzMsgs.add(msg);
        }
    }

    /**
     * Deletes only the act row; content, groups, members and messages are not touched here.
     */
    public void delete(EachDBManager dbManager) {
        dbManager.deleteTable("act", "act_id = ?", new String[]{actId});
    }

    /**
     * Prepends an older message only when the cache is loaded and lacks it; returns false
     * otherwise.
     */
    public boolean addPastMsg(ClazzMsg msg) {
        boolean add = false;
        if (clazzMsgs != null)
            if (!clazzMsgs.contains(msg)) {
                clazzMsgs.add(0, msg);
                add = true;
            }
        return add;
    }

    /**
     * Copies the persisted identity, timing and flag fields from another act; content, cached
     * lists, limitPrior, groupId, isdel, isBack and rebackToTime keep their current values.
     */
    public void setAct(Act act) {
        this.courseId = act.getCourseId();
        this.actId = act.getActId();
        this.lessonId = act.getLessonId();
        this.chapterId = act.getChapterId();
        this.actType = act.getActType();
        this.seqNum = act.getSeqNum();
        this.limitTime = act.getLimitTime();
        this.startTime = act.getStartTime();
        this.endTime = act.getEndTime();
        this.secretTime = act.getSecretTime();
        this.isFavorite = act.getIsFavorite();
        this.groupMode = act.getGroupMode();
        this.isSub = act.getIsSub();
        this.status = act.getStatus();
        this.pushTime = act.getPushTime();
        this.allowComment = act.isAllowComment();
        this.isLackScore = act.isLackScore();
        this.isOrderOption = act.isOrderOption();
        this.isOrderPaper = act.isOrderPaper();
        this.groupNum = act.getGroupNum();
        this.answerLastTime = act.getAnswerLastTime();
        this.testNum = act.getTestNum();
        this.isPass = act.getIsPass();
        this.chapterName = act.getChapterName();
    }

    /**
     * Returns groups set by a constructor or setActGroups; otherwise loads them once from the
     * act_group rows for this actId.
     */
    public List<ActGroup> getActGroups(EachDBManager eachDBManager) {
        if (actGroups == null) {
            actGroups = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("act_group", null, "act_id = ?", new String[]{actId}, null, null);
            while (cursor.moveToNext()) {
                actGroups.add(new ActGroup(cursor));
            }
            cursor.close();
        }
        return actGroups;
    }

    public void setActGroups(List<ActGroup> actGroups) {
        this.actGroups = actGroups;
    }

    public int getIsdel() {
        return isdel;
    }

    /**
     * Writes isdel to the row before the field; setIsdel(int) changes only memory.
     */
    public void setIsdel(int isdel, EachDBManager eachDBManager){
        ContentValues cv = new ContentValues();
        cv.put("isdel", isdel);
        eachDBManager.updateTable("act",cv,"act_id = ?",new String[]{actId});
        this.isdel = isdel;
    }
    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public int getIsPass() {
        return isPass;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public long getAnswerLastTime() {
        return answerLastTime;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    public Content getContent() {
        return content;
    }

    public String getActId() {
        return actId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public int getActType() {
        return actType;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public long getLimitTime() {
        return limitTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getSecretTime() {
        return secretTime;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public int getStatus() {
        return status;
    }

    public int getGroupMode() {
        return groupMode;
    }

    public int getIsSub() {
        return isSub;
    }

    public String getCourseId() {
        return courseId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setLimitTime(long limitTime) {
        this.limitTime = limitTime;
    }

    public int getLimitPrior() {
        return limitPrior;
    }

    public long getPushTime() {
        return pushTime;
    }

    public boolean isAllowComment() {
        return allowComment;
    }

    public boolean isLackScore() {
        return isLackScore;
    }

    public boolean isOrderOption() {
        return isOrderOption;
    }

    public boolean isOrderPaper() {
        return isOrderPaper;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTestNum() {
        return testNum;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getStartPeriod() {
        return startPeriod;
    }

    public long getRoomId() {
        return roomId;
    }

    public List<DataResource> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<DataResource> screenshots) {
        this.screenshots = screenshots;
    }

    public boolean isNoDown() {
        return noDown;
    }

    public void setNoDown(boolean noDown) {
        this.noDown = noDown;
    }

    public boolean isExtendReply() {
        return extendReply;
    }

    public void setExtendReply(boolean extendReply) {
        this.extendReply = extendReply;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getLessonStartTime() {
        return lessonStartTime;
    }

    public boolean isHaveVideo() {
        return haveVideo;
    }

    public void setHaveVideo(boolean haveVideo) {
        this.haveVideo = haveVideo;
    }

    /**
     * Two acts are equal when both actId and lessonId match; the argument is cast to Act and both
     * ids on this object must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        return actId.equals(((Act) o).getActId()) && lessonId.equals(((Act) o).getLessonId());
    }

    /**
     * Both visibility getters return the constant 1 whatever the act's state.
     */
    public int getVisibleContent(){
        return 1;
    }
    public int getVisibleCorrect(){
        return 1;
    }
}
