/*
 * Renders one statistics row per MemberStatis: the data line gives the member's note count with
 * the average and maximum, the title names the lesson, and the second data view is hidden on every
 * bind.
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

public class MemberNoteListAdapter extends CommonAdapter<MemberStatis> {
    private IatApplication iApp;

    public MemberNoteListAdapter(Context context, List<MemberStatis> mDatas, int layoutId, IatApplication iat) {
        super(context, mDatas, layoutId);
        iApp = iat;
    }

    @Override
    public void convert(ViewHolder helper, MemberStatis item, Context context) {
        // With note counts 1, 3 and 6 the text reads my1 / avg3 / max6, each resource label joined
        // directly to its value and parts split by " / ".
        helper.setText(R.id.data, context.getString(R.string.my) + item.getNoteCnt() + " / " + context.getString(R.string.avg) + item.getAvgNoteCnt() + " / " + context.getString(R.string.max) + item.getMaxNoteCnt());
        helper.getView(R.id.data2).setVisibility(View.GONE);
        TextView textView = helper.getView(R.id.title);
        // Lookup uses the lesson id as a string; a missing lesson shows the lesson label with
        // nothing after it.
        Lesson lesson = Course.current.getLesson(item.getLessonId() + "");
        textView.setText(context.getString(R.string.lesson) + (lesson != null ? lesson.getSeqNum() : ""));
    }
}
