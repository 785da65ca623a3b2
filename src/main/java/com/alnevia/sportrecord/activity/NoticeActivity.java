/*
 * Shows a paged list of notices, ten per page, with pull-to-refresh and load-more on the list
 * view. getData is the single fetch path: flag 0 is the first load with a dialog, 1 appends the
 * next page, and 2 reloads page 1 and replaces the list. pageNumber is raised before a load-more
 * and lowered again when that page comes back empty or fails. canLoadData blocks new pulls while a
 * request runs. When no notices are held, a one-row placeholder with the no-data text is shown,
 * and tapping a real item opens its URL in NoticeInfoActivity.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.adapter.NoticeListAdapter;
import com.alnevia.sportrecord.bean.NoticeItemBean;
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
import com.alnevia.sportrecord.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

/**
 * 公告
 * 
 */
public class NoticeActivity extends Activity implements IXListViewListener,OnItemClickListener{
	
	private TextView tv_title;
	
	private XListView mListView;
	
	/**
	 * Placeholder rows shown through the same adapter whenever newsBeanList is empty.
	 */
	private List<String> emptyList=null;
	
	private List<NoticeItemBean> newsBeanList;
	
	private NoticeListAdapter listAdapter;
	
	private Context mContext;
	
	private AsyncHttpClient asyncHttpClient;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Last page requested; starts at 1 and is reset to 1 on refresh.
	 */
	private int pageNumber=1;
	
	/**
	 * False from the start of a request until its onFinish runs.
	 */
	private boolean canLoadData=true;

	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		mContext=this;
		SportRecordApplication.getInstance().addActivity(this);
		
		asyncHttpClient=SingleAsyncHttpClient.getAsyncHttpClient();
		
		newsBeanList=new ArrayList<NoticeItemBean>();
		emptyList = new ArrayList<String>();
		emptyList.add(getResources().getString(R.string.no_data));
		progressDialog=ProgressDialog.createDialog(mContext);
		
		tv_title=(TextView)findViewById(R.id.include_tv_title);
		mListView=(XListView)findViewById(R.id.notice_listview);
		listAdapter=new NoticeListAdapter(mContext,mListView);
		
		tv_title.setText(R.string.notice_title);
		mListView.setPullLoadEnable(true,true);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped and position n maps to index n-1, so position 1 opens the first
		// notice. While the placeholder is shown, the held list is empty and taps do nothing.
		if(position>0&&newsBeanList.size()!=0){
			Intent intent=new Intent(mContext, NoticeInfoActivity.class);
			intent.putExtra("url", newsBeanList.get(position-1).getUrl());
			mContext.startActivity(intent);
		}
	}
	
	@Override
	public void onRefresh() {
		if (canLoadData) {
			// canLoadData is checked at the moment of the pull, and the fetch itself starts one
			// second later.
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
					pageNumber += 1;
					getData(pageNumber, 1);
				}
			}, 1000);
		}
	}

	/**
	 * Ends both list animations and stamps the refresh time; it runs after every fetch attempt.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Util.now());
	}
	
	/**
	 * flag: 0 first load, 1 load more, 2 refresh
	 */
	private void getData(final int page,final int flag) {
		
		if (NetUtil.checkNet(mContext)) {
			canLoadData=false;
			RequestParams params=new RequestParams();
			params.put("page", String.valueOf(page));
			params.put("limit", "10");
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					if(flag==0){
						Util.showLoading(progressDialog);
					}
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if(statusCode==200){
						if(JsonParser.getReturnJson(response)){
							List<NoticeItemBean> list= JsonParser.parseNoticeListJson(response);
							
							// A non-empty page is appended for load-more; for a first load or
							// refresh it replaces the held list and the adapter is set again.
							if(list.size()!=0){
								if(flag==1){
									newsBeanList.addAll(list);
									listAdapter.notifyDataSetChanged();
								}else{
									newsBeanList.clear();
									// The old list is cleared before the field is pointed at the
									// new one.
									newsBeanList=list;
									listAdapter.setData(newsBeanList);
									mListView.setAdapter(listAdapter);
									listAdapter.notifyDataSetChanged();
								}
							}else{
								if(flag==1){
									// An empty next page undoes the increment, so the next
									// load-more asks for the same page again; for example, an
									// empty page 3 leaves pageNumber at 2.
									pageNumber=pageNumber-1;
								}else{
									// An empty first or refreshed page drops all held notices and
									// shows the placeholder.
									newsBeanList.clear();
									setEmptyAdapter();
								}
							}
						}else{
							loadFail(flag);
						}
					}else{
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
				public void onFailure(Throwable e, JSONObject errorResponse) {
					loadFail(flag);
					super.onFailure(e, errorResponse);
				}
				
				@Override
				public void onFinish() {
					// Runs after both success and failure, so pulls are enabled again once the
					// request ends.
					onLoad();
					canLoadData=true;
					Util.dismissLoading(progressDialog);
					asyncHttpClient.cancelRequests(mContext, true);
					super.onFinish();
				}

			};
			asyncHttpClient.get(null, Constants.URL_NOTICE_LIST,
					cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()), params, jsonHttpResponseHandler);
		}else{
			// With no network, no request runs and onFinish never fires, so failure handling and
			// onLoad are called here directly, and canLoadData stays true.
			loadFail(flag);
			onLoad();
			Toast.makeText(mContext,getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
		
	}

	private void loadFail(int listViewFlag){
		// Only a failed load-more rolls back the page counter; a failed first load or refresh
		// leaves it unchanged.
		if(listViewFlag==1){
			pageNumber-=1;
		}
		setEmptyAdapter();
	}
	
	private void setEmptyAdapter(){
		// Notices already on screen are kept after a failure; the placeholder appears only when
		// nothing is held.
		if(newsBeanList.size()==0){
			listAdapter.setData(emptyList);
			mListView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}
	}

}
