/*
 * Shows a one-second splash screen, then decides where to send the user. If the device is online
 * and both a user id and a password are saved in the "SportRecord" preferences, it replays the
 * login request with them; otherwise it opens LoginActivity. A successful login rewrites the saved
 * session fields and opens MainActivity, while every failure branch falls back to stepLogin. Each
 * of those paths calls finish() after starting the next screen. Requests on the shared HTTP client
 * are tagged with this context, so they can be cancelled when a request finishes and in onDestroy.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONObject;

public class InitActivity extends Activity {

	private LinearLayout linearLayout;

	private ImageView iv_bg;
	
	/**
	 * Comes from SingleAsyncHttpClient; requests are posted with mContext so
	 * cancelRequests(mContext, ...) can find them later.
	 */
	private AsyncHttpClient asyncHttpClient;
	
	private SharedPreferencesHelper sharedPreferencesHelper;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		mContext = this;
		SportRecordApplication.getInstance().addActivity(this);
		asyncHttpClient=SingleAsyncHttpClient.getAsyncHttpClient();
		
		linearLayout = (LinearLayout) findViewById(R.id.init_ll);
		iv_bg = (ImageView) findViewById(R.id.init_iv_bg);
		iv_bg.setImageResource(R.drawable.init_bg);
		
		// The "SportRecord" file name must match the one LoginActivity uses, because this screen
		// reads the userid and password keys that a manual login writes.
		sharedPreferencesHelper= new SharedPreferencesHelper(mContext,"SportRecord");
		
		// Fixed-alpha animation used only as a one second splash delay
		AlphaAnimation ap = new AlphaAnimation(1, 1);
		ap.setDuration(1000);
		// The listener is attached just after startAnimation; onAnimationEnd still fires, because
		// the animation only runs on later frames.
		linearLayout.startAnimation(ap);
		ap.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// When offline, the user is sent to the manual login screen after the no_net
				// toast; no request is attempted.
				if(NetUtil.checkNet(mContext)){
					String userid = sharedPreferencesHelper.getValue("userid");
					String password =sharedPreferencesHelper.getValue("password");
					// Both values must be non-empty, so a saved id without a password (or the
					// reverse) also ends at the manual login screen.
					if(!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(password)){
						startLogin(userid,password);
					}else{
						stepLogin();
					}
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
					stepLogin();
				}
					
			}
		});

	}
	
	/**
	 * Sends the same userid/password/flag "0" parameters as the manual login in LoginActivity, so
	 * both screens share one server contract.
	 */
	private void startLogin(final String userid,final String password){
		RequestParams params =new RequestParams();
		params.put("userid", userid);
		params.put("password", password);
		params.put("flag", "0");
		asyncHttpClient.post(mContext, Constants.URL_LOGIN, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// A status other than 200 reaching onSuccess is reported as data_fail, and the
				// user drops to manual login.
				if (statusCode == 200) {
					// The body is parsed only when JsonParser.getReturnJson accepts the response;
					// if it rejects the response, or parseLoginJson returns null, login_fail is
					// shown.
					if (JsonParser.getReturnJson(response)) {
						LoginBean loginBean = JsonParser
								.parseLoginJson(response);
						if (loginBean != null) {
							sharedPreferencesHelper.putValue("islogin", 1);
							// The password saved here is the one just sent, while userid comes
							// back from the server's LoginBean.
							sharedPreferencesHelper.putValue("password", password);
							sharedPreferencesHelper.putValue("userid",
									loginBean.getUserid());
							sharedPreferencesHelper.putValue("userheadpictrue",
									loginBean.getUserheadpictrue());
							sharedPreferencesHelper.putValue("tiptitle",
									loginBean.getTiptitle());
							sharedPreferencesHelper.putValue("kindid",
									loginBean.getKindid());
							startActivity(new Intent(mContext,
									MainActivity.class));
							finish();
						} else {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.login_fail),
									Toast.LENGTH_SHORT).show();
							stepLogin();
						}
					} else {
						Toast.makeText(mContext,
								mContext.getString(R.string.login_fail),
								Toast.LENGTH_SHORT).show();
						stepLogin();
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.data_fail),
							Toast.LENGTH_SHORT).show();
					stepLogin();
				}
				super.onSuccess(statusCode, response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// stepLogin already finishes this activity before the toast is shown; the toast
				// still uses mContext to look up its text.
				stepLogin();
				Toast.makeText(mContext,
						mContext.getString(R.string.login_fail),
						Toast.LENGTH_SHORT).show();

				super.onFailure(error, content);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				stepLogin();
				Toast.makeText(mContext,
						mContext.getString(R.string.login_fail),
						Toast.LENGTH_SHORT).show();

				super.onFailure(e, errorResponse);
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, clearing any other requests still tagged
				// with this context; true lets running ones be interrupted.
				asyncHttpClient.cancelRequests(mContext, true);
				super.onFinish();
			}
			
		});
	}
	
	/**
	 * Finishing after starting LoginActivity means Back from the login screen does not return to
	 * the splash.
	 */
	public void stepLogin() {
		startActivity(new Intent(mContext, LoginActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels a login still in flight, so its callbacks do not start MainActivity or
		// LoginActivity from a destroyed screen.
		asyncHttpClient.cancelRequests(mContext, true);
		super.onDestroy();
	}
}
