/*
 * Fills the five view fields of an OnlineActAdapter2.ViewHolder1 by looking up each id in the
 * given source through ButterKnife's Finder, and reset sets them all back to null. Text and image
 * views are cast to their widget types, while line1 stays a plain View. Every lookup goes through
 * findRequiredView, so a layout missing any of these ids fails during inject, not later.
 */
package cn.cyronex.iat3.course.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class OnlineActAdapter2$ViewHolder1$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.adapter.OnlineActAdapter2.ViewHolder1 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.type, "field 'type'");
    target.type = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.favorite = (ImageView) view;
    view = finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.icons = (ImageView) view;
    view = finder.findRequiredView(source, R.id.line1, "field 'line1'");
    target.line1 = view;
  }

  public static void reset(cn.cyronex.iat3.course.adapter.OnlineActAdapter2.ViewHolder1 target) {
    target.type = null;
    target.title = null;
    target.favorite = null;
    target.icons = null;
    target.line1 = null;
  }
}
