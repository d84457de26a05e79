/*
 * Binds MemberCountListActivity's views from a finder source. inject looks up each required view
 * by id, casts it into the matching target field, and makes a click on the back image call
 * onViewClicked. reset nulls those same four fields, so the target keeps no view references after
 * unbinding.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class MemberCountListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MemberCountListActivity target, Object source) {
    View view;
    // The description string names the field and the method, and it is used in the error reported
    // when the id is absent from source.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onViewClicked();
        }
      });
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.dataList = (ListView) finder.findRequiredView(source, R.id.data_list, "field 'dataList'");
    target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  public static void reset(MemberCountListActivity target) {
    target.imgBack = null;
    target.title = null;
    target.dataList = null;
    target.emptyView = null;
  }
}
