/*
 * Fills an evaluation row with course, person and plan names and a due date, and colours a marker
 * by the item's read flag.
 */
package cn.cyronex.iat3.own.adapter;

import android.app.Activity;
import android.content.Context;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.own.bean.EvaluateBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EvaluateListAdapter extends CommonAdapter<EvaluateBean> {

    /**
     * One formatter per adapter is reused for every row and uses the device's default time zone.
     */
    private SimpleDateFormat ymd = new SimpleDateFormat("yyyy/MM/dd");

    public EvaluateListAdapter(Activity context, List<EvaluateBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, EvaluateBean item, Context context) {
        // The end time is passed to new Date(long), so it must be epoch milliseconds; the text
        // reads like "label:yyyy/MM/dd".
        helper.setText(R.id.course_name, item.getCourseName())
                .setText(R.id.end_time, context.getString(R.string.by_date) + ':' + ymd.format(new Date(item.getEndTime())))
                .setText(R.id.tea_name, item.getPersonName())
                .setText(R.id.type, item.getPlanName());
        // A read value of 0 picks the first marker drawable, and any other value picks the second,
        // so each bind resets the background of a reused row.
        helper.getView(R.id.red_view).setBackgroundResource(item.getContent().getReaded() == 0 ? R.drawable.s_red_point_shape : R.drawable.s_red_point_shape2);

    }
}
