/*
 * Binds the nine views of an ActListAdapter2.ViewHolder2 row, the holder for s_act_img_item2 rows.
 * inject looks each id up in source through the ButterKnife Finder and stores it, cast to TextView
 * or ImageView, in the holder field of the same name. reset sets those fields back to null.
 * ButterKnife.inject(this, view) in the holder's constructor is what calls inject.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter2$ViewHolder2$$ViewInjector {
    /**
     * findRequiredView fails with the quoted description on any missing id, so all nine ids,
     * including data_img, type and size, must be in the layout.
     */
    public static void inject(ButterKnife.Finder finder, final ActListAdapter2.ViewHolder2 target, Object source) {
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

    public static void reset(ActListAdapter2.ViewHolder2 target) {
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
