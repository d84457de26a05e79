/*
 * Binds the seven view fields of an OnlineActAdapter2.ViewHolder2 for a chapter row, and reset
 * sets the same seven back to null so the holder drops its references to that view tree. inject
 * looks each id up in source with ButterKnife's Finder and casts text and image views, while
 * readed, line1 and line2 stay plain Views. Every lookup uses findRequiredView, so any missing id
 * makes inject fail.
 */
package cn.cyronex.iat3.course.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class OnlineActAdapter2$ViewHolder2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.adapter.OnlineActAdapter2.ViewHolder2 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lesson_title, "field 'lessonTitle'");
    target.lessonTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.lesson_week, "field 'lessonWeek'");
    target.lessonWeek = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.readed, "field 'readed'");
    target.readed = view;
    view = finder.findRequiredView(source, R.id.line1, "field 'line1'");
    target.line1 = view;
    view = finder.findRequiredView(source, R.id.line2, "field 'line2'");
    target.line2 = view;
    view = finder.findRequiredView(source, R.id.icon1, "field 'icon1'");
    target.icon1 = (ImageView) view;
  }

  public static void reset(cn.cyronex.iat3.course.adapter.OnlineActAdapter2.ViewHolder2 target) {
    target.lessonTitle = null;
    target.lessonWeek = null;
    target.icon = null;
    target.readed = null;
    target.line1 = null;
    target.line2 = null;
    target.icon1 = null;
  }
}
