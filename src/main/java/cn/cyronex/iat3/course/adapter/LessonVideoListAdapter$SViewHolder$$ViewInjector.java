/*
 * Binds the two text fields of a lesson video row holder by resource id in inject, and nulls both
 * in reset so the holder drops its views.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class LessonVideoListAdapter$SViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final LessonVideoListAdapter.SViewHolder target, Object source) {
        target.videoName = (TextView) finder.findRequiredView(source, R.id.video_name, "field 'videoName'");
        target.videoLen = (TextView) finder.findRequiredView(source, R.id.video_len, "field 'videoLen'");
    }

    public static void reset(LessonVideoListAdapter.SViewHolder target) {
        target.videoName = null;
        target.videoLen = null;
    }
}
