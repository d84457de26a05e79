/*
 * Binds each LessonAskPb record to a list row through CommonAdapter's convert hook, writing the
 * student name into R.id.name and the ask text into R.id.data with chained ViewHolder setText
 * calls.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.proto.CommunalProto;

import java.util.List;

public class DanmuListAdapter extends CommonAdapter<CommunalProto.LessonAskPb> {

    public DanmuListAdapter(Context context, List<CommunalProto.LessonAskPb> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder helper, CommunalProto.LessonAskPb item, Context context) {
        helper.setText(R.id.name, item.getStudentName()).setText(R.id.data, item.getAskContent());
    }
}
