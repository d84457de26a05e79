/*
 * Binds the views of UnderActActivity's layout to its fields and sends taps from nine of them to
 * the activity's single onViewClicked handler: msg, detail, searchBtn2, all2, status2, lesson2,
 * type2, imgBack and imgBack2. inject looks each id up in source and casts the result to the
 * field's declared type. reset nulls every field that inject set. When a view is added or removed,
 * both methods have to be changed together, or a field is either left holding a view after reset
 * or never bound.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.view.MyExpandableListView;
import cn.cyronex.iat3.course.view.StrokeTextView;

public class UnderActActivity$$ViewInjector {
  /**
   * target is final because the anonymous listeners below reach it. source is the object the
   * finder searches. Every lookup is required, so each id here must exist in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.UnderActActivity target, Object source) {
    // Reused for each clickable view, whose looked-up reference is needed twice: once for the
    // field and once to attach the listener.
    View view;
    target.aciIv = (ImageView) finder.findRequiredView(source, R.id.aci_iv, "field 'aciIv'");
    target.actTv = (TextView) finder.findRequiredView(source, R.id.act_tv, "field 'actTv'");
    // actRed, msgRed and detailRed are kept as plain Views, so no cast is applied and any view
    // type in the layout is accepted for them.
    target.actRed = finder.findRequiredView(source, R.id.act_red, "field 'actRed'");
    // act is bound but gets no listener here, unlike msg and detail.
    target.act = (RelativeLayout) finder.findRequiredView(source, R.id.act, "field 'act'");
    target.msgIv = (ImageView) finder.findRequiredView(source, R.id.msg_iv, "field 'msgIv'");
    target.msgTv = (TextView) finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'");
    target.msgRed = finder.findRequiredView(source, R.id.msg_red, "field 'msgRed'");
    // The description names both the field and the method, so a missing id reports exactly which
    // binding failed.
    view = finder.findRequiredView(source, R.id.msg, "field 'msg' and method 'onViewClicked'");
    target.msg = (RelativeLayout) view;
    // Every listener in this method passes the tapped view through unchanged, so onViewClicked
    // must tell the nine sources apart by id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.detailIv = (ImageView) finder.findRequiredView(source, R.id.detail_iv, "field 'detailIv'");
    target.detailTv = (TextView) finder.findRequiredView(source, R.id.detail_tv, "field 'detailTv'");
    target.detailRed = finder.findRequiredView(source, R.id.detail_red, "field 'detailRed'");
    view = finder.findRequiredView(source, R.id.detail, "field 'detail' and method 'onViewClicked'");
    target.detail = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.courseBg = (ImageView) finder.findRequiredView(source, R.id.course_bg, "field 'courseBg'");
    // These two are cast to the project's StrokeTextView; the layout must declare that class or a
    // subclass of it, or the cast throws ClassCastException.
    target.subjectName2 = (StrokeTextView) finder.findRequiredView(source, R.id.subject_name2, "field 'subjectName2'");
    target.teacherName2 = (StrokeTextView) finder.findRequiredView(source, R.id.teacher_name2, "field 'teacherName2'");
    target.topLayout1 = (RelativeLayout) finder.findRequiredView(source, R.id.top_layout1, "field 'topLayout1'");
    // searchExid2 is only bound; no listener is attached to it here, unlike the search button next
    // to it.
    target.searchExid2 = (EditText) finder.findRequiredView(source, R.id.search_exid2, "field 'searchExid2'");
    view = finder.findRequiredView(source, R.id.search_btn2, "field 'searchBtn2' and method 'onViewClicked'");
    target.searchBtn2 = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.all2, "field 'all2' and method 'onViewClicked'");
    target.all2 = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.statusTv2 = (TextView) finder.findRequiredView(source, R.id.status_tv2, "field 'statusTv2'");
    target.statusIv2 = (ImageView) finder.findRequiredView(source, R.id.status_iv2, "field 'statusIv2'");
    view = finder.findRequiredView(source, R.id.status2, "field 'status2' and method 'onViewClicked'");
    target.status2 = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.lessonTv2 = (TextView) finder.findRequiredView(source, R.id.lesson_tv2, "field 'lessonTv2'");
    target.lessonIv2 = (ImageView) finder.findRequiredView(source, R.id.lesson_iv2, "field 'lessonIv2'");
    view = finder.findRequiredView(source, R.id.lesson2, "field 'lesson2' and method 'onViewClicked'");
    target.lesson2 = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.typeTv2 = (TextView) finder.findRequiredView(source, R.id.type_tv2, "field 'typeTv2'");
    view = finder.findRequiredView(source, R.id.type2, "field 'type2' and method 'onViewClicked'");
    target.type2 = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // actListview must likewise be the project's MyExpandableListView or a subclass for this cast
    // to succeed.
    target.actListview = (MyExpandableListView) finder.findRequiredView(source, R.id.act_listview, "field 'actListview'");
    target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    // There are two back views, imgBack and imgBack2. Both are bound and both go to the same
    // handler, where they are distinguished only by id.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.subjectName = (TextView) finder.findRequiredView(source, R.id.subject_name, "field 'subjectName'");
    target.topLayout2 = (RelativeLayout) finder.findRequiredView(source, R.id.top_layout2, "field 'topLayout2'");
    view = finder.findRequiredView(source, R.id.img_back2, "field 'imgBack2' and method 'onViewClicked'");
    target.imgBack2 = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // emptyView is only bound here; nothing in this method attaches it to actListview.
    target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  /**
   * Clears each of the 34 fields inject assigns, including the three plain View fields. Any use of
   * them after this call finds null.
   */
  public static void reset(cn.cyronex.iat3.course.UnderActActivity target) {
    target.aciIv = null;
    target.actTv = null;
    target.actRed = null;
    target.act = null;
    target.msgIv = null;
    target.msgTv = null;
    target.msgRed = null;
    target.msg = null;
    target.detailIv = null;
    target.detailTv = null;
    target.detailRed = null;
    target.detail = null;
    target.courseBg = null;
    target.subjectName2 = null;
    target.teacherName2 = null;
    target.topLayout1 = null;
    target.searchExid2 = null;
    target.searchBtn2 = null;
    target.all2 = null;
    target.statusTv2 = null;
    target.statusIv2 = null;
    target.status2 = null;
    target.lessonTv2 = null;
    target.lessonIv2 = null;
    target.lesson2 = null;
    target.typeTv2 = null;
    target.type2 = null;
    target.actListview = null;
    target.scrollView = null;
    target.imgBack = null;
    target.subjectName = null;
    target.topLayout2 = null;
    target.imgBack2 = null;
    target.emptyView = null;
  }
}
