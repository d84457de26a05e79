/*
 * Binds NewChatListActivity's back image and list view from source and casts each to its field
 * type. Clicks on the back image are forwarded to target.onViewClicked. reset nulls both fields
 * but leaves the listener on the view.
 */
package cn.cyronex.iat3.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewChatListActivity$$ViewInjector {
  /**
   * Both ids are required; if either is missing, the lookup fails.
   */
  public static void inject(ButterKnife.Finder finder, final NewChatListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.courseListview = (ListView) finder.findRequiredView(source, R.id.course_listview, "field 'courseListview'");
  }

  public static void reset(NewChatListActivity target) {
    target.imgBack = null;
    target.courseListview = null;
  }
}
