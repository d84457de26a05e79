/*
 * Feeds a list of words to an adapter-driven view and builds each row as a rounded, outlined blue
 * text tag, with every size converted from dp using the screen density. setData only swaps the
 * list; it does not notify, so the caller must refresh the view itself afterwards.
 */
package cn.cyronex.iat3.own.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The words of an evaluation shown as tags in a FlowViewGroup.
 */
public class MyTagAdapter extends BaseAdapter {

    private final Activity context;
    private List<String> data = new ArrayList<>();

    public MyTagAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        // A null list becomes an empty one, so getCount and getView never see null.
        this.data = data != null ? data : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        // A recycled TextView is reused when given; every style setting below is applied again
        // each time, so a reused view never keeps an old look.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setText(data.get(position));
        tv.setTextSize(13);
        tv.setTextColor(Color.parseColor("#00A2FF"));
        // Padding is converted from dp to px: at a density of 2.0, 10 dp and 4 dp become 20 and 8
        // px.
        int ph = (int) (10 * density), pv = (int) (4 * density);
        tv.setPadding(ph, pv, ph, pv);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(12 * density);
        bg.setStroke((int) density, Color.parseColor("#00A2FF"));
        tv.setBackground(bg);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right margin of 8 dp spaces tags along a row, while top and bottom reuse the
        // vertical padding value.
        lp.setMargins(0, pv, (int) (8 * density), pv);
        tv.setLayoutParams(lp);
        return tv;
    }
}
