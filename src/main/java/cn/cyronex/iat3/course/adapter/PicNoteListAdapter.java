/*
 * Renders one lesson's screenshots in a grid, loading each cell from a local file named
 * lessonPath/dataId.data. When that file is missing and the id is positive, it requests the file
 * from the server through MyHttpUtils. After a successful download it redraws, so convert runs
 * again and now finds the file; a failed download deletes the file at that path. showSelect
 * decides whether every cell shows a selection marker, and each item's own selected flag chooses
 * the marker image and the overlay.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PicNoteListAdapter extends CommonAdapter<DataResource> {

    /**
     * While true, every cell shows its selection marker; changed by setShowSelect and applied on
     * the next redraw.
     */
    private boolean showSelect;
    private String lessonPath;
    private IatApplication iApp;
    private Activity context;

    public PicNoteListAdapter(Activity context, List<DataResource> dataResources, int layoutId, boolean showSelect, String lessonPath, IatApplication iApp) {
        super(context, dataResources, layoutId);
        this.showSelect = showSelect;
        this.lessonPath = lessonPath;
        this.iApp = iApp;
        this.context = context;
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    @Override
    public void convert(ViewHolder holder, final DataResource data, Context ctx) {
        ImageView dataImg = holder.getView(R.id.data_img);
        View dataImg2 = holder.getView(R.id.data_img2);
        ImageView selectIcon = holder.getView(R.id.selected_icon);
        File file = new File(lessonPath + "/" + data.getDataId() + "." + data.getData());
        if (file.exists()) {
            // With DiskCacheStrategy.NONE Glide keeps no disk-cache copy and decodes the file each
            // time; the same drawable serves as placeholder and error image.
            Glide.with(iApp.getAppContext())
                    .load(file)
                    .error(R.drawable.s_pic_loading)
                    .placeholder(R.drawable.s_pic_loading)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop().into(dataImg);
        } else if (data.getDataId() > 0) {
            downFile(file, data.getDataId());
        }
        // showSelect only sets the marker's visibility. The image chosen below by the item's
        // selected state overrides the pic_no_choose set here, so a selected item shows
        // pic_no_choosed.
        if (showSelect) {
            selectIcon.setVisibility(View.VISIBLE);
            selectIcon.setImageResource(R.drawable.pic_no_choose);
        } else {
            selectIcon.setVisibility(View.GONE);
        }
        if (data.isSelected()) {
            selectIcon.setImageResource(R.drawable.pic_no_choosed);
            // dataImg2 is shown only over selected items.
            dataImg2.setVisibility(View.VISIBLE);
        } else {
            selectIcon.setImageResource(R.drawable.pic_no_choose);
            dataImg2.setVisibility(View.GONE);
        }
        // Tapping the marker flips this item's selection and redraws the grid.
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.setSelected(!data.isSelected());
                notifyDataSetChanged();
            }
        });
    }

    private void downFile(final File file, long fileId) {
        // Wraps the file id in a FileDownload message; its bytes are packed with request code
        // 200002 by Utils.centerToBytes.
        CommunalProto.FileDownload downloadBean = CommunalProto.FileDownload.newBuilder().setId(fileId).build();
        HashMap<String, Object> map = Utils.centerToBytes(200002, downloadBean.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // The redraw is posted through runOnUiThread, so it runs on the UI thread
                // whichever thread delivers the success callback.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed() {
                // Removes whatever was written at the target path, so file.exists() stays false
                // and a later redraw can request the file again.
                file.delete();
            }
        });
    }
}
