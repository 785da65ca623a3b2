/*
 * Opens a notice URL from the intent in a web view with JavaScript, zoom and geolocation turned on
 * and caching turned off. The title is the notice title for flag 0 and the rank-search title for
 * any other flag. Before loading, the first cookie in the persistent store is copied into the web
 * view's cookie manager, but only when hostMatchesDomain accepts the URL's host for that cookie's
 * domain.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.http.PersistentCookieStore;
import com.alnevia.sportrecord.view.ProgressWebView;

import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;

/**
 * 公告详情
 * 
 */
public class NoticeInfoActivity extends Activity implements OnClickListener{
	
	private TextView tv_title;
	
	private Button btn_back;
	
	private ProgressWebView webView;
	
	private Context mContext;
	
	private int mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticeinfo);
		mFlag=getIntent().getIntExtra("flag", 0);
		String url=getIntent().getStringExtra("url");
		mContext=this;
		SportRecordApplication.getInstance().addActivity(this);
		
		tv_title=(TextView)findViewById(R.id.include_tv_title);
		btn_back=(Button)findViewById(R.id.include_btn_back);
		webView=(ProgressWebView)findViewById(R.id.noticeinfo_webview);
		
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
		if(mFlag==0){
			tv_title.setText(R.string.notice_title);
		}else{
			tv_title.setText(R.string.rank_search);
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);// 垂直
		List<Cookie> cookies = new PersistentCookieStore(mContext).getCookies();
		// Only the first stored cookie is used; an empty store means no cookie is set.
		Cookie sessionInfo = cookies.isEmpty() ? null : cookies.get(0);
		
		CookieSyncManager.createInstance(this);
		CookieManager manager = CookieManager.getInstance();
		manager.setAcceptCookie(true);
		if (null != sessionInfo) {
			if (hostMatchesDomain(url, sessionInfo.getDomain())) {
				// Only the name, value and domain are passed on; the path and expiry are not.
				String cookieString = sessionInfo.getName() + "=" + sessionInfo.getValue() + "; domain=" + sessionInfo.getDomain();
				manager.setCookie(url, cookieString);
				CookieSyncManager.getInstance().sync();
			}
		}
		webView.loadUrl(url);
		// The screen is locked to portrait after loading has already started.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private static boolean hostMatchesDomain(String url, String domain) {
		if (url == null || domain == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		String d = domain.toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		return !d.isEmpty() && (host.equals(d) || host.endsWith("." + d));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
