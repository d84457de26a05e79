/*
 * Binds the view fields of a CourseDetailActivity to the views in an inflated layout, looking each
 * one up by resource ID through a ButterKnife Finder, and hooks many of those views to the
 * activity's single click handler. inject must run after the layout exists in source, because
 * every lookup is required and fails when its ID is absent. It runs before any code reads the
 * fields. reset is its counterpart: it sets the same fields back to null in the same order, so the
 * activity stops holding views once the screen is torn down. Both methods are static and keep no
 * state of their own; all state lives in the target's fields.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.view.AibilitysView3;
import cn.cyronex.iat3.view.AibilitysView5;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Holds no fields and is never instantiated here; all work happens in the two static methods,
 * which write directly into the target's fields. Those fields therefore must not be private, or
 * the assignments would not compile.
 */
public class CourseDetailActivity$$ViewInjector {

    /**
     * Assigns every bound field in one pass and installs a listener on each clickable view as it
     * is found. The finder decides how source is searched, so source must be the kind of object
     * that finder expects. target is final because the anonymous listeners capture it. If any ID
     * is missing or a view has the wrong type, the method throws part-way, leaving earlier fields
     * set and later ones still null.
     */
    public static void inject(ButterKnife.Finder finder, final CourseDetailActivity target, Object source) {
        // findRequiredView throws instead of returning null when the ID is not found. The quoted
        // description names the field so that the error shows which binding failed. The cast to
        // ImageView throws ClassCastException if the layout puts a different widget under that ID.
        target.courseBg = (ImageView) finder.findRequiredView(source, R.id.course_bg, "field 'courseBg'");
        target.courseTeam = (TextView) finder.findRequiredView(source, R.id.course_team, "field 'courseTeam'");
        target.courseName = (TextView) finder.findRequiredView(source, R.id.course_name, "field 'courseName'");
        target.detailTv = (TextView) finder.findRequiredView(source, R.id.detail_tv, "field 'detailTv'");
        // The line view under this ID is stored as a plain View with no cast, so any widget type
        // works here. Code that uses this field can rely only on View methods.
        target.detailLine = finder.findRequiredView(source, R.id.detail_line, "field 'detailLine'");
        // This single local is reused for every view that needs both a field and a listener. It is
        // reassigned before each use, so no listener ever sees a stale value, because each
        // listener receives the clicked view as its argument rather than reading this variable.
        View view;
        // The description mentions both the field and onViewClicked because this lookup serves two
        // bindings. If the ID is missing, neither the field nor the listener is set.
        view = finder.findRequiredView(source, R.id.detail, "field 'detail' and method 'onViewClicked'");
        target.detail = (LinearLayout) view;
        // Every listener in this method forwards to the same target method and passes the clicked
        // view. onViewClicked therefore has to tell the sources apart itself, for example by the
        // view's ID. A new clickable binding must follow the same pattern, or its clicks will not
        // reach the handler.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        // p0 is the view that was clicked, that is, the same object just stored in
                        // target.detail. A click on this layout reaches the handler with that
                        // instance.
                        target.onViewClicked(p0);
                    }
                });
        // The text, line and container views for this tab follow the same pattern as the detail
        // tab above: two plain fields, then a container that is both stored and made clickable.
        target.articleTv = (TextView) finder.findRequiredView(source, R.id.article_tv, "field 'articleTv'");
        target.articleLine = finder.findRequiredView(source, R.id.article_line, "field 'articleLine'");
        view = finder.findRequiredView(source, R.id.article, "field 'article' and method 'onViewClicked'");
        target.article = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // The field name notiveTv and the ID notive_tv match each other, so the binding succeeds
        // as written. Renaming either side alone would make the lookup or the assignment fail.
        target.notiveTv = (TextView) finder.findRequiredView(source, R.id.notive_tv, "field 'notiveTv'");
        target.noticeLine = finder.findRequiredView(source, R.id.notice_line, "field 'noticeLine'");
        view = finder.findRequiredView(source, R.id.notice, "field 'notice' and method 'onViewClicked'");
        target.notice = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // Same three-part tab binding as above. The tongji container's clicks reach the shared
        // handler along with the detail, article and notice tabs.
        target.tongjiTv = (TextView) finder.findRequiredView(source, R.id.tongji_tv, "field 'tongjiTv'");
        target.tongjiLine = finder.findRequiredView(source, R.id.tongji_line, "field 'tongjiLine'");
        view = finder.findRequiredView(source, R.id.tongji, "field 'tongji' and method 'onViewClicked'");
        target.tongji = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // These four text views are display-only. No listener is set on them, so clicks on them
        // never reach onViewClicked.
        target.courseLesson = (TextView) finder.findRequiredView(source, R.id.course_lesson, "field 'courseLesson'");
        target.courseTimePlace = (TextView) finder.findRequiredView(source, R.id.course_time_place, "field 'courseTimePlace'");
        target.courseGaishu = (TextView) finder.findRequiredView(source, R.id.course_gaishu, "field 'courseGaishu'");
        target.courseDagang = (TextView) finder.findRequiredView(source, R.id.course_dagang, "field 'courseDagang'");
        // addComment is bound as a TextView, not a layout, yet it uses the same listener path. The
        // cast fixes the widget type the layout must supply under add_comment.
        view = finder.findRequiredView(source, R.id.add_comment, "field 'addComment' and method 'onViewClicked'");
        target.addComment = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // comLayout and comLayout2 are plain containers without listeners. Only more, between
        // them, is clickable.
        target.comLayout = (LinearLayout) finder.findRequiredView(source, R.id.com_layout, "field 'comLayout'");
        view = finder.findRequiredView(source, R.id.more, "field 'more' and method 'onViewClicked'");
        target.more = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // detailDataLayout has no listener. Any visibility switching for it would have to happen
        // in the activity, which is not handled here.
        target.comLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.com_layout2, "field 'comLayout2'");
        target.detailDataLayout = (LinearLayout) finder.findRequiredView(source, R.id.detail_data_layout, "field 'detailDataLayout'");
        // The eight articleBtn views are each bound to a TextView and wired one by one to the
        // shared handler. Adding a ninth button means adding both a lookup with a listener here
        // and a null assignment in reset.
        view = finder.findRequiredView(source, R.id.article_btn1, "field 'articleBtn1' and method 'onViewClicked'");
        target.articleBtn1 = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.article_btn2, "field 'articleBtn2' and method 'onViewClicked'");
        target.articleBtn2 = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.article_btn3, "field 'articleBtn3' and method 'onViewClicked'");
        target.articleBtn3 = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.article_btn4, "field 'articleBtn4' and method 'onViewClicked'");
        target.articleBtn4 = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.article_btn5, "field 'articleBtn5' and method 'onViewClicked'");
        target.articleBtn5 = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.article_btn6, "field 'articleBtn6' and method 'onViewClicked'");
        target.articleBtn6 = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.article_btn7, "field 'articleBtn7' and method 'onViewClicked'");
        target.articleBtn7 = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.article_btn8, "field 'articleBtn8' and method 'onViewClicked'");
        target.articleBtn8 = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // The list, empty-state container and EditText below are bound as fields only. Adapters,
        // empty views and text watchers are not attached in this method.
        target.artList = (ListView) finder.findRequiredView(source, R.id.art_list, "field 'artList'");
        target.emptyViewArt = (LinearLayout) finder.findRequiredView(source, R.id.empty_view_art, "field 'emptyViewArt'");
        // The EditText is required like every other binding. A layout without search_exid2 makes
        // inject throw even though nothing here uses the field.
        target.searchExid2 = (EditText) finder.findRequiredView(source, R.id.search_exid2, "field 'searchExid2'");
        target.noticeList = (ListView) finder.findRequiredView(source, R.id.notice_list, "field 'noticeList'");
        target.emptyViewNotice = (LinearLayout) finder.findRequiredView(source, R.id.empty_view_notice, "field 'emptyViewNotice'");
        target.noticeDataLayout = (LinearLayout) finder.findRequiredView(source, R.id.notice_data_layout, "field 'noticeDataLayout'");
        // The cast is to the app's own AibilitysView5 class. The layout has to declare that exact
        // class, or a subclass of it, under aibl5, or the cast fails.
        target.aibl5 = (AibilitysView5) finder.findRequiredView(source, R.id.aibl5, "field 'aibl5'");
        target.signTv = (TextView) finder.findRequiredView(source, R.id.sign_tv, "field 'signTv'");
        // signLayout starts a run of container views, each with its own text view bound just
        // before it. The containers are clickable and the text views are not.
        view = finder.findRequiredView(source, R.id.sign_layout, "field 'signLayout' and method 'onViewClicked'");
        target.signLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // The fields chegnjiTv and chegnjiLayout come from IDs with the same spelling, so the
        // pairing works as written.
        target.chegnjiTv = (TextView) finder.findRequiredView(source, R.id.chegnji_tv, "field 'chegnjiTv'");
        view = finder.findRequiredView(source, R.id.chegnji_layout, "field 'chegnjiLayout' and method 'onViewClicked'");
        target.chegnjiLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.danmuTv = (TextView) finder.findRequiredView(source, R.id.danmu_tv, "field 'danmuTv'");
        view = finder.findRequiredView(source, R.id.danmu_layout, "field 'danmuLayout' and method 'onViewClicked'");
        target.danmuLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // bianxianTv binds bianxian_tv, while the container next to it binds biaoxian_layout. Each
        // field matches its own ID exactly, so the two spellings must stay as they are in both
        // places.
        target.bianxianTv = (TextView) finder.findRequiredView(source, R.id.bianxian_tv, "field 'bianxianTv'");
        view = finder.findRequiredView(source, R.id.biaoxian_layout, "field 'biaoxianLayout' and method 'onViewClicked'");
        target.biaoxianLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.noteTv = (TextView) finder.findRequiredView(source, R.id.note_tv, "field 'noteTv'");
        view = finder.findRequiredView(source, R.id.note_layout, "field 'noteLayout' and method 'onViewClicked'");
        target.noteLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // aibl3 is cast to the app's AibilitysView3 class, so the same class-matching rule as
        // aibl5 applies.
        target.aibl3 = (AibilitysView3) finder.findRequiredView(source, R.id.aibl3, "field 'aibl3'");
        target.subTv = (TextView) finder.findRequiredView(source, R.id.sub_tv, "field 'subTv'");
        view = finder.findRequiredView(source, R.id.sub_layout, "field 'subLayout' and method 'onViewClicked'");
        target.subLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.scoreTv = (TextView) finder.findRequiredView(source, R.id.score_tv, "field 'scoreTv'");
        view = finder.findRequiredView(source, R.id.score_layout, "field 'scoreLayout' and method 'onViewClicked'");
        target.scoreLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.questionTv = (TextView) finder.findRequiredView(source, R.id.question_tv, "field 'questionTv'");
        view = finder.findRequiredView(source, R.id.question_layout, "field 'questionLayout' and method 'onViewClicked'");
        target.questionLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // testDetail is a clickable container with no paired text view. testLayout and underLayout
        // after it are plain fields.
        view = finder.findRequiredView(source, R.id.test_detail, "field 'testDetail' and method 'onViewClicked'");
        target.testDetail = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.testLayout = (LinearLayout) finder.findRequiredView(source, R.id.test_layout, "field 'testLayout'");
        target.underLayout = (LinearLayout) finder.findRequiredView(source, R.id.under_layout, "field 'underLayout'");
        // The chart comes from the charting library's LineChart. Data and styling are not set
        // here; the field only holds the instance found in the layout.
        target.chart = (LineChart) finder.findRequiredView(source, R.id.chart, "field 'chart'");
        target.scoreTv2 = (TextView) finder.findRequiredView(source, R.id.score_tv2, "field 'scoreTv2'");
        view = finder.findRequiredView(source, R.id.score_layout2, "field 'scoreLayout2' and method 'onViewClicked'");
        target.scoreLayout2 = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // The second score and question rows repeat the first pair's pattern under IDs ending in
        // 2. Clicks from both copies reach the same handler.
        target.questionTv2 = (TextView) finder.findRequiredView(source, R.id.question_tv2, "field 'questionTv2'");
        view = finder.findRequiredView(source, R.id.question_layout2, "field 'questionLayout2' and method 'onViewClicked'");
        target.questionLayout2 = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // testDetail2 mirrors testDetail. Both are required, so the layout must contain both at
        // once.
        view = finder.findRequiredView(source, R.id.test_detail2, "field 'testDetail2' and method 'onViewClicked'");
        target.testDetail2 = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // These containers and the ScrollView are bound without listeners. pScrollView is cast to
        // ScrollView, so a different scrolling widget under that ID fails the cast.
        target.testLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.test_layout2, "field 'testLayout2'");
        target.onlineLayout = (LinearLayout) finder.findRequiredView(source, R.id.online_layout, "field 'onlineLayout'");
        target.tongjiDataLayout = (LinearLayout) finder.findRequiredView(source, R.id.tongji_data_layout, "field 'tongjiDataLayout'");
        target.topLayout1 = (LinearLayout) finder.findRequiredView(source, R.id.top_layout1, "field 'topLayout1'");
        target.pScrollView = (ScrollView) finder.findRequiredView(source, R.id.p_scrollView, "field 'pScrollView'");
        // A second background image and a second set of tab views follow under IDs ending in 2.
        // Both sets are required at once, and both send clicks to onViewClicked, which receives
        // the specific instance that was tapped.
        target.courseBg2 = (ImageView) finder.findRequiredView(source, R.id.course_bg2, "field 'courseBg2'");
        target.detailTv2 = (TextView) finder.findRequiredView(source, R.id.detail_tv2, "field 'detailTv2'");
        target.detailLine2 = finder.findRequiredView(source, R.id.detail_line2, "field 'detailLine2'");
        // detail2 and the detail tab above share the handler. Only the view's ID, or its identity,
        // lets onViewClicked tell which copy was pressed.
        view = finder.findRequiredView(source, R.id.detail2, "field 'detail2' and method 'onViewClicked'");
        target.detail2 = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.articleTv2 = (TextView) finder.findRequiredView(source, R.id.article_tv2, "field 'articleTv2'");
        target.articleLine2 = finder.findRequiredView(source, R.id.article_line2, "field 'articleLine2'");
        view = finder.findRequiredView(source, R.id.article2, "field 'article2' and method 'onViewClicked'");
        target.article2 = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.notiveTv2 = (TextView) finder.findRequiredView(source, R.id.notive_tv2, "field 'notiveTv2'");
        target.noticeLine2 = finder.findRequiredView(source, R.id.notice_line2, "field 'noticeLine2'");
        view = finder.findRequiredView(source, R.id.notice2, "field 'notice2' and method 'onViewClicked'");
        target.notice2 = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.tongjiTv2 = (TextView) finder.findRequiredView(source, R.id.tongji_tv2, "field 'tongjiTv2'");
        // tongjiLine2, like the other line fields, is kept as an uncast View.
        target.tongjiLine2 = finder.findRequiredView(source, R.id.tongji_line2, "field 'tongjiLine2'");
        view = finder.findRequiredView(source, R.id.tongji2, "field 'tongji2' and method 'onViewClicked'");
        target.tongji2 = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // topLayout2 is a plain container. Only the views inside it that are bound separately
        // receive listeners.
        target.topLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.top_layout2, "field 'topLayout2'");
        // imgBack is an ImageView wired to the same handler as the tabs, so a tap on it also
        // arrives at onViewClicked with this view as the argument.
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // This is the last binding. Once the method returns without throwing, every field listed
        // in reset holds a view from source.
        target.artDataLayout = (LinearLayout) finder.findRequiredView(source, R.id.art_data_layout, "field 'artDataLayout'");
    }

    /**
     * Sets each field that inject assigned back to null, in the same order, so the activity no
     * longer references the views. It does not remove the listeners set in inject; those stay on
     * the views, and each still refers to target. After this call, any code that reads one of
     * these fields gets null, until inject runs again.
     */
    public static void reset(CourseDetailActivity target) {
        // There is no guard here. Passing a null target throws on this first assignment.
        target.courseBg = null;
        target.courseTeam = null;
        target.courseName = null;
        target.detailTv = null;
        target.detailLine = null;
        target.detail = null;
        target.articleTv = null;
        target.articleLine = null;
        target.article = null;
        target.notiveTv = null;
        target.noticeLine = null;
        target.notice = null;
        target.tongjiTv = null;
        target.tongjiLine = null;
        target.tongji = null;
        target.courseLesson = null;
        target.courseTimePlace = null;
        target.courseGaishu = null;
        target.courseDagang = null;
        target.addComment = null;
        target.comLayout = null;
        target.more = null;
        target.comLayout2 = null;
        target.detailDataLayout = null;
        target.articleBtn1 = null;
        target.articleBtn2 = null;
        target.articleBtn3 = null;
        target.articleBtn4 = null;
        target.articleBtn5 = null;
        target.articleBtn6 = null;
        target.articleBtn7 = null;
        target.articleBtn8 = null;
        // The list and search fields are cleared too, even though inject attached nothing to them
        // beyond the field reference.
        target.artList = null;
        target.emptyViewArt = null;
        target.searchExid2 = null;
        target.noticeList = null;
        target.emptyViewNotice = null;
        target.noticeDataLayout = null;
        target.aibl5 = null;
        target.signTv = null;
        target.signLayout = null;
        target.chegnjiTv = null;
        target.chegnjiLayout = null;
        target.danmuTv = null;
        target.danmuLayout = null;
        target.bianxianTv = null;
        target.biaoxianLayout = null;
        target.noteTv = null;
        target.noteLayout = null;
        target.aibl3 = null;
        target.subTv = null;
        target.subLayout = null;
        target.scoreTv = null;
        target.scoreLayout = null;
        target.questionTv = null;
        target.questionLayout = null;
        target.testDetail = null;
        target.testLayout = null;
        target.underLayout = null;
        target.chart = null;
        target.scoreTv2 = null;
        target.scoreLayout2 = null;
        target.questionTv2 = null;
        target.questionLayout2 = null;
        target.testDetail2 = null;
        target.testLayout2 = null;
        target.onlineLayout = null;
        target.tongjiDataLayout = null;
        target.topLayout1 = null;
        // Clearing pScrollView and the chart only drops the activity's references. It does not
        // change the views or their state.
        target.pScrollView = null;
        target.courseBg2 = null;
        target.detailTv2 = null;
        target.detailLine2 = null;
        target.detail2 = null;
        target.articleTv2 = null;
        target.articleLine2 = null;
        target.article2 = null;
        target.notiveTv2 = null;
        target.noticeLine2 = null;
        target.notice2 = null;
        target.tongjiTv2 = null;
        target.tongjiLine2 = null;
        target.tongji2 = null;
        target.topLayout2 = null;
        target.imgBack = null;
        // This line matches the last assignment in inject. A new binding added to inject needs a
        // matching line here, or its view stays referenced after reset.
        target.artDataLayout = null;
    }
}
