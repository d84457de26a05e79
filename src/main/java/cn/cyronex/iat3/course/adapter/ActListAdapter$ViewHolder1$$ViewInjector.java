/*
 * Looks up the six views of an ActListAdapter.ViewHolder1 row by resource id and stores them in
 * the holder; reset sets the same six fields back to null.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter$ViewHolder1$$ViewInjector {
  /**
   * Every lookup is required, so a row layout missing any of these ids makes injection fail rather
   * than leave a field null.
   */
  public static void inject(ButterKnife.Finder finder, ActListAdapter.ViewHolder1 target, Object source) {
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataIcon = (ImageView) finder.findRequiredView(source, R.id.data_icon, "field 'dataIcon'");
    target.dataName = (TextView) finder.findRequiredView(source, R.id.data_name, "field 'dataName'");
    target.dataSize = (TextView) finder.findRequiredView(source, R.id.data_size, "field 'dataSize'");
  }

  public static void reset(ActListAdapter.ViewHolder1 target) {
    target.numTitle = null;
    target.favorite = null;
    target.icons = null;
    target.dataIcon = null;
    target.dataName = null;
    target.dataSize = null;
  }
}
