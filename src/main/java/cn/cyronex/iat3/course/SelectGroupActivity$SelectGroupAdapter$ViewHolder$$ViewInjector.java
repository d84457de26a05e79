/*
 * Fills a group row holder's six views by looking each id up in the given row source, so the
 * adapter can reuse a row through its holder. reset sets all six fields back to null.
 */
package cn.cyronex.iat3.course;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class SelectGroupActivity$SelectGroupAdapter$ViewHolder$$ViewInjector
{
    public static void inject(final ButterKnife.Finder finder, final SelectGroupActivity.SelectGroupAdapter.ViewHolder target, Object source)
    {
        // Every lookup is required, so the group_item layout must contain each of these ids or
        // injection fails naming the quoted field.
        target.groupId = (TextView) finder.findRequiredView(source, R.id.group_id, "field 'groupId'");
        target.haveNum = (TextView) finder.findRequiredView(source, R.id.have_num, "field 'haveNum'");
        target.haveNum2 = (TextView) finder.findRequiredView(source, R.id.have_num2, "field 'haveNum2'");
        target.reLayoutJdt = (RelativeLayout) finder.findRequiredView(source, R.id.re_layout_jdt, "field 'reLayoutJdt'");
        target.names = (TextView) finder.findRequiredView(source, R.id.names, "field 'names'");
        target.join = (TextView) finder.findRequiredView(source, R.id.join, "field 'join'");
    }

    public static void reset(SelectGroupActivity.SelectGroupAdapter.ViewHolder target)
    {
        target.groupId = null;
        target.haveNum = null;
        target.haveNum2 = null;
        target.reLayoutJdt = null;
        target.names = null;
        target.join = null;
    }
}
