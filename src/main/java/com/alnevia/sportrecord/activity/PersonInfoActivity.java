/*
 * Shows one user's profile by taking a user id and name from the launching intent, posting the id
 * with the stored cookies to the self-info endpoint, and filling the views from the parsed
 * LoginBean. The bean field stays null until a response parses, and both tap handlers check it, so
 * taps on the profile block or avatar before loading do nothing. onPause hides the loading dialog
 * and cancels this context's requests. A tap on the info block opens UserInfoActivity with the
 * bean and flag 1, and a tap on the avatar opens an image viewer.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class PersonInfoActivity extends Activity implements View.OnClickListener {
	private AsyncHttpClient asyncHttpClient;
	private Context mContext;
	private TextView tv_title;
	private ImageView iv_sex;
	private TextView tv_name;
	private TextView tv_identity;
	private TextView tv_totle;
	private CircularImage iv_logo;
	private LinearLayout ll_info;
	private Button btn_back;
	private ProgressDialog progressDialog;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private String userid;
	private String username;
	/**
	 * Set only in onSuccess, and only a non-null parse result triggers showView.
	 */
	private LoginBean bean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		// 添加到容器
		SportRecordApplication.getInstance().addActivity(this);

		mContext = this;
		sharedPreferencesHelper = new SharedPreferencesHelper(mContext, "SportRecord");
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		progressDialog = ProgressDialog.createDialog(mContext);

		// The userid extra is the only request parameter, and username feeds only the title. A
		// missing username becomes the text "null" through string concatenation.
		userid = getIntent().getStringExtra("userid");
		username = getIntent().getStringExtra("username");

		tv_title = (TextView) findViewById(R.id.include_tv_title);
		btn_back = (Button) findViewById(R.id.include_btn_back);
		iv_logo = (CircularImage) findViewById(R.id.personinfo_logo);
		iv_sex = (ImageView) findViewById(R.id.personinfo_sex);
		ll_info = (LinearLayout) findViewById(R.id.personinfo_info);
		tv_name = (TextView) findViewById(R.id.personinfo_name);
		tv_totle = (TextView) findViewById(R.id.personinfo_tv_totle);
		tv_identity = (TextView) findViewById(R.id.personinfo_identity);

		tv_title.setText(username + getString(R.string.person_info));
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		iv_logo.setOnClickListener(this);
		ll_info.setOnClickListener(this);
		// The request starts at once, so the views show their layout defaults until the response
		// arrives.
		getinfo(userid);
	}

	@Override
	protected void onPause() {
		Util.dismissLoading(progressDialog);
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.personinfo_info:
			if (bean != null) {
				intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
			break;
		case R.id.include_btn_back:
			this.finish();
			break;
		case R.id.personinfo_logo:
			// The viewer needs a non-empty picture URL, passed as a one-element array opened at
			// position 0.
			if (bean != null && !TextUtils.isEmpty(bean.getUserheadpictrue())) {
				String[] urls = new String[] { bean.getUserheadpictrue() };
				intent = new Intent(mContext, MyImageShowActivity.class);
				intent.putExtra("IMAGES", urls);
				intent.putExtra("IMAGE_POSITION", 0);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requires a non-null bean and is reached only from onSuccess.
	 */
	private void showView() {
		String userheadpictrue = bean.getUserheadpictrue();
		String sex = bean.getSex();
		if (!TextUtils.isEmpty(userheadpictrue)) {
			Glide.with(mContext).load(userheadpictrue).into(iv_logo);
		} else {
			// Only the exact value "女" selects the women's drawables; any other value, null
			// included, falls to the men's defaults.
			if ("女".equals(sex)) {
				iv_logo.setImageResource(R.drawable.default_women_logo);
			} else {
				iv_logo.setImageResource(R.drawable.default_men_logo);
			}
		}

		tv_name.setText(bean.getUsername());
		if ("女".equals(sex)) {
			iv_sex.setImageResource(R.drawable.girl);
		} else {
			iv_sex.setImageResource(R.drawable.boy);
		}
		tv_identity.setText(bean.getKindname());

		String totalkilometre = bean.getTotalkilometre();
		// INVISIBLE keeps the row's space. Only an empty value or the exact string "0" hides it,
		// so "0.0" would still show. For "12" the text reads total label, 12, the unit, then the
		// from-city and to-city labels.
		if (TextUtils.isEmpty(totalkilometre) || totalkilometre.equals("0")) {
			tv_totle.setVisibility(View.INVISIBLE);
		} else {
			tv_totle.setVisibility(View.VISIBLE);
			tv_totle.setText(mContext.getString(R.string.totle_sport) + totalkilometre
					+ mContext.getString(R.string.mil) + "  " + mContext.getString(R.string.totle_from)
					+ bean.getFromcity() + mContext.getString(R.string.foot_at) + bean.getTocity());
		}
	}

	private void getinfo(String userid) {
		if (NetUtil.checkNet(mContext)) {
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			// The persistent cookies are formatted by the browser-compatible spec and passed with
			// the POST.
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.post(null, Constants.URL_SELFINFO,
					cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()), params, null,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							Util.showLoading(progressDialog);
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// A non-200 status shows the data_fail toast. A 200 with a false
							// return flag or a null parse leaves the screen unchanged with no
							// message.
							if (statusCode == 200) {
								if (JsonParser.getReturnJson(response)) {
									bean = JsonParser.parseInfoJson(response);
									if (bean != null) {
										showView();
									}
								}
							} else {
								Toast.makeText(mContext, getResources().getString(R.string.data_fail), Toast.LENGTH_SHORT)
										.show();
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							Util.dismissLoading(progressDialog);
							// onFinish follows both success and failure, so the dialog shown in
							// onStart is always hidden here.
							asyncHttpClient.cancelRequests(mContext, true);
							super.onFinish();
						}

					});
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}

}
