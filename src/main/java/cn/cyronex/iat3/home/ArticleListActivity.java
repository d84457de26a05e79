/*
 * Shows a paged list of articles fetched from the server and opens the tapped one in
 * ArticleActivity. onCreate builds the adapter over the static articles list and asks for page 1.
 * syncArticleList sends a request for the current page, and the reply or a failure reaches
 * MyHandler as a message. MyHandler appends the articles, sets the footer and hides the spinner.
 * Pull-to-refresh is disabled, so the footer text is the only way to fetch further pages, and the
 * loading flag keeps one request in flight.
 */
package cn.cyronex.iat3.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.home.adapter.ArticleListAdapter;
import cn.cyronex.iat3.home.bean.Article;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.haibuzou.library.PullToRefreshBase;
import com.haibuzou.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 文章列表
 */

public class ArticleListActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.article_listview)
    PullToRefreshListView articleListview;
    @InjectView(R.id.article_progressBar)
    ProgressBar articleProgressBar;

    private ArticleListAdapter adapter;
    /**
     * Next page to request; starts at 1 and advances on every successful reply, even an empty one.
     */
    private int page;
    /**
     * True from sending a request until MyHandler handles its reply, so footer taps in between are
     * dropped.
     */
    private boolean loading;
    private Handler handler;
    private IatApplication iApp;
    /**
     * Given to the adapter as its data; created in onCreate, then emptied and set to null in
     * onDestroy.
     */
    public static List<Article> articles;
    private TextView load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.article_list_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplicationContext();
        handler = new MyHandler(this);
        articles = new ArrayList<>();
        page = 1;
        adapter = new ArticleListAdapter(ArticleListActivity.this, articles, R.layout.s_article_item, iApp, iApp.getUserDataPath()
                + "/homeFile");
        articleListview.setAdapter(adapter);
        articleListview.setMode(PullToRefreshBase.Mode.DISABLED);
        articleProgressBar.setVisibility(View.VISIBLE);
        syncArticleList();

        // 设置点击item 监听
        articleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a data item, such as the footer, give null, so only article rows
                // open a screen; the chosen article is handed over through the static
                // Article.current.
                Article.current = (Article) ((ListView) parent).getItemAtPosition(position);
                if (Article.current != null) {
                    Intent intent = new Intent(ArticleListActivity.this, ArticleActivity.class);
                    startActivity(intent);
                }
            }
        });

        View footer = LayoutInflater.from(this).inflate(R.layout.s_art_cou_foot, null);
        load = (TextView) footer.findViewById(R.id.question_loading_tv);
        ListView article_list = articleListview.getRefreshableView();

        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load.setText(getString(R.string.loading));
                syncArticleList();
            }
        });
        // The footer stays in the list; MyHandler only shows or hides its text after each reply.
        article_list.addFooterView(footer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the activity returns to the foreground.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 同步文章
    private void syncArticleList() {
        if (loading) {
            return;
        }
        loading = true;
        // Wraps the serialised request for the current page, together with 501016, into the map
        // MyHttpUtils sends.
        HashMap<String, Object> c1 = Utils.centerToBytes(501016, StudentProto.GetMoreArticleReq.newBuilder()
                .setPage(page)
                .build()
                .toByteArray());
        MyHttpUtils.getInstance().request(iApp, c1, StudentProto.GetMoreArticleRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetMoreArticleRes>() {
            @Override
            public void onSuccess(StudentProto.GetMoreArticleRes obj) {
                // Advanced before the message is handled, so the next tap asks for the following
                // page.
                page++;
                Message msg = new Message();
                msg.obj = obj;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(int state) {
                // The failure message arrives after 5 seconds, and loading stays true until then,
                // so no retry can start sooner.
                handler.sendEmptyMessageDelayed(-1, 5000);
            }
        });
    }

    private class MyHandler extends Handler {
        private WeakReference<ArticleListActivity> activityWeakReference;

        public MyHandler(ArticleListActivity activity) {
            activityWeakReference = new WeakReference<ArticleListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ArticleListActivity acticity = activityWeakReference.get();
            // Drops the message when the activity is gone or closing.
            if (acticity == null || acticity.isFinishing()) {
                return;
            }
            loading = false;
            switch (msg.what) {
                case 1:
                    StudentProto.GetMoreArticleRes res = (StudentProto.GetMoreArticleRes) msg.obj;
                    for (int i = 0; i < res.getArticlesCount(); i++) {
                        StudentProto.ArticlePb articlePb = res.getArticles(i);
                        Article article = new Article(articlePb);
                        articles.add(article);
                    }
                    // Ten or more articles means another page may exist. For example, 10 keeps the
                    // footer showing load more, while 7 hides it, ending further loading.
                    if (res.getArticlesCount() < 10) {
                        load.setVisibility(View.GONE);
                    } else {
                        load.setVisibility(View.VISIBLE);
                        load.setText(getString(R.string.load_more));
                    }
                    articleProgressBar.setVisibility(View.GONE);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case -1:
                    ToastUtils.showShortToast(getString(R.string.data_get_fail));
                    articleProgressBar.setVisibility(View.GONE);
                    // Hides the spinner and resets the footer text so a tap retries. page was not
                    // advanced, so the same page is asked for again.
                    load.setText(getString(R.string.load_more));
                    break;
            }
        }
    }

    @OnClick(R.id.img_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (articles != null) {
            articles.clear();
            articles = null;
        }
        // Drops pending messages, including a delayed failure, so none is handled after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
