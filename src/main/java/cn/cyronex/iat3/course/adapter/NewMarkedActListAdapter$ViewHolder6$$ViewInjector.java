/*
 * Binds the ViewHolder6 row's views to holder fields by resource id and nulls them on reset.
 * Besides the shared header views it binds two image views, a LinearLayout and two text views.
 * inject must run on the inflated row before any field is read.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewMarkedActListAdapter$ViewHolder6$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewMarkedActListAdapter.ViewHolder6 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataVideo = (ImageView) finder.findRequiredView(source, R.id.data_video, "field 'dataVideo'");
    target.dataVideo2 = (ImageView) finder.findRequiredView(source, R.id.data_video2, "field 'dataVideo2'");
    // The cast means the view with this id must be a LinearLayout or a subclass of it, or inject
    // throws a ClassCastException.
    target.videoLoading = (LinearLayout) finder.findRequiredView(source, R.id.video_loading, "field 'videoLoading'");
    target.type = (TextView) finder.findRequiredView(source, R.id.type, "field 'type'");
    target.size = (TextView) finder.findRequiredView(source, R.id.size, "field 'size'");
  }

  /**
   * Clears all eleven fields that inject set, including the layout reference.
   */
  public static void reset(NewMarkedActListAdapter.ViewHolder6 target) {
    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.dataVideo = null;
    target.dataVideo2 = null;
    target.videoLoading = null;
    target.type = null;
    target.size = null;
  }
}
