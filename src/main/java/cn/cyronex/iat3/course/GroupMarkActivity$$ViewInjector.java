/*
 * Binds the four views of the mark screen to fields of a GroupMarkActivity and sends taps on the
 * submit text and the back image to its onViewClicked. Those two views share the one handler,
 * which tells them apart by view id. reset sets the same four fields back to null, so the activity
 * no longer holds the views.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class GroupMarkActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GroupMarkActivity target, Object source) {
    View view;
    // This is a required lookup: a layout without this id fails here instead of leaving the field
    // null. The string names the field and method being bound, for that failure.
    view = finder.findRequiredView(source, R.id.submit_mark, "field 'submitMark' and method 'onViewClicked'");
    target.submitMark = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    target.maxMin = (TextView) finder.findRequiredView(source, R.id.max_min, "field 'maxMin'");
    target.groupLayout = (LinearLayout) finder.findRequiredView(source, R.id.group_layout, "field 'groupLayout'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
  }

  public static void reset(GroupMarkActivity target) {
    target.submitMark = null;
    target.maxMin = null;
    target.groupLayout = null;
    target.imgBack = null;
  }
}
