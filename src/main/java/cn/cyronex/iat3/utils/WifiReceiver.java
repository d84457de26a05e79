/*
 * Turns connectivity broadcasts into EventBus ChangeEvents: 10 when Wi-Fi or mobile data connects,
 * and 0 for any non-connected state of any network type. Each broadcast is handled on a new
 * thread, so subscribers receive posts off the main thread unless their EventBus thread mode says
 * otherwise.
 */
package cn.cyronex.iat3.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

public class WifiReceiver extends BroadcastReceiver
{
    /**
     * Held in this receiver object, so a receiver registered anew starts from 0 again.
     */
    private int num = 0;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                {
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                    // Broadcasts with no network info, or with another action, post nothing.
                    if (networkInfo != null)
                    {
                        if (NetworkInfo.State.CONNECTED == networkInfo.getState())
                        {
                            // A connected network of another type, such as Ethernet, posts
                            // nothing.
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                            {
                                // 首次连接的广播忽略，之后的重连才通知
                                if (num == 0)
                                    num = 1;
                                else
                                    EventBus.getDefault().post(new ChangeEvent(10));
                            }
                        } else
                        {
                            EventBus.getDefault().post(new ChangeEvent(0));
                        }

                    }
                }
            }
        }).start();

    }
}
