/*
 * Feeds a ListView with course activity rows, picking one of eight layouts per act from its act
 * type, content type and data mime type, and reusing a recycled row only when its stored type tag
 * matches. Binding a row can also start work: missing attachments are fetched from the central
 * server by data id or from the live lesson client by sequence number, and the content's down flag
 * blocks duplicate requests. Read marks and choice answers go out over the same two channels.
 * Network callbacks report back through a handler whose codes trigger redraws or toasts.
 * setActList must run before the list asks for a count.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.ActGroup;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Option;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.PersentLessonActivity;
import cn.cyronex.iat3.course.VideoColler;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.view.ProgressCallback;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are built and rebound entirely in getView, which runs again on every scroll and every
 * notifyDataSetChanged. Any side effect started there, such as a download or a read report,
 * therefore needs its own guard flag on the Content or Act so it does not repeat on each bind. The
 * ViewHolder classes at the bottom cache the child views of each of the eight layouts.
 */
public class ActListAdapter extends BaseAdapter {
    /**
     * These constants double as ListView view-type ids. The framework requires every value
     * returned by getItemViewType to lie in the range 0 to getViewTypeCount() - 1, so the ids must
     * stay contiguous from 0 and below 8.
     */
    private static final int TYPE1 = 0;  //文档资料
    private static final int TYPE2 = 1;  //图片
    private static final int TYPE3 = 2;  //文字
    private static final int TYPE4 = 3;  //试卷
    private static final int TYPE5 = 4;  //视频
    private static final int TYPE6 = 5;  //自测

    /**
     * TYPE7 and TYPE8 continue the same contiguous range. Adding a ninth layout means adding a
     * constant with value 8 and raising getViewTypeCount to 9, or the recycler may hand back a
     * view of the wrong kind.
     */
    private static final int TYPE7 = 6;  //作业
    private static final int TYPE8 = 7;  //h5课程

    /**
     * Used both to inflate row layouts and to look up every label string shown in the rows.
     */
    private Activity context;
    /**
     * Stays null until setActList receives a non-null list. getCount, getItem and getView all
     * dereference it without a check.
     */
    private List<Act> acts;
    /**
     * Root folder for cached attachments. Each file lives at
     * coursePath/courseId/actFile/dataId.data. For example, coursePath "/c", courseId 7, dataId 12
     * and data "pdf" give "/c/7/actFile/12.pdf". The same path formula is rebuilt in getView and
     * doFile, so a change here must be made in every place.
     */
    private String coursePath;
    /**
     * Supplies the per-user database manager passed to the bean methods, the app context used by
     * Glide, and the center version code used when choosing a download source.
     */
    private IatApplication iApp;

    /**
     * The caller's handler2 receives an empty message with what 2 after every successful answer
     * submission, so the host screen can react as well as this list.
     */
    public ActListAdapter(Activity context, String coursePath, IatApplication iApp, Handler handler2) {
        this.context = context;
        this.coursePath = coursePath;
        this.iApp = iApp;
        this.handler2 = handler2;
    }

    /**
     * Set once in the constructor and only used to forward the success code from handler. If it is
     * null, a successful submit throws inside handleMessage after the toast has been shown.
     */
    private Handler handler2;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the adapter. Network and download callbacks post codes here instead of
     * touching views directly, so toasts and notifyDataSetChanged run on that looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 only redraws. It is posted after a download lands, after doFile writes its
            // files, and one second after a video first reports progress.
            if (msg.what == 1) {
                notifyDataSetChanged();
            }else if (msg.what == 2) {
                ToastUtils.showShortToast(context.getString(R.string.sub_succ));
                notifyDataSetChanged();
                handler2.sendEmptyMessage(2);
            }else if (msg.what == 3) {
                ToastUtils.showShortToast(context.getString(R.string.answer_null));
            }else if (msg.what == 4) {
                ToastUtils.showShortToast(context.getString(R.string.sub_fail));
            }else if (msg.what == 5) {
                ToastUtils.showShortToast(context.getString(R.string.data_downing));
            }
        }
    };

    /**
     * A null argument is ignored: the adapter keeps its previous list and does not refresh.
     */
    public void setActList(ArrayList<Act> acts) {
        if (acts != null) {
            // ArrayList.clone is shallow. Later adds or removes on the caller's list do not affect
            // the rows, but the Act objects themselves are shared, and changes made through them
            // in getView are visible to the caller.
            this.acts = (ArrayList<Act>) acts.clone();
            this.notifyDataSetChanged();
        }
    }


    /**
     * The count follows the cloned list. It throws if setActList has never been given a non-null
     * list.
     */
    @Override
    public int getCount() {
        return acts.size();
    }

    @Override
    public Object getItem(int position) {
        return acts.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list is replaced or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The checks run in a fixed order, and the first match wins. Act type 20005 is tested before
     * the content is read. Content types 24003 and 24012, then 24006, come next. After those, the
     * data mime type decides: 4 or 5 gives video, 2 image, 1 text, 6 H5, and anything else the
     * document layout. For example, a choice question (content type 24001) whose data has mime
     * type 2 lands in TYPE2, which is why the image, text, video and H5 layouts all carry title
     * and score logic for questions.
     */
    @Override
    public int getItemViewType(int position) {
        Act act = acts.get(position);
        Content content = act.getContent();
        // Because this test comes first, an act of type 20005 never needs a non-null content here.
        // Every other act needs one, and past the second test it also needs non-null data.
        if (act.getActType() == 20005) {
            return TYPE6;
        } else if (content.getType() == 24003 || content.getType() == 24012) {
            return TYPE4;
        }else if (content.getType() == 24006) {
            return TYPE7;
        } else if (content.getData().getMimeType() == 5 ||
                content.getData().getMimeType() == 4) {//视频
            // Both mime types 5 and 4 map to the video layout.
            return TYPE5;
        } else if (content.getData().getMimeType() == 2) {//图片
            return TYPE2;
        }else if (content.getData().getMimeType() == 1) {//文字
            return TYPE3;
        }else if (content.getData().getMimeType() == 6) { //H5
            return TYPE8;
        } else { // 文档资料
            return TYPE1;
        }
    }

    /**
     * This must equal the number of TYPE constants so each id returned above is inside the range
     * the recycler expects.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * Each call refreshes the act's status, makes sure the attachment folder exists, and works out
     * the number prefix. It then reuses or inflates the row for its type and binds it. While
     * binding it may start a download, a read report, or attach click listeners that write to the
     * database or submit answers.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The same Act instance is captured by the click listeners below. A listener attached here
        // therefore acts on the item bound at this moment, and it is replaced the next time the
        // row is rebound.
        final Act act = acts.get(position);
        // The status is recomputed on every bind. The later branches that test status 1, 4 or 7
        // for editability, scores and the option bar then reflect the latest answers and read
        // marks saved since the last draw.
        act.setStatus(iApp);
        // The folder is created before any download path is built. downFile and doFile can then
        // write straight into coursePath/courseId/actFile.
        Utils.makeDir(coursePath + "/" + act.getCourseId() + "/actFile");
        String num = "";
        // The prefix shows the sequence number with a dot. For example, seqNum 3 gives "3." and
        // titles like "3. [label]". Act type 20005, or a seqNum of 0 or below, gives an empty
        // prefix.
        if (act.getActType() != 20005 && act.getSeqNum() > 0) {
            num = act.getSeqNum() + ".";
        }else{
            num = "";
        }
        // Some branches test content for null before use, while others read it directly. A null
        // content is only tolerated where the branch checks it.
        final Content content = act.getContent();
        // Computed again here, not cached, so it always matches the tag stored on a freshly
        // inflated view.
        int type = this.getItemViewType(position);
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        ViewHolder3 viewHolder3 = null;
        ViewHolder4 viewHolder4 = null;
        ViewHolder5 viewHolder5 = null;
        ViewHolder6 viewHolder6 = null;
        ViewHolder7 viewHolder7 = null;
        ViewHolder8 viewHolder8 = null;
        // A recycled view is reused only when the type stored under R.id.type2 equals this row's
        // type. Its holder is then read from R.id.type1. Any other convertView is dropped and a
        // new row is inflated, so exactly one of the eight holder locals is non-null after this
        // block.
        if (view != null && (int) view.getTag(R.id.type2) == type) {
            switch (type) {
                case TYPE1:
                    viewHolder1 = (ViewHolder1) view.getTag(R.id.type1);
                    break;
                case TYPE2:
                    viewHolder2 = (ViewHolder2) view.getTag(R.id.type1);
                    break;
                case TYPE3:
                    viewHolder3 = (ViewHolder3) view.getTag(R.id.type1);
                    break;
                case TYPE4:
                    viewHolder4 = (ViewHolder4) view.getTag(R.id.type1);
                    break;
                case TYPE5:
                    viewHolder5 = (ViewHolder5) view.getTag(R.id.type1);
                    break;
                case TYPE6:
                    viewHolder6 = (ViewHolder6) view.getTag(R.id.type1);
                    break;
                case TYPE7:
                    viewHolder7 = (ViewHolder7) view.getTag(R.id.type1);
                    break;
                case TYPE8:
                    viewHolder8 = (ViewHolder8) view.getTag(R.id.type1);
                    break;
            }
        } else {
            // Each new row stores its holder and its type id as two separate tags, which is what
            // the reuse test above relies on.
            switch (type) {
                case TYPE1:
                    // Inflated with no parent, so no layout params from the ListView are applied
                    // to the root of the row layout.
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_office_item, null, false);
                    viewHolder1 = new ViewHolder1(view);
                    view.setTag(R.id.type1, viewHolder1);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE2:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_img_item, null, false);
                    viewHolder2 = new ViewHolder2(view);
                    view.setTag(R.id.type1, viewHolder2);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE3:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_txt_item, null, false);
                    viewHolder3 = new ViewHolder3(view);
                    view.setTag(R.id.type1, viewHolder3);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE4:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_paper_item, null, false);
                    viewHolder4 = new ViewHolder4(view);
                    view.setTag(R.id.type1, viewHolder4);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE5:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_video_item, null, false);
                    viewHolder5 = new ViewHolder5(view);
                    view.setTag(R.id.type1, viewHolder5);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE6:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_self_item, null, false);
                    viewHolder6 = new ViewHolder6(view);
                    view.setTag(R.id.type1, viewHolder6);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE7:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_task_item, null, false);
                    viewHolder7 = new ViewHolder7(view);
                    view.setTag(R.id.type1, viewHolder7);
                    view.setTag(R.id.type2, type);
                    break;

                case TYPE8:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_h5_item, null, false);
                    viewHolder8 = new ViewHolder8(view);
                    view.setTag(R.id.type1, viewHolder8);
                    view.setTag(R.id.type2, type);
                    break;
            }
        }
        // Stays null unless a branch below assigns it. The H5 branch relies on this to choose
        // between the file size and the inline text length.
        File file = null;
        switch (type) {
            case TYPE1: //文档资料
                // Default status icon, used when the content has not been read.
                int icon = R.drawable.s_no_read;//以下是图标的设置
                // Only content of type 24000 gets a title, file handling, a type icon and a size
                // here. The favorite, read icon and read report below run for every document row.
                if (content != null && content.getType() == 24000) {
                    // The file name is the data id, a dot, then the data string. For example,
                    // dataId 40 with data "docx" gives "40.docx".
                    file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    // The down flag is set before the request starts. The many binds that follow
                    // while scrolling then skip this block until a callback clears the flag.
                    if (!content.isDown() && !file.exists()) {
                        // Two sources. When the content has a positive data id and a presentation
                        // is current with a conMode other than 4, the file comes from the central
                        // server. Otherwise an act of type 20000 with a current presentation is
                        // fetched from the lesson client by sequence number. If neither holds,
                        // nothing is fetched and the size shows 0.00KB.
                        if (content.getData().getDataId() > 0 && Persent.current != null && Persent.current.getConMode() != 4) {
                            content.setDown(true);
                            downFile(file, content);
                        } else if (Persent.current != null && act.getActType() == 20000){
                            content.setDown(true);
                            downClazzFile(act.getSeqNum(), content, act);
                        }
                    }
                    // The title is the number prefix plus the bracketed data label, for example
                    // "3. [label]".
                    viewHolder1.numTitle.setText(num + " [" + context.getString(R.string.data) + "]");
                    // The icon is chosen by suffix, tested in order. "docx" does not end with
                    // "doc", which is why each family tests both spellings. A name like "a.xlsx"
                    // reaches the Excel branch, and an unknown suffix falls through to the generic
                    // icon and label.
                    if (content.getData().getData().endsWith("doc") || content.getData().getData().endsWith("docx")) { //word
                        viewHolder1.dataIcon.setImageResource(R.drawable.s_word_icon);
                        viewHolder1.dataName.setText(context.getString(R.string.word));
                    }else if (content.getData().getData().endsWith("xls") || content.getData().getData().endsWith("xlsx")) { //excel
                        viewHolder1.dataIcon.setImageResource(R.drawable.s_excel_icon);
                        viewHolder1.dataName.setText(context.getString(R.string.excel));
                    }else if (content.getData().getData().endsWith("ppt") || content.getData().getData().endsWith("pptx")) { //ppt
                        viewHolder1.dataIcon.setImageResource(R.drawable.s_ppt_icon);
                        viewHolder1.dataName.setText(context.getString(R.string.ppt));
                    }else if (content.getData().getData().endsWith("pdf")) { //pdf
                        viewHolder1.dataIcon.setImageResource(R.drawable.s_pdf_icon);
                        viewHolder1.dataName.setText(context.getString(R.string.pdf));
                    }else{ //其他
                        viewHolder1.dataIcon.setImageResource(R.drawable.other);
                        viewHolder1.dataName.setText(context.getString(R.string.other));
                    }
                    // A non-empty content name replaces the generic label set just above.
                    if (Utils.isNoEmpty(content.getContentName())) {
                        viewHolder1.dataName.setText(content.getContentName());
                    }
                    // The size is followed by the remaining required reading time when one is set
                    // and not yet met. For example, needReadTime 60 and readedTime 45 append the
                    // nee_read label plus "15 S". With no local file, the size shows as 0.00KB.
                    if (file.exists()) {
                        viewHolder1.dataSize.setText(Utils.FormetFileSize(file.length()) + (content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                    }else{
                        viewHolder1.dataSize.setText("0.00KB" + (content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                    }
                }
                // Any non-zero read state shows the no-need-read icon. State 0 keeps the unread
                // icon chosen above.
                viewHolder1.icons.setImageResource(content.getReaded() != 0/*非强制已读/已读*/ ? R.drawable.s_no_need_read : icon);
                //收藏
                viewHolder1.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                // A final copy is needed so the anonymous listener can capture the holder. The
                // listener is replaced on every bind, so a recycled row toggles the act now shown
                // in it.
                final ViewHolder1 finalViewHolder = viewHolder1;
                finalViewHolder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Favorite value 1 becomes 0, and any other value becomes 1. The new value
                        // is saved through the database manager, and the star is updated at once
                        // without a full list refresh.
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });


                // The read mark is sent when the content has been read, no reading time is
                // required or the required time has been reached, and no report is already in
                // flight. setSub(true) marks the report as in flight. subActReaded clears it from
                // its callbacks.
                if (content.getReaded() != 0 && (content.getNeedReadTime() == 0 || content.getReadedTime() >= content.getNeedReadTime()) && !content.isSub()) { //已看记录
                    content.setSub(true);
                    subActReaded(act, content);
                }
                break;
            // For image rows, the title depends on the content type. 24000 shows the data label.
            // 24001 shows the wj label when its score is 0, otherwise the multiple or single
            // choice label. 24002 shows the reply label, and 24007 the debate label. Group mode 1
            // appends the group label.
            case TYPE2: //图片资料
                // Type 24000 shows no score. It reports a read mark as soon as the read state is
                // non-zero, with no reading-time check.
                if (content != null && content.getType() == 24000) {
                    viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.data) + "]");
                    viewHolder2.gotScore.setText("");
                    if (content.getReaded() != 0 && !content.isSub()) { //非强制 已阅
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                } else if (content.getType() == 24001) {
                    // A choice question with score 0 is titled with the wj label and shows no
                    // score.
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")");
                        } else {
                            viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.wj) + "]");
                        }
                        viewHolder2.gotScore.setText("");
                    } else {
                        if (content.getAllowMult() == 1) { //多选
                            if (act.getGroupMode() == 1) {
                                viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")");
                            } else {
                                viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.mult_option) + "]");
                            }
                        } else { //单选
                            if (act.getGroupMode() == 1) {
                                viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")");
                            } else {
                                viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.only_option) + "]");
                            }
                        }
                        // With status 4, the score reads as got over total. For example, score 5
                        // and gotScore 3 give "  (got_score:3/5)". Any other status shows only the
                        // total, "  (5)".
                        if (act.getStatus() == 4) {
                            viewHolder2.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder2.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    }

                } else if (content.getType() == 24002) {

                    if (act.getGroupMode() == 1) {
                        viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")");
                    } else {
                        viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.reply_t) + "]");
                    }
                    // Reply questions show a score only when it is positive, using the same status
                    // 4 rule as choice questions.
                    if (content.getScore() > 0) {
                        if (act.getStatus() == 4) {
                            viewHolder2.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder2.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    } else {
                        viewHolder2.gotScore.setText("");
                    }
                }else if (content.getType() == 24007) {
                    viewHolder2.numTitle.setText(num + " [" + context.getString(R.string.debate) + "]");
                    if (content.getScore() > 0) {
                        if (act.getStatus() == 4) {
                            viewHolder2.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder2.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    } else {
                        viewHolder2.gotScore.setText("");
                    }
                }
                // The image is always looked up by data id and data string, whatever the content
                // type, so question rows can carry an illustration.
                file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                // A file that exists while no download is running is treated as complete. Its
                // height is set from the image and Glide loads it, caching the source on disk.
                if (file.exists() && !content.isDown()) {
                    Utils.setImgHight(viewHolder2.dataImg, iApp, file.getAbsolutePath());
                    Glide.with(iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder2.dataImg);
                } else if (file.exists()) {
                    Utils.setImgHight(viewHolder2.dataImg, iApp, file.getAbsolutePath());
                    Glide.with(iApp.getAppContext()).load(R.drawable.s_pic_loading).into(viewHolder2.dataImg);
                } else if (!content.isDown()) {
                    Utils.setImgHight(viewHolder2.dataImg, iApp, file.getAbsolutePath());
                    Glide.with(iApp.getAppContext()).load(R.drawable.s_pic_loading).into(viewHolder2.dataImg);
                    // The central server is used when the data id is positive and the current
                    // presentation's conMode is not 4. Otherwise an act of type 20000 is fetched
                    // from the lesson client.
                    if (content.getData().getDataId() > 0 && Persent.current != null && Persent.current.getConMode() != 4) {
                        content.setDown(true);
                        downFile(file, content);
                    } else if (act.getActType() == 20000 && Persent.current != null) {//教师课堂
                        content.setDown(true);
                        downClazzFile(act.getSeqNum(), content, act);
                    }
                }

                //收藏
                viewHolder2.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder2 finalViewHolder2 = viewHolder2;
                finalViewHolder2.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder2.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });


                // iconl is only read by the type 24000 override below. For the other types, the
                // chain maps read states 0 to 9 to icons, and a state outside that range leaves
                // the icon from the row's previous bind.
                int iconl = R.drawable.s_no_read;
                // State 0 is also the case the 24000 override treats as unread.
                if (content.getReaded() == 0) { //未阅
                    iconl = R.drawable.s_no_read;
                    viewHolder2.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    viewHolder2.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    viewHolder2.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {//未批阅
                    viewHolder2.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content.getReaded() == 4) {//答错未看
                    viewHolder2.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content.getReaded() == 5) {//答错已看
                    viewHolder2.icons.setImageResource(R.drawable.s_error);
                } else if (content.getReaded() == 6) {//批阅-半对未看
                    viewHolder2.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content.getReaded() == 7) {//批阅-半对已看
                    viewHolder2.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content.getReaded() == 8) {//批阅-批对未看
                    viewHolder2.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content.getReaded() == 9) {//批阅-全对已看
                    viewHolder2.icons.setImageResource(R.drawable.s_correct);
                }

                // Data content ignores the graded states. Any non-zero state shows the
                // no-need-read icon.
                if (content.getType() == 24000) {
                    viewHolder2.icons.setImageResource(content.getReaded() != 0/*非强制已读/已读*/ ? R.drawable.s_no_need_read : iconl);
                }

                // The inline A–F bar is shown only for type 24001 when the status is not 7, the
                // content has no stored Option records, and the act is not in group mode 1. In
                // every other case the bar is hidden at the end of this block.
                if (content.getType() == 24001 && act.getStatus() != 7 && content.getOptions(iApp.getEachDBManager()).size() <= 0 && act.getGroupMode() != 1) {
                    viewHolder2.optionLayout.setVisibility(View.VISIBLE);
                    // There are always six buttons. The content's optionNum decides how many are
                    // visible. For example, optionNum 4 shows A–D and hides E and F.
                    final ImageView[] imgs = new ImageView[]{viewHolder2.optionA, viewHolder2.optionB, viewHolder2.optionC, viewHolder2.optionD, viewHolder2.optionE, viewHolder2.optionF};

                    // All selections are cleared first, so a recycled row does not keep another
                    // act's choices. The activated state follows whether status is 1.
                    if (act.getStatus() == 1) {
                        for (int i = 0; i < imgs.length; i++) {
                            imgs[i].setActivated(true);
                            imgs[i].setSelected(false);
                        }
                    } else {
                        for (int i = 0; i < imgs.length; i++) {
                            imgs[i].setActivated(false);
                            imgs[i].setSelected(false);
                        }
                    }
                    // Each index is handled on its own, so the backward loop order has no effect
                    // on the result.
                    for (int i = imgs.length - 1; i >= 0; i--) {
                        // Buttons at index optionNum and above are hidden.
                        imgs[i].setVisibility(content.getOptionNum() > i ? View.VISIBLE : View.GONE);
                        /*是否可编辑*/
                        imgs[i].setEnabled(act.getStatus() == 1 ? true : false);
                        // When editable (status 1), the submitted answer is shown if it is
                        // non-empty, otherwise the locally cached choice. Position i in the string
                        // selects button i when it holds '1'. For example, "010100" selects B and
                        // D. A string shorter than i+1 leaves button i unselected.
                        if (act.getStatus() == 1) {
                            /*回显答案*/
                            if (Utils.isNoEmpty(content.getAnswer().getData())) {
                                imgs[i].setSelected(content.getAnswer().getData().length() > i ? content.getAnswer().getData().charAt(i) == '1' ? true : false : false);
                            } else if (Utils.isNoEmpty(content.getCacheData())) {
                                imgs[i].setSelected(content.getCacheData().length() > i ? content.getCacheData().charAt(i) == '1' ? true : false : false);
                            }
                        } else {
                            // When not editable, only a submitted answer is shown. With no answer,
                            // every button stays cleared.
                            if (content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData())) {
                                imgs[i].setSelected(content.getAnswer().getData().length() > i ? content.getAnswer().getData().charAt(i) == '1' ? true : false : false);
                            }
                        }
                        // A tap toggles the tapped button. In single-choice mode, allowMult 0,
                        // every other button is then cleared. The six selections are then saved as
                        // a '1'/'0' string under this act id. For example, with B selected in
                        // single-choice mode, tapping D gives "000100", and tapping D again gives
                        // "000000".
                        imgs[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped button is found by comparing view ids, so the six
                                // option views must keep distinct ids in the layout.
                                for (int i = 0; i < imgs.length; i++) {
                                    if (v.getId() == imgs[i].getId()) {
                                        imgs[i].setSelected(imgs[i].isSelected() ? false : true);
                                        break;
                                    }
                                }
                                // Clearing happens after the toggle. In single-choice mode this
                                // leaves at most the tapped button selected.
                                if (content.getAllowMult() == 0) { //是否多选 1:多选  0:单选
                                    for (int i = imgs.length - 1; i >= 0; i--) {
                                        if (imgs[i].getId() != v.getId()) {
                                            imgs[i].setSelected(false);
                                        }
                                    }
                                }
                                // The cached string is always six characters long, whatever
                                // optionNum is. The submit handler relies on that fixed length
                                // when it tests for "000000".
                                char cs[] = new char[6];
                                for (int i = 0; i < cs.length; i++) {
                                    cs[i] = imgs[i].isSelected() ? '1' : '0';
                                }
                                String cValue = new String(cs);
                                // The cache is saved through the database, so the choice is still
                                // there on later binds and survives until it is submitted.
                                content.setCache(iApp.getEachDBManager(), cValue, act.getActId());
                            }
                        });
                    }

                    // Status 1 shows the submit button and hides the correct-answer line.
                    if (act.getStatus() == 1) {
                        viewHolder2.correct.setVisibility(View.GONE);
                        viewHolder2.submit.setVisibility(View.VISIBLE);
                        viewHolder2.submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The answer is read from the cache at tap time, not when the row
                                // was bound, so choices made after binding are included.
                                final String answer = content.getCacheData();
                                // "000000" means nothing is selected. Code 3 is posted, and the
                                // method returns before any request is sent.
                                if (answer.equals("000000")) {//无答案
                                    handler.sendEmptyMessage(3);
                                    return;
                                }
                                // Act type 20000 submits through the lesson client with command
                                // 302053, keyed by sequence number. Every other act submits over
                                // HTTP with command 501046, keyed by act id and content id. Both
                                // channels save the answer and post code 2 on success, and post
                                // code 4 on failure.
                                if (act.getActType() == 20000) {
                                    // The request carries the act's sequence number and the answer
                                    // as short text with id 0 and file length 0.
                                    LessonProto.SubmitAnswerReq.Builder builderReq = LessonProto.SubmitAnswerReq.newBuilder();
                                    LessonProto.SubmitAnswerPb.Builder builderPb = LessonProto.SubmitAnswerPb.newBuilder();
                                    CommunalProto.DataResourcePb.Builder builderData = CommunalProto.DataResourcePb.newBuilder();
                                    builderPb.setNum(act.getSeqNum());
                                    builderData.setId(0);
                                    builderData.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                                    builderData.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                                    builderData.setData(answer);
                                    builderData.setFileLen(0);
                                    builderPb.setAnswer(builderData.build());
                                    builderReq.setAnswer(builderPb.build());
                                    final LessonProto.SubmitAnswerReq answerReq = builderReq.build();
                                    // The response is decoded into SubmitAnswerRes through
                                    // ProtoCallback. Its body is not read. Success alone triggers
                                    // saving the answer.
                                    PersentLessonActivity.client.emit(302053, answerReq.toByteArray(), null, new ProtoCallback(LessonProto.SubmitAnswerRes.class, new TPCallBack<LessonProto.SubmitAnswerRes>() {
                                        @Override
                                        public void onData(LessonProto.SubmitAnswerRes answerRes, byte[] bytesOpt, File fileOpt) {
                                            // The answer is saved before code 2 is posted. The
                                            // redraw that code triggers recomputes the status
                                            // through setStatus and then shows the submitted
                                            // state.
                                            act.setAnswer(iApp, answer);
                                            handler.sendEmptyMessage(2);
                                        }

                                        @Override
                                        public void oError(int error) {
                                            // On failure nothing is saved. The row stays editable,
                                            // and the cached choice is still there for a retry.
                                            handler.sendEmptyMessage(4);
                                        }
                                    }));
                                } else {
                                    // The HTTP path sends the answer as short text inside an
                                    // ActAnswerPb tied to the act and its content.
                                    StudentProto.SubmitActAnswerReq.Builder builder = StudentProto.SubmitActAnswerReq.newBuilder();
                                    StudentProto.ActAnswerPb.Builder actBuilder = StudentProto.ActAnswerPb.newBuilder();
                                    // The ids are stored as strings and parsed here. A non-numeric
                                    // id throws NumberFormatException inside the click handler.
                                    actBuilder.setActId(Long.parseLong(act.getActId()));
                                    actBuilder.setContentId(Long.parseLong(act.getContent().getContentId()));
                                    CommunalProto.DataResourcePb.Builder dataBuilder = CommunalProto.DataResourcePb.newBuilder();
                                    dataBuilder.setId(0);
                                    dataBuilder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                                    dataBuilder.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                                    dataBuilder.setData(answer);
                                    builder.setAnswer(actBuilder.setAnswer(dataBuilder.build()));
                                    // Utils.centerToBytes wraps command 501046 and the serialized
                                    // request into the map that MyHttpUtils sends.
                                    HashMap<String, Object> hashMap = Utils.centerToBytes(501046, builder.build().toByteArray());
                                    // onSuccess and onFailed mirror the lesson-client callbacks,
                                    // so both channels lead to the same handler codes.
                                    MyHttpUtils.getInstance().request(iApp, hashMap, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {

                                        @Override
                                        public void onSuccess(StudentProto.SubmitActAnswerRes actAnswerRes) {
                                            act.setAnswer(iApp, answer);
                                            handler.sendEmptyMessage(2);
                                        }

                                        @Override
                                        public void onFailed(int error) {
                                            handler.sendEmptyMessage(4);
                                        }
                                    });

                                }
                            }
                        });
                    } else {
                        // When not editable, no submit button is shown. Only status 4 reveals the
                        // correct answer, as its letters when the score is positive and otherwise
                        // as the no_answer label.
                        viewHolder2.submit.setVisibility(View.GONE);
                        if (act.getStatus() == 4) {
                            viewHolder2.correct.setVisibility(View.VISIBLE);
                            // The text is the answer label, a colon, then either getCorrectsAbc or
                            // the no_answer label. For example, a score of 0 gives the answer
                            // label followed by the no_answer text.
                            viewHolder2.correct.setText(context.getString(R.string.answer) + ":" + (content.getScore() > 0 ? content.getCorrectsAbc() : context.getString(R.string.no_answer)));
                        }
                    }
                } else {
                    // The bar is hidden explicitly, because a recycled row may have shown it for
                    // another act.
                    viewHolder2.optionLayout.setVisibility(View.GONE);
                }
                break;

            case TYPE3://文字

                // Text rows follow the same title and score rules as image rows. They add option
                // and answer attachment checks that fetch through the lesson client.
                if (content != null && content.getType() == 24000) {
                    viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.data) + "]");
                    viewHolder3.gotScore.setText("");
                    if (content.getReaded() != 0 && !content.isSub()) { //非强制 已阅
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                } else if (content != null && content.getType() == 24001) {
                    // Scans the stored options for the first one whose data is not plain text
                    // (mime type not 1), whose file is missing, and whose content has no download
                    // running. One such option is enough to stop the scan.
                    List<Option> options = content.getOptions(iApp.getEachDBManager());
                    boolean mimesIsFile = false;
                    // Each option file uses the same path formula as content data, with the
                    // option's own data id and data string.
                    for (int i = 0; i < options.size(); i++) { //检查是否需要下载图片
                        Option option = options.get(i);
                        File fileO = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + option.getData().getDataId() + "." + option.getData().getData());
                        // Text options (mime 1) never need a file.
                        if (option.getData().getMimeType() != 1 && !fileO.exists() && !content.isDown()) {
                            mimesIsFile = true;
                            break;
                        }
                    }
                    // Missing option media is fetched as a whole act from the lesson client. This
                    // happens only with a current presentation whose conMode is 4, or when either
                    // the presentation's PC version code or the center version code is below 4.
                    // Otherwise nothing is fetched here.
                    if (mimesIsFile) {//需要下载图片
                        // The version checks read iApp.getCenterVersionCode() and
                        // Persent.current.getPcVersionCode(). Both must be at least 4, with
                        // conMode other than 4, for this fetch to be skipped.
                        if (Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                            content.setDown(true);
                            downClazzFile(act.getSeqNum(), content, act);
                        }
                    }
                    // The title rules match the image row. Score 0 gives the wj label, and
                    // otherwise the allowMult flag chooses between the multiple and single choice
                    // labels.
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")");
                        } else {
                            viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.wj) + "]");
                        }
                    } else {
                        if (content.getAllowMult() == 1) { //是否多选 1:多选  0:单选
                            if (act.getGroupMode() == 1) {
                                viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")");
                            } else {
                                viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.mult_option) + "]");
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")");
                            } else {
                                viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.only_option) + "]");
                            }
                        }

                        // The score is shown only when it is positive, and as got over total only
                        // when status is 4.
                        if (content.getScore() > 0) {
                            if (act.getStatus() == 4) {
                                viewHolder3.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                            } else {
                                viewHolder3.gotScore.setText("  (" + content.getScore() + ")");
                            }
                        } else {
                            viewHolder3.gotScore.setText("");
                        }
                    }

                } else if (content != null && content.getType() == 24002) {
                    // For a reply question, the stored correct-answer attachment is fetched when
                    // it exists, is not plain text, has a positive data id, is either not mime 6
                    // or is mime 6 with storage type 25000, has no file on disk, and has no
                    // download running. The same presentation and version rule as for options must
                    // also hold.
                    if ((content.getCorrect() != null &&
                            content.getCorrect().getMimeType() != 1 &&
                            content.getCorrect().getDataId() > 0 &&
                            (content.getCorrect().getMimeType() != 6 || (content.getCorrect().getMimeType() == 6 && content.getCorrect().getStorageType() == 25000)) &&
                            !new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getCorrect().getDataId() + "." + content.getCorrect().getData()).exists() &&
                            !content.isDown())
                            && Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                        // The flag is set before the request, and downClazzFile clears it in both
                        // of its callbacks.
                        content.setDown(true);
                        downClazzFile(act.getSeqNum(), content, act);
                    }

                    // Group mode 1 appends the group label to the reply title.
                    if (act.getGroupMode() == 1) {
                        viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")");
                    } else {
                        viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.reply_t) + "]");
                    }
                    if (content.getScore() > 0) {
                        if (act.getStatus() == 4) {
                            viewHolder3.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder3.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    } else {
                        viewHolder3.gotScore.setText("");
                    }
                }else if (content.getType() == 24007) {
                    viewHolder3.numTitle.setText(num + " [" + context.getString(R.string.debate) + "]");
                    if (content.getScore() > 0) {
                        if (act.getStatus() == 4) {
                            viewHolder3.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder3.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    } else {
                        viewHolder3.gotScore.setText("");
                    }
                }

                // Content stored with type 25000 keeps its body in a file. It is downloaded with
                // the same two-source rule as document rows: central server when the data id is
                // positive and conMode is not 4, otherwise the lesson client for act type 20000.
                if (content.getData().getStorageType() == 25000) {
                    file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    if (!file.exists() && !content.isDown()) {
                        if (content.getData().getDataId() > 0 && Persent.current != null && Persent.current.getConMode() != 4) {
                            content.setDown(true);
                            downFile(file, content);
                        } else if (act.getActType() == 20000 && Persent.current != null) {
                            content.setDown(true);
                            downClazzFile(act.getSeqNum(), content, act);
                        }
                    }
                }
                // Long text rows show the content name, not the file body. Other rows show the
                // inline data string. In both cases only the first newline is removed, wherever it
                // appears. For example, "\nab\ncd" becomes "ab\ncd".
                if (content.getData().getStorageType() == 25000) {//长文本
                    if (content.getContentName() != null) {
                        // A null name leaves the text from the row's previous bind.
                        viewHolder3.dataTxt.setText(content.getContentName().replaceFirst("\n", ""));
                    }
                } else {
                    if (content.getData().getData() != null) {
                        viewHolder3.dataTxt.setText(content.getData().getData().replaceFirst("\n", ""));
                    }
                }
                //收藏
                viewHolder3.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder3 finalViewHolder3 = viewHolder3;
                finalViewHolder3.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder3.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });

                // Same read-state icon chain as the image row. A state outside 0 to 9 leaves the
                // previous icon.
                if (content.getReaded() == 0) { //未阅
                    viewHolder3.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    viewHolder3.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    viewHolder3.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {//未批阅
                    viewHolder3.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content.getReaded() == 4) {//答错未看
                    viewHolder3.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content.getReaded() == 5) {//答错已看
                    viewHolder3.icons.setImageResource(R.drawable.s_error);
                } else if (content.getReaded() == 6) {//批阅-半对未看
                    viewHolder3.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content.getReaded() == 7) {//批阅-半对已看
                    viewHolder3.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content.getReaded() == 8) {//批阅-批对未看
                    viewHolder3.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content.getReaded() == 9) {//批阅-全对已看
                    viewHolder3.icons.setImageResource(R.drawable.s_correct);
                }

                // Data content shows unread for state 0 and no-need-read for any other state,
                // overriding the chain above.
                if (content.getType() == 24000) {
                    viewHolder3.icons.setImageResource(content.getReaded() == 0/*未读*/ ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }
                break;
            // Paper rows list children of the paper. For group work, 24012, the children are first
            // narrowed to the ones assigned to the act's group. Option and reply counts and score
            // totals are then drawn from what remains.
            case TYPE4: //测试和课堂练习
                if (content != null && (content.getType() == 24003 || content.getType() == 24012)) {
                    viewHolder4.numTitle.setText(num + " [" + context.getString(R.string.paper) + "]");

                    // Children are loaded from the database on every bind.
                    List<Content> contents = content.getContents(iApp.getEachDBManager());
                    // Group work replaces the paper label just set.
                    if (content.getType() == 24012) {
                        viewHolder4.numTitle.setText(num + " [" + context.getString(R.string.group_work) + "]");

                        // An act without a group number takes the current lesson's group id when
                        // that id is positive, and saves it to the database. Later binds then skip
                        // this step.
                        if (act.getGroupNum() <= 0 && Lesson.current != null && Lesson.current.getGroupId() > 0) {
                            act.setGroupNum(Lesson.current.getGroupId(), iApp.getEachDBManager());
                        }

                        // Filtering needs a positive group number. Without one, every child is
                        // counted.
                        if (act.getGroupNum() > 0) {
                            String nums = "";
                            // A null group list skips the filter, and all children remain.
                            List<ActGroup> actGroups = act.getActGroups(iApp.getEachDBManager());
                            if (actGroups != null) {
                                // The first group whose number matches supplies nums. With no
                                // match, nums stays empty.
                                for (int i = 0; i < actGroups.size(); i++) {
                                    ActGroup actGroup = actGroups.get(i);
                                    if (actGroup.getGroupNum() == act.getGroupNum()) {
                                        nums = actGroup.getNums();
                                        break;
                                    }
                                }
                                // nums is a comma list of child sequence numbers. For example,
                                // "1,3,4" gives [1, 3, 4], and "2" gives [2]. Pieces that are not
                                // integers are logged and skipped.
                                List<Integer> seqNums = new ArrayList<Integer>();
                                // An empty nums goes through the single-value branch. There
                                // parseInt throws, the list stays empty, and the loop below then
                                // removes every child.
                                if (nums.contains(",")) {
                                    String nas[] = nums.split(",");
                                    for (int i = 0; i < nas.length; i++) {
                                        try {
                                            seqNums.add(Integer.parseInt(nas[i]));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Any parse failure here is only logged.
                                    try {
                                        seqNums.add(Integer.parseInt(nums));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // After a removal, i is decremented so the element shifted into
                                // slot i is checked too. For example, with children numbered [1,
                                // 2, 3] and keep list [1, 3], removing 2 at i = 1 brings 3 into
                                // slot 1, and it is then checked and kept.
                                for (int i = 0; i < contents.size(); i++) {
                                    if (!seqNums.contains(contents.get(i).getSeqNum())) {
                                        contents.remove(i);
                                        i--;
                                    }
                                }
                            }

                        }
                    }
                    // Type 24001 children count as options, and every other type counts as a
                    // reply. gotScore adds only positive values, while allScore adds every score.
                    // For example, children (24001, got 2 of 5) and (24002, got 0 of 10) give
                    // option(1), reply(1), and "(got_score:2/15)" at status 4.
                    int optionNum = 0;
                    int replyNum = 0;
                    int gotScore = 0;
                    int allScore = 0;
                    for (int i = 0; i < contents.size(); i++) {
                        Content con = contents.get(i);
                        if (con.getType() == 24001) {
                            optionNum++;
                        } else {
                            replyNum++;
                        }
                        // Zero and negative scored values are skipped, so they never lower the
                        // earned total.
                        if (con.getGotScore() > 0) {
                            gotScore += contents.get(i).getGotScore();
                        }
                        allScore += con.getScore();
                    }
                    viewHolder4.optionNum.setText(context.getString(R.string.option) + "(" + optionNum + ")");
                    viewHolder4.replyNum.setText(context.getString(R.string.reply_t) + "(" + replyNum + ")");
                    // Only status 4 shows earned points. Other statuses show the total alone, for
                    // example "  (15)".
                    if (act.getStatus() == 4) {
                        viewHolder4.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + gotScore + "/" + allScore + ")");
                    } else {
                        viewHolder4.gotScore.setText("  (" + allScore + ")");
                    }

                    //收藏
                    viewHolder4.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    final ViewHolder4 finalViewHolder4 = viewHolder4;
                    finalViewHolder4.favorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                            finalViewHolder4.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                        }
                    });

                    // Papers show unread for state 0 and no-need-read for any other state.
                    viewHolder4.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);

                }
                break;
            // Video rows share the title and score rules of the image row. They add a player
            // backed by the local file and a progress hook that marks the content as read.
            case TYPE5: // 视频
                // Data content reports a read mark as soon as its state is non-zero, guarded by
                // the in-flight flag like the other rows.
                if (content != null && content.getType() == 24000) {
                    viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.video) + "]");
                    viewHolder5.gotScore.setText("");
                    if (content.getReaded() != 0 && !content.isSub()) { //非强制 已阅
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                } else if (content.getType() == 24001) {
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")");
                        } else {
                            viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.wj) + "]");
                        }
                    } else {
                        if (content.getAllowMult() == 1) { //是否多选 1:多选  0:单选
                            if (act.getGroupMode() == 1) {
                                viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")");
                            } else {
                                viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.mult_option) + "]");
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")");
                            } else {
                                viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.only_option) + "]");
                            }
                        }

                        if (act.getStatus() == 4) {
                            viewHolder5.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder5.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    }
                }else if (content.getType() == 24002) {
                    if (act.getGroupMode() == 1) {
                        viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")");
                    } else {
                        viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.reply_t) + "]");
                    }
                    if (content.getScore() > 0) {
                        if (act.getStatus() == 4) {
                            viewHolder5.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder5.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    } else {
                        viewHolder5.gotScore.setText("");
                    }
                }else if (content.getType() == 24007) {
                    viewHolder5.numTitle.setText(num + " [" + context.getString(R.string.debate) + "]");
                    if (content.getScore() > 0) {
                        if (act.getStatus() == 4) {
                            viewHolder5.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder5.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    } else {
                        viewHolder5.gotScore.setText("");
                    }
                }
                // The player starts hidden and the loading view shown. Only the branch for a
                // complete file swaps them.
                viewHolder5.dataVideo.setVisibility(View.GONE);
                viewHolder5.videoLoading.setVisibility(View.VISIBLE);
                // Same path formula as other attachments. The file URL is built from its absolute
                // path.
                file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                if (file.exists() && !content.isDown()) {
                    viewHolder5.dataVideo.setVisibility(View.VISIBLE);
                    viewHolder5.videoLoading.setVisibility(View.GONE);
                    viewHolder5.dataVideo.setUrl("file:///" + file.getAbsolutePath());
                    // Each bind attaches a fresh controller titled with the content name.
                    final VideoColler coller = new VideoColler(context);
                    coller.setTitle(content.getContentName());
                    // Seeking is disabled only while the content is unread and allowDrag is 0.
                    // Once the read state changes, the next bind enables it.
                    if (content.getReaded() == 0 && content.getAllowDrag() == 0) { //不可以拖动
                        coller.setProgressE(false);
                    } else {
                        coller.setProgressE(true);
                    }
                    // The first progress of at least 1 on unread content saves read state 1 to the
                    // database. A redraw follows one second later and picks up the new icon and
                    // seek rule.
                    coller.setProgressCallback(new ProgressCallback() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // 阅读了
                            if (progress >= 1 && content.getReaded() == 0) {
                                // After this the read state is no longer 0, so later progress
                                // events skip the block.
                                content.setReaded(iApp.getEachDBManager(), 1);
                                // The redraw is delayed by 1000 ms instead of running inside the
                                // controller callback.
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    });
                    viewHolder5.dataVideo.setVideoController(coller);
                } else if (content.isDown()) {
                    viewHolder5.dataVideo.setVisibility(View.GONE);
                    viewHolder5.videoLoading.setVisibility(View.VISIBLE);
                } else if (!content.isDown() && act.getActType() == 20000 && Persent.current != null && Persent.current.getConMode() == 4) {
                    content.setDown(true);
                    downClazzFile(act.getSeqNum(), content, act);
                }
                //收藏
                viewHolder5.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                // The same favorite toggle as the other rows, saved through the database manager.
                final ViewHolder5 finalViewHolder5 = viewHolder5;
                finalViewHolder5.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder5.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });


                // Same read-state icon chain as the image row.
                if (content.getReaded() == 0) { //未阅
                    viewHolder5.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    viewHolder5.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    viewHolder5.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {//未批阅
                    viewHolder5.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content.getReaded() == 4) {//答错未看
                    viewHolder5.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content.getReaded() == 5) {//答错已看
                    viewHolder5.icons.setImageResource(R.drawable.s_error);
                } else if (content.getReaded() == 6) {//批阅-半对未看
                    viewHolder5.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content.getReaded() == 7) {//批阅-半对已看
                    viewHolder5.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content.getReaded() == 8) {//批阅-批对未看
                    viewHolder5.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content.getReaded() == 9) {//批阅-全对已看
                    viewHolder5.icons.setImageResource(R.drawable.s_correct);
                }

                // Data content ignores the graded states and shows unread or no-need-read.
                if (content.getType() == 24000) {
                    viewHolder5.icons.setImageResource(content.getReaded() == 0/*未读*/ ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }

                // Same inline A–F bar rules as the image row: type 24001, status not 7, no stored
                // options, and not group mode 1.
                if (content.getType() == 24001 && act.getStatus() != 7 && content.getOptions(iApp.getEachDBManager()).size() <= 0 && act.getGroupMode() != 1) {
                    viewHolder5.optionLayout.setVisibility(View.VISIBLE);
                    // Six buttons. Visibility follows optionNum, and selection follows the saved
                    // answer or cached string.
                    final ImageView[] imgs = new ImageView[]{viewHolder5.optionA, viewHolder5.optionB, viewHolder5.optionC, viewHolder5.optionD, viewHolder5.optionE, viewHolder5.optionF};

                    if (act.getStatus() == 1) {
                        for (int i = 0; i < imgs.length; i++) {
                            imgs[i].setActivated(true);
                            imgs[i].setSelected(false);
                        }
                    } else {
                        for (int i = 0; i < imgs.length; i++) {
                            imgs[i].setActivated(false);
                            imgs[i].setSelected(false);
                        }
                    }
                    // Each index sets visibility, enabled state and selection independently, using
                    // the same rules as the image row.
                    for (int i = imgs.length - 1; i >= 0; i--) {
                        imgs[i].setVisibility(content.getOptionNum() > i ? View.VISIBLE : View.GONE);
                        /*是否可编辑*/
                        imgs[i].setEnabled(act.getStatus() == 1 ? true : false);
                        if (act.getStatus() == 1) {
                            /*回显答案*/
                            if (Utils.isNoEmpty(content.getAnswer().getData())) {
                                imgs[i].setSelected(content.getAnswer().getData().length() > i ? content.getAnswer().getData().charAt(i) == '1' ? true : false : false);
                            } else if (Utils.isNoEmpty(content.getCacheData())) {
                                imgs[i].setSelected(content.getCacheData().length() > i ? content.getCacheData().charAt(i) == '1' ? true : false : false);
                            }
                        } else {
                            if (content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData())) {
                                imgs[i].setSelected(content.getAnswer().getData().length() > i ? content.getAnswer().getData().charAt(i) == '1' ? true : false : false);
                            }
                        }
                        // The tap handling matches the image row. The tapped button toggles,
                        // single-choice mode clears the others, and the six-character string is
                        // saved under the act id.
                        imgs[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (int i = 0; i < imgs.length; i++) {
                                    if (v.getId() == imgs[i].getId()) {
                                        imgs[i].setSelected(imgs[i].isSelected() ? false : true);
                                        break;
                                    }
                                }
                                if (content.getAllowMult() == 0) { //是否多选 1:多选  0:单选
                                    for (int i = imgs.length - 1; i >= 0; i--) {
                                        if (imgs[i].getId() != v.getId()) {
                                            imgs[i].setSelected(false);
                                        }
                                    }
                                }
                                // The string length is fixed at six, so the submit test for
                                // "000000" means no button is selected.
                                char cs[] = new char[6];
                                for (int i = 0; i < cs.length; i++) {
                                    cs[i] = imgs[i].isSelected() ? '1' : '0';
                                }
                                String cValue = new String(cs);
                                content.setCache(iApp.getEachDBManager(), cValue, act.getActId());
                            }
                        });
                    }

                    // Status 1 allows submitting. The lesson client or HTTP channel is chosen by
                    // act type exactly as in the image row.
                    if (act.getStatus() == 1) {
                        viewHolder5.correct.setVisibility(View.GONE);
                        viewHolder5.submit.setVisibility(View.VISIBLE);
                        viewHolder5.submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The answer is read at tap time from the database-backed cache.
                                final String answer = content.getCacheData();
                                if (answer.equals("000000")) {//无答案
                                    handler.sendEmptyMessage(3);
                                    return;
                                }
                                // Act type 20000 goes through the lesson client with command
                                // 302053. Other acts use HTTP command 501046.
                                if (act.getActType() == 20000) {
                                    LessonProto.SubmitAnswerReq.Builder builderReq = LessonProto.SubmitAnswerReq.newBuilder();
                                    LessonProto.SubmitAnswerPb.Builder builderPb = LessonProto.SubmitAnswerPb.newBuilder();
                                    CommunalProto.DataResourcePb.Builder builderData = CommunalProto.DataResourcePb.newBuilder();
                                    builderPb.setNum(act.getSeqNum());
                                    builderData.setId(0);
                                    builderData.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                                    builderData.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                                    builderData.setData(answer);
                                    builderData.setFileLen(0);
                                    builderPb.setAnswer(builderData.build());
                                    builderReq.setAnswer(builderPb.build());
                                    final LessonProto.SubmitAnswerReq answerReq = builderReq.build();
                                    // Success saves the answer before posting code 2, and failure
                                    // posts code 4. Both go through handler.
                                    PersentLessonActivity.client.emit(302053, answerReq.toByteArray(), null, new ProtoCallback(LessonProto.SubmitAnswerRes.class, new TPCallBack<LessonProto.SubmitAnswerRes>() {
                                        @Override
                                        public void onData(LessonProto.SubmitAnswerRes answerRes, byte[] bytesOpt, File fileOpt) {
                                            act.setAnswer(iApp, answer);
                                            handler.sendEmptyMessage(2);
                                        }

                                        @Override
                                        public void oError(int error) {
                                            handler.sendEmptyMessage(4);
                                        }
                                    }));
                                } else {
                                    // The act id and content id are parsed from strings. A
                                    // non-numeric id throws inside the click handler.
                                    StudentProto.SubmitActAnswerReq.Builder builder = StudentProto.SubmitActAnswerReq.newBuilder();
                                    StudentProto.ActAnswerPb.Builder actBuilder = StudentProto.ActAnswerPb.newBuilder();
                                    actBuilder.setActId(Long.parseLong(act.getActId()));
                                    actBuilder.setContentId(Long.parseLong(act.getContent().getContentId()));
                                    CommunalProto.DataResourcePb.Builder dataBuilder = CommunalProto.DataResourcePb.newBuilder();
                                    dataBuilder.setId(0);
                                    dataBuilder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                                    dataBuilder.setMimeType(CommunalProto.MimeType2.MT_TEXT);
                                    dataBuilder.setData(answer);
                                    builder.setAnswer(actBuilder.setAnswer(dataBuilder.build()));
                                    // Same request wrapping as the image row.
                                    HashMap<String, Object> hashMap = Utils.centerToBytes(501046, builder.build().toByteArray());
                                    MyHttpUtils.getInstance().request(iApp, hashMap, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {

                                        @Override
                                        public void onSuccess(StudentProto.SubmitActAnswerRes actAnswerRes) {
                                            act.setAnswer(iApp, answer);
                                            handler.sendEmptyMessage(2);
                                        }

                                        @Override
                                        public void onFailed(int error) {
                                            handler.sendEmptyMessage(4);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // When not editable, the submit button is hidden and, at status 4, the
                        // correct answer is shown.
                        viewHolder5.submit.setVisibility(View.GONE);
                        if (act.getStatus() == 4) {
                            viewHolder5.correct.setVisibility(View.VISIBLE);
                            // Unlike the image row, the correct letters are shown whatever the
                            // score.
                            viewHolder5.correct.setText(context.getString(R.string.answer) + ":" + content.getCorrectsAbc());
                        }
                    }
                } else {
                    // Hidden explicitly, because recycled rows may still show the bar.
                    viewHolder5.optionLayout.setVisibility(View.GONE);
                }
                break;
            // Self-test rows are chosen by act type 20005 alone. They read their counts straight
            // from the content, not from child records.
            case TYPE6: //自测
                // The title adds the content name after the bracketed label. The number prefix is
                // always empty for this act type.
                viewHolder6.numTitle.setText(num + " [" + context.getString(R.string.my_test) + "]  " + content.getContentName());
                viewHolder6.gotScore.setText("");
                // The option and reply counts come from stored numbers on the content, not from
                // counting children.
                viewHolder6.optionNum.setText(context.getString(R.string.option) + "(" + content.getOptionNum() + ")");
                viewHolder6.replyNum.setText(context.getString(R.string.reply_t) + "(" + content.getReplyNum() + ")");
                // A positive score is shown as a percentage, so 60 gives "60%". Zero or less shows
                // the no_have label.
                viewHolder6.needScore.setText(content.getScore() > 0 ? content.getScore() + "%" : context.getString(R.string.no_have));
                // The limit time is shown as its raw number, with no unit added. Zero or less
                // shows the no_have label.
                viewHolder6.limitTime.setText(act.getLimitTime() > 0 ? "" + act.getLimitTime() : context.getString(R.string.no_have));
                //收藏
                viewHolder6.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder6 finalViewHolder6 = viewHolder6;
                finalViewHolder6.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder6.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });

                // Self-test rows never show a status icon.
                viewHolder6.icons.setVisibility(View.GONE);
                break;
            case TYPE7: //作业
                // Homework rows count their children in three groups and total their scores, with
                // no group filtering.
                if (content != null && content.getType() == 24006) {
                    viewHolder7.numTitle.setText(num + " [" + context.getString(R.string.task) + "]");
                    // Children are loaded from the database on every bind.
                    List<Content> contents = content.getContents(iApp.getEachDBManager());
                    int optionNum = 0;
                    int replyNum = 0;
                    int dataNum = 0;
                    int gotScore = 0;
                    int allScore = 0;
                    // Type 24001 counts as an option and 24000 as data. Any other type counts as a
                    // reply.
                    for (int i = 0; i < contents.size(); i++) {
                        Content con = contents.get(i);
                        if (con.getType() == 24001) {
                            optionNum++;
                        } else if (con.getType() == 24000) {
                            dataNum++;
                        } else {
                            replyNum++;
                        }
                        // Only positive earned scores are added, the same as on paper rows.
                        if (con.getGotScore() > 0) {
                            gotScore += contents.get(i).getGotScore();
                        }
                        allScore += con.getScore();
                    }
                    // Each count is shown as its label followed by the number in parentheses, for
                    // example "option(2)".
                    viewHolder7.optionNum.setText(context.getString(R.string.option) + "(" + optionNum + ")");
                    viewHolder7.replyNum.setText(context.getString(R.string.reply_t) + "(" + replyNum + ")");
                    viewHolder7.dataNum.setText(context.getString(R.string.data) + "(" + dataNum + ")");
                    // Only status 4 shows earned over total.
                    if (act.getStatus() == 4) {
                        viewHolder7.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + gotScore + "/" + allScore + ")");
                    } else {
                        viewHolder7.gotScore.setText("  (" + allScore + ")");
                    }

                    //收藏
                    viewHolder7.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    final ViewHolder7 finalViewHolder7 = viewHolder7;
                    finalViewHolder7.favorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                            finalViewHolder7.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                        }
                    });
                    // Homework shows unread for state 0 and no-need-read for any other state.
                    viewHolder7.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }
                break;
            case TYPE8: //h5课程
                // H5 rows repeat the text row's title, score and attachment checks. They then show
                // a fixed H5 icon with a name and size line.
                if (content != null && content.getType() == 24000) {
                    viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.data) + "]");
                    viewHolder8.gotScore.setText("");

                    // The read mark is sent once the read state is non-zero, and the in-flight
                    // flag blocks repeats.
                    if (content.getReaded() != 0 && !content.isSub()) { //非强制 已阅
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                }else if (content.getType() == 24001) {
                    // The same scan as the text row. The first non-text option with no file, while
                    // no download is running, triggers a lesson-client fetch under the conMode or
                    // version rule.
                    List<Option> options = content.getOptions(iApp.getEachDBManager());
                    boolean mimesIsFile = false;
                    for (int i = 0; i < options.size(); i++) { //检查是否需要下载图片
                        Option option = options.get(i);
                        File fileO = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + option.getData().getDataId() + "." + option.getData().getData());
                        if (option.getData().getMimeType() != 1 && !fileO.exists() && !content.isDown()) {
                            mimesIsFile = true;
                            break;
                        }
                    }
                    // This fetch needs a current presentation with conMode 4, or a PC or center
                    // version code below 4.
                    if (mimesIsFile) {//需要下载图片
                        if (Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                            content.setDown(true);
                            downClazzFile(act.getSeqNum(), content, act);
                        }
                    }
                    // The choice-title rules match the other rows.
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")");
                        } else {
                            viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.wj) + "]");
                        }
                        viewHolder8.gotScore.setText("");
                    } else {
                        if (content.getAllowMult() == 1) { //是否多选 1:多选  0:单选
                            if (act.getGroupMode() == 1) {
                                viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")");
                            } else {
                                viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.mult_option) + "]");
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")");
                            } else {
                                viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.only_option) + "]");
                            }
                        }

                        if (act.getStatus() == 4) {
                            viewHolder8.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder8.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    }
                } else if (content.getType() == 24002) {
                    // The same correct-answer attachment test as the text row, including the mime
                    // 6 and storage type 25000 exception.
                    if ((content.getCorrect() != null &&
                            content.getCorrect().getMimeType() != 1 &&
                            content.getCorrect().getDataId() > 0 &&
                            (content.getCorrect().getMimeType() != 6 || (content.getCorrect().getMimeType() == 6 && content.getCorrect().getStorageType() == 25000)) &&
                            !new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getCorrect().getDataId() + "." + content.getCorrect().getData()).exists() &&
                            !content.isDown())
                            && Persent.current != null && (Persent.current.getConMode() == 4 || Persent.current.getPcVersionCode() < 4 || iApp.getCenterVersionCode() < 4)) {
                        content.setDown(true);
                        downClazzFile(act.getSeqNum(), content, act);
                    }

                    // Group mode 1 appends the group label.
                    if (act.getGroupMode() == 1) {
                        viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")");
                    } else {
                        viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.reply_t) + "]");
                    }
                    if (content.getScore() > 0) {
                        if (act.getStatus() == 4) {
                            viewHolder8.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder8.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    } else {
                        viewHolder8.gotScore.setText("");
                    }
                }else if (content.getType() == 24007) {
                    viewHolder8.numTitle.setText(num + " [" + context.getString(R.string.debate) + "]");
                    if (content.getScore() > 0) {
                        if (act.getStatus() == 4) {
                            viewHolder8.gotScore.setText("  (" + context.getString(R.string.got_score) + ":" + content.getGotScore() + "/" + content.getScore() + ")");
                        } else {
                            viewHolder8.gotScore.setText("  (" + content.getScore() + ")");
                        }
                    } else {
                        viewHolder8.gotScore.setText("");
                    }
                }
                // Only storage type 25000 assigns file. For other storage types file stays null,
                // which decides the size text below.
                if (content.getData().getStorageType() == 25000) {
                    file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    // The two-source download rule is the same as on document rows.
                    if (!content.isDown()/*没在下载*/ && !file.exists()) {
                        if (content.getData().getDataId() > 0 && Persent.current != null && Persent.current.getConMode() != 4) {
                            content.setDown(true);
                            downFile(file, content);
                        } else if (act.getActType() == 20000 && Persent.current != null) {
                            content.setDown(true);
                            downClazzFile(act.getSeqNum(), content, act);
                        }
                    }
                }

                //收藏
                viewHolder8.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                // The same favorite toggle as the other rows.
                final ViewHolder8 finalViewHolder8 = viewHolder8;
                finalViewHolder8.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder8.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });

                // Same read-state icon chain as the image row.
                if (content.getReaded() == 0) { //未阅
                    viewHolder8.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    viewHolder8.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    viewHolder8.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {//未批阅
                    viewHolder8.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content.getReaded() == 4) {//答错未看
                    viewHolder8.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content.getReaded() == 5) {//答错已看
                    viewHolder8.icons.setImageResource(R.drawable.s_error);
                } else if (content.getReaded() == 6) {//批阅-半对未看
                    viewHolder8.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content.getReaded() == 7) {//批阅-半对已看
                    viewHolder8.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content.getReaded() == 8) {//批阅-批对未看
                    viewHolder8.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content.getReaded() == 9) {//批阅-全对已看
                    viewHolder8.icons.setImageResource(R.drawable.s_correct);
                }

                // Data content shows unread or no-need-read only.
                if (content.getType() == 24000) {
                    viewHolder8.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }

                // H5 rows always show the H5 icon and label. A non-empty content name then
                // replaces the label.
                viewHolder8.dataIcon.setImageResource(R.drawable.data_h5);
                viewHolder8.dataName.setText(context.getString(R.string.h5));

                // The content name replaces the generic label only when it is non-empty.
                if (Utils.isNoEmpty(content.getContentName())) {
                    viewHolder8.dataName.setText(content.getContentName());
                }
                // With a file assigned, its length is shown. File.length returns 0 while the file
                // does not exist yet. The remaining reading time is appended when one is required
                // and not yet met, for example "15 S".
                if (file != null) {
                    viewHolder8.dataSize.setText(Utils.FormetFileSize(file.length()) + (content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                } else {
                    // Without a file, the character count of the inline data string is formatted
                    // as a size. For example, a 2048-character string is passed to FormetFileSize
                    // as 2048.
                    viewHolder8.dataSize.setText(Utils.FormetFileSize(content.getData().getData().length()) + (content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                }

                break;
        }
        // Returns either the recycled view or the one inflated above, with its tags set.
        return view;
    }

    /**
     * Asks the lesson client for the whole act by sequence number with command 302037. Any
     * returned bytes or file are handed to doFile to be split into attachment files. The down flag
     * is cleared after either outcome so a later bind can try again.
     */
    private void downClazzFile(int seqNum, Content content, Act act) {
        final LessonProto.GetActReq.Builder builderReq = LessonProto.GetActReq.newBuilder();
        // The request id is the act's sequence number, not a data id.
        builderReq.setId(seqNum);
        final LessonProto.GetActReq getActReq = builderReq.build();
        // The response message itself is not read. Only the optional byte array and file that come
        // with it carry data.
        PersentLessonActivity.client.emit(302037, getActReq.toByteArray(), null, new ProtoCallback(LessonProto.GetActRes.class, new TPCallBack<LessonProto.GetActRes>() {
            @Override
            public void onData(LessonProto.GetActRes actRes, byte[] bytesOpt, File fileOpt) {
                // With neither a byte array nor a file, nothing is written and no redraw is posted
                // here. The row changes only on its next bind.
                if (bytesOpt != null || fileOpt != null) {
                    doFile(content, bytesOpt, fileOpt, act);
                }
                // The flag is cleared after doFile returns. doFile posts its own redraw with a 1
                // ms delay.
                content.setDown(false);
            }

            @Override
            public void oError(int error) {
                // On error the flag is cleared, so the next bind of the row can start another
                // request.
                content.setDown(false);
            }
        }));
    }

    /**
     * Sends a fixed marker text as the act's answer over HTTP command 501046 to record that it was
     * read. This is skipped when the act is already marked as submitted. On success the act is
     * saved as submitted, so later binds skip the request. Either callback clears the content's
     * in-flight flag.
     */
    private void subActReaded(final Act act, final Content content) {
        // When the act is already submitted, nothing is sent and the content flag set by the
        // caller stays true, so later binds skip the call as well.
        if (act.getIsSub() == 0)  {
            StudentProto.SubmitActAnswerReq.Builder builder = StudentProto.SubmitActAnswerReq.newBuilder();
            StudentProto.ActAnswerPb.Builder actBuilder = StudentProto.ActAnswerPb.newBuilder();
            // A non-numeric act id is logged and the method returns. The content flag stays set,
            // so this act is not retried on later binds.
            try {
                actBuilder.setActId(Long.parseLong(act.getActId()));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The content id is read through the act's own content and parsed as a long.
            actBuilder.setContentId(Long.parseLong(act.getContent().getContentId()));
            CommunalProto.DataResourcePb.Builder dataBuilder = CommunalProto.DataResourcePb.newBuilder();
            dataBuilder.setId(0);
            dataBuilder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            dataBuilder.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            // The marker is sent as short text with id 0, in the same shape as a real answer.
            dataBuilder.setData("已看");
            builder.setAnswer(actBuilder.setAnswer(dataBuilder.build()));
            // The request is wrapped by Utils.centerToBytes exactly like an answer submission.
            HashMap<String, Object> hashMap = Utils.centerToBytes(501046, builder.build().toByteArray());
            MyHttpUtils.getInstance().request(iApp, hashMap, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
                @Override
                public void onSuccess(StudentProto.SubmitActAnswerRes actAnswerRes) {
                    // The submitted mark is saved to the database, so act.getIsSub stops further
                    // reports.
                    act.setSub(iApp.getEachDBManager());
                    content.setSub(false);
                }

                @Override
                public void onFailed(int error) {
                    // Clearing the flag on failure lets a later bind send the report again.
                    content.setSub(false);
                }
            });
        }
    }


    /**
     * Splits one payload, read from the returned file or from the byte array, into attachment
     * files. Utils.cutFile receives the same shared stream each time with a length, so the order
     * of calls decides which part of the payload each file gets. The order must match the
     * sender's. Afterwards the temporary file is removed and a redraw is posted.
     */
    private void doFile(Content content, byte[] bytes, File file, Act act) {
        // A single stream is shared by every cutFile call below. Creating a new stream for a
        // segment would restart reading from the beginning of the payload.
        InputStream in = null;
        try {
            // Paper and group-work payloads hold files for all child contents, walked in the order
            // getContents returns them.
            if (content.getType() == 24003 || content.getType() == 24012) { //下载的压缩包
                in = null;
                // The returned file takes priority over the byte array. An empty byte array is
                // treated as no payload.
                if (file != null) {
                    in = new FileInputStream(file);
                } else if (bytes != null && bytes.length > 0) {
                    in = new ByteArrayInputStream(bytes);
                }
                // The child list is read after the stream is opened. Its order fixes the order of
                // the segments.
                List<Content> contentList = content.getContents(iApp.getEachDBManager());
                // With no stream, no child is visited and no file is written.
                if (in != null) {
                    for (int i = 0; i < contentList.size(); i++) {
                        Content contentN = contentList.get(i);
                        // For each child, its own long-text body (storage type 25000) is cut
                        // first.
                        if (contentN.getData().getStorageType() == 25000) {
                            File zipF = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + contentN.getData().getDataId() + "." + contentN.getData().getData());
                            Utils.cutFile(in, contentN.getData().getDataLen(), zipF);
                        }
                        // Choice children then contribute one segment for each non-text option, in
                        // stored option order.
                        if (contentN.getType() == 24001) {
                            List<Option> optionList = contentN.getOptions(iApp.getEachDBManager());
                            for (int j = 0; j < optionList.size(); j++) {
                                Option option = optionList.get(j);
                                if (option.getData().getMimeType() != 1) {
                                    File fileOpt = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + option.getData().getDataId() + "." + option.getData().getData());
                                    Utils.cutFile(in, option.getData().getDataLen(), fileOpt);
                                }
                            }
                        } else if (contentN.getType() == 24002) {
                            // Reply children contribute their correct-answer attachment when it
                            // has a positive data id.
                            if (contentN.getCorrect() != null && contentN.getCorrect().getDataId() > 0) {
                                File replyF = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + contentN.getCorrect().getDataId() + "." + contentN.getCorrect().getData());
                                Utils.cutFile(in, contentN.getCorrect().getDataLen(), replyF);
                            }
                        }
                    }
                }
            } else {
                in = null;
                // A single content uses the same choice of source: the returned file first, then a
                // non-empty byte array.
                if (file != null) {
                    in = new FileInputStream(file);
                } else if (bytes != null && bytes.length > 0) {
                    in = new ByteArrayInputStream(bytes);
                }
                // The content's own body is cut first, and only when it is stored with type 25000.
                if (in != null && content.getData().getStorageType() == 25000) {
                    File fileZ = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    Utils.cutFile(in, content.getData().getDataLen(), fileZ);
                }
                // Then the options of a choice question, or the correct attachment of a reply
                // question, follow in the same order as for paper children.
                if (content.getType() == 24001) {
                    List<Option> optionList = content.getOptions(iApp.getEachDBManager());
                    for (int j = 0; j < optionList.size(); j++) {
                        Option option = optionList.get(j);
                        if (option.getData().getMimeType() != 1) {
                            File fileOpt = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + option.getData().getDataId() + "." + option.getData().getData());
                            Utils.cutFile(in, option.getData().getDataLen(), fileOpt);
                        }
                    }
                } else if (content.getType() == 24002) {//回答题
                    // Only a correct attachment with a positive data id takes a segment.
                    if (content.getCorrect() != null && content.getCorrect().getDataId() > 0) {
                        File replyF = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getCorrect().getDataId() + "." + content.getCorrect().getData());
                        Utils.cutFile(in, content.getCorrect().getDataLen(), replyF);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while splitting is logged. Files already written stay, and the steps
            // after the try block still run.
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not splitting succeeded.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The temporary file from the lesson client is removed after splitting.
        Utils.deleteDir(file);
        // The redraw lets rows switch from the placeholder to the new files. By then downClazzFile
        // has cleared the down flag.
        handler.sendEmptyMessageDelayed(1, 1);
    }


    /**
     * Downloads one attachment by data id through the central server with command 200002, writing
     * straight to the target path. Success clears the flag and redraws. Failure deletes the file
     * so the exists() checks in getView do not treat a partial file as complete, then clears the
     * flag so a later bind retries.
     */
    private void downFile(File file, final Content content) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        // The request carries only the data id. The target file path is chosen by the caller.
        builder.setId(content.getData().getDataId());
        HashMap<String, Object> hashMap = Utils.centerToBytes(200002, builder.build().toByteArray());
        // MyHttpUtils writes the response into file and reports back through the listener.
        MyHttpUtils.getInstance().downFile(iApp, hashMap, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // The flag is cleared before the redraw is posted, so the next bind sees the file
                // as complete and shows it.
                content.setDown(false);
                handler.sendEmptyMessageDelayed(1, 1);
            }

            @Override
            public void onFailed() {
                // The partial file is removed first, so the next bind finds no file and starts a
                // new download.
                file.delete();
                content.setDown(false);
            }
        });
    }


    /**
     * Holds the views of the document row inflated from s_act_office_item. ButterKnife fills the
     * annotated fields from the ids in that layout, so each id must exist there.
     */
    static class ViewHolder1 {
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.data_icon)
        ImageView dataIcon;
        @InjectView(R.id.data_name)
        TextView dataName;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.data_size)
        TextView dataSize;
        @InjectView(R.id.favorite)
        ImageView favorite;

        /**
         * Binds the annotated fields once, when the row is inflated. Reused rows get the holder
         * back from their R.id.type1 tag.
         */
        ViewHolder1(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the views of the image row from s_act_img_item, including the A–F option bar and its
     * submit and correct-answer views.
     */
    static class ViewHolder2 {
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.got_score)
        TextView gotScore;
        @InjectView(R.id.data_img)
        ImageView dataImg;

        @InjectView(R.id.favorite)
        ImageView favorite;


        /**
         * The option bar is shown only for type 24001 rows that meet the rules in getView, and is
         * hidden for every other row.
         */
        @InjectView(R.id.option_layout)
        LinearLayout optionLayout;
        @InjectView(R.id.optionA)
        ImageView optionA;
        @InjectView(R.id.optionB)
        ImageView optionB;
        @InjectView(R.id.optionC)
        ImageView optionC;
        @InjectView(R.id.optionD)
        ImageView optionD;
        @InjectView(R.id.optionE)
        ImageView optionE;
        @InjectView(R.id.optionF)
        ImageView optionF;
        /**
         * Both the submit view and the correct-answer view are toggled per bind by status.
         */
        @InjectView(R.id.submit)
        TextView submit;
        @InjectView(R.id.correct_tv)
        TextView correct;

        /**
         * Binds the annotated fields once per inflated row.
         */
        ViewHolder2(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the views of the text row from s_act_txt_item. dataTxt shows either the content name
     * or the inline text.
     */
    static class ViewHolder3 {
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.got_score)
        TextView gotScore;
        @InjectView(R.id.data_txt)
        TextView dataTxt;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder3(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the views of the paper row from s_act_paper_item. The option and reply counts come
     * from the filtered child list.
     */
    static class ViewHolder4 {
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.got_score)
        TextView gotScore;
        @InjectView(R.id.option_num)
        TextView optionNum;
        @InjectView(R.id.reply_num)
        TextView replyNum;
        @InjectView(R.id.data_icon)
        ImageView dataIcon;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder4(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the views of the video row from s_act_video_item, including the player, the loading
     * view and the A–F option bar.
     */
    static class ViewHolder5 {
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.got_score)
        TextView gotScore;
        /**
         * The player is given a file URL and a new controller each time a complete file is bound.
         */
        @InjectView(R.id.data_video)
        VideoView dataVideo;
        @InjectView(R.id.video_loading)
        LinearLayout videoLoading;

        @InjectView(R.id.favorite)
        ImageView favorite;

        /**
         * Same A–F bar as the image row, driven by the same status and optionNum rules.
         */
        @InjectView(R.id.option_layout)
        LinearLayout optionLayout;
        @InjectView(R.id.optionA)
        ImageView optionA;
        @InjectView(R.id.optionB)
        ImageView optionB;
        @InjectView(R.id.optionC)
        ImageView optionC;
        @InjectView(R.id.optionD)
        ImageView optionD;
        @InjectView(R.id.optionE)
        ImageView optionE;
        @InjectView(R.id.optionF)
        ImageView optionF;
        @InjectView(R.id.submit)
        TextView submit;
        @InjectView(R.id.correct_tv)
        TextView correct;

        ViewHolder5(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the views of the self-test row from s_act_self_item. Its icons view is hidden on every
     * bind.
     */
    static class ViewHolder6 {
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.got_score)
        TextView gotScore;
        @InjectView(R.id.option_num)
        TextView optionNum;
        @InjectView(R.id.reply_num)
        TextView replyNum;
        @InjectView(R.id.need_score)
        TextView needScore;
        @InjectView(R.id.limit_time)
        TextView limitTime;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder6(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the views of the homework row from s_act_task_item, with three count labels for
     * options, replies and data.
     */
    static class ViewHolder7 {
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.got_score)
        TextView gotScore;
        @InjectView(R.id.option_num)
        TextView optionNum;
        @InjectView(R.id.reply_num)
        TextView replyNum;
        @InjectView(R.id.data_num)
        TextView dataNum;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder7(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the views of the H5 row from s_act_h5_item. Its size line shows either a file length
     * or the length of the inline text.
     */
    static class ViewHolder8 {
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.got_score)
        TextView gotScore;
        @InjectView(R.id.data_icon)
        ImageView dataIcon;
        @InjectView(R.id.data_name)
        TextView dataName;
        @InjectView(R.id.data_size)
        TextView dataSize;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder8(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
