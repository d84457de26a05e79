/*
 * Renders one sign-in row per MemberStatis: the data line shows when the member signed, the second
 * data view shows the sign type text, and the title names the lesson.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MemberSignListAdapter extends CommonAdapter<MemberStatis> {
    /**
     * Formats in the device's default time zone and locale; the first five characters, year and
     * dash, are cut off when shown.
     */
    private SimpleDateFormat ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private IatApplication iApp;

    public MemberSignListAdapter(Context context, List<MemberStatis> mDatas, int layoutId, IatApplication iat) {
        super(context, mDatas, layoutId);
        iApp = iat;
    }

    @Override
    public void convert(ViewHolder helper, MemberStatis item, Context context) {
        // Shown here, unlike the other statistics adapters, which hide data2.
        helper.getView(R.id.data2).setVisibility(View.VISIBLE);
        // getOnceSign is read as epoch milliseconds; zero or less shows "--" instead of month,
        // day, hour and minute.
        helper.setText(R.id.data, context.getString(R.string.once_sign) + ":" + (item.getOnceSign() > 0 ? ymdhm.format(new Date(item.getOnceSign())).substring(5) : "--")).setText(R.id.data2, item.getSignType(context));
        TextView textView = helper.getView(R.id.title);
        // Lesson lookup by id string; a missing lesson leaves only the lesson label as the title.
        Lesson lesson = Course.current.getLesson(item.getLessonId() + "");
        textView.setText(context.getString(R.string.lesson) + (lesson != null ? lesson.getSeqNum() : ""));
    }
}
