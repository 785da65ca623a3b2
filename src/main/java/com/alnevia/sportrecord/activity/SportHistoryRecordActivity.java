/*
 * Shows the user's past sport records in a paged pull-to-refresh XListView and opens a map screen
 * for a tapped record. getData requests one page of 15 items, and its flag says how to merge the
 * result: 0 is the first load with a progress dialog, 1 appends for load-more, and 2 replaces for
 * refresh. canLoadData is cleared while a request runs and restored in onFinish, so refresh and
 * load-more are ignored meanwhile. pageNumber is advanced before a load-more and rolled back when
 * that page is empty or fails.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.adapter.SportHistoryListAdapter;
import com.alnevia.sportrecord.bean.SportHistoryItemBean;
import com.alnevia.sportrecord.http.AsyncHttpClient;
import com.alnevia.sportrecord.http.JsonHttpResponseHandler;
import com.alnevia.sportrecord.http.PersistentCookieStore;
import com.alnevia.sportrecord.http.RequestParams;
import com.alnevia.sportrecord.http.SingleAsyncHttpClient;
import com.alnevia.sportrecord.util.Constants;
import com.alnevia.sportrecord.util.JsonParser;
import com.alnevia.sportrecord.util.NetUtil;
import com.alnevia.sportrecord.util.Util;
import com.alnevia.sportrecord.view.ProgressDialog;
import com.alnevia.sportrecord.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class SportHistoryRecordActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private AsyncHttpClient asyncHttpClient;
	private TextView tv_title;
	private Button btn_back;
	private Context mContext;
	private List<SportHistoryItemBean> beanlist;
	/**
	 * A one-item list holding the no_data string; it is given to the adapter instead of records
	 * whenever beanlist is empty.
	 */
	private List<String> emptyList = null;
	private SportHistoryListAdapter listAdapter;
	private ProgressDialog progressDialog;
	private XListView mListView;
	/**
	 * Page number most recently requested; 1 is the first page.
	 */
	private int pageNumber = 1;
	private boolean canLoadData = true;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_history_record);
		tv_title = (TextView) findViewById(R.id.include_tv_title);
		tv_title.setText(R.string.sport_history_title);
		btn_back = (Button) findViewById(R.id.include_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mContext = this;
		SportRecordApplication.getInstance().addActivity(this);
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		beanlist = new ArrayList<SportHistoryItemBean>();
		emptyList = new ArrayList<String>();
		emptyList.add(getResources().getString(R.string.no_data));
		progressDialog = ProgressDialog.createDialog(mContext);
		mListView = (XListView) findViewById(R.id.sporthistory_listview);
		listAdapter = new SportHistoryListAdapter(mContext, mListView);
		mListView.setPullLoadEnable(true, true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		getData(pageNumber, 0);
	}

	@Override
	protected void onPause() {
		Util.dismissLoading(progressDialog);
		asyncHttpClient.cancelRequests(mContext, true);
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and rows are shifted by one, so list position 1 maps to beanlist
		// index 0. An empty beanlist means the placeholder is showing, so nothing opens.
		if (position > 0 && beanlist.size() != 0) {
			Intent  myintent = new Intent(mContext,SportHistoryRecordMapActivity.class);
			myintent.putExtra("startdate", beanlist.get(position - 1).getStartdate());
			myintent.putExtra("enddate", beanlist.get(position - 1).getEnddate());
			myintent.putExtra("length", beanlist.get(position - 1).getMileage());
			mContext.startActivity(myintent);
		}
	
	}

	@Override
	public void onRefresh() {
		if (canLoadData) {
			// Waits one second, then reloads from page 1 with flag 2 so the result replaces the
			// list.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageNumber = 1;
					getData(pageNumber, 2);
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
					// Incremented before the request; an empty or failed page decrements it again,
					// so the next load-more asks for the same page.
					pageNumber++;
					getData(pageNumber, 1);
				}
			}, 1000);
		}
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the refresh time; it runs after
	 * every request and on the no-network path.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Util.now());
	}

	/*
	 * 获取数据
	 */
	private void getData(final int page, final int flag) {
		if (NetUtil.checkNet(mContext)) {
			// Blocks onRefresh and onLoadMore until this request's onFinish.
			canLoadData = false;
			RequestParams params = new RequestParams();
			params.put("page", String.valueOf(page));
			params.put("limit", "15");
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.get(null, Constants.URL_SPORT_HISTORY_LIST,
					cookieSpecBase.formatCookies(new PersistentCookieStore(
							mContext).getCookies()), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							if (flag == 0) {
								Util.showLoading(progressDialog);
							}
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							if (statusCode == 200) {
								if (JsonParser.getReturnJson(response)) {
									List<SportHistoryItemBean> list = JsonParser
											.parseSportHistoryListJson(response);
									if (list.size() != 0) {
										// Load-more appends to the current list; the first load
										// and refresh swap in the new page and reattach the
										// adapter.
										if (flag == 1) {
											beanlist.addAll(list);
											listAdapter.notifyDataSetChanged();
										} else {
											beanlist.clear();
											// beanlist now refers to the returned list and the
											// adapter gets that same list, so later load-more
											// appends show up through notifyDataSetChanged.
											beanlist = list;
											listAdapter.setData(beanlist);
											mListView.setAdapter(listAdapter);
											listAdapter.notifyDataSetChanged();
										}
									} else {
										// An empty page on load-more only undoes the page
										// increment; on the first load or a refresh it clears the
										// list and shows the placeholder.
										if (flag == 1) {
											pageNumber--;
										} else {
											beanlist.clear();
											setEmptyAdapter();
										}
									}
								} else {
									loadFail(flag);
								}
							} else {
								loadFail(flag);
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							loadFail(flag);
							super.onFailure(error, content);
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							loadFail(flag);
							super.onFailure(e, errorResponse);
						}

						@Override
						public void onFinish() {
							onLoad();
							canLoadData = true;
							Util.dismissLoading(progressDialog);
							asyncHttpClient.cancelRequests(mContext, true);
							super.onFinish();
						}
					});
		} else {
			loadFail(flag);
			onLoad();
			Toast.makeText(mContext, getResources().getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rolls back the page for a failed load-more and shows the placeholder only when no records
	 * are loaded, so existing rows stay visible after a failure.
	 */
	private void loadFail(int listViewFlag) {
		if (listViewFlag == 1) {
			pageNumber--;
		}
		setEmptyAdapter();
	}

	private void setEmptyAdapter() {
		if (beanlist.size() == 0) {
			listAdapter.setData(emptyList);
			mListView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}
	}
}
