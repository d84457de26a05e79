/*
 * Binds the home page fragment's layout views to its fields and wires up click handling. inject
 * looks up each view id through the ButterKnife Finder, casts the result to the field's widget
 * type and stores it on the target. For every clickable container, image and text link it also
 * attaches a listener that forwards the click to target.onViewClicked. reset sets the same fields
 * back to null. inject can only succeed once the layout exists in source, and reset belongs after
 * the fragment stops using those views.
 */
package cn.cyronex.iat3.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.view.ZQImageViewRoundOval;

/**
 * Has only static methods and keeps no state of its own. Because it writes the fragment's fields
 * directly from the same package, none of those fields may be private.
 */
public class HomePageFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which fails with an error naming the field from its
   * description string when the id is absent from source. Every view listed here must therefore
   * exist in the layout, and a view of another widget class fails at the cast. Lookups run top to
   * bottom, so a failure partway leaves the earlier fields set and the later ones untouched.
   * target is final because the anonymous listeners below capture it.
   */
  public static void inject(ButterKnife.Finder finder, final HomePageFragment target, Object source) {
    // actNum gets no listener; in this pair the clickable view is newAct, looked up next.
    target.actNum = (TextView) finder.findRequiredView(source, R.id.act_num, "field 'actNum'");
    // One local is reused for every clickable view, so a single lookup can be both cast into the
    // field and given its listener.
    View view;
    // The description names both the field and the method, so a missing id reports both bindings
    // at once.
    view = finder.findRequiredView(source, R.id.new_act, "field 'newAct' and method 'onViewClicked'");
    target.newAct = (RelativeLayout) view;
    // Every listener in this method calls the same onViewClicked, so any per-view behaviour has to
    // come from onViewClicked inspecting the view it receives, for example by its id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          // v is the view this listener was set on, here newAct.
          target.onViewClicked(v);
        }
      });
    target.markedNum = (TextView) finder.findRequiredView(source, R.id.marked_num, "field 'markedNum'");
    // Same pattern as newAct: a count text view without a listener, then a clickable
    // RelativeLayout.
    view = finder.findRequiredView(source, R.id.marked, "field 'marked' and method 'onViewClicked'");
    target.marked = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.chatNum = (TextView) finder.findRequiredView(source, R.id.chat_num, "field 'chatNum'");
    // Same pairing again for chatNum and newChat.
    view = finder.findRequiredView(source, R.id.new_chat, "field 'newChat' and method 'onViewClicked'");
    target.newChat = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.noticeNum = (TextView) finder.findRequiredView(source, R.id.notice_num, "field 'noticeNum'");
    // The fourth count and layout pair; all four layouts share one click handler on the fragment.
    view = finder.findRequiredView(source, R.id.new_notice, "field 'newNotice' and method 'onViewClicked'");
    target.newNotice = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    // These time fields and the course time layouts below are looked up but receive no listener.
    target.timeH = (TextView) finder.findRequiredView(source, R.id.time_h, "field 'timeH'");
    target.timeM = (TextView) finder.findRequiredView(source, R.id.time_m, "field 'timeM'");
    target.timeS = (TextView) finder.findRequiredView(source, R.id.time_s, "field 'timeS'");
    // courseTime1 and courseTime2 are cast to LinearLayout while their neighbours are TextView;
    // each cast has to match the widget class declared at that id in the layout.
    target.courseTime1 = (LinearLayout) finder.findRequiredView(source, R.id.course_time1, "field 'courseTime1'");
    target.timeD = (TextView) finder.findRequiredView(source, R.id.time_d, "field 'timeD'");
    target.courseTime2 = (LinearLayout) finder.findRequiredView(source, R.id.course_time2, "field 'courseTime2'");
    // ZQImageViewRoundOval is a project view class. The cast succeeds only if the layout declares
    // that class, or a subclass of it, at this id.
    target.myCourseIcon = (ZQImageViewRoundOval) finder.findRequiredView(source, R.id.my_course_icon, "field 'myCourseIcon'");
    target.myCourseName = (TextView) finder.findRequiredView(source, R.id.my_course_name, "field 'myCourseName'");
    target.myLessonNum1 = (TextView) finder.findRequiredView(source, R.id.my_lesson_num1, "field 'myLessonNum1'");
    target.myLessonNum2 = (TextView) finder.findRequiredView(source, R.id.my_lesson_num2, "field 'myLessonNum2'");
    target.myTeacherName = (TextView) finder.findRequiredView(source, R.id.my_teacher_name, "field 'myTeacherName'");
    target.myLessonPlace = (TextView) finder.findRequiredView(source, R.id.my_lesson_place, "field 'myLessonPlace'");
    // myCourseLayout is the only clickable view in this block; the icon and text fields above it
    // get no listener.
    view = finder.findRequiredView(source, R.id.my_course_layout, "field 'myCourseLayout' and method 'onViewClicked'");
    target.myCourseLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.schoolLabel1 = (TextView) finder.findRequiredView(source, R.id.school_label1, "field 'schoolLabel1'");
    // Casting to View can never fail here, since findRequiredView's result is already a View, so
    // any widget class is accepted at school_line1.
    target.schoolLine1 = (View) finder.findRequiredView(source, R.id.school_line1, "field 'schoolLine1'");
    // school1 and school2 are clickable LinearLayouts, each preceded by a label and a line field
    // that get no listener.
    view = finder.findRequiredView(source, R.id.school1, "field 'school1' and method 'onViewClicked'");
    target.school1 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.schoolLabel2 = (TextView) finder.findRequiredView(source, R.id.school_label2, "field 'schoolLabel2'");
    target.schoolLine2 = (View) finder.findRequiredView(source, R.id.school_line2, "field 'schoolLine2'");
    view = finder.findRequiredView(source, R.id.school2, "field 'school2' and method 'onViewClicked'");
    target.school2 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    // Title, note, picture and layout fields for the school block are plain lookups. The clickable
    // school views are school1, school2 and, further down, schoolData.
    target.schoolTitle = (TextView) finder.findRequiredView(source, R.id.school_title, "field 'schoolTitle'");
    target.schoolNote = (TextView) finder.findRequiredView(source, R.id.school_note, "field 'schoolNote'");
    target.schoolPic = (ImageView) finder.findRequiredView(source, R.id.school_pic, "field 'schoolPic'");
    target.schoolLayout = (LinearLayout) finder.findRequiredView(source, R.id.school_layout, "field 'schoolLayout'");
    // The course block repeats for index 1 and 2: icon, name, teacher name, star image and learn
    // count, then a clickable LinearLayout.
    target.courseIcon1 = (ZQImageViewRoundOval) finder.findRequiredView(source, R.id.course_icon1, "field 'courseIcon1'");
    target.courseName1 = (TextView) finder.findRequiredView(source, R.id.course_name1, "field 'courseName1'");
    target.courseTeacherName1 = (TextView) finder.findRequiredView(source, R.id.course_teacher_name1, "field 'courseTeacherName1'");
    target.courseStarIv1 = (ImageView) finder.findRequiredView(source, R.id.course_star_iv1, "field 'courseStarIv1'");
    target.courseLearnCnt1 = (TextView) finder.findRequiredView(source, R.id.course_learn_cnt1, "field 'courseLearnCnt1'");
    view = finder.findRequiredView(source, R.id.course1, "field 'course1' and method 'onViewClicked'");
    target.course1 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.courseIcon2 = (ZQImageViewRoundOval) finder.findRequiredView(source, R.id.course_icon2, "field 'courseIcon2'");
    target.courseName2 = (TextView) finder.findRequiredView(source, R.id.course_name2, "field 'courseName2'");
    target.courseTeacherName2 = (TextView) finder.findRequiredView(source, R.id.course_teacher_name2, "field 'courseTeacherName2'");
    target.courseStarIv2 = (ImageView) finder.findRequiredView(source, R.id.course_star_iv2, "field 'courseStarIv2'");
    target.courseLearnCnt2 = (TextView) finder.findRequiredView(source, R.id.course_learn_cnt2, "field 'courseLearnCnt2'");
    view = finder.findRequiredView(source, R.id.course2, "field 'course2' and method 'onViewClicked'");
    target.course2 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    // courseMore is a TextView, not a layout, yet it is clickable and forwards to the same
    // onViewClicked.
    view = finder.findRequiredView(source, R.id.course_more, "field 'courseMore' and method 'onViewClicked'");
    target.courseMore = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    // courseLayout gets no listener, unlike course1, course2 and courseMore.
    target.courseLayout = (LinearLayout) finder.findRequiredView(source, R.id.course_layout, "field 'courseLayout'");
    // The teacher block repeats three times: head image, name and note, then a clickable
    // LinearLayout for each index.
    target.teacherHead1 = (ImageView) finder.findRequiredView(source, R.id.teacher_head1, "field 'teacherHead1'");
    target.teacherName1 = (TextView) finder.findRequiredView(source, R.id.teacher_name1, "field 'teacherName1'");
    target.teacherNote1 = (TextView) finder.findRequiredView(source, R.id.teacher_note1, "field 'teacherNote1'");
    view = finder.findRequiredView(source, R.id.teacher1, "field 'teacher1' and method 'onViewClicked'");
    target.teacher1 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.teacherHead2 = (ImageView) finder.findRequiredView(source, R.id.teacher_head2, "field 'teacherHead2'");
    target.teacherName2 = (TextView) finder.findRequiredView(source, R.id.teacher_name2, "field 'teacherName2'");
    target.teacherNote2 = (TextView) finder.findRequiredView(source, R.id.teacher_note2, "field 'teacherNote2'");
    view = finder.findRequiredView(source, R.id.teacher2, "field 'teacher2' and method 'onViewClicked'");
    target.teacher2 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.teacherHead3 = (ImageView) finder.findRequiredView(source, R.id.teacher_head3, "field 'teacherHead3'");
    target.teacherName3 = (TextView) finder.findRequiredView(source, R.id.teacher_name3, "field 'teacherName3'");
    target.teacherNote3 = (TextView) finder.findRequiredView(source, R.id.teacher_note3, "field 'teacherNote3'");
    view = finder.findRequiredView(source, R.id.teacher3, "field 'teacher3' and method 'onViewClicked'");
    target.teacher3 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.teacherLayout = (LinearLayout) finder.findRequiredView(source, R.id.teacher_layout, "field 'teacherLayout'");
    // The article block repeats for index 1 and 2, with title, count text and image before each
    // clickable LinearLayout.
    target.articleTitle1 = (TextView) finder.findRequiredView(source, R.id.article_title1, "field 'articleTitle1'");
    target.articleNameRecomCnt1 = (TextView) finder.findRequiredView(source, R.id.article_name_recom_cnt1, "field 'articleNameRecomCnt1'");
    target.articleIv1 = (ImageView) finder.findRequiredView(source, R.id.article_iv1, "field 'articleIv1'");
    view = finder.findRequiredView(source, R.id.article1, "field 'article1' and method 'onViewClicked'");
    target.article1 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.articleTitle2 = (TextView) finder.findRequiredView(source, R.id.article_title2, "field 'articleTitle2'");
    target.articleNameRecomCnt2 = (TextView) finder.findRequiredView(source, R.id.article_name_recom_cnt2, "field 'articleNameRecomCnt2'");
    target.articleIv2 = (ImageView) finder.findRequiredView(source, R.id.article_iv2, "field 'articleIv2'");
    view = finder.findRequiredView(source, R.id.article2, "field 'article2' and method 'onViewClicked'");
    target.article2 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    // articleMore, like courseMore, is a clickable TextView.
    view = finder.findRequiredView(source, R.id.article_more, "field 'articleMore' and method 'onViewClicked'");
    target.articleMore = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.articleLayout = (LinearLayout) finder.findRequiredView(source, R.id.article_layout, "field 'articleLayout'");
    // top, and top2 further down, are plain lookups with no listener.
    target.top = (RelativeLayout) finder.findRequiredView(source, R.id.top, "field 'top'");
    // act2, marked2, chat2 and notice2 are clickable ImageViews. They are separate from the
    // RelativeLayouts newAct, marked, newChat and newNotice bound earlier, but both sets forward
    // to the same onViewClicked.
    view = finder.findRequiredView(source, R.id.act2, "field 'act2' and method 'onViewClicked'");
    target.act2 = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.marked2, "field 'marked2' and method 'onViewClicked'");
    target.marked2 = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.chat2, "field 'chat2' and method 'onViewClicked'");
    target.chat2 = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.notice2, "field 'notice2' and method 'onViewClicked'");
    target.notice2 = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.top2 = (LinearLayout) finder.findRequiredView(source, R.id.top2, "field 'top2'");
    // scrollView is stored only as a field; nothing here attaches scroll handling.
    target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.timeTvtv = (TextView) finder.findRequiredView(source, R.id.time_tvtv, "field 'timeTvtv'");
    // Two rows of three image views, each followed by its LinearLayout, for index 1 and 2; none of
    // them is clickable.
    target.articleI11 = (ImageView) finder.findRequiredView(source, R.id.article_i11, "field 'articleI11'");
    target.articleIv12 = (ImageView) finder.findRequiredView(source, R.id.article_iv12, "field 'articleIv12'");
    target.articleIv13 = (ImageView) finder.findRequiredView(source, R.id.article_iv13, "field 'articleIv13'");
    target.artIvLayout1 = (LinearLayout) finder.findRequiredView(source, R.id.art_iv_layout1, "field 'artIvLayout1'");
    target.articleI21 = (ImageView) finder.findRequiredView(source, R.id.article_i21, "field 'articleI21'");
    target.articleIv22 = (ImageView) finder.findRequiredView(source, R.id.article_iv22, "field 'articleIv22'");
    target.articleIv23 = (ImageView) finder.findRequiredView(source, R.id.article_iv23, "field 'articleIv23'");
    target.artIvLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.art_iv_layout2, "field 'artIvLayout2'");
    // schoolData is the last view in this method to get a click listener.
    view = finder.findRequiredView(source, R.id.school_data, "field 'schoolData' and method 'onViewClicked'");
    target.schoolData = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    // The final three lookups are text fields with no listener.
    target.yjsLabel = (TextView) finder.findRequiredView(source, R.id.yjs_label, "field 'yjsLabel'");
    target.yjsLabel1 = (TextView) finder.findRequiredView(source, R.id.yjs_label1, "field 'yjsLabel1'");
    target.yjsLabel2 = (TextView) finder.findRequiredView(source, R.id.yjs_label2, "field 'yjsLabel2'");
  }

  /**
   * Clears each field that inject set, so the fragment stops holding those views. It needs no
   * finder or source because it only writes fields. The click listeners stay attached to the
   * views, and each keeps target through its captured variable.
   */
  public static void reset(HomePageFragment target) {
    target.actNum = null;
    target.newAct = null;
    target.markedNum = null;
    target.marked = null;
    target.chatNum = null;
    target.newChat = null;
    target.noticeNum = null;
    target.newNotice = null;
    target.timeH = null;
    target.timeM = null;
    target.timeS = null;
    target.courseTime1 = null;
    target.timeD = null;
    target.courseTime2 = null;
    target.myCourseIcon = null;
    target.myCourseName = null;
    target.myLessonNum1 = null;
    target.myLessonNum2 = null;
    target.myTeacherName = null;
    target.myLessonPlace = null;
    target.myCourseLayout = null;
    target.schoolLabel1 = null;
    target.schoolLine1 = null;
    target.school1 = null;
    target.schoolLabel2 = null;
    target.schoolLine2 = null;
    target.school2 = null;
    target.schoolTitle = null;
    target.schoolNote = null;
    target.schoolPic = null;
    target.schoolLayout = null;
    target.courseIcon1 = null;
    target.courseName1 = null;
    target.courseTeacherName1 = null;
    target.courseStarIv1 = null;
    target.courseLearnCnt1 = null;
    target.course1 = null;
    target.courseIcon2 = null;
    target.courseName2 = null;
    target.courseTeacherName2 = null;
    target.courseStarIv2 = null;
    target.courseLearnCnt2 = null;
    target.course2 = null;
    target.courseMore = null;
    target.courseLayout = null;
    target.teacherHead1 = null;
    target.teacherName1 = null;
    target.teacherNote1 = null;
    target.teacher1 = null;
    target.teacherHead2 = null;
    target.teacherName2 = null;
    target.teacherNote2 = null;
    target.teacher2 = null;
    target.teacherHead3 = null;
    target.teacherName3 = null;
    target.teacherNote3 = null;
    target.teacher3 = null;
    target.teacherLayout = null;
    target.articleTitle1 = null;
    target.articleNameRecomCnt1 = null;
    target.articleIv1 = null;
    target.article1 = null;
    target.articleTitle2 = null;
    target.articleNameRecomCnt2 = null;
    target.articleIv2 = null;
    target.article2 = null;
    target.articleMore = null;
    target.articleLayout = null;
    // Fields are cleared in the same order inject assigns them, so the two lists can be compared
    // line by line when a binding is added or removed.
    target.top = null;
    target.act2 = null;
    target.marked2 = null;
    target.chat2 = null;
    target.notice2 = null;
    target.top2 = null;
    target.scrollView = null;
    target.timeTvtv = null;
    target.articleI11 = null;
    target.articleIv12 = null;
    target.articleIv13 = null;
    target.artIvLayout1 = null;
    target.articleI21 = null;
    target.articleIv22 = null;
    target.articleIv23 = null;
    target.artIvLayout2 = null;
    target.schoolData = null;
    target.yjsLabel = null;
    target.yjsLabel1 = null;
    // A field added to inject also needs a line here; otherwise reset leaves it pointing at the
    // old view.
    target.yjsLabel2 = null;
  }
}
