/*
 * Binds the views of a ReplyActActivity layout to the activity's fields, and later clears them.
 * inject looks up each view id through the ButterKnife Finder in the given source, casts it to the
 * field's type and stores it on the target. Five container views also get click listeners that
 * forward to target.onViewClicked. reset sets to null each field that inject filled. inject must
 * run after the source holds the inflated layout and before the activity reads any of these
 * fields; reset belongs after the views are released.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.view.MyWebView;

import com.dueeeke.videoplayer.player.VideoView;

public class ReplyActActivity$$ViewInjector
{
    /**
     * target is final because the anonymous click listeners below capture it. Each
     * findRequiredView call takes the source (the activity or view that holds the layout), a
     * resource id and a description; the description names the field, and for clickable views the
     * method too, so a failed lookup reports which binding broke. The lookups run top to bottom,
     * so a failure part way leaves the earlier fields set and the later ones unset.
     */
    public static void inject(ButterKnife.Finder finder, final ReplyActActivity target, Object source)
    {
        // Each cast must match the element the layout declares for that id. An id that resolves to
        // an element of another class throws ClassCastException here rather than later, when the
        // field is used.
        target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
        target.inputName = (TextView) finder.findRequiredView(source, R.id.input_name, "field 'inputName'");
        target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
        target.clazzChat = (ImageView) finder.findRequiredView(source, R.id.clazz_chat, "field 'clazzChat'");
        target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
        target.clock = (ImageView) finder.findRequiredView(source, R.id.clock, "field 'clock'");
        target.limitTime = (TextView) finder.findRequiredView(source, R.id.limit_time, "field 'limitTime'");
        target.actDataText = (TextView) finder.findRequiredView(source, R.id.act_data_text, "field 'actDataText'");
        target.actDataIv = (ImageView) finder.findRequiredView(source, R.id.act_data_iv, "field 'actDataIv'");
        target.upDown = (ImageView) finder.findRequiredView(source, R.id.up_down, "field 'upDown'");
        target.choosePic = (ImageView) finder.findRequiredView(source, R.id.choose_pic, "field 'choosePic'");
        target.corp = (ImageView) finder.findRequiredView(source, R.id.corp, "field 'corp'");
        target.draw = (ImageView) finder.findRequiredView(source, R.id.draw, "field 'draw'");
        target.roll = (ImageView) finder.findRequiredView(source, R.id.roll, "field 'roll'");
        target.answerImg = (ImageView) finder.findRequiredView(source, R.id.answer_img, "field 'answerImg'");
        // answerText is the only EditText bound, so it is the one field here that can take typed
        // input.
        target.answerText = (EditText) finder.findRequiredView(source, R.id.answer_text, "field 'answerText'");
        target.submit = (TextView) finder.findRequiredView(source, R.id.submit, "field 'submit'");
        target.zhuguanView = (LinearLayout) finder.findRequiredView(source, R.id.zhuguan_view, "field 'zhuguanView'");
        target.score = (TextView) finder.findRequiredView(source, R.id.score, "field 'score'");
        target.correctTv = (TextView) finder.findRequiredView(source, R.id.correct_tv, "field 'correctTv'");
        target.allScore = (TextView) finder.findRequiredView(source, R.id.all_score, "field 'allScore'");
        target.replyScore = (LinearLayout) finder.findRequiredView(source, R.id.reply_score, "field 'replyScore'");
        target.myAnswerTv = (TextView) finder.findRequiredView(source, R.id.my_answer_tv, "field 'myAnswerTv'");
        // No cast is applied, so this field accepts a plain View; the same holds for markLine,
        // notationLine and correctAnswerLine.
        target.myAnswerLine = finder.findRequiredView(source, R.id.my_answer_line, "field 'myAnswerLine'");
        // The local view is reused for each clickable container. It is stored on the field and
        // then gets the listener, so the field and the click target are the same object.
        View view = finder.findRequiredView(source, R.id.my_answer, "field 'myAnswer' and method 'onViewClicked'");
        target.myAnswer = (LinearLayout) view;
        // The listener passes on the clicked view unchanged. onViewClicked gets the same callback
        // from myAnswer, mark, notation, questionBg and correctAnswer, so it can tell them apart
        // only by the view it receives.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.markTv = (TextView) finder.findRequiredView(source, R.id.mark_tv, "field 'markTv'");
        target.markLine = finder.findRequiredView(source, R.id.mark_line, "field 'markLine'");
        // This follows the same pattern as myAnswer: mark is bound as a LinearLayout and routed to
        // onViewClicked. The mark_tv and mark_line views next to it are bound without listeners.
        view = finder.findRequiredView(source, R.id.mark, "field 'mark' and method 'onViewClicked'");
        target.mark = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.notationTv = (TextView) finder.findRequiredView(source, R.id.notation_tv, "field 'notationTv'");
        target.notationLine = finder.findRequiredView(source, R.id.notation_line, "field 'notationLine'");
        // notation repeats the pattern. Only the container gets the click; notationTv and
        // notationLine are plain fields.
        view = finder.findRequiredView(source, R.id.notation, "field 'notation' and method 'onViewClicked'");
        target.notation = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.replyAnswer = (LinearLayout) finder.findRequiredView(source, R.id.reply_answer, "field 'replyAnswer'");
        target.replyTxt = (TextView) finder.findRequiredView(source, R.id.reply_txt, "field 'replyTxt'");
        target.replyImg = (ImageView) finder.findRequiredView(source, R.id.reply_img, "field 'replyImg'");
        target.optLayout = (LinearLayout) finder.findRequiredView(source, R.id.opt_layout, "field 'optLayout'");
        // actDataVideo is typed as the player library's VideoView, so the layout must declare that
        // class for this id.
        target.actDataVideo = (VideoView) finder.findRequiredView(source, R.id.act_data_video, "field 'actDataVideo'");
        target.answerIcon = (ImageView) finder.findRequiredView(source, R.id.answer_icon, "field 'answerIcon'");
        target.correctAnswerTv = (TextView) finder.findRequiredView(source, R.id.correct_answer_tv, "field 'correctAnswerTv'");
        target.correctAnswerLine = finder.findRequiredView(source, R.id.correct_answer_line, "field 'correctAnswerLine'");
        // questionBg is a RelativeLayout, unlike the other four clickable containers, which are
        // cast to LinearLayout. Changing its layout element means changing this cast.
        view = finder.findRequiredView(source, R.id.question_bg, "field 'questionBg' and method 'onViewClicked'");
        target.questionBg = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.questionCnt = (TextView) finder.findRequiredView(source, R.id.question_cnt, "field 'questionCnt'");
        // dataWv, answerWv and replyWv all need MyWebView elements in the layout; a plain WebView
        // at these ids fails the cast.
        target.dataWv = (MyWebView) finder.findRequiredView(source, R.id.data_wv, "field 'dataWv'");
        // correctAnswer is the last view wired to onViewClicked. Its correctAnswerTv and
        // correctAnswerLine were bound earlier without listeners.
        view = finder.findRequiredView(source, R.id.correct_answer, "field 'correctAnswer' and method 'onViewClicked'");
        target.correctAnswer = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.answerWv = (MyWebView) finder.findRequiredView(source, R.id.answer_wv, "field 'answerWv'");
        target.h5Img = (ImageView) finder.findRequiredView(source, R.id.h5_img, "field 'h5Img'");
        // h5Img2 is cast to TextView even though h5Img is an ImageView, so the layout must declare
        // a text element at h5_img2.
        target.h5Img2 = (TextView) finder.findRequiredView(source, R.id.h5_img2, "field 'h5Img2'");
        target.replyWv = (MyWebView) finder.findRequiredView(source, R.id.reply_wv, "field 'replyWv'");
        // These field names keep the layout's id spelling, mixed case and underscores included,
        // unlike the camel-case fields above.
        target.iea_iv_voiceLine = (ImageView) finder.findRequiredView(source, R.id.iea_iv_voiceLine, "field 'iea_iv_voiceLine'");
        target.iea_ll_singer = (LinearLayout) finder.findRequiredView(source, R.id.iea_ll_singer, "field 'iea_ll_singer'");
        target.iea_tv_voicetime1 = (TextView) finder.findRequiredView(source, R.id.iea_tv_voicetime1, "field 'iea_tv_voicetime1'");
        // yuYinLayout is bound from the id yuyin_layout; the field name and the id differ in case.
        target.yuYinLayout = (LinearLayout) finder.findRequiredView(source, R.id.yuyin_layout, "field 'yuYinLayout'");
    }

    /**
     * reset clears each field set by inject, in the same order. After it runs, any code that still
     * reads these fields gets null. The click listeners set in inject stay on the views, since
     * nothing here removes them. Calling reset before inject only assigns null to fields that were
     * not yet set.
     */
    public static void reset(ReplyActActivity target)
    {
        target.imgBack = null;
        target.inputName = null;
        target.favorite = null;
        target.clazzChat = null;
        target.numTitle = null;
        target.clock = null;
        target.limitTime = null;
        target.actDataText = null;
        target.actDataIv = null;
        target.upDown = null;
        target.choosePic = null;
        target.corp = null;
        target.draw = null;
        target.roll = null;
        target.answerImg = null;
        target.answerText = null;
        target.submit = null;
        target.zhuguanView = null;
        target.score = null;
        target.correctTv = null;
        target.allScore = null;
        target.replyScore = null;
        target.myAnswerTv = null;
        target.myAnswerLine = null;
        target.myAnswer = null;
        target.markTv = null;
        target.markLine = null;
        target.mark = null;
        target.notationTv = null;
        target.notationLine = null;
        target.notation = null;
        target.replyAnswer = null;
        target.replyTxt = null;
        target.replyImg = null;
        target.optLayout = null;
        target.actDataVideo = null;
        target.answerIcon = null;
        target.correctAnswerTv = null;
        target.correctAnswerLine = null;
        target.questionBg = null;
        target.questionCnt = null;
        target.dataWv = null;
        target.correctAnswer = null;
        target.answerWv = null;
        target.h5Img = null;
        target.h5Img2 = null;
        target.replyWv = null;
        target.iea_iv_voiceLine = null;
        target.iea_ll_singer = null;
        target.iea_tv_voicetime1 = null;
        target.yuYinLayout = null;
    }
}
