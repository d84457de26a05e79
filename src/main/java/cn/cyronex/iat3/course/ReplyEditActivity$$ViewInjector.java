/*
 * Binds the reply editor layout's views to ReplyEditActivity's fields. Clicks on the back, submit
 * and add-picture views all go to the one onViewClicked handler, which tells them apart by view
 * id. Each view is looked up as required, so a missing id fails at injection. reset clears the
 * same four fields.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.html2.XCRichEditor;


public class ReplyEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReplyEditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onViewClicked'");
    target.submit = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The rich editor gets no click listener here; the activity sets its callbacks itself in
    // onCreate.
    target.richEdit = (XCRichEditor) finder.findRequiredView(source, R.id.richEdit, "field 'richEdit'");
    view = finder.findRequiredView(source, R.id.add_pic, "field 'addPic' and method 'onViewClicked'");
    target.addPic = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls every injected field so the views are no longer referenced after unbinding.
   */
  public static void reset(ReplyEditActivity target) {
    target.imgBack = null;
    target.submit = null;
    target.richEdit = null;
    target.addPic = null;
  }
}
