/*
 * Binds NoticeActivity's views from `source` by id: `inject` finds seven required views, casts
 * each into its field on the target, and gives five of them (img_back, all, xitong, school,
 * course) click listeners that all forward to `target.onViewClicked`. `reset` sets the same seven
 * fields back to null. `inject` only works once the layout holding these ids is in place in
 * `source`.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NoticeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.own.NoticeActivity target, Object source) {
    View view;
    // The description string names the field and method that need this id, so a layout without
    // `R.id.img_back` fails with that text instead of a later null view.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // The listener passes the clicked view itself, so `onViewClicked` can tell the five sources
    // apart by `getId()`.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.all, "field 'all' and method 'onViewClicked'");
    target.all = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.xitong, "field 'xitong' and method 'onViewClicked'");
    target.xitong = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.school, "field 'school' and method 'onViewClicked'");
    target.school = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.course, "field 'course' and method 'onViewClicked'");
    target.course = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // The list and its empty view are bound as fields only, since neither takes a click handler
    // here.
    target.noticeList = (ListView) finder.findRequiredView(source, R.id.notice_list, "field 'noticeList'");
    target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  /**
   * Clears only the references; the listeners attached in `inject` stay on the views themselves.
   */
  public static void reset(cn.cyronex.iat3.own.NoticeActivity target) {
    target.imgBack = null;
    target.all = null;
    target.xitong = null;
    target.school = null;
    target.course = null;
    target.noticeList = null;
    target.emptyView = null;
  }
}
