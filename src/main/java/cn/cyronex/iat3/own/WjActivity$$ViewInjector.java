/*
 * Binds WjActivity's views through the ButterKnife Finder. It stores the back image, notice list
 * and empty-state layout in their fields and routes back clicks to onViewClicked. reset nulls
 * those three fields. The activity calls inject after setting its content view.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class WjActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WjActivity target, Object source) {
    View view;
    // This is the only view here that gets a click listener.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // The list and the empty layout are fields only, with no listeners.
    view = finder.findRequiredView(source, R.id.notice_list, "field 'noticeList'");
    target.noticeList = (ListView) view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (LinearLayout) view;
  }

  public static void reset(WjActivity target) {
    target.imgBack = null;
    target.noticeList = null;
    target.emptyView = null;
  }
}
