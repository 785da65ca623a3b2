/*
 * Changes the account password using three inputs: current, new and confirmation. Save first runs
 * vadate, which stops at the first failing check; that check shows a toast, focuses the field at
 * fault and shakes it. Only when every check passes does postData send the new password together
 * with the locally stored password and userid. On a successful server reply, the stored password
 * is replaced by the new one, so later checks on this screen compare against it, and the screen
 * closes. Pausing dismisses the dialog, hides the keyboard and cancels this context's requests.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.alnevia.sportrecord.view.MyEditText;
import com.alnevia.sportrecord.view.ProgressDialog;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class MotifyPasswordActivity extends Activity implements OnClickListener{
	
	private TextView tv_title;
	
	private Button btn_back;
	
	private Button motifypassword_btn_save;
	
	private MyEditText motifypassword_et_password;
	
	private MyEditText motifypassword_et_newpassword;
	
	private MyEditText motifypassword_et_confirmpassword;
	
	private Context mContext;
	
	private AsyncHttpClient asyncHttpClient;
	
	private ProgressDialog progressDialog;
	
	private SharedPreferencesHelper sharedPreferencesHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motifypassword);
		SportRecordApplication.getInstance().addActivity(this);
		
		mContext=this;
		sharedPreferencesHelper=new SharedPreferencesHelper(mContext, "SportRecord");
		progressDialog=ProgressDialog.createDialog(mContext);
		
		asyncHttpClient=SingleAsyncHttpClient.getAsyncHttpClient();
		
		tv_title=(TextView)findViewById(R.id.include_tv_title);
		btn_back=(Button)findViewById(R.id.include_btn_back);
		motifypassword_btn_save=(Button)findViewById(R.id.motifypassword_btn_save);
		motifypassword_et_password=(MyEditText)findViewById(R.id.motifypassword_et_password);
		motifypassword_et_newpassword=(MyEditText)findViewById(R.id.motifypassword_et_newpassword);
		motifypassword_et_confirmpassword=(MyEditText)findViewById(R.id.motifypassword_et_confirmpassword);
		
		tv_title.setText(R.string.motify_password);
		
		btn_back.setVisibility(View.VISIBLE);
		
		btn_back.setOnClickListener(this);
		motifypassword_btn_save.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		Util.dismissLoading(progressDialog);
		Util.hideSoftInput(this);
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_btn_back:
			finish();
			break;
		case R.id.motifypassword_btn_save:
			if (vadate()) {
				postData();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in this order: current empty, new empty, confirmation empty, current differs from
	 * the stored password, new differs from confirmation. For example, with all fields filled, the
	 * current password matching, new "abc" and confirmation "abd", only the last check fails and
	 * focus moves to the new-password field. The method returns true only when no check fails.
	 */
	private boolean vadate() {
		boolean flag=false;
		// Values are not trimmed, so spaces count as characters in every comparison.
		String old_password=motifypassword_et_password.getText().toString();
		String new_password=motifypassword_et_newpassword.getText().toString();
		String confirm_password=motifypassword_et_confirmpassword.getText().toString();
		
		if (TextUtils.isEmpty(old_password)) {
			Toast.makeText(mContext, R.string.motifypassword_et_password_text, Toast.LENGTH_SHORT).show();
			motifypassword_et_password.requestFocus();
			motifypassword_et_password.startAnimation(motifypassword_et_password.shakeAnimation(3));
		} else if (TextUtils.isEmpty(new_password)) {
			Toast.makeText(mContext, R.string.motifypassword_et_newpassword_text, Toast.LENGTH_SHORT).show();
			motifypassword_et_newpassword.requestFocus();
			motifypassword_et_newpassword.startAnimation(motifypassword_et_newpassword.shakeAnimation(3));
		} else if (TextUtils.isEmpty(confirm_password)) {
			Toast.makeText(mContext, R.string.motifypassword_et_confirmpassword_text, Toast.LENGTH_SHORT).show();
			motifypassword_et_confirmpassword.requestFocus();
			motifypassword_et_confirmpassword.startAnimation(motifypassword_et_confirmpassword.shakeAnimation(3));
		} else if(!old_password.equals(sharedPreferencesHelper.getValue("password"))){
			Toast.makeText(mContext, R.string.motifypassword_error_text1, Toast.LENGTH_SHORT).show();
			motifypassword_et_password.requestFocus();
			motifypassword_et_password.startAnimation(motifypassword_et_password.shakeAnimation(3));
		}else if(!new_password.equals(confirm_password)){
			Toast.makeText(mContext, R.string.motifypassword_error_text2, Toast.LENGTH_SHORT).show();
			motifypassword_et_newpassword.requestFocus();
			motifypassword_et_newpassword.startAnimation(motifypassword_et_newpassword.shakeAnimation(3));
		}else{
			flag=true;
		}
		return flag;
	}
	
	private void postData(){
		String newPassword;
		if (NetUtil.checkNet(mContext)) {
			// The dialog is shown here, before the request is built, rather than in the handler's
			// onStart.
			Util.showLoading(progressDialog);
			RequestParams params = new RequestParams();
			newPassword=motifypassword_et_newpassword.getText().toString();
			params.put("newpassword", newPassword);
			// The stored password is sent as the current one; after vadate passes, it equals what
			// the user typed.
			params.put("password", sharedPreferencesHelper.getValue("password"));
			params.put("userid", sharedPreferencesHelper.getValue("userid"));
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					// A 200 reply always shows the server's message; any other status shows the
					// generic failure text and keeps the screen open.
					if(statusCode==200){
						Toast.makeText(mContext, JsonParser.getReturnMessage(response), Toast.LENGTH_SHORT).show();
						if(JsonParser.getReturnJson(response)){
							// Keeps the local copy in step with the server, so the next change on
							// this screen is checked against the new password.
							sharedPreferencesHelper.putValue("password", newPassword);
							finish();
						}
					}else{
						Toast.makeText(mContext, getResources().getString(R.string.data_fail), Toast.LENGTH_SHORT).show();
					}
					super.onSuccess(statusCode, response);
				}

				@Override
				public void onFinish() {
					Util.dismissLoading(progressDialog);
					asyncHttpClient.cancelRequests(mContext, true);
					super.onFinish();
				}
			};
			// Sent as a POST, with cookies from the persistent store formatted by the
			// browser-compatible spec.
			asyncHttpClient.post(null, Constants.URL_UPDATE_PASSWORD,
					cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()), params, null, jsonHttpResponseHandler);
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}

}
