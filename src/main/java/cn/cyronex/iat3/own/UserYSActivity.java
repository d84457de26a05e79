/*
 * Shows one of two bundled HTML pages in a WebView, chosen by the int extra "type". A value of 0,
 * or a missing extra, gives the user agreement; any other value gives the privacy policy. The
 * title text is set to match the page. The back image closes the screen.
 */
package cn.cyronex.iat3.own;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.view.BaseActivity;

/**
 * 协议
 */
public class UserYSActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FitStateUI.setImmersionStateMode(this);
		setContentView(R.layout.activity_userys);
		getSupportActionBar().hide();
        TextView title = (TextView) findViewById(R.id.title);
		WebView webView = (WebView) findViewById(R.id.webview);
		// Defaults to 0 when the extra is absent, so the agreement page is the fallback.
		int type = getIntent().getIntExtra("type",0);
        if(type==0){
            title.setText("用户协议");
            webView.loadUrl("file:///android_asset/agreement_akt.html");
        }else{
            title.setText("隐私政策");
            webView.loadUrl("file:///android_asset/policy_akt.html");
        }
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserYSActivity.this.finish();

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
