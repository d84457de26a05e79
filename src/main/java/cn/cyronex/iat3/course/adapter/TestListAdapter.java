/*
 * Fills each test row with the score as a percentage, the time formatted as yyyy-MM-dd HH:mm, and
 * the time used followed by a minute label.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.proto.StudentProto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestListAdapter extends CommonAdapter<StudentProto.TestPb> {

    private SimpleDateFormat ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public TestListAdapter(Context context, List<StudentProto.TestPb> testPbs, int layoutId) {
        super(context, testPbs, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, StudentProto.TestPb testPb, Context ctx) {
        holder.setText(R.id.score, testPb.getScore() + "%")
                .setText(R.id.time, ymdhm.format(new Date(testPb.getTime())))
                .setText(R.id.use_time, testPb.getUseTime() + ctx.getString(R.string.minute));
    }
}
