/*
 * Binds the profile screen's layout views to the matching fields of an OwnActivity, and clears
 * them again later. inject looks up each view by its id in the given source and casts it to the
 * field's type. reset sets every one of those fields back to null.
 */
package cn.cyronex.iat3.own;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class OwnActivity$$ViewInjector {
  /**
   * findRequiredView throws, naming the quoted field, when an id is absent from the source, so
   * every field set here is non-null afterwards.
   */
  public static void inject(ButterKnife.Finder finder, final OwnActivity target, Object source) {
    target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imghead = (CircleImageView) finder.findRequiredView(source, R.id.imghead, "field 'imghead'");
    target.stuName = (TextView) finder.findRequiredView(source, R.id.stu_name, "field 'stuName'");
    target.stuId = (TextView) finder.findRequiredView(source, R.id.stu_id, "field 'stuId'");
    target.stuSex = (TextView) finder.findRequiredView(source, R.id.stu_sex, "field 'stuSex'");
    target.stuCollege = (TextView) finder.findRequiredView(source, R.id.stu_college, "field 'stuCollege'");
    target.stuMajor = (TextView) finder.findRequiredView(source, R.id.stu_major, "field 'stuMajor'");
    target.stuClazz = (TextView) finder.findRequiredView(source, R.id.stu_clazz, "field 'stuClazz'");
  }

  public static void reset(OwnActivity target) {
    target.imgBack = null;
    target.imghead = null;
    target.stuName = null;
    target.stuId = null;
    target.stuSex = null;
    target.stuCollege = null;
    target.stuMajor = null;
    target.stuClazz = null;
  }
}
