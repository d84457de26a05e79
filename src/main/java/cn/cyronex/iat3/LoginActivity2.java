/*
 * Login screen that takes an account, a password and a school picked from a side drawer, checks
 * the login against the chosen address, and then opens the main screen. The school list comes in
 * two network steps: a cloud request yields the center address, then a search request to that
 * center returns schools, which handleContact turns into a letter-indexed list. Network callbacks
 * post numbered Messages to MyHandler, so view changes and navigation run on the handler's thread.
 * Saved accounts in the local student table feed a drop-down under the account field and decide
 * whether the password field is shown.
 */
package cn.cyronex.iat3;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.adapter.ContactAdapter;
import cn.cyronex.iat3.adapter.IdListAdapter;
import cn.cyronex.iat3.bean.Contact;
import cn.cyronex.iat3.bean.SchoolItem;
import cn.cyronex.iat3.own.InputActivity;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.BaseDialogInterface;
import cn.cyronex.iat3.utils.ContactComparator;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.SoftHideKeyBoardUtil;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.LetterView;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity2 extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher {
    @InjectView(R.id.cancel)
    ImageView cancel;
    @InjectView(R.id.et_ip)
    EditText etIp;
    @InjectView(R.id.school_open)
    ImageView schoolOpen;
    @InjectView(R.id.et_id)
    EditText etId;
    @InjectView(R.id.id_img)
    View idImg;
    @InjectView(R.id.et_pwd)
    EditText etPwd;
    @InjectView(R.id.pwd_img)
    View pwdImg;
    @InjectView(R.id.login)
    Button login;
    @InjectView(R.id.login_type_change)
    LinearLayout loginTypeChange;
    @InjectView(R.id.search_exid)
    EditText searchExid;
    @InjectView(R.id.search_btn)
    ImageView searchBtn;
    @InjectView(R.id.contact_list)
    RecyclerView contactList;
    @InjectView(R.id.letter_view)
    LetterView letterView;
    @InjectView(R.id.login_top)
    DrawerLayout loginTop;
    @InjectView(R.id.zhuce)
    TextView zhuce;

    /**
     * Drop-down of saved accounts. It stays null until init runs after the first layout of etId.
     */
    private PopupWindow popWin;
    /**
     * Accounts shown in the drop-down and handed to IdListAdapter. initData only appends, so each
     * refresh clears it first.
     */
    private List<String> ids;

    private InputMethodManager imm;

    private IatApplication iApp;
    private ListView idListView;
    /**
     * Center address from the cloud response. While it fails the isNoEmpty check, opening the
     * drawer sends the cloud request again. handleContact stamps it into every SchoolItem.
     */
    private String centerIp;
    private String id;
    private String password;
    /**
     * School address picked in the drawer. The login click validates it and may resolve it through
     * DNS.
     */
    private String ip;
    private Dialog edialog;
    private LinearLayoutManager layoutManager;
    private InputMethodManager manager;
    private IdListAdapter adapter;

    private List<String> mContactList;
    /**
     * Rows for ContactAdapter, with letter headers placed before the schools they group.
     * handleContact builds it, and drawer clicks index into it by position.
     */
    private List<Contact> resultList;
    private List<String> characterList;
    private ContactAdapter adapter3;
    private Handler handler;

    /**
     * Last search text. Message 3 reuses it to run the school search once the center address is
     * known.
     */
    private String seaData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.login_activity2);
        SoftHideKeyBoardUtil.assistActivity(this);
        // Must follow setContentView, because the injected fields are looked up in the inflated
        // layout.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iApp = (IatApplication) getApplication();
        ids = new ArrayList<String>();
        // Built here on the main thread, so messages posted from network callbacks are handled on
        // the main looper.
        handler = new MyHandler(this);
        etId.setOnFocusChangeListener(this);
        login.setOnClickListener(this);
        schoolOpen.setOnClickListener(this);
        cancel.setOnClickListener(this);
        etId.setOnClickListener(this);
        etIp.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        zhuce.setOnClickListener(this);
        loginTypeChange.setOnClickListener(this);
        etId.addTextChangedListener(this);
        // The popup is as wide as etId, and that width is zero until layout. The listener removes
        // itself, so init runs only once.
        etId.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        etId.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        init(etId.getWidth());
                    }
                }
        );

        loginTop.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening the drawer fetches the cloud center list when no center address has been
                // stored yet.
                if (!Utils.isNoEmpty(centerIp)) {
                    getSchools();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        });

        // The keyboard search key does the same as the search button. It returns false in every
        // case, so the editor's default action handling still runs.
        searchExid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    seaData = searchExid.getText().toString();
                    if (!Utils.isNoEmpty(seaData)) {
                        ToastUtils.showShortToast(getString(R.string.school_null));
                        return false;
                    }
                    // With a school address already on the application, the search goes straight
                    // to the center. Otherwise message 3 fetches the center first and then
                    // searches with seaData.
                    if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                        getSchools(seaData);
                    } else {
                        getSchools();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // 点击非软件盘区域，隐藏软件盘
            // The activity only gets touches that no view consumed. The checks avoid asking for a
            // token when nothing holds focus.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    //初始化PopUpWindow
    private void init(int width) {
        View popView = getLayoutInflater().inflate(
                R.layout.login_id_layout, null);
        idListView = (ListView) popView
                .findViewById(R.id.id_listview);
        idListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Setting the text fires afterTextChanged, which refreshes the list and the
                // password field for the picked account.
                etId.setText(ids.get(position));
                popWin.dismiss();
                imm.hideSoftInputFromWindow(
                        LoginActivity2.this.getWindow().getDecorView()
                                .getWindowToken(), 0);
            }
        });
        // An empty filter becomes the pattern "%%", which matches every stored account.
        initData("");
        adapter = new IdListAdapter(this, ids, R.layout.login_id_item, iApp, handler);
        idListView.setAdapter(adapter);
        // Height is a fixed 70 dp. Not focusable, so etId keeps focus and keyboard input while the
        // list is open. A non-null background with outside touch enabled lets a tap outside
        // dismiss it.
        popWin = new PopupWindow(popView, width, Utils.dp2px(70.0f, this), true);
        popWin.setFocusable(false);
        popWin.setBackgroundDrawable(new BitmapDrawable());
        popWin.setOutsideTouchable(true);
        popWin.update();
    }

    /**
     * Runs for each non-empty message 5, rebuilding the rows, the layout manager and the adapter
     * from the new result.
     */
    private void init2(CommunalProto.SchoolListLimitRes schoolListLimitRes) {
        handleContact(schoolListLimitRes);
        layoutManager = new LinearLayoutManager(this);
        adapter3 = new ContactAdapter(this, resultList, characterList);
        contactList.setLayoutManager(layoutManager);
        contactList.setAdapter(adapter3);
        adapter3.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int flag) {
                // The position counts header rows too, so it indexes resultList directly. The
                // school address is the centerIp that handleContact stored.
                Contact contact = resultList.get(position);
                ip = contact.getSchoolIp();
                etIp.setText(contact.getmName());
                iApp.setSchoolId(contact.getId());
                loginTop.closeDrawer(Gravity.RIGHT);
            }
        });
        letterView.setCharacterListener(new LetterView.CharacterClickListener() {
            @Override
            public void clickCharacter(String character) {
                // adapter3 maps a letter to the row of its header. The arrow scrolls back to the
                // first row.
                layoutManager.scrollToPositionWithOffset(adapter3.getScrollPosition(character), 0);
            }

            @Override
            public void clickArrow() {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        });
    }

    /**
     * Groups schools by the pinyin of their names, sorts the pinyin list, and emits a header
     * whenever a new first letter appears. Names whose first character is not A to Z share a
     * single "#" header. For example, if the sorted list is anhui, baoding, beijing, the rows are
     * A, anhui, B, baoding, beijing, and characterList is A, B.
     */
    private void handleContact(CommunalProto.SchoolListLimitRes schoolListLimitRes) {
        mContactList = new ArrayList<>();
        String name;//学校名称
        String pinyin; //学校名称对应的拼音
        Map<String, List<SchoolItem>> map = new HashMap<>();//保存拼音及其对应的学校
        for (int i = 0; i < schoolListLimitRes.getSchoolsCount(); i++) {
            name = schoolListLimitRes.getSchools(i).getSchoolName();
            pinyin = Utils.getPingYin(name);
            // Several schools can share one pinyin. Each gets its own entry in the bucket and in
            // mContactList.
            if (!map.containsKey(pinyin)) {
                map.put(pinyin, new ArrayList<SchoolItem>());
            }
            map.get(pinyin).add(new SchoolItem(schoolListLimitRes.getSchools(i).getSchoolName(),
                    centerIp,
                    schoolListLimitRes.getSchools(i).getSchoolId()));
            mContactList.add(pinyin);
        }
        Collections.sort(mContactList, new ContactComparator());
        resultList = new ArrayList<>();
        characterList = new ArrayList<>();
        for (int i = 0; i < mContactList.size(); i++) {
            String word = mContactList.get(i);
            String firstC = word.charAt(0) + "";
            //首字母转为大写
            String character = firstC.toUpperCase(Locale.ENGLISH);
            if (!characterList.contains(character)) {
                // A one-character String hashes to its char code, so this tests whether the letter
                // lies between 'A' and 'Z'.
                if (character.hashCode() >= "A".hashCode() && character.hashCode() <= "Z".hashCode()) {
                    characterList.add(character);
                    resultList.add(
                            new Contact(character, ContactAdapter.ITEM_TYPE.
                                    ITEM_TYPE_CHARACTER.ordinal(), null, 0L));
                } else if (!characterList.contains("#")) {
                    characterList.add("#");
                    resultList.add(
                            new Contact("#", ContactAdapter.ITEM_TYPE.
                                    ITEM_TYPE_CHARACTER.ordinal(), null, 0L));
                }
            }
            // Each occurrence of a pinyin in the sorted list takes the next school from that
            // pinyin's bucket, so schools with the same pinyin each appear once, in input order.
            SchoolItem item = map.get(word).remove(0);
            resultList.add(new Contact(item.getmName(),
                    ContactAdapter.ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(), item.getSchoolIp(),
                    item.getId()));
        }

    }

    /**
     * Appends to ids every stored account containing string. Without a database manager it appends
     * nothing.
     */
    private void initData(String string) {
        List<String> ids2 = new ArrayList<String>();
        if (iApp != null && iApp.getComDBManager() != null ) {
            // The filter sits inside LIKE wildcards, so any % or _ typed by the user also acts as
            // a wildcard.
            Cursor cursor = iApp.getComDBManager().rawQuery(
                    "student",
                    new String[]{"account"},
                    "account like ?",
                    new String[]{"%" + string + "%"}, null, null
            );
            while (cursor.moveToNext()) {
                ids2.add(cursor.getString(0));
            }
            cursor.close();
        }
        ids.addAll(ids2);
    }

    /**
     * 从云端获取中心地址
     */
    private void getSchools() {
        // Posts the raw response as message 3, or -3 on failure. Message 3 parses the first center
        // and may go on with the school search.
        MyHttpUtils.getInstance().get(getString(R.string.cloudurl), new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String response) {
                Message msg = new Message();
                msg.obj = response;
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-3);
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.et_id) {
            if (hasFocus) {
                // The drop-down opens on focus only after init has built it, and only when there
                // is at least one saved account.
                if (popWin != null && !popWin.isShowing() && ids.size() > 0) {
                    popWin.showAsDropDown(idImg);
                }
            } else {
                if (popWin != null) {
                    popWin.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Clears the task, so back navigation cannot return to this screen.
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case R.id.school_open:
            case R.id.et_ip:
                loginTop.openDrawer(Gravity.RIGHT);
                break;
            case R.id.login_type_change:
                finish();
                break;
            case R.id.et_id:
                // The click path also reopens the drop-down when the field already has focus but
                // the list was dismissed.
                if (etId.hasFocus() && !popWin.isShowing() && ids.size() > 0) {
                    etId.setFocusable(true);
                    popWin.showAsDropDown(idImg);
                }
                break;
            case R.id.login:
                // Checks run in order: account, password, then school. The first one that fails
                // shows its toast and stops the login.
                id = etId.getText().toString();
                password = etPwd.getText().toString();
                if (!Utils.isNoEmpty(id)) {
                    ToastUtils.showShortToast(getString(R.string.account_null));
                    return;
                }
                if (!Utils.isNoEmpty(password)) {
                    ToastUtils.showShortToast(getString(R.string.pwd_null));
                    return;
                }
                if (!Utils.isNoEmpty(ip)) {
                    ToastUtils.showShortToast(getString(R.string.choose_school));
                    return;
                }
                // Strings accepted by isIP or isIP2 are passed on unchanged. isIP3 strings are
                // looked up with InetAddress.getByName, a blocking lookup, so that runs on the
                // shared executor.
                if (Utils.isIP(ip)) {
                    ToastUtils.showShortToast(getString(R.string.logining));
                    login(id, password, ip);
                    return;
                }
                if (Utils.isIP2(ip)) {
                    ToastUtils.showShortToast(getString(R.string.logining));
                    login(id, password, ip);
                    return;
                }
                if (Utils.isIP3(ip)) {
                    ToastUtils.showShortToast(getString(R.string.logining));
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String host = InetAddress.getByName(ip).getHostAddress();
                                if (Utils.isNoEmpty(host)) {
                                    login(id, password, host);
                                }
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                                // A failed lookup shows the center network error through message
                                // -1.
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    };
                    if (IatApplication.executorService != null) {
                        IatApplication.executorService.execute(runnable);
                    }
                    return;
                }
                // For a form like "name:8080", split gives ["name", "8080"]. Only the host part is
                // resolved, and the port is added back. Any other count of colons, such as
                // "a:b:c", gives a length other than 2 and is rejected.
                if (ip.contains(":")) {
                    final String[] ips = ip.split(":");
                    if (ips.length == 2 && Utils.isIP3(ips[0]) && Utils.isPort(ips[1])) {
                        ToastUtils.showShortToast(getString(R.string.logining));
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String host = InetAddress.getByName(ips[0]).getHostAddress();
                                    if (Utils.isNoEmpty(host)) {
                                        login(id, password, host + ":" + ips[1]);
                                    }
                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(-1);
                                }
                            }
                        };
                        if (IatApplication.executorService != null) {
                            IatApplication.executorService.execute(runnable);
                        }
                    } else {
                        ToastUtils.showShortToast(getString(R.string.input_correct_center));
                    }
                    return;
                }
                // Reached when the address matches none of the accepted forms.
                ToastUtils.showShortToast(getString(R.string.input_correct_center));
                break;
            case R.id.search_btn:
                seaData = searchExid.getText().toString();
                if (!Utils.isNoEmpty(seaData)) {
                    ToastUtils.showShortToast(getString(R.string.school_null));
                    return;
                }
                if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                    getSchools(seaData);
                } else {
                    getSchools();
                }
                break;
            case R.id.zhuce:
                startActivity(new Intent(LoginActivity2.this, RegActivity.class));
                break;
        }
    }

    private void getSchools(String search) {
        // Wraps the encoded SchoolListLimitReq under command 200012. The result is posted as
        // message 5, or -3 on failure.
        HashMap<String, Object> params = Utils.centerToBytes(200012, CommunalProto.SchoolListLimitReq.newBuilder().setSchoolName(search).build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, params, CommunalProto.SchoolListLimitRes.class, new MyHttpUtils.OnDataListener<CommunalProto.SchoolListLimitRes>() {
            @Override
            public void onSuccess(CommunalProto.SchoolListLimitRes schoolListLimitRes) {
                Message msg = new Message();
                msg.obj = schoolListLimitRes;
                msg.what = 5;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(int err) {
                handler.sendEmptyMessage(-3);
            }
        });
    }

    /**
     * Logs in against the given address. Callbacks only post messages, so navigation happens in
     * MyHandler.
     */
    private void login(final String account, final String password, final String ip) {
        MyHttpUtils.getInstance().loginTest(ip, account, password, iApp, new MyHttpUtils.OnListener2() {
            @Override
            public void onSuccess() {
                // Saves the account, password, address and school id. The selection on account
                // keys the row, and is_last_login is set to 1.
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("pwd", password);
                values.put("school_ip", ip);
                values.put("school_id", Long.valueOf(iApp.getSchoolId()));
                values.put("is_last_login", 1);
                iApp.getComDBManager().rawInsert("student", values, "account = ?", new String[]{account});
                iApp.setSchoolIp(ip);
                // Per-account data and database folders are created before the main screen opens
                // on message 1.
                String path = Utils.getDataPath(LoginActivity2.this) + "/" + account;
                String dbPath = Utils.getDbPath(LoginActivity2.this) + "/" + account;
                Utils.makeDir(path);
                Utils.makeDir(dbPath);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(int err) {
                // The error code from loginTest is posted unchanged as msg.what, so MyHandler's
                // cases decide the reaction.
                handler.sendEmptyMessage(err);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // idListView is set only by init, so typing before the first layout changes nothing here.
        if (idListView != null) {
            ids.clear();
            String account = etId.getText().toString();
            initData(account);
            adapter = new IdListAdapter(LoginActivity2.this, ids, R.layout.login_id_item, iApp, handler);
            idListView.setAdapter(adapter);
            if (!popWin.isShowing() && ids.size() > 0) {
                popWin.showAsDropDown(idImg);
            }


            // Exact-match lookup of the typed account. A saved row with an empty password hides
            // the password field. An unknown account, or one with a password, shows it.
            Cursor cursor = iApp.getComDBManager().rawQuery("student", new String[]{
                            "pwd"},
                    "account = ?",
                    new String[]{account}, null, null);
            if (cursor.moveToNext()) {
                if (cursor.getString(0) == null || TextUtils.isEmpty(cursor.getString(0))) {
                    etPwd.setVisibility(View.GONE);
                    pwdImg.setVisibility(View.GONE);
                } else {
                    etPwd.setVisibility(View.VISIBLE);
                    pwdImg.setVisibility(View.VISIBLE);
                }
            } else {
                etPwd.setVisibility(View.VISIBLE);
                pwdImg.setVisibility(View.VISIBLE);
            }
            cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, so no callback result starts activities or touches views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches every posted result on the main looper. The weak reference lets messages that
     * arrive after the activity is gone be ignored.
     */
    private class MyHandler extends Handler {
        private WeakReference<LoginActivity2> activityWeakReference;

        public MyHandler(LoginActivity2 activity) {
            activityWeakReference = new WeakReference<LoginActivity2>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginActivity2 activity = activityWeakReference.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // Message 1 is a successful login. Clearing the task makes the main screen the
                    // only one left.
                    startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    activity.finish();
                } else if (msg.what == -1) {
                    ToastUtils.showShortToast(getString(R.string.center_network_error));
                } else if (msg.what == -2) {
                    ToastUtils.showShortToast(getString(R.string.account_pwd_error));
                } else if (msg.what == 2) {
                    // Message 2 carries the attempted id, password and address in its data Bundle.
                    Bundle bundle = msg.getData();
                    final String id = bundle.getString("id");
                    final String pwd = bundle.getString("pwd");
                    final String ip = bundle.getString("ip");
                    // Any earlier dialog is dismissed first, so at most one confirmation shows.
                    if (edialog != null) {
                        edialog.dismiss();
                    }
                    edialog = Utils.getBaseDialog(activity, getString(R.string.login_remind), getString(R.string.center_conn_fail), new BaseDialogInterface() {
                        @Override
                        public void onSure() {
                            // Confirming saves the account like a successful login, without
                            // school_id and without the database folder, then opens the main
                            // screen.
                            ContentValues values = new ContentValues();
                            values.put("account", id);
                            values.put("pwd", pwd);
                            values.put("school_ip", ip);
                            values.put("is_last_login", 1);
                            iApp.getComDBManager().rawInsert("student", values, "account = ?", new String[]{id});
                            iApp.setSchoolIp(ip);
                            String path = Utils.getDataPath(activity) + "/" + id;
                            Utils.makeDir(path);
                            Intent intent2 = new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent2);
                            edialog.dismiss();
                            activity.finish();
                        }

                        @Override
                        public void onCancel() {
                            edialog.dismiss();
                        }
                    });
                    edialog.show();
                } else if (msg.what == 3) {
                    String response = (String) msg.obj;
                    // The drawer opens whether or not parsing succeeds. centerIp stays unchanged
                    // when the response cannot be read.
                    loginTop.openDrawer(Gravity.RIGHT);
                    try {
                        // cloudurl serves the cloud list (an array of centers, as RegActivity reads it): its first center
                        JSONObject json = new JSONArray(response).getJSONObject(0);
                        centerIp = json.optString("centerIp");
                        iApp.setSchoolIp(centerIp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Continues a search that was waiting for the center address.
                    if (Utils.isNoEmpty(seaData)) {
                        getSchools(seaData);
                    }
                } else if (msg.what == -3) {
                    ToastUtils.showShortToast(getString(R.string.data_get_fail));
                } else if (msg.what == 4) {
                    // Message 4 opens the input screen with state "pwd" and type 1 in a fresh
                    // task.
                    Intent intent2 = new Intent(LoginActivity2.this, InputActivity.class);
                    intent2.putExtra("state", "pwd");
                    intent2.putExtra("type", 1);
                    startActivity(intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else if (msg.what == 5) {
                    CommunalProto.SchoolListLimitRes schoolListLimitRes = (CommunalProto.SchoolListLimitRes) msg.obj;
                    // An empty school list shows a toast and keeps the current rows.
                    if (schoolListLimitRes.getSchoolsCount() <= 0) {
                        ToastUtils.showShortToast(getString(R.string.no_school));
                    } else {
                        init2(schoolListLimitRes);
                    }
                } else if (msg.what == 6) {
                    // Message 6 repeats the afterTextChanged refresh, and also closes the
                    // drop-down when no saved account matches any more.
                    if (idListView != null) {
                        ids.clear();
                        String account = etId.getText().toString();
                        initData(account);
                        adapter = new IdListAdapter(LoginActivity2.this, ids, R.layout.login_id_item, iApp, handler);
                        idListView.setAdapter(adapter);
                        if (!popWin.isShowing() && ids.size() > 0) {
                            popWin.showAsDropDown(idImg);
                        }
                        // Unlike the typing path, an emptied list also dismisses a drop-down that
                        // is already showing.
                        if (ids.size() <= 0 ) {
                            if (popWin != null) {
                                popWin.dismiss();
                            }
                        }

                        Cursor cursor = iApp.getComDBManager().rawQuery("student", new String[]{
                                        "pwd"},
                                "account = ?",
                                new String[]{account}, null, null);
                        if (cursor.moveToNext()) {
                            if (cursor.getString(0) == null || TextUtils.isEmpty(cursor.getString(0))) {
                                etPwd.setVisibility(View.GONE);
                                pwdImg.setVisibility(View.GONE);
                            } else {
                                etPwd.setVisibility(View.VISIBLE);
                                pwdImg.setVisibility(View.VISIBLE);
                            }
                        } else {
                            etPwd.setVisibility(View.VISIBLE);
                            pwdImg.setVisibility(View.VISIBLE);
                        }
                        cursor.close();
                    }
                }
            }
        }
    }
}
