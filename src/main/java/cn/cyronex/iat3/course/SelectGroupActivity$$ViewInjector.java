/*
 * Binds the select-group screen's back arrow, group list and lesson layout from the given source
 * into the activity's fields. It also makes back-arrow clicks call onViewClicked with the clicked
 * view. reset sets the same three fields back to null.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class SelectGroupActivity$$ViewInjector
{
    public static void inject(final ButterKnife.Finder finder, final cn.cyronex.iat3.course.SelectGroupActivity target, Object source)
    {
        View view;
        // Each lookup is required, so the layout must hold all three ids or injection fails with
        // the quoted field description.
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) (view);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        target.groupList = (ListView) finder.findRequiredView(source, R.id.group_list, "field 'groupList'");
        target.lessonLayout = (LinearLayout) finder.findRequiredView(source, R.id.lesson_layout, "field 'lessonLayout'");
    }

    public static void reset(cn.cyronex.iat3.course.SelectGroupActivity target)
    {
        target.imgBack = null;
        target.groupList = null;
        target.lessonLayout = null;
    }
}
