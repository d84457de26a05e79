/*
 * Binds EvaluateActivity's views by resource id. Each lookup goes through findRequiredView and is
 * cast to the field's declared type. The four clickable views (back image, list tab, me tab and
 * jihua row) also get a listener that forwards the click to target.onViewClicked, which tells them
 * apart by view id. reset nulls the same nine fields that inject assigns, so the two must be kept
 * in step when a binding is added or removed.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

// Generated code from Butter Knife. Do not modify!
public class EvaluateActivity$$ViewInjector {
  /**
   * A wrong id or a cast mismatch fails here during ButterKnife.inject. The description string
   * names the field and method, and findRequiredView uses it when it reports a missing view. The
   * same target is captured by every listener.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.own.EvaluateActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.list, "field 'list' and method 'onViewClicked'");
    target.list = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.me, "field 'me' and method 'onViewClicked'");
    target.me = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.jihua, "field 'jihua' and method 'onViewClicked'");
    target.jihua = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // These five views are bound without click listeners. teacherList and teacherList2 get their
    // item-click handling in the activity's own onCreate instead.
    target.teacherList = (ListView) finder.findRequiredView(source, R.id.teacher_list, "field 'teacherList'");
    target.teacherList2 = (ListView) finder.findRequiredView(source, R.id.teacher_list2, "field 'teacherList2'");
    target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.jihuaTv = (TextView) finder.findRequiredView(source, R.id.jihua_tv, "field 'jihuaTv'");
    target.jihuaIv = (ImageView) finder.findRequiredView(source, R.id.jihua_iv, "field 'jihuaIv'");
  }

  /**
   * Drops every view reference set by inject. Calling onViewClicked after this would dereference
   * null fields.
   */
  public static void reset(cn.cyronex.iat3.own.EvaluateActivity target) {
    target.imgBack = null;
    target.list = null;
    target.me = null;
    target.jihua = null;
    target.teacherList = null;
    target.teacherList2 = null;
    target.emptyView = null;
    target.jihuaTv = null;
    target.jihuaIv = null;
  }
}
