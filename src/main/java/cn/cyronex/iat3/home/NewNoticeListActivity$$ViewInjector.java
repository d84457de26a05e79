/*
 * Binds the notice list screen's views to the activity's fields and sends clicks on the back image
 * and the three filter tabs to one method, onViewClicked, which tells them apart by view id.
 * inject has to run after the activity's layout is set, because findRequiredView looks each id up
 * in source. The quoted text names the field in the error ButterKnife raises when an id is
 * missing.
 */
package cn.cyronex.iat3.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewNoticeListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewNoticeListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    // Only the list view is bound here, with no listener; its item clicks are set up by the
    // activity itself.
    target.noticeListview = (ListView) finder.findRequiredView(source, R.id.notice_listview, "field 'noticeListview'");
    view = finder.findRequiredView(source, R.id.all, "field 'all' and method 'onViewClicked'");
    target.all = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.notice, "field 'notice' and method 'onViewClicked'");
    target.notice = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.wenjuan, "field 'wenjuan' and method 'onViewClicked'");
    target.wenjuan = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Nulls every field that inject set, so the activity stops holding its views.
   */
  public static void reset(NewNoticeListActivity target) {
    target.imgBack = null;
    target.noticeListview = null;
    target.all = null;
    target.notice = null;
    target.wenjuan = null;
  }
}
