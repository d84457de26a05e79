/*
 * Binds the ten views of an ActListAdapter2.ViewHolder6 row, the holder for s_act_self_item rows.
 * inject looks each id up in source through the ButterKnife Finder and assigns it, cast, to the
 * field of the same name, and reset clears those fields. The holder's constructor reaches inject
 * through ButterKnife.inject(this, view).
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter2$ViewHolder6$$ViewInjector {
    /**
     * This holder binds got_score where the other holders bind time. findRequiredView fails with
     * the quoted description if any of the ten ids is absent.
     */
    public static void inject(ButterKnife.Finder finder, final ActListAdapter2.ViewHolder6 target, Object source) {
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

    /**
     * Nulls the same ten fields that inject set.
     */
    public static void reset(ActListAdapter2.ViewHolder6 target) {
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
