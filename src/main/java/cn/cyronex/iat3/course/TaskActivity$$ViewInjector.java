/*
 * Binds TaskActivity's views: it looks up the back image and the list view in the source by id,
 * stores them in the target's fields, and makes a click on the back image call the target's
 * onViewClicked.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class TaskActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TaskActivity target, Object source) {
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
    view = finder.findRequiredView(source, R.id.act_listview, "field 'actListview'");
    target.actListview = (ListView) view;
  }

  /**
   * Clears both view fields so the target no longer holds the views after a reset.
   */
  public static void reset(TaskActivity target) {
    target.imgBack = null;
    target.actListview = null;
  }
}
