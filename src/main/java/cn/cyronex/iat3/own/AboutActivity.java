/*
 * Shows an about screen with the app's version name, plus two text links that each open
 * UserYSActivity. onCreate sets the layout before calling ButterKnife.inject because injection
 * looks the views up in the content view. The version text is set only after injection has filled
 * textView2.
 */
package cn.cyronex.iat3.own;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.view.BaseActivity;

public class AboutActivity extends BaseActivity {
	@InjectView(R.id.img_back) ImageView imgBack;
	@InjectView(R.id.textView2) TextView textView2;
	@InjectView(R.id.xieyi) TextView xieyi;
	@InjectView(R.id.yinsi) TextView yinsi;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		FitStateUI.setImmersionStateMode(this);
		setContentView(R.layout.about_activity);
		getSupportActionBar().hide();
		ButterKnife.inject(this);	
		try {
			// If the package lookup throws, the error is only printed and textView2 keeps the text
			// from its layout.
			textView2.setText(this.getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@OnClick({R.id.img_back,R.id.xieyi,R.id.yinsi})  
	public void onClick(View v) {  
		Intent intent;
		switch (v.getId()) {  
		case R.id.img_back:  
			finish();  
			break; 
		case R.id.xieyi:  
			intent = new Intent(this,UserYSActivity.class);
			// UserYSActivity receives type 0 here and type 1 from yinsi; this extra is the only
			// difference between the two links.
			intent.putExtra("type", 0);
			startActivity(intent);
			break; 
		case R.id.yinsi:  
			intent = new Intent(this,UserYSActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break; 
		default:  
			break;  
		}  
	} 
	/**
	 * Queries the PackageManager about this app's own package and returns its versionName; a
	 * lookup failure passes up to the caller.
	 */
	private String getVersionName() throws Exception  
    {  
 	       PackageManager packageManager = this.getPackageManager();
	       // getPackageName()是当前应用的包名，0表示不附加额外信息
	       PackageInfo packInfo = packageManager.getPackageInfo(
	               this.getPackageName(), 0);
	       return packInfo.versionName;
    }  
}
