/*
 * Binds PictureNoteActivity's four views by id and sends clicks on the back image and on the
 * delete text to its single onViewClicked handler. reset clears the same fields again.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class PictureNoteActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.PictureNoteActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout and uses this description
    // string in its error message, so a renamed layout id breaks inject here.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // Both clickable views share one handler, which tells them apart by view id, so a new
    // clickable view also needs a case there.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    target.inputName = (TextView) finder.findRequiredView(source, R.id.input_name, "field 'inputName'");
    target.picGridView = (GridView) finder.findRequiredView(source, R.id.pic_gridView, "field 'picGridView'");
    view = finder.findRequiredView(source, R.id.delete_pic, "field 'deletePic' and method 'onViewClicked'");
    target.deletePic = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Nulls every field that inject assigned, dropping the activity's references to its views.
   */
  public static void reset(cn.cyronex.iat3.course.PictureNoteActivity target) {
    target.imgBack = null;
    target.inputName = null;
    target.picGridView = null;
    target.deletePic = null;
  }
}
