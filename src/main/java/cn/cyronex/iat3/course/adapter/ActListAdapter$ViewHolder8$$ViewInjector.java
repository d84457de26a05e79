/*
 * Binds seven views of an ActListAdapter.ViewHolder8 row: title, score, favorite, icon, and a data
 * icon, name and size; reset nulls the same seven.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter$ViewHolder8$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActListAdapter.ViewHolder8 target, Object source) {
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    // gotScore is the only binding that ViewHolder1 lacks; the other six ids and types match
    // ViewHolder1 exactly.
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.got_score, "field 'gotScore'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataIcon = (ImageView) finder.findRequiredView(source, R.id.data_icon, "field 'dataIcon'");
    target.dataName = (TextView) finder.findRequiredView(source, R.id.data_name, "field 'dataName'");
    target.dataSize = (TextView) finder.findRequiredView(source, R.id.data_size, "field 'dataSize'");
  }

  /**
   * Once cleared, these fields stay null until inject runs on the holder again.
   */
  public static void reset(ActListAdapter.ViewHolder8 target) {
    target.numTitle = null;
    target.gotScore = null;
    target.favorite = null;
    target.icons = null;
    target.dataIcon = null;
    target.dataName = null;
    target.dataSize = null;
  }
}
