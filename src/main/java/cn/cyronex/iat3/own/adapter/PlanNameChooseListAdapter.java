/*
 * Renders one selectable plan name per row, coloured by its chosen flag.
 */
package cn.cyronex.iat3.own.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.own.bean.PlanNameBean;

import java.util.List;

public class PlanNameChooseListAdapter extends CommonAdapter<PlanNameBean> {
    public PlanNameChooseListAdapter(Context context, List<PlanNameBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PlanNameBean item, Context mContext) {
        TextView textView = helper.getView(R.id.item_tv);
        textView.setText(item.getData());
        // Colour is set in both cases because rows are reused; a chosen item gets the blue value
        // and any other gets the grey one, parsed from the hex strings each bind.
        textView.setTextColor(Color.parseColor(item.isChoosed() ? "#00A2FF" : "#444444"));
    }

}
