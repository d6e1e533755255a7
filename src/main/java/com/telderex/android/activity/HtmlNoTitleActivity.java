/*
 * Shows the page from the "url" extra in a WebView created in code and set as the whole screen,
 * with no title bar, or closes at once with a toast when offline. Links load in the same WebView
 * after bindBridge gets each URL, and a shutdown call from the page leaves the screen through the
 * handler.
 */
package com.telderex.android.activity;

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

public class HtmlNoTitleActivity extends NormalActivity {
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!HTTPHelper.checkNetWorkStatus(this)){
			showToast("网络不可用");
			finish();
		}else{
			webView = new WebView(this);
			setContentView(webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
	        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			if(getIntent().getExtras().getString("url") != null){
				bindBridge(webView, new HtmlJavaScript(), getIntent().getExtras().getString("url"));
				webView.loadUrl(getIntent().getExtras().getString("url"));	
			}
			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					bindBridge(view, new HtmlJavaScript(), url);
					view.loadUrl(url);
					return true;
				}
			});
			}
		
	}
	
	private class HtmlJavaScript{
		
		@JavascriptInterface
		public void shutdown(){
			// The value 4 is never checked, since the handler treats every message as a close
			// request.
			handler.sendEmptyMessage(4);
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The message arrives on the UI thread, where navigation is allowed; bridge calls
			// arrive on another thread.
			onBackPressed();
		};
	};
	
	private WebView webView;
	
	/**
	 * Only the html_back_button id is handled; any other id is ignored.
	 */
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
