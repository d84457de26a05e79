/*
 * Binds GoodCourseListActivity2's annotated fields. inject finds the back image, course list,
 * progress bar and empty view by id in the source, stores them in the target, and routes
 * back-image clicks to onViewClicked. reset sets all four fields back to null.
 */
package cn.cyronex.iat3.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class GoodCourseListActivity2$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final GoodCourseListActivity2 target, Object source) {
        View view;
        // The text names the field and method in the error the finder raises when no view has this
        // id.
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View view
                    ) {
                        // The clicked view is not passed on, since onViewClicked takes no
                        // arguments.
                        target.onViewClicked();
                    }
                });
        target.courseListview = (ListView) finder.findRequiredView(source, R.id.course_listview, "field 'courseListview'");
        target.courseProgressBar = (ProgressBar) finder.findRequiredView(source, R.id.course_progressBar, "field 'courseProgressBar'");
        target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    }

    public static void reset(GoodCourseListActivity2 target) {
        target.imgBack = null;
        target.courseListview = null;
        target.courseProgressBar = null;
        target.emptyView = null;
    }
}
