/*
 * Binds Article items to list rows, showing the title, the creator nickname with a recommend
 * count, and up to three thumbnails. convert uses one large image view when an article has one or
 * two images and a three-image strip when it has three or more. It hides both when there are none.
 * Each image is looked up in the local directory filePath, and a missing file is fetched by
 * downFile, which draws it once the download succeeds. Each ImageView is tagged with the dataId it
 * should show, so a download that finishes after the row has been rebound does not draw into it.
 */
package cn.cyronex.iat3.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.home.bean.Article;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ArticleListAdapter extends CommonAdapter<Article> {
    private IatApplication iApp;
    private String filePath;
    /**
     * Kept as an Activity, not just a Context, so download callbacks can post their drawing with
     * runOnUiThread.
     */
    private Activity context;
    public ArticleListAdapter(Activity context, List<Article> datas, int layoutId, IatApplication iApp,String filePath) {
        super(context, datas, layoutId);
        this.iApp = iApp;
        this.filePath = filePath;
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, Article article, Context mContext) {
        holder.setText(R.id.article_title, article.getTitle())
                .setText(R.id.article_name_recom_cnt, article.getCreaterNickname() +
                        "    " + String.format(mContext.getString(R.string.teacher_recommend), article.getRecomCnt()));
        ImageView articleIv = holder.getView(R.id.article_iv);
        LinearLayout artIvLayout = holder.getView(R.id.art_iv_layout);
        ImageView articleIv1 = holder.getView(R.id.article_iv1);
        ImageView articleIv2 = holder.getView(R.id.article_iv2);
        ImageView articleIv3 = holder.getView(R.id.article_iv3);
        if(article.getImgs().size()>0){
            // One or two images use the single large view and show only index 0; for example, size
            // 2 still shows just the first image. Three or more go to the else branch and show
            // indices 0 to 2.
            if(article.getImgs().size()<3){
                artIvLayout.setVisibility(View.GONE);
                articleIv.setVisibility(View.VISIBLE);
                long dataId = article.getImgs().get(0).getDataId();
                // The tag records which dataId this view should now show; downFile's callback
                // compares against it because the row may have been rebound to another article
                // while the download ran.
                articleIv.setTag(R.id.article_iv, dataId);
                // Loading a null model clears any image left from this view's previous use before
                // the real one is resolved.
                Glide.with(iApp.getAppContext()).load((File) null).into(articleIv);
                // A dataId of 0 leaves the view empty.
                if (dataId != 0){
                    // The local name is dataId, a dot and the image's getData() value, e.g. dataId
                    // 42 with "png" gives filePath/42.png; the same File is the download target.
                    File file = new File(filePath,dataId + "." + article.getImgs().get(0).getData());
                    if (file.exists()){
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading)
                        .centerCrop().placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(articleIv);
                    }else {
                        if(!article.isPicDown()){
                            // The download writes to the same path, so a later bind finds it
                            // through file.exists() and loads it directly.
                            downFile(file,dataId,articleIv);
                        }
                    }
                }
            }else {
                // Same steps as the single-image branch, repeated for the first three images with
                // one view each.
                articleIv.setVisibility(View.GONE);
                artIvLayout.setVisibility(View.VISIBLE);
                long dataId = article.getImgs().get(0).getDataId();
                articleIv1.setTag(R.id.article_iv, dataId);
                Glide.with(iApp.getAppContext()).load((File) null).into(articleIv1);
                if (dataId != 0){
                    File file = new File(filePath,dataId + "." + article.getImgs().get(0).getData());
                    if (file.exists()){
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading)
                        .centerCrop().placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(articleIv1);
                    }else {
                        if(!article.isPicDown()){
                            downFile(file,dataId,articleIv1);
                        }
                    }
                }

                long dataId2 = article.getImgs().get(1).getDataId();
                articleIv2.setTag(R.id.article_iv, dataId2);
                Glide.with(iApp.getAppContext()).load((File) null).into(articleIv2);
                if (dataId2 != 0){
                    File file = new File(filePath,dataId2 +"."+article.getImgs().get(1).getData());
                    if (file.exists()){
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading)
                        .centerCrop().placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(articleIv2);
                    }else {
                        downFile(file,dataId2,articleIv2);
                    }
                }

                long dataId3 = article.getImgs().get(2).getDataId();
                articleIv3.setTag(R.id.article_iv, dataId3);
                Glide.with(iApp.getAppContext()).load((File) null).into(articleIv3);
                if (dataId3 != 0){
                    File file = new File(filePath,dataId3+"."+article.getImgs().get(2).getData());
                    if (file.exists()){
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading)
                        .centerCrop().placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(articleIv3);
                    }else {
                        downFile(file,dataId3,articleIv3);
                    }
                }
            }
        }else {
            articleIv.setVisibility(View.GONE);
            artIvLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the file with id fileId and, on success, draws it into imageView; the request pairs
     * the command code with a serialized CommunalProto.FileDownload that carries fileId.
     */
    private void downFile(final File file,final long fileId, final ImageView imageView){
        // 200002: file download request command
        HashMap<String, Object> map = Utils.centerToBytes(200002,
                CommunalProto.FileDownload.newBuilder().setId(fileId).build().toByteArray());

        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // Glide's into() must run on the main thread, so the load is posted through the
                // Activity.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // fileId is boxed so equals compares values with the Long tag set in
                        // convert; e.g. if the view was rebound to dataId 7 while 5 was
                        // downloading, the tag is 7 and nothing is drawn.
                        if (!Long.valueOf(fileId).equals(imageView.getTag(R.id.article_iv))) {
                            return;
                        }
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading)
                        .placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }
}
