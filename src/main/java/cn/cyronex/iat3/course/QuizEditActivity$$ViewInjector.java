/*
 * Binds QuizEditActivity's views by id through a ButterKnife finder and sends clicks on three of
 * them to the activity's single onViewClicked handler. reset clears the same eight fields again.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.html2.XCRichEditor;

public class QuizEditActivity$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so an id missing from the layout fails here, and the
   * description string labels that failure. Back, submit and add-picture each get a click listener
   * that passes the clicked view on, so onViewClicked can switch on its id.
   */
  public static void inject(ButterKnife.Finder finder, final QuizEditActivity target, Object source) {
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
    target.addType = (TextView) finder.findRequiredView(source, R.id.add_type, "field 'addType'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onViewClicked'");
    target.submit = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    target.presentTop = (RelativeLayout) finder.findRequiredView(source, R.id.present_top, "field 'presentTop'");
    target.questionTitle = (EditText) finder.findRequiredView(source, R.id.question_title, "field 'questionTitle'");
    target.questionLabel = (EditText) finder.findRequiredView(source, R.id.question_label, "field 'questionLabel'");
    target.richEdit = (XCRichEditor) finder.findRequiredView(source, R.id.richEdit, "field 'richEdit'");
    view = finder.findRequiredView(source, R.id.add_pic, "field 'addPic' and method 'onViewClicked'");
    target.addPic = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Nulls each field that inject set. It does not detach the click listeners, so they stay on the
   * views.
   */
  public static void reset(QuizEditActivity target) {
    target.imgBack = null;
    target.addType = null;
    target.submit = null;
    target.presentTop = null;
    target.questionTitle = null;
    target.questionLabel = null;
    target.richEdit = null;
    target.addPic = null;
  }
}
