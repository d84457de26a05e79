/*
 * Fills the five view fields of a lesson group row holder from a row view in inject, and nulls
 * every one of them in reset so the holder stops referencing those views.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class LessonVideoListAdapter$GViewHolder$$ViewInjector {
    /**
     * findRequiredView fails when an id is absent from source, and the quoted text names the
     * missing field in that error.
     */
    public static void inject(ButterKnife.Finder finder, final LessonVideoListAdapter.GViewHolder target, Object source) {
        target.lessonNum = (TextView) finder.findRequiredView(source, R.id.lesson_num, "field 'lessonNum'");
        target.roomName = (TextView) finder.findRequiredView(source, R.id.room_name, "field 'roomName'");
        target.date = (TextView) finder.findRequiredView(source, R.id.date, "field 'date'");
        target.periodNum = (TextView) finder.findRequiredView(source, R.id.period_num, "field 'periodNum'");
        target.type2 = (ImageView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    }

    public static void reset(LessonVideoListAdapter.GViewHolder target) {
        target.lessonNum = null;
        target.roomName = null;
        target.date = null;
        target.periodNum = null;
        target.type2 = null;
    }
}
