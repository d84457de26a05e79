/*
 * Binds a list of Chat records to chat-bubble rows. It uses a left-hand layout for messages from
 * others and a right-hand layout for the user's own, chosen by comparing each creator id with the
 * application's own id. getView fills each row: a time header shown only when a message is well
 * spaced in time, content widgets picked by MIME type (text, image, voice or a labelled title),
 * the sender's name and the avatar. Images, voice clips and avatars not yet on disk are fetched by
 * downChatFile, downVoice and downFile. Each of these sets a downloading flag before the request
 * and clears it in both callbacks, so a row bound again meanwhile does not start a second request.
 * Voice playback shares the pos field and the animation list across all rows, and tapping an image
 * or avatar opens a viewer activity or a member dialog.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.BubbleImageView;
import cn.cyronex.iat3.bean.Chat;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.CommonsUtils;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
    private Activity context;
    private List<Chat> msgs;
    /**
     * These two values are the view-type codes returned by getItemViewType. BaseAdapter needs view
     * types in the range 0 to getViewTypeCount()-1, so they must stay 0 and 1 while
     * getViewTypeCount returns 2.
     */
    private static final int COM_MSG = 0;
    private static final int TO_MSG = 1;
    /**
     * Snapshot of the clock taken once, in the constructor. Every "at least five minutes old" test
     * in getView measures against this value, not against the moment a row is drawn.
     */
    private long currtime;
    /**
     * Calendar for the same construction-time moment. Its year, month and day-of-month are
     * compared with each message's calendar to choose how the time header is formatted.
     */
    private Calendar currDate;
    //动画
    private List<AnimationDrawable> mAnimationDrawables;
    /**
     * Position of the row whose voice clip was last started, or -1 when none is tracked. The click
     * handler compares it with the tapped row to tell a stop/replay on the same row from a start
     * on a new one. The completion callback sets it back to -1.
     */
    private int pos = -1;
    /**
     * Always produces fixed-width "yyyy-MM-dd HH:mm" text, which the header code slices by index.
     * Characters 11 onward give HH:mm, 5 to 10 give MM-dd, and 0 to 10 give yyyy-MM-dd.
     */
    private SimpleDateFormat ymdhm;
    private IatApplication iApp;
    /**
     * Directory holding chat images and voice clips, each saved as "<dataId>.<data>". It is also
     * joined with "/" to build the path strings handed to the image viewer.
     */
    private String filePath;
    /**
     * The value 1 resolves senders through Course.current. Any other value resolves them through
     * the course that HomePageFragment.current returns for Act.current's course id.
     */
    private int type; //1课程2活动

    /**
     * The caller's list is kept by reference, not copied. Later changes to it show up only after
     * notifyDataSetChanged.
     */
    public MsgAdapter(Activity context, List<Chat> msgs, IatApplication iApp, String filePath, int type) {
        this.context = context;
        this.msgs = msgs;

        currtime = System.currentTimeMillis();
        mAnimationDrawables = new ArrayList<>();
        currDate = Calendar.getInstance();
        currDate.setTime(Calendar.getInstance().getTime());
        this.iApp = iApp;
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.filePath = filePath;
        this.type = type;
    }

    public int getCount() {
        return msgs.size();
    }

    public Object getItem(int position) {
        return msgs.get(position);
    }

    /**
     * The id is simply the position, so ids are not stable when messages are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A message goes to the right-hand TO_MSG layout only when its creator id equals the
        // application's own id; every other message uses COM_MSG. Because the type depends only on
        // the message, ListView hands back a convertView of the matching layout, which is what
        // lets getView cast the tag to the right holder class.
        Chat entity = msgs.get(position);
        if (entity.getCreaterId() == iApp.getOwnId()) {
            return TO_MSG;
        } else {
            return COM_MSG;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ComViewHolder comViewHolder;
        final ToViewHolder toViewHolder;
        final Chat msg = msgs.get(position);
        // This local shadows the field of the same name. The course/activity switch further down
        // therefore has to read MsgAdapter.this.type.
        int type = getItemViewType(position);
        switch (type) {
            case COM_MSG:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
                    comViewHolder = new ComViewHolder();
                    comViewHolder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    comViewHolder.data = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    comViewHolder.chatNmae = (TextView) convertView.findViewById(R.id.chat_name);
                    comViewHolder.chexiao = (TextView) convertView.findViewById(R.id.chexiao);
                    comViewHolder.aqTitle = (TextView) convertView.findViewById(R.id.aq_title);
                    comViewHolder.headpic = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    comViewHolder.chatpic = (BubbleImageView) convertView.findViewById(R.id.chat_img);
                    comViewHolder.ieaIvVoiceLine = (ImageView) convertView.findViewById(R.id.iea_iv_voiceLine);
                    comViewHolder.ieaLlSinger = (LinearLayout) convertView.findViewById(R.id.iea_ll_singer);
                    comViewHolder.yuyinLayout = (LinearLayout) convertView.findViewById(R.id.yuyin_layout);
                    comViewHolder.aqLayout = (LinearLayout) convertView.findViewById(R.id.art_quiz_layout);
                    comViewHolder.ieaTvVoicetime1 = (TextView) convertView.findViewById(R.id.iea_tv_voicetime1);
                    comViewHolder.ieaIvRed = (ImageView) convertView.findViewById(R.id.iea_iv_red);
                    // The holder is stored as the view's tag, so a recycled row skips the
                    // findViewById lookups. Every widget's visibility is then reset on each bind,
                    // because the holder may still show a previous message's state.
                    convertView.setTag(comViewHolder);
                } else {
                    comViewHolder = (ComViewHolder) convertView.getTag();
                }
                // The message just above this one, or null for the first row. It is used to group
                // time headers.
                Chat preitem = null;
                if (position - 1 >= 0) {
                    preitem = msgs.get(position - 1);
                }
                // A header shows only when the message is at least 300000 ms (five minutes) older
                // than currtime and is also at least five minutes after the previous message, or
                // is the first row. For example, with the previous message at t, one at t+4 min
                // gets no header, while one at t+6 min gets a header if it is more than five
                // minutes old. A message less than five minutes old never gets one.
                if (msg != null && (currtime - msg.getTime()) >= 5 * 60 * 1000 && (preitem == null || (msg.getTime() - preitem.getTime()) >= 5 * 60 * 1000)) {
                    comViewHolder.time.setVisibility(View.VISIBLE);
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(msg.getTime()));
                    // Same calendar day shows HH:mm. Same year and month with today's day-of-month
                    // exactly one higher shows the yesterday string. Any other date in the same
                    // year shows MM-dd, and a different year shows yyyy-MM-dd.
                    if (currDate.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
                        if (currDate.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                            if (currDate.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)) {
                                comViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(11));
                            } else if (currDate.get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH) == 1) {
                                comViewHolder.time.setText(context.getString(R.string.yesterday));
                            } else {
                                comViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                            }
                        } else {
                            comViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                        }
                    } else {
                        comViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(0, 10));
                    }
                } else {
                    // The header is hidden explicitly, because a recycled row may have had it
                    // visible.
                    comViewHolder.time.setVisibility(View.GONE);
                }
                Member member;
                // Sender lookup runs before the revoke check, because the revoke notice needs the
                // sender's name. The resulting member may be null, and every later use checks for
                // that.
                if (MsgAdapter.this.type == 1) {
                    member = Course.current.getMember(msg.getCreaterId(), iApp.getEachDBManager());
                } else {
                    Course course = HomePageFragment.current.getCourse(Act.current.getCourseId());
                    member = course.getMember(msg.getCreaterId(), iApp.getEachDBManager());
                }
                // Status 3 hides content, name and avatar and shows a revoke notice with the
                // sender's name in quotes. If member is null, the name is left empty.
                if (msg != null && msg.getStatus() == 3) {
                    comViewHolder.yuyinLayout.setVisibility(View.GONE);
                    comViewHolder.aqLayout.setVisibility(View.GONE);
                    comViewHolder.data.setVisibility(View.GONE);
                    comViewHolder.chatpic.setVisibility(View.GONE);
                    comViewHolder.chatNmae.setVisibility(View.GONE);
                    comViewHolder.headpic.setVisibility(View.GONE);
                    comViewHolder.chexiao.setVisibility(View.VISIBLE);
                    comViewHolder.chexiao.setText("\u201c" + (member != null ? member.getTruename() : "") + "\u201d " + context.getString(R.string.revoke_msg));
                } else if (msg != null) {
                    comViewHolder.aqLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // Name and avatar are made visible again here, since a recycled holder may
                    // come from a revoked message that hid them.
                    comViewHolder.headpic.setVisibility(View.VISIBLE);
                    comViewHolder.chatNmae.setVisibility(View.VISIBLE);
                    comViewHolder.chexiao.setVisibility(View.GONE);
                    // Codes handled here: 1 is text, 2 an image, 4 a voice clip, 6 and 5 titles
                    // prefixed with the art and question strings, and any other value a title
                    // prefixed with the notice string.
                    int mimeType = msg.getData().getMimeType();
                    if (mimeType == 1) {
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.VISIBLE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        comViewHolder.aqLayout.setVisibility(View.GONE);
                        comViewHolder.data.setText(msg.getData().getData());
                    } else if (mimeType == 2) {
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.aqLayout.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.VISIBLE);
                        // The local name is dataId, a dot, then the message's data string. For
                        // image messages the data string therefore acts as the file extension.
                        final File file = new File(filePath, msg.getData().getDataId() + "." + msg.getData().getData());
                        // The tag records which file this view now expects. downChatFile compares
                        // its own file with it before drawing, so a recycled view does not receive
                        // another message's image.
                        comViewHolder.chatpic.setTag(R.id.chat_img, file);
                        // isDown is true while a download is in flight. With the file present and
                        // no download running, a nonzero declared length larger than the file's
                        // size marks a partial file, which is deleted and fetched again. A
                        // declared length of 0 skips the size check and the file is decoded as is.
                        if (file.exists() && !msg.isDown()) {
                            if (msg.getData().getDataLen() != 0 && file.length() < msg.getData().getDataLen()) {
                                file.delete();
                                msg.setDown(true);
                                downChatFile(msg, file, msg.getData().getDataId(), comViewHolder.chatpic, 1);
                            } else {
                                // decodeFile returns null when the file cannot be decoded, and
                                // then the loading placeholder is drawn instead. Both bitmaps are
                                // decoded on every bind, on the UI thread.
                                Bitmap mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                Bitmap mBitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.s_pic_loading);
                                comViewHolder.chatpic.setLocalImageBitmap(mBitmap == null ? mBitmap1 : mBitmap, R.drawable.chatfrom_bg_normal);
                            }

                        } else if (!msg.isDown()) {
                            msg.setDown(true);
                            downChatFile(msg, file, msg.getData().getDataId(), comViewHolder.chatpic, 1);
                        }
                        comViewHolder.chatpic.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Collects, in list order, the path of every image message whose
                                // file is already on disk, then finds the tapped image's index so
                                // the viewer opens on it. If the tapped file is not on disk the
                                // index stays 0. The loop does not break, so when two entries
                                // share a path the last match wins.
                                Intent intent = new Intent(context, ImageViewActivity2.class);
                                ArrayList<String> download = new ArrayList<>();
                                int index = 0;
                                for (int i = 0; i < msgs.size(); i++) {
                                    Chat chat = msgs.get(i);
                                    if (chat.getData().getMimeType() == 2) {
                                        File file = new File(filePath, chat.getData().getDataId() + "." + chat.getData().getData());
                                        if (file.exists()) {
                                            download.add(filePath + "/" + chat.getData().getDataId() + "." + chat.getData().getData());
                                        }
                                    }
                                }
                                for (int i = 0; i < download.size(); i++) {
                                    if (download.get(i).equals(filePath + "/" + msg.getData().getDataId() + "." + msg.getData().getData())) {
                                        index = i;
                                    }
                                }
                                intent.putExtra("files", download);
                                intent.putExtra("index", index);
                                // The bubble is passed as the shared element under the name
                                // "sharedView" for the activity transition.
                                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                                        .makeSceneTransitionAnimation(context, comViewHolder.chatpic, "sharedView");
                                context.startActivity(intent, optionsCompat.toBundle());
                            }
                        });
                    } else if (mimeType == 4) {  // 语音
                        comViewHolder.yuyinLayout.setVisibility(View.VISIBLE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.aqLayout.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        comViewHolder.ieaTvVoicetime1.setTag(msg.getData());
                        // Duration text and bar width are set only for 1 to 60 seconds. Outside
                        // that range both are left as the view already had them.
                        if (msg.getData().getTimeLength() > 0 && msg.getData().getTimeLength() <= 60) {
                            comViewHolder.ieaTvVoicetime1.setText(msg.getData().getTimeLength() + "''");
                            // 按语音时长设置语音条宽度
                            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) comViewHolder.ieaIvVoiceLine.getLayoutParams();
                            linearParams.width = CommonsUtils.getVoiceLineWight(context, msg.getData().getTimeLength());
                            comViewHolder.ieaIvVoiceLine.setLayoutParams(linearParams);
                        }
                        // The red dot is hidden only for status 2. The click handler calls
                        // msg.setPlayed and then notifyDataSetChanged, so this check runs again
                        // after a play.
                        if(msg.getStatus() == 2){
                            comViewHolder.ieaIvRed.setVisibility(View.GONE);
                        }else{
                            comViewHolder.ieaIvRed.setVisibility(View.VISIBLE);
                        }
                        final File file = new File(filePath, msg.getData().getDataId() + "." + msg.getData().getData());
                        // A missing file is fetched unless a fetch is already running. A present
                        // file shorter than a nonzero declared length, with nothing in flight, is
                        // deleted and fetched again. downVoice only clears the flag, so the row is
                        // not redrawn when the clip arrives.
                        if (!file.exists()) {
                            if (!msg.isDown()) {
                                msg.setDown(true);
                                downVoice(file, msg);
                            }
                        } else if (!msg.isDown() && msg.getData().getDataLen() != 0 && file.length() < msg.getData().getDataLen()) {
                            file.delete();
                            msg.setDown(true);
                            downVoice(file, msg);
                        }
                        // Kept in a final local so the click listener below can reach this row's
                        // animation container.
                        final LinearLayout ieaLlSinger = comViewHolder.ieaLlSinger;
                        comViewHolder.ieaIvVoiceLine.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Playback is refused while the file is missing or still
                                // downloading, and the loading string is shown as a toast instead.
                                if (!file.exists() || msg.isDown()) {
                                    ToastUtils.showShortToast(context.getString(R.string.loading));
                                    return;
                                }
                                msg.setPlayed(iApp.getEachDBManager());
                                notifyDataSetChanged();
                                // The container's background must be an AnimationDrawable, or this
                                // cast throws. resetAnim rewinds and stops every animation played
                                // so far, including this one, and only then is this one started.
                                final AnimationDrawable animationDrawable = (AnimationDrawable) ieaLlSinger.getBackground();
                                resetAnim(animationDrawable);
                                animationDrawable.start();
                                // A second tap on the row that was last started stops playback
                                // when msg is playing: the player is released and the animation
                                // stopped and rewound. Otherwise it falls through and plays again.
                                // Since completion sets pos to -1, a tap after a clip has finished
                                // counts as a new start.
                                if (pos == position) {
                                    if (msg.isPlaying()) {
                                        msg.setPlaying(false);
                                        MediaManager.release();
                                        animationDrawable.stop();
                                        animationDrawable.selectDrawable(0);
                                        return;
                                    } else {
                                        msg.setPlaying(true);
                                    }
                                }
                                pos = position;
                                msg.setPlaying(true);
                                // The previous player is released before playSound, so only one
                                // clip sounds at a time.
                                MediaManager.release();
                                if (file.exists()) {
                                    // When the clip ends, the animation is rewound to its first
                                    // frame and pos is cleared.
                                    MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            pos = -1;
                                        }
                                    });
                                }
                            }
                        });
                    } else if (mimeType == 6) {
                        comViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        // Art, question and notice messages share aqLayout and aqTitle and differ
                        // only in the "[label] " prefix put before the message's data string.
                        comViewHolder.aqTitle.setText("[" + context.getString(R.string.art) + "] " + msg.getData().getData());
                    } else if (mimeType == 5) {
                        comViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        comViewHolder.aqTitle.setText("[" + context.getString(R.string.question) + "] " + msg.getData().getData());
                    } else {
                        comViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        comViewHolder.aqTitle.setText("[" + context.getString(R.string.notice) + "] " + msg.getData().getData());
                    }
                    // The name is left empty when no member was found.
                    comViewHolder.chatNmae.setText(member != null ? member.getTruename() : "");
                    //加载头像
                    if (member != null && member.getHeadData() != null && member.getHeadData().getDataId() > 0) {
                        File file = new File(iApp.getUserDataPath() + "/memberHead/" + member.getHeadData().getDataId() + "." + member.getHeadData().getData());
                        comViewHolder.headpic.setTag(R.id.iv_userhead, file);
                        // A present file with no fetch running is loaded by Glide with disk
                        // caching off, since the file is already local. The icon-download flag
                        // lives on the Member, not on the row, so rows sharing one Member object
                        // start at most one fetch.
                        if (file.exists() && !member.isIconDown()) {
                            Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_stu_icon)
                                    .placeholder(R.drawable.s_default_stu_icon)
                                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(comViewHolder.headpic);
                        } else if (!member.isIconDown()) {
                            member.setIconDown(true);
                            downFile(member, file, member.getHeadData().getDataId(), comViewHolder.headpic);
                        }
                    } else {
                        // Without avatar data the default icon is shown. The tag is cleared so
                        // that a pending downFile callback finds no match and leaves this view
                        // alone.
                        Glide.with(iApp.getAppContext()).load(R.drawable.s_default_stu_icon).error(R.drawable.s_default_stu_icon)
                                .placeholder(R.drawable.s_default_stu_icon).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(comViewHolder.headpic);
                        comViewHolder.headpic.setTag(R.id.iv_userhead, null);
                    }

                    // The same avatar path is built again for the member dialog, or null when the
                    // member has no usable head data.
                    final File finalFile = member != null && member.getHeadData() != null && member.getHeadData().getDataId() > 0 ?
                            new File(iApp.getUserDataPath() + "/memberHead/" + member.getHeadData().getDataId() + "." + member.getHeadData().getData()) : null;
                    comViewHolder.headpic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMemberDialog(member, finalFile);
                        }
                    });
                }
                break;
            // Mirrors the incoming branch using the outgoing layout. The differences: the holder
            // has no red dot, the revoke notice gets no text set here, the sender is looked up
            // after the content, and a voice tap does not call setPlayed.
            case TO_MSG:
                if (convertView == null) {
                    // With attachToRoot false and a null root, the row is returned unattached, so
                    // ListView can add it itself.
                    convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null, false);
                    toViewHolder = new ToViewHolder();
                    toViewHolder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    toViewHolder.data = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    toViewHolder.chatNmae = (TextView) convertView.findViewById(R.id.chat_name);
                    toViewHolder.chexiao = (TextView) convertView.findViewById(R.id.chexiao);
                    toViewHolder.aqTitle = (TextView) convertView.findViewById(R.id.aq_title);
                    toViewHolder.headpic = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    toViewHolder.chatpic = (BubbleImageView) convertView.findViewById(R.id.chat_img);
                    toViewHolder.ieaIvVoiceLine = (ImageView) convertView.findViewById(R.id.iea_iv_voiceLine);
                    toViewHolder.ieaLlSinger = (LinearLayout) convertView.findViewById(R.id.iea_ll_singer);
                    toViewHolder.yuyinLayout = (LinearLayout) convertView.findViewById(R.id.yuyin_layout);
                    toViewHolder.aqLayout = (LinearLayout) convertView.findViewById(R.id.art_quiz_layout);
                    toViewHolder.ieaTvVoicetime1 = (TextView) convertView.findViewById(R.id.iea_tv_voicetime1);
                    convertView.setTag(toViewHolder);
                } else {
                    toViewHolder = (ToViewHolder) convertView.getTag();
                }
                Chat preitem1 = null;
                if (position - 1 >= 0) {
                    preitem1 = msgs.get(position - 1);
                }

                // curTime stays 0 only when msg is null, and the header test below then fails on
                // its msg != null check.
                long curTime = 0;
                if (msg != null) {
                    curTime = msg.getTime();
                }
                if (msg != null && (currtime - curTime) >= 5 * 60 * 1000 && (preitem1 == null || (msg.getTime() - preitem1.getTime()) >= 5 * 60 * 1000)) {
                    toViewHolder.time.setVisibility(View.VISIBLE);
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(msg.getTime()));
                    if (currDate.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
                        if (currDate.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                            if (currDate.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)) {
                                toViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(11));
                            } else if (currDate.get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH) == 1) {
                                toViewHolder.time.setText(context.getString(R.string.yesterday));
                            } else {
                                toViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                            }
                        } else {
                            toViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                        }
                    } else {
                        toViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(0, 10));
                    }
                } else {
                    toViewHolder.time.setVisibility(View.GONE);
                }

                // Own revoked messages hide content, name and avatar. chexiao keeps whatever text
                // its view already holds.
                if (msg != null && msg.getStatus() == 3) {
                    toViewHolder.yuyinLayout.setVisibility(View.GONE);
                    toViewHolder.aqLayout.setVisibility(View.GONE);
                    toViewHolder.data.setVisibility(View.GONE);
                    toViewHolder.chatpic.setVisibility(View.GONE);
                    toViewHolder.chatNmae.setVisibility(View.GONE);
                    toViewHolder.headpic.setVisibility(View.GONE);
                    toViewHolder.chexiao.setVisibility(View.VISIBLE);
                } else if (msg != null) {
                    toViewHolder.aqLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    toViewHolder.headpic.setVisibility(View.VISIBLE);
                    toViewHolder.chatNmae.setVisibility(View.VISIBLE);
                    toViewHolder.chexiao.setVisibility(View.GONE);
                    int mimeType = msg.getData().getMimeType();
                    if (mimeType == 1) {
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.VISIBLE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.aqLayout.setVisibility(View.GONE);
                        toViewHolder.data.setText(msg.getData().getData());
                    } else if (mimeType == 2) {
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.aqLayout.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.VISIBLE);
                        // Same naming, tag and partial-file rules as the incoming image branch.
                        // fileType 2 tells downChatFile to use the outgoing bubble background.
                        final File file = new File(filePath, msg.getData().getDataId() + "." + msg.getData().getData());
                        toViewHolder.chatpic.setTag(R.id.chat_img, file);
                        if (file.exists() && !msg.isDown()) {
                            if (msg.getData().getDataLen() != 0 && file.length() < msg.getData().getDataLen()) {
                                file.delete();
                                msg.setDown(true);
                                downChatFile(msg, file, msg.getData().getDataId(), toViewHolder.chatpic, 2);
                            } else {
                                Bitmap mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                Bitmap mBitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.s_pic_loading);
                                toViewHolder.chatpic.setLocalImageBitmap(mBitmap == null ? mBitmap1 : mBitmap, R.drawable.chatto_bg_normal);
                            }

                        } else if (!msg.isDown()) {
                            msg.setDown(true);
                            downChatFile(msg, file, msg.getData().getDataId(), toViewHolder.chatpic, 2);
                        }
                        // Builds the same on-disk image list and index as the incoming branch,
                        // using the right-hand bubble as the shared element.
                        toViewHolder.chatpic.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ImageViewActivity2.class);
                                ArrayList<String> download = new ArrayList<>();
                                int index = 0;
                                for (int i = 0; i < msgs.size(); i++) {
                                    Chat chat = msgs.get(i);
                                    if (chat.getData().getMimeType() == 2) {
                                        File file = new File(filePath, chat.getData().getDataId() + "." + chat.getData().getData());
                                        if (file.exists()) {
                                            download.add(filePath + "/" + chat.getData().getDataId() + "." + chat.getData().getData());
                                        }
                                    }
                                }
                                for (int i = 0; i < download.size(); i++) {
                                    if (download.get(i).equals(filePath + "/" + msg.getData().getDataId() + "." + msg.getData().getData())) {
                                        index = i;
                                    }
                                }
                                intent.putExtra("files", download);
                                intent.putExtra("index", index);
                                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                                        .makeSceneTransitionAnimation(context, toViewHolder.chatpic, "sharedView");
                                context.startActivity(intent, optionsCompat.toBundle());
                            }
                        });
                    } else if (mimeType == 4) {
                        toViewHolder.yuyinLayout.setVisibility(View.VISIBLE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.aqLayout.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.ieaTvVoicetime1.setTag(msg.getData());
                        if (msg.getData().getTimeLength() > 0 && msg.getData().getTimeLength() <= 60) {
                            toViewHolder.ieaTvVoicetime1.setText(msg.getData().getTimeLength() + "''");
                            // 按语音时长设置语音条宽度
                            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) toViewHolder.ieaIvVoiceLine.getLayoutParams();
                            linearParams.width = CommonsUtils.getVoiceLineWight(context, msg.getData().getTimeLength());
                            toViewHolder.ieaIvVoiceLine.setLayoutParams(linearParams);
                        }

                        // Same download rules as the incoming voice branch, without a red dot to
                        // update.
                        final File file = new File(filePath, msg.getData().getDataId() + "." + msg.getData().getData());
                        if (!file.exists()) {
                            if (!msg.isDown()) {
                                msg.setDown(true);
                                downVoice(file, msg);
                            }
                        } else if (!msg.isDown() && msg.getData().getDataLen() != 0 && file.length() < msg.getData().getDataLen()) {
                            file.delete();
                            msg.setDown(true);
                            downVoice(file, msg);
                        }
                        final LinearLayout ieaLlSinger = toViewHolder.ieaLlSinger;
                        toViewHolder.ieaIvVoiceLine.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!file.exists() || msg.isDown()) {
                                    ToastUtils.showShortToast(context.getString(R.string.loading));
                                    return;
                                }
                                // The list is redrawn before playback starts, but the message is
                                // not marked as played on this side.
                                notifyDataSetChanged();
                                final AnimationDrawable animationDrawable = (AnimationDrawable) ieaLlSinger.getBackground();
                                resetAnim(animationDrawable);
                                animationDrawable.start();
                                // Same stop/replay logic as the incoming branch. A tap on the row
                                // still recorded in pos stops a clip that is playing.
                                if (pos == position) {
                                    if (msg.isPlaying()) {
                                        msg.setPlaying(false);
                                        MediaManager.release();
                                        animationDrawable.stop();
                                        animationDrawable.selectDrawable(0);
                                        return;
                                    } else {
                                        msg.setPlaying(true);
                                    }
                                }
                                pos = position;
                                msg.setPlaying(true);
                                MediaManager.release();
                                if (file.exists()) {
                                    MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            pos = -1;
                                        }
                                    });
                                }
                            }
                        });
                    } else if (mimeType == 6) {
                        toViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.aqTitle.setText("[" + context.getString(R.string.art) + "] " + msg.getData().getData());
                    } else if (mimeType == 5) {
                        toViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.aqTitle.setText("[" + context.getString(R.string.question) + "] " + msg.getData().getData());
                    } else {
                        toViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.aqTitle.setText("[" + context.getString(R.string.notice) + "] " + msg.getData().getData());
                    }
                    // The sender is looked up the same way as for incoming messages. For own
                    // messages this normally resolves to the user's own member record.
                    Member toMember;
                    if (MsgAdapter.this.type == 1) {
                        toMember = Course.current.getMember(msg.getCreaterId(), iApp.getEachDBManager());
                    } else {
                        Course course = HomePageFragment.current.getCourse(Act.current.getCourseId());
                        toMember = course.getMember(msg.getCreaterId(), iApp.getEachDBManager());
                    }
                    toViewHolder.chatNmae.setText(toMember != null ? toMember.getTruename() : "");
                    //加载头像
                    if (toMember != null && toMember.getHeadData() != null && toMember.getHeadData().getDataId() > 0) {
                        File file = new File(iApp.getUserDataPath() + "/memberHead/" + toMember.getHeadData().getDataId() + "." + toMember.getHeadData().getData());
                        toViewHolder.headpic.setTag(R.id.iv_userhead, file);
                        if (file.exists() && !toMember.isIconDown()) {
                            Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_stu_icon).placeholder(R.drawable.s_default_stu_icon)
                                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(toViewHolder.headpic);
                        } else if (!toMember.isIconDown()) {
                            toMember.setIconDown(true);
                            downFile(toMember, file, toMember.getHeadData().getDataId(), toViewHolder.headpic);
                        }
                    } else {
                        // The default icon here is also center-cropped. Clearing the tag makes any
                        // pending avatar callback skip this view.
                        Glide.with(iApp.getAppContext()).load(R.drawable.s_default_stu_icon).centerCrop()
                                .error(R.drawable.s_default_stu_icon).placeholder(R.drawable.s_default_stu_icon)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(toViewHolder.headpic);
                        toViewHolder.headpic.setTag(R.id.iv_userhead, null);
                    }
                    // The dialog gets the avatar path only when head data with a positive dataId
                    // exists, otherwise null.
                    final File finalFile = toMember != null && toMember.getHeadData() != null && toMember.getHeadData().getDataId() > 0 ? new File(iApp.getUserDataPath() + "/memberHead/" + toMember.getHeadData().getDataId() + "." + toMember.getHeadData().getData()) : null;
                    toViewHolder.headpic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMemberDialog(toMember, finalFile);
                        }
                    });
                }
                break;
        }
        return convertView;
    }

    /**
     * Fetches a member avatar into file and shows it in view on success, if view still belongs to
     * that avatar. isIconDown is cleared on
     * both outcomes, so a later bind can retry after a failure.
     */
    private void downFile(Member member, final File file, long dataId, final ImageView view) {
        // The request is a FileDownload protobuf carrying the data id, wrapped by
        // Utils.centerToBytes with code 200002. It is handed to MyHttpUtils.downFile together with
        // the target file.
        CommunalProto.FileDownload p = CommunalProto.FileDownload.newBuilder().setId(dataId).build();
        HashMap<String, Object> params = Utils.centerToBytes(200002, p.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // The flag is cleared before the UI post, so a bind that happens in between can
                // see the file and load it itself.
                member.setIconDown(false);
                // View work is posted through runOnUiThread, so Glide and the tag check run on the
                // UI thread whichever thread delivers onSuccess.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!file.equals(view.getTag(R.id.iv_userhead))) {
                            return;
                        }
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading)
                                .placeholder(R.drawable.s_pic_loading)
                                .diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
                    }
                });

            }

            @Override
            public void onFailed() {
                member.setIconDown(false);
            }
        });
    }

    /**
     * Fetches a voice clip into file and only clears the chat's downloading flag, whether it
     * succeeds or fails; no view is touched. Unlike downChatFile it does not delete the file on
     * failure, so on a later bind the size check in getView decides whether to fetch again.
     */
    private void downVoice(final File file, final Chat chat) {
        // The request is built the same way as for avatars and images, keyed by the message's data
        // id.
        CommunalProto.FileDownload p = CommunalProto.FileDownload.newBuilder().setId(chat.getData().getDataId()).build();
        HashMap<String, Object> params = Utils.centerToBytes(200002, p.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                chat.setDown(false);
            }

            @Override
            public void onFailed() {
                chat.setDown(false);
            }
        });
    }

    /**
     * Fetches a chat image into file and shows it in imageView while that view still holds this
     * file. fileType 1 uses the incoming
     * bubble background; any other value uses the outgoing one.
     */
    private void downChatFile(final Chat chat, final File file, long dataId, final BubbleImageView imageView, final int fileType) {
        // The request is built as in downFile, keyed by the image's data id.
        CommunalProto.FileDownload p = CommunalProto.FileDownload.newBuilder().setId(dataId).build();
        HashMap<String, Object> params = Utils.centerToBytes(200002, p.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // The flag is cleared first, so a later bind can decode the file even if this view
                // has since moved on to another message.
                chat.setDown(false);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been recycled for a different message while the
                        // download ran. It is drawn only when its tag still points at this same
                        // file.
                        if (!file.equals(imageView.getTag(R.id.chat_img))) {
                            return;
                        }
                        Bitmap mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (fileType == 1) {
                            imageView.setLocalImageBitmap(mBitmap, R.drawable.chatfrom_bg_normal);
                        } else {
                            imageView.setLocalImageBitmap(mBitmap, R.drawable.chatto_bg_normal);
                        }
                    }
                });

            }

            @Override
            public void onFailed() {
                // Failure deletes whatever was written, so a later bind finds the file missing and
                // starts a new fetch.
                file.delete();
                chat.setDown(false);
            }
        });
    }

    /**
     * Cached child views of the incoming layout. ieaIvRed, the unplayed-voice dot, exists only in
     * this holder.
     */
    private class ComViewHolder {
        public TextView time;
        public BubbleImageView chatpic;
        public TextView data;
        public ImageView headpic;
        public TextView chatNmae;
        public TextView chexiao;
        public TextView aqTitle;
        public ImageView ieaIvVoiceLine;
        public LinearLayout ieaLlSinger;
        public TextView ieaTvVoicetime1;
        public LinearLayout yuyinLayout;
        public LinearLayout aqLayout;
        public ImageView ieaIvRed;
    }

    /**
     * Cached child views of the outgoing layout: the same set as ComViewHolder minus the red dot.
     */
    private class ToViewHolder {
        public TextView time;
        public BubbleImageView chatpic;
        public TextView data;
        public ImageView headpic;
        public TextView chatNmae;
        public TextView chexiao;
        public TextView aqTitle;
        public ImageView ieaIvVoiceLine;
        public LinearLayout ieaLlSinger;
        public TextView ieaTvVoicetime1;
        public LinearLayout yuyinLayout;
        public LinearLayout aqLayout;
    }

    /**
     * Adds the drawable to the shared list once (the contains check prevents duplicates), then
     * rewinds to frame 0 and stops every animation in the list, including the one just added. The
     * list grows with each distinct background ever played and is never trimmed.
     */
    private void resetAnim(AnimationDrawable animationDrawable) {// 重置动画状态
        if (!mAnimationDrawables.contains(animationDrawable)) {
            mAnimationDrawables.add(animationDrawable);
        }
        for (AnimationDrawable animDrawable : mAnimationDrawables) {
            animDrawable.selectDrawable(0);
            animDrawable.stop();
        }
    }

    /**
     * Builds a new Dialog on every tap. It shows the avatar from file when that exists, otherwise
     * the default icon, plus name, nickname, college and class fields with their labels. Each
     * field is left empty after its label when member is null.
     */
    private void showMemberDialog(Member member, final File file) {
        Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.member_detailed_dialog, null);
        final ImageView detImg = (ImageView) view.findViewById(R.id.det_img);
        TextView detName = (TextView) view.findViewById(R.id.det_name);
        TextView detNickname = (TextView) view.findViewById(R.id.det_nickname);
        TextView detDepartment = (TextView) view.findViewById(R.id.det_department);
        TextView detClaz = (TextView) view.findViewById(R.id.det_claz);
        if (file != null && file.exists()) {
            Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_stu_icon).placeholder(R.drawable.s_default_stu_icon)
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(detImg);
        } else {
            Glide.with(iApp.getAppContext()).load(R.drawable.s_default_stu_icon).error(R.drawable.s_default_stu_icon).centerCrop()
                    .placeholder(R.drawable.s_default_stu_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(detImg);
        }
        detImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dialog's avatar first shows the no-head-image toast when there is
                // no member or no head data. With head data but no local file, for example a
                // dataId of 0 which gives a null file, it silently does nothing.
                if (member == null || member.getHeadData() == null) {
                    ToastUtils.showShortToast(context.getString(R.string.no_head_img));
                    return;
                }

                if (file == null || !file.exists())
                    return;
                // Otherwise the full-size viewer opens with the file's absolute path under the
                // "file" extra, using the dialog image as the "sharedView" shared element.
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("file", file.getAbsolutePath());
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(context, detImg, "sharedView");
                context.startActivity(intent, optionsCompat.toBundle());
            }
        });
        // Each field is the label string, a colon and a space, then the member's value.
        detName.setText(context.getString(R.string.name) + ": " + (member != null ? member.getTruename() : ""));
        detNickname.setText(context.getString(R.string.nickname) + ": " + (member != null ? member.getNickname() : ""));
        detDepartment.setText(context.getString(R.string.college) + ": " + (member != null ? member.getDepartment() : ""));
        detClaz.setText(context.getString(R.string.clazz) + ": " + (member != null ? member.getClazz() : ""));
        dialog.setContentView(view);
        dialog.show();
    }
}
