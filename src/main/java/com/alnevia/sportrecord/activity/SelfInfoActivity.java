/*
 * Shows the signed-in user's profile page. onCreate sets this activity as click listener for the
 * header and menu rows, then posts the stored user id with the saved cookies. A good reply is
 * parsed into the bean field, and showView draws it as the avatar, sex icon, name, kind and
 * distance line. The info row sends the bean to UserInfoActivity for a result, and
 * onActivityResult replaces the bean and redraws. onPause hides the loading dialog and cancels
 * requests for this context.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.LoginBean;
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
import com.alnevia.sportrecord.view.CircularImage;
import com.alnevia.sportrecord.view.MyImageShowActivity;
import com.alnevia.sportrecord.view.ProgressDialog;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class SelfInfoActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private TextView tv_title;
	private CircularImage iv_logo;
	private ImageView iv_sex;
	private LinearLayout ll_info;//个人信息
	private LinearLayout ll_trajector;//我的轨迹
	private LinearLayout ll_report;//健康评估
	private LinearLayout ll_history;//健身历史记录
	private LinearLayout ll_setting;//设置
	private LinearLayout ll_signUp;
	private LinearLayout ll_barcode;
	
	private TextView tv_name;
	private TextView tv_totle;
	private TextView tv_identity;
	
	private ProgressDialog progressDialog;
	private AsyncHttpClient asyncHttpClient;
	/**
	 * Stays null until the profile request parses or an edited bean comes back. onClick ignores
	 * the info row while it is null, and showView is only called right after a non-null
	 * assignment.
	 */
	private LoginBean bean=null;
	/**
	 * Used only as the request code passed to startActivityForResult and matched in
	 * onActivityResult, not as a result code.
	 */
	private int RESULT_LOAD_INFO = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfinfo);
		SportRecordApplication.getInstance().addActivity(this);
		mContext=this;
		// Uses the same preferences name as SettingActivity, whose exit handler calls removeAll on
		// it, so the userid and userheadpictrue keys read here are shared with that screen.
		sharedPreferencesHelper=new SharedPreferencesHelper(mContext, "SportRecord");
		asyncHttpClient=SingleAsyncHttpClient.getAsyncHttpClient();
		progressDialog=ProgressDialog.createDialog(mContext);
		
		tv_title=(TextView) findViewById(R.id.include_tv_title);
		iv_logo=(CircularImage) findViewById(R.id.selfinfo_logo);
		iv_sex=(ImageView) findViewById(R.id.selfinfo_sex);
		ll_info=(LinearLayout) findViewById(R.id.selfinfo_info);
		ll_trajector=(LinearLayout) findViewById(R.id.selfinfo_sport_trajectory);
		ll_report=(LinearLayout) findViewById(R.id.selfinfo_sport_report);
		ll_history=(LinearLayout) findViewById(R.id.selfinfo_sport_history);
		ll_setting=(LinearLayout) findViewById(R.id.selfinfo_sport_setting);
		ll_signUp=(LinearLayout) findViewById(R.id.selfinfo_sport_signUp);
		ll_barcode=(LinearLayout) findViewById(R.id.selfinfo_sport_barcode);
		
		tv_name=(TextView) findViewById(R.id.selfinfo_name);
		tv_totle=(TextView) findViewById(R.id.selfinfo_tv_totle);
		tv_identity=(TextView) findViewById(R.id.selfinfo_identity);
		
		tv_title.setText(R.string.selfinfo_title);
		//点击事件的监听
		iv_logo.setOnClickListener(this);
		ll_info.setOnClickListener(this);
		ll_trajector.setOnClickListener(this);
		ll_report.setOnClickListener(this);
		ll_history.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
		ll_signUp.setOnClickListener(this);
		ll_barcode.setOnClickListener(this);
		
		// The profile is fetched once per creation. Coming back from other screens does not reload
		// it; only the UserInfoActivity result path redraws.
		getinfo(sharedPreferencesHelper.getValue("userid"));
	}

	@Override
	protected void onPause() {
		Util.dismissLoading(progressDialog);
		// Pairs with getinfo. The loading dialog it shows is hidden, and requests issued with this
		// context are cancelled when the screen goes to the background.
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selfinfo_info:
				// Tapping the info row before the profile has loaded does nothing, since the edit
				// screen is given the bean.
				if(bean!=null){
					Intent intent=new Intent(mContext,UserInfoActivity.class);
					intent.putExtra("bean", bean);
					startActivityForResult(intent, RESULT_LOAD_INFO);
				}
				break;
			case R.id.selfinfo_logo:
				// Reads the avatar URL cached by showView, not the bean, so the tap only opens the
				// viewer once a non-empty picture URL has been stored.
				String logo=sharedPreferencesHelper.getValue("userheadpictrue");
				if(!TextUtils.isEmpty(logo)){
					// The viewer takes an array and a start index; a one-element array at position
					// 0 shows just this avatar.
					String[] images={logo};
					Intent intent = new Intent(mContext, MyImageShowActivity.class);
					intent.putExtra("IMAGES", images);
					intent.putExtra("IMAGE_POSITION", 0);
					startActivity(intent);
				}
				break;
			case R.id.selfinfo_sport_barcode:
				Intent barCode = new Intent(mContext, NoticeInfoActivity.class);
				barCode.putExtra("flag", 1);
				barCode.putExtra("url",Constants.URL_BARCODE);
				mContext.startActivity(barCode);
				break;
			case R.id.selfinfo_sport_trajectory:
				Intent histroy = new Intent(mContext, SportHistoryRecordActivity.class);
				mContext.startActivity(histroy);
				break;
			case R.id.selfinfo_sport_history:
				Intent history = new Intent(mContext, HistoryActivity.class);
				mContext.startActivity(history);
				break;
			case R.id.selfinfo_sport_report:
				Intent report = new Intent(mContext, FitnesshealthListActivity.class);
				mContext.startActivity(report);
				break;
			case R.id.selfinfo_sport_signUp:
				mContext.startActivity(new Intent(mContext, SignUpActivity.class));
				break;
			case R.id.selfinfo_sport_setting:
				Intent setting = new Intent(mContext, SettingActivity.class);
				mContext.startActivity(setting);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and non-null data are checked, not resultCode, so any Intent
		// returned for this request replaces the bean and redraws.
		if(requestCode==RESULT_LOAD_INFO&&data!=null){
			bean=(LoginBean) data.getSerializableExtra("bean");
			showView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Avatar choice: a non-empty picture URL is loaded with Glide. Otherwise the literal "女" picks
	 * the women default, and anything else, null included, picks the men default. The URL is
	 * stored on every call, even when empty, so the avatar tap sees the latest value.
	 */
	private void showView() {
		String logo=bean.getUserheadpictrue();
		sharedPreferencesHelper.putValue("userheadpictrue", logo);
		String sex=bean.getSex();
		if(!TextUtils.isEmpty(logo)){
			Glide.with(mContext).load(logo).into(iv_logo);
		}else if ("女".equals(sex)) {
			iv_logo.setImageResource(R.drawable.default_women_logo);
		} else {
			iv_logo.setImageResource(R.drawable.default_men_logo);
		}
		tv_name.setText(bean.getUsername());
		if ("女".equals(sex)) {
			iv_sex.setImageResource(R.drawable.girl);
		} else {
			iv_sex.setImageResource(R.drawable.boy);
		}
		tv_identity.setText(bean.getKindname());
		String totalkilometre=bean.getTotalkilometre();
		// Shown only for a non-empty value other than the exact string "0". For "12.5" the text is
		// totle_sport, "12.5", mil, two spaces, totle_from, fromcity, foot_at, tocity. Because
		// this is a string comparison, "0.0" still shows the line.
		if(!TextUtils.isEmpty(totalkilometre)&&!totalkilometre.equals("0")){
			tv_totle.setVisibility(View.VISIBLE);
			tv_totle.setText(mContext.getString(R.string.totle_sport) + 
					totalkilometre +mContext.getString(R.string.mil) + "  "+mContext.getString(R.string.totle_from) + 
					bean.getFromcity() + mContext.getString(R.string.foot_at) + bean.getTocity());
		}else{
			// INVISIBLE rather than GONE keeps the line's space in the layout.
			tv_totle.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Posts userid to URL_SELFINFO with a Cookie header made from the persisted store by the
	 * browser-compatible spec. Without network it only shows the no_net Toast.
	 */
	private void getinfo(String userid) {
		if (NetUtil.checkNet(mContext)) {
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec ();
 			PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
			asyncHttpClient.post(null, Constants.URL_SELFINFO, cookieSpecBase.formatCookies(myCookieStore.getCookies()), params,
					null, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							Util.showLoading(progressDialog);
							super.onStart();
						}
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// A 200 reply that fails the return check, or parses to null, changes
							// nothing and shows no message. Only a non-200 status reaches the
							// data_fail Toast.
							if (statusCode == 200) {
								if (JsonParser.getReturnJson(response)) {
									bean = JsonParser.parseInfoJson(response);
									if(bean!=null){
										showView();
									}
								}
							} else {
								Toast.makeText(mContext, getResources().getString(R.string.data_fail), Toast.LENGTH_SHORT).show();
							}
							super.onSuccess(statusCode, response);
						}
						
						@Override
						public void onFinish() {
							// Runs after the request ends either way, so the dialog shown in
							// onStart is always hidden here.
							Util.dismissLoading(progressDialog);
							asyncHttpClient.cancelRequests(mContext, true);
							super.onFinish();
						}
					});
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}
}
