/*
 * Shows each TimeBean's date string as month and day with localized unit words, blue when chosen
 * and gray otherwise.
 */
package cn.cyronex.iat3.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.home.bean.TimeBean;

import java.util.List;

public class TimeListAdapter extends CommonAdapter<TimeBean> {
    public TimeListAdapter(Context context, List<TimeBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, TimeBean timeBean, Context mContext) {
        TextView itemView = holder.getView(R.id.item_tv);
        // Characters 5–6 become the month and everything from index 8 onward the day, so the value
        // must follow a yyyy-MM-dd layout; shorter strings make substring throw.
        itemView.setText(timeBean.getData().substring(5,7)+mContext.getString(R.string.month)+timeBean.getData().substring(8)+mContext.getString(R.string.day));
        itemView.setTextColor(Color.parseColor(timeBean.isChoosed() ? "#00A2FF" : "#444444"));
    }
}
