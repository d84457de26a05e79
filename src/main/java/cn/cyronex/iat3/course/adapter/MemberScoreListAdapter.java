/*
 * Renders one score statistics row per MemberStatis as member, average and maximum percentages,
 * with the title naming the lesson and the second data view hidden on every bind.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.bean.MemberStatis;

import java.util.List;

public class MemberScoreListAdapter extends CommonAdapter<MemberStatis> {
    private IatApplication iApp;

    public MemberScoreListAdapter(Context context, List<MemberStatis> mDatas, int layoutId, IatApplication iat) {
        super(context, mDatas, layoutId);
        iApp = iat;
    }

    @Override
    public void convert(ViewHolder helper, MemberStatis item, Context context) {
        // Each value is followed by a percent sign, so 60, 72 and 90 read as my60% / avg72% /
        // max90% with the resource texts in place of my, avg and max.
        helper.setText(R.id.data, context.getString(R.string.my) + item.getScorePer() + "% / " + context.getString(R.string.avg) + item.getAvgScorePer() + "% / " + context.getString(R.string.max) + item.getMaxScorePer() + "%");
        helper.getView(R.id.data2).setVisibility(View.GONE);
        TextView textView = helper.getView(R.id.title);
        // The lesson id is turned into a string key; an unknown lesson leaves the title as the
        // lesson label alone.
        Lesson lesson = Course.current.getLesson(item.getLessonId() + "");
        textView.setText(context.getString(R.string.lesson) + (lesson != null ? lesson.getSeqNum() : ""));
    }
}
