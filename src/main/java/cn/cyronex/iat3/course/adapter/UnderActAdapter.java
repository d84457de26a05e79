/*
 * Binds a two-level expandable list in which each group is an ActTitle with a date, a week label
 * and a read flag, and each child is one Act of that group drawn with one of nine row layouts
 * chosen by getChildType. setTitleList supplies the data, and getChildView inflates or recycles a
 * layout per view type and fills it. While binding, it may also start file downloads, read
 * receipts, look-time reports or a group lookup through MyHttpUtils. Their callbacks change the
 * shared Act and Content objects and post message 1 to the handler, which calls
 * notifyDataSetChanged so rows bind again with the new state. Row clicks and long clicks go to
 * listeners registered by the host.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.ActGroup;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.DanmuActivity;
import cn.cyronex.iat3.course.LessonVideoActivity;
import cn.cyronex.iat3.course.bean.ActTitle;
import cn.cyronex.iat3.course.callback.BackCallBack;
import cn.cyronex.iat3.course.callback.DeleteCallBack;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter whose child rows depend on both the Act and its Content. Rows keep in-flight flags
 * (isDown, isSub) on the Content so that repeated binds of the same row do not start the same
 * network request twice.
 */
public class UnderActAdapter extends BaseExpandableListAdapter {
    /**
     * View-type ids returned by getChildType and stored under the R.id.type2 tag. They must stay 0
     * through 8 with no gaps, because getChildTypeCount reports 9 and the list recycles rows per
     * id.
     */
    private static final int TYPE1 = 0;
    private static final int TYPE2 = 1;
    private static final int TYPE3 = 2;
    private static final int TYPE4 = 3;
    private static final int TYPE5 = 4;
    private static final int TYPE6 = 5;
    private static final int TYPE7 = 6;
    private static final int TYPE8 = 7;
    private static final int TYPE9 = 8;
    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm". Rows keep only substring(10), the six
     * characters from the space onward, so a 16-character result such as the pattern itself shows
     * as " HH:mm" with a leading space.
     */
    private SimpleDateFormat ymdhm;
    /**
     * The hosting Activity. It inflates layouts, resolves string resources and starts
     * DanmuActivity and LessonVideoActivity, and dialogs are built against it.
     */
    private Activity context;
    /**
     * Application object used for the per-user database manager (getEachDBManager), the Glide
     * context, the user data path and the user's own id in group matching.
     */
    private IatApplication iApp;
    /**
     * Stays null until setTitleList gets a non-null list, so getGroupCount and every position
     * lookup require that call first.
     */
    private List<ActTitle> titles;
    /**
     * Kept in fields rather than locals so the DeleteCallBack and BackCallBack bodies can dismiss
     * the dialog they were passed to.
     */
    private Dialog delDialog;
    private Dialog backDialog;
    /**
     * Called from every child row's click and long-click handler without a null check, so
     * setListener and setLongListener must be called before the user can touch a row.
     */
    private ChildOnClickListener listener;
    private ChildOnLongClickListener longListener;
    /**
     * Root folder for downloaded act files. Each file lives at
     * coursePath/courseId/actFile/dataId.ext, where the extension is the data string of the
     * content.
     */
    private String coursePath;

    /**
     * Stores the collaborators only. No data is set here, so the owner must call setTitleList
     * before the list asks for counts.
     */
    public UnderActAdapter(Activity context, String coursePath, IatApplication iApp) {
        this.context = context;
        this.coursePath = coursePath;
        this.iApp = iApp;
        // Created with the default locale and time zone of the device, so the displayed hour
        // follows the local clock.
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    }

    /**
     * Created on the thread that builds the adapter, so message 1 runs notifyDataSetChanged on
     * that thread even when it was posted from a network or dialog callback. Other message codes
     * are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Takes a shallow copy through ArrayList.clone. Later adds or removes on the caller's list do
     * not change the groups, but the ActTitle and Act objects are shared and may change under the
     * adapter. A null argument is ignored and leaves the previous list and views unchanged.
     */
    public synchronized void setTitleList(ArrayList<ActTitle> titles) {
        if (titles != null) {
            this.titles = (ArrayList<ActTitle>) titles.clone();
            notifyDataSetChanged();
        }
    }

    public void setListener(ChildOnClickListener listener) {
        this.listener = listener;
    }

    public void setLongListener(ChildOnLongClickListener longListener) {
        this.longListener = longListener;
    }

    /**
     * Ids are plain positions, so they are reported as unstable and the list does not keep
     * expansion or selection across data changes by id.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        // Throws if called before setTitleList has stored a list, because titles starts out null.
        return this.titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's child count is the size of its own act list, so an ActTitle with an empty
        // act list shows only its header.
        return this.titles.get(groupPosition).getActs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.titles.get(groupPosition).getActs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group index itself is used as id. This is consistent only because hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child index is used, so children in different groups share ids. The id is not
        // unique across the list.
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        // Must equal the number of TYPE constants, because the list keeps one recycle pool per
        // returned type and expects every getChildType result below this count.
        return 9;
    }

    /**
     * Picks the row layout by a fixed order of checks, and the first match wins. Null content
     * checks come first, then act type 20005, then content types 24003, 24012 and 24006, and only
     * then the mime type of the data. Example: content of type 24003 whose data has mime type 2
     * gives TYPE4, not TYPE2, because the content-type check runs before the mime-type checks.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        Act item = (Act) getChild(groupPosition, childPosition);
        Content content = item.getContent();
        // Only rows with null content reach TYPE8, plus PICNOTE acts in TYPE4. Every other branch
        // of getChildView can rely on content being non-null.
        if (null == content) {
            if (item.getActType() == Utils.PICNOTE) {
                return TYPE4;
            } else {
                return TYPE8;
            }
        }
        // Act type 20005 is tested before any content field, so such an act always uses the TYPE6
        // layout whatever its content or data.
        if (item.getActType() == 20005) {
            return TYPE6;
        } else if (content.getType() == 24003 || content.getType() == 24012) {// 试卷和分组作业
            return TYPE4;
        } else if (content.getType() == 24006) {// 任务
            return TYPE7;
        } else if (content.getData().getMimeType() == 1) {
            return TYPE3;
        } else if (content.getData().getMimeType() == 2) {
            return TYPE2;
        } else if (content.getData().getMimeType() == 5 || content.getData().getMimeType() == 4) {
            return TYPE5;
        } else if (content.getData().getMimeType() == 6) {
            return TYPE9;
        } else {
            return TYPE1;
        }
    }

    /**
     * Group header: shows the month and day taken from the title date, the week label, an arrow
     * for the expanded state and a read marker.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ActTitle title = this.titles.get(groupPosition);
        GViewHolder holder = null;
        // Standard holder reuse. A fresh view keeps its GViewHolder in the plain tag, and a
        // recycled one returns it, so findViewById runs only once per inflated header.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.s_lesson_title_item2, null, false);
            holder = new GViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GViewHolder) convertView.getTag();
        }
        // Takes characters 5–6 and 8–9 of the date string, which are the month and the day when
        // the date begins in "yyyy-MM-dd" form. Shorter strings throw
        // StringIndexOutOfBoundsException.
        holder.lessonTitle.setText(title.getDate().substring(5, 7) + context.getString(R.string.month) + title.getDate().substring(8, 10) + context.getString(R.string.day));
        holder.lessonWeek.setText(title.getWeek());
        holder.icon.setVisibility(View.VISIBLE);
        // The arrow image follows the isExpanded flag passed by the list, so toggling a group only
        // needs a rebind.
        if (isExpanded) {
            holder.icon.setImageResource(R.drawable.s_shouqi);
        } else {
            holder.icon.setImageResource(R.drawable.s_zhankai);
        }
        // Selects one of two background shapes on the readed view from the title's isRead flag.
        if (title.isRead()) {
            holder.readed.setBackgroundResource(R.drawable.lesson_read_shape2);
        } else {
            holder.readed.setBackgroundResource(R.drawable.lesson_read_shape);
        }
        // The line layout is hidden and the content is indented by 30 pixels. Child rows use 60
        // pixels, which nests them under this header.
        convertView.findViewById(R.id.line_layout).setVisibility(View.GONE);
        convertView.findViewById(R.id.content_layout).setPadding(30, 0, 0, 0);
        return convertView;
    }

    /**
     * Binds one Act row. It resolves the view type, reuses or inflates the matching layout, fills
     * it by type, and for some types starts downloads or server reports. At the end it attaches
     * the shared click and long-click forwarding.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Act act = titles.get(groupPosition).getActs().get(childPosition);
        // Runs before any getStatus() check below. The status tests for value 4, which gate score
        // and correctness display, read what this call leaves on the act.
        act.setStatus(iApp);
        final Content content = act.getContent();
        // Computed again here rather than trusting the list's type, because the recycled view's
        // own type tag decides below whether it can be reused.
        final int type = getChildType(groupPosition, childPosition);
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;
        ViewHolder5 holder5 = null;
        ViewHolder6 holder6 = null;
        ViewHolder7 holder7 = null;
        ViewHolder8 holder8 = null;
        ViewHolder9 holder9 = null;
        // Every child view gets both tags when inflated: R.id.type2 holds the type as an Integer
        // and R.id.type1 the holder. A view whose stored type differs is dropped and a new layout
        // inflated, so a holder is never cast to the wrong class.
        if (convertView == null || (Integer) convertView.getTag(R.id.type2) != type) {//convertView为空或者不是同一类型则加载新的布局
            switch (type) {
                case TYPE1: //普通类型
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_office_item2, null, false);
                    holder1 = new ViewHolder1(convertView);
                    convertView.setTag(R.id.type1, holder1);
                    convertView.setTag(R.id.type2, type);
                    break;
                case TYPE2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_img_item2, null, false);
                    holder2 = new ViewHolder2(convertView);
                    convertView.setTag(R.id.type1, holder2);
                    convertView.setTag(R.id.type2, type);
                    break;
                case TYPE3:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_txt_item2, null, false);
                    holder3 = new ViewHolder3(convertView);
                    convertView.setTag(R.id.type1, holder3);
                    convertView.setTag(R.id.type2, type);
                    break;
                case TYPE4:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_paper_item2, null, false);
                    holder4 = new ViewHolder4(convertView);
                    convertView.setTag(R.id.type1, holder4);
                    convertView.setTag(R.id.type2, type);
                    break;
                case TYPE5:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_video_item2, null, false);
                    holder5 = new ViewHolder5(convertView);
                    convertView.setTag(R.id.type1, holder5);
                    convertView.setTag(R.id.type2, type);
                    break;
                case TYPE6:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_self_item, null, false);
                    holder6 = new ViewHolder6(convertView);
                    convertView.setTag(R.id.type1, holder6);
                    convertView.setTag(R.id.type2, type);
                    break;
                case TYPE7:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_task_item2, null, false);
                    holder7 = new ViewHolder7(convertView);
                    convertView.setTag(R.id.type1, holder7);
                    convertView.setTag(R.id.type2, type);
                    break;
                case TYPE8:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_title_item, null, false);
                    holder8 = new ViewHolder8(convertView);
                    convertView.setTag(R.id.type1, holder8);
                    convertView.setTag(R.id.type2, type);
                    break;
                case TYPE9:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_h5_item2, null, false);
                    holder9 = new ViewHolder9(convertView);
                    convertView.setTag(R.id.type1, holder9);
                    convertView.setTag(R.id.type2, type);
                    break;
            }
        } else {
            switch (type) {
                case TYPE1:
                    holder1 = (ViewHolder1) convertView.getTag(R.id.type1);
                    break;
                case TYPE2:
                    holder2 = (ViewHolder2) convertView.getTag(R.id.type1);
                    break;
                case TYPE3:
                    holder3 = (ViewHolder3) convertView.getTag(R.id.type1);
                    break;
                case TYPE4:
                    holder4 = (ViewHolder4) convertView.getTag(R.id.type1);
                    break;
                case TYPE5:
                    holder5 = (ViewHolder5) convertView.getTag(R.id.type1);
                    break;
                case TYPE6:
                    holder6 = (ViewHolder6) convertView.getTag(R.id.type1);
                    break;
                case TYPE7:
                    holder7 = (ViewHolder7) convertView.getTag(R.id.type1);
                    break;
                case TYPE8:
                    holder8 = (ViewHolder8) convertView.getTag(R.id.type1);
                    break;
                case TYPE9:
                    holder9 = (ViewHolder9) convertView.getTag(R.id.type1);
                    break;
            }
        }
        // Suffix with the remaining required reading time. It stays empty unless the TYPE1 branch
        // sets it.
        String state = "";
        switch (type) {
            // TYPE1 only comes from non-null content whose data mime type is not matched above, so
            // content is never null in this case.
            case TYPE1:
                int defaultResId = R.drawable.s_no_read;
                if (content != null && content.getType() == 24000) {// 资料
                    // Local path for the data file, e.g. coursePath/42/actFile/7.pdf for course
                    // 42, data id 7 and data string "pdf".
                    File file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    // A download starts only once per binding cycle: isDown is set before the
                    // request and cleared by downFile's callbacks. Rows marked deleted (isdel not
                    // 0) and data ids of 0 or less never download.
                    if (!content.isDown() && !file.exists() && act.getIsdel() == 0 && content.getData().getDataId() > 0) {
                        content.setDown(true);
                        downFile(file, content);
                    }
                    // The sequence-number prefix such as "3." is shown only for act type 20000.
                    // Other act types get an empty prefix, which clears any value left by a
                    // recycled view.
                    holder1.num2.setText(act.getActType() == 20000 ? act.getSeqNum() + "." : "");
                    holder1.type2.setText("[" + context.getString(R.string.data) + "]  ");
                    holder1.type2.setTextColor(Color.parseColor("#75EE83"));
                    holder1.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                    // For act type 20001 the clock time comes from the push time, or from the
                    // start time when the push time is 0 or less. Otherwise a positive score is
                    // shown in place of a time, and with neither the time view is hidden.
                    if (act.getActType() == 20001) {
                        long time = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                        holder1.time.setVisibility(View.VISIBLE);
                        holder1.time.setText(ymdhm.format(new Date(time)).substring(10));
                    } else if (content.getScore() > 0) {
                        holder1.time.setVisibility(View.VISIBLE);
                        holder1.time.setText(content.getScore() + context.getString(R.string.score));
                    } else {
                        holder1.time.setVisibility(View.GONE);
                    }
                    // The file kind is read from the end of the data string. "docx" passes the
                    // second test, because it does not end in "doc".
                    if (content.getData().getData().endsWith("doc") || content.getData().getData().endsWith("docx")) {
                        holder1.dataType.setText("WORD");
                    } else if (content.getData().getData().endsWith("xls") || content.getData().getData().endsWith("xlsx")) {
                        holder1.dataType.setText("EXCEL");
                    } else if (content.getData().getData().endsWith("ppt") || content.getData().getData().endsWith("pptx")) {
                        holder1.dataType.setText("PPT");
                    } else if (content.getData().getData().endsWith("pdf")) {
                        holder1.dataType.setText("PDF");
                    } else {
                        holder1.dataType.setText(context.getString(R.string.other));
                    }
                    // Both branches add the same reading hint. Example: need-read time 60 and read
                    // time 25 give the nee_read text followed by "35 S". The size is the local
                    // file length, or "0.00KB" while the file is missing.
                    if (file.exists()) {
                        if (content.getReaded() == 0 && content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime()) {
                            state = context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S";
                        }
                        holder1.dataSize.setText(Utils.FormetFileSize(file.length()) + state);
                    } else {
                        if (content.getReaded() == 0 && content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime()) {
                            state = context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S";
                        }
                        holder1.dataSize.setText("0.00KB" + state);
                    }
                }
                // Any non-zero read state shows the no-need-read icon. Only 0 keeps the unread
                // icon.
                holder1.icons.setImageResource(content.getReaded() != 0 ? R.drawable.s_no_need_read : defaultResId);
                holder1.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder1 finalHolder = holder1;
                // The listener is set again on every bind, so it always toggles the act now bound
                // to this row. The value flips between 1 and 0 (any value other than 1 becomes 1),
                // is saved through the database manager and updates the star at once.
                holder1.favorite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalHolder.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                // The read receipt goes out only once the required reading time is met (need time
                // 0, or read time at least need time). isSub is set first, so binds during the
                // request skip it, and subActReaded clears it in both callbacks.
                if (content.getReaded() != 0 && (content.getNeedReadTime() == 0 || content.getReadedTime() >= content.getNeedReadTime()) && !content.isSub()) {
                    content.setSub(true);
                    subActReaded(act, content);
                }
                // Every bind while the look time is still above zero sends another report. A
                // successful report sets the stored look time to 0, which stops further reports.
                if (content.getLookTime() > 0) {
                    subLookTime(act);
                }
                break;
            // Image row (mime type 2). The label, score suffix and time follow the same rules as
            // the text and video rows. The image slot shows a loading picture until a local file
            // of the expected size exists.
            case TYPE2:
                String str = "";
                if (act.getActType() == 20000) {
                    str = act.getSeqNum() + ".";
                }
                holder2.num2.setText(str);
                String tag = "";
                // The name is read before the null check on the next line. This holds because
                // getChildType only returns TYPE2 for non-null content.
                String typeName = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                // Data-type content sends its read receipt as soon as the read state is non-zero,
                // with no reading-time condition, unlike TYPE1.
                if (content != null && content.getType() == 24000) {// 资料
                    tag = "[" + context.getString(R.string.data) + "]  ";
                    holder2.type2.setTextColor(Color.parseColor("#75EE83"));
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                } else if (content.getType() == 24001) {// 问卷（测试）
                    // Content type 24001 labels: score 0 gives the wj tag. A positive score gives
                    // the multiple or single option tag, chosen by allowMult == 1. Group mode 1
                    // adds the group_debate suffix in each case.
                    holder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            tag = "[" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")  ";
                        } else {
                            tag = "[" + context.getString(R.string.wj) + "]  ";
                        }
                    } else {// 单选或多选
                        if (content.getAllowMult() == 1) {
                            if (act.getGroupMode() == 1) {
                                tag = "[" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                tag = "[" + context.getString(R.string.mult_option) + "]  ";
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                tag = "[" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                tag = "[" + context.getString(R.string.only_option) + "]  ";
                            }
                        }
                    }
                } else if (content.getType() == 24002) {// 回答
                    holder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (act.getGroupMode() == 1) {
                        tag = "[" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")  ";
                    } else {
                        tag = "[" + context.getString(R.string.reply_t) + "]  ";
                    }
                } else if (content.getType() == 24007) {
                    tag = "[" + context.getString(R.string.debate) + "]  ";
                    holder2.type2.setTextColor(Color.parseColor("#EE737F"));
                }
                String tempScore = "";
                // The obtained score is only revealed at status 4. Example: got 8 of 10 gives
                // "(8/10分) " after the tag.
                if (content.getScore() > 0 && act.getStatus() == 4) {
                    tempScore = "(" + content.getGotScore() + "/" + content.getScore() + "分) ";
                }
                holder2.type2.setText(tag + tempScore);
                holder2.numTitle.setText(typeName);
                // Time shows only for act type 20001. A positive score keeps the time view visible
                // but empty, and otherwise the view is hidden.
                if (act.getActType() == 20001) {
                    long time = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                    holder2.time.setVisibility(View.VISIBLE);
                    holder2.time.setText(ymdhm.format(new Date(time)).substring(10));
                } else if (content.getScore() > 0) {
                    holder2.time.setVisibility(View.VISIBLE);
                    holder2.time.setText("");
                } else {
                    holder2.time.setVisibility(View.GONE);
                }
                // Same path scheme as the data file in TYPE1. The data string supplies the
                // extension, and it is also shown upper-cased as the type label below.
                final File imgFile = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                // This branch runs while the file is missing or a download is still running.
                // Either way the placeholder is shown and the partial file is not decoded.
                if (!imgFile.exists() || content.isDown()) {
                    if (imgFile.exists()) {
                        Glide.with(iApp.getAppContext()).load(R.drawable.s_pic_loading)
                                .error(R.drawable.s_pic_loading)
                                .placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder2.dataImg);
                    } else {
                        // Missing and not downloading: start the download if the data id is
                        // positive and the act is not deleted. noDown is set on the act as well as
                        // isDown on the content.
                        if (!content.isDown()) {
                            Glide.with(iApp.getAppContext()).load(R.drawable.s_pic_loading)
                                    .error(R.drawable.s_pic_loading)
                                    .placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder2.dataImg);
                            if (content.getData().getDataId() > 0 && act.getIsdel() == 0) {
                                content.setDown(true);
                                act.setNoDown(true);
                                downFile(imgFile, content);
                            }
                        }
                    }
                } else {
                    // A local file whose length differs from the expected data length is treated
                    // as bad, unless the expected length is 0, which means unknown.
                    if (imgFile.length() != content.getData().getDataLen() && content.getData().getDataLen() != 0) {
                        // noDown is only ever set to true in this adapter, so each Act object
                        // deletes and downloads the file again at most once for a size mismatch.
                        if (!act.isNoDown()) {
                            Utils.deleteDir(imgFile);
                            if (content.getData().getDataId() > 0 && act.getIsdel() == 0) {
                                content.setDown(true);
                                act.setNoDown(true);
                                downFile(imgFile, content);
                            }
                        }
                    } else {
                        // Disk caching is turned off so Glide reads the current file each time,
                        // because the same path can be deleted and downloaded again.
                        Glide.with(iApp.getAppContext()).load(imgFile)
                                .error(R.drawable.s_pic_loading)
                                .centerCrop().placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder2.dataImg);
                    }
                }
                // Favorite star and toggle, as in TYPE1. The listener is bound again each time so
                // the row controls its current act.
                holder2.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder2 finaHolder2 = holder2;
                holder2.favorite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finaHolder2.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                // Read states 0–3 map to unread, unanswered, answered and not yet marked. States
                // 4–9 show error, half correct or correct, each with a not-looked variant for even
                // values, but only at status 4. Before that they show the no-need-read icon.
                holder2.icons.setVisibility(View.VISIBLE);
                if (content.getReaded() == 0) {
                    holder2.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    holder2.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    holder2.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {
                    holder2.icons.setImageResource(R.drawable.s_no_mark);
                } else {
                    if (act.getStatus() == 4) {
                        if (content.getReaded() == 4) {
                            holder2.icons.setImageResource(R.drawable.s_error_nolook);
                        } else if (content.getReaded() == 5) {
                            holder2.icons.setImageResource(R.drawable.s_error);
                        } else if (content.getReaded() == 6) {
                            holder2.icons.setImageResource(R.drawable.s_half_correct_nolook);
                        } else if (content.getReaded() == 7) {
                            holder2.icons.setImageResource(R.drawable.s_half_correct);
                        } else if (content.getReaded() == 8) {
                            holder2.icons.setImageResource(R.drawable.s_correct_nolook);
                        } else if (content.getReaded() == 9) {
                            holder2.icons.setImageResource(R.drawable.s_correct);
                        }
                    } else {
                        holder2.icons.setImageResource(R.drawable.s_no_need_read);
                    }
                }
                // Data-type content overrides the icon chosen above with just unread or
                // no-need-read, because the answer states do not apply to it.
                if (content.getType() == 24000) {
                    holder2.icons.setImageResource(content.getReaded() != 0 ? R.drawable.s_no_need_read : R.drawable.s_no_read);
                }
                // Upper-cases the data string as the file type, e.g. "png" shows as "PNG".
                holder2.type.setText(content.getData().getData().toUpperCase());
                if (imgFile.exists()) {
                    holder2.size.setText(Utils.FormetFileSize(imgFile.length()));
                } else {
                    holder2.size.setText("0.00KB");
                }
                // The reback label appears only when isBack is exactly 1, and is hidden otherwise
                // so recycled rows do not keep it.
                if (act.getIsBack() == 1) {
                    holder2.reback.setVisibility(View.VISIBLE);
                } else {
                    holder2.reback.setVisibility(View.GONE);
                }
                break;
            // Text row (mime type 1). Label and icon rules match TYPE2. The text comes from the
            // content name for stored files, or from the data string for inline text.
            case TYPE3:
                String prefix = "";
                if (act.getActType() == 20000) {
                    prefix = act.getSeqNum() + ".";
                }
                holder3.num2.setText(prefix);
                String typeName1 = "";
                String name1 = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                // Unlike TYPE2 and TYPE5, every branch here also checks content for null.
                // getChildType already rules out null content for TYPE3.
                if (content != null && content.getType() == 24000) {// 资料
                    typeName1 = "[" + context.getString(R.string.data) + "]  ";
                    holder3.type2.setTextColor(Color.parseColor("#75EE83"));
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                } else if (content != null && content.getType() == 24001) {// 问卷（测试）
                    holder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            typeName1 = "[" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")  ";
                        } else {
                            typeName1 = "[" + context.getString(R.string.wj) + "]  ";
                        }
                    } else {// 单选或多选
                        if (content.getAllowMult() == 1) {
                            if (act.getGroupMode() == 1) {
                                typeName1 = "[" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeName1 = "[" + context.getString(R.string.mult_option) + "]  ";
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                typeName1 = "[" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeName1 = "[" + context.getString(R.string.only_option) + "]  ";
                            }
                        }
                    }
                } else if (content != null && content.getType() == 24002) {// 回答
                    holder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (act.getGroupMode() == 1) {
                        typeName1 = "[" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")  ";
                    } else {
                        typeName1 = "[" + context.getString(R.string.reply_t) + "]  ";
                    }
                } else if (content != null && content.getType() == 24007) {
                    typeName1 = "[" + context.getString(R.string.debate) + "]  ";
                    holder3.type2.setTextColor(Color.parseColor("#EE737F"));
                }
                String tempScore1 = "";
                if (content.getScore() > 0 && act.getStatus() == 4) {
                    tempScore1 = "(" + content.getGotScore() + "/" + content.getScore() + "分) ";
                }
                holder3.type2.setText(typeName1 + tempScore1);
                holder3.numTitle.setText(name1);
                if (act.getActType() == 20001) {
                    long time = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                    holder3.time.setVisibility(View.VISIBLE);
                    holder3.time.setText(ymdhm.format(new Date(time)).substring(10));
                } else if (content.getScore() > 0) {
                    holder3.time.setVisibility(View.VISIBLE);
                    holder3.time.setText("");
                } else {
                    holder3.time.setVisibility(View.GONE);
                }
                // Storage type 25000 means the data string is a file extension and the body is a
                // file. The folder is created before the path is built, so the download has a
                // place to write.
                if (content.getData().getStorageType() == 25000) {
                    final String txtFilePath1 = coursePath + "/" + act.getCourseId() + "/actFile";
                    Utils.makeDir(txtFilePath1);
                    File txtFile2 = new File(txtFilePath1 + "/" + content.getData().getDataId() + "." + content.getData().getData());
                    // Unlike TYPE1 and TYPE9, this download does not check isdel, so text files
                    // are fetched even for acts marked deleted.
                    if (!txtFile2.exists() && !content.isDown()) {
                        if (content.getData().getDataId() > 0) {
                            content.setDown(true);
                            downFile(txtFile2, content);
                        }
                    }
                }
                // For stored files the row shows the content name, and for other storage types the
                // data string is the text itself. Only the first newline is removed in each case.
                if (content.getData().getStorageType() == 25000) {
                    if (content.getContentName() != null) {
                        holder3.dataTxt.setText(content.getContentName().replaceFirst("\n", ""));
                    }
                } else {
                    if (content.getData().getData() != null) {
                        holder3.dataTxt.setText(content.getData().getData().replaceFirst("\n", ""));
                    }
                }
                holder3.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder3 finalHolder3 = holder3;
                holder3.favorite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalHolder3.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                // Same read-state icon mapping as TYPE2, including the data-type override after
                // it.
                if (content.getReaded() == 0) {
                    holder3.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    holder3.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    holder3.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {
                    holder3.icons.setImageResource(R.drawable.s_no_mark);
                } else {
                    if (act.getStatus() == 4) {
                        if (content.getReaded() == 4) {
                            holder3.icons.setImageResource(R.drawable.s_error_nolook);
                        } else if (content.getReaded() == 5) {
                            holder3.icons.setImageResource(R.drawable.s_error);
                        } else if (content.getReaded() == 6) {
                            holder3.icons.setImageResource(R.drawable.s_half_correct_nolook);
                        } else if (content.getReaded() == 7) {
                            holder3.icons.setImageResource(R.drawable.s_half_correct);
                        } else if (content.getReaded() == 8) {
                            holder3.icons.setImageResource(R.drawable.s_correct_nolook);
                        } else if (content.getReaded() == 9) {
                            holder3.icons.setImageResource(R.drawable.s_correct);
                        }
                    } else {
                        holder3.icons.setImageResource(R.drawable.s_no_need_read);
                    }
                }
                if (content.getType() == 24000) {
                    holder3.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }
                if (act.getIsBack() == 1) {
                    holder3.reback.setVisibility(View.VISIBLE);
                } else {
                    holder3.reback.setVisibility(View.GONE);
                }
                break;
            // Two kinds share this layout: content types 24003 and 24012 (paper and group work),
            // and PICNOTE acts with null content. The content check has to come first so a null
            // content never reaches getContents.
            case TYPE4:
                if (content != null && (content.getType() == 24003 || content.getType() == 24012)) // 试卷
                {
                    String prefix2 = "";
                    if (act.getActType() == 20000) {
                        prefix2 = act.getSeqNum() + ".";
                    }
                    holder4.num2.setText(prefix2);
                    holder4.type2.setText("[" + context.getString(R.string.paper) + "]  ");
                    holder4.type2.setTextColor(Color.parseColor("#EE737F"));
                    holder4.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                    // Total score and question count are worked out again on every bind from the
                    // sub-contents loaded through the database manager.
                    int totle = 0;
                    List<Content> contents = content.getContents(iApp.getEachDBManager());
                    int j;
                    // Group work filters the questions down to the numbers assigned to the user's
                    // group before totals are computed.
                    if (content.getType() == 24012)// 有分组
                    {
                        holder4.type2.setText("[" + context.getString(R.string.group_work) + "]  ");
                        // When a group number is known, or the act has no positive group id, the
                        // questions are filtered by the stored act groups. A positive group id
                        // with no group number yet triggers the server lookup in getGroupNum
                        // instead.
                        if (act.getGroupNum() > 0 || act.getGroupId() <= 0) {
                            List<ActGroup> actGroups = act.getActGroups(iApp.getEachDBManager());
                            if (actGroups != null) {
                                String tempNum = "";
                                // Takes the nums string of the first act group whose number equals
                                // the act's group number. With no match tempNum stays "", which
                                // later yields no valid numbers.
                                for (int i = 0; i < actGroups.size(); i++) {
                                    if (actGroups.get(i).getGroupNum() == act.getGroupNum()) {
                                        tempNum = actGroups.get(i).getNums();
                                        break;
                                    }
                                }
                                // Splits a comma list such as "1,3,5" into integers. Entries that
                                // do not parse are logged and skipped, so "" becomes an empty
                                // list.
                                String[] numStr = tempNum.split(",");
                                List<Integer> nums = new ArrayList<Integer>();
                                for (j = 0; j < numStr.length; j++) {
                                    try {
                                        int x = Integer.parseInt(numStr[j]);
                                        nums.add(x);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // 只保留本组的题目
                                for (int i = 0; i < contents.size(); i++) {
                                    // Drops each content whose sequence number is not in the list.
                                    // i is stepped back after removal so the element that shifts
                                    // into slot i is also checked. Example: nums [1,3] and
                                    // contents with sequence 1, 2, 3 leave 1 and 3. An empty list
                                    // removes them all and shows 0 score and 0 questions.
                                    if (!nums.contains(contents.get(i).getSeqNum())) {
                                        contents.remove(i);
                                        i--;
                                    }
                                }
                            }
                        } else {
                            // Asynchronous lookup. Until it returns and posts a refresh, this bind
                            // shows the totals of all unfiltered contents.
                            getGroupNum(act);
                        }
                    }
                    // Sums the remaining contents' scores. Example: scores 5, 10 and 5 give "20"
                    // plus the score suffix, and the count line shows "3" plus the q_cnt suffix.
                    for (j = 0; j < contents.size(); j++) {
                        totle += contents.get(j).getScore();
                    }
                    holder4.score.setText(totle + context.getString(R.string.score));
                    holder4.cnt.setText(contents.size() + context.getString(R.string.q_cnt));
                    // Papers show a time only for act type 20001, with push time falling back to
                    // start time. They never show a score in the time slot.
                    if (act.getActType() == 20001) {
                        long time = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                        holder4.time.setVisibility(View.VISIBLE);
                        holder4.time.setText(ymdhm.format(new Date(time)).substring(10));
                    } else {
                        holder4.time.setVisibility(View.GONE);
                    }
                    holder4.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    final ViewHolder4 finalHolder4 = holder4;
                    holder4.favorite.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                            finalHolder4.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                        }
                    });
                    // Papers use only two icons, unread and no-need-read, and send look time but
                    // no read receipt.
                    holder4.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                } else if (act.getActType() == Utils.PICNOTE)// 图片笔记
                {
                    // Picture-note row: the number and type texts are cleared and the title is the
                    // pic_note label. Its score slot shows the screenshot count, and its count
                    // slot shows the total size on disk.
                    holder4.num2.setText("");
                    holder4.type2.setText("");
                    holder4.numTitle.setText("[" + context.getString(R.string.pic_note) + "]");
                    holder4.score.setText(act.getScreenshots().size() + context.getString(R.string.sheet));
                    // Sums the lengths of the screenshot files that exist locally. Missing files
                    // add nothing, so the size can be below the full set.
                    long len = 0;
                    List<DataResource> dataResources = act.getScreenshots();
                    for (int i = 0; dataResources != null && i < dataResources.size(); i++) {
                        DataResource dataResource = dataResources.get(i);
                        File file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + dataResource.getDataId() + "." + dataResource.getData());
                        if (file.exists()) {
                            len += file.length();
                        }
                    }
                    holder4.cnt.setText(Utils.FormetFileSize(len));
                    holder4.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    holder4.icons.setImageResource(R.drawable.s_no_need_read);
                }
                // Shared by both kinds of TYPE4 row so a recycled view never keeps another row's
                // reback state.
                if (act.getIsBack() == 1) {
                    holder4.reback.setVisibility(View.VISIBLE);
                } else {
                    holder4.reback.setVisibility(View.GONE);
                }
                break;
            // Video row (mime types 4 and 5). Labels match the other content rows, but data
            // content uses the video tag and a blue colour. The thumbnail is drawn from the local
            // file only once it has fully downloaded.
            case TYPE5:
                String prefix3 = "";
                if (act.getActType() == 20000) {
                    prefix3 = act.getSeqNum() + ".";
                }
                holder5.num2.setText(prefix3);
                String typeName2 = "";
                String name2 = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                if (content != null && content.getType() == 24000) {// 资料
                    typeName2 = "[" + context.getString(R.string.video) + "]  ";
                    holder5.type2.setTextColor(Color.parseColor("#77C4FA"));
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                } else if (content.getType() == 24001) {// 问卷（测试）
                    holder5.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            typeName2 = "[" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")  ";
                        } else {
                            typeName2 = "[" + context.getString(R.string.wj) + "]  ";
                        }
                    } else {// 单选或多选
                        if (content.getAllowMult() == 1) {
                            if (act.getGroupMode() == 1) {
                                typeName2 = "[" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeName2 = "[" + context.getString(R.string.mult_option) + "]  ";
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                typeName2 = "[" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeName2 = "[" + context.getString(R.string.only_option) + "]  ";
                            }
                        }
                    }
                } else if (content.getType() == 24002) {// 回答
                    holder5.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (act.getGroupMode() == 1) {
                        typeName2 = "[" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")  ";
                    } else {
                        typeName2 = "[" + context.getString(R.string.reply_t) + "]  ";
                    }
                } else if (content.getType() == 24007) {
                    holder5.type2.setTextColor(Color.parseColor("#EE737F"));
                    typeName2 = "[" + context.getString(R.string.debate) + "]  ";
                }
                String tempScore2 = "";
                if (content.getScore() > 0 && act.getStatus() == 4) {
                    tempScore2 = "(" + content.getGotScore() + "/" + content.getScore() + "分) ";
                }
                holder5.type2.setText(typeName2 + tempScore2);
                holder5.numTitle.setText(name2);
                // Starts from the loading state, and the branches below switch to the thumbnail
                // when appropriate.
                holder5.dataVideo.setVisibility(View.GONE);
                holder5.videoLoading.setVisibility(View.VISIBLE);
                final File videoFile = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                // Missing or still downloading. A running download keeps the loading view. A
                // missing file that is not downloading and has a positive data id shows the
                // thumbnail views with no image loaded.
                if (!videoFile.exists() || content.isDown()) {
                    if (content.isDown()) {
                        holder5.dataVideo.setVisibility(View.GONE);
                        holder5.dataVideo2.setVisibility(View.GONE);
                        holder5.videoLoading.setVisibility(View.VISIBLE);
                    } else {
                        if (!content.isDown() && content.getData().getDataId() > 0) {
                            holder5.dataVideo.setVisibility(View.VISIBLE);
                            holder5.dataVideo2.setVisibility(View.VISIBLE);
                            holder5.videoLoading.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The file exists and no download is running. The thumbnail views are shown
                    // and Glide draws the local video file, with a placeholder while it decodes.
                    holder5.dataVideo.setVisibility(View.VISIBLE);
                    holder5.dataVideo2.setVisibility(View.VISIBLE);
                    holder5.videoLoading.setVisibility(View.GONE);
                    Glide.with(iApp.getAppContext()).load(videoFile).placeholder(R.drawable.s_video_loading).into(holder5.dataVideo);
                }
                if (act.getActType() == 20001) {
                    long time = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                    holder5.time.setVisibility(View.VISIBLE);
                    holder5.time.setText(ymdhm.format(new Date(time)).substring(10));
                } else if (content.getScore() > 0) {
                    holder5.time.setVisibility(View.VISIBLE);
                    holder5.time.setText("");
                } else {
                    holder5.time.setVisibility(View.GONE);
                }
                holder5.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder5 finalHolder5 = holder5;
                holder5.favorite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalHolder5.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                holder5.icons.setVisibility(View.VISIBLE);
                if (content.getReaded() == 0) {
                    holder5.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    holder5.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    holder5.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {
                    holder5.icons.setImageResource(R.drawable.s_no_mark);
                } else {
                    if (act.getStatus() == 4) {
                        if (content.getReaded() == 4) {
                            holder5.icons.setImageResource(R.drawable.s_error_nolook);
                        } else if (content.getReaded() == 5) {
                            holder5.icons.setImageResource(R.drawable.s_error);
                        } else if (content.getReaded() == 6) {
                            holder5.icons.setImageResource(R.drawable.s_half_correct_nolook);
                        } else if (content.getReaded() == 7) {
                            holder5.icons.setImageResource(R.drawable.s_half_correct);
                        } else if (content.getReaded() == 8) {
                            holder5.icons.setImageResource(R.drawable.s_correct_nolook);
                        } else if (content.getReaded() == 9) {
                            holder5.icons.setImageResource(R.drawable.s_correct);
                        }
                    } else {
                        holder5.icons.setImageResource(R.drawable.s_no_need_read);
                    }
                }
                if (content.getType() == 24000) {
                    holder5.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }
                // Type label is the upper-cased extension, as in TYPE2.
                holder5.type.setText(content.getData().getData().toUpperCase());
                // Size falls back in order: local file length, then the expected data length when
                // positive, then "0.00KB".
                if (videoFile.exists()) {
                    holder5.size.setText(Utils.FormetFileSize(videoFile.length()));
                } else {
                    if (content.getData().getDataLen() > 0) {
                        holder5.size.setText(Utils.FormetFileSize(content.getData().getDataLen()));
                    } else {
                        holder5.size.setText("0.00KB");
                    }
                }
                if (act.getIsBack() == 1) {
                    holder5.reback.setVisibility(View.VISIBLE);
                } else {
                    holder5.reback.setVisibility(View.GONE);
                }
                break;
            // Act type 20005 row. It shows the option and reply counts of the content, the
            // required score as a percentage, and the act's time limit.
            case TYPE6:
                holder6.type2.setText(" [" + context.getString(R.string.my_test) + "]  ");
                holder6.type2.setTextColor(Color.parseColor("#EE737F"));
                holder6.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                holder6.gotScore.setText("");
                holder6.optionNum.setText(context.getString(R.string.option) + "(" + content.getOptionNum() + ")");
                holder6.replyNum.setText(context.getString(R.string.reply_t) + "(" + content.getReplyNum() + ")");
                // A positive score is shown with a percent sign, e.g. 60 gives "60%". Zero or less
                // shows the no_have text, and the time limit uses the same rule.
                holder6.needScore.setText(content.getScore() > 0 ? content.getScore() + "%" : context.getString(R.string.no_have));
                holder6.limitTime.setText(act.getLimitTime() > 0 ? act.getLimitTime() + "" : context.getString(R.string.no_have));
                holder6.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder6 finalHolder6 = holder6;
                holder6.favorite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalHolder6.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                // This row always shows the no-need-read icon and does no downloads or server
                // reports.
                holder6.icons.setImageResource(R.drawable.s_no_need_read);
                break;
            // Task row. Its total score and question count come from the sub-contents, as for
            // papers but without any group filtering.
            case TYPE7:
                // getChildType only returns TYPE7 for non-null content of type 24006, so this
                // condition holds on every path that reaches it.
                if (content != null && content.getType() == 24006) {
                    String prefix6 = "";
                    if (act.getActType() == 20000) {
                        prefix6 = act.getSeqNum() + ".";
                    }
                    holder7.num2.setText(prefix6);
                    holder7.type2.setText("[" + context.getString(R.string.task) + "]  ");
                    holder7.type2.setTextColor(Color.parseColor("#EE737F"));
                    holder7.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                    int totle2 = 0;
                    List<Content> contents = content.getContents(iApp.getEachDBManager());
                    int j;
                    for (j = 0; j < contents.size(); j++) {
                        totle2 += contents.get(j).getScore();
                    }
                    holder7.score.setText(totle2 + context.getString(R.string.score));
                    holder7.cnt.setText(contents.size() + context.getString(R.string.q_cnt));
                    if (act.getActType() == 20001) {
                        long time = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                        holder7.time.setVisibility(View.VISIBLE);
                        holder7.time.setText(ymdhm.format(new Date(time)).substring(10));
                    } else {
                        holder7.time.setVisibility(View.GONE);
                    }
                    holder7.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    final ViewHolder7 finalHolder7 = holder7;
                    holder7.favorite.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                            finalHolder7.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                        }
                    });
                    holder7.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }
                if (act.getIsBack() == 1) {
                    holder7.reback.setVisibility(View.VISIBLE);
                } else {
                    holder7.reback.setVisibility(View.GONE);
                }
                break;
            // Lesson header row for acts with null content that are not picture notes. Only fields
            // of the act are read here, because content is null.
            case TYPE8:
                // Act type 20001 shows the lesson_out label and hides the time, delete and danmu
                // controls. No listeners are attached in this case.
                if (act.getActType() == 20001) {
                    holder8.actTitle.setTextColor(Color.parseColor("#00A2FF"));
                    holder8.actTitle.setText(context.getString(R.string.lesson_out));
                    holder8.actTime.setVisibility(View.GONE);
                    holder8.delBtn.setVisibility(View.GONE);
                    holder8.danmu.setVisibility(View.GONE);
                } else {
                    holder8.actTitle.setTextColor(Color.parseColor("#00B215"));
                    // Header text is the lesson label followed by the act's sequence number.
                    holder8.actTitle.setText(context.getString(R.string.lesson) + act.getSeqNum());
                    holder8.actTime.setVisibility(View.VISIBLE);
                    // A positive recorded lesson start time gives the clock time. Otherwise the
                    // time comes from HomePageFragment.current, which looks up the start of the
                    // act's period for its room, so that static must be set while this list is
                    // shown.
                    if (act.getLessonStartTime() > 0) {
                        holder8.actTime.setText(ymdhm.format(new Date(act.getLessonStartTime())).substring(10));
                    } else {
                        holder8.actTime.setText(HomePageFragment.current.getPeriodStaTime(act.getStartPeriod(), HomePageFragment.current.getRoomPId(act.getRoomId())));
                    }
                    // A lesson id that is missing or not numeric is logged and left at 0, which
                    // hides the danmu button.
                    long lessonId = 0;
                    try {
                        lessonId = Long.parseLong(act.getLessonId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (lessonId > 0) {
                        holder8.danmu.setVisibility(View.VISIBLE);
                    } else {
                        holder8.danmu.setVisibility(View.GONE);
                    }
                    final long finalLessonId = lessonId;
                    holder8.danmu.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Course.current with term id 0 makes the danmu button show the
                            // local_no_danmu toast instead of opening the screen.
                            if (Course.current.getTermId() == 0) {
                                ToastUtils.showShortToast(context.getString(R.string.local_no_danmu));
                                return;
                            }
                            // The numeric lesson id captured at bind time is passed as the
                            // "lessonId" extra.
                            Intent intent = new Intent(context, DanmuActivity.class);
                            intent.putExtra("lessonId", finalLessonId);
                            context.startActivity(intent);
                        }
                    });
                    convertView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (act.getIsdel() == 0) {
                                // The delete dialog is only offered while the act is not yet
                                // marked deleted. Acts with isdel 1 get the restore dialog on
                                // click instead.
                                delDialog = Utils.getDelDialog(iApp, 1, context, new DeleteCallBack() {
                                    @Override
                                    public void onDel() {// 删除本节课的本地文件
                                        // Walks the acts of the same group and handles only those
                                        // with non-null content and the same non-empty lesson id
                                        // as this header.
                                        List<Act> lessonActs = titles.get(groupPosition).getActs();
                                        for (int i = 0; i < lessonActs.size(); i++) {
                                            Act tempAct = lessonActs.get(i);
                                            if (tempAct == null || tempAct.getContent() == null) {
                                                continue;
                                            }
                                            if (Utils.isNoEmpty(tempAct.getLessonId()) && act.getLessonId().equals(tempAct.getLessonId())) {
                                                // For content types 24003 and 24012, every
                                                // sub-content file except mime type 1 that exists
                                                // locally is deleted. The act is marked deleted only
                                                // if at least one such file was found.
                                                if (tempAct.getContent().getType() == 24003 || tempAct.getContent().getType() == 24012)// 试卷
                                                {
                                                    List<Content> contents = tempAct.getContent().getContents(iApp.getEachDBManager());
                                                    List<File> files = new ArrayList<File>();
                                                    for (int j = 0; j < contents.size(); j++) {
                                                        // Mime type 1 has an empty branch, so text
                                                        // sub-contents keep their files.
                                                        if (contents.get(j).getData().getMimeType() == 1) {
                                                        } else {
                                                            File file = new File(iApp.getUserDataPath() + "/" + tempAct.getCourseId() + "/actFile/" + contents.get(j).getData().getDataId() + "." + contents.get(j).getData().getData());
                                                            if (file.exists()) {
                                                                files.add(file);
                                                            }
                                                        }
                                                    }
                                                    if (files.size() > 0) {
                                                        for (int j = 0; j < files.size(); j++) {
                                                            files.get(j).delete();
                                                        }
                                                        tempAct.setIsdel(1, iApp.getEachDBManager());
                                                    }
                                                } else {
                                                    // Single-content acts with text data are skipped.
                                                    // Other types have their file deleted and the act
                                                    // marked deleted, but only when the file existed.
                                                    if (tempAct.getContent().getData().getMimeType() == 1) {
                                                        continue;
                                                    } else {
                                                        // Paths here start at iApp.getUserDataPath() rather
                                                        // than coursePath, then follow the same
                                                        // courseId/actFile/dataId.ext layout.
                                                        File file = new File(iApp.getUserDataPath() + "/" + tempAct.getCourseId() + "/actFile/" + tempAct.getContent().getData().getDataId() + "." + tempAct.getContent().getData().getData());
                                                        if (file.exists()) {
                                                            file.delete();
                                                            tempAct.setIsdel(1, iApp.getEachDBManager());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The lesson in Course.current is marked deleted in the
                                        // database too, when found.
                                        Lesson lesson = Course.current.getLesson(act.getLessonId());
                                        if (lesson != null) {
                                            lesson.setIsdel(1, iApp.getEachDBManager());
                                        }
                                        // The header act's isdel is set in memory only, with no
                                        // database manager passed, and the toast and dialog
                                        // dismissal follow.
                                        act.setIsdel(1);
                                        ToastUtils.showShortToast(context.getString(R.string.clear_succ));
                                        delDialog.dismiss();
                                        // Posts a refresh instead of calling notifyDataSetChanged
                                        // directly, so the update runs on the handler thread after
                                        // the callback returns.
                                        handler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onCancel() {
                                        delDialog.dismiss();
                                    }
                                });
                                delDialog.show();
                            }
                            return true;
                        }
                    });
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (act.getIsdel() == 1) {
                                // Restore dialog, shown only for headers already marked deleted.
                                // Other clicks do nothing here.
                                backDialog = Utils.getBackDialog(iApp, 1, context, new BackCallBack() {
                                    @Override
                                    public void onBack() {
                                        // Clears the deleted mark in the database for every act of
                                        // this group with content and the same lesson id. No files
                                        // are downloaded again at this point.
                                        List<Act> lessonActs = titles.get(groupPosition).getActs();
                                        for (int i = 0; i < lessonActs.size(); i++) {
                                            Act tempAct = lessonActs.get(i);
                                            if (tempAct == null || tempAct.getContent() == null) {
                                                continue;
                                            }
                                            if (Utils.isNoEmpty(tempAct.getLessonId()) && act.getLessonId().equals(tempAct.getLessonId())) {
                                                tempAct.setIsdel(0, iApp.getEachDBManager());
                                            }
                                        }
                                        // The lesson's deleted mark is cleared the same way, and
                                        // the header act is cleared in memory before the dialog
                                        // closes and a refresh is posted.
                                        Lesson lesson = Course.current.getLesson(act.getLessonId());
                                        if (lesson != null) {
                                            lesson.setIsdel(0, iApp.getEachDBManager());
                                        }
                                        act.setIsdel(0);
                                        backDialog.dismiss();
                                        handler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onCancel() {
                                        backDialog.dismiss();
                                    }
                                });
                                backDialog.show();
                            }
                        }
                    });
                    // The del_btn image is shown only when the act has a video, and it opens the
                    // lesson video screen.
                    if (act.isHaveVideo()) {
                        holder8.delBtn.setVisibility(View.VISIBLE);
                    } else {
                        holder8.delBtn.setVisibility(View.GONE);
                    }
                    holder8.delBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The lesson is looked up in Course.current by lesson id. When none is
                            // found the click does nothing.
                            Lesson lesson = Course.current.getLesson(act.getLessonId());
                            if (lesson != null) {
                                // Lesson.current is set before the activity starts, because the
                                // lesson reaches LessonVideoActivity through this static field,
                                // not through the intent.
                                Lesson.current = lesson;
                                Intent intent = new Intent(context, LessonVideoActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
                break;
            // H5 row (mime type 6). Label and icon rules match the other content rows. For storage
            // type 25000 the page is a downloaded file whose size is shown, along with the reading
            // hint.
            case TYPE9:
                String prefix8 = "";
                if (act.getActType() == 20000) {
                    prefix8 = act.getSeqNum() + ".";
                }
                holder9.num2.setText(prefix8);
                String typeName8 = "";
                String name8 = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                if (content != null && content.getType() == 24000) {// 资料
                    typeName8 = "[" + context.getString(R.string.data) + "]  ";
                    holder9.type2.setTextColor(Color.parseColor("#75EE83"));
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                } else if (content.getType() == 24001) {// 问卷（测试）
                    holder9.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            typeName8 = "[" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")  ";
                        } else {
                            typeName8 = "[" + context.getString(R.string.wj) + "]  ";
                        }
                    } else {// 单选或多选
                        if (content.getAllowMult() == 1) {
                            if (act.getGroupMode() == 1) {
                                typeName8 = "[" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeName8 = "[" + context.getString(R.string.mult_option) + "]  ";
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                typeName8 = "[" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeName8 = "[" + context.getString(R.string.only_option) + "]  ";
                            }
                        }
                    }
                } else if (content.getType() == 24002) {// 回答
                    holder9.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (act.getGroupMode() == 1) {
                        typeName8 = "[" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")  ";
                    } else {
                        typeName8 = "[" + context.getString(R.string.reply_t) + "]  ";
                    }
                } else if (content.getType() == 24007) {
                    holder9.type2.setTextColor(Color.parseColor("#EE737F"));
                    typeName8 = "[" + context.getString(R.string.debate) + "]  ";
                }
                String tempScore8 = "";
                if (content.getScore() > 0 && act.getStatus() == 4) {
                    tempScore8 = "(" + content.getGotScore() + "/" + content.getScore() + "分) ";
                }
                holder9.type2.setText(typeName8 + tempScore8);
                holder9.numTitle.setText(name8);
                if (act.getActType() == 20001) {
                    long time = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                    holder9.time.setVisibility(View.VISIBLE);
                    holder9.time.setText(ymdhm.format(new Date(time)).substring(10));
                } else if (content.getScore() > 0) {
                    holder9.time.setVisibility(View.VISIBLE);
                    holder9.time.setText("");
                } else {
                    holder9.time.setVisibility(View.GONE);
                }
                // Stays null unless the storage type is 25000, and that decides which size source
                // is used below.
                File h5Filefianl = null;
                if (content.getData().getStorageType() == 25000) {
                    final File h5File = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    h5Filefianl = h5File;
                    // Downloads only when no download is running, the file is missing, the act is
                    // not deleted and the data id is positive, the same conditions as TYPE1.
                    if (!content.isDown() && !h5File.exists() && act.getIsdel() == 0) {
                        if (content.getData().getDataId() > 0) {
                            content.setDown(true);
                            downFile(h5File, content);
                        }
                    }
                }
                holder9.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder9 finalHolder9 = holder9;
                holder9.favorite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalHolder9.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                // Same read-state icon mapping as TYPE2, including the data-type override after
                // it.
                if (content.getReaded() == 0) {
                    holder9.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    holder9.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    holder9.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {
                    holder9.icons.setImageResource(R.drawable.s_no_mark);
                } else {
                    if (act.getStatus() == 4) {
                        if (content.getReaded() == 4) {
                            holder9.icons.setImageResource(R.drawable.s_error_nolook);
                        } else if (content.getReaded() == 5) {
                            holder9.icons.setImageResource(R.drawable.s_error);
                        } else if (content.getReaded() == 6) {
                            holder9.icons.setImageResource(R.drawable.s_half_correct_nolook);
                        } else if (content.getReaded() == 7) {
                            holder9.icons.setImageResource(R.drawable.s_half_correct);
                        } else if (content.getReaded() == 8) {
                            holder9.icons.setImageResource(R.drawable.s_correct_nolook);
                        } else if (content.getReaded() == 9) {
                            holder9.icons.setImageResource(R.drawable.s_correct);
                        }
                    } else {
                        holder9.icons.setImageResource(R.drawable.s_no_need_read);
                    }
                }
                if (content.getType() == 24000) {
                    holder9.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }
                // The type label is always the h5 string, whatever the extension.
                holder9.dataType.setText(context.getString(R.string.h5));
                if (act.getIsBack() == 1) {
                    holder9.reback.setVisibility(View.VISIBLE);
                } else {
                    holder9.reback.setVisibility(View.GONE);
                }
                // Size of the local file plus the same remaining-read-time suffix as TYPE1. A file
                // that does not exist yet has length 0, which is passed as 0.
                if (h5Filefianl != null) {
                    holder9.dataSize.setText(Utils.FormetFileSize(h5Filefianl.length()) + (content.getReaded() == 0 && content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                } else {
                    // With no file, the number given to FormetFileSize is the character count of
                    // the data string. For example, a 120-character string is passed as 120.
                    holder9.dataSize.setText(Utils.FormetFileSize(content.getData().getData().length()) + (content.getReaded() == 0 && content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                }
                break;
        }
        // Runs for every child type, so all child layouts must contain line_layout and
        // content_layout views, or findViewById returns null here.
        convertView.findViewById(R.id.line_layout).setVisibility(View.GONE);
        // Indents child rows by 60 pixels, twice the group header's 30, so they appear nested
        // under it.
        convertView.findViewById(R.id.content_layout).setPadding(60, 0, 0, 0);
        // Set last, after the type-specific binding, so this handler is what the row keeps. It
        // forwards the view and both positions to the registered listener.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, groupPosition, childPosition);
            }
        });
        // Returns true so the long press is consumed and no click follows it. The registered
        // listener decides what happens.
        convertView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longListener.onLongClick(v, groupPosition, childPosition);
                return true;
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, which lets the list deliver child clicks.
        return true;
    }

    /**
     * Sends a read receipt for a content as an answer. It only sends when the act's stored submit
     * flag is 0, so an act already recorded as submitted never sends again.
     */
    private void subActReaded(final Act act, final Content content) {// 修改act已阅状态
        if (act.getIsSub() == 0) {
            StudentProto.SubmitActAnswerReq.Builder builder = StudentProto.SubmitActAnswerReq.newBuilder();
            StudentProto.ActAnswerPb.Builder builder2 = StudentProto.ActAnswerPb.newBuilder();
            long actId = 0;
            // A non-numeric act id is logged and the method returns without sending.
            try {
                actId = Long.parseLong(act.getActId());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            builder2.setActId(actId);
            builder2.setContentId(Long.parseLong(act.getContent().getContentId()));
            // The answer is a fixed short text resource with id 0, using the SHORT_TEXT storage
            // type and MT_TEXT mime type.
            CommunalProto.DataResourcePb.Builder builder3 = CommunalProto.DataResourcePb.newBuilder();
            builder3.setId(0);
            builder3.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            builder3.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            builder3.setData("已看");
            builder2.setAnswer(builder3.build());
            builder.setAnswer(builder2.build());
            // The request code is wrapped by Utils.centerToBytes with the serialized request
            // bytes, and MyHttpUtils parses the reply as SubmitActAnswerRes.
            HashMap<String, Object> params_alyy = Utils.centerToBytes(501046, builder.build().toByteArray());
            MyHttpUtils.getInstance().request(iApp, params_alyy, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
                @Override
                public void onSuccess(StudentProto.SubmitActAnswerRes rs) {
                    // Success records the submission in the database through act.setSub, so later
                    // binds skip this method's request. Clearing the content flag ends the
                    // in-flight state.
                    act.setSub(iApp.getEachDBManager());
                    content.setSub(false);
                }

                @Override
                public void onFailed(int errorCode) {
                    // Failure only clears the in-flight flag, so the next bind that meets the
                    // conditions sends the receipt again.
                    content.setSub(false);
                }
            });
        }
    }

    /**
     * Reports the content's accumulated look time for the act to the server.
     */
    private void subLookTime(final Act act) {
        StudentProto.SubDataLookTimeReq.Builder builder = StudentProto.SubDataLookTimeReq.newBuilder();
        long actId = 0, contentId = 0;
        // Both ids must parse as longs. If either fails, nothing is sent and the look time stays
        // as it was.
        try {
            actId = Long.parseLong(act.getActId());
            contentId = Long.parseLong(act.getContent().getContentId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setActId(actId);
        builder.setContentId(contentId);
        // Sends the current look time. getChildView only calls this while that value is above
        // zero.
        builder.setLookTime(act.getContent().getLookTime());
        HashMap<String, Object> params_alyy = Utils.centerToBytes(5010603, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, params_alyy, StudentProto.SubDataLookTimeRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubDataLookTimeRes>() {
            @Override
            public void onSuccess(StudentProto.SubDataLookTimeRes rs) {
                // On success the look time is reset to 0 in the database, so binds stop sending
                // this report.
                act.getContent().setLookTime(0, iApp.getEachDBManager());
            }

            @Override
            public void onFailed(int errorCode) {
            }
        });
    }

    /**
     * Downloads the data resource of the content into the given file. The caller must set
     * content.isDown before calling, and both callbacks clear it again.
     */
    private void downFile(final File file, final Content content) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        // The request only identifies the data id. The target path is passed separately to
        // MyHttpUtils.downFile.
        builder.setId(content.getData().getDataId());
        HashMap<String, Object> params = Utils.centerToBytes(200002, builder.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // After a successful download the flag is cleared and a refresh posted, so the row
                // binds again, finds the file and shows its size or image.
                content.setDown(false);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed() {
                // A failed download removes whatever partial file was written and clears the flag
                // so a later bind can try again. No refresh is posted.
                file.delete();
                content.setDown(false);
            }
        });
    }

    /**
     * Finds which numbered member set of the act's group holds the current user and stores that
     * number on the act, so the next TYPE4 bind can filter group-work questions.
     */
    private void getGroupNum(final Act act) {
        CommunalProto.GetRGroupReq.Builder builder = CommunalProto.GetRGroupReq.newBuilder();
        builder.setGroupsId(act.getGroupId());
        HashMap<String, Object> params = Utils.centerToBytes(407002, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, params, CommunalProto.GetRGroupRes.class, new MyHttpUtils.OnDataListener<CommunalProto.GetRGroupRes>() {
            @Override
            public void onSuccess(CommunalProto.GetRGroupRes rs) {
                // Only the group whose id equals the act's group id is examined. Within it, the
                // first member entry whose student ids contain iApp.getOwnId() wins.
                for (int i = 0; i < rs.getGroupsCount(); i++) {
                    CommunalProto.RGroupPb groupPb = rs.getGroups(i);
                    if (groupPb.getGroupId() == act.getGroupId()) {
                        for (int j = 0; j < groupPb.getMembersCount(); j++) {
                            CommunalProto.RGroupMemberPb memberPb = groupPb.getMembers(j);
                            List<Long> studentIds = memberPb.getStudentIdsList();
                            if (studentIds.contains(iApp.getOwnId())) {
                                act.setGroupNum(memberPb.getNum(), iApp.getEachDBManager());
                                handler.sendEmptyMessage(1);
                                // This break leaves only the member loop. The outer loop keeps
                                // scanning groups, but only one group can match the id.
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {
            }
        });
    }

    /**
     * Header views bound by ButterKnife in the constructor. The view must contain all four ids, or
     * injection fails.
     */
    static class GViewHolder {
        @InjectView(R.id.lesson_title)
        TextView lessonTitle;
        @InjectView(R.id.lesson_week)
        TextView lessonWeek;
        @InjectView(R.id.icon)
        ImageView icon;
        @InjectView(R.id.readed)
        View readed;

        GViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the s_act_office_item2 layout used by TYPE1 rows, with number, labels, time, file
     * type, size, read icon and favorite star.
     */
    static class ViewHolder1 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.data_type)
        TextView dataType;
        @InjectView(R.id.data_size)
        TextView dataSize;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder1(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the s_act_img_item2 layout (TYPE2). It adds the image slot, the upper-cased type,
     * the file size and the reback label.
     */
    static class ViewHolder2 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.data_img)
        ImageView dataImg;
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.size)
        TextView size;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.reback)
        TextView reback;

        ViewHolder2(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the s_act_txt_item2 layout (TYPE3). dataTxt shows either the content name or the
     * inline text.
     */
    static class ViewHolder3 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.data_txt)
        TextView dataTxt;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.reback)
        TextView reback;

        ViewHolder3(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the s_act_paper_item2 layout, shared by paper, group-work and picture-note rows.
     * Score and count are reused for screenshot count and total size.
     */
    static class ViewHolder4 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.score)
        TextView score;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.cnt)
        TextView cnt;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.reback)
        TextView reback;

        ViewHolder4(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the s_act_video_item2 layout (TYPE5). dataVideo and dataVideo2 are shown
     * together, and videoLoading is their opposite.
     */
    static class ViewHolder5 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.video_loading)
        LinearLayout videoLoading;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.size)
        TextView size;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.data_video)
        ImageView dataVideo;
        @InjectView(R.id.data_video2)
        ImageView dataVideo2;
        @InjectView(R.id.reback)
        TextView reback;

        ViewHolder5(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the s_act_self_item layout used by act type 20005 rows.
     */
    static class ViewHolder6 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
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
        @InjectView(R.id.icons)
        ImageView icons;

        ViewHolder6(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the s_act_task_item2 layout (TYPE7), laid out like the paper holder.
     */
    static class ViewHolder7 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.score)
        TextView score;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.cnt)
        TextView cnt;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.reback)
        TextView reback;

        ViewHolder7(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the s_act_title_item lesson header child row, with title, time, danmu button and
     * the video button bound to del_btn.
     */
    static class ViewHolder8 {
        @InjectView(R.id.act_title)
        TextView actTitle;
        @InjectView(R.id.act_time)
        TextView actTime;
        @InjectView(R.id.danmu)
        ImageView danmu;
        @InjectView(R.id.del_btn)
        ImageView delBtn;

        ViewHolder8(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the s_act_h5_item2 layout (TYPE9), with the same fields as the TYPE1 holder plus
     * the reback label.
     */
    static class ViewHolder9 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.data_type)
        TextView dataType;
        @InjectView(R.id.data_size)
        TextView dataSize;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.reback)
        TextView reback;

        ViewHolder9(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Receives every child row click with the group and child positions valid at bind time.
     * Positions can be stale if the data changed without a refresh.
     */
    public interface ChildOnClickListener {
        void onClick(View v, int groupPosition, int childPosition);
    }

    /**
     * Receives child long presses. The adapter always reports them as consumed, whatever the
     * implementation does.
     */
    public interface ChildOnLongClickListener {
        void onLongClick(View v, int groupPosition, int childPosition);
    }
}
