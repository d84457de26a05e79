/*
 * Binds the eight widgets ViewHolder4 keeps for a paper row, among them the score and question
 * count labels, to views found by id in its layout. inject runs from the holder's constructor
 * through ButterKnife.inject, and reset nulls every field.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class TaskContentAdapter$ViewHolder4$$ViewInjector {
  /**
   * score and cnt must be TextViews in the paper layout; a missing id makes findRequiredView fail
   * with the quoted field name.
   */
  public static void inject(ButterKnife.Finder finder, final TaskContentAdapter.ViewHolder4 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.score = (TextView) finder.findRequiredView(source, R.id.score, "field 'score'");
    target.cnt = (TextView) finder.findRequiredView(source, R.id.cnt, "field 'cnt'");
  }

  public static void reset(TaskContentAdapter.ViewHolder4 target) {

    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.score = null;
    target.cnt = null;
  }
}
