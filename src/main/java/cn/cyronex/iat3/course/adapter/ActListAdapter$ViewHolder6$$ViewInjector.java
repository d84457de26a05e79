/*
 * Binds eight views of an ActListAdapter.ViewHolder6 row: title, score, favorite and icon, then
 * text views for option number, reply number, needed score and time limit; reset nulls all eight.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter$ViewHolder6$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActListAdapter.ViewHolder6 target, Object source) {
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.got_score, "field 'gotScore'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.optionNum = (TextView) finder.findRequiredView(source, R.id.option_num, "field 'optionNum'");
    target.replyNum = (TextView) finder.findRequiredView(source, R.id.reply_num, "field 'replyNum'");
    // needScore and limitTime appear only in this holder; its other six ids are also bound by
    // ViewHolder4 and ViewHolder7.
    target.needScore = (TextView) finder.findRequiredView(source, R.id.need_score, "field 'needScore'");
    target.limitTime = (TextView) finder.findRequiredView(source, R.id.limit_time, "field 'limitTime'");
  }

  /**
   * Every field bound in inject is cleared here, so none keeps a view after reset.
   */
  public static void reset(ActListAdapter.ViewHolder6 target) {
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
