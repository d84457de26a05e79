/*
 * Binds fifteen views of an ActListAdapter.ViewHolder5 row, the largest set here: the same title,
 * score, favorite, icon, six option images, submit, option container and correct_tv label as
 * ViewHolder2, but with a VideoView and a loading LinearLayout in place of ViewHolder2's data
 * image; reset nulls all fifteen.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

import com.dueeeke.videoplayer.player.VideoView;

public class ActListAdapter$ViewHolder5$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActListAdapter.ViewHolder5 target, Object source) {
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.got_score, "field 'gotScore'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    // The cast means the data_video view in this row's layout must be that VideoView class; any
    // other view type fails the cast during injection.
    target.dataVideo = (VideoView) finder.findRequiredView(source, R.id.data_video, "field 'dataVideo'");
    target.videoLoading = (LinearLayout) finder.findRequiredView(source, R.id.video_loading, "field 'videoLoading'");
    target.optionA = (ImageView) finder.findRequiredView(source, R.id.optionA, "field 'optionA'");
    target.optionB = (ImageView) finder.findRequiredView(source, R.id.optionB, "field 'optionB'");
    target.optionC = (ImageView) finder.findRequiredView(source, R.id.optionC, "field 'optionC'");
    target.optionD = (ImageView) finder.findRequiredView(source, R.id.optionD, "field 'optionD'");
    target.optionE = (ImageView) finder.findRequiredView(source, R.id.optionE, "field 'optionE'");
    target.optionF = (ImageView) finder.findRequiredView(source, R.id.optionF, "field 'optionF'");
    target.submit = (TextView) finder.findRequiredView(source, R.id.submit, "field 'submit'");
    target.optionLayout = (LinearLayout) finder.findRequiredView(source, R.id.option_layout, "field 'optionLayout'");
    target.correct = (TextView) finder.findRequiredView(source, R.id.correct_tv, "field 'correct'");
  }

  /**
   * Nulling dataVideo only drops the holder's reference; nothing here stops or releases the
   * player.
   */
  public static void reset(ActListAdapter.ViewHolder5 target) {
    target.numTitle = null;
    target.gotScore = null;
    target.favorite = null;
    target.icons = null;
    target.dataVideo = null;
    target.videoLoading = null;
    target.optionA = null;
    target.optionB = null;
    target.optionC = null;
    target.optionD = null;
    target.optionE = null;
    target.optionF = null;
    target.submit = null;
    target.optionLayout = null;
    target.correct = null;
  }
}
