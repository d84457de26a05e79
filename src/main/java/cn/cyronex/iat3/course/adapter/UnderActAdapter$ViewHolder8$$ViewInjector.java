/*
 * Binds the four views of a ViewHolder8 by resource id: a title, a time, and two images under
 * danmu and del_btn. reset nulls them. None of these ids is shared with the other holders in this
 * group.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class UnderActAdapter$ViewHolder8$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnderActAdapter.ViewHolder8 target, Object source) {
    target.actTitle = (TextView) finder.findRequiredView(source, R.id.act_title, "field 'actTitle'");
    target.actTime = (TextView) finder.findRequiredView(source, R.id.act_time, "field 'actTime'");
    target.danmu = (ImageView) finder.findRequiredView(source, R.id.danmu, "field 'danmu'");
    target.delBtn = (ImageView) finder.findRequiredView(source, R.id.del_btn, "field 'delBtn'");
  }

  /**
   * Leaves all four fields null.
   */
  public static void reset(UnderActAdapter.ViewHolder8 target) {
    target.actTitle = null;
    target.actTime = null;
    target.danmu = null;
    target.delBtn = null;
  }
}
