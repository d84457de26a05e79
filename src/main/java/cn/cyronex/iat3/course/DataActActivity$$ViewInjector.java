/*
 * Binds the views of DataActActivity's layout to its fields and routes taps on the question area
 * to the activity's onViewClicked. The reset method undoes the binding by clearing the same
 * fields.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.view.MyWebView;

import com.dueeeke.videoplayer.player.VideoView;

public class DataActActivity$$ViewInjector {
  /**
   * Looks up each view by id through the finder and casts it to the field's type. findRequiredView
   * is given a description of the field so that a missing view can be reported. The click listener
   * holds the final target, so taps reach the activity that was passed to this call.
   */
  public static void inject(ButterKnife.Finder finder, final DataActActivity target, Object source) {
    View view;
    target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.inputName = (TextView) finder.findRequiredView(source, R.id.input_name, "field 'inputName'");
    target.favorite3 = (ImageView) finder.findRequiredView(source, R.id.favorite3, "field 'favorite3'");
    target.questionCnt = (TextView) finder.findRequiredView(source, R.id.question_cnt, "field 'questionCnt'");
    // One lookup serves both the field and the click binding, and the description names both of
    // them.
    view = finder.findRequiredView(source, R.id.question_bg, "field 'questionBg' and method 'onViewClicked'");
    target.questionBg = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.presentTop = (RelativeLayout) finder.findRequiredView(source, R.id.present_top, "field 'presentTop'");
    target.actTitle = (TextView) finder.findRequiredView(source, R.id.act_title, "field 'actTitle'");
    target.actDataText = (TextView) finder.findRequiredView(source, R.id.act_data_text, "field 'actDataText'");
    target.actDataIv = (ImageView) finder.findRequiredView(source, R.id.act_data_iv, "field 'actDataIv'");
    target.player = (VideoView) finder.findRequiredView(source, R.id.player, "field 'player'");
    target.dataWv = (MyWebView) finder.findRequiredView(source, R.id.data_wv, "field 'dataWv'");
  }

  /**
   * Sets every field that inject filled back to null, so the activity no longer holds those views.
   */
  public static void reset(DataActActivity target) {
    target.imgBack = null;
    target.inputName = null;
    target.favorite3 = null;
    target.questionCnt = null;
    target.questionBg = null;
    target.presentTop = null;
    target.actTitle = null;
    target.actDataText = null;
    target.actDataIv = null;
    target.player = null;
    target.dataWv = null;
  }
}
