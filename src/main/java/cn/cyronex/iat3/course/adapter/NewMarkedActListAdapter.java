/*
 * Feeds a list with favorited acts grouped by date: each NewMarkedTitle that holds at least one
 * act becomes a header row followed by one row per act, and titles with no acts produce no rows at
 * all. getCount, getItem and getItemViewType all walk this same flattened layout. getItemViewType
 * chooses one of nine row layouts from the act type, content type and data mime type, and getView
 * inflates or reuses a view tagged with that type and then fills it in. Filling in a row can start
 * network work: downFile saves attachments under coursePath, subActReaded reports viewed material,
 * and getGroupNum looks up the student's group. Content's isDown and isSub flags are set before
 * each request and cleared in its callbacks so that repeated binds do not send duplicates, and a
 * finished download posts to handler, which refreshes the whole list.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import cn.cyronex.iat3.course.bean.NewMarkedTitle;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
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
 * 新的收藏活动列表
 */
public class NewMarkedActListAdapter extends BaseAdapter {
    /**
     * Activity used to inflate row layouts and to read localized strings for labels and units.
     */
    private android.app.Activity context;
    /**
     * Held by reference rather than copied, so changes the caller makes to this list show up after
     * the next notifyDataSetChanged; every position calculation below rescans it from the start.
     */
    private List<NewMarkedTitle> titles;
    /**
     * Produces 16-character strings in the form "yyyy-MM-dd HH:mm", and rows show only
     * substring(10), which drops the 10-character date and keeps " HH:mm" with its leading space.
     */
    private SimpleDateFormat ymdhm;
    /**
     * Root folder for downloaded attachments, which are laid out as
     * coursePath/courseId/actFile/dataId.extension.
     */
    private String coursePath;
    /**
     * Supplies the application context for Glide, the DB manager used when saving favorite, submit
     * and group state, and the user's own id for group lookup.
     */
    private IatApplication iApp;
    /**
     * View type ids must be the contiguous values 0 through 8, because getViewTypeCount returns
     * TYPE9 + 1 and the list requires every type to fall in [0, count). TYPE5 is the date header
     * and the other eight are act row layouts.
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
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter must be constructed on a thread that has a Looper. Download callbacks then trigger
     * their refresh on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent only by downFile's success callback; any other what value is
            // ignored.
            if (msg.what == 1) {
                // Rebinding every visible row lets rows that were waiting on a file pick up the
                // finished download on disk.
                NewMarkedActListAdapter.this.notifyDataSetChanged();
            }
        }
    };

    /**
     * Stores its arguments and builds the time formatter; nothing is loaded or downloaded until
     * rows are bound.
     */
    public NewMarkedActListAdapter(Activity context, List<NewMarkedTitle> titles, String coursePath, IatApplication iApp) {
        this.context = context;
        this.titles = titles;
        this.coursePath = coursePath;
        this.iApp = iApp;
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    /**
     * Each title with n > 0 acts contributes n + 1 rows, one header plus its acts. For example,
     * titles holding 2, 0 and 3 acts give 3 + 0 + 4 = 7 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        try {
            if (this.titles != null) {
                for (NewMarkedTitle w1 : this.titles) {
                    int cNum = w1.getActs() != null ? w1.getActs().size() : 0;
                    if (cNum > 0) {
                        count += cNum + 1;
                    }
                }
            }

        } catch (Exception e) {
            // If an exception occurs, the rows counted so far are still returned, because count is
            // declared outside the try.
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Maps a flat position to either a NewMarkedTitle, for a header, or an Act. Only cntArray[1]
     * is used, and it holds the number of rows taken by earlier non-empty titles.
     */
    @Override
    public Object getItem(int position) {
        try {
            int[] cntArray = new int[2];
            for (NewMarkedTitle w : this.titles) {
                int cNum = w.getActs() != null ? w.getActs().size() : 0;
                if (cNum > 0) {
                    // wp is the offset inside the current title's block: 0 means the header and
                    // 1..n means act wp-1. Positions that belong to later blocks give wp values
                    // beyond this block, so the loop moves on.
                    int wp = position - cntArray[1];
                    if (wp < 1) {
                        return w;
                    } else if (wp < ++cNum) {
                        return w.getActs().get(wp - 1);
                    }
                    // Runs only when the position lies beyond this block, so that later titles
                    // measure their offsets from the right start.
                    cntArray[1] += cNum;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the position is past the last row. It is also reached when titles is null,
        // because iterating a null list throws and the exception is caught.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever rows are inserted or removed above
        // a given row.
        return position;
    }

    /**
     * Uses the same block walk as getItem, but compares the position with the end of the block
     * instead of with wp. The order of tests decides ties: act type 20005 wins over any content
     * type; then content type 24003 or 24012 gives TYPE4 and 24006 gives TYPE8; then the data mime
     * type picks among the rest. For example, an act of type 20005 whose content type is 24003
     * becomes TYPE7, not TYPE4.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            int[] cntArray = new int[2];
            for (NewMarkedTitle w : this.titles) {

                int cNum = w.getActs() != null ? w.getActs().size() : 0;

                if (cNum > 0) {
                    int wp = position - cntArray[1];
                    if (wp == 0) {
                        // A zero offset is always a date header, whatever the title holds.
                        return TYPE5;
                    }
                    // The block end is computed before the range check, so the running total stays
                    // correct when the loop continues to the next title.
                    cntArray[1] += ++cNum;
                    if (position < cntArray[1]) {
                        // This row is an act row, so getItem returns an Act here; it rescans the
                        // titles from the start.
                        Act act = (Act) getItem(position);
                        Content content = act.getContent();
                        if (act != null && act.getActType() == 20005) {
                            return TYPE7;
                        }
                        if (content != null) {
                            if (content.getType() == 24003 || content.getType() == 24012) {
                                return TYPE4;
                            } else if (content.getType() == 24006) {
                                return TYPE8;
                            } else if (content.getData().getMimeType() == 1) {
                                return TYPE3;
                            } else if (content.getData().getMimeType() == 2) {
                                return TYPE2;
                            } else if (content.getData().getMimeType() == 5 || content.getData().getMimeType() == 4) {
                                return TYPE6;
                            } else if (content.getData().getMimeType() == 6) {
                                return TYPE9;
                            } else {
                                return TYPE1;
                            }
                        }
                        // An act row with no content uses the TYPE1 layout, whose binding below
                        // guards against a null content for the label.
                        return TYPE1;
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also the fallback after any exception during classification, so a failed lookup still
        // returns a valid view type.
        return TYPE1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return; adding a layout means adding a
        // constant and raising this count.
        return TYPE9 + 1;
    }


    /**
     * Reuses convertView only when its stored type equals the row's type; otherwise it inflates
     * that type's layout. Each inflated view carries two tags: R.id.type1 holds the holder and
     * R.id.type2 holds the Integer type. After the first two switches, only the holder matching
     * type is non-null, and the second switch fills that holder from the act or title for this
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1;
        ViewHolder2 holder2;
        ViewHolder3 holder3;
        ViewHolder4 holder4;
        ViewHolder5 holder5;
        ViewHolder6 holder6;
        ViewHolder7 holder7;
        ViewHolder8 holder8;
        ViewHolder9 holder9;
        View v = convertView;
        final int type = getItemViewType(position);

        // The stored type is unboxed and compared, so a recycled view whose layout differs from
        // the row's type is never cast to the wrong holder.
        if (v == null || ((Integer) v.getTag(R.id.type2)) != type) {
            holder1 = null;
            holder2 = null;
            holder3 = null;
            holder4 = null;
            holder5 = null;
            holder6 = null;
            holder7 = null;
            holder8 = null;
            holder9 = null;
            // Every branch sets both tags, which the reuse check and the tag casts in the else
            // branch depend on.
            switch (type) {
                case TYPE1:
                    v = LayoutInflater.from(context).inflate(R.layout.s_act_office_item2, null, false);
                    holder1 = new ViewHolder1(v);
                    v.setTag(R.id.type1, holder1);
                    v.setTag(R.id.type2, type);
                    break;
                case TYPE2:
                    v = LayoutInflater.from(context).inflate(R.layout.s_act_img_item2, null, false);
                    holder2 = new ViewHolder2(v);
                    v.setTag(R.id.type1, holder2);
                    v.setTag(R.id.type2, type);
                    break;
                case TYPE3:
                    v = LayoutInflater.from(context).inflate(R.layout.s_act_txt_item2, null, false);
                    holder3 = new ViewHolder3(v);
                    v.setTag(R.id.type1, holder3);
                    v.setTag(R.id.type2, type);
                    break;
                case TYPE4:
                    v = LayoutInflater.from(context).inflate(R.layout.s_act_paper_item2, null, false);
                    holder4 = new ViewHolder4(v);
                    v.setTag(R.id.type1, holder4);
                    v.setTag(R.id.type2, type);
                    break;
                case TYPE5:
                    v = LayoutInflater.from(context).inflate(R.layout.s_lesson_title_item, null, false);
                    holder5 = new ViewHolder5(v);
                    v.setTag(R.id.type1, holder5);
                    v.setTag(R.id.type2, type);
                    break;
                case TYPE6:
                    v = LayoutInflater.from(context).inflate(R.layout.s_act_video_item2, null, false);
                    holder6 = new ViewHolder6(v);
                    v.setTag(R.id.type1, holder6);
                    v.setTag(R.id.type2, type);
                    break;
                case TYPE7:
                    v = LayoutInflater.from(context).inflate(R.layout.s_act_self_item, null, false);
                    holder7 = new ViewHolder7(v);
                    v.setTag(R.id.type1, holder7);
                    v.setTag(R.id.type2, type);
                    break;
                case TYPE8:
                    v = LayoutInflater.from(context).inflate(R.layout.s_act_task_item2, null, false);
                    holder8 = new ViewHolder8(v);
                    v.setTag(R.id.type1, holder8);
                    v.setTag(R.id.type2, type);
                    break;
                case TYPE9:
                    v = LayoutInflater.from(context).inflate(R.layout.s_act_h5_item2, null, false);
                    holder9 = new ViewHolder9(v);
                    v.setTag(R.id.type1, holder9);
                    v.setTag(R.id.type2, type);
                    break;
            }

        } else {
            // The holders are reset here as well because they are declared without values; only
            // the one whose layout matches type is read from the tag, and the cast is sound
            // because the type tag matched.
            holder1 = null;
            holder2 = null;
            holder3 = null;
            holder4 = null;
            holder5 = null;
            holder6 = null;
            holder7 = null;
            holder8 = null;
            holder9 = null;
            switch (type) {
                case TYPE1:
                    holder1 = (ViewHolder1) v.getTag(R.id.type1);
                    break;
                case TYPE2:
                    holder2 = (ViewHolder2) v.getTag(R.id.type1);
                    break;
                case TYPE3:
                    holder3 = (ViewHolder3) v.getTag(R.id.type1);
                    break;
                case TYPE4:
                    holder4 = (ViewHolder4) v.getTag(R.id.type1);
                    break;
                case TYPE5:
                    holder5 = (ViewHolder5) v.getTag(R.id.type1);
                    break;
                case TYPE6:
                    holder6 = (ViewHolder6) v.getTag(R.id.type1);
                    break;
                case TYPE7:
                    holder7 = (ViewHolder7) v.getTag(R.id.type1);
                    break;
                case TYPE8:
                    holder8 = (ViewHolder8) v.getTag(R.id.type1);
                    break;
                case TYPE9:
                    holder9 = (ViewHolder9) v.getTag(R.id.type1);
                    break;
            }
        }

        // Binding happens on every call, for fresh and recycled views alike, so each visible field
        // gets a value in every branch it can reach.
        switch (type) {
            case TYPE1:
                // Drawable ids are copied into finals so the click listener created below can
                // capture them.
                final int favorite_no1 = R.drawable.s_favorite_no;
                final int resId1 = R.drawable.s_no_read;
                final int resId21 = R.drawable.s_no_need_read;
                final Act act = (Act) getItem(position);
                // Called on each act row before any of its fields are read.
                act.setStatus(iApp);
                final Content content2 = act.getContent();
                // The path, the labels, the time and the size are filled in only for content type
                // 24000; the icon, the favorite button and the read submission below run for any
                // content.
                if (content2 != null && content2.getType() == 24000) {
                    // The folder is created before the File is built, so a later download has
                    // somewhere to write. The data string serves as the extension: for dataId 42
                    // and data "pdf" the path is coursePath/courseId/actFile/42.pdf.
                    Utils.makeDir(coursePath + "/" + act.getCourseId() + "/actFile");
                    final File file1 = new File(coursePath + "/" + act.getCourseId() + "/actFile/"
                            + content2.getData().getDataId() + "." + content2.getData().getData());
                    // Downloads only when no download is in flight, the file is absent, the act's
                    // isdel value is 0 and the data id is positive. setDown(true) comes first, so
                    // binding the same row again during the download does not start a second one;
                    // downFile clears the flag in both callbacks.
                    if (!content2.isDown() && !file1.exists()) {
                        if (act != null && act.getIsdel() == 0) {
                            if (content2.getData().getDataId() > 0) {
                                content2.setDown(true);
                                downFile(file1, content2);
                            }
                        }
                    }
                    // The sequence prefix appears only for act type 20000, as the number plus a
                    // dot (seqNum 3 gives "3.").
                    String seq_Num11 = act.getActType() == 20000 ?
                            act.getSeqNum() + "." : "";
                    holder1.num2.setText(seq_Num11);
                    holder1.type2.setText("[" + context.getString(R.string.data) + "]" + "  ");
                    holder1.type2.setTextColor(Color.parseColor("#75EE83"));
                    holder1.numTitle.setText((Utils.isNoEmpty(content2.getContentName()) ?
                            content2.getContentName().replaceFirst("\n", "") : ""));
                    // Act type 20001 shows the clock time of pushTime, falling back to startTime
                    // when pushTime is not positive. Otherwise a positive score is shown with its
                    // unit, and if neither applies the field is hidden; visibility is set in every
                    // branch because the view may be recycled.
                    if (act.getActType() == 20001) {
                        long time1 = (act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime());
                        holder1.time.setVisibility(View.VISIBLE);
                        holder1.time.setText(ymdhm.format(new Date(time1)).substring(10));
                    } else if (content2.getScore() > 0) {
                        holder1.time.setVisibility(View.VISIBLE);
                        holder1.time.setText(content2.getScore() + context.getString(R.string.score));
                    } else {
                        holder1.time.setVisibility(View.GONE);
                    }
                    // Each suffix is tested on its own because "docx" does not end with "doc", and
                    // so on; any unmatched extension shows the localized "other" label.
                    if (content2.getData().getData().endsWith("doc")
                            || content2.getData().getData().endsWith("docx")) {
                        holder1.dataType.setText("WORD");
                    } else if (content2.getData().getData().endsWith("xls") || content2.getData().getData().endsWith("xlsx")) {
                        holder1.dataType.setText("EXCEL");
                    } else if (content2.getData().getData().endsWith("ppt") || content2.getData().getData().endsWith("pptx")) {
                        holder1.dataType.setText("PPT");
                    } else if (content2.getData().getData().endsWith("pdf")) {
                        holder1.dataType.setText("PDF");
                    } else {
                        holder1.dataType.setText(context.getString(R.string.other));
                    }
                    // Shows the formatted size of the file on disk, or "0.00KB" when it is absent,
                    // followed by the remaining reading seconds when a required read time exists
                    // and has not been met. For example, needReadTime 30 and readedTime 12 append
                    // the nee_read label and "18 S".
                    if (file1.exists()) {
                        holder1.dataSize.setText(Utils.FormetFileSize(file1.length()) + (content2.getNeedReadTime()
                                > 0 && content2.getReadedTime() < content2.getNeedReadTime() ? context
                                .getString(R.string.nee_read)
                                + (content2.getNeedReadTime() - content2.getReadedTime())
                                + " S" : ""));
                    } else {
                        holder1.dataSize.setText("0.00KB" + (content2.getNeedReadTime()
                                > 0 && content2.getReadedTime() < content2.getNeedReadTime() ? context
                                .getString(R.string.nee_read)
                                + (content2.getNeedReadTime() - content2.getReadedTime())
                                + " S" : ""));
                    }
                }
                // Only two icons are used here: the unread drawable for a null content or a read
                // value of 0, and the no_need_read drawable otherwise.
                holder1.icons.setImageResource(content2 == null || content2.getReaded() == 0 ? resId1
                        : resId21);
                holder1.favorite.setImageResource(act.getIsFavorite() == 1 ?
                        R.drawable.s_favorited : favorite_no1);
                final ViewHolder1 finalHolder1 = holder1;
                // The listener is replaced on every bind, so a recycled view always toggles the
                // act now shown. A favorite value of 1 becomes 0 and any other value becomes 1,
                // the change is saved through the DB manager, and the icon is redrawn through the
                // captured holder.
                holder1.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1,iApp.getEachDBManager());
                        finalHolder1.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : favorite_no1);
                    }
                });
                // A read is submitted once the content is marked read and either needs no reading
                // time or has reached it. isSub blocks a repeat while the request is pending, and
                // subActReaded's callbacks clear it; if subActReaded sends nothing, the flag stays
                // set.
                if (content2 != null && content2.getReaded() != 0 && (content2.getNeedReadTime() == 0
                        || content2.getReadedTime() >= content2.getNeedReadTime())) {
                    if (!content2.isSub()) {
                        content2.setSub(true);
                        subActReaded(act, content2);
                    }
                }
                // Every act row type except TYPE7 hides the separator and indents its content by
                // 60 pixels, since setPadding takes raw pixels.
                v.findViewById(R.id.line_layout).setVisibility(View.GONE);
                v.findViewById(R.id.content_layout).setPadding(60, 0, 0, 0);
                break;
            // Image row. Its label depends on the content type, and its thumbnail comes from the
            // downloaded file, with a size check that can force a single re-download.
            case TYPE2:
                final int favorite_no = R.drawable.s_favorite_no;
                final int view_img_id = R.drawable.s_pic_loading;
                final int resId2 = R.drawable.s_no_read;
                final int resId3 = R.drawable.s_no_need_read;
                final Act act3 = (Act) getItem(position);
                act3.setStatus(iApp);
                final Content content3 = act3.getContent();
                // Same sequence-number rule as the file row: only act type 20000 gets a prefix.
                String seq_Num1 = act3.getActType() == 20000 ?
                        act3.getSeqNum() + "." : "";
                holder2.num2.setText(seq_Num1);
                String type_ = "";
                String title = (Utils.isNoEmpty(content3.getContentName()) ?
                        content3.getContentName().replaceFirst("\n", "") : "");
                // Type 24000 gets the green data label and submits the read as soon as it is
                // marked read, with no reading-time requirement here. Content types not listed
                // below leave the label empty.
                if (content3 != null && content3.getType() == 24000) {
                    type_ = "[" + context.getString(R.string.data) + "]" + "  ";
                    holder2.type2.setTextColor(Color.parseColor("#75EE83"));
                    if (content3.getReaded() != 0) {
                        if (!content3.isSub()) {
                            content3.setSub(true);
                            subActReaded(act3, content3);
                        }
                    }
                } else if (content3.getType() == 24001) {
                    holder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    // A score of 0 selects the wj label; otherwise allowMult == 1 selects
                    // mult_option and any other value selects only_option. groupMode 1 adds the
                    // group_debate label in parentheses. For example, score 5, allowMult 0 and
                    // groupMode 1 give "[only_option] (group_debate)".
                    type_ = content3.getScore() == 0 ? (act3.getGroupMode() ==
                            1 ? "[" + context.getString(R.string
                            .wj) + "] (" + context.getString(R.string
                            .group_debate) + ")  " : "[" + context.getString(R
                            .string.wj) + "]  ") : (content3.getAllowMult() == 1 ? (act3
                            .getGroupMode
                                    () == 1 ? "[" + context.getString(R.string
                            .mult_option) + "] (" + context.getString(R.string
                            .group_debate) + ")" : "[" + context.getString(R.string
                            .mult_option) + "]  ") : (act3.getGroupMode() ==
                            1 ? "[" + context.getString(R.string
                            .only_option) + "] (" + context.getString(R.string
                            .group_debate) + ")" : "[" + context.getString(R.string
                            .only_option) + "]  "));
                } else if (content3.getType() == 24002) {
                    holder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_ = act3.getGroupMode() == 1 ? "[" + context.getString(R.string
                            .reply_t) + "] (" + context.getString(R.string
                            .group_debate) + ")  " : "[" + context.getString(R.string
                            .reply_t) + "]  ";
                } else if (content3.getType() == 24007) {//辩论
                    holder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_ = "[" + context.getString(R.string
                            .debate) + "]  ";
                }

                holder2.type2.setText(type_);
                holder2.numTitle.setText(title);

                // Same time rule as the file row: the clock for act type 20001, otherwise a
                // positive score, otherwise hidden.
                if (act3.getActType() == 20001) {
                    long time = (act3.getPushTime() > 0 ? act3.getPushTime() : act3.getStartTime());
                    holder2.time.setVisibility(View.VISIBLE);
                    holder2.time.setText(ymdhm.format(new Date(time)).substring(10));
                } else if (content3.getScore() > 0) {
                    holder2.time.setVisibility(View.VISIBLE);
                    holder2.time.setText(content3.getScore() + context.getString(R.string.score));
                } else {
                    holder2.time.setVisibility(View.GONE);
                }
                Utils.makeDir(coursePath + "/" + act3.getCourseId() + "/actFile");
                final File file = new File(coursePath + "/" + act3.getCourseId() + "/actFile/"
                        + content3.getData().getDataId() + "." + content3.getData().getData());

                // A file that exists and is not being downloaded is shown only when its length
                // equals the expected dataLen, or when dataLen is 0, meaning there is nothing to
                // compare. Glide keeps no disk cache copy here; the downloaded file itself serves
                // as the cache.
                if (file.exists() && !content3.isDown()) {
                    if (file.length() == content3.getData().getDataLen() || content3.getData().getDataLen() == 0) {
                        Glide.with(iApp.getAppContext()).load(file
                        ).error(view_img_id).centerCrop().placeholder(view_img_id).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder2.dataImg);
                    } else {
                        // A length mismatch counts as a bad file: it is deleted and fetched again.
                        // setNoDown(true) limits this to once per act, so a file that keeps
                        // arriving at the wrong size does not loop.
                        if (!act3.isNoDown()) {
                            Utils.deleteDir(file);
                            if (content3.getData().getDataId() > 0 && act3.getIsdel() == 0) {
                                act3.setNoDown(true);
                                content3.setDown(true);
                                downFile(file, content3);
                            }
                        }
                    }
                } else {
                    // While a download is in flight the placeholder is shown. When the file is
                    // absent and no download is running, the placeholder is shown and a download
                    // starts; the handler refresh after it completes rebinds the row to load the
                    // real image.
                    if (file.exists()) {
                        Glide.with(iApp.getAppContext()).load(view_img_id).error(view_img_id).placeholder(view_img_id).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder2.dataImg);
                    } else {
                        if (!content3.isDown()) {
                            Glide.with(iApp.getAppContext()).load(view_img_id).error(view_img_id).placeholder(view_img_id).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder2.dataImg);
                            if (content3.getData().getDataId() > 0 && act3.getIsdel() == 0) {
                                content3.setDown(true);
                                act3.setNoDown(true);
                                downFile(file, content3);
                            }
                        }
                    }
                }
                holder2.favorite.setImageResource(act3.getIsFavorite() == 1 ?
                        R.drawable.s_favorited : favorite_no);
                final ViewHolder2 finalHolder2 = holder2;
                holder2.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act3.setFavorite(act3.getIsFavorite() == 1 ? 0 : 1,iApp.getEachDBManager());
                        finalHolder2.favorite.setImageResource(act3.getIsFavorite() == 1 ? R.drawable.s_favorited : favorite_no);
                    }
                });
                // Read values 0 through 9 each have an icon; any other value leaves the icon the
                // recycled view already had.
                if (content3.getReaded() == 0) {//未阅读
                    holder2.icons.setImageResource(R.drawable.s_no_read);

                } else if (content3.getReaded() == 1) {//未答
                    holder2.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content3.getReaded() == 2) {//已答
                    holder2.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content3.getReaded() == 3) {//未批
                    holder2.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content3.getReaded() == 4) {//错误没查看
                    holder2.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content3.getReaded() == 5) {//错误查看
                    holder2.icons.setImageResource(R.drawable.s_error);
                } else if (content3.getReaded() == 6) {//半对没有查看
                    holder2.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content3.getReaded() == 7) {//半对查看
                    holder2.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content3.getReaded() == 8) {//全对没有查看
                    holder2.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content3.getReaded() == 9) {//全对查看
                    holder2.icons.setImageResource(R.drawable.s_correct);
                }
                // For type 24000 the state icon set above is replaced, because data rows only
                // distinguish unread from read.
                if (content3.getType() == 24000) {
                    holder2.icons.setImageResource(content3.getReaded() == 0 ?
                            resId2 : resId3);
                }
                // The extension is shown in upper case, e.g. "jpg" becomes "JPG".
                holder2.type.setText(content3.getData().getData().toUpperCase());
                if (file.exists()) {
                    holder2.size.setText(Utils.FormetFileSize(file.length()));
                } else {
                    holder2.size.setText("0.00KB");
                }
                v.findViewById(R.id.line_layout).setVisibility(View.GONE);
                v.findViewById(R.id.content_layout).setPadding(60, 0, 0, 0);
                break;
            // Text row. For storage type 25000 the text comes from a downloaded file and the row
            // shows the content name; for other storage types the data string itself is the text
            // shown.
            case TYPE3:
                final int favorite_no2 = R.drawable.s_favorite_no;
                final int resId4 = R.drawable.s_no_read;
                final int resId5 = R.drawable.s_no_need_read;
                final Act act5 = (Act) getItem(position);
                act5.setStatus(iApp);
                final Content content5 = act5.getContent();
                final String seq_Num2 = act5.getActType() == 20000 ?
                        act5.getSeqNum() + "." : "";
                holder3.num2.setText(seq_Num2);

                String type_2 = "";
                String title2 = (Utils.isNoEmpty(content5.getContentName()) ?
                        content5.getContentName().replaceFirst("\n", "") : "");
                // Uses the same labelling scheme as the image row. Each branch checks content5 for
                // null here, but the title line above has already read it.
                if (content5 != null && content5.getType() == 24000) {
                    type_2 = "[" + context.getString(R.string.data) + "]" + "  ";
                    holder3.type2.setTextColor(Color.parseColor("#75EE83"));
                    if (content5.getReaded() != 0) {
                        if (!content5.isSub()) {
                            content5.setSub(true);
                            subActReaded(act5, content5);
                        }
                    }
                } else if (content5 != null && content5.getType() == 24001) {
                    holder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_2 = content5.getScore() == 0 ? (act5.getGroupMode() ==
                            1 ? "[" + context.getString(R.string
                            .wj) + "] (" + context.getString(R.string
                            .group_debate) + ")  " : "[" + context.getString(R
                            .string.wj) + "]  ") : (content5.getAllowMult() == 1 ? (act5
                            .getGroupMode
                                    () == 1 ? "[" + context.getString(R.string
                            .mult_option) + "] (" + context.getString(R.string
                            .group_debate) + ")" : "[" + context.getString(R.string
                            .mult_option) + "]  ") : (act5.getGroupMode() ==
                            1 ? "[" + context.getString(R.string
                            .only_option) + "] (" + context.getString(R.string
                            .group_debate) + ")" : "[" + context.getString(R.string
                            .only_option) + "]  "));

                } else if (content5 != null && content5.getType() == 24002) {
                    holder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_2 = act5.getGroupMode() == 1 ? "[" + context.getString(R.string
                            .reply_t) + "] (" + context.getString(R.string
                            .group_debate) + ")  " : "[" + context.getString(R.string
                            .reply_t) + "]  ";
                } else if (content5 != null && content5.getType() == 24007) {//辩论
                    holder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_2 = "[" + context.getString(R.string
                            .debate) + "]  ";
                }

                holder3.type2.setText(type_2);
                holder3.numTitle.setText(title2);
                if (act5.getActType() == 20001) {
                    long time1 = (act5.getPushTime() > 0 ? act5.getPushTime() : act5.getStartTime());
                    holder3.time.setVisibility(View.VISIBLE);
                    holder3.time.setText(ymdhm.format(new Date(time1)).substring(10));
                } else if (content5.getScore() > 0) {
                    holder3.time.setVisibility(View.VISIBLE);
                    holder3.time.setText(content5.getScore() + context.getString(R.string.score));
                } else {
                    holder3.time.setVisibility(View.GONE);
                }
                // A local path and a download exist only for storage type 25000; rows of any other
                // storage type never touch the disk.
                if (content5.getData().getStorageType() == 25000) {
                    Utils.makeDir(coursePath + "/" + act5.getCourseId() + "/actFile");
                    final File file2 = new File(coursePath + "/" + act5.getCourseId() + "/actFile/"
                            + content5.getData().getDataId() + "." + content5.getData().getData());
                    // Downloads when the file is absent, no download is running and the data id is
                    // positive. Unlike the file row, the act's isdel value is not checked here.
                    if (!file2.exists() && !content5.isDown() && content5.getData().getDataId() > 0) {
                        content5.setDown(true);
                        downFile(file2, content5);
                    }
                }
                // Leading newlines are removed only once, by replaceFirst, so only the first
                // newline goes; later newlines in the text stay.
                if (content5.getData().getStorageType() == 25000) {
                    if (content5.getContentName() != null) {
                        holder3.dataTxt.setText(content5.getContentName().replaceFirst("\n", ""));
                    }
                } else {
                    if (content5.getData().getData() != null) {
                        holder3.dataTxt.setText(content5.getData().getData().replaceFirst("\n", ""));
                    }
                }
                holder3.favorite.setImageResource(act5.getIsFavorite() == 1 ?
                        R.drawable.s_favorited : favorite_no2);
                final ViewHolder3 finalHolder3 = holder3;
                holder3.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act5.setFavorite(act5.getIsFavorite() == 1 ? 0 : 1,iApp.getEachDBManager());
                        finalHolder3.favorite.setImageResource(act5.getIsFavorite() == 1 ? R.drawable.s_favorited : favorite_no2);
                    }
                });


                if (content5.getReaded() == 0) {//未阅读
                    holder3.icons.setImageResource(R.drawable.s_no_read);

                } else if (content5.getReaded() == 1) {//未答
                    holder3.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content5.getReaded() == 2) {//已答
                    holder3.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content5.getReaded() == 3) {//未批
                    holder3.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content5.getReaded() == 4) {//错误没查看
                    holder3.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content5.getReaded() == 5) {//错误查看
                    holder3.icons.setImageResource(R.drawable.s_error);
                } else if (content5.getReaded() == 6) {//半对没有查看
                    holder3.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content5.getReaded() == 7) {//半对查看
                    holder3.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content5.getReaded() == 8) {//全对没有查看
                    holder3.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content5.getReaded() == 9) {//全对查看
                    holder3.icons.setImageResource(R.drawable.s_correct);
                }

                if (content5.getType() == 24000) {
                    holder3.icons.setImageResource(content5.getReaded() == 0 ?
                            resId4 : resId5);
                }
                v.findViewById(R.id.line_layout).setVisibility(View.GONE);
                v.findViewById(R.id.content_layout).setPadding(60, 0, 0, 0);
                break;
            // Paper or group-work row for content types 24003 and 24012, showing how many
            // questions it holds and their total score. The sub-contents are read from the
            // database on each bind.
            case TYPE4:
                final int favorite_no3 = R.drawable.s_favorite_no;
                final int resId6 = R.drawable.s_no_read;
                final int resId7 = R.drawable.s_no_need_read;
                final Act act6 = (Act) getItem(position);
                act6.setStatus(iApp);
                final Content content6 = act6.getContent();
                if (content6 != null && (content6.getType() == 24003 || content6.getType() == 24012)) {
                    String seq_Num3 = act6.getActType() == 20000 ?
                            act6.getSeqNum() + "." : "";
                    holder4.num2.setText(seq_Num3);
                    holder4.type2.setText("[" + context.getString(R.string.paper) + "]" + "  ");
                    holder4.type2.setTextColor(Color.parseColor("#EE737F"));
                    holder4.numTitle.setText((Utils.isNoEmpty(content6.getContentName()) ?
                            content6.getContentName().replaceFirst("\n", "") : ""));
                    final List<Content> contents = content6.getContents(iApp.getEachDBManager());
                    // Group work shows only the questions assigned to the user's group. If the
                    // group number is still unknown and the act has a group id, getGroupNum
                    // fetches it in the background and this bind shows the unfiltered list.
                    if (content6.getType() == 24012) {
                        holder4.type2.setText("[" + context.getString(R.string.group_work) + "]" + "  ");
                        if (act6.getGroupNum() <= 0 && act6.getGroupId() > 0) {
                            getGroupNum(act6);
                        } else {
                            String nums = "";
                            List<ActGroup> actgroups = act6.getActGroups(iApp.getEachDBManager());
                            if (actgroups != null) {
                                for (int l = 0; l < actgroups.size(); l++) {
                                    if (actgroups.get(l).getGroupNum() == act6.getGroupNum()) {
                                        nums = actgroups.get(l).getNums();
                                        break;
                                    }
                                }
                                // nums is a comma-separated list of question sequence numbers, and
                                // parts that fail to parse are skipped. For example, nums "1,3"
                                // keeps the questions with seqNum 1 and 3. If no group matches,
                                // nums stays empty, every question is removed, and the row shows 0
                                // questions.
                                String[] numsArray = nums.split(",");
                                List<Integer> numList = new ArrayList<>();
                                for (int l = 0; l < numsArray.length; l++) {
                                    try {
                                        numList.add(Integer.parseInt(numsArray[l]));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                for (int l = 0; l < contents.size(); l++) {
                                    if (!numList.contains(contents.get(l).getSeqNum())) {
                                        contents.remove(l);
                                        // Stepping back after a removal keeps the element that
                                        // moved into this index from being skipped.
                                        l--;
                                    }
                                }
                            }
                        }
                    }
                    // The score and the count are computed after filtering, so group work shows
                    // only its group's share. For example, kept questions worth 10 and 20 show 30
                    // plus the score unit, with a count of 2.
                    int total = 0;
                    for (int j = 0; j < contents.size(); j++) {
                        total += contents.get(j).getScore();
                    }
                    holder4.score.setText(total + context.getString(R.string.score));
                    holder4.cnt.setText(contents.size() + context.getString(R.string.q_cnt));
                    // Unlike the other rows, there is no score fallback here, since the score
                    // field already holds the total.
                    if (act6.getActType() == 20001) {
                        long time2 = (act6.getPushTime() > 0 ? act6.getPushTime() : act6
                                .getStartTime());
                        holder4.time.setVisibility(View.VISIBLE);
                        holder4.time.setText(ymdhm.format(new Date(time2)).substring(10));
                    } else {
                        holder4.time.setVisibility(View.GONE);
                    }
                    holder4.favorite.setImageResource(act6.getIsFavorite() == 1 ?
                            R.drawable.s_favorited : favorite_no3);
                    final ViewHolder4 finalHolder4 = holder4;
                    holder4.favorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act6.setFavorite(act6.getIsFavorite() == 1 ? 0 : 1,iApp.getEachDBManager());
                            finalHolder4.favorite.setImageResource(act6.getIsFavorite() == 1 ? R.drawable.s_favorited : favorite_no3);
                        }
                    });

                    holder4.icons.setImageResource(content6.getReaded() == 0 ?
                            resId6 : resId7);
                }
                v.findViewById(R.id.line_layout).setVisibility(View.GONE);
                v.findViewById(R.id.content_layout).setPadding(60, 0, 0, 0);
                break;
            case TYPE5:
                // The header text is cut from fixed positions in the title's date string:
                // characters 0–4 give the year, 5–7 the month and 8 onward the day, each followed
                // by its localized unit. The string must therefore have at least 8 characters,
                // with separators at index 4 and 7.
                NewMarkedTitle markedTitle = (NewMarkedTitle) getItem(position);
                holder5.lessonTitle.setText(markedTitle.getDate().substring(0, 4) + context
                        .getString(R.string.year) + markedTitle.getDate()
                        .substring(5, 7) + context.getString(R.string.month) + markedTitle.getDate()
                        .substring(8) + context.getString(R.string.day));
                break;
            // Video row. It shows a frame from the downloaded file, or a loading indicator while
            // the file is being fetched.
            case TYPE6:
                final int favorite_no4 = R.drawable.s_favorite_no;
                final int resId8 = R.drawable.s_no_read;
                final int resId9 = R.drawable.s_no_need_read;
                final Act act8 = (Act) getItem(position);
                act8.setStatus(iApp);
                final Content content8 = act8.getContent();
                String seq_Num4 = act8.getActType() == 20000 ?
                        act8.getSeqNum() + "." : "";
                holder6.num2.setText(seq_Num4);

                String type_3 = "";
                String title3 = (Utils.isNoEmpty(content8.getContentName()) ?
                        content8.getContentName().replaceFirst("\n", "") : "");
                // Type 24000 gets a blue video label and submits the read once it is marked read;
                // the other types use the same labels as the image row.
                if (content8 != null && content8.getType() == 24000) {
                    holder6.type2.setTextColor(Color.parseColor("#77C4FA"));
                    type_3 = "[" + context.getString(R.string.video) + "]" + "  ";
                    if (content8.getReaded() != 0) {
                        if (!content8.isSub()) {
                            content8.setSub(true);
                            subActReaded(act8, content8);
                        }
                    }
                } else if (content8.getType() == 24001) {
                    holder6.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_3 = content8.getScore() == 0 ? (act8.getGroupMode() ==
                            1 ? "[" + context.getString(R.string
                            .wj) + "] (" + context.getString(R.string
                            .group_debate) + ")  " : "[" + context.getString(R
                            .string.wj) + "]  ") : (content8.getAllowMult() == 1 ? (act8
                            .getGroupMode
                                    () == 1 ? "[" + context.getString(R.string
                            .mult_option) + "] (" + context.getString(R.string
                            .group_debate) + ")" : "[" + context.getString(R.string
                            .mult_option) + "]  ") : (act8.getGroupMode() ==
                            1 ? "[" + context.getString(R.string
                            .only_option) + "] (" + context.getString(R.string
                            .group_debate) + ")" : "[" + context.getString(R.string
                            .only_option) + "]  "));
                } else if (content8.getType() == 24002) {
                    holder6.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_3 = act8.getGroupMode() == 1 ? "[" + context.getString(R.string
                            .reply_t) + "] (" + context.getString(R.string
                            .group_debate) + ")  " : "[" + context.getString(R.string
                            .reply_t) + "]  ";
                } else if (content8.getType() == 24007) {//辩论
                    holder6.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_3 = "[" + context.getString(R.string
                            .debate) + "]  ";
                }

                holder6.type2.setText(type_3);
                holder6.numTitle.setText(title3);
                // Starts from the loading state; the branches below switch to the frame only when
                // there is a file to show or a downloadable id.
                holder6.dataVideo.setVisibility(View.GONE);
                holder6.videoLoading.setVisibility(View.VISIBLE);
                Utils.makeDir(coursePath + "/" + act8.getCourseId() + "/actFile");
                final File file4 = new File(coursePath + "/" + act8.getCourseId() + "/actFile/"
                        + content8.getData().getDataId() + "." + content8.getData().getData());
                // Glide loads the local file into dataVideo only when the file exists and is not
                // being downloaded.
                if (file4.exists() && !content8.isDown()) {
                    holder6.dataVideo.setVisibility(View.VISIBLE);
                    holder6.dataVideo2.setVisibility(View.VISIBLE);
                    holder6.videoLoading.setVisibility(View.GONE);
                    Glide.with(iApp.getAppContext())
                            .load(file4)
                            .placeholder(R.drawable.s_video_loading)
                            .into(holder6.dataVideo);
                } else {
                    if (content8.isDown()) {
                        holder6.dataVideo.setVisibility(View.GONE);
                        holder6.dataVideo2.setVisibility(View.GONE);
                        holder6.videoLoading.setVisibility(View.VISIBLE);
                    } else {
                        // A positive data id with no file and no download running shows the video
                        // views instead of the loader, but this row type never starts a download
                        // itself.
                        if (!content8.isDown() && content8.getData().getDataId() > 0) {
                            holder6.dataVideo.setVisibility(View.VISIBLE);
                            holder6.dataVideo2.setVisibility(View.VISIBLE);
                            holder6.videoLoading.setVisibility(View.GONE);

                        }
                    }
                }
                if (act8.getActType() == 20001) {
                    long time1 = (act8.getPushTime() > 0 ? act8.getPushTime() : act8.getStartTime());
                    holder6.time.setVisibility(View.VISIBLE);
                    holder6.time.setText(ymdhm.format(new Date(time1)).substring(10));
                } else if (content8.getScore() > 0) {
                    holder6.time.setVisibility(View.VISIBLE);
                    holder6.time.setText(content8.getScore() + context.getString(R.string.score));
                } else {
                    holder6.time.setVisibility(View.GONE);
                }
                holder6.favorite.setImageResource(act8.getIsFavorite() == 1 ?
                        R.drawable.s_favorited : favorite_no4);
                final ViewHolder6 finalHolder6 = holder6;
                holder6.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act8.setFavorite(act8.getIsFavorite() == 1 ? 0 : 1,iApp.getEachDBManager());
                        finalHolder6.favorite.setImageResource(act8.getIsFavorite() == 1 ? R.drawable.s_favorited : favorite_no4);
                    }
                });

                if (content8.getReaded() == 0) {//未阅读
                    holder6.icons.setImageResource(R.drawable.s_no_read);

                } else if (content8.getReaded() == 1) {//未答
                    holder6.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content8.getReaded() == 2) {//已答
                    holder6.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content8.getReaded() == 3) {//未批
                    holder6.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content8.getReaded() == 4) {//错误没查看
                    holder6.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content8.getReaded() == 5) {//错误查看
                    holder6.icons.setImageResource(R.drawable.s_error);
                } else if (content8.getReaded() == 6) {//半对没有查看
                    holder6.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content8.getReaded() == 7) {//半对查看
                    holder6.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content8.getReaded() == 8) {//全对没有查看
                    holder6.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content8.getReaded() == 9) {//全对查看
                    holder6.icons.setImageResource(R.drawable.s_correct);
                }
                if (content8.getType() == 24000) {
                    holder6.icons.setImageResource(content8.getReaded() == 0 ?
                            resId8 : resId9);
                }
                // The extension appears in upper case next to the size, which is "0.00KB" when the
                // file is absent.
                holder6.type.setText(content8.getData().getData().toUpperCase());
                if (file4.exists()) {
                    holder6.size.setText(Utils.FormetFileSize(file4.length()));
                } else {
                    holder6.size.setText("0.00KB");
                }
                v.findViewById(R.id.line_layout).setVisibility(View.GONE);
                v.findViewById(R.id.content_layout).setPadding(60, 0, 0, 0);
                break;
            // Self-made test row, used for act type 20005. It shows no sequence number, clears the
            // earned score, shows option and reply counts, and always shows the no_need_read icon.
            case TYPE7:
                final Act act9 = (Act) getItem(position);
                act9.setStatus(iApp);
                final Content content9 = act9.getContent();
                holder7.type2.setText(" [" + context.getString(R.string.my_test) + "]  ");
                holder7.type2.setTextColor(Color.parseColor("#EE737F"));
                holder7.numTitle.setText((Utils.isNoEmpty(content9.getContentName()) ?
                        content9.getContentName().replaceFirst("\n", "") : ""));
                holder7.gotScore.setText("");
                holder7.optionNum.setText(context.getString(R.string.option) + "(" + content9.getOptionNum() + ")");
                holder7.replyNum.setText(context.getString(R.string.reply_t) + "(" + content9.getReplyNum() + ")");
                // A positive score is shown as a percentage (60 gives "60%"); zero or less shows
                // the no_have label. The time limit is shown as a raw number on the same rule.
                holder7.needScore.setText(content9.getScore() > 0 ? content9.getScore() + "%" : context
                        .getString(R.string.no_have));
                holder7.limitTime.setText(act9.getLimitTime() > 0 ? act9.getLimitTime() + "" : context
                        .getString(R.string.no_have));


                holder7.favorite.setImageResource(act9.getIsFavorite() == 1 ? R.drawable.s_favorited
                        : R.drawable.s_favorite_no);
                final ViewHolder7 finalHolder7 = holder7;
                holder7.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act9.setFavorite(act9.getIsFavorite() == 1 ? 0 : 1,iApp.getEachDBManager());
                        finalHolder7.favorite.setImageResource(act9.getIsFavorite() == 1 ? R.drawable.s_favorited
                                : R.drawable.s_favorite_no);
                    }
                });
                // This row keeps its line_layout and padding exactly as the layout defines them,
                // because the shared hide-and-indent step is not applied here.
                holder7.icons.setImageResource(R.drawable.s_no_need_read);

                break;
            // Task row for content type 24006. It totals the scores of the sub-contents from
            // getContents(), the overload that takes no DB manager, and shows their count; no
            // group filtering applies.
            case TYPE8:
                final int resId20 = R.drawable.s_no_read;
                final int resId22 = R.drawable.s_no_need_read;
                final Act act10 = (Act) getItem(position);
                act10.setStatus(iApp);
                final Content content10 = act10.getContent();
                if (content10 != null && content10.getType() == 24006) {
                    String seq_Num5 = act10.getActType() == 20000 ?
                            act10.getSeqNum() + "." : "";
                    holder8.num2.setText(seq_Num5);
                    holder8.type2.setText("[" + context.getString(R.string.task) + "]" + "  ");
                    holder8.type2.setTextColor(Color.parseColor("#EE737F"));
                    // The name is shown as stored, without the leading-newline removal the other
                    // rows apply.
                    holder8.numTitle.setText((Utils.isNoEmpty(content10.getContentName()) ?
                            content10.getContentName() : ""));
                    List<Content> contents5 = content10.getContents();
                    int total = 0;
                    for (int j = 0; j < contents5.size(); j++) {
                        total += contents5.get(j).getScore();
                    }
                    holder8.score.setText(total + context.getString(R.string.score));
                    holder8.cnt.setText(contents5.size() + context.getString(R.string.q_cnt));
                    if (act10.getActType() == 20001) {
                        long time1 = (act10.getPushTime() > 0 ? act10.getPushTime() : act10
                                .getStartTime());
                        holder8.time.setVisibility(View.VISIBLE);
                        holder8.time.setText(ymdhm.format(new Date(time1)).substring(10));
                    } else {
                        holder8.time.setVisibility(View.GONE);
                    }
                    holder8.favorite.setImageResource(act10.getIsFavorite() == 1 ?
                            R.drawable.s_favorited : R.drawable.s_favorite_no);
                    final ViewHolder8 finalHolder8 = holder8;
                    holder8.favorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act10.setFavorite(act10.getIsFavorite() == 1 ? 0 : 1,iApp.getEachDBManager());
                            finalHolder8.favorite.setImageResource(act10.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                        }
                    });
                    holder8.icons.setImageResource(content10.getReaded() == 0 ?
                            resId20 : resId22);
                }
                v.findViewById(R.id.line_layout).setVisibility(View.GONE);
                v.findViewById(R.id.content_layout).setPadding(60, 0, 0, 0);
                break;
            // H5 row. It uses the data label scheme, downloads only for storage type 25000, and
            // always shows the localized h5 type label.
            case TYPE9:
                final int favorite_no6 = R.drawable.s_favorite_no;
                final int resId10 = R.drawable.s_no_read;
                final int resId11 = R.drawable.s_no_need_read;
                final Act act11 = (Act) getItem(position);
                act11.setStatus(iApp);
                final Content content11 = act11.getContent();
                String seq_Num6 = act11.getActType() == 20000 ?
                        act11.getSeqNum() + "." : "";
                holder9.num2.setText(seq_Num6);
                String type_4 = "";
                String title4 = (Utils.isNoEmpty(content11.getContentName()) ?
                        content11.getContentName().replaceFirst("\n", "") : "");
                if (content11 != null && content11.getType() == 24000) {
                    type_4 = "[" + context.getString(R.string.data) + "]" + "  ";
                    holder9.type2.setTextColor(Color.parseColor("#75EE83"));
                    if (content11.getReaded() != 0) {
                        if (!content11.isSub()) {
                            content11.setSub(true);
                            subActReaded(act11, content11);
                        }
                    }
                } else if (content11.getType() == 24001) {
                    holder9.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_4 = content11.getScore() == 0 ? (act11.getGroupMode() ==
                            1 ? "[" + context.getString(R.string
                            .wj) + "] (" + context.getString(R.string
                            .group_debate) + ")  " : "[" + context.getString(R
                            .string.wj) + "]  ") : (content11.getAllowMult() == 1 ? (act11
                            .getGroupMode
                                    () == 1 ? "[" + context.getString(R.string
                            .mult_option) + "] (" + context.getString(R.string
                            .group_debate) + ")" : "[" + context.getString(R.string
                            .mult_option) + "]  ") : (act11.getGroupMode() ==
                            1 ? "[" + context.getString(R.string
                            .only_option) + "] (" + context.getString(R.string
                            .group_debate) + ")" : "[" + context.getString(R.string
                            .only_option) + "]  "));

                } else if (content11.getType() == 24002) {
                    holder9.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_4 = act11.getGroupMode() == 1 ? "[" + context.getString(R.string
                            .reply_t) + "] (" + context.getString(R.string
                            .group_debate) + ")  " : "[" + context.getString(R.string
                            .reply_t) + "]  ";
                } else if (content11.getType() == 24007) {//辩论
                    holder9.type2.setTextColor(Color.parseColor("#EE737F"));
                    type_4 = "[" + context.getString(R.string
                            .debate) + "]  ";
                }

                holder9.type2.setText(type_4);
                holder9.numTitle.setText(title4);
                if (act11.getActType() == 20001) {
                    long time1 = (act11.getPushTime() > 0 ? act11.getPushTime() : act11.getStartTime());
                    holder9.time.setVisibility(View.VISIBLE);
                    holder9.time.setText(ymdhm.format(new Date(time1)).substring(10));
                } else if (content11.getScore() > 0) {
                    holder9.time.setVisibility(View.VISIBLE);
                    holder9.time.setText(content11.getScore() + context.getString(R.string.score));
                } else {
                    holder9.time.setVisibility(View.GONE);
                }
                // Stays null for storage types other than 25000, and the size text below uses that
                // to choose its source.
                File file3 = null;
                if (content11.getData().getStorageType() == 25000) {
                    Utils.makeDir(coursePath + "/" + act11.getCourseId() + "/actFile");
                    file3 = new File(coursePath + "/" + act11.getCourseId() + "/actFile/"
                            + content11.getData().getDataId() + "." + content11.getData().getData());
                    if (!content11.isDown() && !file3.exists()) {
                        if (act11 != null && act11.getIsdel() == 0) {
                            if (content11.getData().getDataId() > 0) {
                                content11.setDown(true);
                                downFile(file3, content11);
                            }
                        }
                    }
                }
                holder9.favorite.setImageResource(act11.getIsFavorite() == 1 ?
                        R.drawable.s_favorited : favorite_no6);
                final ViewHolder9 finalHolder9 = holder9;
                holder9.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act11.setFavorite(act11.getIsFavorite() == 1 ? 0 : 1,iApp.getEachDBManager());
                        finalHolder9.favorite.setImageResource(act11.getIsFavorite() == 1 ? R.drawable.s_favorited : favorite_no6);
                    }
                });

                if (content11.getReaded() == 0) {//未阅读
                    holder9.icons.setImageResource(R.drawable.s_no_read);

                } else if (content11.getReaded() == 1) {//未答
                    holder9.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content11.getReaded() == 2) {//已答
                    holder9.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content11.getReaded() == 3) {//未批
                    holder9.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content11.getReaded() == 4) {//错误没查看
                    holder9.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content11.getReaded() == 5) {//错误查看
                    holder9.icons.setImageResource(R.drawable.s_error);
                } else if (content11.getReaded() == 6) {//半对没有查看
                    holder9.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content11.getReaded() == 7) {//半对查看
                    holder9.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content11.getReaded() == 8) {//全对没有查看
                    holder9.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content11.getReaded() == 9) {//全对查看
                    holder9.icons.setImageResource(R.drawable.s_correct);
                }
                if (content11.getType() == 24000) {
                    holder9.icons.setImageResource(content11.getReaded() == 0 ?
                            resId10 : resId11);
                }
                holder9.dataType.setText(context.getString(R.string.h5));
                // When a path was built, the size is the file's length, which File.length()
                // reports as 0 for a missing file. Otherwise the number of characters in the data
                // string is formatted as a size. Either way the remaining reading seconds are
                // appended on the same rule as the file row.
                if (file3 != null) {
                    holder9.dataSize.setText(Utils.FormetFileSize(file3.length()) + (content11.getNeedReadTime()
                            > 0 && content11.getReadedTime() < content11.getNeedReadTime() ? context
                            .getString(R.string.nee_read)
                            + (content11.getNeedReadTime() - content11.getReadedTime())
                            + " S" : ""));
                } else {
                    holder9.dataSize.setText(Utils.FormetFileSize(content11.getData().getData().length()) + (content11.getNeedReadTime()
                            > 0 && content11.getReadedTime() < content11.getNeedReadTime() ? context
                            .getString(R.string.nee_read)
                            + (content11.getNeedReadTime() - content11.getReadedTime())
                            + " S" : ""));
                }

                v.findViewById(R.id.line_layout).setVisibility(View.GONE);
                v.findViewById(R.id.content_layout).setPadding(60, 0, 0, 0);
                break;
        }
        return v;
    }

    /**
     * Sends a "viewed" answer only when the act is not yet submitted. The answer is a short-text
     * data resource with id 0, wrapped by Utils.centerToBytes under request code 501046. On
     * success the act is saved as submitted; on either outcome content's isSub is cleared, so a
     * failed send can be retried on a later bind.
     */
    private void subActReaded(Act act, Content content) {
        if (act.getIsSub() == 0) {
            StudentProto.SubmitActAnswerReq.Builder req = StudentProto.SubmitActAnswerReq.newBuilder();
            StudentProto.ActAnswerPb.Builder pb = StudentProto.ActAnswerPb.newBuilder();
            long actKey = 0;
            // An act id that is not a number ends the method without a request, leaving the
            // caller's isSub flag set.
            try {
                actKey = Long.parseLong(act.getActId());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            pb.setActId(actKey);
            // The content id comes from act.getContent(), which every caller also passes in as
            // content.
            pb.setContentId(Long.parseLong(act.getContent().getContentId()));
            CommunalProto.DataResourcePb.Builder drpb = CommunalProto.DataResourcePb.newBuilder();
            drpb.setId(0);
            drpb.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            drpb.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            drpb.setData("已看");
            pb.setAnswer(drpb.build());
            req.setAnswer(pb);
            HashMap<String, Object> map = Utils.centerToBytes(501046, req.build().toByteArray());
            MyHttpUtils.getInstance().request(iApp, map, StudentProto.SubmitActAnswerRes.class,
                    new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
                        @Override
                        public void onSuccess(StudentProto.SubmitActAnswerRes data) {
                            act.setSub(iApp.getEachDBManager());
                            content.setSub(false);
                        }

                        @Override
                        public void onFailed(int code) {
                            content.setSub(false);
                        }
                    });

        }
    }

    /**
     * Requests the file by data id under request code 200002 and writes it to the given path. On
     * success the in-flight flag is cleared and message 1 makes the handler refresh the list, so
     * the row rebinds with the file present. On failure the partly written file is deleted and the
     * flag cleared, without a refresh.
     */
    private void downFile(final File file, final Content content) {
        HashMap<String, Object> map = Utils.centerToBytes(200002,
                CommunalProto.FileDownload.newBuilder().setId(content.getData().getDataId()).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                content.setDown(false);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed() {
                file.delete();
                content.setDown(false);
            }
        });
    }

    /**
     * Asks for the act's groups under request code 407002 and saves as the act's group number the
     * number of the first member entry whose student ids include the user's own id. The break
     * leaves only the member loop. Nothing refreshes the list afterwards, so the filtered question
     * count appears on a later bind; failures are ignored.
     */
    private void getGroupNum(final Act act) {
        HashMap<String, Object> map = Utils.centerToBytes(407002, CommunalProto.GetRGroupReq.newBuilder().setGroupsId(act.getGroupId()).build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, CommunalProto.GetRGroupRes.class, new MyHttpUtils.OnDataListener<CommunalProto.GetRGroupRes>() {
            @Override
            public void onSuccess(CommunalProto.GetRGroupRes data) {
                for (int j = 0; j < data.getGroupsCount(); j++) {
                    CommunalProto.RGroupPb group = data.getGroups(j);
                    if (group.getGroupId() == act.getGroupId()) {
                        for (int k = 0; k < group.getMembersCount(); k++) {
                            CommunalProto.RGroupMemberPb groupm = group.getMembers(k);
                            if (groupm.getStudentIdsList().contains(iApp.getOwnId())) {
                                act.setGroupNum(groupm.getNum(), iApp.getEachDBManager());
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code) {

            }
        });
    }

    /**
     * Holder for the file row layout, whose fields ButterKnife fills from the view's ids at
     * construction. Every annotated id must exist in s_act_office_item2.
     */
    static class ViewHolder1 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.data_type)
        TextView dataType;
        @InjectView(R.id.data_size)
        TextView dataSize;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder1(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the image row, bound to s_act_img_item2; dataImg receives the thumbnail and size
     * holds the formatted file size.
     */
    static class ViewHolder2 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.data_img)
        ImageView dataImg;
        @InjectView(R.id.size)
        TextView size;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;


        ViewHolder2(View v) {
            ButterKnife.inject(this, v);
        }
    }

    /**
     * Holder for the text row, bound to s_act_txt_item2; dataTxt shows either the content name or
     * the inline data.
     */
    static class ViewHolder3 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.data_txt)
        TextView dataTxt;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder3(View v) {
            ButterKnife.inject(this, v);
        }
    }

    /**
     * Holder for the paper and group-work row, bound to s_act_paper_item2; score and cnt show the
     * totals of the possibly filtered question list.
     */
    static class ViewHolder4 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.cnt)
        TextView cnt;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.score)
        TextView score;

        ViewHolder4(View v) {
            ButterKnife.inject(this, v);
        }
    }


    /**
     * Holder for the date header row, bound to s_lesson_title_item; it has only one field.
     */
    static class ViewHolder5 {
        @InjectView(R.id.lesson_title)
        TextView lessonTitle;

        ViewHolder5(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for the video row, bound to s_act_video_item2; dataVideo, dataVideo2 and videoLoading
     * are switched between the frame state and the loading state.
     */
    static class ViewHolder6 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.data_video)
        ImageView dataVideo;
        @InjectView(R.id.size)
        TextView size;
        @InjectView(R.id.data_video2)
        ImageView dataVideo2;
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.video_loading)
        LinearLayout videoLoading;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder6(View v) {
            ButterKnife.inject(this, v);
        }
    }

    /**
     * Holder for the self-made test row, bound to s_act_self_item; num2 is bound but never set in
     * getView.
     */
    static class ViewHolder7 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.got_score)
        TextView gotScore;
        @InjectView(R.id.need_score)
        TextView needScore;
        @InjectView(R.id.limit_time)
        TextView limitTime;
        @InjectView(R.id.option_num)
        TextView optionNum;
        @InjectView(R.id.reply_num)
        TextView replyNum;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.favorite)
        ImageView favorite;


        ViewHolder7(View v) {
            ButterKnife.inject(this, v);
        }
    }

    /**
     * Holder for the task row, bound to s_act_task_item2; its fields match the paper row's.
     */
    static class ViewHolder8 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.score)
        TextView score;
        @InjectView(R.id.cnt)
        TextView cnt;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder8(View v) {
            ButterKnife.inject(this, v);
        }
    }

    /**
     * Holder for the h5 row, bound to s_act_h5_item2; it has the same fields as the file row
     * holder.
     */
    static class ViewHolder9 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.data_type)
        TextView dataType;
        @InjectView(R.id.data_size)
        TextView dataSize;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.favorite)
        ImageView favorite;

        ViewHolder9(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
