/*
 * Fetches the user's activity history once when the screen opens and shows it in four text fields.
 * getData posts the userid stored in the "SportRecord" preferences, with cookies from the
 * persistent store. On a 200 response with a positive return flag, it fills the fields from the
 * parsed map. The loading dialog is shown when the request starts and dismissed when it finishes
 * or when the screen is paused.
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
import com.alnevia.sportrecord.util.SharedPreferencesHelper;
import com.alnevia.sportrecord.util.Util;
import com.alnevia.sportrecord.view.ProgressDialog;

import java.util.Map;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class HistoryActivity extends Activity implements OnClickListener {

	private Context mContext;
	private Button btn_back;
	private TextView tv_title;
	private TextView tv_day;
	private TextView tv_ka;
	private TextView tv_mil;
	private TextView tv_time;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private AsyncHttpClient asyncHttpClient;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		SportRecordApplication.getInstance().addActivity(this);
		mContext = this;
		sharedPreferencesHelper = new SharedPreferencesHelper(mContext, "SportRecord");
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		progressDialog = ProgressDialog.createDialog(mContext);
		btn_back = (Button) findViewById(R.id.include_btn_back);
		tv_title = (TextView) findViewById(R.id.include_tv_title);
		tv_day = (TextView) findViewById(R.id.history_day);
		tv_mil = (TextView) findViewById(R.id.history_mil);
		tv_time = (TextView) findViewById(R.id.history_time);
		tv_ka = (TextView) findViewById(R.id.history_daka);
		tv_title.setText(R.string.history_title);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		// The request is made only here, so returning to the screen does not reload it.
		getData();
	}

	
	/**
	 * Pausing dismisses the dialog and asks the shared client to cancel requests for this context.
	 */
	@Override
	protected void onPause() {
		
		Util.dismissLoading(progressDialog);
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();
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
	
	/**
	 * Posts userid as the only parameter; the context argument passed to the client is null.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userid", sharedPreferencesHelper.getValue("userid"));
		CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
		asyncHttpClient.post(null, Constants.URL_HISTORY, 
				cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()), params, null,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						Util.showLoading(progressDialog);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// A non-200 status shows a failure toast. A 200 whose return flag is
						// negative, or whose map is null or empty, leaves the fields unchanged
						// with no message.
						if (statusCode == 200) {
							if(JsonParser.getReturnJson(response)){
								Map<String, String> map = JsonParser.parseHistoryJson(response);
								if(null != map && map.size()!=0){
									
								tv_ka.setText(map.get("daka"));
								tv_mil.setText(map.get("mileage"));
								tv_day.setText(map.get("daycount"));
								// The time value is parsed as a long and formatted by
								// Util.secToTime; an empty or missing value leaves tv_time
								// unchanged.
								String time = map.get("time");
								if(!TextUtils.isEmpty(time))
									tv_time.setText(Util.secToTime(Long.parseLong(time)));
								
							}
								
							}
						} else {
							Toast.makeText(mContext, mContext.getString(R.string.data_fail),Toast.LENGTH_SHORT).show();
						}
						super.onSuccess(statusCode, response);
					}

					// Dismisses the dialog opened in onStart.
					@Override
					public void onFinish() {
						Util.dismissLoading(progressDialog);
						asyncHttpClient.cancelRequests(mContext, true);
						super.onFinish();
					}
				});
	}
}
