/*
 * Binds a member row with real name, nickname and head image. Images load from a memberHead folder
 * under the user data path when the file is present; otherwise a download starts and the image
 * loads once it finishes. The ImageView's member_img tag holds the path a row is waiting for, so a
 * recycled row ignores downloads meant for an earlier member.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MemberListAdapter extends CommonAdapter<Member> {

    private Activity context;
    private IatApplication iApp;

    public MemberListAdapter(Activity context, List<Member> mDatas, int layoutId, IatApplication iApp) {
        super(context, mDatas, layoutId);
        this.context = context;
        this.iApp = iApp;
    }

    @Override
    public void convert(ViewHolder helper, Member item, Context context) {
        helper.setText(R.id.member_name, Utils.isNoEmpty(item.getTruename()) ? item.getTruename() : "")
                .setText(R.id.member_nickname, Utils.isNoEmpty(item.getNickname()) ? item.getNickname() : "");
        final ImageView imageView = helper.getView(R.id.member_img);
        // Clearing the tag first drops interest in any download still pending for this view from
        // an earlier bind.
        imageView.setTag(R.id.member_img, null);
        // Missing head data or a non-positive data id leaves nothing to fetch, so the default icon
        // is shown and binding ends.
        if (item.getHeadData() == null || item.getHeadData().getDataId() <= 0) {
            Glide.with(iApp.getAppContext()).load(R.drawable.s_default_stu_icon).into(imageView);
            return;
        }
        // The file name is the data id, a dot and getData(); id 42 with data x gives
        // memberHead/42.x under the user data path.
        final File file = new File(iApp.getUserDataPath() + "/memberHead/" + item.getHeadData().getDataId() + "." + item.getHeadData().getData());
        if (file.exists()) {
            // DiskCacheStrategy.NONE keeps Glide from storing a second copy of a file that is
            // already local.
            Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_stu_icon).centerCrop().placeholder(R.drawable.s_default_stu_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } else {
            imageView.setTag(R.id.member_img, file.getPath());
            downFile(file, item.getHeadData().getDataId(), imageView);
        }
    }

    private void downFile(final File file, long sid, final ImageView imageView) {
        HashMap<String, Object> hashMap = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(sid).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, hashMap, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loads only if this view still waits for the same path; a row rebound to
                        // another member meanwhile holds a different or null tag.
                        if (!file.getPath().equals(imageView.getTag(R.id.member_img))) {
                            return;
                        }
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading).placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {
                // Removing the file keeps a leftover from passing the exists check in convert on
                // the next bind.
                file.delete();
            }
        });
    }
}
