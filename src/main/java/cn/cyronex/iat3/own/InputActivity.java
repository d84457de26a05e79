/*
 * Lets a student change their nickname, real name or password, with the mode picked by the "state"
 * extra read in onCreate. onCreate sets up the shared input field and the password rows for that
 * mode, and attaches a strength label to the new-password field. A save click validates the input,
 * then either writes the local student table directly or sends a protobuf request through
 * MyHttpUtils. The request callbacks post numbered messages to MyHandler, which updates the table,
 * shows toasts and finishes the screen. onDestroy drops queued messages so none are handled after
 * the activity is gone.
 */
package cn.cyronex.iat3.own;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.LoginActivity;
import cn.cyronex.iat3.MainActivity;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 昵称、真名、密码修改
 */
public class InputActivity extends BaseActivity {

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper and messages sent from the request callbacks are handled there.
     */
    private Handler handler;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.input_name)
    TextView inputName;
    @InjectView(R.id.input_save)
    TextView inputSave;
    @InjectView(R.id.nickorpwd)
    EditText nickorpwd;
    @InjectView(R.id.new_pwd)
    EditText newpwd;
    @InjectView(R.id.qr_pwd)
    EditText qrpwd;
    @InjectView(R.id.pwd_layout)
    LinearLayout pwdLayout;
    @InjectView(R.id.pwd_str)
    TextView pwdStr;
    private IatApplication iApp;
    /**
     * Holds "nickname", "turename" or any other value for password change; onCreate calls equals
     * on it, so the extra must be supplied.
     */
    private String state;
    /**
     * Defaults to 0 when the extra is absent; the value 1 also clears the session before
     * MainActivity is opened.
     */
    private int type;//为1时修改密码成功后跳转到主页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(InputActivity.this);
        setContentView(R.layout.input_activity);
        // Must follow setContentView, because the generated injector looks the views up in the
        // layout that was just inflated.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = ((IatApplication) getApplication());
        handler = new MyHandler(this);
        Intent intent = getIntent();
        state = intent.getStringExtra("state");
        type = intent.getIntExtra("type", 0);
        // The two name modes reuse the single nickorpwd field and hide the password rows, while
        // password mode keeps those rows and turns nickorpwd into the old-password field.
        if (state.equals("nickname")) {
            nickorpwd.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            nickorpwd.setHint(getString(R.string.input_nickname));
            pwdLayout.setVisibility(View.GONE);
            inputName.setText(getString(R.string.update_nickname));
        } else if (state.equals("turename")) {
            nickorpwd.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            nickorpwd.setHint(getString(R.string.input_name));
            pwdLayout.setVisibility(View.GONE);
            inputName.setText(getString(R.string.update_name));
        } else {
            nickorpwd.setHint(getString(R.string.input_old_pwd));
            inputName.setText(getString(R.string.update_pwd));
        }
        newpwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before each edit is applied, so p is the text as it stood before the
                // keystroke. String.matches tests the whole string, so bounds such as {1,5} limit
                // the total length.
                String p = newpwd.getText().toString().trim();
                // Example: "abc" matches the all-lowercase pattern and is weak; "abc123" fails
                // every weak pattern but fits [a-z0-9]{6,16} and is medium; "Abc123x" mixes all
                // three classes at length 7, so only the last pattern fits and it is strong. Text
                // containing any other character matches none of the patterns and leaves the label
                // as it was.
                int length = p.length();
                //密码长度为0时
                if (length == 0) {
                    // Empty text matches no pattern below, so only the background is reset and the
                    // label text stays.
                    pwdStr.setBackgroundColor(Color.rgb(255, 255, 255));
                }

                //弱
                if (p.matches("^[0-9]+$") || p.matches("^[a-z]+$") || p.matches("^[A-Z]+$")
                        || p.matches("^[A-Z0-9]{1,5}") || p.matches("^[a-z0-9]{1,5}") || p.matches("^[A-Za-z]{1,5}")
                        || p.matches("^[A-Za-z0-9]{1,5}")) {
                    pwdStr.setBackgroundColor(Color.rgb(255, 129, 128));
                    pwdStr.setText(getString(R.string.weak));
                    //中
                } else if (p.matches("^[A-Z0-9]{6,16}") || p.matches("^[a-z0-9]{6,16}") || p.matches("^[A-Za-z]{6,16}")
                        || p.matches("^[A-Za-z0-9]{4,6}")) {
                    pwdStr.setBackgroundColor(Color.rgb(255, 184, 77));
                    pwdStr.setText(getString(R.string.midd));
                    //强
                } else if (p.matches("^[A-Za-z0-9]{7,16}")) {
                    pwdStr.setBackgroundColor(Color.rgb(113, 198, 14));
                    pwdStr.setText(getString(R.string.strong));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick({R.id.img_back, R.id.input_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.input_save://修改保存按钮
                if (state.equals("nickname")) {
                    String nickname = nickorpwd.getText().toString();
                    if (!Utils.isNoEmpty(nickname)) {
                        nickorpwd.setError(getString(R.string.nickname_null));
                        //离线
                    } else if (!Utils.isNoEmpty(iApp.getSchoolIp())) {
                        // When Utils.isNoEmpty rejects the school IP, the nickname is written
                        // straight into the local student row and the in-memory student, with no
                        // server request.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("nickname", nickorpwd.getText().toString());
                        iApp.getComDBManager().updateTable("student", contentValues, "account = ?", new String[]{iApp.getLastStuId()});
                        ToastUtils.showShortToast(getString(R.string.update_succ));
                        iApp.getStudent().setNickname(nickorpwd.getText().toString());
                        finish();
                    } else {
                        // On this path the local row is updated only after the server answers with
                        // code 0, in MyHandler's message 5.
                        modifynickname(nickname);//修改昵称请求
                    }
                } else if (state.equals("turename")) {
                    if (!Utils.isNoEmpty(nickorpwd.getText().toString())) {
                        nickorpwd.setError(getString(R.string.name_null));
                    } else {
                        //修改真名
                        ContentValues contentValues = new ContentValues();
                        // Real names are written only to the local table: no request is sent and
                        // the in-memory student is not touched.
                        contentValues.put("name", nickorpwd.getText().toString());
                        iApp.getComDBManager().updateTable("student", contentValues, "account = ?", new String[]{iApp.getLastStuId()});
                        ToastUtils.showShortToast(getString(R.string.update_succ));
                        finish();
                    }
                } else {
                    if (TextUtils.isEmpty(nickorpwd.getText().toString())) {
                        nickorpwd.setError(getString(R.string.old_pwd_null));
                    } else if (TextUtils.isEmpty(newpwd.getText().toString())) {
                        newpwd.setError(getString(R.string.new_pwd_null));
                    } else if (newpwd.getText().toString().length() < 8 || newpwd.getText().toString().length() > 16) {
                        newpwd.setError(getString(R.string.pwd_length));
                    } else if (TextUtils.isEmpty(qrpwd.getText().toString())) {
                        qrpwd.setError(getString(R.string.qrpwd_null));
                    } else if (!newpwd.getText().toString().equals(qrpwd.getText().toString())) {
                        // The confirmation is cleared so that it has to be typed again.
                        qrpwd.setText("");
                        ToastUtils.showShortToast(getString(R.string.pwd_diff));
                    } else if (nickorpwd.getText().toString().equals(qrpwd.getText().toString())) {
                        ToastUtils.showShortToast(getString(R.string.pwd_same));
                    } else {
                        modifyPwd(nickorpwd.getText().toString(), newpwd.getText().toString());
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * 密码修改请求
     * 成功后若type为1则跳转到主页面，否则直接关闭当前页面
     */
    private void modifyPwd(String oldpwd, String newpwd) {
        // The old and new passwords are serialized as an UpdatePwdReq and wrapped by
        // Utils.centerToBytes with the request number; MyHttpUtils sends the result and parses the
        // reply as UpdateRes.
        byte[] b = CommunalProto.UpdatePwdReq.newBuilder()
                .setOldPwd(oldpwd)
                .setNewPwd(newpwd)
                .build().toByteArray();
        HashMap<String, Object> datas = Utils.centerToBytes(501044, b);
        MyHttpUtils.getInstance().request(iApp, datas, CommunalProto.UpdateRes.class, new MyHttpUtils.OnDataListener<CommunalProto.UpdateRes>() {
            @Override
            public void onSuccess(CommunalProto.UpdateRes res) {
                // Code 0 hands the local save to MyHandler as message 2, -1 shows a format error,
                // and any other code shows nothing.
                if (res.getCode() == 0) {
                    handler.sendEmptyMessage(2);

                } else if (res.getCode() == -1) {
                    ToastUtils.showShortToast(getString(R.string.pwd_format_error));
                }
            }

            @Override
            public void onFailed(int errorcode) {
                // 10001 sends the user back to LoginActivity in a fresh task, which clears this
                // screen and everything beneath it; this path reaches the UI thread through
                // runOnUiThread rather than through the handler.
                if (errorcode == 10001) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(getString(R.string.update_fail));
                            Intent intent = new Intent(InputActivity.this, LoginActivity.class);
                            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        }
                    });
                } else if (errorcode == 90005) {
                    // 90005 becomes message -3 and every other failure code becomes -2, and each
                    // of them only shows a toast.
                    handler.sendEmptyMessage(-3);
                } else {
                    handler.sendEmptyMessage(-2);
                }
            }
        });
    }

    /**
     * 昵称修改请求
     */
    private void modifynickname(String nickname) {
        // Follows the same request path as modifyPwd, using UpdateNicknameReq and its own request
        // number.
        byte[] b = CommunalProto.UpdateNicknameReq.newBuilder()
                .setNickname(nickname)
                .build().toByteArray();
        HashMap<String, Object> datas = Utils.centerToBytes(501043, b);
        MyHttpUtils.getInstance().request(iApp, datas, CommunalProto.UpdateRes.class, new MyHttpUtils.OnDataListener<CommunalProto.UpdateRes>() {
            @Override
            public void onSuccess(CommunalProto.UpdateRes res) {
                // A nonzero code shows nothing, while a failed request shows update_fail through
                // message -5.
                if (res.getCode() == 0) {
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onFailed(int errorcode) {
                handler.sendEmptyMessage(-5);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a reply that arrives after destruction from saving,
        // toasting or finishing; the null argument matches every message and callback.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Message numbers: 2 is a saved password, 5 a saved nickname, -5 a failed nickname request,
     * and -2 and -3 are password failures.
     */
    private class MyHandler extends Handler {
        /**
         * Weak, so queued messages do not keep the activity alive; handleMessage ignores a message
         * once the activity has been collected.
         */
        private WeakReference<InputActivity> activityWeakReference;

        public MyHandler(InputActivity activity) {
            activityWeakReference = new WeakReference<InputActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InputActivity inputActivity = activityWeakReference.get();
            if (inputActivity != null) {
                if (msg.what == 2) {
                    //密码修改成功
                    ContentValues cv = new ContentValues();
                    cv.put("pwd", newpwd.getText().toString());
                    // The new password goes into the application state and into the local student
                    // row for the last account id before the toast and any navigation.
                    iApp.setLastStuPwd(newpwd.getText().toString());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("pwd", newpwd.getText().toString());
                    iApp.getComDBManager().updateTable("student", contentValues, "account = ?"
                            , new String[]{iApp.getLastStuId()});
                    ToastUtils.showShortToast(getString(R.string.update_succ));
                    // For type 1 the session is cleared and MainActivity starts as a new task;
                    // with either type, this screen then finishes.
                    if (type == 1) {
                        iApp.setmSession("");
                        startActivity(new Intent(InputActivity.this, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    finish();
                }
                if (msg.what == 5) {
                    // A nickname confirmed by the server is saved the same way as on the offline
                    // path: local row, in-memory student, toast, then finish.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("nickname", nickorpwd.getText().toString());
                    iApp.getComDBManager().updateTable("student", contentValues, "account = ?", new String[]{iApp.getLastStuId()});
                    iApp.getStudent().setNickname(nickorpwd.getText().toString());
                    ToastUtils.showShortToast(getString(R.string.update_succ));
                    finish();
                }

                if (msg.what == -5) {
                    ToastUtils.showShortToast(getString(R.string.update_fail));
                }
                if (msg.what == -2) {
                    ToastUtils.showShortToast(getString(R.string.update_pwd_remind));
                }
                if (msg.what == -3) {
                    ToastUtils.showShortToast(getString(R.string.update_pwd_no_per));
                }
            }

        }
    }
}
