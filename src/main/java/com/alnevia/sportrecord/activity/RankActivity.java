/*
 * Ranking list with three modes picked from a popup: followed users (choiceFlag 0, the default),
 * all users (1) and one user kind (2). getData posts a page number, a limit of 10 and a mode
 * parameter, and its flag tells how to merge the result: 0 replaces the list, 1 appends for
 * load-more, 2 refreshes, and 3 reloads an all-users list that has no page number yet. In
 * all-users mode the server's page number seeds two counters: pull-down walks topPageNumber
 * backward and prepends, while load-more walks pageNumber forward. canLoadData blocks pull
 * requests while one is in flight, and loadFail undoes counter moves and shows a no-data row once
 * the list is empty.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.adapter.RankListAdapter;
import com.alnevia.sportrecord.bean.RankItemBean;
import com.alnevia.sportrecord.bean.UserKindBean;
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
import com.alnevia.sportrecord.view.MyListView;
import com.alnevia.sportrecord.view.ProgressDialog;
import com.alnevia.sportrecord.view.XListView;
import com.google.gson.Gson;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

/**
 * Description:排行
 */

public class RankActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private AsyncHttpClient asyncHttpClient;
	private Context mContext;
	private ProgressDialog progressDialog;
	private XListView mListView;
	private TextView tv_title;
	private ImageView iv_choice;
	private RankListAdapter listAdapter;
	private List<RankItemBean> itemBeansList;
	/**
	 * Holds one placeholder string that is fed to the same adapter when there are no rows.
	 */
	private List<String> emptyList = null;
	/**
	 * The last page loaded at the bottom. onLoadMore raises it before the request, and loadFail
	 * lowers it again on failure.
	 */
	private int pageNumber = 0;
	/**
	 * In all-users mode this is the first page shown at the top. Refresh lowers it before the
	 * request, and loadFail restores it.
	 */
	private int topPageNumber = 0;
	/**
	 * Set only by a flag 0 or 3 load. A value of 0 makes an all-users refresh reload instead of
	 * prepending.
	 */
	private int totleNumber = 0;
	/**
	 * Cleared only when a request is actually sent and set again in onFinish, so without network
	 * it stays true.
	 */
	private boolean canLoadData = true;
	/**
	 * True only when the server's return flag was good. onFinish runs loadFail when it is still
	 * false.
	 */
	private boolean issuccess = false;
	private Handler mHandler = new Handler();
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Starts at 0, matching the initial followed-users title.
	 */
	private int choiceFlag;
	/**
	 * Taken from the tapped kind item and sent only in mode 2.
	 */
	private String kindid = null;
	private PopupWindow mPopupWindow;

	private View mPopView;
	private MyListView kindListView;
	public QuickAdapter<UserKindBean> kindListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		// 添加到容器
		SportRecordApplication.getInstance().addActivity(this);

		mContext = this;
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		progressDialog = ProgressDialog.createDialog(mContext);
		sharedPreferencesHelper = new SharedPreferencesHelper(mContext, "SportRecord");

		tv_title = (TextView) findViewById(R.id.include_tv_title);
		iv_choice = (ImageView) findViewById(R.id.include_iv_menu);
		mListView = (XListView) findViewById(R.id.rank_listview);
		tv_title.setText(getString(R.string.rank_my_focus));
		iv_choice.setVisibility(View.VISIBLE);
		iv_choice.setOnClickListener(this);

		itemBeansList = new ArrayList<RankItemBean>();
		emptyList = new ArrayList<String>();
		emptyList.add(mContext.getResources().getString(R.string.no_data));
		listAdapter = new RankListAdapter(mContext, mListView, progressDialog);

		mListView.setPullLoadEnable(true, true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		// 弹窗View
		mPopView = super.getLayoutInflater().inflate(R.layout.popview_rank_choice, null);
		mPopView.findViewById(R.id.pop_rank_all).setOnClickListener(this);
		mPopView.findViewById(R.id.pop_rank_focus).setOnClickListener(this);
		kindListView = (MyListView) mPopView.findViewById(R.id.pop_kind_listView);
		kindListAdapter = new QuickAdapter<UserKindBean>(this, R.layout.activity_user_kind_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, UserKindBean item) {
				helper.setText(R.id.kind_user_name, item.getName());
			}
		};
		kindListView.setAdapter(kindListAdapter);
		kindListView.setOnItemClickListener(this);
		// The first load uses page 0, flag 0 and mode 0.
		getData(pageNumber, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_iv_menu:
			// Kinds are fetched on the first menu tap. getKindData opens the popup in onFinish
			// whether or not the fetch worked.
			if (kindListAdapter.getCount() == 0) {
				getKindData();
			} else {
				showPop();
			}
			break;
		case R.id.pop_rank_all:
			// These buttons live inside the popup, so showPop has already set mPopupWindow.
			mPopupWindow.dismiss();
			choiceFlag = 1;
			tv_title.setText(getString(R.string.rank_all_person));
			pageNumber = 0;
			getData(pageNumber, 0);
			break;
		case R.id.pop_rank_focus:
			mPopupWindow.dismiss();
			choiceFlag = 0;
			tv_title.setText(getString(R.string.rank_my_focus));
			pageNumber = 0;
			getData(pageNumber, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		Util.dismissLoading(progressDialog);
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();
	}

	@Override
	public void onRefresh() {
		if (canLoadData) {
			// The request runs one second later on the main-thread handler.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (choiceFlag == 1) {
						// Example: an all-users load returns page 5, so pageNumber and
						// topPageNumber are both 5. Refresh then asks for page 4 and prepends it,
						// and load-more asks for page 6.
						if (totleNumber == 0) {
							// 没有数据
							getData(pageNumber, 3);
						} else {
							// 有数据
							topPageNumber = topPageNumber - 1;
							getData(topPageNumber, 2);
						}
					} else {
						// Other modes refresh by replacing the list from page 0.
						pageNumber = 0;
						getData(pageNumber, 2);
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageNumber = pageNumber + 1;
					getData(pageNumber, 1);
				}
			}, 1000);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.pop_kind_listView) {
			mPopupWindow.dismiss();
			kindid = kindListAdapter.getItem(position).getKind_id();
			tv_title.setText(kindListAdapter.getItem(position).getName());
			choiceFlag = 2;
			pageNumber = 0;
			getData(pageNumber, 0);
		} else {
			// 点击操作
			if (position > 0 && itemBeansList.size() != 0) {
				Intent intent = new Intent(mContext, PersonInfoActivity.class);
				intent.putExtra("userid", itemBeansList.get(position - 1).getUserid());
				intent.putExtra("username", itemBeansList.get(position - 1).getUsername());
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * 下拉、上拉后停止
	 */
	private void onLoad() {
		// Both indicators are stopped whichever one was running.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Util.now());
	}

	/**
	 * 显示选择
	 */

	private void showPop() {
		// The transparent background together with outside touch lets a tap outside the popup
		// close it. The y offset is 1.5 times the icon height, for example 48 px gives 72.
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置popwindow外部可点击
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(iv_choice, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				iv_choice.getHeight() * 3 / 2);
	}

	/**
	 * 数据请求及解析，并更新UI
	 * 
	 * @param page
	 *            .请求页码数
	 */
	private void getData(final int page, final int flag) {
		if (NetUtil.checkNet(mContext)) {
			// Both flags are reset only on the network path.
			canLoadData = false;
			issuccess = false;
			RequestParams params = new RequestParams();
			params.put("page", String.valueOf(page));
			params.put("limit", "10");
			if (choiceFlag == 0) {
				params.put("attention", "1"); // 关注
			} else if (choiceFlag == 1) {
				// In all-users mode, paging requests (flags 1 and 2) send only the page number,
				// without the userid.
				if (flag == 0 || flag == 3) {
					params.put("userid", sharedPreferencesHelper.getValue("userid"));
				}
			} else if (choiceFlag == 2) {
				params.put("kindid", kindid);
			}
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.post(null, Constants.URL_RANK_LIST,
					cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()), params, null,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							// The dialog is shown only for flag 0; pull actions rely on the list's
							// own indicator.
							if (flag == 0) {
								Util.showLoading(progressDialog);
							}
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							if (statusCode == 200) {
								if (JsonParser.getReturnJson(response)) {
									issuccess = true;
									List<RankItemBean> list = JsonParser.parseRankListJson(response);
									// An empty page counts as a failure, so loadFail rolls back
									// the counter. Since issuccess is already true, onFinish does
									// not call loadFail a second time.
									if (list.size() != 0) {
										if (flag == 1) {
											// 加载更多让数据在后面
											itemBeansList.addAll(list);
											listAdapter.notifyDataSetChanged();
										} else if (flag == 2) {
											// 刷新
											if (choiceFlag == 1) {
												// 让数据在前面
												itemBeansList.addAll(0, list);
											} else {
												itemBeansList.clear();
												// The old list is emptied, then the field is pointed
												// at the parsed list and handed to the adapter.
												itemBeansList = list;
												listAdapter.setData(itemBeansList);
												mListView.setAdapter(listAdapter);
											}
											listAdapter.notifyDataSetChanged();
										} else {
											// Both counters take the same page value from the
											// response, and topPageNumber copies it.
											totleNumber = JsonParser.getPageNumber(response);
											pageNumber = JsonParser.getPageNumber(response);
											topPageNumber = pageNumber;
											itemBeansList.clear();
											itemBeansList = list;
											listAdapter.setData(itemBeansList);
											mListView.setAdapter(listAdapter);
											listAdapter.notifyDataSetChanged();
										}
									} else {
										loadFail(flag);
									}
								}
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							onLoad();
							canLoadData = true;
							Util.dismissLoading(progressDialog);
							asyncHttpClient.cancelRequests(mContext, true);
							// This covers non-200 statuses and a false return flag, which never
							// reach the parsing branch.
							if (!issuccess) {
								// 数据请求失败
								loadFail(flag);
							}
							super.onFinish();
						}
					});
		} else {
			// Rolls back at once. For example, a load-more without network has already raised
			// pageNumber from 3 to 4, and this lowers it back to 3.
			loadFail(flag);
			onLoad();
			Toast.makeText(mContext, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载失败后，判断是否加页数，是否显示空白
	 */
	private void loadFail(int listViewFlag) {
		// Flag 1 undoes the load-more increment. Flag 2 in all-users mode undoes the refresh
		// decrement. Every other case clears the list.
		if (listViewFlag == 1) {
			pageNumber = pageNumber - 1;
		} else if (listViewFlag == 2) {
			if (choiceFlag == 1) {
				topPageNumber = topPageNumber + 1;
			} else {
				itemBeansList.clear();
			}
		} else {
			itemBeansList.clear();
		}
		setEmptyAdapter();
	}

	private void setEmptyAdapter() {
		// The placeholder appears only when no rows remain; otherwise the existing rows stay.
		if (itemBeansList.size() == 0) {
			listAdapter.setData(emptyList);
			mListView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 数据请求及解析，并更新UI
	 *
	 */
	private void getKindData() {
		if (NetUtil.checkNet(mContext)) {
			RequestParams params = new RequestParams();
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			// A GET with no parameters. Gson maps the whole response to HttpUserKindBean, whose
			// items replace the adapter contents.
			asyncHttpClient.get(null, Constants.URL_USER_KIND_LIST,
					cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							if (JsonParser.getReturnJson(response)) {
								UserKindBean.HttpUserKindBean bean = new Gson().fromJson(response.toString(), UserKindBean.HttpUserKindBean.class);
								kindListAdapter.clear();
								kindListAdapter.addAll(bean.getResponse());
								kindListAdapter.notifyDataSetChanged();
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							// Showing the popup in onFinish opens it after both success and
							// failure.
							asyncHttpClient.cancelRequests(mContext, true);
							showPop();
							super.onFinish();
						}
					});
		} else {
			// Without network the kind list is still empty, so the popup offers only the all-users
			// and followed-users choices.
			showPop();
		}
	}

}
