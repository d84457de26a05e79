/*
 * Shows the article held in the static Article.current, finishing at once if it is null. After
 * filling in title and info, it adds one ImageView per picture with a non-zero id. It shows the
 * cached file from homeFile when that exists and is non-empty; otherwise it downloads the picture
 * through MyHttpUtils and shows it on the UI thread when done. A failed download deletes the file,
 * so the next opening tries again.
 */
package cn.cyronex.iat3.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.home.bean.Article;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * Shows Article.current: its title, author, teacher recommendations and all its pictures. Pictures
 * are fetched from the center (200002) into homeFile, the cache the article lists use.
 */
public class ArticleActivity extends BaseActivity {

    private IatApplication iApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.activity_article);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        iApp = (IatApplication) getApplication();
        findViewById(R.id.article_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Article article = Article.current;
        if (article == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.article_title_tv)).setText(article.getTitle());
        ((TextView) findViewById(R.id.article_info)).setText(article.getCreaterNickname() + "    教师推荐 " + article.getRecomCnt());
        LinearLayout imgLayout = (LinearLayout) findViewById(R.id.article_imgs);
        // 8 dp gap above each picture.
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        String dir = iApp.getUserDataPath() + "/homeFile";
        // Makes sure the cache folder exists before downloads write into it.
        Utils.makeDir(dir);
        for (DataResource img : article.getImgs()) {
            // Pictures with id 0 get no view.
            if (img.getDataId() == 0) {
                continue;
            }
            ImageView iv = new ImageView(this);
            iv.setAdjustViewBounds(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = margin;
            // Views are added in picture order before any download finishes, so pictures keep
            // their order.
            imgLayout.addView(iv, lp);
            // The cache name is the id, a dot and getData: id 42 with data "jpg" gives "42.jpg".
            File file = new File(dir, img.getDataId() + "." + img.getData());
            // An empty file counts as missing and is downloaded again.
            if (file.exists() && file.length() > 0) {
                show(file, iv);
            } else {
                downFile(file, img.getDataId(), iv);
            }
        }
    }

    private void show(File file, ImageView iv) {
        // Glide keeps no disk copy, since the homeFile file already is the cache.
        Glide.with(this).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
    }

    private void downFile(final File file, long dataId, final ImageView iv) {
        CommunalProto.FileDownload req = CommunalProto.FileDownload.newBuilder().setId(dataId).build();
        // The request carries the picture id and is packed with command 200002.
        MyHttpUtils.getInstance().downFile(iApp, Utils.centerToBytes(200002, req.toByteArray()), file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips loading into an activity that is closing.
                        if (!isFinishing()) {
                            show(file, iv);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // Leaves no file behind, so the exists-and-length check downloads it again next
                // time.
                file.delete();
            }
        });
    }
}
