/*
 * Binds the eight views of an ActListAdapter2.ViewHolder8 row, the holder for s_act_h5_item2 rows,
 * using the same ids and fields as ViewHolder1. inject looks each id up in source with the
 * ButterKnife Finder and stores it, cast, in the matching field, and reset clears those fields.
 * The holder's constructor reaches inject through ButterKnife.inject(this, view).
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter2$ViewHolder8$$ViewInjector {
    /**
     * findRequiredView fails with the quoted description on any missing id.
     */
    public static void inject(ButterKnife.Finder finder, final ActListAdapter2.ViewHolder8 target, Object source) {
        target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
        target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
        target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
        target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
        target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
        target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
        target.dataType = (TextView) finder.findRequiredView(source, R.id.data_type, "field 'dataType'");
        target.dataSize = (TextView) finder.findRequiredView(source, R.id.data_size, "field 'dataSize'");
    }

    public static void reset(ActListAdapter2.ViewHolder8 target) {
        target.num2 = null;
        target.type2 = null;
        target.numTitle = null;
        target.time = null;
        target.favorite = null;
        target.icons = null;
        target.dataType = null;
        target.dataSize = null;
    }
}
