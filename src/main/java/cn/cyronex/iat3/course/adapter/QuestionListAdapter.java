/*
 * Fills each question row with its title, creator nickname, creation date, praise count and
 * comment count.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.bean.Question;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuestionListAdapter extends CommonAdapter<Question> {

    private SimpleDateFormat ymd;
    private Calendar currDate = Calendar.getInstance();

    public QuestionListAdapter(Context context, List<Question> questions, int layoutId) {
        super(context, questions, layoutId);
        currDate.setTime(Calendar.getInstance().getTime());
        // Dates use the device's default time zone; question.getTime() is taken as epoch
        // milliseconds by new Date(long).
        ymd = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public void convert(ViewHolder holder, Question question, Context ctx) {
        holder.setText(R.id.question_title, question.getTitle())
                .setText(R.id.name, question.getCreaterNickname())
                .setText(R.id.time, ymd.format(new Date(question.getTime())))
                .setText(R.id.parise_cnt, "" + question.getPariseCnt())
                .setText(R.id.comment_cnt, "" + question.getCommentCnt());
    }
}
