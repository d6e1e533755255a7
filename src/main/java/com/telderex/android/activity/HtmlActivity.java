/*
 * Shows a web page named by the "url" extra under an optional "title" extra, or closes at once
 * with a toast when there is no network. Links the page opens load in the same WebView, and each
 * URL is first passed to bindBridge with a fresh HtmlJavaScript object. When the page calls
 * shutdown, a message goes to the handler, which shows a success toast and leaves the screen.
 */
package com.telderex.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.normal.HTTPHelper;

public class HtmlActivity extends NormalActivity {

	private TextView titleTextView;
	/**
	 * Message code shared by the bridge and the handler; the handler ignores any other code.
	 */
	private static int COMPLAIN_SUCCESS = 2001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!HTTPHelper.checkNetWorkStatus(this)){
			showToast("网络不可用");
			// Offline, the activity finishes without setting a layout, so the later fields stay
			// null.
			finish();
		}else{
			setContentView(R.layout.html_show);
			titleTextView = (TextView) findViewById(R.id.html_title_textview);
			webView = (WebView) findViewById(R.id.html_webview);
			if(getIntent().getExtras().getString("title") != null){
				titleTextView.setText(getIntent().getExtras().getString("title"));	
			}
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
	        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			if(getIntent().getExtras().getString("url") != null){
				// bindBridge runs before loadUrl so it gets the URL that is about to load.
				bindBridge(webView, new HtmlJavaScript(), getIntent().getExtras().getString("url"));
				webView.loadUrl(getIntent().getExtras().getString("url"));	
			}
			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					bindBridge(view, new HtmlJavaScript(), url);
					view.loadUrl(url);
					// Returning true after loading the URL here keeps navigation inside this
					// WebView.
					return true;
				}
			});
			}
		
	}
	
	private class HtmlJavaScript{
		
		@JavascriptInterface
		public void shutdown(){
			// JavascriptInterface methods are not called on the UI thread, so the toast and
			// navigation are posted through the handler.
			handler.sendEmptyMessage(COMPLAIN_SUCCESS);
		}
	}
	
	private Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if(msg.what==COMPLAIN_SUCCESS)
			{
				showToast("提交成功");
				onBackPressed();
			}
			
		};
	};
	
	private WebView webView;
	
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.html_back_button:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
