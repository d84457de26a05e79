/*
 * Binds the eleven widgets ViewHolder5 keeps for a video row to views found by id in its layout,
 * and clears them again. inject runs from the holder's constructor through ButterKnife.inject, and
 * reset sets each field to null so the holder drops its view references.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class TaskContentAdapter$ViewHolder5$$ViewInjector {
  /**
   * video_loading is cast to LinearLayout, so the layout must use a LinearLayout or a subclass
   * there, while data_video and data_video2 must be ImageViews. Each id is required: a missing one
   * makes findRequiredView fail with the quoted field name.
   */
  public static void inject(ButterKnife.Finder finder, final TaskContentAdapter.ViewHolder5 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataVideo = (ImageView) finder.findRequiredView(source, R.id.data_video, "field 'dataVideo'");
    target.dataVideo2 = (ImageView) finder.findRequiredView(source, R.id.data_video2, "field 'dataVideo2'");
    target.videoLoading = (LinearLayout) finder.findRequiredView(source, R.id.video_loading, "field 'videoLoading'");
    target.type = (TextView) finder.findRequiredView(source, R.id.type, "field 'type'");
    target.size = (TextView) finder.findRequiredView(source, R.id.size, "field 'size'");
  }

  public static void reset(TaskContentAdapter.ViewHolder5 target) {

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
