/*
 * Fills a self-evaluation row with the course, dimension and title. It shows the assessment period
 * as a start~end date range and always uses the same marker drawable.
 */
package cn.cyronex.iat3.own.adapter;

import android.app.Activity;
import android.content.Context;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.own.bean.OwnEvaluateBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OwnEvaluateListAdapter extends CommonAdapter<OwnEvaluateBean> {

    /**
     * Shared by every row of this adapter, with the same default-zone formatting as the other
     * evaluation list.
     */
    private SimpleDateFormat ymd = new SimpleDateFormat("yyyy/MM/dd");

    public OwnEvaluateListAdapter(Activity context, List<OwnEvaluateBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, OwnEvaluateBean item, Context context) {
        // Only the first period is shown: startTime and sumartyEndTime, both treated as epoch
        // milliseconds and joined as "label:yyyy/MM/dd~yyyy/MM/dd"; startTime2 and sumartyEndTime2
        // are not read here.
        helper.setText(R.id.course_name, item.getCourseName())
                .setText(R.id.end_time, context.getString(R.string.assess_date) + ":" + ymd.format(new Date(item.getStartTime())) + '~' + ymd.format(new Date(item.getSumartyEndTime())))
                .setText(R.id.tea_name, item.getDimensionName())
                .setText(R.id.type, item.getTitle());
        // Still set on every bind so that reused rows get a known background.
        helper.getView(R.id.red_view).setBackgroundResource(R.drawable.s_red_point_shape2);
    }
}
