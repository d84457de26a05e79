/*
 * Drives the login screen: the user picks a school server from a lettered drawer list or types an
 * address, enters an account chosen from a popup of locally stored accounts, then logs in. The
 * school list comes from a cached JSON file or a built-in list, is refreshed from the network, and
 * is regrouped into letter headers and entries by handleContact before being shown. Login
 * validates the input against the local student table and either enters directly, calls login for
 * a network check, or offers to continue offline. Network and adapter results reach the UI as
 * codes handled by MyHandler on the main thread.
 */
package cn.cyronex.iat3;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.adapter.ContactAdapter;
import cn.cyronex.iat3.adapter.IdListAdapter;
import cn.cyronex.iat3.bean.Contact;
import cn.cyronex.iat3.bean.SchoolItem;
import cn.cyronex.iat3.own.InputActivity;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.BaseDialogInterface;
import cn.cyronex.iat3.utils.ContactComparator;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.SoftHideKeyBoardUtil;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.LetterView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own focus, click and text listener for the account field, so onFocusChange,
 * onClick and afterTextChanged all branch on that field.
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher {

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
    @InjectView(R.id.zhuce)
    TextView zhuce;
    @InjectView(R.id.search_exid)
    EditText searchExid;
    @InjectView(R.id.search_btn)
    ImageView searchBtn;
    @InjectView(R.id.letter_view)
    LetterView letterView;
    @InjectView(R.id.login_top)
    DrawerLayout loginTop;
    @InjectView(R.id.contact_list)
    RecyclerView contactList;
    /**
     * Replaced each time the school list is rebuilt; the LetterView callbacks scroll through
     * whichever manager was set last.
     */
    private LinearLayoutManager layoutManager;
    private ContactAdapter adapter3;
    /**
     * Stays null until the first layout pass runs init, and afterTextChanged and message 6 check
     * it so they do nothing before then.
     */
    private ListView idListView;
    private IdListAdapter adapter;
    private PopupWindow popWin;
    private InputMethodManager manager;
    private IatApplication iApp;
    /**
     * Server address of the school last chosen from the drawer; it is used only while the address
     * field still shows that school's name.
     */
    private String ip;
    /**
     * Address resolved at each login tap: either the chosen school's address or the raw text of
     * the address field.
     */
    private String ip2;
    private String id;
    private String password;
    /**
     * Accounts shown in the popup; initData only appends, so every refresh clears this list first.
     */
    private List<String> ids;
    private Handler handler;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    private long firstTime = 0;
    private String schoolName;
    private Dialog edialog;
    /**
     * Latest school list JSON, from the cache file, the built-in list or the server; the search
     * box does nothing while it is null.
     */
    private String res;
    private InputMethodManager imm;
    private Dialog sdialog;
    /**
     * Flat list the drawer adapter displays: letter header rows followed by the school rows under
     * them, in the order handleContact builds.
     */
    private List<Contact> resultList;
    private List<String> mContactList;
    /**
     * Letters that have a header in resultList, with "#" covering names that do not start with A
     * to Z; ContactAdapter uses it to find scroll positions.
     */
    private List<String> characterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.login_activity);
        SoftHideKeyBoardUtil.assistActivity(this);
        ButterKnife.inject(LoginActivity.this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iApp = (IatApplication) getApplication();
        ids = new ArrayList<>();
        // Created on the main thread, so messages posted from network callbacks are handled there.
        handler = new MyHandler(this);
        etId.setOnFocusChangeListener(this);
        login.setOnClickListener(this);
        schoolOpen.setOnClickListener(this);
        cancel.setOnClickListener(this);
        etId.setOnClickListener(this);
        etId.addTextChangedListener(this);
        zhuce.setOnClickListener(this);
        etPwd.getRootView().setBackgroundColor(Color.WHITE);
        loginTop.getRootView().setBackgroundColor(Color.WHITE);
        // 这里需要一个延迟，目的是让wiget绘制完成，控件的宽度才能确定，否则会获取到0
        ViewTreeObserver vto = etId.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs only once, because it removes itself before calling init with the now measured
            // width of the account field.
            public void onGlobalLayout() {
                ViewTreeObserver vto = etId.getViewTreeObserver();
                vto.removeGlobalOnLayoutListener(this);
                init(etId.getWidth());
            }
        });
        loginTop.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            // Opening the drawer loads the cached schools.json from the app data path if it
            // exists, otherwise a built-in list, then init3 shows it and also requests a fresh
            // list from the server.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                String data;
                String path = Utils.getDataPath(LoginActivity.this) + "/schools.json";
                File file = new File(path);
                if (file.exists()) data = Utils.readFile(path);
                else
                    data = "[\n" +
                            "  {\n" +
                            "      \"name\": \"Demo School A\",\n" +
                            "      \"centerIp\": \"school-a.example:443\",\n" +
                            "      \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "      \"name\": \"Demo School B\",\n" +
                            "      \"centerIp\": \"203.0.113.2:8080\",\n" +
                            "      \"schoolId\": \"10110\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "      \"name\": \"Demo School C\",\n" +
                            "      \"centerIp\": \"school-c.example:8080\",\n" +
                            "      \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "      \"name\": \"Demo School D\",\n" +
                            "      \"centerIp\": \"school-d.example:8080\",\n" +
                            "      \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "      \"name\": \"Demo School E\",\n" +
                            "      \"centerIp\": \"school-e.example:8080\",\n" +
                            "      \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "      \"name\": \"Demo School F\",\n" +
                            "      \"centerIp\": \"10.50.0.216:8080\",\n" +
                            "      \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"name\": \"Demo School G\",\n" +
                            "    \"centerIp\": \"school-g.example:83\",\n" +
                            "    \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"name\": \"Demo School H\",\n" +
                            "    \"centerIp\": \"school-h.example:80\",\n" +
                            "    \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "  {\n" +
                            "    \"name\": \"Demo School I\",\n" +
                            "    \"centerIp\": \"203.0.113.9:8080\",\n" +
                            "    \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            " {\n" +
                            "    \"name\": \"Demo School J\",\n" +
                            "    \"centerIp\": \"172.16.21.70:8080\",\n" +
                            "    \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            " {\n" +
                            "    \"name\": \"Demo School K\",\n" +
                            "    \"centerIp\": \"172.16.253.21:8080\",\n" +
                            "    \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            " {\n" +
                            "    \"name\": \"Demo School L\",\n" +
                            "    \"centerIp\": \"10.128.20.161:8080\",\n" +
                            "    \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "{\n" +
                            "    \"name\": \"Demo School M\",\n" +
                            "    \"centerIp\": \"203.0.113.13:8080\",\n" +
                            "    \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "{\n" +
                            "    \"name\": \"Demo School N\",\n" +
                            "    \"centerIp\": \"10.1.169.39:8080\",\n" +
                            "    \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "{\n" +
                            "    \"name\": \"Demo School O\",\n" +
                            "    \"centerIp\": \"203.0.113.15:8080\",\n" +
                            "    \"schoolId\": \"0\"\n" +
                            "  },\n" +
                            "{\n" +
                            "    \"name\": \"Demo School P(内部测试)\",\n" +
                            "    \"centerIp\": \"school-p.example:8080\",\n" +
                            "    \"schoolId\": \"1\"\n" +
                            "  }\n" +
                            "]";
                res = data;
                init3(data);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        });
        searchExid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String txt = searchExid.getText().toString();
                if (Utils.isNoEmpty(txt)) {
                    if (res != null) init2(res, txt);
                } else {
                    if (res != null) init2(res, null);
                }

            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                ToastUtils.showShortToast(getString(R.string.exit_remind));
                firstTime = secondTime;
                return true;
            }
            AppManager.getAppManager().AppExit(this);
            iApp.setCloseStatus(1);
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds the account popup as wide as the account field and 70 dp tall. initData("") loads
     * every stored account, since the pattern "%%" matches all rows. The popup is not focusable,
     * so typing stays in the account field, and the background drawable with outside touch enabled
     * lets a tap elsewhere dismiss it.
     */
    private void init(int wid) {
        View view = getLayoutInflater().inflate(R.layout.login_id_layout, null);
        idListView = view.findViewById(R.id.id_listview);
        idListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                etId.setText(ids.get(i));
                popWin.dismiss();
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        initData("");
        adapter = new IdListAdapter(LoginActivity.this, ids, R.layout.login_id_item, iApp, handler);
        idListView.setAdapter(adapter);
        popWin = new PopupWindow(view, wid, Utils.dp2px(70, this), true);
        popWin.setFocusable(false);
        popWin.setBackgroundDrawable(new BitmapDrawable());
        popWin.setOutsideTouchable(true);
        popWin.update();
    }

    /**
     * Rebuilds the drawer from res, keeping only names that contain txt, or all of them when txt
     * is null. Each call makes a new adapter and layout manager and replaces the item and letter
     * listeners, so the latest list is the only one wired up.
     */
    private void init2(String res, String txt) {
        loginTop.openDrawer(Gravity.RIGHT);
        handleContact(res, txt);
        layoutManager = new LinearLayoutManager(this);
        adapter3 = new ContactAdapter(this, resultList, characterList);
        contactList.setLayoutManager(layoutManager);
        contactList.setAdapter(adapter3);
        //设置item的点击事件
        adapter3.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position, int type) {
                Contact contact = resultList.get(position);
                ip = contact.getSchoolIp();
                etIp.setText(contact.getmName());
                iApp.setSchoolId(contact.getId());
                schoolName = contact.getmName();
                loginTop.closeDrawer(Gravity.RIGHT);
                // Only the one school name hardcoded here opens the dialog built by shenjiDialog.
                if (schoolName.equals("Demo School A")) {
                    shenjiDialog();
                }
            }
        });
        letterView.setCharacterListener(new LetterView.CharacterClickListener() {
            @Override
            public void clickCharacter(String character) {
                // Scrolls so the header for the tapped letter sits at the top, using the row index
                // ContactAdapter derives from the letter.
                layoutManager.scrollToPositionWithOffset(adapter3.getScrollPosition(character), 0);
            }

            @Override
            public void clickArrow() {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        });
    }

    /**
     * Same as init2 with no filter, plus a server request whose result arrives as message 3 and
     * calls init2 again with the new list.
     */
    private void init3(String res) {
        loginTop.openDrawer(Gravity.RIGHT);
        handleContact(res, null);
        layoutManager = new LinearLayoutManager(this);
        adapter3 = new ContactAdapter(this, resultList, characterList);
        contactList.setLayoutManager(layoutManager);
        contactList.setAdapter(adapter3);
        //设置item的点击事件
        adapter3.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position, int type) {
                Contact contact = resultList.get(position);
                ip = contact.getSchoolIp();
                etIp.setText(contact.getmName());
                iApp.setSchoolId(contact.getId());
                schoolName = contact.getmName();
                loginTop.closeDrawer(Gravity.RIGHT);
                if (schoolName.equals("Demo School A")) {
                    shenjiDialog();
                }
            }
        });
        letterView.setCharacterListener(new LetterView.CharacterClickListener() {
            @Override
            public void clickCharacter(String character) {
                layoutManager.scrollToPositionWithOffset(adapter3.getScrollPosition(character), 0);
            }

            @Override
            public void clickArrow() {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        });
        getSchools();
    }

    /**
     * Builds the dialog lazily on first use and reuses it afterwards. Its confirm button opens a
     * web page through an ACTION_VIEW intent, and its width is the screen width minus 300 pixels.
     */
    private void shenjiDialog() {
        if (sdialog == null) {
            sdialog = new Dialog(LoginActivity.this, R.style.Dialog_FS);
            View contentView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.shengji_dialog, null);
            TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
            TextView sure = (TextView) contentView.findViewById(R.id.sure);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sdialog.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.vendor.example/app/Iat.html");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
            sdialog.setContentView(contentView);
            sdialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = sdialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = iApp.getScreenWidth() - 300;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        sdialog.show();
    }

    /**
     * Parses res as a JSON array of objects with name, centerIp and schoolId, then fills
     * mContactList with sort keys and resultList and characterList with the grouped rows. A parse
     * error is printed and leaves whatever was parsed before it, so an empty or bad list yields an
     * empty drawer.
     */
    private void handleContact(String res, String txt) {
        mContactList = new ArrayList<>();
        Map<String, SchoolItem> schoolMap = new HashMap<>();
        try {
            if (Utils.isNoEmpty(res)) {
                JSONArray array = new JSONArray(res);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject contact = array.getJSONObject(i);
                    if (txt != null && !contact.optString("name").contains(txt)) {
                        continue;
                    }
                    // The key is the name's pinyin plus its position in the whole array, so two
                    // schools with the same name still get distinct map keys. The first entry
                    // named "Demo School A" gets the key "Demo School A0". Filtering does not
                    // renumber, so keys stay tied to array positions.
                    String contactStr = getPingYin(contact.optString("name")) + i;
                    schoolMap.put(contactStr, new SchoolItem(contact.optString("name"), contact.optString("centerIp"), contact.optLong("schoolId")));
                    mContactList.add(contactStr);
                }
            }
        } catch (Exception w) {
            w.printStackTrace();
        }
        // Sorting the keys sets the display order; the loop below adds a header only the first
        // time a letter appears, so it relies on this order to keep each letter's entries
        // together.
        Collections.sort(mContactList, new ContactComparator());
        resultList = new ArrayList<>();
        characterList = new ArrayList<>();
        for (int i = 0; i < mContactList.size(); i++) {
            String contact = mContactList.get(i);
            // For a single-character string, hashCode equals the character's code, so the range
            // test below accepts exactly the characters A to Z after uppercasing.
            String nameChar = (contact.charAt(0) + "").toUpperCase(Locale.ENGLISH);
            if (!characterList.contains(nameChar)) {
                if (nameChar.hashCode() >= "A".hashCode() && nameChar.hashCode() <= "Z".hashCode()) {
                    characterList.add(nameChar);
                    resultList.add(new Contact(nameChar, ContactAdapter.ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), null, 0));
                } else {
                    // Any non-letter start is stored under "#", and this check keeps that header
                    // to one, since characterList never contains the raw non-letter itself.
                    if (!characterList.contains("#")) {
                        characterList.add("#");
                        resultList.add(new Contact("#", ContactAdapter.ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), null, 0));
                    }
                }
            }
            // Header rows carry a null address and id 0; school rows take name, address and id
            // from the map entry for this key.
            Contact contact1 = new Contact(schoolMap.get(contact).getmName(), ContactAdapter.ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(), schoolMap.get(contact).getSchoolIp(), schoolMap.get(contact).getId());
            resultList.add(contact1);
        }

    }

    /**
     * Turns each character in the range U+4E00 to U+9FA5 into its first listed pinyin reading,
     * lowercase, without tone marks and with ü written as v, and keeps every other character as it
     * is. For example, "中" becomes "zhong". If the format is rejected, a toast shows the error and
     * the text converted so far is returned.
     */
    private String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
            for (char curchar : input) {
                if (Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    output += temp[0];
                } else
                    output += Character.toString(curchar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            ToastUtils.showShortToast(e.getMessage());
            e.printStackTrace();
        }
        return output;
    }


    /**
     * Appends every stored account containing id, matched with a SQL LIKE pattern, to ids without
     * clearing it first, so callers must clear ids themselves or entries repeat.
     */
    private void initData(String id) {
        List<String> result = new ArrayList<>();
        Cursor cursor = iApp.getComDBManager().rawQuery("student", new String[]{"account"}, "account like ?", new String[]{"%" + id + "%"}, null, null);
        while (cursor.moveToNext()) {
            String account = cursor.getString(0);
            result.add(account);
        }
        cursor.close();
        ids.addAll(result);
    }

    /**
     * Hands the server's school list to the handler as message 3, so the cache write and the
     * drawer rebuild run on the main thread. A failed request does nothing, and the list already
     * shown stays.
     */
    private void getSchools() {
        MyHttpUtils.getInstance().get(getString(R.string.schoolurl), new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.obj = result;
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Inner class, so it reaches the activity directly through LoginActivity.this; the weak
     * reference only decides whether a message is handled at all.
     */
    private class MyHandler extends Handler {
        private WeakReference<LoginActivity> activityWeakReference;

        public MyHandler(LoginActivity loginActivity) {
            activityWeakReference = new WeakReference<>(loginActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityWeakReference.get();
            if (activity != null) {
                if (msg.what == 1) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else if (msg.what == -1) {
                    Toast.makeText(LoginActivity.this, getString(R.string.center_network_error), Toast.LENGTH_SHORT).show();
                } else if (msg.what == -4) {
                    Toast.makeText(LoginActivity.this, getString(R.string.more_login_error), Toast.LENGTH_SHORT).show();
                } else if (msg.what == -2) {
                    Toast.makeText(LoginActivity.this, getString(R.string.account_pwd_error), Toast.LENGTH_SHORT).show();
                } else if (msg.what == 2) {
                    Bundle data = msg.getData();
                    final String id = data.getString("id");
                    final String pwd = data.getString("pwd");
                    final String ip = data.getString("ip");
                    if (edialog != null) edialog.dismiss();
                    edialog = Utils.getBaseDialog(LoginActivity.this, getString(R.string.login_remind), getString(R.string.center_conn_fail), new BaseDialogInterface() {
                        @Override
                        public void onSure() {
                            ContentValues values = new ContentValues();
                            values.put("account", id);
                            values.put("pwd", pwd);
                            values.put("school_ip", ip);
                            values.put("is_last_login", 1);
                            iApp.getComDBManager().rawInsert("student", values, "account = ?", new String[]{id});
                            iApp.setSchoolIp(ip);
                            String userPath = Utils.getDataPath(LoginActivity.this) + "/" + id;
                            Utils.makeDir(userPath);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            edialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            edialog.dismiss();
                        }
                    });
                    edialog.show();
                } else if (msg.what == 3) {
                    res = (String) msg.obj;
                    if (Utils.isNoEmpty(res)) {
                        String dataPath = Utils.getDataPath(LoginActivity.this) + "/schools.json";
                        File file = new File(dataPath);
                        file.delete();
                        Utils.writeFile(dataPath, res);
                    }
                    init2(res, null);
                } else if (msg.what == -3) {
                    ToastUtils.showShortToast(getString(R.string.data_get_fail));
                } else if (msg.what == 4) {
                    Intent intent = new Intent(LoginActivity.this, InputActivity.class);
                    intent.putExtra("state", "pwd");
                    intent.putExtra("type", 1);
                    startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else if (msg.what == 6) {
                    if (idListView != null) {
                        ids.clear();
                        String txt = etId.getText().toString();
                        initData(txt);
                        adapter = new IdListAdapter(LoginActivity.this, ids, R.layout.login_id_item, iApp, handler);
                        idListView.setAdapter(adapter);
                        if (!popWin.isShowing() && ids.size() > 0) {
                            popWin.showAsDropDown(idImg);
                        }
                        if (ids.size() <= 0 && popWin != null) {
                            popWin.dismiss();
                        }
                        Cursor cursor = iApp.getComDBManager().rawQuery("student", new String[]{"pwd"}, "account = ?", new String[]{txt}, null, null);
                        if (cursor.moveToNext()) {
                            String pwd = cursor.getString(0);
                            if (pwd == null || TextUtils.isEmpty(pwd)) {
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

    @Override
    public void onFocusChange(View view, boolean b) {
        if (view.getId() == R.id.et_id) {
            try {
                if (b) {
                    if (!popWin.isShowing() && ids.size() > 0) {
                        popWin.showAsDropDown(idImg);
                    }
                } else {
                    if (popWin != null)
                        popWin.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                id = etId.getText().toString();
                password = etPwd.getText().toString();
                // Reset on each tap so a previous attempt's address is never reused.
                ip2 = null;
                String string = etIp.getText().toString();
                if (!Utils.isNoEmpty(string)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.input_center), Toast.LENGTH_SHORT).show();
                    return;
                }
                // If a school was picked and the field still shows its name, its stored address is
                // used; otherwise the typed text is the address. For example, picking "Demo School
                // B" and then editing the field makes the edited text the address.
                if (Utils.isNoEmpty(schoolName)) {
                    if (!string.equals(schoolName)) {
                        ip2 = etIp.getText().toString();
                    } else {
                        ip2 = ip;
                    }
                } else ip2 = etIp.getText().toString();
                if (!Utils.isNoEmpty(id)) {
                    ToastUtils.showShortToast(getString(R.string.account_null));
                } else {
                    Cursor cursor = iApp.getComDBManager().rawQuery("student", new String[]{"pwd"}, "account = ?", new String[]{id}, null, null);
                    if (cursor.moveToNext()) {
                        String oldPwd = cursor.getString(0);
                        // An account whose stored password is empty is marked as the last login
                        // and enters the main screen with no password or network check.
                        if (!Utils.isNoEmpty(oldPwd)) {
                            ContentValues values = new ContentValues();
                            values.put("account", id);
                            values.put("is_last_login", 1);
                            iApp.getComDBManager().updateTable("student", values, "account = ?", new String[]{id});
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            if (!Utils.isNoEmpty(password)) {
                                ToastUtils.showShortToast(getString(R.string.pwd_null));
                            } else {
                                if (!Utils.isNoEmpty(ip2)) {
                                    ToastUtils.showShortToast(getString(R.string.input_center));
                                } else if (Utils.isIP(ip2) || Utils.isIP2(ip2) || Utils.isIP3(ip2)) {
                                    ToastUtils.showShortToast(getString(R.string.logining));
                                    login(id, password, ip2, oldPwd);
                                } else {
                                    if (ip2.contains(":")) {
                                        String[] split = ip2.split(":");
                                        if (split.length == 2 && Utils.isIP3(split[0]) && Utils.isPort(split[1])) {
                                            ToastUtils.showShortToast(getString(R.string.logining));
                                            login(id, password, ip2, oldPwd);
                                        } else {
                                            ToastUtils.showShortToast(getString(R.string.input_correct_center));
                                        }
                                    } else {
                                        ToastUtils.showShortToast(getString(R.string.input_correct_center));
                                    }
                                }
                            }
                        }
                    } else {
                        if (!Utils.isNoEmpty(password)) {
                            ToastUtils.showShortToast(getString(R.string.pwd_null));
                        } else {
                            if (!Utils.isNoEmpty(ip2)) {
                                ToastUtils.showShortToast(getString(R.string.input_center));
                            } else if (Utils.isIP(ip2) || Utils.isIP2(ip2) || Utils.isIP3(ip2)) {
                                ToastUtils.showShortToast(getString(R.string.logining));
                                // No stored row exists, so null is passed and a failed login never
                                // offers offline entry.
                                login(id, password, ip2, null);
                            } else {
                                if (ip2.contains(":")) {
                                    String[] split = ip2.split(":");
                                    if (split.length == 2 && Utils.isIP3(split[0]) && Utils.isPort(split[1])) {
                                        ToastUtils.showShortToast(getString(R.string.logining));
                                        login(id, password, ip2, null);
                                    } else {
                                        ToastUtils.showShortToast(getString(R.string.input_correct_center));
                                    }
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.input_correct_center));
                                }
                            }
                        }
                    }
                    cursor.close();
                }
                break;
            case R.id.cancel:
                Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.school_open:
                loginTop.openDrawer(Gravity.RIGHT);
                break;
            case R.id.et_id:
                if (etId.hasFocus() && !popWin.isShowing() && ids.size() > 0) {
                    etId.setFocusable(true);
                    popWin.showAsDropDown(idImg);
                }
                break;
            case R.id.zhuce:
                startActivity(new Intent(LoginActivity.this, RegActivity.class));
                break;
        }
    }

    /**
     * Asks the server at ip to verify the account. On success it saves or updates the account row
     * with the password, address and current school id as the last login, creates the user's data
     * and database folders, and sends message 1.
     */
    private void login(String id, String pwd, String ip, String oldPwd) {
        MyHttpUtils.getInstance().loginTest(ip, id, pwd, iApp, new MyHttpUtils.OnListener2() {
            @Override
            public void onSuccess() {
                ContentValues values = new ContentValues();
                values.put("account", id);
                values.put("pwd", pwd);
                values.put("school_ip", ip);
                values.put("school_id", iApp.getSchoolId());
                values.put("is_last_login", 1);
                iApp.getComDBManager().rawInsert("student", values, "account = ?", new String[]{id});
                iApp.setSchoolIp(ip);
                String userPath = Utils.getDataPath(LoginActivity.this) + "/" + id;
                String userDbPath = Utils.getDbPath(LoginActivity.this) + "/" + id;
                Utils.makeDir(userPath);
                Utils.makeDir(userDbPath);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(int code) {
                // The error message is queued before any offline-entry message 2, so the error
                // toast appears first and then the dialog.
                if (code == -1) {
                    handler.sendEmptyMessage(-1);
                } else if (code == 90011) {
                    handler.sendEmptyMessage(-4);
                } else {
                    handler.sendEmptyMessage(-2);
                }
                // Offline entry is offered only when the typed password matches the stored one; a
                // null oldPwd means the account was not stored.
                if (oldPwd != null && oldPwd.equals(pwd)) {
                    Message message = new Message();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("pwd", pwd);
                    bundle.putString("ip", ip);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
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
        if (idListView != null) {
            ids.clear();
            String txt = etId.getText().toString();
            initData(txt);
            adapter = new IdListAdapter(LoginActivity.this, ids, R.layout.login_id_item, iApp, handler);
            idListView.setAdapter(adapter);
            if (!popWin.isShowing() && ids.size() > 0) {
                popWin.showAsDropDown(idImg);
            }
            if (ids.size() <= 0 && popWin != null) {
                popWin.dismiss();
            }
            Cursor cursor = iApp.getComDBManager().rawQuery("student", new String[]{"pwd"}, "account = ?", new String[]{txt}, null, null);
            if (cursor.moveToNext()) {
                String pwd = cursor.getString(0);
                if (pwd == null || TextUtils.isEmpty(pwd)) {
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
        // Drops queued handler messages so none reaches this activity after it is gone. A close
        // status of 1, set by the double back press, also ends the process.
        handler.removeCallbacksAndMessages(null);
        if (iApp.getCloseStatus() == 1) {
            System.exit(0);
        }
    }
}
