/*
 * Binds Notice items to rows with the title, creator name, a yyyy-MM-dd date and an unread dot.
 * Type 0 notices hide the data text and its divider and give unread ones the back_ground colour.
 * Other types show the data text on white.
 */
package cn.cyronex.iat3.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.course.bean.Notice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeListAdapter extends CommonAdapter<Notice> {
    /**
     * One formatter per adapter, using the default locale and time zone; new Date(long) reads
     * getTime() as epoch milliseconds.
     */
    private SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");

    public NoticeListAdapter(Context context, List<Notice> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Notice notice, Context mContext) {
        TextView contextTv = holder.getView(R.id.notice_data);
        View v = holder.getView(R.id.data_line);
        if(notice.getType() == 0){
            contextTv.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
            if(notice.getReaded() == 1){
                holder.getView(R.id.item_clazz).setBackgroundResource(R.color.white);
            }else {
                holder.getView(R.id.item_clazz).setBackgroundResource(R.color.back_ground);
            }
        }else {
            contextTv.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
            holder.getView(R.id.item_clazz).setBackgroundResource(R.color.white);
        }
        holder.setText(R.id.notice_title,notice.getTitle()).setText(R.id.creater_name,notice.getCreaterName()).
                setText(R.id.notice_time, ymd.format(new Date(notice.getTime()))).
                setText(R.id.notice_data, notice.getType() != 0 ? notice.getData() : mContext.getString(R.string.wj_title));
                // Only readed == 0 shows the dot; for type 0, any value other than 1 still gets
                // the back_ground colour.
                holder.getView(R.id.red_point).setVisibility(notice.getReaded() == 0 ? View.VISIBLE : View.GONE);
    }
}
