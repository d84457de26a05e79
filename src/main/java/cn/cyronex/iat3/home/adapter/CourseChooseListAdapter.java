/*
 * Fills each course-choice row with the bean's getData() text, blue when isChoosed() is true and
 * dark gray otherwise.
 */
package cn.cyronex.iat3.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.home.bean.CourseBean;

import java.util.List;

public class CourseChooseListAdapter extends CommonAdapter<CourseBean> {
    public CourseChooseListAdapter(Context context, List<CourseBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CourseBean courseBean, Context mContext) {
        TextView itemView = holder.getView(R.id.item_tv);
        itemView.setText(courseBean.getData());
        // The colour is set on every bind, so a reused row never keeps the previous item's
        // highlight.
        itemView.setTextColor(Color.parseColor(courseBean.isChoosed() ? "#00A2FF" : "#444444"));
    }
}
