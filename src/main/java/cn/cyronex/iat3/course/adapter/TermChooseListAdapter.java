/*
 * Lists terms by name, coloring the chosen term #00A2FF and every other term #444444.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.course.bean.TermBean;

import java.util.List;

public class TermChooseListAdapter extends CommonAdapter<TermBean> {

    public TermChooseListAdapter(Context context, List<TermBean> termBeen, int layoutId) {
        super(context, termBeen, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, TermBean term, Context ctx) {
        TextView textView = holder.getView(R.id.item_tv);
        textView.setText(term.getName());
        // Each bind sets the color either way, so recycled rows never keep a previous term's
        // highlight.
        textView.setTextColor(Color.parseColor(term.isChoosed() ? "#00A2FF" : "#444444"));
    }
}
