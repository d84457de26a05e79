/*
 * Binds nine view fields of a ViewHolder7 by resource id, and reset nulls them. Its lookups match
 * ViewHolder4 field for field: the six shared ones, then score, cnt and reback.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class UnderActAdapter$ViewHolder7$$ViewInjector {
  /**
   * Each lookup is required, so the first missing id ends injection with an error, and the fields
   * after it stay unassigned.
   */
  public static void inject(ButterKnife.Finder finder, final UnderActAdapter.ViewHolder7 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.score = (TextView) finder.findRequiredView(source, R.id.score, "field 'score'");
    target.cnt = (TextView) finder.findRequiredView(source, R.id.cnt, "field 'cnt'");
    target.reback = (TextView) finder.findRequiredView(source, R.id.reback, "field 'reback'");
  }

  /**
   * Clears the nine fields in the order inject assigned them.
   */
  public static void reset(UnderActAdapter.ViewHolder7 target) {
    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.score = null;
    target.cnt = null;
    target.reback = null;
  }
}
