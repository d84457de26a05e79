/*
 * Binds AboutActivity's views by id. ButterKnife.inject reaches the inject method here, which
 * looks up each required view in the source, stores it in the activity's field, and sends clicks
 * on the back image and the two text links to the activity's onClick. The reset method clears the
 * four fields.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class AboutActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
		View view;
		// findRequiredView fails when the id is absent, and the description string names the field
		// and method in that error.
		view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
		target.imgBack = (ImageView) view;
		view.setOnClickListener(
				new View.OnClickListener() {
					@Override public void onClick(
							View v) {
						target.onClick(v);
					}
				});
		// textView2 is only stored in its field and gets no click listener.
		target.textView2 = (TextView) finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
		view = finder.findRequiredView(source, R.id.xieyi, "field 'xieyi' and method 'onClick'");
		target.xieyi = (TextView) view;
		view.setOnClickListener(
				new View.OnClickListener() {
					@Override public void onClick(
							View v) {
						target.onClick(v);
					}
				});
		view = finder.findRequiredView(source, R.id.yinsi, "field 'yinsi' and method 'onClick'");
		target.yinsi = (TextView) view;
		view.setOnClickListener(
				new View.OnClickListener() {
					@Override public void onClick(
							View v) {
						target.onClick(v);
					}
				});
	}

	public static void reset(AboutActivity target) {
		// Nulling the fields releases the activity's references, but the click listeners already
		// set on the views stay in place.
		target.imgBack = null;
		target.textView2 = null;
		target.xieyi = null;
		target.yinsi = null;
	}
}
