/*
 * Binds eight view fields of a ViewHolder3 by resource id, and reset nulls them. It shares the six
 * leading lookups with the other numbered holders, then adds a text view under data_txt and the
 * reback text view.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class UnderActAdapter$ViewHolder3$$ViewInjector {
  /**
   * Every findRequiredView call takes the quoted field name as its description, which is what
   * appears in the error if that id is absent from source.
   */
  public static void inject(ButterKnife.Finder finder, final UnderActAdapter.ViewHolder3 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataTxt = (TextView) finder.findRequiredView(source, R.id.data_txt, "field 'dataTxt'");
    target.reback = (TextView) finder.findRequiredView(source, R.id.reback, "field 'reback'");
  }

  public static void reset(UnderActAdapter.ViewHolder3 target) {
    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.dataTxt = null;
    target.reback = null;
  }
}
