/*
 * Binds twelve view fields of a ViewHolder5, the largest set in this group, by resource id, and
 * reset clears them. After the six shared lookups it takes two image views, a LinearLayout under
 * video_loading, and the type, size and reback text views. Because findRequiredView is used
 * throughout, every one of these ids must be present in source.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class UnderActAdapter$ViewHolder5$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnderActAdapter.ViewHolder5 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataVideo = (ImageView) finder.findRequiredView(source, R.id.data_video, "field 'dataVideo'");
    target.dataVideo2 = (ImageView) finder.findRequiredView(source, R.id.data_video2, "field 'dataVideo2'");
    // videoLoading is the only binding in this group cast to LinearLayout, so a different
    // container type under that id fails the cast.
    target.videoLoading = (LinearLayout) finder.findRequiredView(source, R.id.video_loading, "field 'videoLoading'");
    target.type = (TextView) finder.findRequiredView(source, R.id.type, "field 'type'");
    target.size = (TextView) finder.findRequiredView(source, R.id.size, "field 'size'");
    target.reback = (TextView) finder.findRequiredView(source, R.id.reback, "field 'reback'");
  }

  /**
   * Nulls all twelve fields, including both video images and the loading layout.
   */
  public static void reset(UnderActAdapter.ViewHolder5 target) {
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
    target.reback = null;
  }
}
