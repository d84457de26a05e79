/*
 * Binds the views of TestListActivity's layout to its fields and sends taps on the back, favorite
 * and start-test views to the activity's one onViewClicked handler. inject looks up each id in
 * source and casts the result to the field's widget type. reset later clears the same fields.
 * Because every lookup is required, inject can only run once the layout holding all these ids is
 * in place.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class TestListActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can call back into it. source is the object
   * the finder searches for each id.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.TestListActivity target, Object source) {
    // Reused for each clickable view, whose looked-up reference is needed twice: once for the
    // field and once to attach the listener.
    View view;
    // The description names both the field and the method, so a missing id fails with a message
    // that points at this binding rather than at a null field later.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // All three clickable views get the same kind of listener, which passes the tapped view
    // through unchanged, so onViewClicked has to tell them apart by id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // Display-only views are cast straight from the lookup; a layout view of a different type
    // would throw ClassCastException here.
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.got_score, "field 'gotScore'");
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'onViewClicked'");
    target.favorite = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.optionNum = (TextView) finder.findRequiredView(source, R.id.option_num, "field 'optionNum'");
    target.replyNum = (TextView) finder.findRequiredView(source, R.id.reply_num, "field 'replyNum'");
    target.needScore = (TextView) finder.findRequiredView(source, R.id.need_score, "field 'needScore'");
    target.limitTime = (TextView) finder.findRequiredView(source, R.id.limit_time, "field 'limitTime'");
    target.maxScore = (TextView) finder.findRequiredView(source, R.id.max_score, "field 'maxScore'");
    target.icon = (ImageView) finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.testCnt = (TextView) finder.findRequiredView(source, R.id.test_cnt, "field 'testCnt'");
    target.acgScore = (TextView) finder.findRequiredView(source, R.id.acg_score, "field 'acgScore'");
    target.testInfoLayout = (LinearLayout) finder.findRequiredView(source, R.id.test_info_layout, "field 'testInfoLayout'");
    target.testList = (ListView) finder.findRequiredView(source, R.id.test_list, "field 'testList'");
    view = finder.findRequiredView(source, R.id.start_test, "field 'startTest' and method 'onViewClicked'");
    target.startTest = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.passIv = (ImageView) finder.findRequiredView(source, R.id.pass_iv, "field 'passIv'");
    target.passTv = (TextView) finder.findRequiredView(source, R.id.pass_tv, "field 'passTv'");
  }

  /**
   * Sets each of the twenty fields that inject assigns back to null, so any use of them afterwards
   * throws NullPointerException.
   */
  public static void reset(cn.cyronex.iat3.course.TestListActivity target) {
    target.imgBack = null;
    target.title = null;
    target.numTitle = null;
    target.gotScore = null;
    target.favorite = null;
    target.icons = null;
    target.optionNum = null;
    target.replyNum = null;
    target.needScore = null;
    target.limitTime = null;
    target.maxScore = null;
    target.icon = null;
    target.testCnt = null;
    target.acgScore = null;
    target.testInfoLayout = null;
    target.testList = null;
    target.startTest = null;
    target.emptyView = null;
    target.passIv = null;
    target.passTv = null;
  }
}
