/*
 * Fills each comment row with the creator's nickname, the date and the text, then loads the
 * creator's avatar. The avatar is kept as a file under the user data path: an existing file is
 * shown at once, while a missing one shows the default icon and is downloaded, after which the
 * callback loads it on the UI thread. The ImageView's tag, keyed by R.id.head, records which file
 * a reused row is waiting for, so a late download cannot paint into a row now showing another
 * comment.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.course.bean.Comment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommentListAdapter extends CommonAdapter<Comment> {

    /**
     * Formats comment times as a date only; new Date reads the value as milliseconds since the
     * epoch, so getTime must be in milliseconds.
     */
    private SimpleDateFormat ymd;

    private Activity context;
    private IatApplication iApp;

    public CommentListAdapter(Activity context, List<Comment> mDatas, int itemLayoutId, IatApplication iApp) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.iApp = iApp;
        ymd = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public void convert(ViewHolder holder, Comment comment, Context context) {

        holder.setText(R.id.name, comment.getCreaterNickname())
                .setText(R.id.time, ymd.format(new Date(comment.getTime())))
                .setText(R.id.data, comment.getData())
        ;

        //中心学员头像下载及加载
        ImageView circleImageView = holder.getView(R.id.head);
        // Clearing the tag first means a download still pending for this reused view no longer
        // matches, so its callback skips the view.
        circleImageView.setTag(R.id.head, null);
        if (comment.getCreaterHead() != null && comment.getCreaterHead().getDataId() > 0) {

            // For example, dataId 42 with data value png gives the path
            // userDataPath/qesData/42.png.
            File f = new File(iApp.getUserDataPath() + "/qesData/" + comment.getCreaterHead().getDataId() + "." + comment.getCreaterHead().getData());
            if (f.exists()) {//文件存在,直接加载
                Glide.with(iApp.getAppContext())
                        .load(f)
                        .error(R.drawable.s_default_stu_icon)
                        .placeholder(R.drawable.s_default_stu_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(circleImageView);
            } else {

                Glide.with(iApp.getAppContext()).load(R.drawable.s_default_stu_icon).into(circleImageView);
                downFile(f, comment.getCreaterHead().getDataId(), circleImageView);
            }

        } else {

            Glide.with(iApp.getAppContext()).load(R.drawable.s_default_stu_icon).into(circleImageView);
        }

    }

    /**
     * 下载头像数据
     *
     * @param f
     * @param dataID
     * @param imageView
     */
    private void downFile(File f, long dataID, ImageView imageView) {


        // Setting the tag before the request lets the callback check that this view still wants
        // this exact file.
        imageView.setTag(R.id.head, f);
        CommunalProto.FileDownload downloadReq = CommunalProto.FileDownload.newBuilder()
                .setId(dataID)
                .build();
        HashMap<String, Object> map = Utils.centerToBytes(200002, downloadReq.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, f, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // File.equals compares paths, so a row rebound to another comment, or one
                        // whose tag was cleared, is left alone.
                        if (!f.equals(imageView.getTag(R.id.head))) {
                            return;
                        }
                        Glide.with(iApp.getAppContext())
                                .load(f)
                                .error(R.drawable.s_default_stu_icon)
                                .placeholder(R.drawable.s_default_stu_icon)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }


}
