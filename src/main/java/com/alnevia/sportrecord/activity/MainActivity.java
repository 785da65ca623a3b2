/*
 * Hosts four tab screens inside one ActivityGroup and checks the server for a newer app version.
 * showView maps an index from 0 to 3 to SportActivity, RankActivity, NoticeActivity or
 * SelfInfoActivity. updateBodyView starts that activity through the LocalActivityManager and puts
 * its window into main_body, and changeView highlights the matching tab icon and label. onCreate
 * registers for push messages, shows tab 0, reacts to the launching intent's "funtion" extra, and
 * then calls checkUpdate. The update reply is kept in map, and a Handler message opens a dialog
 * whose confirm button views map's "download_url".
 */
package com.alnevia.sportrecord.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.http.AsyncHttpClient;
import com.alnevia.sportrecord.http.JsonHttpResponseHandler;
import com.alnevia.sportrecord.http.PersistentCookieStore;
import com.alnevia.sportrecord.http.RequestParams;
import com.alnevia.sportrecord.http.SingleAsyncHttpClient;
import com.alnevia.sportrecord.util.Constants;
import com.alnevia.sportrecord.util.JsonParser;
import com.alnevia.sportrecord.util.NetUtil;
import com.alnevia.sportrecord.util.Util;
import com.alnevia.sportrecord.view.MyDialog;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class MainActivity extends ActivityGroup implements View.OnClickListener {

	private LocalActivityManager activityManager;
	private LinearLayout bodyView;
	private Context mContext;
	
	private LinearLayout ll_sport;
	private LinearLayout ll_rank;
	private LinearLayout ll_selfinfo;
	private LinearLayout ll_notice;
	
	private ImageView iv_sport;
	private ImageView iv_rank;
	private ImageView iv_selfinfo;
	private ImageView iv_notice;
	
	private TextView tv_sport;
	private TextView tv_rank;
	private TextView tv_selfinfo;
	private TextView tv_notice;
	
	/**
	 * The only message code mHandler acts on; checkUpdate sends it when update data arrives.
	 */
	private final int MESSAGE_UPDATE=11;
	/**
	 * Built once in onCreate; showUpdateDialog sets its layout and texts again each time it runs.
	 */
	private Dialog updateDialog;
	/**
	 * Starts as an empty HashMap in onCreate and is replaced by the parsed update reply;
	 * showUpdateDialog and the confirm click read version, memo and download_url from it.
	 */
	private Map<String,String> map = null;
	private AsyncHttpClient asyncHttpClient;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SportRecordApplication.getInstance().addActivity(this);
		mContext=this;
		asyncHttpClient=SingleAsyncHttpClient.getAsyncHttpClient();
		activityManager=getLocalActivityManager();
		bodyView=(LinearLayout) findViewById(R.id.main_body);
		map=new HashMap<String, String>();
		updateDialog=new Dialog(mContext,R.style.MyDialogStyleBottom);
		
		ll_sport = (LinearLayout) findViewById(R.id.main_ll_sport);
		ll_rank = (LinearLayout) findViewById(R.id.main_ll_rank);
		ll_notice = (LinearLayout) findViewById(R.id.main_ll_notice);
		ll_selfinfo = (LinearLayout) findViewById(R.id.main_ll_selfinfo);
		
		iv_sport = (ImageView) findViewById(R.id.main_iv_sport);
		iv_rank = (ImageView) findViewById(R.id.main_iv_rank);
		iv_notice = (ImageView) findViewById(R.id.main_iv_notice);
		iv_selfinfo = (ImageView) findViewById(R.id.main_iv_selfinfo);
		
		tv_sport = (TextView) findViewById(R.id.main_tv_sport);
		tv_rank = (TextView) findViewById(R.id.main_tv_rank);
		tv_notice = (TextView) findViewById(R.id.main_tv_notice);
		tv_selfinfo = (TextView) findViewById(R.id.main_tv_selfinfo);
		
		ll_sport.setOnClickListener(this);
		ll_rank.setOnClickListener(this);
		ll_notice.setOnClickListener(this);
		ll_selfinfo.setOnClickListener(this);
		XGPushManager.registerPush(getApplicationContext());
		// Tab 0 is always started first; a "5002" extra then switches to tab 2, so SportActivity
		// and NoticeActivity have both been started by that point.
		showView(0);

		String strFunction = getIntent().getStringExtra("funtion");

		if ("5002".equals(strFunction)) {
			showView(2);
		}

		// A "5000" extra shows the intent's "message" text in a MyDialog over whichever tab is
		// showing.
		if ("5000".equals(strFunction)) {
			String message = getIntent().getStringExtra("message");
			MyDialog myDialog = MyDialog.getInstance2(this, message);
			myDialog.show();
		}
		checkUpdate();
		
	}
	@Override
	protected void onPause() {
		// Cancels requests tagged with this context whenever the group leaves the foreground.
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ll_sport:
			showView(0);
			break;
		case R.id.main_ll_rank:
			showView(1);
			break; 
		case R.id.main_ll_notice:
			
			showView(2);
			break; 
		case R.id.main_ll_selfinfo:
			showView(3);
			break; 
		// The two dialog button ids reach this shared listener because showUpdateDialog registers
		// this activity as their click listener.
		case R.id.dialog_notice_cancle:
			updateDialog.cancel();
			break;
		case R.id.dialog_notice_confirm:
			updateDialog.cancel();
			Intent updateintent = new Intent("android.intent.action.VIEW");
			// Uses the download_url from the last successful update check; the generic VIEW intent
			// lets the system pick an app to open that URL.
			updateintent.setData(Uri.parse(map.get("download_url")));
			startActivity(updateintent);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to Util.goToLaucher, so the default Back handling never
		// finishes the group.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.goToLaucher(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void showView(int flag) {
		// An index outside 0 to 3 changes neither the body nor the tab highlight.
		if (0 == flag) {
			updateBodyView(SportActivity.class);
			changeView(flag);
		} else if (1 == flag) {
			updateBodyView(RankActivity.class);
			changeView(flag);
		} else if (2 == flag) {
			updateBodyView(NoticeActivity.class);
			changeView(flag);
		} else if (3 == flag) {
			updateBodyView(SelfInfoActivity.class);
			changeView(flag);
		}
	}
	
	/**
	 * Each case marks exactly one tab with its press drawable and green text and resets the other
	 * three to normal drawables and hint_color; for example, flag 1 highlights only the rank tab.
	 */
	private void changeView(int flag) {
		switch (flag) {
		case 0:
			iv_sport.setImageResource(R.drawable.main_sport_press);
			iv_rank.setImageResource(R.drawable.main_rank_normal);
			iv_notice.setImageResource(R.drawable.main_notice_normal);
			iv_selfinfo.setImageResource(R.drawable.main_selfinfo_normal);

			tv_sport.setTextColor(getResources().getColor(R.color.green));
			tv_rank.setTextColor(getResources().getColor(R.color.hint_color));
			tv_notice.setTextColor(getResources().getColor(R.color.hint_color));
			tv_selfinfo.setTextColor(getResources().getColor(R.color.hint_color));

			break;
		case 1:
			iv_sport.setImageResource(R.drawable.main_sport_normal);
			iv_rank.setImageResource(R.drawable.main_rank_press);
			iv_notice.setImageResource(R.drawable.main_notice_normal);
			iv_selfinfo.setImageResource(R.drawable.main_selfinfo_normal);

			tv_sport.setTextColor(getResources().getColor(R.color.hint_color));
			tv_rank.setTextColor(getResources().getColor(R.color.green));
			tv_notice.setTextColor(getResources().getColor(R.color.hint_color));
			tv_selfinfo.setTextColor(getResources().getColor(R.color.hint_color));
			break;
		case 2:
			iv_sport.setImageResource(R.drawable.main_sport_normal);
			iv_rank.setImageResource(R.drawable.main_rank_normal);
			iv_notice.setImageResource(R.drawable.main_notice_press);
			iv_selfinfo.setImageResource(R.drawable.main_selfinfo_normal);

			tv_sport.setTextColor(getResources().getColor(R.color.hint_color));
			tv_rank.setTextColor(getResources().getColor(R.color.hint_color));
			tv_notice.setTextColor(getResources().getColor(R.color.green));
			tv_selfinfo.setTextColor(getResources().getColor(R.color.hint_color));
			break;
		case 3:
			iv_sport.setImageResource(R.drawable.main_sport_normal);
			iv_rank.setImageResource(R.drawable.main_rank_normal);
			iv_notice.setImageResource(R.drawable.main_notice_normal);
			iv_selfinfo.setImageResource(R.drawable.main_selfinfo_press);

			tv_sport.setTextColor(getResources().getColor(R.color.hint_color));
			tv_rank.setTextColor(getResources().getColor(R.color.hint_color));
			tv_notice.setTextColor(getResources().getColor(R.color.hint_color));
			tv_selfinfo.setTextColor(getResources().getColor(R.color.green));
			break;
		}

	}
	
	@SuppressWarnings("rawtypes")
	public void updateBodyView(Class actviityClass)
	{
		// The previous tab's window is removed first, so main_body holds at most one tab view.
		bodyView.removeAllViews();
		Intent intent = new Intent(this,actviityClass);
		// The class name doubles as the activity id; with SINGLE_TOP, LocalActivityManager can
		// reuse a tab activity already started under that id instead of creating it again.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// LocalActivityManager returns the child's Window, and its decor view is what gets placed
		// in the body.
		Window w =activityManager.startActivity(actviityClass.getName(), intent);
		bodyView.addView(w.getDecorView());
	}
	
	/**
	 * The field is created on the main thread, so handleMessage runs there and the update dialog
	 * is shown from the UI thread even though the trigger comes from an HTTP callback.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE:
				showUpdateDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The title is the findUpdate string followed by map's "version", and the body is map's
	 * "memo"; both buttons route back to onClick.
	 */
	private void showUpdateDialog() {
		updateDialog.setContentView(R.layout.dialog_notice);
		updateDialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		updateDialog.setCanceledOnTouchOutside(true);
		Button btn_confirm = (Button) updateDialog
				.findViewById(R.id.dialog_notice_confirm);
		Button btn_cancle = (Button) updateDialog
				.findViewById(R.id.dialog_notice_cancle);
		TextView tv_title = (TextView) updateDialog
				.findViewById(R.id.dialog_notice_title);
		TextView tv_content = (TextView) updateDialog
				.findViewById(R.id.dialog_notice_content);
		tv_title.setText(mContext.getString(R.string.findUpdate)
				+ map.get("version"));
		tv_content.setText(map.get("memo"));
		tv_content.setVisibility(View.VISIBLE);
		btn_confirm.setText(mContext.getString(R.string.update));
		btn_cancle.setText(mContext.getString(R.string.cancle));

		btn_confirm.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		updateDialog.show();
	}

	/**
	 * Runs only when online; it sends APP_VERSION_NUMBER and attaches the cookies saved in
	 * PersistentCookieStore, formatted into headers by BrowserCompatSpec.
	 */
	private void checkUpdate() {
		if (NetUtil.checkNet(mContext)) {
			RequestParams params = new RequestParams();
			params.put("version", Constants.APP_VERSION_NUMBER);
			CookieSpecBase csb = new BrowserCompatSpec();
			asyncHttpClient.post(null,Constants.URL_UPDATE, csb.formatCookies(new PersistentCookieStore(mContext).getCookies()), params, null, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if (statusCode == 200) {
						if (JsonParser.getReturnJson(response)) {
							// map is overwritten by the parse result, which may be null or empty.
							map = JsonParser.parseUpdate(response);
							// A missing or empty result shows no dialog; otherwise the dialog is
							// shown through mHandler rather than opened directly.
							if (map != null && map.size() != 0) {
								mHandler.sendEmptyMessage(MESSAGE_UPDATE);
							}
						}
					}
					super.onSuccess(statusCode, response);
				}

				@Override
				public void onFinish() {
					// Clears any remaining requests tagged with this context once the update check
					// ends, whatever its outcome.
					asyncHttpClient.cancelRequests(mContext, true);
					super.onFinish();
				}
			});
			
			
		}
	}
	
	
}
