/*
 * Shows toast messages from any thread by posting to the UI thread of the activity that AppManager
 * reports as current. One static Toast is reused: after the first message, later calls change its
 * text and duration and show it again rather than creating another.
 */
package cn.cyronex.iat3.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    private static Activity getContext() {
        return AppManager.getAppManager().currentActivity();
    }

    public static void showShortToast(final String msg) {
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages rejected by Utils.isNoEmpty are dropped without notice.
                if (Utils.isNoEmpty(msg)) {
                    if (toast != null) {
                        toast.setText(msg);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Built with the application context, so the cached Toast does not hold
                        // the activity that was current at first use.
                        toast = Toast.makeText(
                                getContext().getApplicationContext(), msg, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });
    }


    public static void showLongToast(final String msg) {
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isNoEmpty(msg)) {
                    if (toast != null) {
                        toast.setText(msg);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        toast = Toast.makeText(
                                getContext().getApplicationContext(), msg, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * Alias for the short duration.
     */
    public static void showToast(final String msg) {
        ToastUtils.showShortToast(msg);
    }
}
