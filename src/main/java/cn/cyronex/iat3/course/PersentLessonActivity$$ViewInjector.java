/*
 * Binds PersentLessonActivity's views to its fields and wires a click on top2 to onViewClicked.
 * inject looks up each id through the ButterKnife Finder, casts the view to the field's type and
 * stores it, and reset nulls the same fields. Several fields use types from outside the Android
 * framework: HeartLayout, ClearEditText, a WebView from com.tencent.smtt.sdk and the support
 * DrawerLayout. Each of those casts holds only if the layout declares that class.
 */
package cn.cyronex.iat3.course;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.view.HeartLayout;
import cn.cyronex.sdk.ClearEditText;

import com.tencent.smtt.sdk.WebView;

public class PersentLessonActivity$$ViewInjector {
    /**
     * target is final because the top2 listener captures it. A missing id makes findRequiredView
     * throw and leaves the later fields unset.
     */
    public static void inject(ButterKnife.Finder finder, final PersentLessonActivity target, Object source) {
        target.textBack = (TextView) finder.findRequiredView(source, R.id.text_back, "field 'textBack'");
        target.groupId = (TextView) finder.findRequiredView(source, R.id.group_id, "field 'groupId'");
        target.screenOpt = (ImageView) finder.findRequiredView(source, R.id.screen_opt, "field 'screenOpt'");
        // There is no cast here, so toupingRed is bound as a plain View, and its field's declared
        // type must accept one.
        target.toupingRed = finder.findRequiredView(source, R.id.touping_red, "field 'toupingRed'");
        target.toupingView = (RelativeLayout) finder.findRequiredView(source, R.id.touping_view, "field 'toupingView'");
        target.video = (ImageView) finder.findRequiredView(source, R.id.video, "field 'video'");
        target.lessonTop = (LinearLayout) finder.findRequiredView(source, R.id.lesson_top, "field 'lessonTop'");
        target.lessonActList = (ListView) finder.findRequiredView(source, R.id.lesson_act_list, "field 'lessonActList'");
        target.lessonSwitch = (ImageButton) finder.findRequiredView(source, R.id.lesson_switch, "field 'lessonSwitch'");
        // ClearEditText comes from the cn.cyronex.sdk package. The layout must declare that class
        // for the cast to hold.
        target.lessonQuestion = (ClearEditText) finder.findRequiredView(source, R.id.lesson_question, "field 'lessonQuestion'");
        target.lessonHandup = (Button) finder.findRequiredView(source, R.id.lesson_handup, "field 'lessonHandup'");
        target.lessonBottom = (RelativeLayout) finder.findRequiredView(source, R.id.lesson_bottom, "field 'lessonBottom'");
        target.heartLayout = (HeartLayout) finder.findRequiredView(source, R.id.heart_layout, "field 'heartLayout'");
        target.heartBtn = (ImageView) finder.findRequiredView(source, R.id.heart_btn, "field 'heartBtn'");
        target.cutPic = (ImageButton) finder.findRequiredView(source, R.id.cut_pic, "field 'cutPic'");
        target.cutPicNum = (TextView) finder.findRequiredView(source, R.id.cut_pic_num, "field 'cutPicNum'");
        target.cutPicIv = (ImageView) finder.findRequiredView(source, R.id.cut_pic_iv, "field 'cutPicIv'");
        // The field name and the id differ here: typeIv reads R.id.type, and progressBar below
        // reads R.id.progress_bar_h. A rename on either side must be matched on the other.
        target.typeIv = (ImageView) finder.findRequiredView(source, R.id.type, "field 'typeIv'");
        target.evalList = (ImageView) finder.findRequiredView(source, R.id.eval_list, "field 'evalList'");
        target.evalNum = (TextView) finder.findRequiredView(source, R.id.eval_num, "field 'evalNum'");
        // zhiboWv is the WebView from com.tencent.smtt.sdk, not android.webkit.WebView, so a
        // layout that declares the framework class would fail this cast.
        target.zhiboWv = (WebView) finder.findRequiredView(source, R.id.zhibo_wv, "field 'zhiboWv'");
        // layoutTop is cast to the support-library DrawerLayout, so the view with id layout_top
        // must stay that class.
        target.layoutTop = (DrawerLayout) finder.findRequiredView(source, R.id.layout_top, "field 'layoutTop'");
        target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.progress_bar_h, "field 'progressBar'");
        target.imgBack22 = (ImageView) finder.findRequiredView(source, R.id.img_back22, "field 'imgBack22'");
        // top2 is bound last, after every other field. Its clicks call onViewClicked with no
        // argument, so that method cannot learn which view was tapped.
        View view = finder.findRequiredView(source, R.id.top2, "field 'top2' and method 'onViewClicked'");
        target.top2 = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    /**
     * reset clears the twenty-five fields that inject sets, in inject's order. The listener on
     * top2 stays attached to the view.
     */
    public static void reset(PersentLessonActivity target) {
        target.textBack = null;
        target.groupId = null;
        target.screenOpt = null;
        target.toupingRed = null;
        target.toupingView = null;
        target.video = null;
        target.lessonTop = null;
        target.lessonActList = null;
        target.lessonSwitch = null;
        target.lessonQuestion = null;
        target.lessonHandup = null;
        target.lessonBottom = null;
        target.heartLayout = null;
        target.heartBtn = null;
        target.cutPic = null;
        target.cutPicNum = null;
        target.cutPicIv = null;
        target.typeIv = null;
        target.evalList = null;
        target.evalNum = null;
        target.zhiboWv = null;
        target.layoutTop = null;
        target.progressBar = null;
        target.imgBack22 = null;
        target.top2 = null;
    }
}
