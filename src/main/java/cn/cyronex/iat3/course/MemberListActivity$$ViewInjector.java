/*
 * Binds the back-button image and the member list from the inflated layout to MemberListActivity's
 * fields, and forwards back-button clicks to onViewClicked. inject has to run after the content
 * view is set, because each view is looked up by id in source, and reset clears both fields again.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class MemberListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.MemberListActivity target, Object source) {
        View view = null;
        // findRequiredView is given a description of this binding, which names the field and
        // method if the id is not found.
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.memberList = (ListView) finder.findRequiredView(source, R.id.member_list, "field 'memberList'");
    }

    public static void reset(cn.cyronex.iat3.course.MemberListActivity target) {
        target.imgBack = null;
        target.memberList = null;
    }
}
