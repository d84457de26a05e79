/*
 * Binds a list of Chat messages to two row layouts: a left one for other members' messages and a
 * right one for the user's own, chosen by comparing each creator id with the application's own id.
 * getView fills a cached view holder per row with an optional time header, then either a revoke
 * notice or one body picked by mime type (text, image bubble, voice bar, or a titled entry), plus
 * the sender's name and avatar. Image, voice and avatar files are read from disk and fetched
 * through MyHttpUtils when missing or of the wrong size. Per-message and per-member in-flight
 * flags, shared between getView and the download callbacks, keep one fetch per file and keep
 * half-written files from being shown. Voice playback goes through MediaManager; the pos field and
 * the list of started animations track which row is playing. Tapping an image opens a gallery of
 * the downloaded chat images, and tapping an avatar opens a member detail dialog.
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

public class GroupActMsgAdapter extends BaseAdapter {

    /**
     * View type for rows whose creator is not the current user, drawn with the left layout; the
     * two type values must stay inside 0..getViewTypeCount()-1 for ListView recycling to work.
     */
    private static final int COM_MSG = 0;

    /**
     * View type for the current user's own messages, drawn with the right layout.
     */
    private static final int TO_MSG = 1;

    private Activity context;
    /**
     * Backing list, stored by reference and read on every bind and in the gallery click handler,
     * so whoever changes it must call notifyDataSetChanged afterwards.
     */
    private List<Chat> msgs;
    /**
     * Set once to the construction moment; every today, yesterday and same-year decision in the
     * time header compares against it, so a long-lived adapter keeps judging days from the moment
     * it was built.
     */
    private Calendar currDate;
    /**
     * Fixed-width pattern yyyy-MM-dd HH:mm, which the time header slices by index: 0..10 is the
     * full date, 5..10 is month-day and 11 onward is hour:minute.
     */
    private SimpleDateFormat ymdhm;

    /**
     * Directory holding downloaded chat images and voice files, each named by the data id, a dot,
     * and the message's data string.
     */
    private String filePath;

    /**
     * Every voice animation started so far, gathered by resetAnim so that starting a clip can stop
     * all earlier animations, including ones on rows that have scrolled away.
     */
    private List<AnimationDrawable> mAnimationDrawables;
    /**
     * Position of the row whose voice clip was last started; -1 means none, and the completion
     * listener sets it back to -1.
     */
    private int pos = -1;

    /**
     * Construction time in milliseconds, the reference point for the rule that a header appears
     * only on messages at least five minutes old.
     */
    private long currtime;
    private IatApplication iApp;

    /**
     * Selects the member lookup: 1 asks Course.current, any other value asks the course of
     * Act.current found through HomePageFragment.current.
     */
    private int type;

    /**
     * Stores the collaborators and captures the current time twice, as milliseconds and as a
     * Calendar; neither is refreshed later.
     */
    public GroupActMsgAdapter(Activity context, List<Chat> msgs, IatApplication iApp, String filePath, int type) {
        this.context = context;
        this.msgs = msgs;
        this.currtime = System.currentTimeMillis();
        mAnimationDrawables = new ArrayList<>();
        currDate = Calendar.getInstance();
        currDate.setTime(Calendar.getInstance().getTime());
        this.iApp = iApp;
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.filePath = filePath;
        this.type = type;
    }

    /**
     * Count and items come straight from the shared list, and getItemId returns the position, so
     * ids shift when messages are inserted before a row.
     */
    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A message whose creator id equals iApp.getOwnId() maps to TO_MSG and any other to COM_MSG.
     * ListView then only hands back a convertView inflated from the matching layout, which is what
     * makes the holder casts in getView hold.
     */
    @Override
    public int getItemViewType(int position) {
        Chat message = msgs.get(position);
        if (message.getCreaterId() == iApp.getOwnId()) {
            return TO_MSG;
        } else {
            return COM_MSG;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Reuses convertView when one is given, otherwise inflates the side's layout and caches its
     * child views in a holder set as the tag. Because rows are recycled, each branch must set the
     * visibility of every part it owns; anything left untouched keeps what the previous message
     * put there.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComViewHolder comViewHolder = null;
        ToViewHolder toViewHolder = null;
        Chat msg = msgs.get(position);
        // This local shadows the type field, which is why the member lookup below reads this.type
        // explicitly.
        int type = getItemViewType(position);
        File file = null;
        switch (type) {
            case COM_MSG:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left2, null);
                    comViewHolder = new ComViewHolder();
                    comViewHolder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    comViewHolder.data = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    comViewHolder.chatNmae = (TextView) convertView.findViewById(R.id.chat_name);
                    comViewHolder.chexiao = (TextView) convertView.findViewById(R.id.chexiao);
                    comViewHolder.aqTitle = (TextView) convertView.findViewById(R.id.aq_title);
                    comViewHolder.headpic = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    comViewHolder.isParise = (ImageView) convertView.findViewById(R.id.parise_icon);
                    comViewHolder.chatpic = (BubbleImageView) convertView.findViewById(R.id.chat_img);
                    comViewHolder.ieaIvVoiceLine = (ImageView) convertView.findViewById(R.id.iea_iv_voiceLine);
                    comViewHolder.ieaLlSinger = (LinearLayout) convertView.findViewById(R.id.iea_ll_singer);
                    comViewHolder.yuyinLayout = (LinearLayout) convertView.findViewById(R.id.yuyin_layout);
                    comViewHolder.aqLayout = (LinearLayout) convertView.findViewById(R.id.art_quiz_layout);
                    comViewHolder.ieaTvVoicetime1 = (TextView) convertView.findViewById(R.id.iea_tv_voicetime1);
                    comViewHolder.ieaIvRed = (ImageView) convertView.findViewById(R.id.iea_iv_red);
                    convertView.setTag(comViewHolder);
                } else {
                    comViewHolder = (ComViewHolder) convertView.getTag();
                }
                // A header shows only when the message is at least 300000 ms (five minutes) older
                // than the construction time and either opens the list or follows the previous
                // message by at least five minutes. Example: with messages at 10:00, 10:03 and
                // 10:09, all older than five minutes, only the first and third get a header.
                Chat prevMsg = null;
                if (position - 1 >= 0){
                    prevMsg = msgs.get(position-1);
                }
                if (msg != null && currtime - msg.getTime() >= 300000 && (prevMsg == null || msg.getTime() - prevMsg.getTime() >= 300000)) {
                    comViewHolder.time.setVisibility(View.VISIBLE);
                    Calendar msgCal = Calendar.getInstance();
                    msgCal.setTime(new Date(msg.getTime()));
                    // The same day shows hour:minute. A day of month exactly one below today's,
                    // within the same month, shows the yesterday string. Other days of the same
                    // year show MM-dd, and another year shows yyyy-MM-dd. A message from the last
                    // day of the previous month takes the month-mismatch branch and so shows
                    // MM-dd.
                    if (currDate.get(Calendar.YEAR) == msgCal.get(Calendar.YEAR)) {
                        if (currDate.get(Calendar.MONTH) == msgCal.get(Calendar.MONTH)) {
                            if (currDate.get(Calendar.DAY_OF_MONTH) == msgCal.get(Calendar.DAY_OF_MONTH)) {
                                comViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(11));
                            } else if (currDate.get(Calendar.DAY_OF_MONTH) - msgCal.get(Calendar.DAY_OF_MONTH) == 1) {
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
                    comViewHolder.time.setVisibility(View.GONE);
                }

                // Looked up through the database manager. The result may be null; the name text,
                // the avatar branch, the click file and the dialog each check for that.
                Member member;
                if (this.type == 1){
                    member = Course.current.getMember(msg.getCreaterId(), iApp.getEachDBManager());
                }else {
                    member = HomePageFragment.current.getCourse(Act.current.getCourseId()).getMember(msg.getCreaterId(), iApp.getEachDBManager());
                }

                // Status 3 is a revoked message. Only the revoke notice, naming the sender, stays
                // visible. A null member leaves the name empty.
                if (msg != null && msg.getStatus() == 3) {
                    comViewHolder.yuyinLayout.setVisibility(View.GONE);
                    comViewHolder.data.setVisibility(View.GONE);
                    comViewHolder.chatpic.setVisibility(View.GONE);
                    comViewHolder.aqLayout.setVisibility(View.GONE);
                    comViewHolder.chatNmae.setVisibility(View.GONE);
                    comViewHolder.headpic.setVisibility(View.GONE);
                    comViewHolder.chexiao.setVisibility(View.VISIBLE);
                    comViewHolder.chexiao.setText("“" + (member != null ? member.getTruename() : "") + "” " + context.getString(R.string.revoke_msg));
                } else if (msg != null) {
                    // The praise icon shows only when getIsParise() is exactly 1.
                    comViewHolder.isParise.setVisibility(msg.getIsParise() == 1 ? View.VISIBLE : View.GONE);
                    comViewHolder.headpic.setVisibility(View.VISIBLE);
                    comViewHolder.chatNmae.setVisibility(View.VISIBLE);
                    comViewHolder.chexiao.setVisibility(View.GONE);
                    // The mime type picks exactly one of the four body views. Each branch hides
                    // the other three because the holder may have last shown a message of another
                    // kind.
                    int mimetype = msg.getData().getMimeType();
                    if (mimetype == 1){
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.VISIBLE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        comViewHolder.aqLayout.setVisibility(View.GONE);
                        comViewHolder.data.setText(msg.getData().getData());
                    } else if (mimetype == 2) {
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.aqLayout.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.VISIBLE);
                        // The absolute path goes into the bubble's tag so that a finished download
                        // can check whether this view still belongs to the same message before
                        // drawing into it.
                        File file2 = new File(filePath, msg.getData().getDataId() + "." + msg.getData().getData());
                        comViewHolder.chatpic.setTag(file2.getAbsolutePath());
                        // isDown set means a fetch for this message is still running, so an
                        // existing file is trusted only when the flag is clear. A nonzero expected
                        // length that differs from the file size marks a partial file: with
                        // dataLen 5000 and a 3000-byte file, the file is deleted and fetched
                        // again. A zero dataLen skips the size check.
                        if (file2.exists() && !msg.isDown()) {
                            if (msg.getData().getDataLen() != 0 && file2.length() != msg.getData().getDataLen()) {
                                file2.delete();
                                downChatFile(msg, file2, msg.getData().getDataId(), comViewHolder.chatpic, 1);
                                msg.setDown(true);
                            } else {
                                // If decoding fails, the loading placeholder is drawn instead. The
                                // incoming bubble background is used here, matching side 1 in the
                                // download calls.
                                Bitmap b = BitmapFactory.decodeFile(file2.getAbsolutePath());
                                Bitmap p = BitmapFactory.decodeResource(context.getResources(), R.drawable.s_pic_loading);
                                comViewHolder.chatpic.setLocalImageBitmap(b == null ? p : b, R.drawable.chatfrom_bg_normal);
                            }
                        } else {
                            // When the file is missing, one fetch starts and the flag is set so
                            // later binds of this row do not start another; the download callbacks
                            // clear it.
                            if (!msg.isDown()) {
                                downChatFile(msg, file2, msg.getData().getDataId(), comViewHolder.chatpic, 1);
                                msg.setDown(true);
                            }
                        }
                        ComViewHolder finalComViewHolder = comViewHolder;
                        // Builds the gallery from every image message whose file exists and is not
                        // being fetched, in list order, then sets index to this message's path. If
                        // this message's own file is not ready, index stays 0 and the viewer opens
                        // at the first ready image. Paths are built as filePath plus "/" on both
                        // sides, so the match is plain string equality.
                        comViewHolder.chatpic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ImageViewActivity2.class);
                                ArrayList<String> files = new ArrayList<>();
                                int index = 0;
                                File file2;
                                for (int i = 0 ; i < msgs.size(); i++){
                                    Chat chat = msgs.get(i);
                                    if (chat.getData().getMimeType() == 2) {
                                        file2 = new File(filePath, chat.getData().getDataId() + "." + chat.getData().getData());
                                        if (file2.exists() && !chat.isDown()) {
                                            files.add(filePath + "/" + chat.getData().getDataId() + "." + chat.getData().getData());
                                        }
                                    }
                                }
                                for (int j = 0; j < files.size(); j++){
                                    if (files.get(j).equals(filePath + "/" + msg.getData().getDataId() + "." + msg.getData().getData())){
                                        index = j;
                                    }
                                }
                                intent.putExtra("files", files);
                                intent.putExtra("index", index);
                                // Shared-element transition from the bubble under the name
                                // sharedView; the target activity must use the same transition
                                // name for the views to be paired.
                                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(context, finalComViewHolder.chatpic, "sharedView");
                                context.startActivity(intent, compat.toBundle());
                            }
                        });
                    } else if (mimetype == 4) {
                        comViewHolder.yuyinLayout.setVisibility(View.VISIBLE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.aqLayout.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        comViewHolder.ieaTvVoicetime1.setTag(msg.getData());
                        // Only lengths from 1 to 60 update the label (12 becomes 12'') and the bar
                        // width, which CommonsUtils.getVoiceLineWight computes from the length.
                        if (msg.getData().getTimeLength() > 0 && msg.getData().getTimeLength() <= 60) {
                            comViewHolder.ieaTvVoicetime1.setText(msg.getData().getTimeLength() + "''");
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) comViewHolder.ieaIvVoiceLine.getLayoutParams();
                            lp.width = CommonsUtils.getVoiceLineWight(context, msg.getData().getTimeLength());
                            comViewHolder.ieaIvVoiceLine.setLayoutParams(lp);
                        }
                        // Status 2 hides the red marker and any other status shows it; the marker
                        // view exists only in the left layout's holder.
                        if (msg.getStatus() == 2) {
                            comViewHolder.ieaIvRed.setVisibility(View.GONE);
                        } else {
                            comViewHolder.ieaIvRed.setVisibility(View.VISIBLE);
                        }
                        // Voice files follow the same rules as images: one fetch when missing, a
                        // fresh fetch for a file whose size differs from a nonzero dataLen, and
                        // nothing while isDown is set. Nothing is redrawn when the fetch ends; the
                        // next tap or bind finds the file.
                        final File file3 = new File(filePath, msg.getData().getDataId() + "." + msg.getData().getData());
                        if (!file3.exists()) {
                            if (!msg.isDown()){
                                downVoice(file3, msg);
                                msg.setDown(true);
                            }
                        } else {
                            if (!msg.isDown() && msg.getData().getDataLen() != 0 && file3.length() != msg.getData().getDataLen()){
                                file3.delete();
                                downVoice(file3, msg);
                                msg.setDown(true);
                            }
                        }
                        final ComViewHolder finalComViewHolder1 = comViewHolder;
                        final int finalPosition = position;
                        comViewHolder.ieaIvVoiceLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // While the file is missing or its fetch is running, a tap only
                                // shows the loading toast.
                                if (!file3.exists() || msg.isDown()) {
                                    ToastUtils.showShortToast(context.getString(R.string.loading));
                                    return;
                                }
                                // Marks the message played through the database manager, then
                                // redraws the list so rows rebind with the updated message state.
                                msg.setPlayed(iApp.getEachDBManager());
                                GroupActMsgAdapter.this.notifyDataSetChanged();
                                AnimationDrawable animationDrawable = (AnimationDrawable) finalComViewHolder1.ieaLlSinger.getBackground();
                                // Stops and rewinds every known animation, then starts this row's;
                                // the branch below stops it again when the tap is meant to stop a
                                // playing clip.
                                resetAnim(animationDrawable);
                                animationDrawable.start();
                                // Same row tapped again: if it is playing, this tap stops it and
                                // keeps pos, so a further tap finds isPlaying false and plays
                                // again. Trace: tap row 3 with pos -1, pos becomes 3 and the clip
                                // plays; tap row 3 while playing and it stops; tap once more and
                                // it restarts.
                                if (pos == finalPosition) {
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
                                // In every other case this row becomes current, and MediaManager
                                // releases whatever it held before the new clip starts, so one
                                // clip plays at a time.
                                pos = finalPosition;
                                msg.setPlaying(true);
                                MediaManager.release();
                                if (file3.exists()) {
                                    // Completion rewinds the animation and resets pos to -1, so
                                    // the next tap on this row takes the play path instead of the
                                    // stop path.
                                    MediaManager.playSound(file3.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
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
                    } else if (mimetype == 6) {
                        comViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        comViewHolder.aqTitle.setText("["+context.getString(R.string.art)+"] " + msg.getData().getData());
                    } else if (mimetype == 5) {
                        comViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        comViewHolder.aqTitle.setText("["+context.getString(R.string.question)+"] " + msg.getData().getData());
                    } else {
                        comViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        comViewHolder.yuyinLayout.setVisibility(View.GONE);
                        comViewHolder.data.setVisibility(View.GONE);
                        comViewHolder.chatpic.setVisibility(View.GONE);
                        comViewHolder.aqTitle.setText("["+context.getString(R.string.notice)+"] " + msg.getData().getData());
                    }
                    // A null member leaves the name empty rather than keeping the recycled row's
                    // name.
                    comViewHolder.chatNmae.setText(member != null ? member.getTruename() : "");
                    // An avatar file is used only when the member's head data id is positive. Its
                    // File goes into the tag under R.id.iv_userhead so that downFile's callback
                    // can skip a view that has been rebound to someone else.
                    if (member != null && member.getHeadData() != null && member.getHeadData().getDataId() > 0l){
                        File file2 = new File(iApp.getUserDataPath() + "/memberHead/" + member.getHeadData().getDataId() + "." + member.getHeadData().getData());
                        comViewHolder.headpic.setTag(R.id.iv_userhead, file2);
                        // isIconDown is the member's in-flight flag. An existing file is loaded
                        // only when no fetch is running; while one runs, nothing is loaded here
                        // and the view keeps what it showed before.
                        if (file2.exists() && !member.isIconDown()){
                            // Disk caching is switched off for the avatar, so Glide keeps no disk
                            // copy of its own of the file.
                            Glide.with(iApp.getAppContext()).
                                    load(file2).
                                    error(R.drawable.s_default_stu_icon).
                                    placeholder(R.drawable.s_default_stu_icon).
                                    centerCrop().
                                    diskCacheStrategy(DiskCacheStrategy.NONE).
                                    into(comViewHolder.headpic);
                        } else {
                            if (!member.isIconDown()){
                                member.setIconDown(true);
                                downFile(member, file2, member.getHeadData().getDataId(), comViewHolder.headpic);
                            }
                        }
                    }else {
                        // Without usable head data the default icon is shown and the tag is
                        // cleared, so a late download for the view's former member finds no match
                        // and leaves it alone.
                        Glide.with(iApp.getAppContext()).
                                load(R.drawable.s_default_stu_icon).
                                error(R.drawable.s_default_stu_icon).
                                placeholder(R.drawable.s_default_stu_icon).
                                diskCacheStrategy(DiskCacheStrategy.NONE).
                                into(comViewHolder.headpic);
                        comViewHolder.headpic.setTag(R.id.iv_userhead, null);
                    }

                    // The same avatar path, or null, is rebuilt and captured in an effectively
                    // final local for the click listener, which opens the member dialog.
                    file = member != null && member.getHeadData() != null && member.getHeadData().getDataId() > 0l ? new File(iApp.getUserDataPath() + "/memberHead/" + member.getHeadData().getDataId() + "." + member.getHeadData().getData()) : null;
                    File finalFile = file;
                    comViewHolder.headpic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMemberDialog(member, finalFile);
                        }
                    });
                }
                break;
            // Own messages follow the same flow as above, with the right layout, bubble side 2 and
            // no red marker; the sender member is looked up only for messages that are not
            // revoked.
            case TO_MSG:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right2, null, false);
                    toViewHolder = new ToViewHolder();
                    toViewHolder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    toViewHolder.data = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    toViewHolder.chatNmae = (TextView) convertView.findViewById(R.id.chat_name);
                    toViewHolder.chexiao = (TextView) convertView.findViewById(R.id.chexiao);
                    toViewHolder.aqTitle = (TextView) convertView.findViewById(R.id.aq_title);
                    toViewHolder.headpic = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    toViewHolder.isParise = (ImageView) convertView.findViewById(R.id.parise_icon);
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
                Chat prevMsg1 = null;
                if (position - 1 >= 0){
                    prevMsg1 = msgs.get(position-1);
                }
                long msgTime = 0;
                if (msg != null){
                    msgTime = msg.getTime();
                }
                // msgTime defaults to 0 when msg is null, but the null check at the front of this
                // condition already keeps that case out of the header.
                if (msg != null && currtime - msgTime >= 300000 && (prevMsg1 == null || msg.getTime() - prevMsg1.getTime() >= 300000)) {
                    toViewHolder.time.setVisibility(View.VISIBLE);
                    Calendar msgCal = Calendar.getInstance();
                    msgCal.setTime(new Date(msg.getTime()));
                    if (currDate.get(Calendar.YEAR) == msgCal.get(Calendar.YEAR)) {
                        if (currDate.get(Calendar.MONTH) == msgCal.get(Calendar.MONTH)) {
                            if (currDate.get(Calendar.DAY_OF_MONTH) == msgCal.get(Calendar.DAY_OF_MONTH)) {
                                toViewHolder.time.setText(ymdhm.format(new Date(msg.getTime())).substring(11));
                            } else if (currDate.get(Calendar.DAY_OF_MONTH) - msgCal.get(Calendar.DAY_OF_MONTH) == 1) {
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
                // Status 3 on the user's own row hides every content view and shows the notice
                // view; no sender name is written into it here.
                if (msg != null && msg.getStatus() == 3) {
                    toViewHolder.yuyinLayout.setVisibility(View.GONE);
                    toViewHolder.aqLayout.setVisibility(View.GONE);
                    toViewHolder.data.setVisibility(View.GONE);
                    toViewHolder.chatpic.setVisibility(View.GONE);
                    toViewHolder.chatNmae.setVisibility(View.GONE);
                    toViewHolder.headpic.setVisibility(View.GONE);
                    toViewHolder.chexiao.setVisibility(View.VISIBLE);
                } else if (msg != null) {
                    toViewHolder.isParise.setVisibility(msg.getIsParise() == 1 ? View.VISIBLE : View.GONE);
                    toViewHolder.headpic.setVisibility(View.VISIBLE);
                    toViewHolder.chatNmae.setVisibility(View.VISIBLE);
                    toViewHolder.chexiao.setVisibility(View.GONE);
                    // As on the incoming side, one body view per mime type is made visible and the
                    // other three are hidden.
                    int mimetype = msg.getData().getMimeType();
                    if (mimetype == 1){
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.VISIBLE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.aqLayout.setVisibility(View.GONE);
                        toViewHolder.data.setText(msg.getData().getData());
                    } else if (mimetype == 2) {
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.aqLayout.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.VISIBLE);
                        File file2 = new File(filePath, msg.getData().getDataId() + "." + msg.getData().getData());
                        toViewHolder.chatpic.setTag(file2.getAbsolutePath());
                        if (file2.exists() && !msg.isDown()) {
                            if (msg.getData().getDataLen() != 0 && file2.length() != msg.getData().getDataLen()) {
                                file2.delete();
                                // Side 2 selects the outgoing bubble background when the download
                                // finishes.
                                downChatFile(msg, file2, msg.getData().getDataId(), toViewHolder.chatpic, 2);
                                msg.setDown(true);
                            } else {
                                Bitmap b = BitmapFactory.decodeFile(file2.getAbsolutePath());
                                Bitmap p = BitmapFactory.decodeResource(context.getResources(), R.drawable.s_pic_loading);
                                toViewHolder.chatpic.setLocalImageBitmap(b == null ? p : b, R.drawable.chatto_bg_normal);
                            }
                        } else {
                            if (!msg.isDown()) {
                                downChatFile(msg, file2, msg.getData().getDataId(), toViewHolder.chatpic, 2);
                                msg.setDown(true);
                            }
                        }
                        // The gallery is built exactly as on the incoming side and opens at this
                        // message's image when its file is ready.
                        ToViewHolder finalToViewHolder = toViewHolder;
                        toViewHolder.chatpic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ImageViewActivity2.class);
                                ArrayList<String> files = new ArrayList<>();
                                int index = 0;
                                File file2;
                                for (int i = 0 ; i < msgs.size(); i++){
                                    Chat chat = msgs.get(i);
                                    if (chat.getData().getMimeType() == 2) {
                                        file2 = new File(filePath, chat.getData().getDataId() + "." + chat.getData().getData());
                                        if (file2.exists() && !chat.isDown()) {
                                            files.add(filePath + "/" + chat.getData().getDataId() + "." + chat.getData().getData());
                                        }
                                    }
                                }
                                for (int j = 0 ; j < files.size(); j++){
                                    if (files.get(j).equals(filePath + "/" + msg.getData().getDataId() + "." + msg.getData().getData())){
                                        index = j;
                                    }
                                }
                                intent.putExtra("files", files);
                                intent.putExtra("index", index);
                                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(context, finalToViewHolder.chatpic, "sharedView");
                                context.startActivity(intent, compat.toBundle());
                            }
                        });
                    } else if (mimetype == 4) {
                        toViewHolder.yuyinLayout.setVisibility(View.VISIBLE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.aqLayout.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.ieaTvVoicetime1.setTag(msg.getData());
                        if (msg.getData().getTimeLength() > 0 && msg.getData().getTimeLength() <= 60) {
                            toViewHolder.ieaTvVoicetime1.setText(msg.getData().getTimeLength() + "''");
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toViewHolder.ieaIvVoiceLine.getLayoutParams();
                            lp.width = CommonsUtils.getVoiceLineWight(context, msg.getData().getTimeLength());
                            toViewHolder.ieaIvVoiceLine.setLayoutParams(lp);
                        }
                        // Same fetch rules for the voice file as on the incoming side.
                        final File file3 = new File(filePath, msg.getData().getDataId() + "." + msg.getData().getData());
                        if (!file3.exists()) {
                            if (!msg.isDown()){
                                downVoice(file3, msg);
                                msg.setDown(true);
                            }
                        } else {
                            if (!msg.isDown() && msg.getData().getDataLen() != 0 && file3.length() != msg.getData().getDataLen()){
                                file3.delete();
                                downVoice(file3, msg);
                                msg.setDown(true);
                            }
                        }
                        final ToViewHolder finalToViewHolder1 = toViewHolder;
                        final int finalPosition = position;
                        toViewHolder.ieaIvVoiceLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same play and stop logic as the incoming side, except the
                                // message is not marked played before the list redraws.
                                if (!file3.exists() || msg.isDown()) {
                                    ToastUtils.showShortToast(context.getString(R.string.loading));
                                    return;
                                }
                                GroupActMsgAdapter.this.notifyDataSetChanged();
                                AnimationDrawable animationDrawable = (AnimationDrawable) finalToViewHolder1.ieaLlSinger.getBackground();
                                resetAnim(animationDrawable);
                                animationDrawable.start();
                                if (pos == finalPosition) {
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
                                pos = finalPosition;
                                msg.setPlaying(true);
                                MediaManager.release();
                                if (file3.exists()) {
                                    MediaManager.playSound(file3.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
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
                    } else if (mimetype == 6) {
                        toViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.aqTitle.setText("["+context.getString(R.string.art)+"] " + msg.getData().getData());
                    } else if (mimetype == 5) {
                        toViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.aqTitle.setText("["+context.getString(R.string.question)+"] " + msg.getData().getData());
                    } else {
                        toViewHolder.aqLayout.setVisibility(View.VISIBLE);
                        toViewHolder.yuyinLayout.setVisibility(View.GONE);
                        toViewHolder.data.setVisibility(View.GONE);
                        toViewHolder.chatpic.setVisibility(View.GONE);
                        toViewHolder.aqTitle.setText("["+context.getString(R.string.notice)+"] " + msg.getData().getData());
                    }
                    // Declared final so the avatar click listener below can capture it; the lookup
                    // may yield null.
                    final Member member1;
                    if (this.type == 1){
                        member1 = Course.current.getMember(msg.getCreaterId(), iApp.getEachDBManager());
                    }else {
                        member1 = HomePageFragment.current.getCourse(Act.current.getCourseId()).getMember(msg.getCreaterId(), iApp.getEachDBManager());
                    }
                    toViewHolder.chatNmae.setText(member1 != null ? member1.getTruename() : "");
                    if (member1 != null && member1.getHeadData() != null && member1.getHeadData().getDataId() > 0l){
                        File file2 = new File(iApp.getUserDataPath() + "/memberHead/" + member1.getHeadData().getDataId() + "." + member1.getHeadData().getData());
                        toViewHolder.headpic.setTag(R.id.iv_userhead, file2);
                        if (file2.exists() && !member1.isIconDown()){
                            Glide.with(iApp.getAppContext()).
                                    load(file2).
                                    error(R.drawable.s_default_stu_icon).
                                    placeholder(R.drawable.s_default_stu_icon).
                                    centerCrop().
                                    diskCacheStrategy(DiskCacheStrategy.NONE).
                                    into(toViewHolder.headpic);
                        } else {
                            if (!member1.isIconDown()){
                                member1.setIconDown(true);
                                downFile(member1, file2, member1.getHeadData().getDataId(), toViewHolder.headpic);
                            }
                        }
                    }else {
                        // Default icon, with the tag cleared for the same reason as on the
                        // incoming side.
                        Glide.with(iApp.getAppContext()).
                                load(R.drawable.s_default_stu_icon).
                                centerCrop().
                                error(R.drawable.s_default_stu_icon).
                                placeholder(R.drawable.s_default_stu_icon).
                                diskCacheStrategy(DiskCacheStrategy.NONE).
                                into(toViewHolder.headpic);
                        toViewHolder.headpic.setTag(R.id.iv_userhead, null);
                    }
                    file = member1 != null && member1.getHeadData() != null && member1.getHeadData().getDataId() > 0l ? new File(iApp.getUserDataPath() + "/memberHead/" + member1.getHeadData().getDataId() + "." + member1.getHeadData().getData()) : null;
                    File finalFile1 = file;
                    toViewHolder.headpic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMemberDialog(member1, finalFile1);
                        }
                    });
                }
                break;
        }
        // The returned view is the recycled or newly inflated row; if the type matched neither
        // case, the switch falls through and convertView comes back unchanged.
        return convertView;
    }

    //头像下载
    private void downFile(final Member member, final File file, long dataId, final ImageView img) {
        // Wraps a FileDownload request for the avatar's data id with Utils.centerToBytes under
        // code 200002, the same code the other two fetch helpers use, and lets MyHttpUtils write
        // the result to file. Both callbacks clear the member's isIconDown flag so a later bind
        // can load or retry.
        CommunalProto.FileDownload fileDown = CommunalProto.FileDownload.newBuilder()
                .setId(dataId).build();
        HashMap<String, Object> map = Utils.centerToBytes(200002, fileDown.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                member.setIconDown(false);
                // Views may only be touched on the UI thread, hence runOnUiThread. The tag check
                // drops the result when the ImageView has since been rebound to another member's
                // avatar or cleared.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!file.equals(img.getTag(R.id.iv_userhead))) {
                            return;
                        }
                        Glide.with(iApp.getAppContext()).
                                load(file).
                                error(R.drawable.s_pic_loading).
                                placeholder(R.drawable.s_pic_loading).
                                diskCacheStrategy(DiskCacheStrategy.NONE).
                                into(img);
                    }
                });
            }

            @Override
            public void onFailed() {
                // Only the flag is cleared, so the next bind of this member starts a new fetch if
                // the file is still missing.
                member.setIconDown(false);
            }
        });
    }

    //音频下载
    private void downVoice(final File file, final Chat chat) {
        // Fetches the voice file for the chat's data id. Both callbacks only clear the chat's
        // isDown flag, which the tap handler checks before it plays.
        CommunalProto.FileDownload fileDown = CommunalProto.FileDownload.newBuilder()
                .setId(chat.getData().getDataId()).build();
        HashMap<String, Object> map = Utils.centerToBytes(200002, fileDown.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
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

    //图片下载
    private void downChatFile(final Chat chat, final File file, long dataId, final BubbleImageView chatImg, final int side) {
        // Fetches a chat image into file; side 1 selects the incoming bubble background and any
        // other value the outgoing one.
        CommunalProto.FileDownload fileDown = CommunalProto.FileDownload.newBuilder()
                .setId(dataId).build();
        HashMap<String, Object> map = Utils.centerToBytes(200002, fileDown.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                chat.setDown(false);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bubble's tag holds the path of the message it now shows; a mismatch
                        // means the view was recycled, so the image would land on the wrong row.
                        if (!file.getAbsolutePath().equals(chatImg.getTag())) {
                            return;
                        }
                        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (side == 1) {
                            chatImg.setLocalImageBitmap(b, R.drawable.chatfrom_bg_normal);
                        } else {
                            chatImg.setLocalImageBitmap(b, R.drawable.chatto_bg_normal);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // Deletes whatever was written, so the next bind sees a missing file and fetches
                // again instead of drawing a partial image.
                file.delete();
                chat.setDown(false);
            }
        });
    }

    //语音动画
    private void resetAnim(AnimationDrawable animationDrawable) {
        // Registers the animation once; the contains check keeps a repeatedly tapped row from
        // adding duplicates. The list only grows, by one entry per distinct background drawable
        // ever tapped.
        if (!mAnimationDrawables.contains(animationDrawable)) {
            mAnimationDrawables.add(animationDrawable);
        }

        // 先停止所有的动画
        for (AnimationDrawable anim:mAnimationDrawables) {
            // Frame 0 is the idle image, so each stopped animation also returns to its resting
            // look.
            anim.selectDrawable(0);
            anim.stop();
        }
    }

    private void showMemberDialog(Member m, File f) {
        // Builds a new Dialog on each call from the member detail layout. The avatar comes from f
        // when that file exists, otherwise the default icon is shown.
        Dialog mMenuDialog = new Dialog(context);
        View detView = LayoutInflater.from(context).inflate(R.layout.member_detailed_dialog, null);
        ImageView img = (ImageView) detView.findViewById(R.id.det_img);
        TextView memName = (TextView) detView.findViewById(R.id.det_name);
        TextView memNickName = (TextView) detView.findViewById(R.id.det_nickname);
        TextView memCollege = (TextView) detView.findViewById(R.id.det_department);
        TextView memClass = (TextView) detView.findViewById(R.id.det_claz);
        if (f != null && f.exists()){
            Glide.
                    with(iApp.getAppContext()).
                    load(f).
                    error(R.drawable.s_default_stu_icon).
                    placeholder(R.drawable.s_default_stu_icon).
                    centerCrop().
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    into(img);
        }else {
            Glide.
                    with(iApp.getAppContext()).
                    load(R.drawable.s_default_stu_icon).
                    error(R.drawable.s_default_stu_icon).
                    centerCrop().
                    placeholder(R.drawable.s_default_stu_icon).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    into(img);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a member or head data the tap shows the no-head-image toast. Otherwise
                // it opens the single-image viewer only when the file exists, and does nothing
                // when it does not.
                if (m == null || m.getHeadData() == null){
                    ToastUtils.showShortToast(context.getString(R.string.no_head_img));
                    return;
                }
                if (f != null && f.exists()){
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("file", f.getAbsolutePath());
                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(context, img, "sharedView");
                    context.startActivity(intent, compat.toBundle());
                }
            }
        });
        // A null member gives empty values after each label instead of failing.
        memName.setText(context.getString(R.string.name) + ": " + (m != null ? m.getTruename() : ""));
        memNickName.setText(context.getString(R.string.nickname) + ": " + (m != null ? m.getNickname() : ""));
        memCollege.setText(context.getString(R.string.college) + ": " + (m != null ? m.getDepartment() : ""));
        memClass.setText(context.getString(R.string.clazz) + ": " + (m != null ? m.getClazz() : ""));
        // The content view is set before show so the dialog opens already filled.
        mMenuDialog.setContentView(detView);
        mMenuDialog.show();
    }


    /**
     * Child views of the left layout, looked up once per inflated row and reused through the tag;
     * unlike ToViewHolder it also holds the red marker view ieaIvRed.
     */
    private class ComViewHolder {
        public TextView time;
        public TextView data;
        public TextView chatNmae;
        public TextView chexiao;
        public TextView aqTitle;
        public BubbleImageView chatpic;
        public ImageView headpic;
        public ImageView isParise;
        public ImageView ieaIvVoiceLine;
        public LinearLayout ieaLlSinger;
        public LinearLayout yuyinLayout;
        public LinearLayout aqLayout;
        public TextView ieaTvVoicetime1;
        public ImageView ieaIvRed;
    }

    /**
     * Child views of the right layout, cached the same way; there is no red marker field because
     * only incoming voice rows show one.
     */
    private class ToViewHolder {
        public TextView time;
        public ImageView isParise;
        public TextView data;
        public TextView chatNmae;
        public TextView chexiao;
        public TextView aqTitle;
        public BubbleImageView chatpic;
        public ImageView headpic;
        public ImageView ieaIvVoiceLine;
        public LinearLayout ieaLlSinger;
        public LinearLayout yuyinLayout;
        public LinearLayout aqLayout;
        public TextView ieaTvVoicetime1;
    }
}
