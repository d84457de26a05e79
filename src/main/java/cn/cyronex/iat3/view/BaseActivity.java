/*
 * Ties each subclass instance to AppManager's registry: it is added once the platform's onCreate
 * has run and is removed before the platform's onDestroy runs.
 */
package cn.cyronex.iat3.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.cyronex.iat3.utils.AppManager;

/**
 * 所有界面的基类：登记到 AppManager，使 currentActivity() 能取到前台界面。
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
