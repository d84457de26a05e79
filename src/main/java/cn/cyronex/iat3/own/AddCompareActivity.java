/*
 * Sets up a full-screen page with no action bar from add_compare_activity and keeps the
 * application object as an IatApplication.
 */
package cn.cyronex.iat3.own;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.view.BaseActivity;

@SuppressLint("NewApi") public class AddCompareActivity extends BaseActivity {
	private IatApplication iApp;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		FitStateUI.setImmersionStateMode(this);
		setContentView(R.layout.add_compare_activity);
		getSupportActionBar().hide();
		// The cast throws if the app's application class is not IatApplication.
		iApp = (IatApplication) getApplication();
	}
}
