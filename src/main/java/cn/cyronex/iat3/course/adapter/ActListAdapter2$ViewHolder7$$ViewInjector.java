/*
 * Binds the eight views of an ActListAdapter2.ViewHolder7 row, the holder for s_act_task_item2
 * rows, with the same ids and field names as ViewHolder4. inject fetches each id from source
 * through the ButterKnife Finder into its field, and reset clears those fields.
 * ButterKnife.inject(this, view) in the holder's constructor leads here.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter2$ViewHolder7$$ViewInjector {
    /**
     * A missing id makes findRequiredView fail with the quoted field description.
     */
    public static void inject(ButterKnife.Finder finder, final ActListAdapter2.ViewHolder7 target, Object source) {
        target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
        target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
        target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
        target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
        target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
        target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
        target.score = (TextView) finder.findRequiredView(source, R.id.score, "field 'score'");
        target.cnt = (TextView) finder.findRequiredView(source, R.id.cnt, "field 'cnt'");
    }

    public static void reset(ActListAdapter2.ViewHolder7 target) {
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
