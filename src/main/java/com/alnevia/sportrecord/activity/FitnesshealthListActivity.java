/*
 * Shows the user's fitness reports in a paged pull-to-refresh list, fetched ten at a time with the
 * stored cookies. page and flag are shared state: onRefresh and onLoadMore set them after a
 * one-second delay and then call initdata. flag then decides whether a loading dialog appears,
 * whether the adapter is cleared before new rows are added, and whether a failed load-more steps
 * page back. Reports without images are dropped before display, and each row shows its images in a
 * nested grid whose taps open a full-screen viewer. The add icon opens AddFitnesshealthActivity,
 * and a result carrying an intent reloads the list from page 1.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.FitnesshealthBean;
import com.alnevia.sportrecord.http.AsyncHttpClient;
import com.alnevia.sportrecord.http.JsonHttpResponseHandler;
import com.alnevia.sportrecord.http.PersistentCookieStore;
import com.alnevia.sportrecord.http.RequestParams;
import com.alnevia.sportrecord.http.SingleAsyncHttpClient;
import com.alnevia.sportrecord.util.Constants;
import com.alnevia.sportrecord.util.JsonParser;
import com.alnevia.sportrecord.util.NetUtil;
import com.alnevia.sportrecord.util.Util;
import com.alnevia.sportrecord.view.MyImageShowActivity;
import com.alnevia.sportrecord.view.ProgressDialog;
import com.alnevia.sportrecord.view.XListView;
import com.alnevia.sportrecord.view.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class FitnesshealthListActivity extends Activity implements IXListViewListener{

	private Context mContext;
	@Bind(R.id.fh_list)
	XListView mfhlist;
	@Bind(R.id.include_iv_menu)
	ImageView mMenu;
	private TextView tv_title;
	private Button btn_back;
	private Handler mHandler = new Handler();
	/**
	 * Current page number, starting at 1; limit is the page size sent with it.
	 */
	private int page = 1;
	private int limit = 10;
	/**
	 * One of "init", "onRefresh" or "onLoadMore", naming the type of the last request started.
	 */
	private String flag = "init";
	private ProgressDialog progressDialog;
	private AsyncHttpClient asyncHttpClient;
	/**
	 * Request code for the add screen, checked in onActivityResult.
	 */
	private final int RESULT_LOAD_ADD = 11;
	private QuickAdapter<FitnesshealthBean> listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fh_list);
		ButterKnife.bind(this);
		SportRecordApplication.getInstance().addActivity(this);
		mContext = this;
		mMenu.setImageResource(R.drawable.menu_add);
		mMenu.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.include_tv_title);
		tv_title.setText(R.string.fitnesshealth_title);
		btn_back = (Button) findViewById(R.id.include_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		progressDialog = ProgressDialog.createDialog(mContext);
		mfhlist.setPullLoadEnable(true, true);
		mfhlist.setXListViewListener(this);
		initView();
		// initView runs first so listAdapter exists before any response reaches setData.
		initdata();
	}
	
	@Override
	protected void onPause() {
		
		Util.dismissLoading(progressDialog);
		asyncHttpClient.cancelRequests(mContext, true);
		
		super.onPause();
	}
	

	@OnClick(R.id.include_iv_menu)
	public void addFitnesshealth(){
		Intent intent = new Intent(this, AddFitnesshealthActivity.class);
		startActivityForResult(intent, this.RESULT_LOAD_ADD);
	}

	private void initView() {
		listAdapter = new QuickAdapter<FitnesshealthBean>(this, R.layout.activity_fh_list_item) {
	        @Override
	        protected void convert(BaseAdapterHelper helper, FitnesshealthBean item) {
	            helper.setText(R.id.health_name, item.getName())
	            .setText(R.id.health_time, item.getReport_date().substring(0, item.getReport_date().lastIndexOf(":")));
	            GridView gridView = helper.getView(R.id.image_view_list);
	            // A grid adapter is set only when attachments exist; setData has already dropped
	            // reports with null or empty url_attach.
	            if(item.getUrl_attach()!=null){
	            	ImageGridAdpater imageGridAdpater = new ImageGridAdpater(item.getUrl_attach(),mContext);
					gridView.setAdapter(imageGridAdpater);
					imageGridAdpater.notifyDataSetChanged();
					gridView.setOnItemClickListener(imageGridAdpater);
	            }

	        }
	    };
	    mfhlist.setAdapter(listAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the add screen that comes with an intent restarts at page 1 in init
		// mode, which shows the loading dialog and replaces the list.
		if(requestCode == this.RESULT_LOAD_ADD && null != data){
			flag = "init";
			page = 1;
			initdata();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Sends page and limit as strings. Without network it shows a toast and still calls onLoad, so
	 * the pull indicators stop.
	 */
	private void initdata() {
		if (NetUtil.checkNet(mContext)) {
			RequestParams params = new RequestParams();
			params.put("page", "" + page);
			params.put("limit", "" + limit);
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.get(null, Constants.URL_GET_MYREPORTLISTDATA, 
					cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()), params,
					new JsonHttpResponseHandler() {
						// Per-request flag, set only when a response was parsed and shown, and
						// read in onFinish.
						private boolean loaded = false;

						@Override
						public void onStart() {
							// Only the first load and the reload after adding show the dialog;
							// refresh and load-more show none.
							if ("init".equals(flag)) {
								Util.showLoading(progressDialog);
							}
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							if (JsonParser.getReturnJson(response)) {
								setData(new Gson().fromJson(response.toString(), FitnesshealthBean.httpFitnesshealthBean.class));
								loaded = true;
							} else {
								Toast.makeText(mContext,
										getResources().getString(R.string.no_data), Toast.LENGTH_SHORT)
										.show();
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							// Undoes the increment from onLoadMore when nothing was loaded, for
							// example stepping page 3 back to 2, so the next pull asks for the
							// same page again.
							if (!loaded && "onLoadMore".equals(flag)) page -= 1;
							Util.dismissLoading(progressDialog);
							asyncHttpClient.cancelRequests(mContext, true);
							onLoad();
							super.onFinish();
						}
					});
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.no_net),Toast.LENGTH_SHORT).show();
			// Same rollback as in onFinish, for the no-network case.
			if ("onLoadMore".equals(flag)) page -= 1;
			onLoad();
		}
	}
	
	/**
	 * Filters out reports without images, then replaces the rows for "init" and "onRefresh" or
	 * appends them for "onLoadMore".
	 */
	private void setData(FitnesshealthBean.httpFitnesshealthBean bean) {
		List<FitnesshealthBean> list = bean.getResponse();
		// drop entries without attached images
		for (int i = 0; i < list.size(); i++) {
			List<FitnesshealthBean.url_attachBean> url = list.get(i).getUrl_attach();
			if(url==null||url.size()==0){
				// After a removal the next item shifts into index i, so i is stepped back to
				// recheck that index. With [A without images, B], A is removed and B is then
				// checked at index 0.
				list.remove(i);
				i--;
			};
		}
        if ("onRefresh".equals(flag) || "init".equals(flag)) {
            listAdapter.clear();
        	}
        listAdapter.addAll(list);
        listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		// The request starts one second after the pull and resets to page 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				flag = "onRefresh";
				initdata();
			}
		}, 1000);
	}
	
	/**
	 * Ends both pull indicators and stamps the refresh time; called from onFinish and from the
	 * no-network branch.
	 */
	private void onLoad() {
		mfhlist.stopRefresh();
		mfhlist.stopLoadMore();
		mfhlist.setRefreshTime(Util.now());
	}
	
	@Override
	public void onLoadMore() {
		// Advances page before the request; initdata steps it back if nothing loads.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page += 1;
				flag = "onLoadMore";
				initdata();
			}
		}, 1000);
	}
	
	/**
	 * Adapter and click handler for one report's attachment grid, holding the attachment list it
	 * was given.
	 */
	public class ImageGridAdpater extends BaseAdapter implements OnItemClickListener{
		
		private List<FitnesshealthBean.url_attachBean> mAttaches = new ArrayList<>();
		private Context mContext;
		
		
		
		public ImageGridAdpater(List<FitnesshealthBean.url_attachBean> mAttaches,Context mContext) {
			super();
			this.mAttaches = mAttaches;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return mAttaches.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttaches.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new item view on every call and loads the URL with Glide, showing pic_loading
		 * if loading fails.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String url = mAttaches.get(position).getUrl();
			View view = LayoutInflater.from(mContext).inflate(R.layout.activity_fh_list_image_view_item, null, false);
			ImageView iv = (ImageView) view.findViewById(R.id.image);
			Glide.with(mContext).load(url).error(R.drawable.pic_loading).into(iv);
			return view;
		}

		/**
		 * Passes all attachment URLs and the tapped position to the viewer; startActivity here is
		 * the enclosing activity's.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String[] urls = new String[mAttaches.size()];
			int i =0;
			for (FitnesshealthBean.url_attachBean attach : mAttaches) {
				urls[i] = attach.getUrl();
				i++;
			}
			Intent intent = new Intent(mContext,MyImageShowActivity.class);
			intent.putExtra("IMAGES", urls);
			intent.putExtra("IMAGE_POSITION", position);
			startActivity(intent);
			
		}
		
	}
	
	
	
	
	
	
}
