/*
 * Binds the teacher detail screen's portrait, name, two note texts and back image to the activity,
 * and sends back-image clicks to onViewClicked. reset nulls the same five fields that inject sets.
 */
package cn.cyronex.iat3.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class TeacherDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TeacherDetailActivity target, Object source) {
    View view;
    // These four views get no listener; only the back image reacts to clicks.
    target.teacherHead = (ImageView) finder.findRequiredView(source, R.id.teacher_head, "field 'teacherHead'");
    target.teacherName = (TextView) finder.findRequiredView(source, R.id.teacher_name, "field 'teacherName'");
    target.teacherNote1 = (TextView) finder.findRequiredView(source, R.id.teacher_note1, "field 'teacherNote1'");
    target.teacherNote2 = (TextView) finder.findRequiredView(source, R.id.teacher_note2, "field 'teacherNote2'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          // The clicked view is not passed on because the activity's onViewClicked takes no
          // argument.
          target.onViewClicked();
        }
      });
  }

  public static void reset(TeacherDetailActivity target) {
    target.teacherHead = null;
    target.teacherName = null;
    target.teacherNote1 = null;
    target.teacherNote2 = null;
    target.imgBack = null;
  }
}
