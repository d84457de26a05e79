/*
 * Binds the test list screen's back arrow and list view into the activity's fields and makes
 * back-arrow clicks call the no-argument onViewClicked; reset nulls both fields.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class StuTestListActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final StuTestListActivity target, Object source) {
    View view;
    // A missing img_back or test_listview id makes the required lookup fail, naming the quoted
    // field.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked();
        }
      });
    target.testListview = (ListView) finder.findRequiredView(source, R.id.test_listview, "field 'testListview'");
  }

  public static void reset(StuTestListActivity target) {
    target.imgBack = null;
    target.testListview = null;
  }
}
