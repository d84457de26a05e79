/*
 * Binds DataListActivity's layout views to its fields and sends clicks on the back image and the
 * back layout to the activity's onViewClicked, which tells the two views apart by id. reset nulls
 * the same six fields.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class DataListActivity$$ViewInjector {
    /**
     * Each findRequiredView call resolves one id through the finder against source. The
     * description string names the field or method that needs that view.
     */
    public static void inject(final ButterKnife.Finder finder, final DataListActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        // The back image and the back layout share one handler, so any change to onViewClicked
        // affects both.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                });
        target.searchExid = (EditText) finder.findRequiredView(source, R.id.search_exid, "field 'searchExid'");
        view = finder.findRequiredView(source, R.id.back_layout, "field 'backLayout' and method 'onViewClicked'");
        target.backLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                });
        target.dataList = (ListView) finder.findRequiredView(source, R.id.data_list, "field 'dataList'");
        target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.lessonLayout = (LinearLayout) finder.findRequiredView(source, R.id.lesson_layout, "field 'lessonLayout'");
    }

    /**
     * Clears every field that inject set, so the activity holds no views after this call.
     */
    public static void reset(DataListActivity target) {
        target.imgBack = null;
        target.searchExid = null;
        target.backLayout = null;
        target.dataList = null;
        target.emptyView = null;
        target.lessonLayout = null;
    }
}
