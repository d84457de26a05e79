package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.course.bean.GroupEvent;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaperActivity extends BaseActivity implements View.OnClickListener {
    private Handler handler;
    private IatApplication iApp;
    @InjectView(R.id.testtl)
    TabLayout testtl;
    @InjectView(R.id.testvp)
    MyViewPager testvp;
    @InjectView(R.id.favorite3)
    ImageView favorite3;
    @InjectView(R.id.time_tv)
    TextView timeTv;
    @InjectView(R.id.submit)
    TextView submit;

    private TestVpAdapter adapter;
    private List<Content> contents;

    private Dialog sdialog;
    /**
     * Image urls by first appearance; images1 backs the "data" files, images2 the "answer" files
     * and images3 the "reply" files, each indexed by position.
     */
    private List<String> images1;
    private List<String> images2;
    private List<String> images3;
    private long endTime;
    private Content content;
    private boolean declassify;
    private boolean canShow;
    private boolean canReply;
    /**
     * Index of the page to show after each rebuild; it must stay below the tab count.
     */
    private int currNum;
    private boolean tiaozhuan = true;
    private long time1, time2;

    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        // An id of 0 (resource not found) makes getDimensionPixelSize throw
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    private int getDpi() {
        int dpi = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        Class<?> cfg = null;
        try {
            cfg = Class.forName("android.view.Display");
            // Real metrics include the system bars; on any reflection failure this returns 0.
            Method method = cfg.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
            method.invoke(display, new Object[]{dm});
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    private boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = this.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The system property overrides the resource value: "1" means no navigation bar, "0"
            // means there is one, and any other value or a failed lookup keeps the resource value.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    //提交答题时长下服务器
    private void subLookTime() {
        StudentProto.SubDataLookTimeReq.Builder sbuilder = StudentProto.SubDataLookTimeReq.newBuilder();
        long actId = 0, contentId = 0;
        // If either id is missing or not a number, nothing is sent and the stored look time stays
        // as it was.
        try {
            actId = Long.parseLong(Act.current.getActId());
            contentId = Long.parseLong(Act.current.getContent().getContentId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Adds the time spent on this screen to the look time stored earlier. Example: time1 =
        // 10,000 ms, now 70,000 ms, stored 5,000 ms gives 65,000 ms.
        time2 = System.currentTimeMillis() - time1 + Act.current.getContent().getLookTime();
        sbuilder.setActId(actId).setContentId(contentId).setLookTime(time2);
        StudentProto.SubDataLookTimeReq sreq = sbuilder.build();

        //提交服务器
        HashMap<String, Object> param = Utils.centerToBytes(5010603, sreq.toByteArray());
        MyHttpUtils.getInstance().request(iApp, param, StudentProto.SubDataLookTimeRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubDataLookTimeRes>() {
            @Override
            public void onSuccess(StudentProto.SubDataLookTimeRes result) {
                // The server now holds the total, so the local count starts again from zero.
                content.setLookTime(0L, iApp.getEachDBManager());
            }

            @Override
            public void onFailed(int code) {
                // Keeps the full total locally so the next submission includes it.
                content.setLookTime(time2, iApp.getEachDBManager());
            }
        });
    }

    /**
     * Message codes: 1 builds the pages, 2 and 7 report a failed or repeated submit and re-enable
     * the button, 3 handles a successful submit, 4 and 5 are one-second countdowns, 6 shows
     * msg.obj, which must be a String.
     */
    private class MyHandler extends Handler {
        private WeakReference<PaperActivity> activityWeakReference;

        public MyHandler(PaperActivity activity) {
            activityWeakReference = new WeakReference<PaperActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PaperActivity activity = activityWeakReference.get();
            if (activity != null) {
                if (msg.what == 1) {
                    adapter = new TestVpAdapter();
                    testvp.setAdapter(adapter);
                    // setupWithViewPager recreates the tabs from the adapter, so custom tab views
                    // must be set after it, never before.
                    testtl.setupWithViewPager(testvp);
                    testvp.setCurrentItem(currNum, false);
                    for (int i = 0; i < testtl.getTabCount(); i++) {
                        TabLayout.Tab tab = testtl.getTabAt(i);
                        if (tab != null) tab.setCustomView(adapter.getTabView(i));
                    }
                    if (testtl.getTabCount() > 0) {
                        // Assumes currNum is a valid tab index whenever at least one tab exists.
                        TextView textView = (TextView) testtl.getTabAt(currNum).getCustomView();
                        textView.setTextColor(Color.WHITE);
                        textView.setBackgroundResource(R.drawable.s_test_choose_shape);
                    }
                    testtl.setTabGravity(TabLayout.GRAVITY_FILL);
                    testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
                    testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
                    testtl.setSelectedTabIndicatorColor(Color.WHITE);
                }
                if (msg.what == 2) {
                    submit.setEnabled(true);
                    ToastUtils.showShortToast(getString(R.string.sub_fail));
                }
                if (msg.what == 3) {
                    if (sdialog != null) sdialog.dismiss();
                    // Drops the submitted act from the home page's list of new acts before the
                    // screen closes.
                    if (HomePageFragment.current.getNewActs().contains(Act.current)) {
                        HomePageFragment.current.getNewActs().remove(Act.current);
                    }
                    subLookTime();
                    ToastUtils.showShortToast(getString(R.string.sub_succ));
                    finish();
                }
                if (msg.what == 4) {
                    // Seconds left until the act's limit time; the message re-posts itself every
                    // second while this stays positive.
                    int time = (int) ((Act.current.getLimitTime() - System.currentTimeMillis()) / 1000);
                    timeTv.setText((time > 0 ? getTime(time) + "  " : "[" + getString(R.string.over_time) + "]  "));
                    if (time > 0) {
                        sendEmptyMessageDelayed(4, 1000L);
                    } else {
                        // Once time runs out, replies are turned off and the pages are rebuilt so
                        // they render without reply.
                        canReply = false;
                        adapter = new TestVpAdapter();
                        testvp.setAdapter(adapter);
                        testtl.setupWithViewPager(testvp);
                        testvp.setCurrentItem(currNum, false);
                        for (int i = 0; i < testtl.getTabCount(); i++) {
                            TabLayout.Tab tab = testtl.getTabAt(i);
                            if (tab != null) tab.setCustomView(adapter.getTabView(i));
                        }
                        if (testtl.getTabCount() > 0) {
                            TextView textView = (TextView) testtl.getTabAt(currNum).getCustomView();
                            textView.setTextColor(Color.WHITE);
                            textView.setBackgroundResource(R.drawable.s_test_choose_shape);
                        }
                        testtl.setTabGravity(TabLayout.GRAVITY_FILL);
                        testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
                        testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
                        testtl.setSelectedTabIndicatorColor(Color.WHITE);
                    }
                }
                if (msg.what == 5) {
                    // Each side is truncated to whole seconds before subtracting, so the countdown
                    // reaches 0 and stops up to a second before endTime.
                    int time1 = (int) (endTime / 1000 - System.currentTimeMillis() / 1000);
                    timeTv.setText((time1 > 0 ? getTime(time1) + "  " : "[" + getString(R.string.over_time) + "]  "));
                    if (time1 > 0) {
                        sendEmptyMessageDelayed(5, 1000L);
                    } else {
                        canReply = false;
                        adapter = new TestVpAdapter();
                        testvp.setAdapter(adapter);
                        testtl.setupWithViewPager(testvp);
                        testvp.setCurrentItem(currNum, false);
                        for (int i = 0; i < testtl.getTabCount(); i++) {
                            TabLayout.Tab tab = testtl.getTabAt(i);
                            if (tab != null) tab.setCustomView(adapter.getTabView(i));
                        }
                        if (testtl.getTabCount() > 0) {
                            TextView textView = (TextView) testtl.getTabAt(currNum).getCustomView();
                            textView.setTextColor(Color.WHITE);
                            textView.setBackgroundResource(R.drawable.s_test_choose_shape);
                        }
                        testtl.setTabGravity(TabLayout.GRAVITY_FILL);
                        testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
                        testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
                        testtl.setSelectedTabIndicatorColor(Color.WHITE);
                    }
                }
                if (msg.what == 6) {
                    ToastUtils.showShortToast((String) msg.obj);
                }
                if (msg.what == 7) {
                    submit.setEnabled(true);
                    ToastUtils.showShortToast(getString(R.string.repeat_data));
                }
            }
        }
    }


    /**
     * Shows one page per entry in contents; contents must be non-null before the adapter is set.
     */
    public class TestVpAdapter extends PagerAdapter {
        private View mCurrentView;
        boolean flag = true;

        @Override
        public int getCount() {
            return contents.size();
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the view of the page currently shown, so getPrimaryItem returns it; null
            // until the pager first sets a primary item.
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupEvent event) {
        if (event.getData() == 1) {
            finish();
        } else if (event.getData() == 11 || event.getData() == 12) {
            Act.current.setStatus(iApp);
            canReply = false;
            // canShow stays true only if extended reply is allowed, no page has a non-empty
            // submitted answer, and at least one page has cached data.
            canShow = true;
            if (!Act.current.isExtendReply()) {
                canShow = false;
            }
            if (canShow) {
                for (int i = 0; i < contents.size(); i++) {
                    if (contents.get(i).getAnswer() != null && Utils.isNoEmpty(contents.get(i).getAnswer().getData())) {
                        canShow = false;
                        break;
                    }
                }
            }
            if (canShow) {
                boolean hasCache = false;
                for (int i = 0; i < contents.size(); i++) {
                    if (Utils.isNoEmpty(contents.get(i).getCacheData())) {
                        hasCache = true;
                        break;
                    }
                }
                if (!hasCache) {
                    canShow = false;
                }
            }
            // Event 11 changes the screen only when cached answers can still be submitted; event
            // 12 always rebuilds.
            if (event.getData() == 11 && !canShow) {
                return;
            }

            // Exactly one of favorite3 and submit is visible.
            favorite3.setVisibility(!canReply && !canShow ? View.VISIBLE : View.GONE);
            submit.setVisibility(canReply || canShow ? View.VISIBLE : View.GONE);
            // Status 4 is the only status that sets declassify.
            declassify = Act.current.getStatus() == 4;

            adapter = new TestVpAdapter();
            testvp.setAdapter(adapter);
            testtl.setupWithViewPager(testvp);
            testvp.setCurrentItem(currNum, false);
            for (int i = 0; i < testtl.getTabCount(); i++) {
                TabLayout.Tab tab = testtl.getTabAt(i);
                if (tab != null) tab.setCustomView(adapter.getTabView(i));
            }
            if (testtl.getTabCount() > 0) {
                TextView textView = (TextView) testtl.getTabAt(currNum).getCustomView();
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.s_test_choose_shape);
            }
            testtl.setTabGravity(TabLayout.GRAVITY_FILL);
            testtl.setSelectedTabIndicatorColor(Color.parseColor("#eeeeee"));
            testtl.setTabMode(TabLayout.MODE_SCROLLABLE);
            testtl.setSelectedTabIndicatorColor(Color.WHITE);
        }
    }


    public class JavascriptInterface1 {
        private Context context;
        private int num;

        public JavascriptInterface1(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        @JavascriptInterface
        public void readImageUrl(String url) {
            if (url.startsWith("data:image/")) {
                // Keeps only what follows a 22-character prefix such as "data:image/png;base64,"
                // (11 for "data:image/", 3 for "png", 8 for ";base64,"), so the same picture maps
                // to the same list entry whether it is read here or clicked in openImage.
                url = url.substring(22);
            } else if (!url.startsWith("http")) {
                url = null;
            }
            if (url != null && !images1.contains(url)) {
                images1.add(url);
            }
            int k;
            for (k = 0; url != null && k < images1.size(); k++) {
                if (images1.get(k).equals(url)) break;
            }
            // The file name is the list position k of this url, so the first image of page 2
            // becomes "data20.png"; openImage finds the file by that same index, and the order of
            // first appearance in images1 must not change.
            if (url != null) initImg(url, iApp.getUserDataPath() + "/tmp2/data" + num + k + ".png");
        }

        @JavascriptInterface
        public void openImage(final String clickimg) {
            // JavascriptInterface methods are called on the WebView's bridge thread; posting
            // through the handler moves the lookup and startActivity onto the handler's looper,
            // after a 500 ms delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A false flag cancels just this one open and sets the flag back to true, so
                    // only the next click is suppressed.
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }

                    String url = null;
                    if (clickimg.startsWith("data:image/")) {
                        url = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        url = clickimg;
                    }

                    int k = 0;
                    // A click that is neither a data image nor an http url leaves url null, so k
                    // stays 0.
                    for (k = 0; url != null && k < images1.size(); k++) {
                        if (images1.get(k).equals(url)) break;
                    }
                    // not found: fall back to the first image
                    if (k >= images1.size()) k = 0;

                    File file = new File(iApp.getUserDataPath() + "/tmp2/data" + num + k + ".png");
                    // Nothing opens until the image for index k has been written to disk; the list
                    // still names a file for every index, whether or not it exists yet.
                    if (file.exists()) {
                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity2.class);
                        ArrayList<String> files = new ArrayList<String>();
                        for (int i = 0; i < images1.size(); i++) {
                            files.add(iApp.getUserDataPath() + "/tmp2/data" + num + i + ".png");
                        }
                        intent.putExtra("files", files);
                        intent.putExtra("index", k);
                        startActivity(intent);
                    }
                }
            }, 500L);


        }
    }

    public class JavascriptInterface2 {
        private Context context;
        private int num;

        public JavascriptInterface2(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        @JavascriptInterface
        public void readImageUrl(String url) {
            if (url.startsWith("data:image/")) {
                url = url.substring(22);
            } else if (!url.startsWith("http")) {
                url = null;
            }
            if (url != null && !images2.contains(url)) {
                images2.add(url);
            }
            int k;
            for (k = 0; url != null && k < images2.size(); k++) {
                if (images2.get(k).equals(url)) break;
            }
            if (url != null) initImg(url, iApp.getUserDataPath() + "/tmp2/answer" + num + k + ".png");
        }

        @JavascriptInterface
        public void openImage(final String clickimg) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }

                    String url = null;
                    if (clickimg.startsWith("data:image/")) {
                        url = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        url = clickimg;
                    }

                    int k = 0;
                    for (k = 0; url != null && k < images2.size(); k++) {
                        if (images2.get(k).equals(url)) break;
                    }
                    // not found: fall back to the first image
                    if (k >= images2.size()) k = 0;

                    File file = new File(iApp.getUserDataPath() + "/tmp2/answer" + num + k + ".png");
                    if (file.exists()) {
                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity2.class);
                        ArrayList<String> files = new ArrayList<String>();
                        for (int i = 0; i < images2.size(); i++) {
                            files.add(iApp.getUserDataPath() + "/tmp2/answer" + num + i + ".png");
                        }
                        intent.putExtra("files", files);
                        intent.putExtra("index", k);
                        startActivity(intent);
                    }
                }
            }, 500L);
        }
    }

    public class JavascriptInterface3 {
        private Context context;
        private int num;

        public JavascriptInterface3(Context context, int num) {
            this.context = context;
            this.num = num;
        }

        @JavascriptInterface
        public void readImageUrl(String url) {
            if (url.startsWith("data:image/")) {
                url = url.substring(22);
            } else if (!url.startsWith("http")) {
                url = null;
            }
            if (url != null && !images3.contains(url)) {
                images3.add(url);
            }
            int k;
            for (k = 0; url != null && k < images3.size(); k++) {
                if (images3.get(k).equals(url)) break;
            }
            if (url != null) initImg(url, iApp.getUserDataPath() + "/tmp2/reply" + num + k + ".png");
        }

        @JavascriptInterface
        public void openImage(final String clickimg) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!tiaozhuan) {
                        tiaozhuan = true;
                        return;
                    }

                    String url = null;
                    if (clickimg.startsWith("data:image/")) {
                        url = clickimg.substring(22);
                    } else if (clickimg.startsWith("http")) {
                        url = clickimg;
                    }

                    int k = 0;
                    for (k = 0; url != null && k < images3.size(); k++) {
                        if (images3.get(k).equals(url)) break;
                    }
                    // not found: fall back to the first image
                    if (k >= images3.size()) k = 0;

                    File file = new File(iApp.getUserDataPath() + "/tmp2/reply" + num + k + ".png");
                    if (file.exists()) {
                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity2.class);
                        ArrayList<String> files = new ArrayList<String>();
                        for (int i = 0; i < images3.size(); i++) {
                            files.add(iApp.getUserDataPath() + "/tmp2/reply" + num + i + ".png");
                        }
                        intent.putExtra("files", files);
                        intent.putExtra("index", k);
                        startActivity(intent);
                    }
                }
            }, 500L);
        }
    }

}
