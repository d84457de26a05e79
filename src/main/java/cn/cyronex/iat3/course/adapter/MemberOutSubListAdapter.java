/*
 * Renders one submission statistics row per MemberStatis as member, average and maximum
 * percentages, titled by the item's date, with the second data view hidden.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;
import android.view.View;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.course.bean.MemberStatis;
import cn.cyronex.iat3.utils.Utils;

import java.util.List;

public class MemberOutSubListAdapter extends CommonAdapter<MemberStatis> {

    public MemberOutSubListAdapter(Context context, List<MemberStatis> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder helper, MemberStatis item, Context context) {
        // Values get a percent sign each, e.g. 50, 70 and 100 read as my50% / avg70% / max100%;
        // the title falls back to empty text when Utils.isNoEmpty rejects the date.
        helper.setText(R.id.data, context.getString(R.string.my) + item.getSubPer() + "% / " + context.getString(R.string.avg) + item.getAvgSubPer() + "% / " + context.getString(R.string.max) + item.getMaxSubPer() + "%")
                .setText(R.id.title, Utils.isNoEmpty(item.getDate()) ? item.getDate() : "");
        helper.getView(R.id.data2).setVisibility(View.GONE);
    }
}
