/*
 * Binds every view field of OnlineActActivity to the layout view with the matching id, wires click
 * listeners, and later clears the fields again. inject looks up each id through the finder against
 * the given source, casts the result to the field's declared type and stores it on the target. Ten
 * of the views (msg, detail, searchBtn2, all2, lesson2, type2, imgBack, imgBack2, refresh2 and
 * refresh3) also get a listener that forwards the click to target.onViewClicked, which tells them
 * apart by view id. reset sets the same fields back to null once the target should drop its views.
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
import cn.cyronex.iat3.course.view.MyListView;
import cn.cyronex.iat3.course.view.StrokeTextView;

public class OnlineActActivity$$ViewInjector {
  /**
   * Each findRequiredView call gets a text naming the field, and the handler where there is one,
   * so a missing id is reported by that name. Each result is cast to the field's declared type, so
   * a layout whose view has another class fails at that line with a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.OnlineActActivity target, Object source) {
    // One local is reused for every lookup. Each listener captures target, which is final, rather
    // than view, so reassigning view for later lookups does not change what earlier listeners
    // call.
    View view;
    view = finder.findRequiredView(source, R.id.aci_iv, "field 'aciIv'");
    target.aciIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.act_tv, "field 'actTv'");
    target.actTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.act_red, "field 'actRed'");
    // actRed, msgRed and detailRed are declared as plain View in the activity, so they are stored
    // without a cast.
    target.actRed = view;
    view = finder.findRequiredView(source, R.id.act, "field 'act'");
    target.act = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.msg_iv, "field 'msgIv'");
    target.msgIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'");
    target.msgTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.msg_red, "field 'msgRed'");
    target.msgRed = view;
    view = finder.findRequiredView(source, R.id.msg, "field 'msg' and method 'onViewClicked'");
    target.msg = (RelativeLayout) view;
    // The listener passes the clicked view as p0, and onViewClicked switches on its id, so one
    // handler serves every clickable view registered here.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.detail_iv, "field 'detailIv'");
    target.detailIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.detail_tv, "field 'detailTv'");
    target.detailTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.detail_red, "field 'detailRed'");
    target.detailRed = view;
    view = finder.findRequiredView(source, R.id.detail, "field 'detail' and method 'onViewClicked'");
    target.detail = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.subject_name2, "field 'subjectName2'");
    // The layout must declare subject_name2 and teacher_name2 as StrokeTextView, or these casts
    // fail when inject runs.
    target.subjectName2 = (StrokeTextView) view;
    view = finder.findRequiredView(source, R.id.teacher_name2, "field 'teacherName2'");
    target.teacherName2 = (StrokeTextView) view;
    view = finder.findRequiredView(source, R.id.top_layout1, "field 'topLayout1'");
    target.topLayout1 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.search_exid2, "field 'searchExid2'");
    target.searchExid2 = (EditText) view;
    view = finder.findRequiredView(source, R.id.search_btn2, "field 'searchBtn2' and method 'onViewClicked'");
    target.searchBtn2 = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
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
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.lesson_tv2, "field 'lessonTv2'");
    target.lessonTv2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.lesson_iv2, "field 'lessonIv2'");
    target.lessonIv2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.lesson2, "field 'lesson2' and method 'onViewClicked'");
    target.lesson2 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.type_tv2, "field 'typeTv2'");
    target.typeTv2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.type2, "field 'type2' and method 'onViewClicked'");
    target.type2 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // The list view must be a MyListView, because the activity installs its OnlineActAdapter2 on
    // this field right after inject returns.
    view = finder.findRequiredView(source, R.id.act_listview, "field 'actListview'");
    target.actListview = (MyListView) view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.subject_name, "field 'subjectName'");
    target.subjectName = (TextView) view;
    view = finder.findRequiredView(source, R.id.top_layout2, "field 'topLayout2'");
    target.topLayout2 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.img_back2, "field 'imgBack2' and method 'onViewClicked'");
    target.imgBack2 = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.course_bg, "field 'courseBg'");
    target.courseBg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.refresh2, "field 'refresh2' and method 'onViewClicked'");
    target.refresh2 = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.refresh3, "field 'refresh3' and method 'onViewClicked'");
    target.refresh3 = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Nulls the fields in the same order inject set them, including the ten clickable views. The
   * click listeners set during inject stay on the view objects themselves and still reference the
   * target.
   */
  public static void reset(cn.cyronex.iat3.course.OnlineActActivity target) {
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
    target.subjectName2 = null;
    target.teacherName2 = null;
    target.topLayout1 = null;
    target.searchExid2 = null;
    target.searchBtn2 = null;
    target.all2 = null;
    target.lessonTv2 = null;
    target.lessonIv2 = null;
    target.lesson2 = null;
    target.typeTv2 = null;
    target.type2 = null;
    target.actListview = null;
    target.imgBack = null;
    target.subjectName = null;
    target.topLayout2 = null;
    target.imgBack2 = null;
    target.scrollView = null;
    target.courseBg = null;
    target.emptyView = null;
    target.refresh2 = null;
    target.refresh3 = null;
  }
}
