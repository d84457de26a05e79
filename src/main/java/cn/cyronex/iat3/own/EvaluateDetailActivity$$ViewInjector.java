/*
 * Binds the views of EvaluateDetailActivity's inflated layout to its fields and wires the back
 * button, then clears those fields again. inject must run after the activity's content view is
 * set, because every lookup searches that view tree. reset undoes only the field assignments and
 * leaves the click listener on the view.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class EvaluateDetailActivity$$ViewInjector {
    /**
     * Looks up each id in source through the finder, casts it to the field's declared type and
     * stores it on target. The string passed with each lookup names the field (and method) needing
     * that view, so a failed lookup can report which binding it was for.
     */
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.own.EvaluateDetailActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        // The back image is bound both as a field and as a click source; any click, whatever view
        // is passed in, calls onViewClicked.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onViewClicked(
                                );
                    }
                });
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) view;
        view = finder.findRequiredView(source, R.id.weidu, "field 'weidu'");
        target.weidu = (TextView) view;
        view = finder.findRequiredView(source, R.id.date, "field 'date'");
        target.date = (TextView) view;
        view = finder.findRequiredView(source, R.id.wenjuan, "field 'wenjuan'");
        target.wenjuan = (TextView) view;
        view = finder.findRequiredView(source, R.id.second, "field 'second'");
        target.second = (TextView) view;
        view = finder.findRequiredView(source, R.id.weidu_layout, "field 'weiduLayout'");
        target.weiduLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.zhuguan_layout, "field 'zhuguanLayout'");
        target.zhuguanLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.weidu_line1, "field 'weiduLine1'");
        // The divider lines are stored as plain View, so no cast is needed.
        target.weiduLine1 = view;
        view = finder.findRequiredView(source, R.id.weidu_title, "field 'weiduTitle'");
        target.weiduTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.weidu_line2, "field 'weiduLine2'");
        target.weiduLine2 = view;
        view = finder.findRequiredView(source, R.id.zhuguan_line1, "field 'zhuguanLine1'");
        target.zhuguanLine1 = view;
        view = finder.findRequiredView(source, R.id.zhuguan_title, "field 'zhuguanTitle'");
        target.zhuguanTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.zhuguan_line2, "field 'zhuguanLine2'");
        target.zhuguanLine2 = view;
    }

    /**
     * Nulls every field set by inject so the activity stops holding its views.
     */
    public static void reset(cn.cyronex.iat3.own.EvaluateDetailActivity target) {
        target.imgBack = null;
        target.title = null;
        target.weidu = null;
        target.date = null;
        target.wenjuan = null;
        target.second = null;
        target.weiduLayout = null;
        target.zhuguanLayout = null;
        target.weiduLine1 = null;
        target.weiduTitle = null;
        target.weiduLine2 = null;
        target.zhuguanLine1 = null;
        target.zhuguanTitle = null;
        target.zhuguanLine2 = null;
    }
}
