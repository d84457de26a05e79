/*
 * Binds the question list screen's views to the activity's fields and routes clicks on both the
 * back image and the start button to the activity's one click handler, onViewClicked, which tells
 * them apart by view id; reset drops the stored view references.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class QuestionListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.QuestionListActivity target, Object source) {
    View view;
    // findRequiredView looks the id up in source; the quoted text describes this binding for the
    // failure message when the view is missing.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.questionListview = (ListView) finder.findRequiredView(source, R.id.question_listview, "field 'questionListview'");
    target.questionProgressBar = (ProgressBar) finder.findRequiredView(source, R.id.question_progressBar, "field 'questionProgressBar'");
    target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // The start button only gets a listener and is never stored in a field, so reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.start_question, "method 'onViewClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
  }

  /**
   * Only the four stored fields are nulled; listeners set in inject stay on their views.
   */
  public static void reset(cn.cyronex.iat3.course.QuestionListActivity target) {
    target.imgBack = null;
    target.questionListview = null;
    target.questionProgressBar = null;
    target.emptyView = null;
  }
}
