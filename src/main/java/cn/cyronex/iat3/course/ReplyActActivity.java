/*
 * Shows one act's question and lets the student compose, submit and later review an answer,
 * working on the shared static Act.current, its Content and Persent.current. onCreate derives
 * canReply and declassify from the act status, limit time and isBack state, renders the question
 * by mime type, then picks the editable panel (zhuguanView) or the review panel (replyScore,
 * replyAnswer). Image drafts live in replyFile2, are reshaped by camera, gallery, blank canvas,
 * crop, rotate and drawing, and are recorded through content.setCache. Submitting goes over HTTP
 * or PersentLessonActivity.client, and success copies the draft over replyFile. EventBus
 * GroupEvents close the screen or rebuild a panel.
 */
package cn.cyronex.iat3.course;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.CommonsUtils;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;
import com.linchaolong.android.imagepicker.ImagePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class ReplyActActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static mirror of content, assigned in onCreate; nothing in this class clears it, so it keeps
     * pointing at the last Content opened here even after the activity finishes.
     */
    public static Content content2;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.input_name)
    TextView inputName;
    @InjectView(R.id.act_data_text)
    TextView actDataText;
    @InjectView(R.id.act_data_iv)
    ImageView actDataIv;
    @InjectView(R.id.act_data_video)
    VideoView actDataVideo;
    @InjectView(R.id.reply_img)
    ImageView replyImg;
    @InjectView(R.id.reply_txt)
    TextView replyTxt;
    @InjectView(R.id.h5_img)
    ImageView h5Img;
    @InjectView(R.id.h5_img2)
    TextView h5Img2;
    @InjectView(R.id.answer_img)
    ImageView answerImg;
    @InjectView(R.id.answer_text)
    EditText answerText;
    @InjectView(R.id.roll)
    ImageView roll;
    @InjectView(R.id.corp)
    ImageView corp;
    @InjectView(R.id.draw)
    ImageView draw;
    @InjectView(R.id.opt_layout)
    LinearLayout optLayout;
    @InjectView(R.id.choose_pic)
    ImageView choosePic;
    @InjectView(R.id.up_down)
    ImageView upDown;
    @InjectView(R.id.clock)
    ImageView clock;
    @InjectView(R.id.limit_time)
    TextView limitTime;
    @InjectView(R.id.correct_tv)
    TextView correctTv;
    @InjectView(R.id.answer_icon)
    ImageView answerIcon;
    @InjectView(R.id.all_score)
    TextView allScore;
    @InjectView(R.id.submit)
    TextView submit;
    @InjectView(R.id.score)
    TextView score;
    @InjectView(R.id.clazz_chat)
    ImageView clazzChat;
    /**
     * Three web views follow one setup pattern: dataWv renders the question content, answerWv the
     * editable H5 draft, and replyWv whatever the review tabs select. Each gets its own JavaScript
     * bridge under the name imagelistner, so images clicked in it are tracked in a separate list.
     */
    @InjectView(R.id.reply_wv)
    MyWebView replyWv;
    @InjectView(R.id.zhuguan_view)
    LinearLayout zhuguanView;
    @InjectView(R.id.reply_score)
    LinearLayout replyScore;
    @InjectView(R.id.reply_answer)
    LinearLayout replyAnswer;
    @InjectView(R.id.answer_wv)
    MyWebView answerWv;
    @InjectView(R.id.data_wv)
    MyWebView dataWv;
    @InjectView(R.id.favorite)
    ImageView favorite;
    @InjectView(R.id.my_answer)
    LinearLayout myAnswer;
    @InjectView(R.id.my_answer_tv)
    TextView myAnswerTv;
    @InjectView(R.id.correct_answer)
    LinearLayout correctAnswer;
    @InjectView(R.id.correct_answer_tv)
    TextView correctAnswerTv;
    @InjectView(R.id.notation)
    LinearLayout notation;
    @InjectView(R.id.notation_tv)
    TextView notationTv;
    @InjectView(R.id.mark)
    LinearLayout mark;
    @InjectView(R.id.mark_tv)
    TextView markTv;
    @InjectView(R.id.my_answer_line)
    View myAnswerLine;
    @InjectView(R.id.correct_answer_line)
    View correctAnswerLine;
    @InjectView(R.id.notation_line)
    View notationLine;
    @InjectView(R.id.mark_line)
    View markLine;
    /**
     * Voice-mark views: iea_iv_voiceLine is resized to the mark's length and acts as the play
     * button, iea_ll_singer carries the AnimationDrawable background started during playback, and
     * yuYinLayout is only shown by the mark tab.
     */
    @InjectView(R.id.iea_iv_voiceLine)
    ImageView iea_iv_voiceLine;
    @InjectView(R.id.iea_ll_singer)
    LinearLayout iea_ll_singer;
    @InjectView(R.id.iea_tv_voicetime1)
    TextView iea_tv_voicetime1;
    @InjectView(R.id.yuyin_layout)
    LinearLayout yuYinLayout;
    @InjectView(R.id.num_title)
    TextView numTitle;
    @InjectView(R.id.question_cnt)
    TextView questionCnt;
    @InjectView(R.id.question_bg)
    RelativeLayout questionBg;

    /**
     * Handles the question-count banner and the four review tabs. The tabs share replyTxt,
     * replyImg and replyWv, so each case hides the views it does not use, marks its own underline
     * white and sets the other three to s_color1; a new tab must update all four underlines the
     * same way.
     */
    @OnClick({R.id.question_bg, R.id.correct_answer, R.id.my_answer, R.id.mark, R.id.notation})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.question_bg:
                // A null course, or a course with term id 0 and course type 18000, is refused with
                // local_no_question before any intent is built, which also keeps
                // course.getCourseId() from being called on null.
                if (course == null || (course.getTermId() == 0 && course.getCourseType() == 18000)) {
                    ToastUtils.showShortToast(getString(R.string.local_no_question));
                    return;
                }
                // The question list opens only when Persent.current is null; while it is set,
                // begin_no_question is shown instead.
                if (Persent.current == null) {
                    Intent intent = new Intent(this, QuestionListActivity.class);
                    intent.putExtra("id", Act.current.getActId());
                    intent.putExtra("courseId", course.getCourseId());
                    intent.putExtra("type", "act");
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToast(getString(R.string.begin_no_question));
                }
                break;
            case R.id.correct_answer:
                // Correct answer, mark and notation are all gated on declassify, which is true
                // only when the act status is 4; my_answer is the one tab available before that.
                if (!declassify) {
                    ToastUtils.showShortToast(getString(R.string.decrypt_time_no_yet));
                    return;
                }
                yuYinLayout.setVisibility(View.GONE);
                myAnswerLine.setBackgroundResource(R.color.s_color1);
                markLine.setBackgroundResource(R.color.s_color1);
                notationLine.setBackgroundResource(R.color.s_color1);
                correctAnswerLine.setBackgroundResource(R.color.white);
                // A null correct answer, or one with data id 0, is treated as having no correct
                // answer and leaves an empty text view.
                if (content.getCorrect() != null && content.getCorrect().getDataId() != 0) {
                    if (content.getCorrect().getMimeType() == 1) {
                        replyTxt.setVisibility(View.VISIBLE);
                        replyImg.setVisibility(View.GONE);
                        replyWv.setVisibility(View.GONE);
                        replyTxt.setText(content.getCorrect().getData());
                    } else if (content.getCorrect().getMimeType() == 2) {
                        replyImg.setVisibility(View.VISIBLE);
                        replyTxt.setVisibility(View.GONE);
                        replyWv.setVisibility(View.GONE);
                        // File-backed resources are named by data id plus the extension kept in
                        // getData; for example data id 57 with data "jpg" gives lessonPath/57.jpg.
                        String filePath = lessonPath
                                + "/"
                                + content.getCorrect().getDataId()
                                + "."
                                + content.getCorrect().getData();
                        correctImgSet(filePath);
                    } else if (content.getCorrect().getMimeType() == 6) {
                        replyImg.setVisibility(View.GONE);
                        replyTxt.setVisibility(View.GONE);
                        replyWv.setVisibility(View.VISIBLE);
                        // Storage type 25001 holds the HTML in the data string itself, which is
                        // rendered behind the h5_head string resource; storage type 25000 names a
                        // file that is read when present or downloaded into replyWv otherwise.
                        if (content.getCorrect().getStorageType() == 25001
                                && Utils.isNoEmpty(content.getCorrect().getData())) {
                            replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getCorrect().getData(), "text/html", "UTF-8", null);
                        } else if (content.getCorrect().getStorageType() == 25000) {
                            String h5FilePath = lessonPath
                                    + "/"
                                    + content.getCorrect().getDataId()
                                    + "."
                                    + content.getCorrect().getData();
                            File h5File = new File(h5FilePath);
                            if (h5File.exists()) {
                                replyWv.loadDataWithBaseURL(null, Utils.readH5File(h5File.getAbsolutePath()), "text/html", "UTF-8", null);
                            } else {
                                // With no positive data id there is nothing to fetch, and the web
                                // view stays visible but empty.
                                if (content.getCorrect().getDataId() > 0) {
                                    downHtml(h5File, content.getCorrect().getDataId(), replyWv);
                                }
                            }
                        } else {
                            // Any other storage type falls back to an empty text view.
                            replyImg.setVisibility(View.GONE);
                            replyTxt.setVisibility(View.VISIBLE);
                            replyWv.setVisibility(View.GONE);
                            replyTxt.setText("");
                        }
                    }
                } else {
                    replyTxt.setVisibility(View.VISIBLE);
                    replyImg.setVisibility(View.GONE);
                    replyWv.setVisibility(View.GONE);
                    replyTxt.setText("");
                }
                break;
            case R.id.my_answer:
                yuYinLayout.setVisibility(View.GONE);
                myAnswerLine.setBackgroundResource(R.color.white);
                markLine.setBackgroundResource(R.color.s_color1);
                notationLine.setBackgroundResource(R.color.s_color1);
                correctAnswerLine.setBackgroundResource(R.color.s_color1);
                // My answer follows the answer mime type: 1 shows the text (or no_sub when empty),
                // 2 an image file, 6 an H5 page and 7 only a not-supported notice. Empty answer
                // data is treated as never submitted in every branch.
                if (content.getAnswer().getMimeType() == 1) {
                    replyTxt.setVisibility(View.VISIBLE);
                    replyImg.setVisibility(View.GONE);
                    replyWv.setVisibility(View.GONE);
                    replyTxt.setText(Utils.isNoEmpty(content.getAnswer().getData()) ? content.getAnswer().getData() : getString(R.string.no_sub));
                } else if (content.getAnswer().getMimeType() == 2) {
                    replyImg.setVisibility(View.VISIBLE);
                    replyWv.setVisibility(View.GONE);
                    replyTxt.setVisibility(View.GONE);
                    // Act id and content id are concatenated with no separator, so act "12" and
                    // content "3" give lessonPath/123_reply.jpg; the same scheme is rebuilt in
                    // onCreate, onEvent and the submit callbacks, and every copy must agree.
                    replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.jpg";
                    answerImgSet();
                } else if (content.getAnswer().getMimeType() == 6) {
                    replyImg.setVisibility(View.GONE);
                    replyTxt.setVisibility(View.GONE);
                    replyWv.setVisibility(View.VISIBLE);
                    // A file-backed H5 answer is read locally only when the answer data is
                    // non-empty; otherwise it is downloaded when there is a positive data id and
                    // non-empty data, else no_sub is shown.
                    if (content.getAnswer().getStorageType() == 25000) {
                        replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.h5";
                        File file = new File(replyFile);
                        if (file.exists() && Utils.isNoEmpty(content.getAnswer().getData())) {
                            replyWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                        } else {
                            if (content.getAnswer().getDataId() > 0 && Utils.isNoEmpty(content.getAnswer().getData())) {
                                downHtml(file, content.getAnswer().getDataId(), replyWv);
                            } else {
                                replyImg.setVisibility(View.GONE);
                                replyTxt.setVisibility(View.VISIBLE);
                                replyWv.setVisibility(View.GONE);
                                replyTxt.setText(getString(R.string.no_sub));
                            }
                        }
                    } else if (content.getAnswer().getStorageType() == 25001
                            && Utils.isNoEmpty(content.getAnswer().getData())) {
                        // Inline H5 answers are rendered straight from the data string behind the
                        // h5_head prefix, with no file involved.
                        if (Utils.isNoEmpty(content.getAnswer().getData())) {
                            replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getAnswer().getData(), "text/html", "UTF-8", null);
                        } else {
                            replyImg.setVisibility(View.GONE);
                            replyTxt.setVisibility(View.VISIBLE);
                            replyWv.setVisibility(View.GONE);
                            replyTxt.setText(getString(R.string.no_sub));
                        }
                    } else {
                        replyImg.setVisibility(View.GONE);
                        replyTxt.setVisibility(View.VISIBLE);
                        replyWv.setVisibility(View.GONE);
                        replyTxt.setText(getString(R.string.no_sub));
                    }
                } else if (content.getAnswer().getMimeType() == 7) {
                    replyImg.setVisibility(View.GONE);
                    replyTxt.setVisibility(View.VISIBLE);
                    replyWv.setVisibility(View.GONE);
                    replyTxt.setText(getString(R.string.no_support_file));
                }
                break;
            case R.id.mark:
                if (!declassify) {
                    ToastUtils.showShortToast(getString(R.string.decrypt_time_no_yet));
                    return;
                }
                myAnswerLine.setBackgroundResource(R.color.s_color1);
                markLine.setBackgroundResource(R.color.white);
                notationLine.setBackgroundResource(R.color.s_color1);
                correctAnswerLine.setBackgroundResource(R.color.s_color1);
                replyImg.setVisibility(View.GONE);
                replyWv.setVisibility(View.GONE);
                // Mark types 0 and 1 are shown as text, preferring the plain mark string, then the
                // data of markPb, then an empty string; every other mark type is played as a voice
                // clip described by markPb.
                if (content.getMarkType() == 0 || content.getMarkType() == 1) {
                    replyTxt.setVisibility(View.VISIBLE);
                    yuYinLayout.setVisibility(View.GONE);
                    if (Utils.isNoEmpty(content.getMark())) {
                        replyTxt.setText(content.getMark());
                    } else if (content.getMarkPb() != null && content.getMarkPb().getData() != null) {
                        replyTxt.setText(content.getMarkPb().getData());
                    } else {
                        replyTxt.setText("");
                    }
                } else {
                    replyTxt.setVisibility(View.GONE);
                    yuYinLayout.setVisibility(View.VISIBLE);
                    if (content.getMarkPb() != null && content.getMarkPb().getDataId() > 0) {
                        // The length label appends two single quotes to the seconds, so a 12
                        // second mark reads 12'', and the bar width comes from
                        // CommonsUtils.getVoiceLineWight for the same length.
                        iea_tv_voicetime1.setText(content.getMarkPb().getTimeLength() + "''");
                        RelativeLayout.LayoutParams chatting_length_iv = (RelativeLayout.LayoutParams) iea_iv_voiceLine.getLayoutParams();
                        chatting_length_iv.width = CommonsUtils.getVoiceLineWight(this, content.getMarkPb().getTimeLength());
                        iea_iv_voiceLine.setLayoutParams(chatting_length_iv);
                        // The clip is cached as lessonPath/dataId.ext, the same naming as the
                        // other downloaded resources.
                        File voiceFile = new File(lessonPath, content.getMarkPb().getDataId() + "." + content.getMarkPb().getData());
                        // audioDown guards against parallel downloads: it is set before downVoice
                        // starts and cleared by both of its callbacks, so reopening the tab during
                        // a download does not start another one.
                        if (!voiceFile.exists()) {
                            if (!content.isAudioDown()) {
                                content.setAudioDown(true);
                                downVoice(voiceFile, content);
                            }
                        } else if (!content.isDown() && content.getMarkPb().getDataLen() != 0 && voiceFile.length() < content.getMarkPb().getDataLen()) {
                            voiceFile.delete();
                            content.setAudioDown(true);
                            downVoice(voiceFile, content);
                        }
                        // The listener captures voiceFile and content, and refuses to play until
                        // the file exists and content.isDown() is false, showing the loading toast
                        // instead.
                        iea_iv_voiceLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!voiceFile.exists() || content.isDown()) {
                                    ToastUtils.showShortToast(getString(R.string.loading));
                                    return;
                                }
                                AnimationDrawable animationDrawable = (AnimationDrawable) iea_ll_singer
                                        .getBackground();
                                // resetAnim stops every animation seen so far and rewinds it to
                                // frame 0 before this one starts, so only one voice bar animates
                                // at a time.
                                resetAnim(animationDrawable);
                                animationDrawable.start();
                                // A tap while the clip is playing acts as stop: it releases the
                                // player, rewinds the animation and returns without replaying.
                                if (content.isPlaying()) {
                                    content.setPlaying(false);
                                    MediaManager.release();
                                    animationDrawable.stop();
                                    animationDrawable.selectDrawable(0);
                                    return;
                                }
                                content.setPlaying(true);
                                content.setPlaying(true);

                                // Any earlier player is released before the new clip starts; the
                                // completion listener rewinds the animation and clears the playing
                                // flag so the next tap plays again rather than stopping.
                                MediaManager.release();
                                if (voiceFile.exists()) {
                                    MediaManager.playSound(voiceFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            content.setPlaying(false);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.notation:
                if (!declassify) {
                    ToastUtils.showShortToast(getString(R.string.decrypt_time_no_yet));
                    return;
                }
                yuYinLayout.setVisibility(View.GONE);
                myAnswerLine.setBackgroundResource(R.color.s_color1);
                markLine.setBackgroundResource(R.color.s_color1);
                notationLine.setBackgroundResource(R.color.white);
                correctAnswerLine.setBackgroundResource(R.color.s_color1);
                replyWv.setVisibility(View.GONE);
                // The notation is an image named dataId.ext under lessonPath, decoded directly
                // when present or fetched into replyImg by downFile otherwise.
                if (content.getNotation() != null && content.getNotation().getDataId() > 0) {
                    replyImg.setVisibility(View.VISIBLE);
                    String notation = lessonPath
                            + "/"
                            + content.getNotation().getDataId()
                            + "."
                            + content.getNotation().getData();
                    File notationFile = new File(notation);
                    if (notationFile.exists()) {
                        replyImg.setImageBitmap(BitmapFactory.decodeFile(notation));
                    } else {
                        downFile(new File(notation), content.getNotation().getDataId(), replyImg);
                    }

                    // The viewer opens only once the notation file exists, so taps during a
                    // download are ignored; the image view is shared with the viewer under the
                    // transition name sharedView.
                    replyImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!new File(notation).exists()) {
                                return;
                            }
                            Intent intent = new Intent(ReplyActActivity.this, ImageViewActivity.class);
                            intent.putExtra("file", notation);
                            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ReplyActActivity.this,
                                    replyImg, "sharedView");
                            startActivity(intent, compat.toBundle());
                        }
                    });

                } else {
                    replyImg.setVisibility(View.GONE);
                }
                // With no notation the image is hidden and an empty text view takes its place.
                if (content.getNotation() == null || content.getNotation().getDataId() <= 0) {
                    replyTxt.setVisibility(View.VISIBLE);
                    replyTxt.setText("");
                }
                break;
        }
    }

    /**
     * Fetches a voice mark by sending command 200002 with a FileDownload message holding the
     * mark's data id, the same request shape used by downFile, downHtml and getFileUrl;
     * MyHttpUtils writes the result to voiceFile. Both outcomes clear audioDown so the mark tab
     * may try again after a failure.
     */
    private void downVoice(File voiceFile, Content content) {
        HashMap<String, Object> params = Utils.centerToBytes(
                200002,
                CommunalProto.FileDownload.newBuilder().setId(content.getMarkPb().getDataId()).build().toByteArray()
        );
        MyHttpUtils.getInstance().downFile(iApp, params, voiceFile, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                content.setAudioDown(false);
            }

            @Override
            public void onFailed() {
                content.setAudioDown(false);
            }
        });
    }

    /**
     * Every voice animation that has been started here; the list only grows, and resetAnim walks
     * all of it to stop each one.
     */
    private List<AnimationDrawable> mAnimationDrawables;

    private void resetAnim(AnimationDrawable animationDrawable) {
        if (!mAnimationDrawables.contains(animationDrawable)) {
            mAnimationDrawables.add(animationDrawable);
        }
        for (AnimationDrawable dr : mAnimationDrawables) {
            dr.selectDrawable(0);
            dr.stop();
        }
    }

    /**
     * Image keys seen in dataWv, answerWv and replyWv respectively. A key's index is also the
     * number in its saved copy, tmp2/art<i>.png, tmp2/answer<i>.png or tmp2/reply<i>.png, so
     * entries are only ever appended, never reordered.
     */
    private List<String> images;
    private List<String> images2;
    private List<String> images3;

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive, and drops messages once it is gone. Message 1 is a countdown tick from
     * TimeThread; message 2 redraws the answer image after a rotation.
     */
    static class MyHandler extends Handler {
        private WeakReference<ReplyActActivity> activityWeakReference;

        public MyHandler(ReplyActActivity activity) {
            super();
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReplyActActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 1) {
                // Remaining whole seconds to the deadline by integer division: 10400 ms left gives
                // 10 and shows "10s", while 400 ms left already gives 0 and shows the overtime
                // text.
                long diff = (activity.time - System.currentTimeMillis()) / 1000;
                activity.limitTime.setText(diff > 0 ? Long.toString(diff) + "s" : "[" + activity.getString(R.string.overtime) + "]");
                // Once time is up, submitting, typing and the image tools are all locked.
                if (diff <= 0) {
                    activity.submit.setVisibility(View.GONE);
                    activity.answerText.setEnabled(false);
                    activity.optLayout.setVisibility(View.GONE);
                    // An act with an extended reply keeps its submit button after the deadline,
                    // provided a reply exists.
                    if (Act.current.isExtendReply() && activity.hasReply) {
                        activity.submit.setVisibility(View.VISIBLE);
                    }
                }
            } else if (msg.what == 2) {
                // Reloads the draft after doRotate has rewritten replyFile2.
                activity.answerImg.setImageBitmap(BitmapFactory.decodeFile(activity.replyFile2));
            }
        }
    }

    private ImagePicker imagePicker;
    private IatApplication iApp;
    private Content content;
    /**
     * Whether the student may still edit; set from the status in onCreate and turned off when the
     * limit time has already passed.
     */
    private boolean canReply;
    /**
     * True only when the act status is 4; gates the correct answer, mark and notation tabs and
     * whether scores are shown.
     */
    private boolean declassify;
    /**
     * Per-course folder holding question resources, downloads and reply files; built and created
     * in onCreate.
     */
    private String lessonPath;
    /**
     * Local file of the question image or video; the former option in the picker copies it into
     * the draft.
     */
    private String previewFile;
    /**
     * The submitted answer file, overwritten from replyFile2 only after a successful submit.
     */
    private String replyFile;
    /**
     * The working draft that every edit tool writes to and the file that is uploaded on submit.
     */
    private String replyFile2;
    /**
     * Whether the lower panel is expanded; toggled by up_down.
     */
    private boolean showSub;
    /**
     * Whether an answer exists to submit; set by loading a draft or submitted answer, by editing
     * text, or by producing an image or H5 page.
     */
    private boolean hasReply;
    /**
     * How an H5 answer is submitted: 0 sends the cached HTML as short text, 1 uploads replyFile2
     * as a local file.
     */
    private int h5Type;
    /**
     * Deadline in epoch milliseconds from Act.current.getLimitTime(); 0 or less means no limit.
     */
    private long time;
    private TimeThread thread;
    private Handler handler;
    private Course course;

    /**
     * Order matters here: views are injected before use, handler exists before TimeThread posts to
     * it, the isBack check runs before canReply is derived, and canReply and time decide which
     * panel and controls appear.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.reply_act_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        // The screen is kept awake only while Persent.current is set.
        if (Persent.current != null) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Registration is paired with unregister in onDestroy; onEvent receives GroupEvent
        // messages on the main thread.
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplication();
        // Created before TimeThread is started so the first tick has a handler to post to.
        handler = new MyHandler(this);
        imagePicker = new ImagePicker();
        // Gallery picks are used uncropped; cropping is a separate step through crop().
        imagePicker.setCropImage(false);
        images = new ArrayList<>();
        images2 = new ArrayList<>();
        images3 = new ArrayList<>();
        mAnimationDrawables = new ArrayList<>();
        // Both answer web views zoom by gesture without on-screen controls and need JavaScript for
        // the image-click script injected by addImageClickListner.
        WebSettings answerSettings = replyWv.getSettings();
        answerSettings.setBuiltInZoomControls(true);
        answerSettings.setSupportZoom(true);
        answerSettings.setDisplayZoomControls(false);
        answerSettings.setDefaultTextEncodingName("UTF-8");
        answerSettings.setJavaScriptEnabled(true);

        WebSettings answerSettings2 = answerWv.getSettings();
        answerSettings2.setBuiltInZoomControls(true);
        answerSettings2.setSupportZoom(true);
        answerSettings2.setDisplayZoomControls(false);
        answerSettings2.setDefaultTextEncodingName("UTF-8");
        answerSettings2.setJavaScriptEnabled(true);
        answerWv.setWebChromeClient(new WebChromeClient());
        // content is read once here; every later method works on this same instance and writes
        // drafts through it.
        content = Act.current.getContent();
        content2 = content;
        // An act with isBack 1 whose reback time has passed by server time is reset to isBack 0
        // and its status recomputed, before canReply is derived from that status.
        if (Act.current.getIsBack() == 1 && Act.current.getRebackToTime() > 0L) {
            if (iApp.getServerTime() > Act.current.getRebackToTime()) {
                Act.current.setIsBack(0);
                Act.current.setStatus(iApp);
            }
        }
        // For example user data path /data/u and course id 77 give /data/u/77/actFile.
        lessonPath = iApp.getUserDataPath() + "/"
                + Act.current.getCourseId() + "/actFile";
        Utils.makeDir(lessonPath);
        // Act type 20000 accepts replies in status 1 or 2, but only while Persent.current is set;
        // every other act type accepts them only in status 1.
        if (Act.current.getActType() == 20000) {
            canReply = (Act.current.getStatus() == 1 || Act.current.getStatus() == 2) && Persent.current != null;
        } else {
            canReply = Act.current.getStatus() == 1;
        }
        declassify = Act.current.getStatus() == 4;
        time = Act.current.getLimitTime();
        // The clock shows only while replying is possible. A future deadline starts the countdown
        // thread; a past one closes replying at once.
        if (time > 0) {
            clock.setVisibility(canReply ? View.VISIBLE : View.GONE);
            limitTime.setVisibility(canReply ? View.VISIBLE : View.GONE);
            if (time > System.currentTimeMillis()) {
                if (thread == null) {
                    thread = new TimeThread();
                }
                thread.start();
            } else {
                canReply = false;
            }
        }

        // The course comes from HomePageFragment first and falls back to one row of the course
        // table matched by course_id; it stays null when neither has it, which the question_bg
        // handler checks.
        course = HomePageFragment.current.getCourse(Act.current.getCourseId());
        if (course == null) {
            Cursor cursor = iApp.getEachDBManager().rawQuery("course", null, "course_id = ?",
                    new String[]{Act.current.getCourseId()}, null, null);
            if (cursor.moveToNext()) {
                course = new Course(cursor, iApp.getEachDBManager());
            }
            cursor.close();
        }

        favorite.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        answerImg.setOnClickListener(this);
        choosePic.setOnClickListener(this);
        upDown.setOnClickListener(this);
        corp.setOnClickListener(this);
        draw.setOnClickListener(this);
        roll.setOnClickListener(this);
        clazzChat.setOnClickListener(this);
        // Group chat is offered only for group mode 1; onClick also rejects group mode 0.
        clazzChat.setVisibility(Act.current.getGroupMode() == 1 ? View.VISIBLE : View.GONE);
        favorite.setImageResource(Act.current.getIsFavorite() == 1 ? R.drawable.favorited_act : R.drawable.favorite_act_no);
        // Question content by mime type: 1 text, 2 image from lessonPath, 4 and 5 video, 6 H5. The
        // image branch never downloads, so a missing or empty file leaves the view blank and not
        // clickable.
        if (content.getData().getMimeType() == 1) {
            actDataText.setVisibility(View.VISIBLE);
            actDataText.setText(content.getData().getData());
        } else if (content.getData().getMimeType() == 2) {
            actDataIv.setVisibility(View.VISIBLE);
            previewFile = lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData();
            File file = new File(previewFile);
            if (file.exists() && file.length() > 0) {
                // DiskCacheStrategy.NONE keeps Glide from caching this local file on disk.
                Glide.with(iApp.getAppContext())
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(actDataIv);
                actDataIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ReplyActActivity.this, ImageViewActivity.class);
                        intent.putExtra("file", lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ReplyActActivity.this,
                                actDataIv, "sharedView");
                        startActivity(intent, compat.toBundle());
                    }
                });
            }
        } else if (content.getData().getMimeType() == 5 || content.getData().getMimeType() == 4) {
            // Starts the handler2 loop that hides the action bar every 500 ms while video content
            // is shown; onDestroy removes its messages.
            handler2.sendEmptyMessage(1);
            actDataVideo.setVisibility(View.VISIBLE);
            VideoColler videoColler = new VideoColler(this);
            videoColler.setTitle(content.getContentName());
            actDataVideo.setVideoController(videoColler);
            previewFile = lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData();
            File file = new File(previewFile);
            // A local copy is played only for act type 20000; otherwise the video is played from a
            // URL fetched by getFileUrl.
            if (file.exists() && file.length() > 0 && Act.current.getActType() == 20000) {
                actDataVideo.setUrl("file:///" + file.getAbsolutePath());
            } else {
                getFileUrl(content);
            }
        } else if (content.getData().getMimeType() == 6) {
            dataWv.setVisibility(View.VISIBLE);
            WebSettings answerSettings3 = dataWv.getSettings();
            answerSettings3.setBuiltInZoomControls(true);
            answerSettings3.setSupportZoom(true);
            answerSettings3.setDisplayZoomControls(false);
            answerSettings3.setDefaultTextEncodingName("UTF-8");
            answerSettings3.setJavaScriptEnabled(true);
            // Same storage handling as the answers: 25001 is inline HTML behind h5_head, 25000 a
            // local file, loaded only when present and non-empty, with no download.
            if (content.getData().getStorageType() == 25001) {
                dataWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getData().getData(), "text/html", "UTF-8", null);
            } else if (content.getData().getStorageType() == 25000) {
                File file = new File(lessonPath + "/" + content.getData().getDataId() + "."
                        + content.getData().getData());
                if (file.exists() && file.length() > 0) {
                    dataWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                }
            }
            // The bridge collects images into images; addImageClickListner runs after each page
            // load so every img is registered and made clickable.
            dataWv.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            dataWv.setWebViewClient(new WebViewClient() {
                // Every link is handed to an external viewer, and returning true keeps the page
                // from navigating. Clearing tiaozhuan makes the delayed openImage runnable from
                // the same tap skip the image viewer; the 500 ms delay there gives this callback
                // time to run first.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (view.getHitTestResult() != null) {
                        tiaozhuan = false;
                    }
                    openLink(url);
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    addImageClickListner(dataWv);
                }
            });
        }

        // For example a score of 5 shows the bracketed reply_t title, two spaces, 5 and the score
        // suffix; a score of 0 shows the title alone.
        numTitle.setText("[" + getString(R.string.reply_t) + "]" + (content.getScore() > 0 ? "  " + content.getScore() + getString(R.string.score) : ""));
        // Review panel when replying is closed and either extended replies are off, an answer was
        // already submitted, or there is no cached draft. For example a closed act with extended
        // reply, no submitted answer and a cached draft "abc" gets the editable panel. The up_down
        // case in onClick repeats this condition and must stay in step with it.
        if (!canReply && (!Act.current.isExtendReply() || (content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData())) || !Utils.isNoEmpty(content.getCacheData()))) {
            upDown.setImageResource(R.drawable.s_act_data_down);
            showSub = true;
            zhuguanView.setVisibility(View.GONE);
            replyScore.setVisibility(View.VISIBLE);
            replyAnswer.setVisibility(View.VISIBLE);
            // Score 0 means the content is not graded. Otherwise, once declassified, a full score
            // shows correct in green, a partial score come_on in orange, and zero shows error in
            // red when marked or when the answer has no data id or data, else wait_mark; score 10
            // with 6 got shows come_on.
            if (content.getScore() > 0) {
                if (declassify) {
                    score.setText(content.getGotScore() + getString(R.string.score));
                    if (content.getGotScore() > 0) {
                        if (content.getGotScore() == content.getScore()) {
                            correctTv.setText(getString(R.string.correct));
                            score.setTextColor(Color.parseColor("#00B215"));
                            answerIcon.setImageResource(R.drawable.s_good1);
                        } else {
                            correctTv.setText(getString(R.string.come_on));
                            score.setTextColor(Color.parseColor("#FF9000"));
                            answerIcon.setImageResource(R.drawable.s_good2);
                        }
                    } else {
                        if (content.getMarkTime() > 0) {
                            correctTv.setText(getString(R.string.error));
                            score.setTextColor(Color.parseColor("#E44D5C"));
                            answerIcon.setImageResource(R.drawable.s_good3);
                        } else {
                            if (content.getAnswer() == null || content.getAnswer().getDataId() == 0 || !Utils.isNoEmpty(content.getAnswer().getData())) {
                                correctTv.setText(getString(R.string.error));
                                score.setTextColor(Color.parseColor("#E44D5C"));
                                answerIcon.setImageResource(R.drawable.s_good3);
                            } else {
                                score.setText(getString(R.string.no_score));
                                correctTv.setText(getString(R.string.wait_mark));
                                answerIcon.setImageResource(R.drawable.s_good4);
                            }
                        }
                    }
                } else {
                    // Before declassification only a waiting state is shown, whatever was scored.
                    answerIcon.setImageResource(R.drawable.s_good4);
                    score.setText(getString(R.string.no_score));
                    correctTv.setText(getString(R.string.wait_decrypt));
                }
                allScore.setText(getString(R.string.no_have));
            } else {
                score.setText("");
                correctTv.setText(getString(R.string.wj));
                allScore.setText(getString(R.string.full_score));
            }
        } else {
            upDown.setImageResource(R.drawable.s_act_data_down);
            replyScore.setVisibility(View.GONE);
            zhuguanView.setVisibility(View.VISIBLE);
            showSub = true;
            // Image answers keep two files: replyFile2 is the draft being edited and replyFile the
            // last submitted copy.
            if (content.getAnswer().getMimeType() == 2) {
                answerText.setVisibility(View.GONE);
                answerWv.setVisibility(View.GONE);
                h5Img.setVisibility(View.GONE);
                answerImg.setVisibility(View.VISIBLE);
                replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.jpg";
                replyFile2 = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply2.jpg";
                hasReply = false;
                String answerData = content.getAnswer().getData();
                // A cached draft with an existing draft file wins; otherwise, only when isBack is
                // 0, a submitted answer is copied into the draft, or downloaded into replyFile
                // when no local copy exists.
                if (Utils.isNoEmpty(content.getCacheData()) && new File(replyFile2).exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(replyFile2);
                    Utils.setImgHight(answerImg, iApp, replyFile2);
                    if (bm != null) {
                        answerImg.setImageBitmap(bm);
                        hasReply = true;
                    }
                } else if (Act.current.getIsBack() == 0 && Utils.isNoEmpty(answerData)) {
                    File file = new File(replyFile);
                    if (file.exists()) {
                        Utils.copyFile(replyFile, replyFile2);
                        Bitmap bm = BitmapFactory.decodeFile(replyFile);
                        Utils.setImgHight(answerImg, iApp, replyFile);
                        if (bm != null) {
                            answerImg.setImageBitmap(bm);
                            hasReply = true;
                        }
                    } else {
                        if (Utils.isNoEmpty(answerData)) {
                            // The download targets replyFile and is not copied into the draft, so
                            // hasReply stays false for this opening of the screen.
                            downFile(file, content.getAnswer().getDataId(), answerImg);
                        }
                    }
                }
                // Extended reply with nothing submitted but a cached draft hides the image tools.
                if (Act.current.isExtendReply() && (content.getAnswer() == null || (!Utils.isNoEmpty(content.getAnswer().getData())))) {
                    if (Utils.isNoEmpty(content.getCacheData())) {
                        optLayout.setVisibility(View.GONE);
                    }
                }
            } else if (content.getAnswer().getMimeType() == 1) {
                // Text answers start from the cached draft, else from the submitted answer when
                // isBack is 0, which is cached at once so the draft and the screen agree.
                hasReply = false;
                answerImg.setVisibility(View.GONE);
                answerText.setVisibility(View.VISIBLE);
                optLayout.setVisibility(View.GONE);
                answerWv.setVisibility(View.GONE);
                h5Img.setVisibility(View.GONE);
                String answerData = content.getAnswer().getData();
                String cache = content.getCacheData();
                if (Utils.isNoEmpty(cache)) {
                    answerText.setText(cache);
                    hasReply = true;
                } else {
                    if (Utils.isNoEmpty(answerData) && Act.current.getIsBack() == 0) {
                        content.setCache(iApp.getEachDBManager(), answerData, Act.current.getActId());
                        answerText.setText(answerData);
                        hasReply = true;
                    }
                }

                // Each edit is written to the cache through setCache, so the draft survives
                // leaving the screen. hasReply is only ever set to true here; the submit methods
                // check for empty text themselves.
                answerText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String curAnswer = answerText.getText().toString();
                        content.setCache(iApp.getEachDBManager(), curAnswer, Act.current.getActId());
                        if (curAnswer != null && Utils.isNoEmpty(curAnswer)) {
                            hasReply = true;
                        }
                    }
                });
                // An extended reply with a cached draft and nothing submitted is shown read-only.
                if (Act.current.isExtendReply() && !(content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData()))) {
                    if (Utils.isNoEmpty(content.getCacheData())) {
                        answerText.setEnabled(false);
                    }
                }
            } else if (content.getAnswer().getMimeType() == 6) {
                // H5 answers: storage 25001 uses inline HTML (h5Type 0) and 25000 a file copied
                // into replyFile2 (h5Type 1). With neither a draft nor an answer, the h5Img
                // placeholder replaces the web view.
                hasReply = false;
                answerImg.setVisibility(View.GONE);
                answerText.setVisibility(View.GONE);
                answerWv.setVisibility(View.VISIBLE);
                optLayout.setVisibility(View.GONE);
                h5Img2.setVisibility(View.VISIBLE);
                replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.h5";
                replyFile2 = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply2.h5";
                if (content.getAnswer().getStorageType() == 25001) {
                    h5Type = 0;
                    // The cached HTML draft comes first, then the submitted HTML when isBack is 0.
                    if (Utils.isNoEmpty(content.getCacheData())) {
                        hasReply = true;
                        answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getCacheData(), "text/html", "UTF-8", null);
                    } else if (Utils.isNoEmpty(content.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                        hasReply = true;
                        answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getAnswer().getData(), "text/html", "UTF-8", null);
                    } else {
                        h5Img.setVisibility(View.VISIBLE);
                        answerWv.setVisibility(View.GONE);
                    }
                } else if (content.getAnswer().getStorageType() == 25000) {
                    h5Type = 1;
                    File file2 = new File(replyFile);
                    File file3 = new File(replyFile2);
                    // The draft file comes first; otherwise the submitted file is copied into it
                    // so later edits never touch replyFile.
                    if (file3.exists()) {
                        hasReply = true;
                        answerWv.loadDataWithBaseURL(null, Utils.readH5File(file3.getAbsolutePath()), "text/html", "UTF-8", null);
                    } else {
                        if (file2.exists()) {
                            hasReply = true;
                            Utils.copyFile(replyFile, replyFile2);
                            answerWv.loadDataWithBaseURL(null, Utils.readH5File(file2.getAbsolutePath()), "text/html", "UTF-8", null);
                        } else {
                            h5Img.setVisibility(View.VISIBLE);
                            answerWv.setVisibility(View.GONE);
                        }
                    }
                }
                // answerWv uses JavascriptInterface2, so its images go to images2 and
                // tmp2/answer<i>.png.
                answerWv.addJavascriptInterface(new JavascriptInterface2(this), "imagelistner");
                answerWv.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (view.getHitTestResult() != null) {
                            tiaozhuan = false;
                        }
                        openLink(url);
                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        addImageClickListner(answerWv);
                    }
                });
                // Both placeholders open ReplyEditActivity on the draft path with request code
                // 1005; onActivityResult loads the result and sets h5Type.
                h5Img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!canReply) {
                            ToastUtils.showLongToast(getString(R.string.closed_act));
                            return;
                        }
                        Intent intent = new Intent(ReplyActActivity.this, ReplyEditActivity.class);
                        intent.putExtra("path", replyFile2);
                        intent.putExtra("type", "reply");
                        startActivityForResult(intent, 1005);
                    }
                });
                h5Img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!canReply) {
                            ToastUtils.showLongToast(getString(R.string.closed_act));
                            return;
                        }
                        Intent intent = new Intent(ReplyActActivity.this, ReplyEditActivity.class);
                        intent.putExtra("path", replyFile2);
                        intent.putExtra("type", "reply");
                        startActivityForResult(intent, 1005);
                    }
                });
                // Extended reply with a cached draft and nothing submitted disables the editor
                // entry points.
                if (Act.current.isExtendReply() && !(content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData()))) {
                    if (Utils.isNoEmpty(content.getCacheData())) {
                        h5Img.setEnabled(false);
                        h5Img2.setVisibility(View.GONE);
                    }
                }
            } else if (content.getAnswer().getMimeType() == 7) {
                answerText.setVisibility(View.GONE);
                answerWv.setVisibility(View.GONE);
                h5Img.setVisibility(View.GONE);
                answerImg.setVisibility(View.VISIBLE);
                answerImg.setImageResource(R.drawable.file_reply_icon);
                answerImg.setEnabled(false);
                submit.setVisibility(View.GONE);
            }
            // Extended reply with no reply found falls back to the review panel; unlike the first
            // branch, the scores here are shown without checking declassify.
            if (Act.current.isExtendReply() && !hasReply) {
                upDown.setImageResource(R.drawable.s_act_data_down);
                showSub = true;
                zhuguanView.setVisibility(View.GONE);
                replyScore.setVisibility(View.VISIBLE);
                replyAnswer.setVisibility(View.VISIBLE);
                if (content.getScore() > 0) {
                    score.setText(content.getGotScore() + getString(R.string.score));
                    if (content.getGotScore() > 0) {
                        if (content.getGotScore() == content.getScore()) {
                            correctTv.setText(getString(R.string.correct));
                            score.setTextColor(Color.parseColor("#00B215"));
                            answerIcon.setImageResource(R.drawable.s_good1);
                        } else {
                            correctTv.setText(getString(R.string.come_on));
                            score.setTextColor(Color.parseColor("#FF9000"));
                            answerIcon.setImageResource(R.drawable.s_good2);
                        }
                    } else {
                        if (content.getMarkTime() > 0) {
                            correctTv.setText(getString(R.string.error));
                            score.setTextColor(Color.parseColor("#E44D5C"));
                            answerIcon.setImageResource(R.drawable.s_good3);
                        } else {
                            if (content.getAnswer() == null || content.getAnswer().getDataId() == 0 || !Utils.isNoEmpty(content.getAnswer().getData())) {
                                correctTv.setText(getString(R.string.error));
                                score.setTextColor(Color.parseColor("#E44D5C"));
                                answerIcon.setImageResource(R.drawable.s_good3);
                            } else {
                                score.setText(getString(R.string.no_score));
                                correctTv.setText(getString(R.string.wait_mark));
                                answerIcon.setImageResource(R.drawable.s_good4);
                            }
                        }
                    }
                    allScore.setText(getString(R.string.no_have));
                } else {
                    score.setText("");
                    correctTv.setText(getString(R.string.wj));
                    allScore.setText(getString(R.string.full_score));
                }
            }
        }

        // Image tools appear only for an image answer that has a reply while replying is open;
        // every other case hides them, overriding the choices made above.
        if (hasReply && content.getAnswer().getMimeType() == 2 && canReply) {
            optLayout.setVisibility(View.VISIBLE);
        } else {
            optLayout.setVisibility(View.GONE);
        }
        // A deadline already past at opening applies the same lock as the countdown handler,
        // keeping submit for extended replies.
        if (time > 0 && time <= System.currentTimeMillis()) {
            submit.setVisibility(View.GONE);
            answerText.setEnabled(false);
            optLayout.setVisibility(View.GONE);
            if (Act.current.isExtendReply()) {
                submit.setVisibility(View.VISIBLE);
            }
        }
        submit.setOnClickListener(this);
        // When replying is closed the review panel is filled with the student's own answer, the
        // same view the my_answer tab builds.
        if (!canReply) {
            if (content.getAnswer().getMimeType() == 2) {
                replyImg.setVisibility(View.VISIBLE);
                replyTxt.setVisibility(View.GONE);
                replyWv.setVisibility(View.GONE);
                replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.jpg";
                answerImgSet();
            } else if (content.getAnswer().getMimeType() == 1) {
                replyTxt.setVisibility(View.VISIBLE);
                replyImg.setVisibility(View.GONE);
                replyWv.setVisibility(View.GONE);
                replyTxt.setText(Utils.isNoEmpty(content.getAnswer().getData()) ? content.getAnswer().getData() : getString(R.string.no_sub));
            } else if (content.getAnswer().getMimeType() == 6) {
                replyImg.setVisibility(View.GONE);
                replyTxt.setVisibility(View.GONE);
                replyWv.setVisibility(View.VISIBLE);
                if (content.getAnswer().getStorageType() == 25000) {
                    replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.h5";
                    File file = new File(replyFile);
                    if (file.exists()) {
                        replyWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                    } else {
                        if (content.getAnswer().getDataId() > 0) {
                            downHtml(file, content.getAnswer().getDataId(), replyWv);
                        } else {
                            replyImg.setVisibility(View.GONE);
                            replyTxt.setVisibility(View.VISIBLE);
                            replyWv.setVisibility(View.GONE);
                            replyTxt.setText(getString(R.string.no_sub));
                        }
                    }
                } else if (content.getAnswer().getStorageType() == 25001
                        && Utils.isNoEmpty(content.getAnswer().getData())) {
                    if (Utils.isNoEmpty(content.getAnswer().getData())) {
                        replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getAnswer().getData(), "text/html", "UTF-8", null);
                    } else {
                        replyImg.setVisibility(View.GONE);
                        replyTxt.setVisibility(View.VISIBLE);
                        replyWv.setVisibility(View.GONE);
                        replyTxt.setText(getString(R.string.no_sub));
                    }
                } else {
                    replyImg.setVisibility(View.GONE);
                    replyTxt.setVisibility(View.VISIBLE);
                    replyWv.setVisibility(View.GONE);
                    replyTxt.setText(getString(R.string.no_sub));
                }
                // replyWv uses JavascriptInterface3, so its images go to images3 and
                // tmp2/reply<i>.png.
                replyWv.addJavascriptInterface(new JavascriptInterface3(this), "imagelistner");
                replyWv.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (view.getHitTestResult() != null) {
                            tiaozhuan = false;
                        }
                        openLink(url);
                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        addImageClickListner(replyWv);
                    }
                });
            } else if (content.getAnswer().getMimeType() == 7) {
                replyImg.setVisibility(View.GONE);
                replyTxt.setVisibility(View.VISIBLE);
                replyWv.setVisibility(View.GONE);
                replyTxt.setText(getString(R.string.no_support_file));
            }
        }
        // Fetches the question count for the banner last, once the screen is built.
        getQuestionCnt();
    }

    //将图片进行点击的监听js代码插入js中
    private void addImageClickListner(WebView webView) {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "window.imagelistner.readImageUrl(objs[i].src); " +
                "  objs[i].onclick=function()   " +
                "{   " +
                "window.imagelistner.openImage(this.src);    " +
                "}  " +
                "}" +
                "})()");
    }

    /**
     * Cleared when a link is followed and read by the delayed openImage runnables, which reset it
     * to true and skip the image viewer once.
     */
    private boolean tiaozhuan = true;

    /**
     * ActivityNotFoundException is caught and printed, so a URL with no app to handle it does
     * nothing.
     */
    private void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridge for dataWv: readImageUrl runs for each img after page load and saves a copy under
     * tmp2/art<i>.png; openImage runs on click and opens the list of copies at the clicked index.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        //点击的时候调用的方法了，args是传递过来的数据，我这里传递的是src
        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            // The bridge call is posted to handler with a 500 ms delay, so the work runs on the
            // main thread after a possible link callback has cleared tiaozhuan.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String img = null;
                    // The key must match the one readImageUrl stored: a data URL loses its first
                    // 22 characters and an http URL is kept whole; any other source leaves img
                    // null and the index at 0.
                    if (clickimg.startsWith("data:image/")) {
                        img = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        img = clickimg;
                    }
                    // For keys [A, B] a click on B gives index 1 and opens at tmp2/art1.png; an
                    // unknown key falls back to 0.
                    int index = 0;
                    for (int i = 0; img != null && i < images.size(); i++) {
                        if (images.get(i).equals(img)) {
                            index = i;
                            break;
                        }
                    }
                    // The viewer opens only when that index's copy exists; the file list covers
                    // every key, including copies still being written.
                    if (new File(iApp.getUserDataPath() + "/tmp2/art" + index + ".png").exists()) {
                        Intent intent = new Intent(ReplyActActivity.this, ImageViewActivity2.class);
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < images.size(); i++) {
                            list.add(iApp.getUserDataPath() + "/tmp2/art" + i + ".png");
                        }
                        intent.putExtra("files", (ArrayList<String>) list);
                        intent.putExtra("index", index);
                        startActivity(intent);
                    }
                }
            }, 500);
        }

        /**
         * Registers the image key once and saves a copy named by its index; for example the third
         * distinct image is saved as tmp2/art2.png. Sources that are neither data URLs nor http
         * are ignored.
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String img) {
            if (img.startsWith("data:image/")) {
                img = img.substring(22);
            } else if (img.startsWith("http")) {
                //保留
            } else {
                img = null;
            }
            if (img != null && !images.contains(img)) {
                images.add(img);
            }
            for (int i = 0; img != null && i < images.size(); i++) {
                if (images.get(i).equals(img)) {
                    initImg(img, iApp.getUserDataPath() + "/tmp2/art" + i + ".png");
                    break;
                }
            }
        }
    }

    /**
     * Same bridge as JavascriptInterface for answerWv, tracking images2 and saving
     * tmp2/answer<i>.png.
     */
    public class JavascriptInterface2 {
        private Context context;

        public JavascriptInterface2(Context context) {
            this.context = context;
        }

        //点击的时候调用的方法了，args是传递过来的数据，我这里传递的是src
        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            // Same delayed, tiaozhuan-guarded lookup as JavascriptInterface.openImage, over
            // images2.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String img = null;
                    if (clickimg.startsWith("data:image/")) {
                        img = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        img = clickimg;
                    }
                    int index = 0;
                    for (int i = 0; img != null && i < images2.size(); i++) {
                        if (images2.get(i).equals(img)) {
                            index = i;
                            break;
                        }
                    }
                    if (new File(iApp.getUserDataPath() + "/tmp2/answer" + index + ".png").exists()) {
                        Intent intent = new Intent(ReplyActActivity.this, ImageViewActivity2.class);
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < images2.size(); i++) {
                            list.add(iApp.getUserDataPath() + "/tmp2/answer" + i + ".png");
                        }
                        intent.putExtra("files", (ArrayList<String>) list);
                        intent.putExtra("index", index);
                        startActivity(intent);
                    }
                }
            }, 500);
        }

        /**
         * Same key rule as the other bridges, so the answer file names stay aligned with the order
         * of images2.
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String img) {
            if (img.startsWith("data:image/")) {
                img = img.substring(22);
            } else if (img.startsWith("http")) {
                //保留
            } else {
                img = null;
            }
            if (img != null && !images2.contains(img)) {
                images2.add(img);
            }
            for (int i = 0; img != null && i < images2.size(); i++) {
                if (images2.get(i).equals(img)) {
                    initImg(img, iApp.getUserDataPath() + "/tmp2/answer" + i + ".png");
                    break;
                }
            }
        }
    }

    /**
     * Same bridge for replyWv, tracking images3 and saving tmp2/reply<i>.png.
     */
    public class JavascriptInterface3 {
        private Context context;

        public JavascriptInterface3(Context context) {
            this.context = context;
        }

        //点击的时候调用的方法了，args是传递过来的数据，我这里传递的是src
        @android.webkit.JavascriptInterface
        public void openImage(final String clickimg) {
            // Same delayed, tiaozhuan-guarded lookup over images3 and the reply copies.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }
                    String img = null;
                    if (clickimg.startsWith("data:image/")) {
                        img = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        img = clickimg;
                    }
                    int index = 0;
                    for (int i = 0; img != null && i < images3.size(); i++) {
                        if (images3.get(i).equals(img)) {
                            index = i;
                            break;
                        }
                    }
                    if (new File(iApp.getUserDataPath() + "/tmp2/reply" + index + ".png").exists()) {
                        Intent intent = new Intent(ReplyActActivity.this, ImageViewActivity2.class);
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < images3.size(); i++) {
                            list.add(iApp.getUserDataPath() + "/tmp2/reply" + i + ".png");
                        }
                        intent.putExtra("files", (ArrayList<String>) list);
                        intent.putExtra("index", index);
                        startActivity(intent);
                    }
                }
            }, 500);
        }

        /**
         * Same key rule, appending to images3 in order so indexes match the saved file names.
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String img) {
            if (img.startsWith("data:image/")) {
                img = img.substring(22);
            } else if (img.startsWith("http")) {
                //保留
            } else {
                img = null;
            }
            if (img != null && !images3.contains(img)) {
                images3.add(img);
            }
            for (int i = 0; img != null && i < images3.size(); i++) {
                if (images3.get(i).equals(img)) {
                    initImg(img, iApp.getUserDataPath() + "/tmp2/reply" + i + ".png");
                    break;
                }
            }
        }
    }

    /**
     * Saves an image off the main thread on IatApplication.executorService: http keys are
     * downloaded, anything else is decoded as base64. With no executor nothing is saved and
     * openImage never finds the file.
     */
    private void initImg(final String img, final String path) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (img.startsWith("http")) {
                    downNetFile(img, path);
                } else {
                    base64ToFile(img, path);
                }
            }
        };
        if (IatApplication.executorService != null) {
            IatApplication.executorService.execute(myRunnable);
        }
    }

    /**
     * A failed download deletes whatever was written so openImage's existence check does not open
     * it; success needs no further step.
     */
    private void downNetFile(String url, String path) {
        MyHttpUtils.getInstance().download(
                url,
                path,
                new MyHttpUtils.OnListener() {
                    public void onSuccess(String filesize) {
                    }

                    public void onFailed() {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
        );
    }

    /**
     * Decodes base64 text and writes the bytes to targetPath, returning false on any exception.
     */
    public static boolean base64ToFile(String base64Code, String targetPath) {
        try {
            // URL-encoded plus signs (%2B) are turned back into + before decoding, since + belongs
            // to the base64 alphabet.
            base64Code = base64Code.replaceAll("%2B", "\\+");
            byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] < 0) {
                    buffer[i] += 256;
                }
            }
            // The stream is closed in finally even when the write fails.
            FileOutputStream out = new FileOutputStream(targetPath);
            try {
                out.write(buffer);
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back itself, the activity stays open.
        if (actDataVideo.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        actDataVideo.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops video and any voice clip, and clears the playing flag so the next tap
        // plays rather than stops.
        actDataVideo.pause();
        MediaManager.release();
        if (content != null) {
            content.setPlaying(false);
        }
    }

    /**
     * Asks the server with command 5010602 for this act's statistics and shows the question count;
     * a non-numeric act id ends it before any request, and failures leave the banner untouched.
     */
    private void getQuestionCnt() {
        StudentProto.GetActStatisReq.Builder builder = StudentProto.GetActStatisReq.newBuilder();
        long actId;
        try {
            actId = Long.parseLong(Act.current.getActId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.addActIds(actId);
        HashMap<String, Object> params = Utils.centerToBytes(5010602, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, params, StudentProto.GetActStatisRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetActStatisRes>() {
            @Override
            public void onSuccess(StudentProto.GetActStatisRes res) {
                // Only the first statistics entry is read, since one act id was sent; the UI
                // change goes through runOnUiThread.
                if (res.getStatisCount() > 0) {
                    StudentProto.ActStatisPb pb = res.getStatis(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts above 99 are capped, so 150 shows "99".
                            if (pb.getQuestionCnt() <= 99) {
                                questionCnt.setText(pb.getQuestionCnt() + "");
                            } else {
                                questionCnt.setText("99");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(int exNo) {

            }
        });
    }

    /**
     * Shows the submitted image from replyFile in the review panel: a local copy is used only when
     * the answer data is non-empty, else it is downloaded when it has a positive data id, else
     * no_sub replaces it. Tapping opens the viewer once the file exists.
     */
    private void answerImgSet() {
        final File file = new File(replyFile);
        if (file.exists() && Utils.isNoEmpty(content.getAnswer().getData())) {
            Utils.setImgHight(replyImg, iApp, file.getAbsolutePath());
            replyImg.setImageBitmap(BitmapFactory
                    .decodeFile(file.getAbsolutePath()));
        } else {
            if (content.getAnswer().getDataId() > 0 && Utils.isNoEmpty(content.getAnswer().getData())) {
                downFile(file, content.getAnswer().getDataId(), replyImg);
            } else {
                replyImg.setVisibility(View.GONE);
                replyTxt.setVisibility(View.VISIBLE);
                replyTxt.setText(getString(R.string.no_sub));
            }
        }

        replyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!file.exists()) return;
                Intent intent = new Intent(ReplyActActivity.this, ImageViewActivity.class);
                intent.putExtra("file", replyFile);
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ReplyActActivity.this,
                        replyImg, "sharedView");
                startActivity(intent, compat.toBundle());
            }
        });
    }

    /**
     * Shows the correct-answer image at filePath through Glide, or downloads it into replyImg when
     * missing and a positive data id exists; the tap listener waits for the file like the others.
     */
    private void correctImgSet(String filePath) {
        final File file = new File(filePath);
        if (file.exists()) {
            Utils.setImgHight(replyImg, iApp, file.getAbsolutePath());
            Glide.with(iApp.getAppContext())
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(replyImg);
        } else {
            if (content.getCorrect().getDataId() > 0) {
                downFile(file, content.getCorrect().getDataId(), replyImg);
            }
        }
        replyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!file.exists()) return;
                Intent intent = new Intent(ReplyActActivity.this, ImageViewActivity.class);
                intent.putExtra("file", filePath);
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ReplyActActivity.this,
                        replyImg, "sharedView");
                startActivity(intent, compat.toBundle());
            }
        });
    }

    /**
     * Dispatch for the listeners set in onCreate: back, favorite, submit, panel toggle, image
     * tools, group chat and the answer image.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.favorite:
                // Favorite flips between 0 and 1, is stored through setFavorite with the database
                // manager, and the icon is redrawn from the stored value.
                Act.current.setFavorite(Act.current.getIsFavorite() == 0 ? 1 : 0, iApp.getEachDBManager());
                favorite.setImageResource(Act.current.getIsFavorite() == 1 ? R.drawable.favorited_act : R.drawable.favorite_act_no);
                break;
            case R.id.submit:
                // Status 3 or 4 without an extended reply rejects submission, and with no reply
                // nothing is sent. The button is then disabled until a failure callback or an
                // input check enables it again, which stops a double submit.
                if ((Act.current.getStatus() == 3 || Act.current.getStatus() == 4) && !Act.current.isExtendReply()) {
                    hite(getString(R.string.closed_act));
                    return;
                }
                if (!hasReply) {
                    hite(getString(R.string.answer_null));
                    return;
                }
                submit.setEnabled(false);
                hite(getString(R.string.submiting));
                // Act type 20000 goes through subAnswerInClazz; all others use subAnswerOutClazz
                // with type 0.
                if (Act.current.getActType() == 20000) {
                    subAnswerInClazz();
                } else {
                    subAnswerOutClazz(0);
                }
                break;
            case R.id.up_down:
                // Toggles whichever panel onCreate chose, using the same condition as onCreate;
                // changing one without the other would toggle the wrong panel.
                if (showSub) {
                    upDown.setImageResource(R.drawable.s_act_data_up);
                    if (!canReply && (!Act.current.isExtendReply() || (content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData())) || !Utils.isNoEmpty(content.getCacheData()))) {
                        replyAnswer.setVisibility(View.GONE);
                    } else {
                        zhuguanView.setVisibility(View.GONE);
                    }
                    showSub = false;
                } else {
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    if (!canReply && (!Act.current.isExtendReply() || (content.getAnswer() != null && Utils.isNoEmpty(content.getAnswer().getData())) || !Utils.isNoEmpty(content.getCacheData()))) {
                        replyAnswer.setVisibility(View.VISIBLE);
                    } else {
                        zhuguanView.setVisibility(View.VISIBLE);
                    }
                    showSub = true;
                }
                break;
            case R.id.roll:
                if (!canReply || !hasReply) {
                    hite(getString(R.string.cannot_opt));
                    return;
                }
                // Rotates replyFile2 by 90 degrees on disk, then message 2 redraws it.
                doRotate(90);
                handler.sendEmptyMessage(2);
                break;
            case R.id.clazz_chat:
                if (Act.current.getGroupMode() == 0) {
                    hite(getString(R.string.no_group_chat));
                    return;
                }
                startActivity(new Intent(this, GroupChatActivity.class));
                break;
            case R.id.answer_img:
                // While status is 1 or 2 the answer image opens the draft, else the submitted
                // file, else the source picker. In other statuses it only views: the submitted
                // file, or with an extended reply the cached draft.
                if (Act.current.getStatus() == 1 || Act.current.getStatus() == 2) {
                    if (new File(replyFile2).exists() && Utils.isNoEmpty(content.getCacheData())) {
                        answerImg.setImageBitmap(BitmapFactory.decodeFile(replyFile2));
                        Intent intent = new Intent(this, ImageViewActivity.class);
                        intent.putExtra(
                                "file",
                                replyFile2);
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ReplyActActivity.this,
                                answerImg, "sharedView");
                        startActivity(intent, compat.toBundle());
                    } else if (new File(replyFile).exists() && Utils.isNoEmpty(content.getAnswer().getData())) {
                        Intent intent = new Intent(this, ImageViewActivity.class);
                        intent.putExtra(
                                "file",
                                replyFile);
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ReplyActActivity.this,
                                answerImg, "sharedView");
                        startActivity(intent, compat.toBundle());
                    } else {
                        // The former option is offered only when the question itself is an image
                        // (mime type 2), since it copies previewFile.
                        showDialog(content.getData().getMimeType() != 2 ? false : true);
                    }
                } else {
                    if (new File(replyFile).exists() && Utils.isNoEmpty(content.getAnswer().getData())) {
                        Intent intent = new Intent(this, ImageViewActivity.class);
                        intent.putExtra(
                                "file",
                                replyFile);
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ReplyActActivity.this,
                                answerImg, "sharedView");
                        startActivity(intent, compat.toBundle());
                    } else if (Act.current.isExtendReply() && new File(replyFile2).exists() && Utils.isNoEmpty(content.getCacheData())) {
                        Intent intent = new Intent(this, ImageViewActivity.class);
                        intent.putExtra(
                                "file",
                                replyFile2);
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ReplyActActivity.this,
                                answerImg, "sharedView");
                        startActivity(intent, compat.toBundle());
                    } else {
                        hite(getString(R.string.cannot_opt));
                    }
                }
                break;
            case R.id.choose_pic:
                if (!canReply) {
                    hite(getString(R.string.cannot_opt));
                    return;
                }
                showDialog(content.getData().getMimeType() != 2 ? false : true);
                break;
            case R.id.corp:
                if (!canReply || !hasReply) {
                    hite(getString(R.string.cannot_opt));
                    return;
                }
                crop();
                break;
            case R.id.draw:
                if (!canReply || !hasReply) {
                    hite(getString(R.string.cannot_opt));
                    return;
                }
                // DrawImageActivity edits replyFile2 in place; request code 4 reloads it in
                // onActivityResult.
                Intent intent = new Intent(ReplyActActivity.this, DrawImageActivity.class);
                intent.putExtra("replyFile", replyFile2);
                startActivityForResult(intent, 4);
                break;
        }
    }

    /**
     * Uploads over HTTP first through subAnswerOutClazz(1) only when Persent.current is set with
     * conMode other than 4, both version codes are at least 4, and the answer is an image or a
     * file-backed H5; otherwise the file is emitted together with the message.
     */
    private void subAnswerInClazz() {
        boolean canUpload = Persent.current != null
                && Persent.current.getConMode() != 4
                && Persent.current.getPcVersionCode() >= 4
                && iApp.getCenterVersionCode() >= 4
                && (content.getAnswer().getMimeType() == 2
                || (content.getAnswer().getMimeType() == 6
                && content.getAnswer().getStorageType() == 25000));
        if (canUpload) {
            subAnswerOutClazz(1);
        } else {
            subAnswerInClazz2(null);
        }
    }

    /**
     * Builds the message for PersentLessonActivity.client. With an HTTP result, its first file
     * entry supplies the data and answer ids and no file is attached (file length 0); with null
     * res the id is 0 and replyFile2 is attached with its length.
     */
    private void subAnswerInClazz2(final StudentProto.SubmitActAnswerRes res) {
        LessonProto.SubmitAnswerReq.Builder builder = LessonProto.SubmitAnswerReq.newBuilder();
        LessonProto.SubmitAnswerPb.Builder submitAnswer = LessonProto.SubmitAnswerPb.newBuilder();
        CommunalProto.DataResourcePb.Builder data = CommunalProto.DataResourcePb.newBuilder();
        if (res != null && res.getAnswerFileIdsCount() >= 1) {
            data.setId(res.getAnswerFileIds(0).getDataId());
            submitAnswer.setAnswerId(res.getAnswerFileIds(0).getAnswerId());
        } else {
            data.setId(0);
        }
        submitAnswer.setNum(Act.current.getSeqNum());
        List<File> files = new ArrayList<>();
        if (content.getAnswer().getMimeType() == 2) {
            File file = new File(replyFile2);
            if (res != null && res.getAnswerFileIdsCount() >= 1) {
                data.setFileLen(0);
            } else {
                files.add(file);
                data.setFileLen(file.length());
            }
            // The extension is taken after the last dot, so .../123_reply2.jpg sends "jpg".
            String ext = replyFile2.substring(replyFile2.lastIndexOf(".") + 1);
            data.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
            data.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
            data.setData(ext);
            submitAnswer.setAnswer(data.build());
        } else if (content.getAnswer().getMimeType() == 1) {
            String text = answerText.getText().toString();
            // Empty text re-enables submit and stops here.
            if (!Utils.isNoEmpty(text)) {
                hite(getString(R.string.answer_null));
                submit.setEnabled(true);
                return;
            }
            data.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            data.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            data.setData(text);
            submitAnswer.setAnswer(data.build());
        } else if (content.getAnswer().getMimeType() == 6) {
            // h5Type 1 sends replyFile2 with data "h5"; h5Type 0 sends the cached HTML as short
            // text.
            if (h5Type == 1) {
                File file = new File(replyFile2);
                if (res != null && res.getAnswerFileIdsCount() >= 1) {
                    data.setFileLen(0);
                } else {
                    files.add(file);
                    data.setFileLen(file.length());
                }
                data.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                data.setMimeType(CommunalProto.MimeType2.MT_H5);
                data.setData("h5");
                submitAnswer.setAnswer(data.build());
            } else if (h5Type == 0) {
                data.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                data.setMimeType(CommunalProto.MimeType2.MT_H5);
                data.setData(content.getCacheData());
                data.setFileLen(0);
                submitAnswer.setAnswer(data.build());
            }
        }

        LessonProto.SubmitAnswerReq req = builder.setAnswer(submitAnswer.build()).build();
        // Sent through PersentLessonActivity.client with command 302053 and any attached files;
        // the reply is parsed as SubmitAnswerRes.
        PersentLessonActivity.client.emit(
                302053,
                req.toByteArray(),
                files,
                new ProtoCallback(
                        LessonProto.SubmitAnswerRes.class,
                        new TPCallBack<LessonProto.SubmitAnswerRes>() {
                            @Override
                            public void onData(LessonProto.SubmitAnswerRes res, byte[] data, File file) {
                                // On success the draft becomes the submitted answer: image and
                                // file-backed H5 drafts are copied over replyFile and their
                                // extension stored, text is stored as typed, and inline H5 stores
                                // the cached HTML. An extended reply closes the act with the
                                // returned score, then the screen finishes.
                                hite(getString(R.string.sub_succ));
                                if (content.getAnswer().getMimeType() == 2) {
                                    Utils.copyFile(replyFile2, replyFile);
                                    Act.current.setAnswer(iApp, replyFile2.substring(replyFile2.lastIndexOf(".") + 1));
                                    content.setCache(iApp.getEachDBManager(), replyFile2.substring(replyFile2.lastIndexOf(".") + 1), Act.current.getActId());
                                } else if (content.getAnswer().getMimeType() == 1) {
                                    Act.current.setAnswer(iApp, answerText.getText().toString());
                                    content.setCache(iApp.getEachDBManager(), answerText.getText().toString(), Act.current.getActId());
                                } else if (content.getAnswer().getMimeType() == 6) {
                                    if (h5Type == 1) {
                                        content.setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.LOCAL_FILE);
                                    } else {
                                        content.setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.SHORT_TEXT);
                                    }
                                    if (content.getAnswer().getStorageType() == 25000) {
                                        Utils.copyFile(replyFile2, replyFile);
                                        Act.current.setAnswer(iApp, replyFile2.substring(replyFile2.lastIndexOf(".") + 1));
                                        content.setCache(iApp.getEachDBManager(), replyFile2.substring(replyFile2.lastIndexOf(".") + 1), Act.current.getActId());
                                    } else if (content.getAnswer().getStorageType() == 25001) {
                                        Act.current.setAnswer(iApp, content.getCacheData());
                                    }
                                }
                                if (Act.current.isExtendReply()) {
                                    Act.current.close(iApp, res.getScore(), iApp.getLastStuId(), lessonPath);
                                }
                                Act.current.setExtendReply(false);
                                finish();
                            }

                            @Override
                            public void oError(int exNo) {
                                hite(getString(R.string.sub_fail));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        submit.setEnabled(true);
                                    }
                                });
                            }
                        }
                )
        );
    }

    /**
     * Submits over HTTP with command 501046. Type 0 completes the submission and closes the
     * screen; type 1 is the upload stage of subAnswerInClazz, whose result goes on to
     * subAnswerInClazz2.
     */
    private void subAnswerOutClazz(final int type) {
        StudentProto.SubmitActAnswerReq.Builder builder = StudentProto.SubmitActAnswerReq.newBuilder();
        StudentProto.ActAnswerPb.Builder answer = StudentProto.ActAnswerPb.newBuilder();
        answer.setActId(Long.parseLong(Act.current.getActId()));
        answer.setContentId(Long.parseLong(content.getContentId()));
        CommunalProto.DataResourcePb.Builder answer2 = CommunalProto.DataResourcePb.newBuilder();
        answer2.setId(0);
        File file = null;
        if (content.getAnswer().getMimeType() == 2) {
            // Image answers send replyFile2's file name as data and attach the file itself below.
            file = new File(replyFile2);
            answer2.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
            answer2.setMimeType(CommunalProto.MimeType2.MT_IMAGE);
            answer2.setData(file.getName());
        } else if (content.getAnswer().getMimeType() == 1) {
            answer2.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            answer2.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            String text = answerText.getText().toString();
            if (!Utils.isNoEmpty(text)) {
                hite(getString(R.string.answer_null));
                submit.setEnabled(true);
                return;
            }
            // Text equal to the submitted answer is refused with answer_no_edit; for example a
            // submitted "42" sent again as "42" is rejected.
            if (Utils.isNoEmpty(text) && Utils.isNoEmpty(content.getAnswer().getData()) && text.equals(content.getAnswer().getData())) {
                hite(getString(R.string.answer_no_edit));
                submit.setEnabled(true);
                return;
            }
            answer2.setData(text);
        } else if (content.getAnswer().getMimeType() == 6) {
            if (h5Type == 1) {
                file = new File(replyFile2);
                answer2.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
                answer2.setMimeType(CommunalProto.MimeType2.MT_H5);
                answer2.setData(file.getName());
            } else if (h5Type == 0) {
                answer2.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
                answer2.setMimeType(CommunalProto.MimeType2.MT_H5);
                answer2.setData(content.getCacheData());
            }
        }
        builder.setAnswer(answer.setAnswer(answer2.build()));
        HashMap<String, Object> params = Utils.centerToBytes(501046, builder.build().toByteArray());
        // The file is added under its own name, for example 123_reply2.jpg, alongside the encoded
        // request.
        if (file != null) {
            params.put(file.getName(), file);
        }
        MyHttpUtils.getInstance().request(iApp, params, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {
            @Override
            public void onSuccess(StudentProto.SubmitActAnswerRes res) {
                if (type == 0) {
                    hite(getString(R.string.sub_succ));
                    // A successful submit clears isBack and recomputes the status.
                    if (Act.current.getIsBack() == 1) {
                        Act.current.setIsBack(0);
                        Act.current.setStatus(iApp);
                    }
                    // Mime types 2 and 6 store the draft as the new submitted file or HTML the
                    // same way as subAnswerInClazz2; text answers store the typed text.
                    if (content.getAnswer().getMimeType() == 2
                            || content.getAnswer().getMimeType() == 6) {
                        if (content.getAnswer().getMimeType() == 6) {
                            if (h5Type == 1) {
                                content.setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.LOCAL_FILE);
                            } else {
                                content.setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.SHORT_TEXT);
                            }
                            if (content.getAnswer().getStorageType() == 25000) {
                                Utils.copyFile(replyFile2, replyFile);
                                Act.current.setAnswer(iApp, replyFile2.substring(replyFile2.lastIndexOf(".") + 1));
                                content.setCache(iApp.getEachDBManager(), replyFile2.substring(replyFile2.lastIndexOf(".") + 1), Act.current.getActId());
                            } else if (content.getAnswer().getStorageType() == 25001
                                    && content.getAnswer().getMimeType() == 6) {
                                Act.current.setAnswer(iApp, content.getCacheData());
                            }
                        } else {
                            content.setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.LOCAL_FILE);
                            Utils.copyFile(replyFile2, replyFile);
                            Act.current.setAnswer(iApp, replyFile2.substring(replyFile2.lastIndexOf(".") + 1));
                            content.setCache(iApp.getEachDBManager(), replyFile2.substring(replyFile2.lastIndexOf(".") + 1), Act.current.getActId());
                        }
                    } else {
                        Act.current.setAnswer(iApp, answerText.getText().toString());
                        content.setCache(iApp.getEachDBManager(), answerText.getText().toString(), Act.current.getActId());
                    }
                    // The act is removed from HomePageFragment's new acts on the main thread
                    // before the screen closes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (HomePageFragment.current.getNewActs().contains(Act.current)) {
                                HomePageFragment.current.getNewActs().remove(Act.current);
                            }
                        }
                    });
                    finish();
                } else {
                    subAnswerInClazz2(res);
                }
            }

            @Override
            public void onFailed(int exType) {
                // Codes 90007, 10004 and 10006 map to their own messages; any other code shows
                // sub_fail.
                if (exType == 90007) {
                    hite(getString(R.string.data_exist));
                } else if (exType == 10004) {
                    hite(getString(R.string.closed_act));
                } else if (exType == 10006) {
                    ToastUtils.showShortToast(getString(R.string.answer_marked));
                } else {
                    hite(getString(R.string.sub_fail));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submit.setEnabled(true);
                        // Code 10006 (shown as answer_marked) sets status 3 locally and puts the
                        // server's answer back into the editor, overwriting the draft: images copy
                        // replyFile into replyFile2, text and inline H5 are cached again, file H5
                        // is copied again.
                        if (exType == 10006) {
                            Act.current.setStatus(3, iApp.getEachDBManager());
                            if (content.getAnswer().getMimeType() == 2) {
                                replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.jpg";
                                replyFile2 = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply2.jpg";
                                Bitmap bm = BitmapFactory.decodeFile(replyFile);
                                Utils.setImgHight(answerImg, iApp, replyFile);
                                if (bm != null) {
                                    answerImg.setImageBitmap(bm);
                                    Utils.copyFile(replyFile, replyFile2);
                                }
                            } else if (content.getAnswer().getMimeType() == 1) {
                                String answerDataText = content.getAnswer().getData();
                                answerText.setText(answerDataText);
                                content.setCache(iApp.getEachDBManager(), answerDataText, Act.current.getActId());
                            } else if (content.getAnswer().getMimeType() == 6) {
                                replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.h5";
                                replyFile2 = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply2.h5";
                                if (content.getAnswer().getStorageType() == 25001) {
                                    if (Utils.isNoEmpty(content.getAnswer().getData())) {
                                        answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getAnswer().getData(), "text/html", "UTF-8", null);
                                        content.setCache(iApp.getEachDBManager(), content.getAnswer().getData(), Act.current.getActId());
                                    }
                                } else if (content.getAnswer().getStorageType() == 25000) {
                                    File file = new File(replyFile);
                                    if (file.exists()) {
                                        answerWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                                        Utils.copyFile(replyFile, replyFile2);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads a resource by data id with command 200002 into file, then shows it through Glide
     * with memory and disk caches skipped so the new bytes are read. Failures are ignored, leaving
     * the view as it was.
     */
    private void downFile(File file, long dataId, final ImageView imageView) {
        HashMap<String, Object> params = Utils.centerToBytes(
                200002,
                CommunalProto.FileDownload.newBuilder().setId(dataId).build().toByteArray()
        );
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext())
                                .load(file)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .fitCenter()
                                .into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Same download as downFile, loading the saved HTML into the web view on the main thread.
     */
    private void downHtml(File file, long dataId, final MyWebView wv) {
        HashMap<String, Object> params = Utils.centerToBytes(
                200002,
                CommunalProto.FileDownload.newBuilder().setId(dataId).build().toByteArray()
        );
        MyHttpUtils.getInstance().downFile(iApp, params, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Same command with setIsResUrl(true), so the answer is a URL rather than the file; a
     * non-empty URL is set on the player and started on the main thread.
     */
    private void getFileUrl(Content content) {
        HashMap<String, Object> params = Utils.centerToBytes(
                200002,
                CommunalProto.FileDownload.newBuilder().setId(content.getData().getDataId()).setIsResUrl(true).build().toByteArray()
        );
        MyHttpUtils.getInstance().getFileUrl(iApp, params, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onSuccess(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(url)) {
                            actDataVideo.setUrl(url);
                            actDataVideo.start();
                        }
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, stops TimeThread through its flag, destroys the three web views and
        // passes the crop copy _reply_tmp.jpg to Utils.deleteDir.
        actDataVideo.release();
        if (thread != null) {
            thread.stopTask();
            thread = null;
        }
        dataWv.destroy();
        replyWv.destroy();
        answerWv.destroy();
        String tmpPath = lessonPath + "/_reply_tmp.jpg";
        Utils.deleteDir(new File(tmpPath));
        // Unregisters EventBus and clears both handlers so no countdown tick or handler2 loop runs
        // after destruction.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
    }

    /**
     * GroupEvent 1 closes the screen, 11 shows a cached extended-reply draft read-only with submit
     * visible, and 12 recomputes the status and switches to the review panel with scores.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupEvent event) {

        if (event.getData() == 1) {
            finish();
        } else if (event.getData() == 11) {
            // Event 11 acts only with an extended reply, no submitted answer and a cached draft.
            if (Act.current.isExtendReply() && (content.getAnswer() == null || !Utils.isNoEmpty(content.getAnswer().getData())) && Utils.isNoEmpty(content.getCacheData())) {
                upDown.setImageResource(R.drawable.s_act_data_down);
                replyScore.setVisibility(View.GONE);
                zhuguanView.setVisibility(View.VISIBLE);
                replyAnswer.setVisibility(View.GONE);
                submit.setVisibility(View.VISIBLE);
                if (content.getAnswer().getMimeType() == 2) {
                    answerText.setVisibility(View.GONE);
                    answerWv.setVisibility(View.GONE);
                    h5Img.setVisibility(View.GONE);
                    answerImg.setVisibility(View.VISIBLE);
                    replyFile2 = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply2.jpg";
                    // The draft is shown if it exists, but the image tools stay hidden.
                    if (new File(replyFile2).exists()) {
                        Bitmap bm = BitmapFactory.decodeFile(replyFile2);
                        Utils.setImgHight(answerImg, iApp, replyFile2);
                        if (bm != null) {
                            answerImg.setImageBitmap(bm);
                            hasReply = true;
                        }
                    }
                    optLayout.setVisibility(View.GONE);
                } else if (content.getAnswer().getMimeType() == 1) {
                    answerImg.setVisibility(View.GONE);
                    answerText.setVisibility(View.VISIBLE);
                    optLayout.setVisibility(View.GONE);
                    answerWv.setVisibility(View.GONE);
                    h5Img.setVisibility(View.GONE);
                    String cache = content.getCacheData();
                    answerText.setText(cache);
                    answerText.setEnabled(false);
                    hasReply = true;

                } else if (content.getAnswer().getMimeType() == 6) {
                    answerImg.setVisibility(View.GONE);
                    answerText.setVisibility(View.GONE);
                    answerWv.setVisibility(View.VISIBLE);
                    optLayout.setVisibility(View.GONE);
                    h5Img2.setVisibility(View.VISIBLE);
                    replyFile2 = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply2.h5";
                    if (content.getAnswer().getStorageType() == 25001) {
                        answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getCacheData(), "text/html", "UTF-8", null);
                        hasReply = true;
                    } else if (content.getAnswer().getStorageType() == 25000) {
                        File file3 = new File(replyFile2);
                        if (file3.exists()) {
                            answerWv.loadDataWithBaseURL(null, Utils.readH5File(file3.getAbsolutePath()), "text/html", "UTF-8", null);
                            hasReply = true;
                        }
                    }
                    answerWv.addJavascriptInterface(new JavascriptInterface2(this), "imagelistner");
                    answerWv.setWebViewClient(new WebViewClient() {
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (view.getHitTestResult() != null) {
                                tiaozhuan = false;
                            }
                            openLink(url);
                            return true;
                        }

                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            addImageClickListner(answerWv);
                        }
                    });
                    h5Img.setEnabled(false);
                    h5Img2.setVisibility(View.GONE);
                } else if (content.getAnswer().getMimeType() == 7) {
                    answerText.setVisibility(View.GONE);
                    answerWv.setVisibility(View.GONE);
                    h5Img.setVisibility(View.GONE);
                    answerImg.setVisibility(View.VISIBLE);
                    answerImg.setImageResource(R.drawable.file_reply_icon);
                    answerImg.setEnabled(false);
                    submit.setVisibility(View.GONE);
                }
            }
        } else if (event.getData() == 12) {
            // The status is recomputed first so declassify is current before the scores are
            // chosen.
            Act.current.setStatus(iApp);
            declassify = Act.current.getStatus() == 4;
            zhuguanView.setVisibility(View.GONE);
            replyScore.setVisibility(View.VISIBLE);
            replyAnswer.setVisibility(View.VISIBLE);
            upDown.setImageResource(R.drawable.s_act_data_down);
            submit.setVisibility(View.GONE);
            if (content.getAnswer().getMimeType() == 2) {
                replyImg.setVisibility(View.VISIBLE);
                replyTxt.setVisibility(View.GONE);
                replyWv.setVisibility(View.GONE);
                replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.jpg";
                answerImgSet();
            } else if (content.getAnswer().getMimeType() == 1) {
                replyTxt.setVisibility(View.VISIBLE);
                replyImg.setVisibility(View.GONE);
                replyWv.setVisibility(View.GONE);
                replyTxt.setText(Utils.isNoEmpty(content.getAnswer().getData()) ? content.getAnswer().getData() : getString(R.string.no_sub));
            } else if (content.getAnswer().getMimeType() == 6) {
                replyImg.setVisibility(View.GONE);
                replyTxt.setVisibility(View.GONE);
                replyWv.setVisibility(View.VISIBLE);
                if (content.getAnswer().getStorageType() == 25000) {
                    replyFile = lessonPath + "/" + Act.current.getActId() + content.getContentId() + "_reply.h5";
                    File file = new File(replyFile);
                    if (file.exists() && Utils.isNoEmpty(content.getAnswer().getData())) {
                        replyWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                    } else {
                        if (content.getAnswer().getDataId() > 0 && Utils.isNoEmpty(content.getAnswer().getData())) {
                            downHtml(file, content.getAnswer().getDataId(), replyWv);
                        } else {
                            replyImg.setVisibility(View.GONE);
                            replyTxt.setVisibility(View.VISIBLE);
                            replyWv.setVisibility(View.GONE);
                            replyTxt.setText(getString(R.string.no_sub));
                        }
                    }
                } else if (content.getAnswer().getStorageType() == 25001
                        && Utils.isNoEmpty(content.getAnswer().getData())) {
                    if (Utils.isNoEmpty(content.getAnswer().getData())) {
                        replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content.getAnswer().getData(), "text/html", "UTF-8", null);
                    } else {
                        replyImg.setVisibility(View.GONE);
                        replyTxt.setVisibility(View.VISIBLE);
                        replyWv.setVisibility(View.GONE);
                        replyTxt.setText(getString(R.string.no_sub));
                    }
                } else {
                    replyImg.setVisibility(View.GONE);
                    replyTxt.setVisibility(View.VISIBLE);
                    replyWv.setVisibility(View.GONE);
                    replyTxt.setText(getString(R.string.no_sub));
                }
                replyWv.addJavascriptInterface(new JavascriptInterface3(this), "imagelistner");
                replyWv.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (view.getHitTestResult() != null) {
                            tiaozhuan = false;
                        }
                        openLink(url);
                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        addImageClickListner(replyWv);
                    }
                });
            } else if (content.getAnswer().getMimeType() == 7) {
                replyImg.setVisibility(View.GONE);
                replyTxt.setVisibility(View.VISIBLE);
                replyWv.setVisibility(View.GONE);
                replyTxt.setText(getString(R.string.no_support_file));
            }
            // Same score rules as onCreate, without the colour changes.
            if (content.getScore() > 0) {
                if (declassify) {
                    score.setText(content.getGotScore() + getString(R.string.score));
                    if (content.getGotScore() > 0) {
                        if (content.getGotScore() == content.getScore()) {
                            correctTv.setText(getString(R.string.correct));
                            answerIcon.setImageResource(R.drawable.s_good1);
                        } else {
                            correctTv.setText(getString(R.string.come_on));
                            answerIcon.setImageResource(R.drawable.s_good2);
                        }
                    } else {
                        if (content.getMarkTime() > 0) {
                            correctTv.setText(getString(R.string.error));
                            answerIcon.setImageResource(R.drawable.s_good3);
                        } else {
                            if (content.getAnswer() == null || content.getAnswer().getDataId() == 0 || !Utils.isNoEmpty(content.getAnswer().getData())) {
                                correctTv.setText(getString(R.string.error));
                                answerIcon.setImageResource(R.drawable.s_good3);
                            } else {
                                score.setText(getString(R.string.no_score));
                                correctTv.setText(getString(R.string.wait_mark));
                                answerIcon.setImageResource(R.drawable.s_good4);
                            }
                        }
                    }
                } else {
                    answerIcon.setImageResource(R.drawable.s_good4);
                    score.setText(getString(R.string.no_score));
                    correctTv.setText(getString(R.string.wait_decrypt));
                }
                allScore.setText(getString(R.string.no_have));
            } else {
                score.setText("");
                correctTv.setText(getString(R.string.wj));
                allScore.setText(getString(R.string.full_score));
            }
        }
    }

    /**
     * Countdown thread: posts message 1 every 500 ms while the deadline is ahead and flag is set.
     * flag is volatile so stopTask called from the main thread is seen by the loop.
     */
    private class TimeThread extends Thread {
        private volatile boolean flag = true;

        public void stopTask() {
            flag = false;
        }

        public void run() {
            while (time >= System.currentTimeMillis() && flag) {
                handler.sendEmptyMessage(1);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Self-rescheduling loop: each message hides the action bar if it is showing and posts the
     * next one 500 ms later; only removeCallbacksAndMessages in onDestroy ends it.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            }
            sendEmptyMessageDelayed(1, 500);
        }
    };

    /**
     * Source picker dialog, recreated on each showDialog call.
     */
    private Dialog edialog;

    /**
     * Builds the picker: cancel, camera, album, blank canvas and, when showFormer is true, the
     * question image. Every option that produces an image writes it into replyFile2.
     */
    private void showDialog(final boolean showFormer) {
        edialog = new Dialog(this, R.style.Dialog_FS);
        View view = LayoutInflater.from(this).inflate(R.layout.zhuguan_pic_dialog, null);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView camera = (TextView) view.findViewById(R.id.camera);
        TextView album = (TextView) view.findViewById(R.id.album);
        TextView blank = (TextView) view.findViewById(R.id.blank);
        TextView former = (TextView) view.findViewById(R.id.former);
        former.setVisibility(showFormer ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked by package name; when missing it is requested and the
                // capture starts from havePermission, otherwise it starts at once below.
                if (getPackageManager().checkPermission(Manifest.permission.CAMERA,
                        "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(ReplyActActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri imageUri;
                            //创建拍照存储的图片文件
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                imageUri = FileProvider.getUriForFile(ReplyActActivity.this, "cn.cyronex.iat3.FileProvider", new File(replyFile2));
                                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                imageUri = Uri.fromFile(new File(replyFile2));
                            }
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            //设置摄像头拍照后图片输出的Uri路径
                            startActivityForResult(cameraIntent, 5);
                            edialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast(getString(R.string.no_creame_per));
                        }
                    }, Manifest.permission.CAMERA);
                    return;
                }
                // Same capture as in havePermission; request code 5 handles the result.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri;
                //创建拍照存储的图片文件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(ReplyActActivity.this, "cn.cyronex.iat3.FileProvider", new File(replyFile2));
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    imageUri = Uri.fromFile(new File(replyFile2));
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                //设置摄像头拍照后图片输出的Uri路径
                startActivityForResult(cameraIntent, 5);
                edialog.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(ReplyActActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            // The picked image replaces the draft: replyFile2 is recreated, on
                            // Android Q and later the URI is first passed to
                            // Utils.copyExternalToInternal with replyFile2, and the image then
                            // goes through ImageCompereUtils.rotaingImageView and compressImg into
                            // the draft.
                            imagePicker.startGallery(ReplyActActivity.this, new ImagePicker.Callback() {
                                @Override
                                public void onPickImage(Uri imageUri) {
                                    File file = new File(replyFile2);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Utils.copyExternalToInternal(ReplyActActivity.this, imageUri, replyFile2);
                                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(replyFile2), file, ReplyActActivity.this);
                                    } else {
                                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file, ReplyActActivity.this);
                                    }
                                    // When the draft exists it is shown, the cache is marked
                                    // ".jpg" and the image tools appear.
                                    if (file.exists()) {
                                        setReplyBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                                        content.setCache(iApp.getEachDBManager(), ".jpg", Act.current.getActId());
                                        hasReply = true;
                                        optLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            edialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast("文件获取失败,请尝试在设置-权限中打开存储权限");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return;
                }
                // Same pick handling as in havePermission, used when the storage permission is
                // already granted.
                imagePicker.startGallery(ReplyActActivity.this, new ImagePicker.Callback() {
                    @Override
                    public void onPickImage(Uri imageUri) {
                        File file = new File(replyFile2);
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Utils.copyExternalToInternal(ReplyActActivity.this, imageUri, replyFile2);
                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(replyFile2), file, ReplyActActivity.this);
                        } else {
                            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), file, ReplyActActivity.this);
                        }
                        if (file.exists()) {
                            setReplyBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                            content.setCache(iApp.getEachDBManager(), ".jpg", Act.current.getActId());
                            hasReply = true;
                            optLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                edialog.dismiss();
            }
        });
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A 1920x1080 canvas filled with grey 230,230,230 is saved as JPEG quality 100
                    // into the draft and opened for drawing with request code 4.
                    Bitmap bm = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    canvas.drawARGB(255, 230, 230, 230);

                    File file = new File(replyFile2);
                    file.delete();
                    file.createNewFile();

                    FileOutputStream stream = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();
                    content.setCache(iApp.getEachDBManager(), ".jpg", Act.current.getActId());
                    hasReply = true;
                    edialog.dismiss();
                    Intent intent = new Intent(ReplyActActivity.this, DrawImageActivity.class);
                    intent.putExtra("replyFile", replyFile2);
                    startActivityForResult(intent, 4);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        former.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the question image into the draft as JPEG quality 100 and opens it for
                // drawing; a missing previewFile shows load_fail instead.
                if (!new File(previewFile).exists()) {
                    ToastUtils.showShortToast(getString(R.string.load_fail));
                    return;
                }
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(previewFile);
                    File file = new File(replyFile2);
                    file.delete();
                    file.createNewFile();
                    FileOutputStream stream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();
                    content.setCache(iApp.getEachDBManager(), ".jpg", Act.current.getActId());
                    hasReply = true;
                    edialog.dismiss();
                    Intent intent = new Intent(ReplyActActivity.this, DrawImageActivity.class);
                    intent.putExtra("replyFile", replyFile2);
                    startActivityForResult(intent, 4);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        edialog.setContentView(view);
        // Touching outside the dialog dismisses it.
        edialog.setCanceledOnTouchOutside(true);
        edialog.show();
    }

    /**
     * Resolves a content URI to the MediaStore DATA path; the cursor is closed in finally.
     */
    public static String getImagePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            final String[] proj = {MediaStore.Images.Media.DATA};
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ImagePicker sees every result first so its gallery callback from showDialog fires.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        // Request 1005 is the H5 editor: type "file" means the editor wrote replyFile2, loaded as
        // h5Type 1 with cache ".h5"; any other type carries the HTML in the data extra, loaded as
        // h5Type 0 and cached.
        if (requestCode == 1005 && data != null && Utils.isNoEmpty(data.getStringExtra("type"))) {
            if (data.getStringExtra("type").equals("file")) {
                if (new File(replyFile2).exists()) {
                    hasReply = true;
                    h5Img.setVisibility(View.GONE);
                    answerWv.setVisibility(View.VISIBLE);
                    answerWv.loadDataWithBaseURL(null, Utils.readH5File(replyFile2), "text/html", "UTF-8", null);
                    content.setCache(iApp.getEachDBManager(), ".h5", Act.current.getActId());
                    h5Type = 1;
                }
            } else {
                hasReply = true;
                h5Img.setVisibility(View.GONE);
                answerWv.setVisibility(View.VISIBLE);
                String answer = data.getStringExtra("data");
                answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + answer, "text/html", "UTF-8", null);
                content.setCache(iApp.getEachDBManager(), data.getStringExtra("data"), Act.current.getActId());
                h5Type = 0;
            }
        } else if (requestCode == 3 || requestCode == 4) {
            if (data != null && data.getData() != null) {
                System.out.println(data.getData());
            }
            ImageCompereUtils.compressImg(BitmapFactory.decodeFile(replyFile2), new File(replyFile2), this);
            setReplyBitmap(BitmapFactory.decodeFile(replyFile2));
            content.setCache(iApp.getEachDBManager(), ".jpg", Act.current.getActId());
            hasReply = true;
            optLayout.setVisibility(View.VISIBLE);
        } else if (requestCode == 5) {
            // Camera (5) stops when no file was written; otherwise the photo goes through
            // rotaingImageView and compressImg in place.
            File file = new File(replyFile2);
            if (!file.exists()) {
                return;
            }
            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(replyFile2), new File(replyFile2), this);
            setReplyBitmap(BitmapFactory.decodeFile(replyFile2));
            content.setCache(iApp.getEachDBManager(), ".jpg", Act.current.getActId());
            hasReply = true;
            optLayout.setVisibility(View.VISIBLE);
        }

        // Request 1213 copies the file at the MediaStore path into the draft.
        if (requestCode == 1213) {
            String img_path = getImagePathFromUri(this, data.getData());
            File file = new File(replyFile2);
            if (file.exists()) {
                file.delete();
            }
            Utils.copyFile(img_path, replyFile2);

            if (file.exists()) {
                setReplyBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                content.setCache(iApp.getEachDBManager(), ".jpg", Act.current.getActId());
                hasReply = true;
                optLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the draft to _reply_tmp.jpg as the crop input so the crop can write straight into
     * replyFile2; onDestroy hands the copy to Utils.deleteDir. Request code 3.
     */
    private void crop() {
        String tmpPath = lessonPath + "/_reply_tmp.jpg";
        Utils.copyFile(replyFile2, tmpPath);
        //调用系统裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
        Uri outputUri = Uri.fromFile(new File(replyFile2));
        // From Android N both files are passed as FileProvider content URIs with read and write
        // grants, and the output URI also goes in ClipData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(ReplyActActivity.this, "cn.cyronex.iat3.FileProvider", new File(tmpPath));
            intent.setDataAndType(contentUri, "image/*");
            outputUri = FileProvider.getUriForFile(ReplyActActivity.this, "cn.cyronex.iat3.FileProvider", new File(replyFile2));
            intent.setClipData(ClipData.newRawUri("", outputUri));
        } else {
            intent.setDataAndType(Uri.fromFile(new File(tmpPath)), "image/*");
        }
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    private void setReplyBitmap(Bitmap bm) {
        // Sizes answerImg from the draft file, shows the bitmap and makes submit visible.
        Utils.setImgHight(answerImg, iApp, replyFile2);
        answerImg.setImageBitmap(bm);
        submit.setVisibility(View.VISIBLE);
    }

    //自定义的提示方法。
    public void hite(String str) {
        ToastUtils.showShortToast(str);
    }

    //将图片旋转指定角度
    public Bitmap rotatePicture(Bitmap source, int degree) {
        // A 90 degree turn swaps the dimensions, so 1920x1080 becomes 1080x1920; the final true
        // filters the result.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree); //旋转的角度
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * 将图片以 JPEG 格式保存到指定路径
     */
    public boolean saveBmpToPath(Bitmap sourceBmp, String target_url) {
        // Returns false for null input or when compress fails; writes JPEG at quality 90 and
        // closes the stream in finally.
        if (sourceBmp == null || null == target_url) {
            return false;
        }
        boolean b = false;
        File file = new File(target_url);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            b = sourceBmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    public void doRotate(int degree) {
        // Rotates the draft on disk; each turn re-encodes it at quality 90 through saveBmpToPath.
        Bitmap bm = BitmapFactory.decodeFile(replyFile2);
        Bitmap rotated = rotatePicture(bm, degree);
        saveBmpToPath(rotated, replyFile2);
    }
}
