/*
 * Binds the fourteen views of an ActListAdapter.ViewHolder2 row: title, score, favorite and icon
 * images, a data image, six option images A to F, a submit label, the option container and a
 * correctness label; reset nulls all fourteen.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ActListAdapter$ViewHolder2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ActListAdapter.ViewHolder2 target, Object source) {
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.got_score, "field 'gotScore'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataImg = (ImageView) finder.findRequiredView(source, R.id.data_img, "field 'dataImg'");
    // The six option images are each bound to their own required id, so a layout for this row must
    // supply every one of optionA through optionF.
    target.optionA = (ImageView) finder.findRequiredView(source, R.id.optionA, "field 'optionA'");
    target.optionB = (ImageView) finder.findRequiredView(source, R.id.optionB, "field 'optionB'");
    target.optionC = (ImageView) finder.findRequiredView(source, R.id.optionC, "field 'optionC'");
    target.optionD = (ImageView) finder.findRequiredView(source, R.id.optionD, "field 'optionD'");
    target.optionE = (ImageView) finder.findRequiredView(source, R.id.optionE, "field 'optionE'");
    target.optionF = (ImageView) finder.findRequiredView(source, R.id.optionF, "field 'optionF'");
    target.submit = (TextView) finder.findRequiredView(source, R.id.submit, "field 'submit'");
    target.optionLayout = (LinearLayout) finder.findRequiredView(source, R.id.option_layout, "field 'optionLayout'");
    // The field correct is bound from the id correct_tv; the names differ, so renaming either side
    // means checking the other.
    target.correct = (TextView) finder.findRequiredView(source, R.id.correct_tv, "field 'correct'");
  }

  /**
   * Reset clears the fields in the same order inject set them, so afterwards every view reference
   * held by the holder is null.
   */
  public static void reset(ActListAdapter.ViewHolder2 target) {
    target.numTitle = null;
    target.gotScore = null;
    target.favorite = null;
    target.icons = null;
    target.dataImg = null;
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
