/*
 * Binds the web page screen's back and close images, web view and progress bar to the activity,
 * and sends both image clicks to onViewClicked, which tells them apart by view id. reset nulls the
 * same four fields that inject sets.
 */
package cn.cyronex.iat3.home;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class SchoolDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SchoolDetailActivity target, Object source) {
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
    // The web view and progress bar get no listener here; the activity sets up their clients and
    // settings itself.
    target.schoolWv = (WebView) finder.findRequiredView(source, R.id.school_wv, "field 'schoolWv'");
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'onViewClicked'");
    target.close = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    target.progressbar = (ProgressBar) finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
  }

  /**
   * Clears each bound field, so the activity no longer references views from the released layout.
   */
  public static void reset(SchoolDetailActivity target) {
    target.imgBack = null;
    target.schoolWv = null;
    target.close = null;
    target.progressbar = null;
  }
}
