/*
 * Shows an act's Content list as ListView rows in one of seven layouts and keeps each row's
 * attached file on local storage. getItemViewType picks the row type from the content type and
 * mime type; getView inflates or reuses a layout, binds it through the matching ViewHolder, and
 * may start side effects: downFile fetches a missing file, subActReaded posts a read mark,
 * subLookTime posts viewing time. Content and Act objects are shared with the caller and changed
 * here, with isDown and isSub acting as in-flight flags. A finished download posts to handler,
 * whose notifyDataSetChanged rebinds the rows.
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
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class TaskContentAdapter extends BaseAdapter {
    /**
     * The caller's list itself, stored as passed; getCount, getItem and getView read it live, and
     * getView sets isDown and isSub on its Content items.
     */
    private List<Content> contents;
    /**
     * Used to inflate row layouts and to read the string resources that make up the labels.
     */
    private Activity context;
    private SimpleDateFormat ymdhm;
    /**
     * Root of local files; each file lives at coursePath/courseId/actFile/dataId.data, e.g. "/x",
     * course 7, data id 42 and data "pdf" give /x/7/actFile/42.pdf.
     */
    private String coursePath;
    /**
     * Gives the application context for Glide and MyHttpUtils and the DB manager handed to Act and
     * Content updates after a request succeeds.
     */
    private IatApplication iApp;
    /**
     * The act whose contents are listed; its course id builds file paths, its isdel, groupMode,
     * isSub, noDown and limitTime values steer binding, and noDown and its sub state are written
     * back here.
     */
    private Act act;
    /**
     * Row type values returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1, since ListView keeps one recycle pool per type.
     */
    private static final int TYPE1 = 0;//文件
    private static final int TYPE2 = 1;//图片
    private static final int TYPE3 = 2;//图文
    private static final int TYPE4 = 3;//试卷
    private static final int TYPE5 = 4;//视频
    private static final int TYPE6 = 5;
    private static final int TYPE7 = 6;//h5活动


    /**
     * Stores the references only; no file check, download or request happens until getView binds a
     * row.
     */
    public TaskContentAdapter(Activity context, List<Content> contents, String coursePath, IatApplication iApp, Act act) {
        this.context = context;
        this.contents = contents;
        this.coursePath = coursePath;
        this.iApp = iApp;
        this.act = act;
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        // Reads the list on every call, so items the caller adds show up after
        // notifyDataSetChanged.
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as id, so ids follow the row's place in the list, not the content.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all seven TYPE values; ListView does not allow a view type at or above this
        // count.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: content types 24003 and 24012 win over any mime type, so such a content
        // is a TYPE4 row whatever data it carries. Only later branches read getData(), so every
        // other content needs non-null data here.
        Content content = contents.get(position);
        if (content.getType() == 24003 || content.getType() == 24012) {//试卷
            return TYPE4;
        } else if (content.getData().getMimeType() == 1) {//图文
            return TYPE3;
        } else if (content.getData().getMimeType() == 2) {//图片
            return TYPE2;
        } else if (content.getData().getMimeType() == 5 || content.getData().getMimeType() == 4) {
            return TYPE5;
        } else if (content.getData().getMimeType() == 6) {
            return TYPE7;
        } else {
            // Any mime type not listed above, such as 3 or 0, falls back to the file layout.
            return TYPE1;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Content content = contents.get(position);
        String seqNum = "";
        if (content.getSeqNum() > 0) {
            seqNum = content.getSeqNum() + ".";
        }
        // The type picks both the layout and the single holder variable below that gets set; the
        // other six stay null for this call.
        final int type = getItemViewType(position);
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;
        ViewHolder5 holder5 = null;
        ViewHolder6 holder6 = null;
        ViewHolder7 holder7 = null;
        // A recycled view is reused only when the type stored under its R.id.type2 tag equals this
        // row's type; otherwise a fresh layout is inflated. Each inflate branch stores the holder
        // under R.id.type1 and the type under R.id.type2, so on views made here the unboxing cast
        // always finds an Integer.
        if (view == null || (int) view.getTag(R.id.type2) != type) {
            switch (type) {
                case TYPE1:
                    // With a null parent the root element's own layout width and height from XML
                    // are not applied; the ListView gives the row its own layout params.
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_office_item2, null, false);
                    holder1 = new ViewHolder1(view);
                    view.setTag(R.id.type1, holder1);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE2:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_img_item2, null, false);
                    holder2 = new ViewHolder2(view);
                    view.setTag(R.id.type1, holder2);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE3:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_txt_item2, null, false);
                    holder3 = new ViewHolder3(view);
                    view.setTag(R.id.type1, holder3);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE4:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_paper_item2, null, false);
                    holder4 = new ViewHolder4(view);
                    view.setTag(R.id.type1, holder4);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE5:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_video_item2, null, false);
                    holder5 = new ViewHolder5(view);
                    view.setTag(R.id.type1, holder5);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE6:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_self_item, null, false);
                    holder6 = new ViewHolder6(view);
                    view.setTag(R.id.type1, holder6);
                    view.setTag(R.id.type2, type);
                    break;
                case TYPE7:
                    view = LayoutInflater.from(context).inflate(R.layout.s_act_h5_item2, null, false);
                    holder7 = new ViewHolder7(view);
                    view.setTag(R.id.type1, holder7);
                    view.setTag(R.id.type2, type);
                    break;
            }
        } else {
            // Same type as at inflate time, so the holder stored under R.id.type1 casts back to
            // the matching class.
            switch (type) {
                case TYPE1:
                    holder1 = (ViewHolder1) view.getTag(R.id.type1);
                    break;
                case TYPE2:
                    holder2 = (ViewHolder2) view.getTag(R.id.type1);
                    break;
                case TYPE3:
                    holder3 = (ViewHolder3) view.getTag(R.id.type1);
                    break;
                case TYPE4:
                    holder4 = (ViewHolder4) view.getTag(R.id.type1);
                    break;
                case TYPE5:
                    holder5 = (ViewHolder5) view.getTag(R.id.type1);
                    break;
                case TYPE6:
                    holder6 = (ViewHolder6) view.getTag(R.id.type1);
                    break;
                case TYPE7:
                    holder7 = (ViewHolder7) view.getTag(R.id.type1);
                    break;
            }
        }
        switch (type) {
            case TYPE1:
                // Only content type 24000 gets labels and a download in this block; the lines
                // after it still run for any content, and other types keep the texts the recycled
                // view had.
                if (content != null && content.getType() == 24000) {
                    // The data string serves as the extension, so data id 42 with data "docx" maps
                    // to .../actFile/42.docx.
                    File dataFile = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    // A download starts only when none is in flight, the file is absent,
                    // act.getIsdel() is 0 and the data id is positive. Setting isDown first stops
                    // later getView calls, which come on every scroll and refresh, from starting a
                    // second download of the same file.
                    if (!content.isDown() && !dataFile.exists() && act.getIsdel() == 0 && content.getData().getDataId() > 0) {
                        content.setDown(true);
                        // the course's actFile folder, as the other act list adapters make it before a download
                        Utils.makeDir(coursePath + "/" + act.getCourseId() + "/actFile");
                        downFile(dataFile, content);
                    }
                    // Row numbers come from the position plus one, not from the content's seqNum.
                    holder1.num2.setText((position + 1) + ". ");
                    holder1.type2.setText("[" + context.getString(R.string.data) + "]  ");
                    holder1.type2.setTextColor(Color.parseColor("#75EE83"));
                    // replaceFirst drops only the first line break: "a\nb\nc" shows as "ab\nc"; a
                    // name Utils.isNoEmpty rejects shows as an empty string.
                    holder1.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                    // Suffix checks run in this order on the end of the data string, so "xlsx"
                    // gives EXCEL and an unlisted suffix such as "txt" gives the other label.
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
                    // Size text is the file's length, or 0.00KB before the file exists, followed
                    // by the reading time still owed when one is required: needReadTime 60 and
                    // readedTime 15 append the nee_read text and "45 S"; once readedTime reaches
                    // 60 nothing is appended.
                    if (dataFile.exists()) {
                        holder1.dataSize.setText(Utils.FormetFileSize(dataFile.length()) + (content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                    } else {
                        holder1.dataSize.setText("0.00KB" + (content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                    }
                }
                // These three widgets are hidden on each bind, for every content type, so a
                // recycled row never shows them.
                holder1.icons.setVisibility(View.GONE);
                holder1.favorite.setVisibility(View.GONE);
                holder1.time.setVisibility(View.GONE);
                // A read mark is due once getReaded() is not 0 and either no reading time is
                // required or it has been met; e.g. needReadTime 30 with readedTime 29 still
                // waits. isSub is set before the call so rebinding while the request is open does
                // not send it twice; if act.getIsSub() is not 0, nothing is sent and the flag
                // stays set.
                if (content.getReaded() != 0 && (content.getNeedReadTime() == 0 || content.getReadedTime() >= content.getNeedReadTime()) && !content.isSub()) {
                    content.setSub(true);
                    subActReaded(act, content);
                }
                // No flag guards this call, so each bind of a row whose look time is above 0 sends
                // one more report, and the report carries act.getContent()'s ids and look time
                // rather than this row's.
                if (content.getLookTime() > 0) {
                    subLookTime(act);
                }
                break;
            case TYPE2:
                holder2.num2.setText((position + 1) + ". ");
                String typeStr2 = "";
                String titleStr = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                // Label text and color depend on the content type; any type other than the four
                // handled leaves the label empty and the text color as the recycled view had it.
                if (content != null && content.getType() == 24000) {
                    typeStr2 = "[" + context.getString(R.string.data) + "]  ";
                    holder2.type2.setTextColor(Color.parseColor("#75EE83"));
                    // Here a read mark needs only getReaded() != 0; no reading time is checked,
                    // unlike the file row.
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                } else if (content.getType() == 24001) {
                    holder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    // Score 0 picks the wj label; otherwise allowMult 1 picks mult_option and any
                    // other value only_option. Group mode 1 adds the group_debate text in
                    // brackets, e.g. score 5, allowMult 0, group mode 1 gives "[only_option text]
                    // (group_debate text)".
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            typeStr2 = "[" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")  ";
                        } else {
                            typeStr2 = "[" + context.getString(R.string.wj) + "]  ";
                        }
                    } else {
                        if (content.getAllowMult() == 1) {
                            if (act.getGroupMode() == 1) {
                                typeStr2 = "[" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeStr2 = "[" + context.getString(R.string.mult_option) + "]  ";
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                typeStr2 = "[" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeStr2 = "[" + context.getString(R.string.only_option) + "]  ";
                            }
                        }
                    }
                } else if (content.getType() == 24002) {
                    // The reply label ignores score and option settings and only adds the group
                    // text in group mode 1; the debate label below never adds it.
                    holder2.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (act.getGroupMode() == 1) {
                        typeStr2 = "[" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")  ";
                    } else {
                        typeStr2 = "[" + context.getString(R.string.reply_t) + "]  ";
                    }
                } else if (content.getType() == 24007) {
                    typeStr2 = "[" + context.getString(R.string.debate) + "]  ";
                    holder2.type2.setTextColor(Color.parseColor("#EE737F"));
                }
                holder2.type2.setText(typeStr2);
                holder2.numTitle.setText(titleStr);
                holder2.time.setVisibility(View.GONE);

                // Same path rule as the file row: coursePath/courseId/actFile/dataId.data.
                File imgFile = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                // A file that exists while isDown is false is taken as finished; one that exists
                // while isDown is true is still being written by downFile and is not decoded.
                if (imgFile.exists() && !content.isDown()) {
                    // A dataLen of 0 skips the size check and shows any existing file; otherwise
                    // the byte length must match, e.g. dataLen 20480 against a 10240-byte file
                    // takes the else branch.
                    if (imgFile.length() == content.getData().getDataLen() || content.getData().getDataLen() == 0) {
                        // Loading through the application context keeps the request off the
                        // Activity's lifecycle, and DiskCacheStrategy.NONE skips Glide's disk
                        // cache, so the image is decoded from the local file each time.
                        Glide.with(iApp.getAppContext())
                                .load(imgFile).error(R.drawable.s_pic_loading)
                                .centerCrop()
                                .placeholder(R.drawable.s_pic_loading)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder2.dataImg);
                    } else {
                        // Size mismatch: drop the partial file and download again once
                        if (!act.isNoDown()) {
                            // noDown is shared by the whole act and both download branches here
                            // set it, so once any image download of this act has started, later
                            // size mismatches leave the file alone.
                            Utils.deleteDir(imgFile);
                            if (content.getData().getDataId() > 0 && act.getIsdel() == 0) {
                                content.setDown(true);
                                act.setNoDown(true);
                                downFile(imgFile, content);
                            }
                        }
                    }
                } else if (imgFile.exists()) {
                    // The file exists but a download into it is still running, so the placeholder
                    // stays until the refresh after that download ends.
                    Glide.with(iApp.getAppContext())
                            .load(R.drawable.s_pic_loading).error(R.drawable.s_pic_loading)
                            .placeholder(R.drawable.s_pic_loading)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder2.dataImg);
                } else {
                    // With no file and no download running, show the placeholder and fetch the
                    // file when the data id is positive and act.getIsdel() is 0. This branch
                    // ignores noDown, and a failed download clears isDown and deletes the file, so
                    // the next bind tries again.
                    if (!content.isDown()) {
                        Glide.with(iApp.getAppContext())
                                .load(R.drawable.s_pic_loading).error(R.drawable.s_pic_loading)
                                .placeholder(R.drawable.s_pic_loading)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder2.dataImg);
                        if (content.getData().getDataId() > 0 && act.getIsdel() == 0) {
                            content.setDown(true);
                            act.setNoDown(true);
                            downFile(imgFile, content);
                        }
                    }
                }
                holder2.favorite.setVisibility(View.GONE);
                holder2.icons.setVisibility(View.GONE);
                // The data string is the extension and is shown upper case, e.g. "png" as "PNG".
                holder2.type.setText(content.getData().getData().toUpperCase());
                // The current length also covers a file still being written, so the size can grow
                // between refreshes; an absent file shows 0.00KB.
                if (imgFile.exists()) {
                    holder2.size.setText(Utils.FormetFileSize(imgFile.length()));
                } else {
                    holder2.size.setText("0.00KB");
                }
                break;
            case TYPE3:
                holder3.num2.setText((position + 1) + ". ");
                String typeStr3 = "";
                String titleStr3 = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                // Same label rules as the image row; the text row keeps no local file and starts
                // no download.
                if (content != null && content.getType() == 24000) {
                    typeStr3 = "[" + context.getString(R.string.data) + "]  ";
                    holder3.type2.setTextColor(Color.parseColor("#75EE83"));
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                } else if (content != null && content.getType() == 24001) {
                    holder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            typeStr3 = "[" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")  ";
                        } else {
                            typeStr3 = "[" + context.getString(R.string.wj) + "]  ";
                        }
                    } else {
                        if (content.getAllowMult() == 1) {
                            if (act.getGroupMode() == 1) {
                                typeStr3 = "[" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeStr3 = "[" + context.getString(R.string.mult_option) + "]  ";
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                typeStr3 = "[" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeStr3 = "[" + context.getString(R.string.only_option) + "]  ";
                            }
                        }
                    }
                } else if (content != null && content.getType() == 24002) {
                    holder3.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (act.getGroupMode() == 1) {
                        typeStr3 = "[" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")  ";
                    } else {
                        typeStr3 = "[" + context.getString(R.string.reply_t) + "]  ";
                    }
                } else if (content != null && content.getType() == 24007) {
                    typeStr3 = "[" + context.getString(R.string.debate) + "]  ";
                    holder3.type2.setTextColor(Color.parseColor("#EE737F"));
                }
                holder3.type2.setText(typeStr3);
                holder3.numTitle.setText(titleStr3);
                holder3.time.setVisibility(View.GONE);
                // The body is the data string itself, with only its first line break removed as
                // for titles.
                if (content.getData().getData() != null) {
                    holder3.dataTxt.setText(content.getData().getData().replaceFirst("\n", ""));
                }
                holder3.favorite.setVisibility(View.GONE);
                holder3.icons.setVisibility(View.GONE);
                break;
            case TYPE4:
                // The paper's totals are computed again on every bind from its child contents.
                if (content != null && content.getType() == 24003 || content.getType() == 24012) {
                    holder4.num2.setText((position + 1) + ". ");
                    holder4.type2.setText("[" + context.getString(R.string.paper) + "]  ");
                    holder4.type2.setTextColor(Color.parseColor("#EE737F"));
                    holder4.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                    List<Content> questions = content.getContents();
                    int score = 0;
                    // The total is the plain sum of each question's score, e.g. questions worth 2,
                    // 3 and 5 show 10 with the score text and 3 with the q_cnt text; an empty list
                    // shows 0 and 0.
                    for (int i = 0; i < questions.size(); i++) {
                        score += questions.get(i).getScore();
                    }
                    holder4.score.setText(score + context.getString(R.string.score));
                    holder4.cnt.setText(questions.size() + context.getString(R.string.q_cnt));
                    holder4.time.setVisibility(View.GONE);
                    holder4.favorite.setVisibility(View.GONE);
                    holder4.icons.setVisibility(View.GONE);

                    // Look time is reported here the same unguarded way as in the file row.
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                }
                break;
            case TYPE5:
                holder5.num2.setText((position + 1) + ". ");
                String typeStr5 = "";
                String titleStr5 = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                if (content != null && content.getType() == 24000) {
                    typeStr5 = "[" + context.getString(R.string.video) + "]  ";
                    holder5.type2.setTextColor(Color.parseColor("#77C4FA"));
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                } else if (content.getType() == 24001) {
                    holder5.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            typeStr5 = "[" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")  ";
                        } else {
                            typeStr5 = "[" + context.getString(R.string.wj) + "]  ";
                        }
                    } else {
                        if (content.getAllowMult() == 1) {
                            if (act.getGroupMode() == 1) {
                                typeStr5 = "[" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeStr5 = "[" + context.getString(R.string.mult_option) + "]  ";
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                typeStr5 = "[" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeStr5 = "[" + context.getString(R.string.only_option) + "]  ";
                            }
                        }
                    }
                } else if (content.getType() == 24002) {
                    holder5.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (act.getGroupMode() == 1) {
                        typeStr5 = "[" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")  ";
                    } else {
                        typeStr5 = "[" + context.getString(R.string.reply_t) + "]  ";
                    }
                } else if (content.getType() == 24007) {
                    holder5.type2.setTextColor(Color.parseColor("#EE737F"));
                    typeStr5 = "[" + context.getString(R.string.debate) + "]  ";
                }

                holder5.type2.setText(typeStr5);
                holder5.numTitle.setText(titleStr5);
                // Defaults to the loading state; the branches below switch to the preview only
                // when one applies, and with no file, no download and a data id of 0 or less the
                // loading state stays.
                holder5.dataVideo.setVisibility(View.GONE);
                holder5.videoLoading.setVisibility(View.VISIBLE);
                File videoFile = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                // A finished local file gets a preview: Glide loads the video file into dataVideo
                // as an image, and dataVideo2 is made visible too.
                if (videoFile.exists() && !content.isDown()) {
                    holder5.dataVideo.setVisibility(View.VISIBLE);
                    holder5.dataVideo2.setVisibility(View.VISIBLE);
                    holder5.videoLoading.setVisibility(View.GONE);
                    Glide.with(iApp.getAppContext()).load(videoFile).placeholder(R.drawable.s_video_loading).into(holder5.dataVideo);
                } else if (content.isDown()) {
                    // While a download is running only the loading view shows, even if part of the
                    // file is already on disk.
                    holder5.dataVideo.setVisibility(View.GONE);
                    holder5.dataVideo2.setVisibility(View.GONE);
                    holder5.videoLoading.setVisibility(View.VISIBLE);
                } else if (!content.isDown() && content.getData().getDataId() > 0) {
                    // No local file yet but a positive data id: the preview widgets show without a
                    // new image. This row type never starts a download itself.
                    holder5.dataVideo.setVisibility(View.VISIBLE);
                    holder5.dataVideo2.setVisibility(View.VISIBLE);
                    holder5.videoLoading.setVisibility(View.GONE);
                }
                holder5.time.setVisibility(View.GONE);
                holder5.favorite.setVisibility(View.GONE);
                holder5.icons.setVisibility(View.GONE);
                holder5.type.setText(content.getData().getData().toUpperCase());
                // Prefers the real file length, then the content's dataLen, e.g. 1048576 with no
                // file passes that value to FormetFileSize, and falls back to 0.00KB when both are
                // missing.
                if (videoFile.exists()) {
                    holder5.size.setText(Utils.FormetFileSize(videoFile.length()));
                } else {
                    if (content.getData().getDataLen() > 0) {
                        holder5.size.setText(Utils.FormetFileSize(content.getData().getDataLen()));
                    } else {
                        holder5.size.setText("0.00KB");
                    }
                }
                break;
            case TYPE6://测试答题类型
                // This row sets no row number and has no time view; it lists option and reply
                // counts from the content and two limits that fall back to the no_have text.
                holder6.type2.setText(" [" + context.getString(R.string.my_test) + "]  ");
                holder6.type2.setTextColor(Color.parseColor("#EE737F"));
                holder6.numTitle.setText(Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "");
                holder6.gotScore.setText("");
                holder6.optionNum.setText(context.getString(R.string.option) + "(" + content.getOptionNum() + ")");
                holder6.replyNum.setText(context.getString(R.string.reply_t) + "(" + content.getReplyNum() + ")");
                // A score above 0 shows as a percent, e.g. 60 as "60%"; 0 or less shows the
                // no_have text. The act's limit time follows the same rule but shows the bare
                // number.
                holder6.needScore.setText(content.getScore() > 0 ? content.getScore() + "%" : context.getString(R.string.no_have));
                holder6.limitTime.setText(act.getLimitTime() > 0 ? act.getLimitTime() + "" : context.getString(R.string.no_have));
                holder6.favorite.setVisibility(View.GONE);
                holder6.icons.setVisibility(View.GONE);
                break;
            case TYPE7:
                holder7.num2.setText((position + 1) + ". ");
                String typeStr7 = "";
                String titleStr7 = Utils.isNoEmpty(content.getContentName()) ? content.getContentName().replaceFirst("\n", "") : "";
                // Label rules match the other rows; the data type label below is always the h5
                // text.
                if (content != null && content.getType() == 24000) {
                    typeStr7 = "[" + context.getString(R.string.data) + "]  ";
                    holder7.type2.setTextColor(Color.parseColor("#75EE83"));
                    if (content.getReaded() != 0 && !content.isSub()) {
                        content.setSub(true);
                        subActReaded(act, content);
                    }
                    if (content.getLookTime() > 0) {
                        subLookTime(act);
                    }
                } else if (content.getType() == 24001) {
                    holder7.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (content.getScore() == 0) {
                        if (act.getGroupMode() == 1) {
                            typeStr7 = "[" + context.getString(R.string.wj) + "] (" + context.getString(R.string.group_debate) + ")  ";
                        } else {
                            typeStr7 = "[" + context.getString(R.string.wj) + "]  ";
                        }
                    } else {
                        if (content.getAllowMult() == 1) {
                            if (act.getGroupMode() == 1) {
                                typeStr7 = "[" + context.getString(R.string.mult_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeStr7 = "[" + context.getString(R.string.mult_option) + "]  ";
                            }
                        } else {
                            if (act.getGroupMode() == 1) {
                                typeStr7 = "[" + context.getString(R.string.only_option) + "] (" + context.getString(R.string.group_debate) + ")";
                            } else {
                                typeStr7 = "[" + context.getString(R.string.only_option) + "]  ";
                            }
                        }
                    }
                } else if (content.getType() == 24002) {
                    holder7.type2.setTextColor(Color.parseColor("#EE737F"));
                    if (act.getGroupMode() == 1) {
                        typeStr7 = "[" + context.getString(R.string.reply_t) + "] (" + context.getString(R.string.group_debate) + ")  ";
                    } else {
                        typeStr7 = "[" + context.getString(R.string.reply_t) + "]  ";
                    }
                } else if (content.getType() == 24007) {
                    holder7.type2.setTextColor(Color.parseColor("#EE737F"));
                    typeStr7 = "[" + context.getString(R.string.debate) + "]  ";
                }
                holder7.type2.setText(typeStr7);
                holder7.numTitle.setText(titleStr7);

                holder7.time.setVisibility(View.GONE);

                File txtFile = null;
                // Only storage type 25000 has a local file here; for any other storage type
                // txtFile stays null and no download starts.
                if (content.getData().getStorageType() == 25000) {
                    txtFile = new File(coursePath + "/" + act.getCourseId() + "/actFile/" + content.getData().getDataId() + "." + content.getData().getData());
                    // Same download guard as the file row: no download in flight, no file,
                    // act.getIsdel() 0 and a positive data id, with isDown set before the request.
                    if (!content.isDown() && !txtFile.exists() && act.getIsdel() == 0 && content.getData().getDataId() > 0) {
                        content.setDown(true);
                        downFile(txtFile, content);
                    }
                }
                holder7.favorite.setVisibility(View.GONE);
                holder7.icons.setVisibility(View.GONE);
                holder7.dataType.setText(context.getString(R.string.h5));
                // File.length() returns 0 for a missing file, so a pending download shows a zero
                // size. Without a file the size is the character count of the data string, e.g.
                // 2048 characters are passed as 2048 to FormetFileSize; the reading time suffix
                // follows the file row's rule.
                if (txtFile != null) {
                    holder7.dataSize.setText(Utils.FormetFileSize(txtFile.length()) + (content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                } else {
                    holder7.dataSize.setText(Utils.FormetFileSize(content.getData().getData().length()) + (content.getNeedReadTime() > 0 && content.getReadedTime() < content.getNeedReadTime() ? context.getString(R.string.nee_read) + (content.getNeedReadTime() - content.getReadedTime()) + " S" : ""));
                }
                break;
        }
        // Each of the seven layouts must hold views with ids line_layout and content_layout, or
        // findViewById returns null and the bind throws. setPadding takes pixels, so the 30-pixel
        // left inset does not scale with screen density.
        view.findViewById(R.id.line_layout).setVisibility(View.GONE);
        view.findViewById(R.id.content_layout).setPadding(30, 0, 0, 0);
        return view;
    }

    /**
     * Callers set content.isDown to true before calling; both callbacks clear it, which is what
     * lets getView show the file or try again.
     */
    private void downFile(final File file, final Content content) {
        // The request names the file only by the content's data id, packed by Utils.centerToBytes
        // under 200002; the target File is handed to MyHttpUtils.downFile along with it.
        HashMap<String, Object> params = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder()
                .setId(content.getData().getDataId()).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // isDown must be false before the refresh, since getView shows a finished image or
                // video only when isDown is false.
                content.setDown(false);
                // The refresh goes through handler so notifyDataSetChanged runs on the thread that
                // created the adapter.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed() {
                // A failed download removes the partial file and clears the flag without a
                // refresh; the next bind that finds no file starts a new download.
                file.delete();
                content.setDown(false);
            }
        });
    }

    private void getFileUrl(Content content) {
        // Asks for a resource URL (setIsResUrl(true)) for the data id instead of the file bytes,
        // and only prints the URL it gets back; a failure does nothing.
        HashMap<String, Object> params = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder()
                .setId(content.getData().getDataId()).setIsResUrl(true).build().toByteArray());
        MyHttpUtils.getInstance().getFileUrl(iApp, params, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onSuccess(String url) {
                System.out.println(url);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; message 1 is the only one handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * A read mark is sent only while act.getIsSub() is 0. The answer is a short text with id 0. If
     * the act id or the content id does not parse, it returns without clearing the content's
     * in-flight flag, so that row does not try again.
     */
    private void subActReaded(Act act, Content content) {
        if (act.getIsSub() == 0) {
            // The request wraps one ActAnswerPb holding the act id, the content id and a text
            // answer.
            StudentProto.SubmitActAnswerReq.Builder builder = StudentProto.SubmitActAnswerReq.newBuilder();
            StudentProto.ActAnswerPb.Builder builder1 = StudentProto.ActAnswerPb.newBuilder();
            long actId, contentId;
            // Both ids are strings and must parse as long; e.g. "12a" fails and the method returns
            // after printing the stack trace.
            try {
                actId = Long.parseLong(act.getActId());
                contentId = Long.parseLong(content.getContentId());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            builder1.setActId(actId);
            builder1.setContentId(contentId);
            CommunalProto.DataResourcePb.Builder builder2 = CommunalProto.DataResourcePb.newBuilder();
            builder2.setId(0);
            builder2.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            builder2.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            builder2.setData("已看");
            builder1.setAnswer(builder2.build());
            builder.setAnswer(builder1);
            // The request is packed by Utils.centerToBytes under 501046, and the reply is parsed
            // as SubmitActAnswerRes.
            HashMap<String, Object> params = Utils.centerToBytes(501046, builder.build().toByteArray());
            MyHttpUtils.getInstance().request(iApp, params, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
                @Override
                public void onSuccess(StudentProto.SubmitActAnswerRes res) {
                    // On success the act's sub state is updated through setSub with the shared DB
                    // manager and the content's flag is cleared; whether a later bind sends again
                    // then depends on act.getIsSub(), which is checked first.
                    act.setSub(iApp.getEachDBManager());
                    content.setSub(false);
                }

                @Override
                public void onFailed(int state) {
                    // Clearing the flag on failure lets the next bind of the row send the read
                    // mark again.
                    content.setSub(false);
                }
            });
        }
    }

    private void subLookTime(Act act) {
        // Reports look time for act.getContent() whatever row calls it, so every caller in getView
        // sends the same ids and look time.
        StudentProto.SubDataLookTimeReq.Builder builder = StudentProto.SubDataLookTimeReq.newBuilder();
        long actId, contentId;
        // Ids that do not parse end the call after a stack trace, with no request sent.
        try {
            actId = Long.parseLong(act.getActId());
            contentId = Long.parseLong(act.getContent().getContentId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setActId(actId);
        builder.setContentId(contentId);
        builder.setLookTime(act.getContent().getLookTime());

        HashMap<String, Object> params = Utils.centerToBytes(5010603, builder.build().toByteArray());

        MyHttpUtils.getInstance().request(iApp, params, StudentProto.SubDataLookTimeRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubDataLookTimeRes>() {
            @Override
            public void onSuccess(StudentProto.SubDataLookTimeRes res) {
                // Success sets act.getContent()'s look time to 0 through the DB manager; a failure
                // changes nothing.
                act.getContent().setLookTime(0, iApp.getEachDBManager());
            }

            @Override
            public void onFailed(int state) {

            }
        });
    }

    /**
     * Holds the widgets of a s_act_office_item2 row; the fields are package-private so the
     * injector class in this package can assign them.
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
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.data_type)
        TextView dataType;
        @InjectView(R.id.data_size)
        TextView dataSize;

        /**
         * ButterKnife.inject fills every field from the view, failing if the layout lacks one of
         * these ids.
         */
        ViewHolder1(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holds the widgets of a s_act_img_item2 row; dataImg receives the Glide image, and type and
     * size show extension and byte size.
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
     * Holds the widgets of a s_act_txt_item2 row; dataTxt shows the content's text body.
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
     * Holds the widgets of a s_act_paper_item2 row; score and cnt show the summed score and
     * question count.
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
     * Holds the widgets of a s_act_video_item2 row; videoLoading and the two preview images swap
     * visibility by download state.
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
     * Holds the widgets of a s_act_self_item row, which has gotScore in place of a time view.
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
     * Holds the widgets of a s_act_h5_item2 row; it has the same fields as ViewHolder1 but is a
     * separate class, so the R.id.type1 tag cast matches only its own layout.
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
        @InjectView(R.id.data_type)
        TextView dataType;
        @InjectView(R.id.data_size)
        TextView dataSize;

        ViewHolder7(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
