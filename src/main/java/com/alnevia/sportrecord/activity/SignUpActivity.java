/*
 * Shows the user's sign-up slots as an expandable list grouped by date, and lets the user join or
 * leave a slot. onCreate wires the views and calls getData, which fetches the slot list and the
 * date list. convertDate then splits each date's slots into morning and afternoon sections stored
 * in dataMap and installs SignUpAdapter. Tapping a slot row goes through onChildClick to a confirm
 * dialog and updateSignUpStatus, whose success reloads everything through getData. The adapter and
 * the click handler both read parents and dataMap, so convertDate must fill both before either is
 * used.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.SignUpBean;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements ExpandableListView.OnChildClickListener,
		View.OnClickListener {

	private Button btn_back;
	private TextView tv_title;
	private AsyncHttpClient asyncHttpClient;
	private ProgressDialog progressDialog;
	private Context mContext;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private ExpandableListView expandableListView;
	/**
	 * Group rows in display order, each a map holding its date under PARENT_KEY; replaced on every
	 * load and pruned by convertDate to the dates that have slots.
	 */
	private List<Map<String, String>> parents;
	/**
	 * Child rows per date, keyed by the same string as each parents entry's PARENT_KEY value;
	 * entries are only put, never cleared, so a reload overwrites the dates it sees again.
	 */
	private Map<String, List<SignUpBean>> dataMap = new Hashtable<String, List<SignUpBean>>();
	/**
	 * True when any loaded slot has hasjoin 1; onChildClick then refuses a new sign-up until the
	 * existing one is cancelled.
	 */
	private boolean isSelected = false;
	/**
	 * Key of the date in each parents map, matching the field name of the check_date JSON array
	 * items.
	 */
	private final String PARENT_KEY = "check_date";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		SportRecordApplication.getInstance().addActivity(this);
		mContext = this;
		sharedPreferencesHelper = new SharedPreferencesHelper(mContext,
				"SportRecord");
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		progressDialog = ProgressDialog.createDialog(mContext);
		btn_back = (Button) findViewById(R.id.include_btn_back);
		tv_title = (TextView) findViewById(R.id.include_tv_title);
		tv_title.setText(R.string.signUp_title);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		expandableListView = (ExpandableListView) findViewById(R.id.signUpListView);
		expandableListView.setOnChildClickListener(this);
		getData();
	}

	@Override
	protected void onPause() {
		Util.dismissLoading(progressDialog);
		// Cancels the requests tied to this context so getData or updateSignUpStatus callbacks do
		// not keep running while the screen is paused.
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

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Resolves the child the same way the adapter does: group position to date key, then the
		// list in dataMap.
		String key = parents.get(groupPosition).get(PARENT_KEY);
		final SignUpBean signUpBean = dataMap.get(key).get(childPosition);
		// Rows with an empty item id get no dialog; getChildView also draws them without counts,
		// in the default colour.
		if (!"".equals(signUpBean.getItem_id())) {
			// A slot the user has already joined only offers cancellation, with a cancel request
			// sent through updateSignUpStatus(..., false).
			if (signUpBean.getHasjoin() == 1) {
				new AlertDialog.Builder(SignUpActivity.this)
						.setTitle("您确定要取消报名吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateSignUpStatus(
												signUpBean.getItem_id(), false);
									}
								})
						.setNegativeButton("返回",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				// isSelected comes from convertDate and means some other slot is already joined,
				// so joining this one is refused with a toast.
				if (isSelected && signUpBean.getHasjoin() == 0) {
					Toast.makeText(mContext,
							mContext.getString(R.string.cancle_first),
							Toast.LENGTH_SHORT).show();
				} else {
					// A slot whose registration count equals its allowed count is full, e.g. 20 of
					// 20, so no dialog is shown.
					if (signUpBean.getAllow_people_number().equals(signUpBean
							.getRegistration_number())) {
						Toast.makeText(mContext,
								mContext.getString(R.string.number_enough),
								Toast.LENGTH_SHORT).show();
					} else {
						new AlertDialog.Builder(SignUpActivity.this)
								.setTitle("确认报名吗？")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												updateSignUpStatus(signUpBean
														.getItem_id(), true);
											}
										})
								.setNegativeButton("返回",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				}
			}
		}
		// Returning true marks every child click as handled, including the header rows that do
		// nothing.
		return true;
	}

	/*
	 * 报名&取消报名
	 */
	private void updateSignUpStatus(final String items_id,
			final boolean status) {
		// status true posts to the sign-up URL and false to the cancel URL; both send only item_id
		// plus the stored cookies, and a successful reply reloads the list.
		if (NetUtil.checkNet(mContext)) {

			RequestParams params = new RequestParams();
			params.put("item_id", items_id);
			// Cookies saved in PersistentCookieStore are formatted into a header value here and
			// passed with the request explicitly.
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			String url = Constants.URL_USER_SING_UP;
			if (!status) {
				url = Constants.URL_CANCLE_UP_LIST;
			}
			asyncHttpClient.post(null, url, cookieSpecBase
					.formatCookies(new PersistentCookieStore(mContext)
							.getCookies()), params, null,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							Util.showLoading(progressDialog);
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							// A non-200 status shows data_fail; a 200 reply that
							// JsonParser.getReturnJson rejects shows no message and causes no
							// reload.
							if (statusCode == 200) {
								if (JsonParser.getReturnJson(response)) {
									if (status) {
										Toast.makeText(
												mContext,
												mContext.getString(R.string.sign_up_success),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												mContext,
												mContext.getString(R.string.cancle_success),
												Toast.LENGTH_SHORT).show();
									}
									// Reloading rebuilds counts, colours and isSelected from the
									// server instead of patching the local beans.
									getData();
								}
							} else {
								Toast.makeText(mContext,
										mContext.getString(R.string.data_fail),
										Toast.LENGTH_SHORT).show();
							}

							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							Util.dismissLoading(progressDialog);
							asyncHttpClient.cancelRequests(mContext, true);
							super.onFinish();
						}
					});
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 获取数据
	 */
	private void getData() {
		// Loads the slots for the userid saved in shared preferences; the reply carries a
		// "response" array of slots and a "check_date" array of dates, both parsed with Gson.
		if (NetUtil.checkNet(mContext)) {

			RequestParams params = new RequestParams();
			params.put("userid", sharedPreferencesHelper.getValue("userid"));
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.get(null, Constants.URL_SING_UP_LIST,
					cookieSpecBase.formatCookies(new PersistentCookieStore(
							mContext).getCookies()), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							Util.showLoading(progressDialog);
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							if (JsonParser.getReturnJson(response)) {
								try {
									JSONArray jsonArray = response
											.getJSONArray("response");
									List<SignUpBean> signUpBeans = new Gson()
											.fromJson(
													jsonArray.toString(),
													new TypeToken<List<SignUpBean>>() {
													}.getType());
									jsonArray = response
											.getJSONArray("check_date");
									// parents is replaced here before convertDate runs; an empty
									// date list shows no_sign_up and leaves the previous adapter
									// in place.
									parents = new Gson()
											.fromJson(
													jsonArray.toString(),
													new TypeToken<List<Map<String, String>>>() {
													}.getType());
									if (parents == null || parents.size() <= 0) {
										Toast.makeText(
												mContext,
												mContext.getString(R.string.no_sign_up),
												Toast.LENGTH_SHORT).show();
									} else {
										convertDate(signUpBeans);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								Toast.makeText(mContext,
										mContext.getString(R.string.no_data),
										Toast.LENGTH_SHORT).show();
							}

							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							Util.dismissLoading(progressDialog);
							asyncHttpClient.cancelRequests(mContext, true);
							super.onFinish();
						}
					});
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 数据拆分处理
	 */
	private void convertDate(List<SignUpBean> list) {
		// For each date, builds a morning section and then an afternoon section, each led by a
		// header bean; sections holding only their header are dropped. A date whose two sections
		// are both empty is removed from parents.
		if (parents != null && parents.size() > 0) {
			isSelected = false;
			// An explicit Iterator is used so it.remove can prune parents during the loop.
			for (Iterator<Map<String, String>> it = parents.iterator(); it.hasNext();) {
				Map<String, String> map = it.next();
				List<SignUpBean> signUpBeans = new ArrayList<SignUpBean>();
				List<SignUpBean> subGroup1 = new ArrayList<SignUpBean>();
				subGroup1.add(new SignUpBean("", "", null, "上午", null, null));
				List<SignUpBean> subGroup2 = new ArrayList<SignUpBean>();
				subGroup2.add(new SignUpBean("", "", null, "下午", null, null));
				String medical_date = map.get(PARENT_KEY);
				for (SignUpBean signUpBean : list) {
					if (medical_date.equals(signUpBean.getMedical_date())) {
						// Times are compared as strings, so zero-padded HH:mm values sort
						// correctly: "09:30" and "12:00" go to the morning section, "12:30" to the
						// afternoon.
						if (signUpBean.getMedical_time().compareTo("12:00") <= 0) {
							subGroup1.add(signUpBean);
						} else {
							subGroup2.add(signUpBean);
						}
						// Any joined slot on any date sets isSelected, which was reset above for
						// this load.
						if (signUpBean.getHasjoin() == 1) {
							isSelected = true;
						}
					}
				}
				// A size above 1 means the section holds at least one slot besides its header.
				if (subGroup1.size() > 1) {
					signUpBeans.addAll(subGroup1);
				}
				if (subGroup2.size() > 1) {
					signUpBeans.addAll(subGroup2);
				}
				if (subGroup1.size() > 1 || subGroup2.size() > 1) {
					dataMap.put(medical_date, signUpBeans);
				} else {
					// Dropping the date keeps parents and dataMap in step, so adapter lookups by
					// date key always find a list.
					it.remove();
				}
			}
			// A new adapter is set on every load, the first date is expanded, and the default
			// group indicator is hidden.
			expandableListView.setAdapter(new SignUpAdapter());
			if (expandableListView.getCount() > 0) {
				expandableListView.expandGroup(0);// 展开一项
			}
			expandableListView.setGroupIndicator(null);
		}
	}

	/**
	 * Reads parents and dataMap directly: groups are dates, children are header beans and slots in
	 * the order convertDate stored them, and ids are plain positions.
	 */
	class SignUpAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return parents.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			String key = parents.get(groupPosition).get(PARENT_KEY);
			return dataMap.get(key).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parents.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			String key = parents.get(groupPosition).get(PARENT_KEY);
			return dataMap.get(key).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				// A new row layout is inflated only when the list offers no view to reuse.
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						R.layout.activity_sign_up_parent, null);
			}
			textView = (TextView) convertView.findViewById(R.id.parent_textview);
			textView.setText(parents.get(groupPosition)
					.get(PARENT_KEY));
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String key = parents.get(groupPosition).get(PARENT_KEY);
			SignUpBean signUpBean = dataMap.get(key).get(childPosition);
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						R.layout.activity_sign_up_children, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.second_textview);
			String text = signUpBean.getMedical_time();
			// Slot rows append "(registered/allowed)", e.g. "09:00(3/10)", plus the joined mark;
			// header rows show only their label.
			if (!"".equals(signUpBean.getItem_id())) {
				text += ("("
						+ signUpBean.getRegistration_number() + "/"
						+ signUpBean.getAllow_people_number() + ")");
				if (signUpBean.getHasjoin() == 1) {
					text += " 已报名";
				}
				// Colours: joined is blue, full is red, and under half is green, e.g. 4/10 because
				// 8 < 10. Anything else is gold, e.g. 5/10 because 10 is not below 10.
				if (signUpBean.getHasjoin() == 1) {
					textView.setTextColor(getResources().getColor(R.color.blue));
				} else if (signUpBean.getRegistration_number().equals(signUpBean
						.getAllow_people_number())) {
					textView.setTextColor(getResources().getColor(
							R.color.red_color));
				} else if (signUpBean.getRegistration_number() * 2 < signUpBean
						.getAllow_people_number()) {
					textView.setTextColor(getResources().getColor(
							R.color.green));
				} else {
					textView.setTextColor(getResources().getColor(R.color.gold));
				}
			} else {
				textView.setTextColor(getResources().getColor(R.color.text_color));
			}
			textView.setText(text);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
