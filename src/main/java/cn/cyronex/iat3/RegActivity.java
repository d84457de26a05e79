/*
 * Drives the registration screen: picking a school from a right-hand drawer, entering name,
 * account and password, and registering. Opening the drawer fetches the school list over HTTP. The
 * result comes back through MyHandler as message 3, is kept in res, and is turned by init2 and
 * handleContact into a letter-grouped list whose row taps store the school id and address on the
 * application object. Typing in or pressing the search control rebuilds the list from res filtered
 * by name. The register button validates the inputs, login sends a protobuf request, and on
 * success message 1 opens MainActivity in a fresh task.
 */
package cn.cyronex.iat3;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.adapter.ContactAdapter;
import cn.cyronex.iat3.bean.Contact;
import cn.cyronex.iat3.bean.SchoolItem;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.ContactComparator;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.SoftHideKeyBoardUtil;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.LetterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.school_tv)
    TextView schoolTv;
    @InjectView(R.id.name_td)
    EditText nameTd;
    @InjectView(R.id.name_del_iv)
    ImageView nameDelIv;
    @InjectView(R.id.account_ed)
    EditText accountEd;
    @InjectView(R.id.pwd_ed)
    EditText pwdEd;
    @InjectView(R.id.pwd_str)
    TextView pwdStr;
    @InjectView(R.id.pwd_ed2)
    EditText pwdEd2;
    @InjectView(R.id.reg_btn)
    Button regBtn;
    @InjectView(R.id.login_layout)
    LinearLayout loginLayout;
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

    private InputMethodManager manager;
    private String name;
    private String id;
    private String password;
    private String password2;
    private IatApplication iApp;
    private ContactAdapter adapter3;
    private LinearLayoutManager layoutManager;
    private Handler handler;
    private String seaData;
    /**
     * Flat list shown by the adapter, mixing letter header rows and school rows, so adapter
     * positions index it directly; it is replaced on every init2 call.
     */
    private List<Contact> resultList;
    private List<String> characterList;
    private List<String> mContactList;
    /**
     * Stays null until the first successful fetch, so searching before then does nothing.
     */
    private String res;//机构校区返回数据
    private String centerIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.reg_activity);
        SoftHideKeyBoardUtil.assistActivity(this);
        // Must follow setContentView, since the injector looks the views up in the inflated
        // layout.
        ButterKnife.inject(this);
        getSupportActionBar().hide();

        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iApp = (IatApplication) getApplication();
        // Created on the main thread, so handleMessage runs there and may touch views.
        handler = new MyHandler(this);
        pwdEd.getRootView().setBackgroundColor(Color.WHITE);
        pwdEd2.getRootView().setBackgroundColor(Color.WHITE);
        loginTop.getRootView().setBackgroundColor(Color.WHITE);

        loginTop.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Each opening of the drawer requests the school list again, and the response
                // replaces res.
                getSchools();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        });

        pwdEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Strength is judged on the trimmed text, and String.matches needs the whole
                // string to match, so the ^ anchors change nothing. Worked cases: "abc" hits the
                // lowercase-only rule and is weak, and "Ab1" is weak by the length 1 to 5 rule.
                // "Abc123" fails every weak rule and the three 6-to-16 rules, then matches the
                // 4-to-6 rule and is medium. "Abc1234" fails all of those and is strong.
                String str = pwdEd.getText().toString().trim();
                int length = str.length();
//                弱：纯数字或纯字母，或长度1到5 => 红色
//				中：长度6到16但未同时含大小写字母和数字，或长度4到6 => 橙色
//				强：同时含大写、小写字母和数字，长度7到16 => 绿色
                if (length == 0) {
                    // No pattern matches an empty string, so the label keeps its last text while
                    // only its background turns white.
                    pwdStr.setBackgroundColor(Color.rgb(255, 255, 255));
                }
                if (str.matches("^[0-9]+$") || str.matches("^[a-z]+$") || str.matches("^[A-Z]+$")
                        || str.matches("^[A-Z0-9]{1,5}") || str.matches("^[a-z0-9]{1,5}") || str.matches("^[A-Za-z]{1,5}")  //弱
                        || str.matches("^[A-Za-z0-9]{1,5}")) {
                    pwdStr.setBackgroundColor(Color.rgb(255, 129, 128));
                    pwdStr.setText(getString(R.string.weak));
                } else if (str.matches("^[A-Z0-9]{6,16}") || str.matches("^[a-z0-9]{6,16}") || str.matches("^[A-Za-z]{6,16}") //中
                        || str.matches("^[A-Za-z0-9]{4,6}")) {
                    pwdStr.setBackgroundColor(Color.rgb(255, 184, 77));
                    pwdStr.setText(getString(R.string.midd));
                } else if (str.matches("^[A-Za-z0-9]{7,16}")) { //强
                    pwdStr.setBackgroundColor(Color.rgb(113, 198, 14));
                    pwdStr.setText(getString(R.string.strong));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        //按输入的学校名称筛选
        searchExid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = searchExid.getText().toString();
                // A non-empty query filters by name, and clearing the box restores the full list;
                // nothing happens until res holds a fetched list.
                if (Utils.isNoEmpty(text)) {
                    if (res != null) {
                        init2(res, text);
                    }
                } else {
                    if (res != null) {
                        init2(res, null);
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only sees touches that no view consumed, so tapping empty space
        // hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (RegActivity.this.getCurrentFocus() != null) {
                if (RegActivity.this.getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(RegActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rebuilds the whole list for the given filter, or for all schools when it is null: it opens
     * the drawer and recomputes resultList and characterList. Each call also creates a new layout
     * manager and adapter and registers the row and letter listeners again, so they use the new
     * objects.
     */
    private void init2(String res, String seaData) {
        loginTop.openDrawer(Gravity.RIGHT);
        handleContact(res, seaData);
        layoutManager = new LinearLayoutManager(this);
        adapter3 = new ContactAdapter(this, resultList, characterList);
        contactList.setLayoutManager(layoutManager);
        contactList.setAdapter(adapter3);
        adapter3.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                // position indexes resultList, the list the adapter was built from, so the chosen
                // row's name, id and address go to the title and the application object, where
                // registration later reads them.
                Contact contact = resultList.get(position);
                schoolTv.setText(contact.getmName());
                iApp.setSchoolId(contact.getId());
                iApp.setSchoolIp(contact.getSchoolIp());
                loginTop.closeDrawer(Gravity.RIGHT);
            }
        });

        letterView.setCharacterListener(new LetterView.CharacterClickListener() {
            @Override
            public void clickCharacter(String character) {
                // The adapter maps the letter to a row position, which is scrolled to the top with
                // no offset; the arrow returns to row 0.
                int position = adapter3.getScrollPosition(character);
                layoutManager.scrollToPositionWithOffset(position, 0);
            }

            @Override
            public void clickArrow() {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        });
    }

    /**
     * Parses data as a JSON array of objects with name, centerIp and schoolId. It keeps those
     * whose name contains the search text, case-sensitively, or all of them when search is null,
     * then rebuilds resultList and characterList from the sorted keys.
     */
    private void handleContact(String data, String search) {
        /**
         * 给做索引的集合中添加数据
         */
        mContactList = new ArrayList<>();
        /**
         * 拼音到学校信息的映射
         */
        Map<String, SchoolItem> contactInfoMap = new HashMap<>();

        // A parse error is only logged: rows added before it are kept and the rest are dropped.
        try {
            if (Utils.isNoEmpty(data)) {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (search != null) {
                        if (jsonObject.optString("name").contains(search)) {
                            // The array index is appended to the pinyin key, so two schools with
                            // the same name, say at indices 2 and 5, get distinct keys and neither
                            // overwrites the other in the map.
                            String pingYin = Utils.getPingYin(jsonObject.optString("name")) + i;
                            contactInfoMap.put(pingYin, new SchoolItem(jsonObject.optString("name"), jsonObject.optString("centerIp"), jsonObject.optLong("schoolId")));
                            mContactList.add(pingYin);
                        }
                    } else {
                        String pingYin = Utils.getPingYin(jsonObject.optString("name")) + i;
                        contactInfoMap.put(pingYin, new SchoolItem(jsonObject.optString("name"), jsonObject.optString("centerIp"), jsonObject.optLong("schoolId")));
                        mContactList.add(pingYin);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The keys are sorted, not the display names, so the order follows ContactComparator on
        // pinyin plus index.
        Collections.sort(mContactList, new ContactComparator());


        /**
         * 得到结果集，将它转换成需要集合。
         * 将特殊的信息封装成实体类，以提供不同UI的ItemType
         */
        resultList = new ArrayList<>();
        characterList = new ArrayList<>();

        for (int i = 0; i < mContactList.size(); i++) {
            String name = mContactList.get(i);
            // Only the key's first character picks the group, upper-cased with an English locale
            // so the result does not depend on the device locale.
            String character = ("" + name.charAt(0)).toUpperCase(Locale.ENGLISH);
            if (!characterList.contains(character)) {
                // A one-character String's hashCode equals its char code, so this is a range check
                // from 'A' (65) to 'Z' (90); any other character falls into a single "#" group
                // whose header is added once.
                if ((character.hashCode() >= "A".hashCode()) && (character.hashCode() <= "Z".hashCode())) {
                    characterList.add(character);
                    resultList.add(new Contact(character, ContactAdapter.ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), null, 0));
                } else {
                    if (!characterList.contains("#")) {
                        characterList.add("#");
                        resultList.add(new Contact("#", ContactAdapter.ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), null, 0));
                    }
                }
            }

            // Every key in mContactList was put into the map in the same loop iteration, so the
            // lookup finds an entry; the header rows above carry a null address and id 0.
            resultList.add(new Contact(contactInfoMap.get(name).getmName(), ContactAdapter.ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(), contactInfoMap.get(name).getSchoolIp(), contactInfoMap.get(name).getId()));
        }
    }

    private void getSchools() {
        // Both callbacks only post a message, so list building and toasts happen in handleMessage:
        // 3 carries the response body in obj, and -3 signals failure.
        MyHttpUtils.getInstance().get(getString(R.string.cloudurl), new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String res) {
                Message msg = new Message();
                msg.obj = res;
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-3);
            }
        });
    }

    private void login(String account, String pwd, String ip) {
        // The request takes name and password from the fields set by the register click, which
        // hold the same values as the parameters; the school id comes from the application object,
        // set when a row was tapped.
        CommunalProto.RegisterUserReq req = CommunalProto.RegisterUserReq.newBuilder()
                .setName(name)
                .setUserLoginId(account)
                .setPwd(password)
                .setSchoolId(iApp.getSchoolId())
                .build();

        // Utils.centerToBytes wraps the serialized request together with the numeric code into the
        // parameter map that request sends.
        HashMap<String, Object> params = Utils.centerToBytes(201016, req.toByteArray());
        MyHttpUtils.getInstance().request(iApp, params, CommunalProto.RegisterUserRes.class, new MyHttpUtils.OnDataListener<CommunalProto.RegisterUserRes>() {
            @Override
            public void onSuccess(CommunalProto.RegisterUserRes res) {
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("pwd", pwd);
                values.put("school_ip", ip);
                values.put("school_id", iApp.getSchoolId());
                values.put("is_last_login", 1);
                // The row stores the account with its password, school address and id, and flags
                // it as the last login; the selection account = ? is bound to this account.
                iApp.getComDBManager().rawInsert("student", values, "account = ?", new String[]{account});
                iApp.setSchoolIp(ip);
                //创建存放数据的文件夹
                String dataPath = Utils.getDataPath(RegActivity.this) + "/" + account;
                String dbPath = Utils.getDbPath(RegActivity.this) + "/" + account;
                Utils.makeDir(dataPath);
                Utils.makeDir(dbPath);

                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(-2);
            }
        });
    }

    private class MyHandler extends Handler {
        /**
         * Messages are ignored once the activity has been collected and the reference returns
         * null.
         */
        private WeakReference<RegActivity> activityWeakReference;

        public MyHandler(RegActivity activity) {
            activityWeakReference = new WeakReference<RegActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegActivity registerActivity = activityWeakReference.get();
            if (registerActivity != null) {
                if (msg.what == 1) {
                    // The two flags start MainActivity as a new task and clear the existing one,
                    // so back does not return here.
                    startActivity(new Intent(RegActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else if (msg.what == -2) {
                    ToastUtils.showShortToast(getString(R.string.go_login));
                } else if (msg.what == 3) {
                    // Keeps the body in res for later searches and shows the unfiltered list.
                    res = (String) msg.obj;
                    init2(res, null);
                } else if (msg.what == -3) {
                    ToastUtils.showShortToast(getString(R.string.data_get_fail));//数据获取失败
                }
            }
        }
    }

    @OnClick({R.id.img_back, R.id.search_btn, R.id.school_tv, R.id.name_del_iv, R.id.reg_btn, R.id.login_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:          //关闭界面
                finish();
                break;
            case R.id.search_btn:           //搜索学校
                seaData = searchExid.getText().toString();
                if (Utils.isNoEmpty(seaData)) {
                    if (res != null) {
                        init2(res, seaData);
                    }
                } else {
                    if (res != null) {
                        init2(res, null);
                    }
                }
                break;
            case R.id.school_tv:           //选择学校
                loginTop.openDrawer(Gravity.RIGHT);
                break;
            case R.id.name_del_iv:        //清除姓名
                nameTd.setText("");
                break;
            case R.id.reg_btn:             //注册并登陆
                name = nameTd.getText().toString();                        //姓名
                id = accountEd.getText().toString();                       //账号
                password = pwdEd.getText().toString();                     //密码
                password2 = pwdEd2.getText().toString();                   //密码二
                // Checks stop at the first failure, each with its own toast, in this order: school
                // chosen (id 0 means none), name, account, password, confirmation, length, match.
                if (iApp.getSchoolId() == 0) {
                    ToastUtils.showShortToast(getString(R.string.choose_school));      //选择学校
                    return;
                }
                if (!Utils.isNoEmpty(name)) {
                    ToastUtils.showShortToast(getString(R.string.name_null));          //姓名为空
                    return;
                }
                if (!Utils.isNoEmpty(id)) {
                    ToastUtils.showShortToast(getString(R.string.account_null));        //账号为空
                    return;
                }
                if (!Utils.isNoEmpty(password)) {
                    ToastUtils.showShortToast(getString(R.string.pwd_null));             //密码为空
                    return;
                }
                if (!Utils.isNoEmpty(password2)) {
                    ToastUtils.showShortToast(getString(R.string.qrpwd_null));             //确认密码为空
                    return;
                }
                // Length is checked on the raw text, so "Abc1234" is rated strong by the label yet
                // rejected here for being 7 characters.
                if (password.length() < 8 || password.length() > 16) {
                    ToastUtils.showShortToast(getString(R.string.pwd_length));
                    return;
                }
                if (!(password.equals(password2))) {
                    ToastUtils.showShortToast(getString(R.string.pwd_diff));              //两次输入密码和确认密码不一致
                    return;
                }
                login(id, password, iApp.getSchoolIp());
                break;
            case R.id.login_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so a late HTTP result is not
        // handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
