/*
 * Backs an AdapterView of Act items and gives each row one of eight layouts, which getItemViewType
 * chooses from the act type, the content type and the data's mime type. getView recycles rows by
 * storing the view type and the matching holder as tags on the row view. It then fills the holder
 * from the Act and its Content, starts downloads of missing local files under coursePath, and
 * sends a read answer for content that counts as read. The Content flags isDown and isSub are set
 * before each request and cleared in its callbacks, so repeated binds of a row do not repeat a
 * pending request. A finished download posts to handler, whose notifyDataSetChanged makes rows
 * bind again against the now-present file.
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

public class ActListAdapter2 extends BaseAdapter {

    /**
     * The eight view types run from 0 to 7 because getItemViewType must return values between 0
     * and getViewTypeCount() - 1. TYPE1 is the fallback; the codes in getItemViewType pick the
     * others.
     */
    private final static int TYPE1 = 0;
    private final static int TYPE2 = 1;
    private final static int TYPE3 = 2;
    private final static int TYPE4 = 3;
    private final static int TYPE5 = 4;
    private final static int TYPE6 = 5;
    private final static int TYPE7 = 6;
    private final static int TYPE8 = 7;

    /**
     * Activity used to inflate every row and to read string resources for labels.
     */
    private Activity context;
    /**
     * Backing list, read by position on every call. The constructor keeps the caller's reference,
     * so changes the caller makes appear after notifyDataSetChanged.
     */
    private List<Act> acts;
    /**
     * Root of the local file cache. Each file sits at coursePath/courseId/actFile/dataId.data; for
     * example, course 7 and data id 42 with data "pdf" give coursePath/7/actFile/42.pdf.
     */
    private String coursePath;
    /**
     * Supplies the database manager for favorite, group and submit state, the app context for
     * Glide, and the student's own id for the group lookup.
     */
    private IatApplication iApp;
    /**
     * Shared formatter for row times. SimpleDateFormat is not thread safe, and in this class it is
     * used only from getView.
     */
    private SimpleDateFormat ymdhm;

    /**
     * Only stores the caller's objects and builds the formatter; nothing is loaded until the list
     * asks for views.
     */
    public ActListAdapter2(Activity context, List<Act> acts, String coursePath, IatApplication iApp) {
        this.context = context;
        this.acts = acts;
        this.coursePath = coursePath;
        this.iApp = iApp;
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }


    @Override
    public int getCount() {
        // The count follows the backing list's size at the moment of the call.
        return acts.size();
    }

    @Override
    public Object getItem(int position) {
        return acts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of TYPE constants. The list keeps one recycle pool per
        // type, and a type value from getItemViewType at or above this count would fall outside
        // those pools.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in a fixed order. An act type of 20005 wins over everything, then content
        // types 24003 and 24012 give TYPE4 and 24006 gives TYPE7. Only after that does the mime
        // type decide. For example, content of type 24000 with mime type 2 gives TYPE2, while mime
        // type 3 falls through to TYPE1.
        Act act = acts.get(position);
        Content con = act.getContent();
        if (act.getActType() == 20005) {
            return TYPE6;
        }
        if (con.getType() == 24003 || con.getType() == 24012) {
            return TYPE4;
        } else if (con.getType() == 24006) {
            return TYPE7;
        } else {
            // the data's mime type picks the layout: text, image, video/audio, h5, otherwise office
            if (con.getData().getMimeType() == 1) {
                return TYPE3;
            } else if (con.getData().getMimeType() == 2) {
                return TYPE2;
            } else if (con.getData().getMimeType() == 5 || con.getData().getMimeType() == 4) {
                return TYPE5;
            } else if (con.getData().getMimeType() == 6) {
                return TYPE8;
            }
        }

        return TYPE1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder variable for this row's type is ever assigned, and each case of the fill
        // switch below uses just that one.
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        ViewHolder3 viewHolder3 = null;
        ViewHolder4 viewHolder4 = null;
        ViewHolder5 viewHolder5 = null;
        ViewHolder6 viewHolder6 = null;
        ViewHolder7 viewHolder7 = null;
        ViewHolder8 viewHolder8 = null;
        Act act = acts.get(position);
        // Runs before any other act field is read for this row.
        act.setStatus(iApp);
        // The directory passed here is the parent of every File built below, including download
        // targets.
        Utils.makeDir(coursePath + "/" + act.getCourseId() + "/actFile");
        Content content = act.getContent();
        // The type is computed again here, so it matches the value the list used when it chose
        // convertView's recycle pool.
        int type = getItemViewType(position);
        // A fresh row is inflated when there is nothing to recycle or when the recycled row's type
        // tag differs. Every inflate branch sets the Integer under R.id.type2, so rows from this
        // adapter always carry it and the cast holds.
        if (convertView == null || (((Integer) convertView.getTag(R.id.type2)).intValue() != type)) {
            switch (type) {
                case TYPE1:
                    // Inflating with a null parent means the layout_ attributes on the XML root
                    // are not applied to the row.
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_office_item2, null, false);
                    viewHolder1 = new ViewHolder1(convertView);
                    // Each row carries two tags. R.id.type1 holds the holder and R.id.type2 holds
                    // the view type read back by the check above. Both keys are resource ids, as
                    // setTag(int, Object) requires.
                    convertView.setTag(R.id.type1, viewHolder1);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    break;
                case TYPE2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_img_item2, null, false);
                    viewHolder2 = new ViewHolder2(convertView);
                    convertView.setTag(R.id.type1, viewHolder2);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    break;
                case TYPE3:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_txt_item2, null, false);
                    viewHolder3 = new ViewHolder3(convertView);
                    convertView.setTag(R.id.type1, viewHolder3);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    break;
                case TYPE4:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_paper_item2, null, false);
                    viewHolder4 = new ViewHolder4(convertView);
                    convertView.setTag(R.id.type1, viewHolder4);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    break;
                case TYPE5:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_video_item2, null, false);
                    viewHolder5 = new ViewHolder5(convertView);
                    convertView.setTag(R.id.type1, viewHolder5);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    break;
                case TYPE6:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_self_item, null, false);
                    viewHolder6 = new ViewHolder6(convertView);
                    convertView.setTag(R.id.type1, viewHolder6);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    break;
                case TYPE7:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_task_item2, null, false);
                    viewHolder7 = new ViewHolder7(convertView);
                    convertView.setTag(R.id.type1, viewHolder7);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    break;
                case TYPE8:
                    convertView = LayoutInflater.from(context).inflate(R.layout.s_act_h5_item2, null, false);
                    viewHolder8 = new ViewHolder8(convertView);
                    convertView.setTag(R.id.type1, viewHolder8);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    break;
            }
        } else {
            // Reuse path: the holder stored under R.id.type1 belongs to this row's layout because
            // the type tag matched.
            switch (type) {
                case TYPE1:
                    viewHolder1 = (ViewHolder1) convertView.getTag(R.id.type1);
                    break;
                case TYPE2:
                    viewHolder2 = (ViewHolder2) convertView.getTag(R.id.type1);
                    break;
                case TYPE3:
                    viewHolder3 = (ViewHolder3) convertView.getTag(R.id.type1);
                    break;
                case TYPE4:
                    viewHolder4 = (ViewHolder4) convertView.getTag(R.id.type1);
                    break;
                case TYPE5:
                    viewHolder5 = (ViewHolder5) convertView.getTag(R.id.type1);
                    break;
                case TYPE6:
                    viewHolder6 = (ViewHolder6) convertView.getTag(R.id.type1);
                    break;
                case TYPE7:
                    viewHolder7 = (ViewHolder7) convertView.getTag(R.id.type1);
                    break;
                case TYPE8:
                    viewHolder8 = (ViewHolder8) convertView.getTag(R.id.type1);
                    break;
            }
        }

        int icon;
        File file;
        switch (type) {
            case TYPE1:
                // TYPE1 rows fill their texts only for content type 24000. For other content types
                // the recycled texts stay as they were, and only the icon, the favorite and the
                // read submission below are refreshed.
                icon = R.drawable.s_no_need_read;
                if (content != null && content.getType() == 24000) {
                    // The local path follows coursePath/courseId/actFile/dataId.data, the same
                    // pattern the other cases use, so a file downloaded during one bind is found
                    // by the next.
                    file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    // A download starts only once: isDown is set before downFile and cleared by
                    // its callbacks. Nothing is requested for a deleted act (getIsdel not 0) or
                    // for a data id of 0 or less.
                    if (!content.isDown() && !file.exists() && act.getIsdel() == 0 && content.getData().getDataId() > 0) {
                        content.setDown(true);
                        downFile(file, content);
                    }
                    // Only act type 20000 shows its sequence number, so seqNum 3 gives "3.". Other
                    // acts get an empty string, so a recycled row loses its old number.
                    viewHolder1.num2.setText(act.getActType() == 20000 ? act.getSeqNum() + "." : "");
                    viewHolder1.type2.setText("[" + context.getString(R.string.data) + "]  ");
                    viewHolder1.type2.setTextColor(Color.parseColor("#75EE83"));
                    // replaceFirst drops only the first newline, so "A\nB\nC" shows as "AB\nC".
                    // When Utils.isNoEmpty rejects the name, the title is blank.
                    viewHolder1.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                    if (act.getActType() == 20001) {
                        // Act type 20001 shows the push time when it is greater than 0 and
                        // otherwise the start time. The pattern yields "yyyy-MM-dd HH:mm", and
                        // substring(10) keeps the space, hour and minute, such as " 09:30".
                        long startTime = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                        viewHolder1.time.setVisibility(View.VISIBLE);
                        viewHolder1.time.setText(ymdhm.format(new Date(startTime)).substring(10));
                    } else {
                        // Other acts keep the time view visible but empty when the content's score
                        // is above 0, and hide it otherwise.
                        if (content.getScore() > 0) {
                            viewHolder1.time.setVisibility(View.VISIBLE);
                            viewHolder1.time.setText("");
                        } else {
                            viewHolder1.time.setVisibility(View.GONE);
                        }
                    }
                    // The label comes from the suffix of getData(), which the file path above uses
                    // as the extension. Both short and x-suffixed forms are listed because
                    // endsWith("doc") is false for "docx". Anything unlisted, such as "txt", gets
                    // the R.string.other text.
                    if (content.getData().getData().endsWith("doc") || content.getData().getData().endsWith("docx")) {
                        viewHolder1.dataType.setText("WORD");
                    } else if (content.getData().getData().endsWith("xls") || content.getData().getData().endsWith("xlsx")) {
                        viewHolder1.dataType.setText("EXCEL");
                    } else if (content.getData().getData().endsWith("ppt") || content.getData().getData().endsWith("pptx")) {
                        viewHolder1.dataType.setText("PPT");
                    } else if (content.getData().getData().endsWith("pdf")) {
                        viewHolder1.dataType.setText("PDF");
                    } else {
                        viewHolder1.dataType.setText(context.getString(R.string.other));
                    }

                    if (file.exists()) {
                        // Appends the remaining read time when a minimum is set and not yet met.
                        // For example, needReadTime 60 and readedTime 20 add the nee_read text
                        // followed by "40 S".
                        viewHolder1.dataSize.setText(Utils.FormetFileSize(file.length()) + ((content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime()) ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                    } else {
                        // Without a local file the size reads "0.00KB", but the remaining read
                        // time is still appended.
                        viewHolder1.dataSize.setText("0.00KB" + ((content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime()) ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                    }
                }

                // Applied to every TYPE1 row whatever its content type: getReaded 0 gets
                // s_no_read, and any other value gets s_no_need_read.
                viewHolder1.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : icon);
                viewHolder1.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder1 finalViewHolder = viewHolder1;
                // The listener is set on every bind, so a recycled row toggles the act it now
                // shows. The final copy of the holder is what the anonymous class captures.
                viewHolder1.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turns 1 into 0 and any other value into 1 through setFavorite with the
                        // database manager. It then redraws from getIsFavorite, so the icon shows
                        // the stored value.
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                // Read is submitted once the content is read and any minimum read time is met. For
                // example, needReadTime 30 needs a readedTime of at least 30, while needReadTime 0
                // submits on any read. isSub blocks a second submission while one is pending.
                if (content.getReaded() != 0 && (content.getNeedReadTime() == 0 || content.getReadedTime() >= content.getNeedReadTime()) && !content.isSub()) {
                    content.setSub(true);
                    subActReaded(act, content);
                }
                break;

            // Image rows: the label and its color depend on the content type, and the preview
            // comes from the local file once its size checks out.
            case TYPE2:
                icon = R.drawable.s_no_need_read;
                String num = act.getActType() == 20000 ? act.getSeqNum() + "." : "";
                viewHolder2.num2.setText(num);
                String type2 = "";
                String title = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                // Content type 24000 gets the green R.string.data label and submits read as soon
                // as getReaded is non-zero, with no read-time check. Types 24001, 24002 and 24007
                // get red labels, and any other type leaves the label empty.
                if (content != null && content.getType() == 24000) {
                    viewHolder2.type2.setTextColor(Color.parseColor("#75EE83"));
                    type2 = "[" + context.getString(R.string.data) + "]  ";
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                } else if (content.getType() == 24001) {
                    viewHolder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    // For 24001, a score of 0 picks the wj label. Otherwise allowMult 1 picks
                    // mult_option and any other value picks only_option. groupMode 1 adds the
                    // group_debate text in parentheses, so score 5, allowMult 0 and groupMode 1
                    // give "[only_option text] (group_debate text)".
                    type2 = content.getScore() == 0 ? (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.wj) + "] " + "(" + context.getString(R.string.group_debate) + ")") + "  " : ("[" + context.getString(R.string.wj) + "] ") + " ") : (content.getAllowMult() == 1 ? (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.mult_option) + "]" + " (" + context.getString(R.string.group_debate) + ")") : ("[" + context.getString(R.string.mult_option) + "]") + "  ") : (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.only_option) + "]" + " (" + context.getString(R.string.group_debate) + ")") : ("[" + context.getString(R.string.only_option) + "]") + "  "));
                } else if (content.getType() == 24002) {
                    viewHolder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    // groupMode 1 adds the group_debate text in parentheses after the reply_t
                    // label.
                    type2 = act.getGroupMode() == 1 ? ("[" + context.getString(R.string.reply_t) + "]" + " (" + context.getString(R.string.group_debate) + ")  ") : ("[" + context.getString(R.string.reply_t) + "] ") + " ";
                } else if (content.getType() == 24007) {
                    viewHolder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    type2 = "[" + context.getString(R.string.debate) + "] " + " ";
                }
                viewHolder2.type2.setText(type2);
                viewHolder2.numTitle.setText(title);
                if (act.getActType() == 20001) {
                    long startTime = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                    viewHolder2.time.setVisibility(View.VISIBLE);
                    viewHolder2.time.setText(ymdhm.format(new Date(startTime)).substring(10));
                } else {
                    if (content.getScore() > 0) {
                        viewHolder2.time.setVisibility(View.VISIBLE);
                        viewHolder2.time.setText("");
                    } else {
                        viewHolder2.time.setVisibility(View.GONE);
                    }
                }
                // file is assigned for every TYPE2 row because the size text at the end of this
                // case reads it.
                file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                // Three outcomes follow. A file that exists and is not downloading is shown. A
                // file that is mid-download, or one that is missing, shows the loading picture. A
                // missing file that is not yet downloading also starts the download.
                if (file.exists() && !content.isDown()) {
                    // A length that differs from a non-zero getDataLen counts as a broken file.
                    // With dataLen 2048 and a 1000-byte file, the file is deleted and fetched
                    // again, and setNoDown(true) stops a second delete-and-refetch in later binds.
                    // A dataLen of 0 skips this check, and the file is shown as it is.
                    if (file.length() != content.getData().getDataLen() && content.getData().getDataLen() != 0) {
                        if (!act.isNoDown()) {
                            Utils.deleteDir(file);
                            if (content.getData().getDataId() > 0 && act.getIsdel() == 0) {
                                content.setDown(true);
                                act.setNoDown(true);
                                downFile(file, content);
                            }
                        }
                    } else {
                        // DiskCacheStrategy.NONE stops Glide from writing its own disk copy, so
                        // the image is decoded from the file each time. centerCrop fills the
                        // preview, and s_pic_loading covers both loading and errors.
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading).centerCrop().placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder2.dataImg);
                    }
                } else {
                    // The file exists but isDown is set, so a download is still writing it; the
                    // loading picture is shown instead of a partial image.
                    if (file.exists()) {
                        Glide.with(iApp.getAppContext()).load(R.drawable.s_pic_loading).error(R.drawable.s_pic_loading).placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder2.dataImg);
                    } else {
                        if (!content.isDown()) {
                            Glide.with(iApp.getAppContext()).load(R.drawable.s_pic_loading).error(R.drawable.s_pic_loading).placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder2.dataImg);
                            // Deleted acts and data ids of 0 or less get only the loading picture,
                            // with no request.
                            if (content.getData().getDataId() > 0 && act.getIsdel() == 0) {
                                content.setDown(true);
                                downFile(file, content);
                            }
                        }
                    }
                }
                viewHolder2.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder2 finalViewHolder2 = viewHolder2;
                viewHolder2.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder2.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                // getReaded values 0 to 9 each map to one status icon. Any other value leaves the
                // icon the recycled row had.
                if (content.getReaded() == 0) {
                    viewHolder2.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    viewHolder2.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    viewHolder2.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {
                    viewHolder2.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content.getReaded() == 4) {
                    viewHolder2.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content.getReaded() == 5) {
                    viewHolder2.icons.setImageResource(R.drawable.s_error);
                } else if (content.getReaded() == 6) {
                    viewHolder2.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content.getReaded() == 7) {
                    viewHolder2.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content.getReaded() == 8) {
                    viewHolder2.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content.getReaded() == 9) {
                    viewHolder2.icons.setImageResource(R.drawable.s_correct);
                }
                // Content type 24000 replaces the status icon with only s_no_read or
                // s_no_need_read.
                if (content.getType() == 24000) {
                    viewHolder2.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : icon);
                }
                // getData() is shown upper-cased as the type, so "jpg" becomes "JPG".
                viewHolder2.type.setText(content.getData().getData().toUpperCase());
                if (file.exists()) {
                    // Utils.FormetFileSize formats the byte length; a missing file shows "0.00KB".
                    viewHolder2.size.setText(Utils.FormetFileSize(file.length()));
                } else {
                    viewHolder2.size.setText("0.00KB");
                }
                break;

            // Text rows: the labels, time and status icon follow the image-row rules. The body
            // text comes either from the content name or from the data string, depending on the
            // storage type.
            case TYPE3:
                icon = R.drawable.s_no_need_read;
                String num2 = act.getActType() == 20000 ? act.getSeqNum() + "." : "";
                viewHolder3.num2.setText(num2);
                String type3 = "";
                String title2 = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                if (content != null && content.getType() == 24000) {
                    type3 = "[" + context.getString(R.string.data) + "]  ";
                    viewHolder3.type2.setTextColor(Color.parseColor("#75EE83"));
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                } else if (content != null && content.getType() == 24001) {
                    viewHolder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    type3 = content.getScore() == 0 ? (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.wj) + "]" + " (" + context.getString(R.string.group_debate) + ")") + "  " : ("[" + context.getString(R.string.wj) + "]") + "  ") : (content.getAllowMult() == 1 ? (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.mult_option) + "]" + " (" + context.getString(R.string.group_debate) + ")") : ("[" + context.getString(R.string.mult_option) + "]") + "  ") : (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.only_option) + "]" + " (" + context.getString(R.string.group_debate) + ")") : ("[" + context.getString(R.string.only_option) + "]") + "  "));
                } else if (content != null && content.getType() == 24002) {
                    viewHolder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    type3 = act.getGroupMode() == 1 ? ("[" + context.getString(R.string.reply_t) + "]" + " (" + context.getString(R.string.group_debate) + ")  ") : ("[" + context.getString(R.string.reply_t) + "] ") + " ";
                } else if (content != null && content.getType() == 24007) {
                    viewHolder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    type3 = "[" + context.getString(R.string.debate) + "] " + " ";
                }
                viewHolder3.type2.setText(type3);
                viewHolder3.numTitle.setText(title2);
                if (act.getActType() == 20001) {
                    long startTime = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                    viewHolder3.time.setVisibility(View.VISIBLE);
                    viewHolder3.time.setText(ymdhm.format(new Date(startTime)).substring(10));
                } else {
                    if (content.getScore() > 0) {
                        viewHolder3.time.setVisibility(View.VISIBLE);
                        viewHolder3.time.setText("");
                    } else {
                        viewHolder3.time.setVisibility(View.GONE);
                    }
                }

                // Only storage type 25000 builds a local file. It is downloaded when it is
                // missing, not already downloading, and has a data id above 0.
                if (content.getData().getStorageType() == 25000) {
                    file = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    if (!file.exists() && !content.isDown()) {
                        if (content.getData().getDataId() > 0) {
                            content.setDown(true);
                            downFile(file, content);
                        }
                    }
                }

                // Storage type 25000 shows the content name as the body, and any other storage
                // type shows getData() itself. A null source leaves the previous text in place.
                if (content.getData().getStorageType() == 25000) {
                    if (content.getContentName() != null) {
                        viewHolder3.dataTxt.setText(content.getContentName().replaceFirst("\n", ""));
                    }
                } else {
                    if (content.getData().getData() != null) {
                        viewHolder3.dataTxt.setText(content.getData().getData().replaceFirst("\n", ""));
                    }
                }
                viewHolder3.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder3 finalViewHolder3 = viewHolder3;
                viewHolder3.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder3.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                // Same status-icon mapping as the image rows, including the override for content
                // type 24000 below.
                if (content.getReaded() == 0) {
                    viewHolder3.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    viewHolder3.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    viewHolder3.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {
                    viewHolder3.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content.getReaded() == 4) {
                    viewHolder3.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content.getReaded() == 5) {
                    viewHolder3.icons.setImageResource(R.drawable.s_error);
                } else if (content.getReaded() == 6) {
                    viewHolder3.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content.getReaded() == 7) {
                    viewHolder3.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content.getReaded() == 8) {
                    viewHolder3.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content.getReaded() == 9) {
                    viewHolder3.icons.setImageResource(R.drawable.s_correct);
                }
                if (content.getType() == 24000) {
                    viewHolder3.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : icon);
                }
                break;

            // Paper and group-work rows: the score and question count are totals over the
            // content's child contents.
            case TYPE4:
                icon = R.drawable.s_no_need_read;
                if (content != null && (content.getType() == 24003 || content.getType() == 24012)) {
                    viewHolder4.num2.setText(act.getActType() == 20000 ? act.getSeqNum() + "." : "");
                    viewHolder4.type2.setText("[" + context.getString(R.string.paper) + "]  ");
                    viewHolder4.type2.setTextColor(Color.parseColor("#EE737F"));
                    viewHolder4.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                    // getContents loads the children through the database manager. For 24012 the
                    // list may be trimmed below before any totals are taken.
                    List<Content> contens = content.getContents(iApp.getEachDBManager());
                    // Group work (24012) counts only the questions listed for the student's group.
                    // With a group id but no group number yet (0 or less), getGroupNum asks the
                    // server and this bind counts every child. A later bind uses the stored
                    // number.
                    if (content.getType() == 24012) {
                        viewHolder4.type2.setText("[" + context.getString(R.string.group_work) + "]  ");
                        if (act.getGroupNum() <= 0 && act.getGroupId() > 0) {
                            getGroupNum(act);
                        } else {
                            String nums = "";
                            // Finds the ActGroup whose group number matches the act's and takes
                            // its comma-separated list of question numbers. If none matches, nums
                            // stays empty.
                            List<ActGroup> actGroups = act.getActGroups(iApp.getEachDBManager());
                            if (actGroups != null) {
                                for (int i = 0; i < actGroups.size(); i++) {
                                    ActGroup ag = actGroups.get(i);
                                    if (ag.getGroupNum() == act.getGroupNum()) {
                                        nums = ag.getNums();
                                        break;
                                    }
                                }
                                // An empty string gives an empty array, not one blank element that
                                // parseInt would reject. With nothing listed, every child is
                                // removed below, giving 0 score and 0 questions.
                                String[] nums2 = nums.isEmpty() ? new String[0] : nums.split(",");
                                ArrayList<Integer> nums3 = new ArrayList<>();
                                for (int i = 0; i < nums2.length; i++) {
                                    // Each entry must be a plain integer; an entry with a space,
                                    // as in "1, 3", makes parseInt throw NumberFormatException.
                                    nums3.add(Integer.parseInt(nums2[i]));
                                }
                                // Keeps only children whose seqNum is listed, so nums "1,3" with
                                // children numbered 1, 2 and 3 removes child 2. The i-- after
                                // remove makes the loop look again at the index the next child has
                                // shifted into.
                                for (int i = 0; i < contens.size(); i++) {
                                    if (!nums3.contains(contens.get(i).getSeqNum())) {
                                        contens.remove(i);
                                        i--;
                                    }
                                }
                            }
                        }
                    }
                    // Sums the children's scores, so 10, 20 and 5 show "35" followed by the score
                    // text. The count is the size of the same, possibly trimmed, list.
                    int mAll = 0;
                    for (int i = 0; i < contens.size(); i++) {
                        Content cc = contens.get(i);
                        mAll += cc.getScore();
                    }
                    viewHolder4.score.setText(mAll + context.getString(R.string.score));
                    viewHolder4.cnt.setText(contens.size() + context.getString(R.string.q_cnt));
                    // Paper rows hide the time unless the act type is 20001. There is no
                    // score-based empty time view as in the other rows.
                    if (act.getActType() == 20001) {
                        long startTime = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                        viewHolder4.time.setVisibility(View.VISIBLE);
                        viewHolder4.time.setText(ymdhm.format(new Date(startTime)).substring(10));
                    } else {
                        viewHolder4.time.setVisibility(View.GONE);
                    }
                    viewHolder4.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    final ViewHolder4 finalViewHolder4 = viewHolder4;
                    viewHolder4.favorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                            finalViewHolder4.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                        }
                    });
                    // Only two icons are used here: s_no_read when getReaded is 0, and
                    // s_no_need_read otherwise.
                    viewHolder4.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : icon);
                }
                break;

            // Video and audio rows: the labels and status icon follow the image-row rules, with a
            // blue label for 24000. The preview depends on whether the local file exists and
            // whether a download is running.
            case TYPE5:
                icon = R.drawable.s_no_need_read;
                String num5 = act.getActType() == 20000 ? act.getSeqNum() + "." : "";
                viewHolder5.num2.setText(num5);
                String type5 = "";
                String title5 = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                if (content != null && content.getType() == 24000) {
                    viewHolder5.type2.setTextColor(Color.parseColor("#77C4FA"));
                    type5 = "[" + context.getString(R.string.video) + "]  ";
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                } else if (content.getType() == 24001) {
                    viewHolder5.type2.setTextColor(Color.parseColor("#EE737F"));
                    type5 = content.getScore() == 0 ? (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.wj) + "]" + " (" + context.getString(R.string.group_debate) + ")") + "  " : ("[" + context.getString(R.string.wj) + "]") + "  ") : (content.getAllowMult() == 1 ? (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.mult_option) + "]" + " (" + context.getString(R.string.group_debate) + ")") : ("[" + context.getString(R.string.mult_option) + "]") + "  ") : (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.only_option) + "]" + " (" + context.getString(R.string.group_debate) + ")") : ("[" + context.getString(R.string.only_option) + "]") + "  "));
                } else if (content.getType() == 24002) {
                    viewHolder5.type2.setTextColor(Color.parseColor("#EE737F"));
                    type5 = act.getGroupMode() == 1 ? ("[" + context.getString(R.string.reply_t) + "]" + " (" + context.getString(R.string.group_debate) + ")  ") : ("[" + context.getString(R.string.reply_t) + "] ") + " ";
                } else if (content.getType() == 24007) {
                    viewHolder5.type2.setTextColor(Color.parseColor("#EE737F"));
                    type5 = "[" + context.getString(R.string.debate) + "] " + " ";
                }
                viewHolder5.type2.setText(type5);
                viewHolder5.numTitle.setText(title5);
                // Starts in the loading state before the cases below. When the file is missing,
                // isDown is false and the data id is 0 or less, none of the cases applies and the
                // row stays in this state.
                viewHolder5.dataVideo.setVisibility(View.GONE);
                viewHolder5.videoLoading.setVisibility(View.VISIBLE);
                File file5 = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                // A file that exists and is not downloading is loaded into dataVideo, with
                // s_video_loading as placeholder. This case never starts a download, so a missing
                // file only changes which views show.
                if (file5.exists() && !content.isDown()) {
                    viewHolder5.dataVideo.setVisibility(View.VISIBLE);
                    viewHolder5.dataVideo2.setVisibility(View.VISIBLE);
                    viewHolder5.videoLoading.setVisibility(View.GONE);
                    Glide.with(iApp.getAppContext()).load(file5).placeholder(R.drawable.s_video_loading).into(viewHolder5.dataVideo);
                } else if (content.isDown()) {
                    viewHolder5.dataVideo.setVisibility(View.GONE);
                    viewHolder5.dataVideo2.setVisibility(View.GONE);
                    viewHolder5.videoLoading.setVisibility(View.VISIBLE);
                } else if (!content.isDown() && content.getData().getDataId() > 0) {
                    viewHolder5.dataVideo.setVisibility(View.VISIBLE);
                    viewHolder5.dataVideo2.setVisibility(View.VISIBLE);
                    viewHolder5.videoLoading.setVisibility(View.GONE);
                }
                if (act.getActType() == 20001) {
                    long startTime = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                    viewHolder5.time.setVisibility(View.VISIBLE);
                    viewHolder5.time.setText(ymdhm.format(new Date(startTime)).substring(10));
                } else {
                    if (content.getScore() > 0) {
                        viewHolder5.time.setVisibility(View.VISIBLE);
                        viewHolder5.time.setText("");
                    } else {
                        viewHolder5.time.setVisibility(View.GONE);
                    }
                }

                viewHolder5.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder5 finalViewHolder5 = viewHolder5;
                viewHolder5.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder5.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });

                if (content.getReaded() == 0) {
                    viewHolder5.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    viewHolder5.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    viewHolder5.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {
                    viewHolder5.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content.getReaded() == 4) {
                    viewHolder5.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content.getReaded() == 5) {
                    viewHolder5.icons.setImageResource(R.drawable.s_error);
                } else if (content.getReaded() == 6) {
                    viewHolder5.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content.getReaded() == 7) {
                    viewHolder5.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content.getReaded() == 8) {
                    viewHolder5.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content.getReaded() == 9) {
                    viewHolder5.icons.setImageResource(R.drawable.s_correct);
                }
                if (content.getType() == 24000) {
                    viewHolder5.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : icon);
                }
                // As in image rows, the type is getData() upper-cased and the size is the local
                // file's length, or "0.00KB" when the file is missing.
                viewHolder5.type.setText(content.getData().getData().toUpperCase());
                if (file5.exists()) {
                    viewHolder5.size.setText(Utils.FormetFileSize(file5.length()));
                } else {
                    viewHolder5.size.setText("0.00KB");
                }
                break;

            case TYPE6:
                // Rows for act type 20005 always get the my_test label and the s_no_need_read
                // icon, and gotScore is cleared. num2 and the time are not touched, since this
                // layout has no time view.
                viewHolder6.type2.setText(" [" + context.getString(R.string.my_test) + "]  ");
                viewHolder6.type2.setTextColor(Color.parseColor("#EE737F"));
                viewHolder6.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                viewHolder6.gotScore.setText("");
                viewHolder6.optionNum.setText(context.getString(R.string.option) + "(" + content.getOptionNum() + ")");
                viewHolder6.replyNum.setText(context.getString(R.string.reply_t) + "(" + content.getReplyNum() + ")");
                // A score above 0 shows as a percentage, so 60 shows "60%". A score of 0 or less
                // shows the no_have text, and a limit time of 0 or less does the same.
                viewHolder6.needScore.setText(content.getScore() > 0 ? content.getScore() + "%" : context.getString(R.string.no_have));
                viewHolder6.limitTime.setText(act.getLimitTime() > 0 ? (act.getLimitTime() + "") : context.getString(R.string.no_have));
                viewHolder6.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder6 finalViewHolder6 = viewHolder6;
                viewHolder6.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder6.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                viewHolder6.icons.setImageResource(R.drawable.s_no_need_read);
                break;

            case TYPE7:
                // Task rows total their child contents like paper rows but without any group
                // filtering. They show only s_no_read or s_no_need_read.
                if (content != null && content.getType() == 24006) {
                    viewHolder7.num2.setText(act.getActType() == 20000 ? act.getSeqNum() + "." : "");
                    viewHolder7.type2.setText("[" + context.getString(R.string.task) + "]  ");
                    viewHolder7.type2.setTextColor(Color.parseColor("#EE737F"));
                    viewHolder7.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                    List<Content> contens = content.getContents(iApp.getEachDBManager());
                    int mAll = 0;
                    for (int i = 0; i < contens.size(); i++) {
                        Content cc = contens.get(i);
                        mAll += cc.getScore();
                    }
                    viewHolder7.score.setText(mAll + context.getString(R.string.score));
                    viewHolder7.cnt.setText(contens.size() + context.getString(R.string.q_cnt));
                    if (act.getActType() == 20001) {
                        long startTime = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                        viewHolder7.time.setVisibility(View.VISIBLE);
                        viewHolder7.time.setText(ymdhm.format(new Date(startTime)).substring(10));
                    } else {
                        viewHolder7.time.setVisibility(View.GONE);
                    }
                    viewHolder7.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    final ViewHolder7 finalViewHolder7 = viewHolder7;
                    viewHolder7.favorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                            finalViewHolder7.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                        }
                    });

                    viewHolder7.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }
                break;

            // H5 rows: the labels, time and status icon follow the image-row rules, and the data
            // type text is always R.string.h5.
            case TYPE8:
                String num8 = act.getActType() == 20000 ? act.getSeqNum() + "." : "";
                viewHolder8.num2.setText(num8);
                String type8 = "";
                String title8 = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                if (content != null && content.getType() == 24000) {
                    viewHolder8.type2.setTextColor(Color.parseColor("#75EE83"));
                    type8 = "[" + context.getString(R.string.data) + "]  ";
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                } else if (content.getType() == 24001) {
                    viewHolder8.type2.setTextColor(Color.parseColor("#EE737F"));
                    type8 = content.getScore() == 0 ? (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.wj) + "] " + "(" + context.getString(R.string.group_debate) + ")") + "  " : ("[" + context.getString(R.string.wj) + "] ") + " ") : (content.getAllowMult() == 1 ? (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.mult_option) + "]" + " (" + context.getString(R.string.group_debate) + ")") : ("[" + context.getString(R.string.mult_option) + "]") + "  ") : (act.getGroupMode() == 1 ? ("[" + context.getString(R.string.only_option) + "]" + " (" + context.getString(R.string.group_debate) + ")") : ("[" + context.getString(R.string.only_option) + "]") + "  "));
                } else if (content.getType() == 24002) {
                    viewHolder8.type2.setTextColor(Color.parseColor("#EE737F"));
                    type8 = act.getGroupMode() == 1 ? ("[" + context.getString(R.string.reply_t) + "]" + " (" + context.getString(R.string.group_debate) + ")  ") : ("[" + context.getString(R.string.reply_t) + "] ") + " ";
                } else if (content.getType() == 24007) {
                    viewHolder8.type2.setTextColor(Color.parseColor("#EE737F"));
                    type8 = "[" + context.getString(R.string.debate) + "] " + " ";
                }
                viewHolder8.type2.setText(type8);
                viewHolder8.numTitle.setText(title8);
                if (act.getActType() == 20001) {
                    long startTime = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                    viewHolder8.time.setVisibility(View.VISIBLE);
                    viewHolder8.time.setText(ymdhm.format(new Date(startTime)).substring(10));
                } else {
                    if (content.getScore() > 0) {
                        viewHolder8.time.setVisibility(View.VISIBLE);
                        viewHolder8.time.setText("");
                    } else {
                        viewHolder8.time.setVisibility(View.GONE);
                    }
                }
                // file8 stays null unless the storage type is 25000, and the size text below tests
                // for that null.
                File file8 = null;
                if (content.getData().getStorageType() == 25000) {
                    file8 = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    // Uses the same one-time download guard as office rows: not already
                    // downloading, no local file, act not deleted, and a data id above 0.
                    if (!content.isDown() && !file8.exists() && act.getIsdel() == 0 && content.getData().getDataId() > 0) {
                        content.setDown(true);
                        downFile(file8, content);
                    }
                }


                viewHolder8.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                final ViewHolder8 finalViewHolder8 = viewHolder8;
                viewHolder8.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.setFavorite(act.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        finalViewHolder8.favorite.setImageResource(act.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                if (content.getReaded() == 0) {
                    viewHolder8.icons.setImageResource(R.drawable.s_no_read);
                } else if (content.getReaded() == 1) {
                    viewHolder8.icons.setImageResource(R.drawable.s_no_answer);
                } else if (content.getReaded() == 2) {
                    viewHolder8.icons.setImageResource(R.drawable.s_have_answer);
                } else if (content.getReaded() == 3) {
                    viewHolder8.icons.setImageResource(R.drawable.s_no_mark);
                } else if (content.getReaded() == 4) {
                    viewHolder8.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (content.getReaded() == 5) {
                    viewHolder8.icons.setImageResource(R.drawable.s_error);
                } else if (content.getReaded() == 6) {
                    viewHolder8.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (content.getReaded() == 7) {
                    viewHolder8.icons.setImageResource(R.drawable.s_half_correct);
                } else if (content.getReaded() == 8) {
                    viewHolder8.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (content.getReaded() == 9) {
                    viewHolder8.icons.setImageResource(R.drawable.s_correct);
                }
                if (content.getType() == 24000) {
                    viewHolder8.icons.setImageResource(content.getReaded() == 0 ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }
                viewHolder8.dataType.setText(context.getString(R.string.h5));
                if (file8 != null) {
                    // File.length() is 0 while the file does not exist, so a pending download
                    // shows the formatted size of 0 bytes. Without file8, the character length of
                    // the getData() string is formatted as the size. Both branches append the
                    // remaining read time as office rows do.
                    viewHolder8.dataSize.setText(Utils.FormetFileSize(file8.length()) + ((content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime()) ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                } else {
                    viewHolder8.dataSize.setText(Utils.FormetFileSize((content.getData().getData().length())) + ((content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime()) ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                }
                break;
        }

        // Every layout inflated above must contain line_layout and content_layout, because both
        // are used without a null check. The divider is hidden, and the content is indented 30
        // pixels on the left.
        View lineLayout = convertView.findViewById(R.id.line_layout);
        lineLayout.setVisibility(View.GONE);
        View contentLayout = convertView.findViewById(R.id.content_layout);
        contentLayout.setPadding(30, 0, 0, 0);
        return convertView;
    }

    /**
     * Sends a SubmitActAnswerReq whose answer is a short text resource with id 0, but only while
     * the act's getIsSub is 0. Callers set content.isSub before calling, and both callbacks clear
     * it. When getIsSub is already non-zero, nothing is sent and the flag stays set, so later
     * binds of that content no longer call in.
     */
    private void subActReaded(Act act, Content content) {
        if (act.getIsSub() == 0) {
            StudentProto.SubmitActAnswerReq.Builder builder = StudentProto.SubmitActAnswerReq.newBuilder();
            StudentProto.ActAnswerPb.Builder builder2 = StudentProto.ActAnswerPb.newBuilder();
            long actId;
            // A non-numeric act id ends the call before any request is made, and isSub then stays
            // set.
            try {
                actId = Long.parseLong(act.getActId());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            builder2.setActId(actId);
            // The content id is parsed from act.getContent() rather than from the content
            // parameter.
            builder2.setContentId(Long.parseLong(act.getContent().getContentId()));
            CommunalProto.DataResourcePb.Builder builder3 = CommunalProto.DataResourcePb.newBuilder();
            builder3.setId(0);
            builder3.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            builder3.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            builder3.setData("已看");
            builder2.setAnswer(builder3.build());
            builder.setAnswer(builder2);
            final StudentProto.SubmitActAnswerReq subActTextRequest = builder.build();
            // Utils.centerToBytes wraps the serialized request with request code 501046 into the
            // parameter map that MyHttpUtils sends. The reply is parsed as SubmitActAnswerRes.
            HashMap<String, Object> params = cn.cyronex.iat3.utils.Utils.centerToBytes(501046, subActTextRequest.toByteArray());
            MyHttpUtils.getInstance().request(iApp, params, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
                @Override
                public void onSuccess(StudentProto.SubmitActAnswerRes t) {
                    // setSub records the act through the database manager. Clearing content.isSub
                    // afterwards lets getView call again, where the getIsSub check decides whether
                    // anything is sent.
                    act.setSub(iApp.getEachDBManager());
                    content.setSub(false);
                }

                @Override
                public void onFailed(int code) {
                    // Failure only clears the flag, so the next bind that finds the content read
                    // tries again.
                    content.setSub(false);
                }
            });
        }
    }

    /**
     * Fetches the data resource by its id into file, using request code 200002. Callers set
     * content.isDown first, and both callbacks clear it. Success posts message 1 so the list binds
     * again and rows find the file. Failure deletes whatever was written, so a later bind sees no
     * file and can start over.
     */
    private void downFile(final File file, final Content content) {
        CommunalProto.FileDownload fileDownload = CommunalProto.FileDownload.newBuilder().setId(content.getData().getDataId()).build();
        HashMap<String, Object> params = cn.cyronex.iat3.utils.Utils.centerToBytes(200002, fileDownload.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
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
     * Requests the groups for act.getGroupId() with request code 407002. It stores as the act's
     * group number the num of the member entry whose student ids include iApp.getOwnId(). The list
     * is not refreshed here; the stored number is used the next time the row binds. Failures are
     * ignored, and nothing marks a request as pending, so each bind that still finds no group
     * number sends another request.
     */
    private void getGroupNum(final Act act) {
        CommunalProto.GetRGroupReq.Builder builder = CommunalProto.GetRGroupReq.newBuilder();
        builder.setGroupsId(act.getGroupId());
        final CommunalProto.GetRGroupReq getRGroupReq = builder.build();
        HashMap<String, Object> params = cn.cyronex.iat3.utils.Utils.centerToBytes(407002, getRGroupReq.toByteArray());
        MyHttpUtils.getInstance().request(iApp, params, CommunalProto.GetRGroupRes.class, new MyHttpUtils.OnDataListener<CommunalProto.GetRGroupRes>() {
            @Override
            public void onSuccess(CommunalProto.GetRGroupRes t) {
                for (int i = 0; i < t.getGroupsCount(); i++) {
                    CommunalProto.RGroupPb rpb = t.getGroups(i);
                    if (rpb.getGroupId() == act.getGroupId()) {
                        for (int j = 0; j < rpb.getMembersCount(); j++) {
                            CommunalProto.RGroupMemberPb cmp = rpb.getMembers(j);
                            // This break leaves only the member loop; the outer loop still scans
                            // the remaining groups.
                            if (cmp.getStudentIdsList().contains(iApp.getOwnId())) {
                                act.setGroupNum(cmp.getNum(), iApp.getEachDBManager());
                                break;
                            }

                        }
                    }

                }
            }

            @Override
            public void onFailed(int errorId) {

            }
        });
    }

    static class ViewHolder1 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.data_type)
        TextView dataType;
        @InjectView(R.id.data_size)
        TextView dataSize;

        ViewHolder1(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Views of s_act_img_item2. dataImg receives the Glide preview, and type and size show the
     * extension and file size.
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
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.data_img)
        ImageView dataImg;
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.size)
        TextView size;

        ViewHolder2(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Views of s_act_txt_item2. dataTxt shows either the content name or the raw data string.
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
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.data_txt)
        TextView dataTxt;

        ViewHolder3(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Views of s_act_paper_item2. score and cnt show the totals over the child contents.
     */
    static class ViewHolder4 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.score)
        TextView score;
        @InjectView(R.id.cnt)
        TextView cnt;

        ViewHolder4(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Views of s_act_video_item2. dataVideo, dataVideo2 and videoLoading switch visibility with
     * the file and download state.
     */
    static class ViewHolder5 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.data_video)
        ImageView dataVideo;
        @InjectView(R.id.data_video2)
        ImageView dataVideo2;
        @InjectView(R.id.video_loading)
        LinearLayout videoLoading;
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.size)
        TextView size;

        ViewHolder5(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Views of s_act_self_item. This holder has gotScore instead of a time view.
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
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.option_num)
        TextView optionNum;
        @InjectView(R.id.reply_num)
        TextView replyNum;
        @InjectView(R.id.need_score)
        TextView needScore;
        @InjectView(R.id.limit_time)
        TextView limitTime;

        ViewHolder6(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Views of s_act_task_item2, with the same fields as ViewHolder4.
     */
    static class ViewHolder7 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.score)
        TextView score;
        @InjectView(R.id.cnt)
        TextView cnt;

        ViewHolder7(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Views of s_act_h5_item2, with the same fields as ViewHolder1.
     */
    static class ViewHolder8 {
        @InjectView(R.id.num2)
        TextView num2;
        @InjectView(R.id.type2)
        TextView type2;
        @InjectView(R.id.num_title)
        TextView numTitle;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.data_type)
        TextView dataType;
        @InjectView(R.id.data_size)
        TextView dataSize;

        ViewHolder8(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * The no-argument Handler constructor ties this handler to the looper of the thread that
     * builds the adapter. notifyDataSetChanged therefore runs there, whichever thread delivers the
     * download callback. Message 1 comes from downFile's success path, and other codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ActListAdapter2.this.notifyDataSetChanged();
            }
        }
    };
}
