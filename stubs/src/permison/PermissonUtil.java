// Stand-in for the permison library's PermissonUtil (not served here): asks the platform for runtime permissions through a headless fragment and reports to a PermissionListener.
package permison;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import permison.listener.PermissionListener;

/**
 * Below API 23 every permission counts as held. Otherwise the missing ones go to a fragment that
 * is added synchronously, asks once and removes itself. It then calls havePermission() only if
 * results came back and all were granted. An empty result, as from an interrupted request, calls
 * requestPermissionFail().
 */
public class PermissonUtil {
    private static final String TAG = "permison.PermissonUtil";

    /** Calls havePermission() at once when every permission is held, otherwise asks the user first. */
    public static void checkPermission(Activity activity, PermissionListener listener, String... permissions) {
        if (activity == null || listener == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        if (missing.isEmpty()) {
            listener.havePermission();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.permissions = missing.toArray(new String[0]);
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, TAG + System.nanoTime()).commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5E;
        PermissionListener listener;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without a caller waiting for it.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            PermissionListener l = listener;
            listener = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (l != null) {
                if (granted) {
                    l.havePermission();
                } else {
                    l.requestPermissionFail();
                }
            }
        }
    }
}
