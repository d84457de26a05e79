/*
 * Binds six views of the lesson video screen to fields of a LessonVideoActivity and sends taps on
 * the back image to its no-argument onViewClicked. Each lookup is required, so a layout that lacks
 * any of these ids fails when the views are bound instead of leaving a field null. reset sets the
 * same six fields back to null.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class LessonVideoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LessonVideoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked();
        }
      });
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.presentTop = (RelativeLayout) finder.findRequiredView(source, R.id.present_top, "field 'presentTop'");
    target.videoList = (ExpandableListView) finder.findRequiredView(source, R.id.video_list, "field 'videoList'");
    target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.lessonLayout = (LinearLayout) finder.findRequiredView(source, R.id.lesson_layout, "field 'lessonLayout'");
  }

  public static void reset(LessonVideoActivity target) {
    target.imgBack = null;
    target.title = null;
    target.presentTop = null;
    target.videoList = null;
    target.emptyView = null;
    target.lessonLayout = null;
  }
}
