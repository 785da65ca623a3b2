/*
 * Lets the user edit one profile text value: the user name when the intent's flag is 0, or the
 * unit when it is 1. The field starts filled with the intent's "name" extra. Save trims the text
 * and, if it is not empty, sends it with the stored userid to the update endpoint. On a successful
 * server reply, the new value and the flag go back to the caller with result code 11 and the
 * screen closes. Pausing the screen or ending the request dismisses the loading dialog and cancels
 * this context's pending requests.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import com.alnevia.sportrecord.view.ProgressDialog;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

/**
 * 修改名字 单位
 * 
 */
public class MotifyNameActivity extends Activity implements OnClickListener{
	
	private TextView tv_title;
	
	private Button btn_back;
	
	private Button btn_save;
	
	private EditText motify_et;
	
	private Context mContext;
	
	private AsyncHttpClient asyncHttpClient;
	
	private ProgressDialog progressDialog;
	
	private SharedPreferencesHelper sharedPreferencesHelper;
	
	/**
	 * 0 edits the name and 1 edits the unit; any other value leaves the title unset and sends only
	 * userid.
	 */
	private int mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motifyname);
		SportRecordApplication.getInstance().addActivity(this);
		
		String name=getIntent().getStringExtra("name");
		mFlag=getIntent().getIntExtra("flag", 0);
		
		mContext=this;
		sharedPreferencesHelper=new SharedPreferencesHelper(mContext, "SportRecord");
		progressDialog=ProgressDialog.createDialog(mContext);
		
		asyncHttpClient=SingleAsyncHttpClient.getAsyncHttpClient();
		
		tv_title=(TextView)findViewById(R.id.include_tv_title);
		btn_back=(Button)findViewById(R.id.include_btn_back);
		btn_save=(Button)findViewById(R.id.motifyname_btn_save);
		motify_et=(EditText)findViewById(R.id.motifyname_et);
		
		if(mFlag==0){
			tv_title.setText(R.string.motifyname_title);
		}else if(mFlag==1){
			tv_title.setText(R.string.motifyunit_title);
		}
		
		motify_et.setText(name);
		
		btn_back.setVisibility(View.VISIBLE);
		
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		Util.hideSoftInput(this);
		Util.dismissLoading(progressDialog);
		// Pausing abandons a save that is still in flight, so no result is set if the user leaves
		// before the reply arrives.
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_btn_back:
			finish();
			break;
		case R.id.motifyname_btn_save:
			String str=motify_et.getText().toString().trim();
			
			// Blank input is ignored without any message; for example "   " trims to empty and
			// nothing is sent.
			if(!TextUtils.isEmpty(str)){
				postData(str);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs only when NetUtil reports a connection; otherwise a toast says there is no network.
	 */
	private void postData(final String str) {
		if (NetUtil.checkNet(mContext)) {
			RequestParams params = new RequestParams();
			if(mFlag==0){
				params.put("username", str);
			}else if(mFlag==1){
				params.put("unit", str);
			}
			params.put("userid", sharedPreferencesHelper.getValue("userid"));
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					Util.showLoading(progressDialog);
					super.onStart();
				}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// A 200 reply always shows the server's message, but only a true return
						// flag sets the result and closes the screen.
						if(statusCode==200){
							Toast.makeText(mContext, JsonParser.getReturnMessage(response), Toast.LENGTH_SHORT).show();
							if(JsonParser.getReturnJson(response)){
								Intent intent=new Intent(mContext, UserInfoActivity.class);
								intent.putExtra("name", str);
								intent.putExtra("flag", mFlag);
								// The caller receives the trimmed text under "name" and the flag
								// under "flag", so it can tell which field changed.
								setResult(11, intent);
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
			// Cookies kept by the persistent store are formatted with the browser-compatible spec
			// and sent along with the GET request.
			asyncHttpClient.get(null, Constants.URL_UPDATE_SELF_MESSAGE,
					cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()), params, jsonHttpResponseHandler);
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}

}
