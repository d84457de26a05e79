/*
 * Binds each SubjectBean to its row by writing the subject name into the course_name text view; no
 * other view state is touched.
 */
package cn.cyronex.iat3.home.adapter;

import android.content.Context;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.home.bean.SubjectBean;

import java.util.List;

public class CourseSubjectAdapter extends CommonAdapter<SubjectBean> {
    public CourseSubjectAdapter(Context context, List<SubjectBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, SubjectBean subjectBean, Context mContext) {
        holder.setText(R.id.course_name,subjectBean.getSubjectName());
    }
}
