/*
 * Binds five views of an ActListAdapter.ViewHolder3 row, the title, score, favorite and icon views
 * that the other holders here also bind, plus a text view for data; reset nulls the same five.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter$ViewHolder3$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActListAdapter.ViewHolder3 target, Object source) {
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.got_score, "field 'gotScore'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataTxt = (TextView) finder.findRequiredView(source, R.id.data_txt, "field 'dataTxt'");
  }

  /**
   * After reset the holder must be injected again before its fields are used.
   */
  public static void reset(ActListAdapter.ViewHolder3 target) {
    target.numTitle = null;
    target.gotScore = null;
    target.favorite = null;
    target.icons = null;
    target.dataTxt = null;
  }
}
