/*
 * Fills each list row from a DataItem with an icon and a display name through CommonAdapter's
 * convert hook. Folders keep their full title and get the folder icon. Other items show their
 * title with the last extension removed, and their icon is chosen first by the resource's MIME
 * code and then, for documents, by how the title ends.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.course.bean.DataItem;
import cn.cyronex.iat3.utils.Utils;

import java.util.List;

public class DataListAdapter extends CommonAdapter<DataItem> {

    public DataListAdapter(Context context, List<DataItem> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder helper, DataItem item, Context context) {
        ImageView data_icon = helper.getView(R.id.data_icon);
        TextView data_name = helper.getView(R.id.data_name);
        // 38100: folder
        if (item.getType() == 38100) {
            data_icon.setImageResource(R.drawable.data_dir);
            data_name.setText(item.getTitle());
        } else {
            if (Utils.isNoEmpty(item.getTitle())) {
                // Only a dot after the first character counts, so "notes.v2.pdf" shows as
                // "notes.v2", while ".env" or a title with no dot is shown whole.
                int lastIndex = item.getTitle().lastIndexOf(".");
                data_name.setText(item.getTitle().substring(0, (lastIndex > 0 ? lastIndex : item.getTitle().length())));
            } else {
                data_name.setText(context.getString(R.string.no_name_data));
            }
            // mime types: 3 document, 2 image, 5/4 video/audio
            if (item.getDataResource().getMimeType() == 3) {
                // The endings are checked against the raw title, case-sensitively and without the
                // dot, so "A.PDF" falls through to the generic icon. Because the checks run in
                // order, the first matching branch picks the icon.
                if (item.getTitle().endsWith("doc") || item.getTitle().endsWith("docx")) {
                    data_icon.setImageResource(R.drawable.data_word);
                } else if (item.getTitle().endsWith("xls") || item.getTitle().endsWith("xlsx")) {
                    data_icon.setImageResource(R.drawable.data_excel);
                } else if (item.getTitle().endsWith("ppt") || item.getTitle().endsWith("pptx")) {
                    data_icon.setImageResource(R.drawable.data_ppt);
                } else {
                    if (item.getTitle().endsWith("pdf")) {
                        data_icon.setImageResource(R.drawable.data_pdf);
                    } else {
                        data_icon.setImageResource(R.drawable.other);
                    }
                }
            } else if (item.getDataResource().getMimeType() == 2) {
                data_icon.setImageResource(R.drawable.data_pic);
            } else if (item.getDataResource().getMimeType() == 5 || item.getDataResource().getMimeType() == 4) {
                data_icon.setImageResource(R.drawable.data_video);
            } else {
                data_icon.setImageResource(R.drawable.other);
            }
        }

    }
}
