/*
 * Shows a list of strings, putting each one into the item_tv text view of the row layout that is
 * passed through to CommonAdapter.
 */
package cn.cyronex.iat3.adapter;

import android.content.Context;

import cn.cyronex.iat3.R;

import java.util.List;

public class UpdateContentListAdapter extends CommonAdapter<String> {

    public UpdateContentListAdapter(Context context, List<String> datas, int loayoutIiId) {
        super(context, datas, loayoutIiId);
    }

    @Override
    public void convert(ViewHolder helper, String item, Context context) {
        helper.setText(R.id.item_tv, item);
    }
}
