/*
 * Binds the nine widgets ViewHolder2 keeps for an image row, including the image view and the type
 * and size labels, to views found by id in the row's layout. inject runs from the holder's
 * constructor through ButterKnife.inject, and reset nulls the same fields in the same order.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class TaskContentAdapter$ViewHolder2$$ViewInjector {
  /**
   * data_img must be an ImageView and type and size TextViews; a missing id makes findRequiredView
   * fail with the quoted field name.
   */
  public static void inject(ButterKnife.Finder finder, final TaskContentAdapter.ViewHolder2 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataImg = (ImageView) finder.findRequiredView(source, R.id.data_img, "field 'dataImg'");
    target.type = (TextView) finder.findRequiredView(source, R.id.type, "field 'type'");
    target.size = (TextView) finder.findRequiredView(source, R.id.size, "field 'size'");
  }

  public static void reset(TaskContentAdapter.ViewHolder2 target) {

    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.dataImg = null;
    target.type = null;
    target.size = null;
  }
}
