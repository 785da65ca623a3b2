/*
 * Collects a user name and password, checks them locally, and posts them to the login URL through
 * the shared HTTP client. The login button and the Enter key on the password field both go through
 * the no-argument startLogin. That method validates the input and the network before calling the
 * two-argument version, which sends the request. On a parsed success, the session fields are
 * written to the "SportRecord" preferences that InitActivity reads for auto-login, and
 * MainActivity replaces this screen; every other outcome only shows a toast and leaves the form in
 * place. A progress dialog covers the request from onStart to onFinish.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.LoginBean;
import com.alnevia.sportrecord.http.AsyncHttpClient;
import com.alnevia.sportrecord.http.JsonHttpResponseHandler;
import com.alnevia.sportrecord.http.RequestParams;
import com.alnevia.sportrecord.http.SingleAsyncHttpClient;
import com.alnevia.sportrecord.util.Constants;
import com.alnevia.sportrecord.util.JsonParser;
import com.alnevia.sportrecord.util.NetUtil;
import com.alnevia.sportrecord.util.SharedPreferencesHelper;
import com.alnevia.sportrecord.util.Util;
import com.alnevia.sportrecord.view.ProgressDialog;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,View.OnKeyListener {

	private EditText et_username;
	private EditText et_password;
	private Button btn_login;
	private Button btn_regist;
	private ProgressDialog progressDialog;
	private Context mContext;
	private AsyncHttpClient asyncHttpClient;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Static reference to the most recently created LoginActivity, set in onCreate and cleared in
	 * onDestroy.
	 */
	public static LoginActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		SportRecordApplication.getInstance().addActivity(this);
		mContext = this;
		instance = this;
		sharedPreferencesHelper = new SharedPreferencesHelper(mContext,"SportRecord");
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		progressDialog = ProgressDialog.createDialog(mContext);
		et_username = (EditText) findViewById(R.id.login_et_username);
		et_password = (EditText) findViewById(R.id.login_et_password);
		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_regist = (Button) findViewById(R.id.login_btn_regist);
		btn_login.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		et_password.setOnKeyListener(this);
	}

	@Override
	protected void onDestroy() {
		// An older instance being destroyed after a newer one was created must not null out the
		// reference to the newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pausing (for example, opening RegistActivity) hides the keyboard, removes the loading
		// dialog and abandons any login in flight, so no response lands while this screen is not
		// visible.
		Util.hideSoftInput(this);
		Util.dismissLoading(progressDialog);
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			startLogin();
			break;
		case R.id.login_btn_regist:
			// Registration is opened without finishing this screen, so Back from RegistActivity
			// returns to the filled-in form.
			mContext.startActivity(new Intent(mContext, RegistActivity.class));
			break;
		}
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on the password field submits the login
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				Util.hideSoftInput(this);
				startLogin();
				// Returning true consumes the Enter press, so the EditText does not handle it as
				// well.
				return true;
			}
		}

		// Every other key, and the ACTION_UP of Enter, returns false so the field processes it
		// normally.
		return false;
	}

	private void startLogin() {
		// Only the user name is trimmed: a name of only spaces counts as empty, while spaces
		// inside or around a password are kept.
		String username = et_username.getText().toString().trim();
		String password = et_password.getText().toString();
		// Checks run name first, then password; the first empty field gets focus and nothing is
		// sent.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.login_username_error),
					Toast.LENGTH_SHORT).show();
			et_username.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.login_password_error),
					Toast.LENGTH_SHORT).show();
			et_password.requestFocus();
		} else {
			// With no network, only the no_net toast is shown and no request is made.
			if (NetUtil.checkNet(mContext)) {
				startLogin(username, password);
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.no_net),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Does the actual POST; callers must already have checked that both values are non-empty.
	 */
	private void startLogin(final String user, final String pas) {
		RequestParams params = new RequestParams();
		params.put("userid", user);
		params.put("password", pas);
		params.put("flag", "0");
		asyncHttpClient.post(mContext, Constants.URL_LOGIN, params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				// The loading dialog shown here is dismissed in onFinish, which runs after both
				// the success and the failure callbacks.
				Util.showLoading(progressDialog);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// A status other than 200 in onSuccess shows data_fail; a rejected or unparsable
				// body shows login_fail, and the form stays open in both cases.
				if (statusCode == 200) {
					if (JsonParser.getReturnJson(response)) {
						LoginBean loginBean = JsonParser
								.parseLoginJson(response);
						if (loginBean != null) {
							sharedPreferencesHelper.putValue("islogin", 1);
							// Writes the same keys InitActivity reads: the typed password, plus
							// the userid returned in LoginBean rather than the typed name.
							sharedPreferencesHelper.putValue("password", pas);
							sharedPreferencesHelper.putValue("userid",
									loginBean.getUserid());
							sharedPreferencesHelper.putValue("userheadpictrue",
									loginBean.getUserheadpictrue());
							sharedPreferencesHelper.putValue("tiptitle",
									loginBean.getTiptitle());
							sharedPreferencesHelper.putValue("kindid",
									loginBean.getKindid());
							mContext.startActivity(new Intent(mContext,
									MainActivity.class));
							// Finishing keeps Back in MainActivity from returning to the login
							// form.
							finish();
						} else {
							Toast.makeText(mContext,
									mContext.getString(R.string.login_fail),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.login_fail),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.data_fail),
							Toast.LENGTH_SHORT).show();
				}
				super.onSuccess(statusCode, response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext,
						mContext.getString(R.string.login_fail),
						Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				Toast.makeText(mContext,
						mContext.getString(R.string.login_fail),
						Toast.LENGTH_SHORT).show();
				super.onFailure(e, errorResponse);
			}

			@Override
			public void onFinish() {
				Util.dismissLoading(progressDialog);
				// Drops any remaining requests for this context once the login request has
				// completed.
				asyncHttpClient.cancelRequests(mContext,true);
				super.onFinish();
			}
			
		});
		
		
	}

}
