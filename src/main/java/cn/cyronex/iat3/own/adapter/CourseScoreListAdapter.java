/*
 * Binds one CourseScore to a recycled list row through the CommonAdapter/ViewHolder helpers.
 * Course type 18001 gets a credit block, an end-type badge and a got score with the score suffix;
 * any other type hides both and shows the got score as a percentage.
 */
package cn.cyronex.iat3.own.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.own.bean.CourseScore;

import java.util.List;

public class CourseScoreListAdapter extends CommonAdapter<CourseScore> {

    public CourseScoreListAdapter(Context context, List<CourseScore> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, CourseScore item, Context context) {
        helper.setText(R.id.course_name, item.getCourseName()).setText(R.id.course_teacher, item.getTeacher());
        // Course type 18001 decides this badge and, below, which layout branch runs; the value
        // comes from CourseScore's constructor as the enum's wire number.
        helper.getView(R.id.course_type).setVisibility(item.getCourseType() == 18001 ? View.VISIBLE : View.GONE);
        TextView course_jieyeTv = helper.getView(R.id.course_jieye);
        TextView got_Lv = helper.getView(R.id.got_lv);
        TextView xuefenTv = helper.getView(R.id.xuefen);
        TextView yjsLabel = helper.getView(R.id.yjs_label);
        LinearLayout xuefenLayout = helper.getView(R.id.xuefen_layout);
        TextView jiesu = helper.getView(R.id.chengji);
        // Visibility is set on every bind because rows are reused, and a stale VISIBLE label would
        // otherwise carry over to another course.
        yjsLabel.setVisibility(item.isYjsLabel() ? View.VISIBLE : View.GONE);
        if (item.getCourseType() == 18001) {
            course_jieyeTv.setVisibility(item.getEndType() == 20001 ? View.VISIBLE : View.GONE);
            xuefenLayout.setVisibility(View.VISIBLE);
            xuefenTv.setText(item.getScore() + context.getString(R.string.score));
            jiesu.setText(context.getString(R.string.end_score));
            got_Lv.setText(item.getGotScore() + context.getString(R.string.score));
        } else {
            // This branch must undo everything the 18001 branch turns on, or a reused row keeps
            // the credit block and end badge; for example, got score 85 renders as "85%".
            xuefenLayout.setVisibility(View.GONE);
            course_jieyeTv.setVisibility(View.GONE);
            jiesu.setText(context.getString(R.string.score_per));
            got_Lv.setText(item.getGotScore() + "%");
        }
    }
}
