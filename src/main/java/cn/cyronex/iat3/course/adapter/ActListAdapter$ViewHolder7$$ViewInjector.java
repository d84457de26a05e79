/*
 * Binds seven views of an ActListAdapter.ViewHolder7 row: title, score, favorite, icon, and text
 * views for a data number, option number and reply number; reset nulls the same seven.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter$ViewHolder7$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActListAdapter.ViewHolder7 target, Object source) {
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.got_score, "field 'gotScore'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    // dataNum is a TextView from data_num; ViewHolder4 binds an image, dataIcon, at this position
    // instead.
    target.dataNum = (TextView) finder.findRequiredView(source, R.id.data_num, "field 'dataNum'");
    target.optionNum = (TextView) finder.findRequiredView(source, R.id.option_num, "field 'optionNum'");
    target.replyNum = (TextView) finder.findRequiredView(source, R.id.reply_num, "field 'replyNum'");
  }

  /**
   * Reset must cover every field inject sets, so a field added above needs a matching null here.
   */
  public static void reset(ActListAdapter.ViewHolder7 target) {
    target.numTitle = null;
    target.gotScore = null;
    target.favorite = null;
    target.icons = null;
    target.dataNum = null;
    target.optionNum = null;
    target.replyNum = null;
  }
}
