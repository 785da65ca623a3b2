/*
 * Settings screen with three ButterKnife-bound actions: change password, check for an app update,
 * and log out. The update check posts the current version number. A non-empty parsed map is kept
 * in the map field, and a handler message opens a dialog with its version and memo; confirm opens
 * its download URL in a viewer. Logging out fires a logout request without waiting, clears
 * preferences, calls Util.exit and finishes.
 */
package com.alnevia.sportrecord.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.http.AsyncHttpClient;
import com.alnevia.sportrecord.http.JsonHttpResponseHandler;
import com.alnevia.sportrecord.http.PersistentCookieStore;
import com.alnevia.sportrecord.http.RequestParams;
import com.alnevia.sportrecord.http.SingleAsyncHttpClient;
import com.alnevia.sportrecord.util.Constants;
import com.alnevia.sportrecord.util.JsonParser;
import com.alnevia.sportrecord.util.NetUtil;
import com.alnevia.sportrecord.util.SharedPreferencesHelper;
import com.alnevia.sportrecord.util.Util;
import com.alnevia.sportrecord.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private TextView tv_title;
	private Button btn_back;

	private ProgressDialog progressDialog;
	private AsyncHttpClient asyncHttpClient;

	/**
	 * The what value for the handler message that opens the update dialog; it is final so it can
	 * be a case label.
	 */
	private final int MESSAGE_UPDATE = 11;//升级
	/**
	 * Created once in onCreate and reused by every showUpdateDialog call.
	 */
	private Dialog updateDialog;//提示升级

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must run after setContentView so the binder can find the three buttons in the layout.
		ButterKnife.bind(this);
		SportRecordApplication.getInstance().addActivity(this);
		mContext = SettingActivity.this;
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		sharedPreferencesHelper = new SharedPreferencesHelper(mContext, "SportRecord");
		progressDialog = ProgressDialog.createDialog(mContext);
		map = new HashMap<>();
		updateDialog = new Dialog(mContext, R.style.MyDialogStyleBottom);

		tv_title = (TextView) findViewById(R.id.include_tv_title);
		tv_title.setText(R.string.setting_title);
		btn_back = (Button) findViewById(R.id.include_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@OnClick(R.id.selfinfo_btn_motify_password)
	public void password() {
		mContext.startActivity(new Intent(mContext, MotifyPasswordActivity.class));
	}
	@OnClick(R.id.selfinfo_btn_update)
	public void selfinfo_btn_update(){
		checkUpdate();
	}

	@OnClick(R.id.selfinfo_btn_exit)
	public void selfinfo_btn_exit() {
		// The logout post is only queued; its cookie header is already formatted when removeAll
		// clears preferences and the app exits without waiting for a reply.
		logOut();
		sharedPreferencesHelper.removeAll();
		Util.exit(mContext);
		finish();
	}


	@Override
	protected void onPause() {
		Util.dismissLoading(progressDialog);
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();
	}

	/****************** 退出登陆 ****************/
	private void logOut() {
		// Without network nothing is sent and no message is shown, and the empty handler ignores
		// every outcome.
		if (NetUtil.checkNet(mContext)) {
			RequestParams params = new RequestParams();
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
			asyncHttpClient.post(null, Constants.URL_LOGOUT, cookieSpecBase.formatCookies(myCookieStore.getCookies()),
					params, null, new JsonHttpResponseHandler(){});
		}
	}
	/**
	 * Holds the last parsed update info, read by key version, memo and download_url in
	 * showUpdateDialog and onClick.
	 */
	private Map<String, String> map = null;

	private void checkUpdate(){
		if (NetUtil.checkNet(mContext)) {
			RequestParams params = new RequestParams();
			params.put("version", Constants.APP_VERSION_NUMBER);
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
			asyncHttpClient.post(null, Constants.URL_UPDATE, cookieSpecBase.formatCookies(myCookieStore.getCookies()),
					params, null, new JsonHttpResponseHandler(){
						@Override
						public void onStart() {
							Util.showLoading(progressDialog);
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// Every outcome except a non-empty map shows newestapp, including a
							// non-200 status and a failed return check. Transport errors show
							// data_fail instead.
							if (statusCode == 200) {
								if (JsonParser.getReturnJson(response)) {
									map = JsonParser.parseUpdate(response);
									if (map != null&&map.size()!=0) {
										// Defers showUpdateDialog to mHandler, which runs it on
										// the thread that created the handler as a field of this
										// activity.
										mHandler.sendEmptyMessage(MESSAGE_UPDATE);
									}else{
										Toast.makeText(mContext, mContext.getString(R.string.newestapp), Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(mContext, mContext.getString(R.string.newestapp), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, mContext.getString(R.string.newestapp), Toast.LENGTH_SHORT).show();
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFailure(Throwable e,JSONObject errorResponse) {
							Toast.makeText(mContext, mContext.getString(R.string.data_fail), Toast.LENGTH_SHORT).show();
							super.onFailure(e, errorResponse);
						}
						@Override
						public void onFailure(Throwable error, String content) {
							Toast.makeText(mContext, mContext.getString(R.string.data_fail), Toast.LENGTH_SHORT).show();
							super.onFailure(error, content);
						}
						@Override
						public void onFinish() {
							Util.dismissLoading(progressDialog);
							asyncHttpClient.cancelRequests(mContext, true);
							super.onFinish();
						}
					});
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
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
	 * Sets the content again on each call, so both buttons are found and wired to this activity's
	 * onClick every time. Tapping outside cancels the dialog.
	 */
	private void showUpdateDialog() {
		updateDialog.setContentView(R.layout.dialog_notice);
		updateDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		updateDialog.setCanceledOnTouchOutside(true);// 外部点击取消
		Button btn_confirm = (Button) updateDialog.findViewById(R.id.dialog_notice_confirm);
		Button btn_cancle = (Button) updateDialog.findViewById(R.id.dialog_notice_cancle);
		TextView tv_title = (TextView) updateDialog.findViewById(R.id.dialog_notice_title);
		TextView tv_content = (TextView) updateDialog.findViewById(R.id.dialog_notice_content);
		tv_title.setText(mContext.getString(R.string.findUpdate)+map.get("version"));
		tv_content.setText(map.get("memo"));
		tv_content.setVisibility(View.VISIBLE);
		btn_confirm.setText(mContext.getString(R.string.update));
		btn_cancle.setText(mContext.getString(R.string.cancle));
		btn_confirm.setOnClickListener(SettingActivity.this);
		btn_cancle.setOnClickListener(SettingActivity.this);
		updateDialog.show();
	}

	/**
	 * Only the two dialog buttons are routed here. Confirm closes the dialog and opens
	 * download_url with ACTION_VIEW; cancel only closes it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			 case R.id.dialog_notice_confirm:// 确定升级
			 	updateDialog.cancel();
			 	Intent updateintent = new Intent(Intent.ACTION_VIEW);
			 	updateintent.setData(Uri.parse(map.get("download_url")));
			 	startActivity(updateintent);
			 	break;
			 case R.id.dialog_notice_cancle:// 取消升级
			 	updateDialog.cancel();
			 	break;
		 	default:
			 break;
		 }
	}
}
