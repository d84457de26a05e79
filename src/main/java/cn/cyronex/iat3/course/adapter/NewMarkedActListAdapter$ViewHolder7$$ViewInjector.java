/*
 * Binds the ViewHolder7 row's views to holder fields by resource id and nulls them on reset.
 * Unlike the other holders that bind the shared header views, it binds no time view. In that place
 * it binds a score text view, and it binds four more text views after the header icons.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewMarkedActListAdapter$ViewHolder7$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewMarkedActListAdapter.ViewHolder7 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    // This lookup sits where the other header holders look up the time view, between the title and
    // the favorite icon.
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.got_score, "field 'gotScore'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.optionNum = (TextView) finder.findRequiredView(source, R.id.option_num, "field 'optionNum'");
    target.replyNum = (TextView) finder.findRequiredView(source, R.id.reply_num, "field 'replyNum'");
    target.needScore = (TextView) finder.findRequiredView(source, R.id.need_score, "field 'needScore'");
    // This is the last required lookup; a failure in any earlier lookup stops inject before this
    // field is set.
    target.limitTime = (TextView) finder.findRequiredView(source, R.id.limit_time, "field 'limitTime'");
  }

  public static void reset(NewMarkedActListAdapter.ViewHolder7 target) {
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
