/*
 * Binds the preview activity's back image and video player from the given source by resource id,
 * and routes a click on the back image to the activity's onViewClicked; reset clears both fields
 * again.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

import com.dueeeke.videoplayer.player.VideoView;

public class VidoePreViewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.VidoePreViewActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // The listener holds the final target, so each click calls onViewClicked on the activity that
    // was injected.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked();
        }
      });
    target.actDataVideo = (VideoView) finder.findRequiredView(source, R.id.act_data_video, "field 'actDataVideo'");
  }

  public static void reset(cn.cyronex.iat3.course.VidoePreViewActivity target) {
    target.imgBack = null;
    target.actDataVideo = null;
  }
}
