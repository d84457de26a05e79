/*
 * Hosts the main screen. On first launch it shows a consent dialog and stores acceptance in shared
 * preferences, then checks the storage-write permission before initView builds the UI. initView
 * registers a connectivity receiver, sets up three fragments switched by the bottom radio group,
 * starts a sync thread and a disk-space check, and asks a server whether a newer version exists.
 * Background results reach the UI through MyHandler messages (-1 for low disk, 2 for an available
 * update) and through EventBus events whose state codes hide or show navigation, force a re-login
 * or refresh the member badge. onDestroy undoes the registrations and may end the process.
 */
package cn.cyronex.iat3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.course.CourseFragment;
import cn.cyronex.iat3.course.thread.SyncThread;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.home.NewActListActivity;
import cn.cyronex.iat3.own.MemberFragment;
import cn.cyronex.iat3.own.UserYSActivity;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.BaseDialogInterface;
import cn.cyronex.iat3.utils.DataChangeEvent;
import cn.cyronex.iat3.utils.DownLoadManager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.PermissionUtil;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.UpdatInfoParser;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.utils.WifiReceiver;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {
    /**
     * Created in onCreate on the main thread, so messages sent from worker threads or network
     * callbacks are handled on the main thread; it must exist before showYSDialog can lead into
     * initView.
     */
    private Handler msgHandler;
    private IatApplication iApp;
    /**
     * Time of the last back press that showed the exit toast; starts at 0 so the first press
     * always shows the toast.
     */
    private long firstTime = 0;
    private WifiReceiver myReceiver;
    /**
     * Filled by the update-check callback and read later by the update dialog and the download
     * thread for the version details and the download URL.
     */
    private UpdatInfoParser updatInfoParser;
    private FragmentManager fragmentManager;
    private RadioGroup footNavigation;
    private Dialog updateDialog;
    /**
     * Bundle from onCreate, kept so the consent and permission steps, which finish later, can
     * still hand it to initView.
     */
    private Bundle saveState;
    private ConnectivityManager manager;

    /**
     * Holder for the badge views; it is hidden and shown together with the navigation bar for
     * event states 10 and 11.
     */
    private LinearLayout redLayout;
    private View redView;
    private View redView34;
    /**
     * Index of the visible tab, matching the HOME, COURSE and MEMBER values and the cases in
     * footInit's switch.
     */
    private int curIndex;
    private int HOME = 0;
    private int COURSE = 1;
    private int MEMBER = 2;
    private RadioButton persent;
    /**
     * Static reference to the latest created activity, set in onCreate; the download success
     * callback uses it to find the data path.
     */
    public static Context context;
    private SyncThread thread;
    /**
     * Permission-denied dialog, session-expired dialog, consent dialog and settings-prompt dialog;
     * each is kept so the code can test isShowing and avoid stacking duplicates.
     */
    private Dialog powDialog, loginDialog, tdialog, qdialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be set before the action bar is hidden, and the
        // EventBus registration and handler must exist before showYSDialog, because an accepted
        // consent goes straight on to initView, which uses msgHandler.
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.main_activity);
        MainActivity.this.getSupportActionBar().hide();
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplication();
        this.context = this;
        this.msgHandler = new MyHandler(this);
        this.saveState = savedInstanceState;
        showYSDialog(saveState);
    }

    /**
     * Builds the working UI after consent and permission have been settled; footNavigation becomes
     * non-null here, which checkPwr uses as its "already initialised" test.
     */
    private void initView(Bundle savedInstanceState) {
        registerReceiver();
        // Removes the window's own background, leaving the layout to draw the screen.
        getWindow().setBackgroundDrawable(null);
        iApp.setDatas(new ArrayList<Integer>());
        footNavigation = (RadioGroup) this.findViewById(R.id.foot_navigation);
        redLayout = (LinearLayout) findViewById(R.id.red_layout);
        redView = findViewById(R.id.red_view);
        RadioButton homPage = (RadioButton) this.findViewById(R.id.nav_present);
        RadioButton courseB = (RadioButton) this.findViewById(R.id.nav_past);
        RadioButton memberB = (RadioButton) this.findViewById(R.id.nav_member);
        // If init throws, the tmp2 directory is not created either, because both calls sit in the
        // same try; footInit still runs with the default tab index.
        try {
            this.init(savedInstanceState);
            Utils.makeDir(iApp.getUserDataPath() + "/tmp2");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.footInit();
        if (this.checkNetworkState()) {
            String url = getResources().getString(R.string.version_url);
            // The update check runs only when a network is available; the parsed name is compared
            // with the installed version name, and a needed update is passed to the main thread as
            // message 2 instead of opening the dialog in the callback.
            MyHttpUtils.getInstance().checkUpdate(url, new MyHttpUtils.OnUpdateListener() {
                @Override
                public void onSuccess(InputStream is) {
                    try {
                        updatInfoParser = new UpdatInfoParser();
                        updatInfoParser.getUpdataInfo(is);
                        String newName = updatInfoParser.getMaxName();
                        String currentVersion = Utils.getVersionName(MainActivity.this);
                        if (Utils.needUpdate(newName, currentVersion)) {
                            msgHandler.sendEmptyMessage(2);
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailed() {
                }
            });
        }
        // A launch intent may carry a nested bundle under "type"; the value "mark" clears two
        // config flags and opens the activity list with the "type2" value passed through.
        Bundle b = getIntent().getBundleExtra("type");
        if (b != null) {
            String jPushType = b.getString("type");
            String jPushType2 = b.getString("type2");
            if (jPushType.equals("mark")) {
                iApp.getSysConfig().setActFinish(false);
                iApp.getSysConfig().setAnswerFinish(false);
                Intent markIntent = new Intent(this, NewActListActivity.class);
                markIntent.putExtra("type", jPushType2);
                this.startActivity(markIntent);

            }
        }
    }

    /**
     * 得到全局唯一UUID
     */
    public static String getUUID() {
        String serial = null;
        /* 前缀 */
        String m_szDevIDShort = "35";

        /* 获得硬件信息 */
        // 主板
        m_szDevIDShort += Build.BOARD.length() % 10;
        // 品牌
        m_szDevIDShort += Build.BRAND.length() % 10;
        // cpu指令集
        m_szDevIDShort += Build.CPU_ABI.length() % 10;
        // 设备参数
        m_szDevIDShort += Build.DEVICE.length() % 10;
        // 显示屏参数
        m_szDevIDShort += Build.DISPLAY.length() % 10;
        // 主机
        m_szDevIDShort += Build.HOST.length() % 10;
        // 硬件Id
        m_szDevIDShort += Build.ID.length() % 10;
        // 硬件厂商
        m_szDevIDShort += Build.MANUFACTURER.length() % 10;
        // 手机型号
        m_szDevIDShort += Build.MODEL.length() % 10;
        // 手机产品
        m_szDevIDShort += Build.PRODUCT.length() % 10;
        // 版本号
        m_szDevIDShort += Build.TAGS.length() % 10;
        // 硬件板类型
        m_szDevIDShort += Build.TYPE.length() % 10;
        // 手机用户
        m_szDevIDShort += Build.USER.length() % 10;

        // Build.getSerial is used on API 26 and up, the SERIAL field below that; a
        // SecurityException from getSerial, or a null serial making hashCode throw, lands in the
        // catch, which hashes the literal word "serial" instead.
        try {
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                serial = Build.getSerial();
            } else {
                // 硬件序列号
                serial = Build.SERIAL;
            }
            // 使用硬件信息拼凑出来的15位号码
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(),
                    serial.hashCode());

            return deviceUuid.toString();
        } catch (Exception e) {
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(),
                    "serial".hashCode());

            return deviceUuid.toString();
        }
    }

    /**
     * Returns the system ANDROID_ID, with null turned into an empty string so callers can test for
     * emptiness only.
     */
    public String getAndroidID() {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id == null) {
            android_id = "";
        }
        return android_id;
    }

    /**
     * Derives a UUID from ANDROID_ID: the int hashCode, widened to long, is the high half, and the
     * same value shifted left by 32 is the low half. For a hashCode of 5 the halves are 5 and
     * 21474836480. It returns null when the ID is empty.
     */
    private String getDeviceUUid() {
        String androidID = getAndroidID();
        if (Utils.isNoEmpty(androidID)) {
            UUID deviceUuid = new UUID(androidID.hashCode(),
                    ((long) androidID.hashCode() << 32));
            return deviceUuid.toString();
        } else {
            return null;
        }

    }

    /**
     * The "ysapply" flag in the "ys" preferences is 0 until consent is accepted and 1 afterwards.
     * With 0 it shows the blocking consent dialog; with 1 it initialises the application and calls
     * checkPwr(1), which goes straight to initView. Any other stored value does nothing.
     */
    private void showYSDialog(final Bundle saveState) {
        SharedPreferences myUserInfo = getSharedPreferences("ys", MODE_PRIVATE);
        final SharedPreferences.Editor userInfoEdt = myUserInfo.edit();
        int is_apply = myUserInfo.getInt("ysapply", 0);

        // The isShowing test keeps repeated calls from stacking a second consent dialog.
        if (is_apply == 0 && (tdialog == null || !tdialog.isShowing())) {
            // The dialog is attached to whatever activity AppManager reports as current, not
            // necessarily this one.
            tdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
            View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.s_yinsi_dialog, null);

            TextView close = (TextView) view.findViewById(R.id.close);
            TextView apply = (TextView) view.findViewById(R.id.apply);
            TextView xieyi = (TextView) view.findViewById(R.id.xieyi);
            TextView yinsi = (TextView) view.findViewById(R.id.yinsi);

            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            xieyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看协议
                    Intent intent = new Intent(MainActivity.this, UserYSActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            });
            yinsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看隐私政策
                    Intent intent = new Intent(MainActivity.this, UserYSActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });
            // Declining consent closes this activity, so nothing below the dialog is ever built.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting without the checkbox ticked only shows a toast. When it is ticked,
                    // the flag is saved with commit, so it is on disk before moving on, and the
                    // flow continues through checkPwr(0), which checks permissions first.
                    if (checkBox.isChecked()) {
                        userInfoEdt.putInt("ysapply", 1);
                        userInfoEdt.commit();
                        tdialog.dismiss();
                        iApp.init();
                        checkPwr(0);
                    } else {
                        ToastUtils.showShortToast("请阅读并同意《用户协议》以及《隐私政策》");
                    }

                }
            });

            tdialog.setContentView(view);
            tdialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside tap can dismiss it, so the user must pick one of the two
            // buttons.
            tdialog.setCancelable(false);
            Window dialogWindow = tdialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            // The size is screen pixels minus fixed margins, 250 off the width and 350 off the
            // height, so on a 1080-pixel-wide screen the dialog is 830 pixels wide.
            lp.width = iApp.getScreenWidth() - 250; // 宽
            lp.height = iApp.getScreenHight() - 350;
            tdialog.getWindow().setAttributes(lp);
            tdialog.show();
        } else if (is_apply == 1) {
            iApp.init();
            checkPwr(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 检查权限
     *
     * @param i
     */
    private void checkPwr(int i) {
        if (i == 1) {
            initView(saveState);
        } else {
            if (qdialog == null || !qdialog.isShowing()) {
                if (footNavigation == null) {
                    // Below API 23 permissions are granted at install time, so the PackageManager
                    // check either passes or can't be changed at runtime; a refusal shows a dialog
                    // whose two buttons both finish the activity.
                    if (android.os.Build.VERSION.SDK_INT < 23) {
                        PackageManager pm = getPackageManager();
                        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                                pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "cn.cyronex.iat3"));
                        if (!permission) {
                            if (powDialog == null) {
                                powDialog = Utils.getBaseDialog(this, this.getString(R.string.no_write_per_remind), getString(R.string.no_write_per), new BaseDialogInterface() {

                                    @Override
                                    public void onSure() {
                                        powDialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                        powDialog.dismiss();
                                        finish();

                                    }
                                });
                            }
                            powDialog.show();
                        } else {
                            // Re-enters showYSDialog, which now reads the saved flag 1 and reaches
                            // initView through checkPwr(1).
                            showYSDialog(saveState);
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1 links this request to onRequestPermissionsResult,
                            // which builds the UI once the user answers.
                            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                        } else {
                            initView(saveState);

                        }
                    }

                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //最后一个参数就是系统弹出权限窗口时选择结果的集合
        if (requestCode == 1) {
            try {
                if (permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initView(null);
                } else {
                    initView(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Switches the course fragment's adapter by orientation, 1 for portrait and 2 for landscape,
     * but only once both the fragment and the data module exist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (CourseFragment.current != null && DataModule.instance != null) {
                CourseFragment.current.setAdapter(1);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (CourseFragment.current != null && DataModule.instance != null) {
                CourseFragment.current.setAdapter(2);
            }
        }
    }

    /**
     * Builds and shows the settings-prompt dialog; while it is showing, checkPwr(0) does nothing.
     * The "ziliao" view finishes the activity and the "close" view opens the system permission
     * settings.
     */
    public void permission() {
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.no_per_dialog, null);
        TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
        TextView close = (TextView) view.findViewById(R.id.close);
        ziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                qdialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.gotoPermission(MainActivity.this);
                qdialog.dismiss();
            }
        });
        qdialog.setContentView(view);
        qdialog.setCanceledOnTouchOutside(false);
        qdialog.setCancelable(false);
        Window dialogWindow = qdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = iApp.getScreenWidth() - 300; // 宽
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }


    /**
     * Without a threadMode, EventBus calls this on the thread that posted the event, so the view
     * changes below expect events posted from the main thread.
     */
    @Subscribe
    public void onEventMainThread(DataChangeEvent dataChangeEvent) {
        // State 8: a session-expired dialog, created once and reused. Both buttons clear the saved
        // account, password and session, set is_last_login to 0 for that student row, clear the
        // logs, and start LoginActivity as the only task.
        if (dataChangeEvent.getDataState() == 8) {
            if (loginDialog == null) {
                loginDialog = Utils.getBaseDialog(AppManager.getAppManager().currentActivity(), this.getString(R.string.login_remind), this.getString(R.string.login_again), new BaseDialogInterface() {
                    @Override
                    public void onSure() {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("is_last_login", 0);
                        iApp.getComDBManager().updateTable("student", contentValues, "account = ?", new String[]{iApp.getLastStuId()});
                        iApp.setLastStuId("");
                        iApp.setLastStuPwd("");
                        iApp.setmSession("");
                        iApp.getLogs().clear();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MainActivity.this.startActivity(intent);
                        loginDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("is_last_login", 0);
                        iApp.getComDBManager().updateTable("student", contentValues, "account = ?", new String[]{iApp.getLastStuId()});
                        iApp.setLastStuId("");
                        iApp.setLastStuPwd("");
                        iApp.setmSession("");
                        iApp.getLogs().clear();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MainActivity.this.startActivity(intent);
                        loginDialog.dismiss();
                    }
                });
            }

            // The dialog is not reopened while showing, and is not shown at all while the
            // application reports a background lesson.
            if (loginDialog.isShowing() || (iApp != null && iApp.isBgLesson())) {
                return;
            }
            loginDialog.setCancelable(false);
            loginDialog.show();
        }
        // State 9 closes the session-expired dialog, state 10 hides the navigation bar and badge
        // holder, state 11 shows them again, and state 12 updates the badge.
        if (dataChangeEvent.getDataState() == 9) {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }

        }
        if (dataChangeEvent.getDataState() == 10) {
            if (footNavigation != null && redLayout != null) {
                footNavigation.setVisibility(View.GONE);
                redLayout.setVisibility(View.GONE);
            }
        }
        if (dataChangeEvent.getDataState() == 11) {
            if (footNavigation != null && redLayout != null) {
                footNavigation.setVisibility(View.VISIBLE);
                redLayout.setVisibility(View.VISIBLE);
            }
        }
        if (dataChangeEvent.getDataState() == 12) {
            if (redView != null && MemberFragment.current != null && iApp != null) {
                // The badge is visible only while the count is positive; the member page is then
                // refreshed, which requires its fragment to exist.
                if (iApp.getWjCnt() > 0) {
                    redView.setVisibility(View.VISIBLE);
                } else {
                    redView.setVisibility(View.GONE);
                }
                MemberFragment.current.refresh();
            }

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses more than 2000 ms apart only show the toast. For example, a press at
            // 10000 ms stores 10000; a second press at 11500 ms (1500 apart) exits, but one at
            // 12500 ms (2500 apart) shows the toast again.
            long curTime = System.currentTimeMillis();
            if (curTime - firstTime > 2000) {
                ToastUtils.showShortToast(this.getString(R.string.exit_remind));
                firstTime = curTime;
                return true;
            } else {
                AppManager.getAppManager().AppExit(this);
                // Close status 1 makes onDestroy end the process with System.exit.
                iApp.setCloseStatus(1);
                finish();

            }

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if initView ran, so it is unregistered only in that case.
        if (myReceiver != null) {
            this.unregisterReceiver(myReceiver);
        }
        System.out.println("*******************ondestory");
        EventBus.getDefault().unregister(this);
        // Dropping pending messages stops a late low-disk or update message from opening UI on a
        // destroyed activity.
        msgHandler.removeCallbacksAndMessages(null);
        if (iApp != null) {
            // The tmp2 scratch directory made in initView is deleted on every destroy, not only on
            // exit.
            Utils.deleteDir(new File(iApp.getUserDataPath() + "/tmp2"));
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (iApp.getCloseStatus() == 1) {
            System.exit(0);
        }
    }

    /**
     * Listens for connectivity-change broadcasts for the life of the activity; onDestroy
     * unregisters it.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.myReceiver = new WifiReceiver();
        this.registerReceiver(this.myReceiver, filter);
    }

    /**
     * Makes the database and data directories, then initialises the data module. The start tab is
     * HOME when a last student ID is stored and MEMBER otherwise. It then builds or restores the
     * fragments, starts the sync thread and queues the disk check; any exception goes back to
     * initView.
     */
    private void init(Bundle savedInstanceState) throws Exception {
        Utils.makeDir(Utils.getDbPath(this));
        Utils.makeDir(Utils.getDataPath(this));
        DataModule.init(iApp, this);
        if (Utils.isNoEmpty(iApp.getLastStuId())) {//home
            this.curIndex = HOME;
        } else {
            this.curIndex = MEMBER;
        }
        this.fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // On a fresh start all three fragments are added to one container and only the start tab's
        // fragment is left visible. commitAllowingStateLoss lets the commit go through even if
        // state has already been saved.
        if (savedInstanceState == null) {//没有保存数据

            HomePageFragment.current = new HomePageFragment();
            CourseFragment.current = new CourseFragment();

            MemberFragment.current = new MemberFragment();

            transaction.add(R.id.container, HomePageFragment.current, "home")
                    .add(R.id.container, CourseFragment.current, "course")
                    .add(R.id.container, MemberFragment.current, "member")
                    .show(Utils.isNoEmpty(iApp.getLastStuId()) ? HomePageFragment.current : MemberFragment.current)
                    .hide(CourseFragment.current)
                    .hide(Utils.isNoEmpty(iApp.getLastStuId()) ? MemberFragment.current : HomePageFragment.current)
                    .commitAllowingStateLoss();
        } else {

            // After recreation the fragment manager has restored the fragments, so they are looked
            // up by the same tags used when adding them; the tags must stay in step.
            HomePageFragment.current = (HomePageFragment) fragmentManager.findFragmentByTag("home");

            CourseFragment.current = (CourseFragment) fragmentManager.findFragmentByTag("course");

            MemberFragment.current = (MemberFragment) fragmentManager.findFragmentByTag("member");

        }

        thread = new SyncThread(iApp, this);
        thread.start();
        checkDisk();
    }

    /**
     * Runs on the application's executor and is skipped when there is none. It measures free space
     * on external storage when mounted, otherwise on the data directory, and sends message -1 when
     * 200 MB or less remain.
     */
    private void checkDisk() {
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                long availSize;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File path = Environment.getExternalStorageDirectory();
                    // 得到一个StatFs的对象
                    StatFs statFs = new StatFs(path.getPath());
                    // 获取可用区块的数量
                    long availableBlocks = statFs.getAvailableBlocksLong();
                    // 得到每个区块的大小
                    long size = statFs.getBlockSizeLong();
                    // 转为M
                    availSize = availableBlocks * size / 1024 / 1024;
                } else {
                    File path = Environment.getDataDirectory();
                    // 得到一个StatFs的对象
                    StatFs statFs = new StatFs(path.getPath());
                    // 获取可用区块的数量
                    long availableBlocks = statFs.getAvailableBlocksLong();
                    // 得到每个区块的大小
                    long size = statFs.getBlockSizeLong();
                    // 转为M
                    availSize = availableBlocks * size / 1024 / 1024;
                }
                if (availSize <= 200) {
                    msgHandler.sendEmptyMessage(-1);
                }
            }

        };
        if (iApp.getExecutorService() != null) {
            this.iApp.getExecutorService().execute(worker);
        }
    }

    private void footInit() {
        // The starting tab is checked before the listener is set, so this first check does not run
        // a fragment transaction.
        switch (curIndex) {
            case 0:
                this.footNavigation.check(R.id.nav_present);
                break;
            case 1:
                this.footNavigation.check(R.id.nav_past);
                break;
            case 2:
                this.footNavigation.check(R.id.nav_member);
                break;
            default:
        }

        this.footNavigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // fragmentManager is null when init failed, so tab taps then do nothing.
                if (MainActivity.this.fragmentManager == null) {
                    return;
                }
                FragmentTransaction transaction = MainActivity.this.fragmentManager.beginTransaction();
                switch (checkedId) {
                    case R.id.nav_past: {
                        transaction.hide(HomePageFragment.current).hide(MemberFragment.current).show(CourseFragment.current).commit();
                        MainActivity.this.curIndex = COURSE;
                    }
                    break;
                    case R.id.nav_member: {
                        transaction.hide(HomePageFragment.current).hide(CourseFragment.current).show(MemberFragment.current).commit();
                        MainActivity.this.curIndex = MEMBER;
                    }
                    break;
                    // Any ID other than the course and member buttons, the home button included,
                    // shows the home fragment.
                    default: {
                        transaction.hide(CourseFragment.current).hide(MemberFragment.current).show(HomePageFragment.current).commit();
                        MainActivity.this.curIndex = HOME;
                    }
                }

            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself available.
     */
    private boolean checkNetworkState() {
        boolean flag = false;
        //得到网络连接信息
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }

    /**
     * 更新
     */
    protected void showUpdataDialog() {

        try {
            // The dialog is built once, from the parsed update info, and reused. Confirming starts
            // the download; cancelling only dismisses it.
            if (updateDialog == null) {
                updateDialog = Utils.getUpdateDialog(this, Utils.getVersionName(this), updatInfoParser, new BaseDialogInterface() {
                    @Override
                    public void onSure() {
                        downLoadApk();
                    }

                    @Override
                    public void onCancel() {
                        updateDialog.dismiss();
                    }
                });
            }
            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载更新的apk文件
     */
    protected void downLoadApk() {
        // The progress dialog can't be cancelled and is passed to the downloader, which can update
        // it while the file is fetched on a new thread.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(this.getString(R.string.upgrade_downing));
        pd.show();
        // 建立一条新的线程 下载新的程序
        new Thread() {
            @Override
            public void run() {
                try {
                    DownLoadManager.getFileFromServer(updatInfoParser.getUrl(), pd, MainActivity.this, new OnListener2() {

                        @Override
                        public void onSuccess() {
                            try {
                                // Thread.sleep pauses the download thread for one second before
                                // the installer is started from the downloaded "updata.apk" in the
                                // data path.
                                sleep(1000);
                                // 安装应用程序
                                File apkFile = new File(Utils.getDataPath(context), "updata.apk");
                                installApk(apkFile);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            pd.dismiss();
                        }

                        @Override
                        public void onFailed(int code) {
                            pd.dismiss();
                            ToastUtils.showShortToast("下载失败");

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast("下载失败");
                    pd.dismiss();
                }
            }
        }.start();// 线程开始运行

    }

    protected void installApk(File apk) {

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            uri = FileProvider.getUriForFile(MainActivity.this, "cn.cyronex.iat3.FileProvider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }

        // 启动安装程序
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Grants the installer read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);

    }

    /**
     * Handles the two background signals on the main thread, message -1 with a low-disk toast and
     * message 2 with the update dialog. The weak reference lets it do nothing once the activity
     * has been collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<MainActivity> activityWeakReference;

        public MyHandler(MainActivity context) {
            activityWeakReference = new WeakReference<MainActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity theActivity = activityWeakReference.get();
            if (theActivity != null) {
                if (msg.what == -1) {
                    ToastUtils.showShortToast(MainActivity.this.getString(R.string.disk_small));
                }
                if (msg.what == 2) { // 有新版本
                    MainActivity.this.showUpdataDialog();
                }

            }
        }
    }

    /**
     * Callbacks the downloader uses to report a finished download or a failure code.
     */
    public interface OnListener2 {
        public void onSuccess();

        public void onFailed(int code);
    }
}
