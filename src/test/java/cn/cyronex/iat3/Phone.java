package cn.cyronex.iat3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.haibuzou.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A person's hands on the app under Robolectric: opens the manifest's launcher as Android does, runs the main looper
 * and the app's background work between steps, opens the activities the app starts and closes the finished ones
 * (handing back their results), and plays one step at a time: click (also a button of a list's row), hold, type, ime,
 * item, pick, open, net, back, wait, shot. Used by the start (Start) and by the tests.
 */
public class Phone {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    /** The last request to a system app (camera, gallery) that no step has answered yet. */
    ShadowActivity.IntentForResult system;
    private Activity systemAsker;
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private static Phone previous;

    /** Opens the launcher activity on a new device, with its storage (mounted) at 8 GB, half of it free. */
    public static Phone launch() throws Exception {
        newDevice();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 << 20, 1 << 20, 1 << 20);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Phone phone = new Phone();
        phone.open(launcher, -1);
        phone.settle(300);
        return previous = phone;
    }

    /** Closes the app of the test's last launch (call it in @After): its threads and sockets must not outlive the test. */
    public static void closeLast() throws InterruptedException {
        if (previous != null) previous.close();
        previous = null;
        // the app's threads that still end after it must find no screen to post a toast to in the next test's looper
        try {
            forgetScreens();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the app's activity stack and the toast helper's toast. */
    private static void forgetScreens() throws ReflectiveOperationException {
        java.lang.reflect.Field stack = cn.cyronex.iat3.utils.AppManager.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((java.util.Collection<?>) stack.get(null)).clear();
        java.lang.reflect.Field f = cn.cyronex.iat3.utils.ToastUtils.class.getDeclaredField("toast");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The user closes the app: its screens finish, and with them their threads and sockets. */
    public void close() throws InterruptedException {
        for (int i = 0; i < 50 && top() != null; i++) {
            top().finish();
            settle(100);
        }
    }

    /** Drops the app's singletons that would outlive a device in this JVM: the shared databases, the activity stack,
     *  the last toast, the file provider's folders, the event bus with the last run's screens. */
    private static void newDevice() throws Exception {
        for (Class<?> c : new Class<?>[]{cn.cyronex.iat3.utils.ComDBManager.class, cn.cyronex.iat3.utils.EachDBManager.class}) {
            for (String name : new String[]{"instance", "mDatabaseHelper"}) {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        forgetScreens();
        // the file provider keeps the last device's folders
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Plays the steps, one a line, letting the app run 300 ms after each (or the ms of a wait). */
    public Phone run(String... lines) throws Exception {
        for (String line : lines) {
            String[] w = line.trim().split(" ", 3);
            step(w);
            settle("wait".equals(w[0]) ? Long.parseLong(w[1]) : 300);
        }
        return this;
    }

    void step(String[] w) throws Exception {
        switch (w[0]) {
            case "click": {
                String name = line(w, 1);
                ShadowActivity.PermissionsRequest asked = permission();
                if (asked != null && (name.equals("允许") || name.equals("拒绝"))) {
                    answered = asked;
                    int[] results = new int[asked.requestedPermissions.length];
                    if (name.equals("允许")) shadowOf(top()).grantPermissions(asked.requestedPermissions);
                    else java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
                    top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                } else if (system != null && (name.equals("允许") || name.equals("拒绝"))) {
                    // the system's prompt of a fragment's permission request, or a system app's consent (the screen capture's)
                    ShadowActivity.IntentForResult req = system;
                    system = null;
                    Intent answer = new Intent();
                    String[] names = req.intent.getStringArrayExtra(PERMISSION_NAMES);
                    if (names != null) {
                        int[] results = new int[names.length];
                        if (name.equals("允许")) shadowOf(top()).grantPermissions(names);
                        else java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
                        answer.putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                    }
                    shadowOf(systemAsker).receiveResult(req.intent, name.equals("允许") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
                } else if (w.length > 2 && w[2].matches("\\d+ \\S+") && rowList(w[1]) != null) {
                    // a button of a list's row: click <list-id> <position> <id-name>
                    AdapterView<?> a = rowList(w[1]);
                    int pos = Integer.parseInt(w[2].split(" ")[0]);
                    View row = shown(a, pos) != null ? shown(a, pos) : a.getAdapter().getView(pos, null, a);
                    row.findViewById(top().getResources().getIdentifier(w[2].split(" ")[1], "id", top().getPackageName())).performClick();
                } else {
                    // the tap goes to the tapped view or the nearest one around it that takes taps; in a list's row
                    // (a popup menu's too) without any, to the row
                    View v = find(name);
                    while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
                    if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                        AdapterView<?> a = (AdapterView<?>) v.getParent();
                        int pos = a.getPositionForView(v);
                        a.performItemClick(v, pos, a.getItemIdAtPosition(pos));
                    } else {
                        (v.isClickable() ? v : find(name)).performClick();
                    }
                }
                break;
            }
            case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "ime": { // the keyboard's action key (send, search, done) on the field
                TextView t = (TextView) find(w[1]);
                t.onEditorAction(t.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                break;
            }
            case "item": {
                View list = find(w[1]);
                if (list instanceof PullToRefreshBase) list = ((PullToRefreshBase<?>) list).getRefreshableView();
                int pos = row(list, line(w, 2));
                if (list instanceof AdapterView) {
                    AdapterView<?> a = (AdapterView<?>) list;
                    // the row on screen takes the tap itself when it has its own click (a tree list's row)
                    View row = shown(a, pos);
                    if (row != null && row.hasOnClickListeners()) row.performClick();
                    else a.performItemClick(a.getAdapter().getView(pos, null, a), pos, a.getAdapter().getItemId(pos));
                } else {
                    RecyclerView r = (RecyclerView) list;
                    r.scrollToPosition(pos);
                    settle(50);
                    r.findViewHolderForAdapterPosition(pos).itemView.performClick();
                }
                break;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) d.onBackPressed(); else top().onBackPressed();
                break;
            }
            case "hold": {
                View v = find(w[1]);
                if (w.length > 2 && v instanceof PullToRefreshBase) v = ((PullToRefreshBase<?>) v).getRefreshableView();
                if (w.length > 2 && !(v instanceof AdapterView) && !(v instanceof RecyclerView)) {
                    press(v, Long.parseLong(w[2]));
                } else if (w.length > 2 && v instanceof AdapterView) {
                    AdapterView<?> a = (AdapterView<?>) v;
                    int pos = row(a, line(w, 2));
                    View row = shown(a, pos) != null ? shown(a, pos) : a.getAdapter().getView(pos, null, a);
                    a.getOnItemLongClickListener().onItemLongClick(a, row, pos, a.getAdapter().getItemId(pos));
                } else if (w.length > 2) {
                    RecyclerView r = (RecyclerView) v;
                    r.scrollToPosition(Integer.parseInt(w[2]));
                    settle(50);
                    r.findViewHolderForAdapterPosition(Integer.parseInt(w[2])).itemView.performLongClick();
                } else {
                    v.performLongClick();
                }
                break;
            }
            case "pick": pick(line(w, 1)); break;
            case "net": {
                // the person turns the phone's Wi-Fi off or on: the system's connectivity broadcast
                boolean on = "on".equals(w[1]);
                android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
                shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                        .setActiveNetworkInfo(on ? info : null);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, info));
                break;
            }
            case "open": {
                Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), w[1].startsWith(".") ? "cn.cyronex.iat3" + w[1] : w[1]);
                open(i, -1);
                break;
            }
            case "wait": break;
            case "shot": shot(w[1]); break;
            default: throw new IllegalArgumentException("no step " + w[0]);
        }
    }

    /** The first row of the list whose texts hold the text, on screen or scrolled to (as a person scrolls to it). */
    /** The list's row at pos as it is on screen, or null when it is scrolled off. */
    private static View shown(AdapterView<?> a, int pos) {
        return pos >= a.getFirstVisiblePosition() && pos <= a.getLastVisiblePosition() ? a.getChildAt(pos - a.getFirstVisiblePosition()) : null;
    }

    /** A list's row by its position (from the end when below 0: -1 is the last) or by a text that it holds. */
    private static int row(View list, String at) {
        if (!at.matches("-?\\d+")) return rowWith((AdapterView<?>) list, at);
        int pos = Integer.parseInt(at);
        return pos >= 0 ? pos : pos + (list instanceof AdapterView ? ((AdapterView<?>) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount());
    }

    private static int rowWith(AdapterView<?> a, String text) {
        for (int i = 0; i < a.getCount(); i++) if (holds(a.getAdapter().getView(i, null, a), text)) return i;
        throw new IllegalArgumentException("no row " + text);
    }

    private static boolean holds(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** A finger pressed on the view's middle for ms and lifted there, through the window as a real touch. */
    private void press(View v, long ms) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        top().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        settle(ms);
        top().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The person takes a photo, or picks a file, in the system app that the last request opened: the camera's
     *  photo is the given file, written where the request asked; a gallery or file pick hands back the file. */
    private void pick(String path) throws Exception {
        java.io.File file = new java.io.File(path);
        Intent data = new Intent();
        android.net.Uri out = system.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            try (java.io.OutputStream o = "file".equals(out.getScheme()) ? new FileOutputStream(out.getPath())
                    : RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
                java.nio.file.Files.copy(file.toPath(), o);
            }
        } else {
            data.setData(android.net.Uri.fromFile(file.getAbsoluteFile()));
        }
        ShadowActivity.IntentForResult req = system;
        system = null;
        shadowOf(systemAsker).receiveResult(req.intent, Activity.RESULT_OK, data);
    }

    private AdapterView<?> rowList(String name) {
        if (top().getResources().getIdentifier(name, "id", top().getPackageName()) == 0) return null;
        View v;
        try {
            v = find(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (v instanceof PullToRefreshBase) v = ((PullToRefreshBase<?>) v).getRefreshableView();
        return v instanceof AdapterView ? (AdapterView<?>) v : null;
    }

    private static String line(String[] w, int from) {
        StringBuilder b = new StringBuilder(w[from]);
        for (int i = from + 1; i < w.length; i++) b.append(' ').append(w[i]);
        return b.toString();
    }

    /**
     * Runs the main looper and the app's background work for ms, the looper's clock moving with the real one, opening
     * started activities and closing finished ones.
     */
    public void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms, last = System.currentTimeMillis();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() == null || !next.intent.getComponent().getPackageName().equals(top().getPackageName())) {
                    System.out.println("-> " + next.intent);
                    system = next;
                    systemAsker = top();
                    continue;
                }
                if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> c : stack) c.pause().stop().destroy();
                    stack.clear();
                    requests.clear();
                }
                open(next.intent, next.requestCode);
                shadowOf(Looper.getMainLooper()).idle();
            }
            services();
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (!a.isFinishing()) continue;
                ActivityController<? extends Activity> c = stack.remove(i);
                ShadowActivity.IntentForResult req = requests.remove(i);
                c.pause().stop().destroy();
                if (i > 0 && i == stack.size()) {
                    if (req.requestCode >= 0) {
                        shadowOf(stack.get(i - 1).get()).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    stack.get(i - 1).restart().resume();
                }
            }
            if (stack.isEmpty()) return;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - last));
            last = System.currentTimeMillis();
            // a frame is drawn over the whole window (drawers, pagers and other animations move on; under native
            // graphics a 1x1 canvas clips out the views off its corner, whose scrolls then never move)
            if (top() != null) {
                View d = top().getWindow().getDecorView();
                android.graphics.Picture frame = new android.graphics.Picture();
                d.draw(frame.beginRecording(Math.max(1, d.getWidth()), Math.max(1, d.getHeight())));
                frame.endRecording();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        // the crash reporter's handler (iApp.init) would end this whole JVM on a thread's error, as it ends the app
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The system starts the services the app started and stops those it stopped. */
    @SuppressWarnings("unchecked")
    private void services() {
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            try {
                String name = i.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), i).create());
                }
                services.get(name).withIntent(i).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("-> no service " + i);
            }
        }
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.remove(i.getComponent().getClassName());
            if (c != null) c.destroy();
        }
    }

    private boolean granted(String[] permissions) {
        for (String p : permissions) {
            if (top() == null || top().checkSelfPermission(p) != android.content.pm.PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** The app's running services, by class name. */
    public android.app.Service service(String name) {
        return services.containsKey(name) ? services.get(name).get() : null;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requests.add(new ShadowActivity.IntentForResult(intent, requestCode, null));
        } catch (ClassNotFoundException e) {
            System.out.println("-> no activity " + intent);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The system's permission prompt, while the top activity's last request is unanswered. */
    private ShadowActivity.PermissionsRequest permission() {
        ShadowActivity.PermissionsRequest asked = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        return asked == answered ? null : asked;
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) roots.add(p.getContentView());
        if (dialog() != null) roots.add(dialog().getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** A view by its id name (the first on screen if several have it), else the first shown view whose text is the given text. */
    public View find(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? byId(root, id) : null;
            if (v == null) v = byText(root, name);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + name);
    }

    /** The view of this id, the first across the screen's width when several have it (a pager's pages side by side). */
    private static View byId(View root, int id) {
        List<View> all = new ArrayList<>();
        collect(root, id, all);
        int[] at = new int[2];
        for (View v : all) {
            v.getLocationOnScreen(at);
            if (v.isShown() && at[0] >= 0 && at[0] < root.getWidth()) return v;
        }
        return all.isEmpty() ? null : all.get(0);
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The foreground activity, an open dialog or permission prompt, the last toast and the shown texts with their id names. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        b.append("activity: ").append(top() == null ? "(none, app closed)" : top().getClass().getName()).append('\n');
        if (dialog() != null) b.append("dialog: ").append(dialog().getClass().getName()).append('\n');
        if (permission() != null) b.append("permission: ").append(String.join(", ", permission().requestedPermissions)).append("  [允许] [拒绝]\n");
        if (system != null && system.intent.getStringArrayExtra(PERMISSION_NAMES) != null && !granted(system.intent.getStringArrayExtra(PERMISSION_NAMES))) {
            b.append("permission: ").append(String.join(", ", system.intent.getStringArrayExtra(PERMISSION_NAMES))).append("  [允许] [拒绝]\n");
        }
        for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> c : services.values()) {
            android.app.Notification n = shadowOf(c.get()).getLastForegroundNotification();
            if (n != null) b.append("notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
        }
        if (ShadowToast.getTextOfLatestToast() != null) b.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        for (View root : roots()) texts(root, b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (!s.isEmpty()) {
                String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
                b.append("  [").append(id).append("] ").append(s.replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    private void shot(String file) throws Exception {
        List<View> roots = roots();
        View base = roots.get(roots.size() - 1);
        Bitmap b = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View r = roots.get(i);
            c.save();
            c.translate((base.getWidth() - r.getWidth()) / 2f, i == roots.size() - 1 ? 0 : (base.getHeight() - r.getHeight()) / 2f);
            r.draw(c);
            c.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file);
    }
}
