/*
 * Binds the ten widgets ViewHolder6 keeps to views found by id in its layout, and clears them
 * again. inject runs from the holder's constructor through ButterKnife.inject, and reset nulls
 * each field.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class TaskContentAdapter$ViewHolder6$$ViewInjector {
  /**
   * Unlike the other row types no time view is looked up; got_score takes its place, and
   * option_num, reply_num, need_score and limit_time must all exist as TextViews. A missing id
   * fails with the quoted field name.
   */
  public static void inject(ButterKnife.Finder finder, final TaskContentAdapter.ViewHolder6 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.got_score, "field 'gotScore'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.optionNum = (TextView) finder.findRequiredView(source, R.id.option_num, "field 'optionNum'");
    target.replyNum = (TextView) finder.findRequiredView(source, R.id.reply_num, "field 'replyNum'");
    target.needScore = (TextView) finder.findRequiredView(source, R.id.need_score, "field 'needScore'");
    target.limitTime = (TextView) finder.findRequiredView(source, R.id.limit_time, "field 'limitTime'");
  }

  public static void reset(TaskContentAdapter.ViewHolder6 target) {

    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.gotScore = null;
    target.favorite = null;
    target.icons = null;
    target.optionNum = null;
    target.replyNum = null;
    target.needScore = null;
    target.limitTime = null;
  }
}
