/*
 * Settings screen: it shows the nickname and a shortened app version, and routes each row to
 * another screen, a toast or logout. The password, sync and log rows first check that a school
 * server address is set and show no_svr otherwise. exit() builds a confirm dialog whose close
 * button runs loginOut. loginOut sends a request and clears the stored login in the shared
 * database and the application. It then closes the per-school database and restarts at
 * LoginActivity in a fresh task.
 */
package cn.cyronex.iat3.own;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.LoginActivity;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.UpdateInfo;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.UpdatInfoParser;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.util.HashMap;

public class SetActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.set_nickname)
    LinearLayout setNickname;
    @InjectView(R.id.set_pwd)
    LinearLayout setPwd;
    @InjectView(R.id.sync)
    LinearLayout sync;
    @InjectView(R.id.exit)
    LinearLayout exit;
    @InjectView(R.id.about)
    LinearLayout about;
    @InjectView(R.id.log)
    LinearLayout log;
    private IatApplication iApp;
    private UpdatInfoParser updatInfoParser;
    private ProgressDialog pd;
    private UpdateInfo info;
    @InjectView(R.id.nick_tv)
    TextView nickTv;
    @InjectView(R.id.banben_tv)
    TextView banbenTv;
    private Dialog qdialog, dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.set_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so a nickname edited through InputActivity shows when this
        // screen comes back.
        nickTv.setText(iApp.getStudent().getNickname());
        // Drops the last dot-separated part of versionName: "1.4.2" becomes "v1.4".
        banbenTv.setText("v" + getVersionName().substring(0, getVersionName().lastIndexOf(".")));
    }

    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    //安装apk
    protected void installApk(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * The rows that need a server (set_pwd, sync, log) test iApp.getSchoolIp() first; about,
     * set_nickname and exit work without one.
     */
    @OnClick({R.id.img_back, R.id.set_nickname, R.id.set_pwd, R.id.sync, R.id.log, R.id.exit, R.id.about})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.set_nickname:
                // InputActivity handles both nickname and password editing, chosen by the "state"
                // extra: "nickname" here, "pwd" below.
                Intent i = new Intent(this, InputActivity.class);
                i.putExtra("state", "nickname");
                startActivity(i);
                break;
            case R.id.set_pwd:
                if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                    // When getIsUnified() returns 1, the password cannot be changed from here and
                    // only a toast appears.
                    if (iApp.getStudent().getIsUnified() == 1) {
                        ToastUtils.showShortToast(getString(R.string.unified_update));
                    } else {
                        Intent n = new Intent(this, InputActivity.class);
                        n.putExtra("state", "pwd");
                        startActivity(n);
                    }
                } else {
                    ToastUtils.showShortToast(getString(R.string.no_svr));
                }
                break;
            case R.id.sync:
                if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                    startActivity(new Intent(this, SyncActivity.class));
                } else {
                    ToastUtils.showShortToast(getString(R.string.no_svr));
                }
                break;
            case R.id.log:
                if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                    // Even with a server set, this row only shows the no_log toast; no screen
                    // opens.
                    ToastUtils.showShortToast(getString(R.string.no_log));
                } else {
                    ToastUtils.showShortToast(getString(R.string.no_svr));
                }
                break;
            case R.id.exit:
                //取消登录
                exit();
                break;
        }
    }

    public void exit() {
        // Kept in a field so the button listeners and loginOut can dismiss it.
        qdialog = new Dialog(this, R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.s_exit_dialog, null);
        TextView ziliao_tv = (TextView) v.findViewById(R.id.ziliao);
        TextView close = (TextView) v.findViewById(R.id.close);
        // ziliao only closes the dialog; close performs the logout.
        ziliao_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qdialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginOut();
            }
        });
        qdialog.setContentView(v);
        qdialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = qdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is the screen width less 250: a screen width of 1080 gives 830.
        lp.width = iApp.getScreenWidth() - 250;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }

    /**
     * The logout request is sent but not awaited, and both callbacks are empty, so local logout
     * goes ahead whatever the server answers.
     */
    private void loginOut() {
        CommunalProto.EmptyMessage msg = CommunalProto.EmptyMessage.newBuilder().build();
        HashMap<String, Object> map = Utils.centerToBytes(501002, msg.toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, CommunalProto.EmptyMessage.class, new MyHttpUtils.OnDataListener<CommunalProto.EmptyMessage>() {
            @Override
            public void onSuccess(CommunalProto.EmptyMessage mes) {
            }

            @Override
            public void onFailed(int error_code) {
            }
        });
        ContentValues v = new ContentValues();
        v.put("is_last_login", 0);
        // Clears the last-login flag on the matching row of the shared "student" table; this must
        // run before setLastStuId("") wipes the account it matches on.
        iApp.getComDBManager().updateTable("student", v, "account = ?", new String[]{iApp.getLastStuId()});
        iApp.setLastStuId("");
        iApp.setLastStuPwd("");
        iApp.setmSession("");
        iApp.setSchoolId(0L);
        iApp.setSchoolIp(null);
        // The per-school database is closed before the reference is dropped; the null check covers
        // a logout with none open.
        if (iApp.getEachDBManager() != null) {
            iApp.getEachDBManager().closeDatabase();
        }
        iApp.setEachDBManager(null);
        // NEW_TASK | CLEAR_TASK removes every activity in the task, so back from LoginActivity
        // does not return to this screen.
        startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The dialog is dismissed before finish so its window does not outlive the activity.
        qdialog.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
