/*
 * Shows one past workout on a Baidu map. onCreate reads the start date, end date and distance from
 * the launching Intent, fills the info panel, then calls getData. getData asks the sport-history
 * URL for that range's track points, sending the stored user id and saved cookies. An accepted
 * response is parsed by Gson into SportMapPointBean and handed to initMap, which adds the markers,
 * fits the camera and draws the route. The MapView lifecycle is forwarded from onResume, onPause
 * and onDestroy, and onPause also hides the loading dialog and cancels pending requests for this
 * context.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.SportMapPointBean;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class SportHistoryRecordMapActivity extends Activity {
	    private BaiduMap mBaiduMap;
	    private MapView mBaiduMapView;
	    private Context mContext;
	    private ProgressDialog progressDialog;
	    private SharedPreferencesHelper sharedPreferencesHelper;
	    private AsyncHttpClient asyncHttpClient;
	    private LinearLayout ll_show_info;
	    private Button btn_back;
	    private TextView tv_title;
	    /**
	     * Both come from the Intent extras and are sent unchanged as start_date and end_date in
	     * getData.
	     */
	    private String startdate,enddate;
	    /**
	     * mTime is filled in initMap from the response's hour value; mDaka and mLength are filled
	     * in onCreate from the length extra.
	     */
	    private TextView mTime,mDaka,mLength;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_sport_history_record_map);
	        tv_title = (TextView) findViewById(R.id.include_tv_title);
	        tv_title.setText(R.string.sport_history_title);
	        btn_back = (Button) findViewById(R.id.include_btn_back);
	        btn_back.setVisibility(View.VISIBLE);
	        btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
	        ll_show_info = (LinearLayout) findViewById(R.id.show_info);
	        // An alpha of 200 out of 255 leaves the info panel background partly transparent over
	        // the map.
	        ll_show_info.getBackground().setAlpha(200);
	        startdate = getIntent().getStringExtra("startdate");
	        enddate = getIntent().getStringExtra("enddate");
	        String length = getIntent().getStringExtra("length");
	        mTime = (TextView) findViewById(R.id.time);
	        mDaka = (TextView) findViewById(R.id.daka);
	        mLength = (TextView) findViewById(R.id.length);
	        
	        mLength.setText(length);
	        // mDaka shows the length extra times 70 with two decimals: a length of "3.5" gives
	        // "245.00". The length text must parse as a double here, before any request is made.
	        DecimalFormat df = new DecimalFormat("######0.00");   
	        mDaka.setText(""+df.format((Double
					.parseDouble(length) * 70)));
	        
	        mContext = this;
	        progressDialog = ProgressDialog.createDialog(mContext);
	        sharedPreferencesHelper = new SharedPreferencesHelper(mContext,
	        		"SportRecord");
	        SportRecordApplication.getInstance().addActivity(this);// 将此activity添加到activity管理中
	        // The client comes from SingleAsyncHttpClient, and the same instance is used in
	        // getData and cancelled in onPause.
	        asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
	        
	        // 获取地图控件引用
	        mBaiduMapView = (MapView) findViewById(R.id.bmapView);
	        mBaiduMapView.showZoomControls(false);//是否显示缩放控件
	        mBaiduMap = mBaiduMapView.getMap();
	        // getData runs last because its callback calls initMap, which needs mBaiduMap and the
	        // info views to be set already.
	        getData();
	    }
	 
	    @Override
	    protected void onResume() {
	        // activity 恢复时，也需要恢复地图
	        mBaiduMapView.onResume();
	        super.onResume();
	    }
	 
	    @Override
	    protected void onDestroy() {
	        // activity 销毁时，同时销毁地图控件
	        mBaiduMapView.onDestroy();
	        super.onDestroy();
	    }
	 
	    @Override
	    protected void onPause() {
	        // activity 暂停时，同时暂停地图控件
	        mBaiduMapView.onPause();
	        // The dialog is dismissed here as well as in onFinish, so it does not stay up if the
	        // activity pauses while a request is running.
	        Util.dismissLoading(progressDialog);
			asyncHttpClient.cancelRequests(mContext, true);
	        super.onPause();
	    }
	    
	    /**
	     * Loads the track from startdate to enddate. Without a network it only shows the no_net
	     * toast, and the map stays empty. The request carries user_id from the SportRecord
	     * preferences and the cookies from PersistentCookieStore, which BrowserCompatSpec formats
	     * into request headers.
	     */
	    private void getData() {
			if (NetUtil.checkNet(mContext)) {
				RequestParams params = new RequestParams();
				params.put("user_id", sharedPreferencesHelper.getValue("userid"));
				params.put("start_date", startdate);
				params.put("end_date",enddate);
				CookieSpecBase cookieSpec = new BrowserCompatSpec();
				asyncHttpClient
						.get(null,
								Constants.URL_SPORT_HISTORY,
										cookieSpec.formatCookies(new PersistentCookieStore(mContext)
												.getCookies()), params,
								new JsonHttpResponseHandler() {
									@Override
									public void onStart() {
										Util.showLoading(progressDialog);
										super.onStart();
									}

									@Override
									public void onSuccess(int statusCode,
											JSONObject response) {
										// JsonParser.getReturnJson decides whether the reply
										// counts as a success. Only then is the whole JSON
										// converted to SportMapPointBean; otherwise the no_data
										// toast appears and nothing is drawn.
										if (JsonParser.getReturnJson(response)) {
											initMap(new Gson().fromJson(response.toString(),SportMapPointBean.class));
										} else {
											Toast.makeText(mContext,
													getResources().getString(R.string.no_data),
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
	    
	    /**
	     * Draws the track held in bean.getResponse(). Each point's location list holds longitude
	     * at index 0 and latitude at index 1, so the two are swapped when each LatLng is built.
	     * The hour text is set in every case, but nothing is drawn for a null or empty list.
	     */
	    private void initMap(SportMapPointBean bean){
	    	
	    	mTime.setText(bean.getHour());
	    	if(bean.getResponse() != null && bean.getResponse().size() != 0){
	    		
	    		
	    		// 起点
		    	SportMapPointBean.PointBean fBean = bean.getResponse().get(bean.getResponse().size()-1);
		    	// The start marker goes on the last element of the list, and the end marker below
		    	// goes on the first element.
		    	LatLng fpoint = new LatLng(fBean.getLocation().get(1), fBean.getLocation().get(0));
		    	//构建Marker图标
		    	BitmapDescriptor bitmap = BitmapDescriptorFactory
		    			.fromResource(R.drawable.start);
		    	//构建MarkerOption，用于在地图上添加Marker
		    	OverlayOptions option = new MarkerOptions()
		    	    .position(fpoint)
		    	    .icon(bitmap);
		    	//在地图上添加Marker，并显示
		    	mBaiduMap.addOverlay(option);
		    	
		    	//调整地图范围以包含所有轨迹点
		    	LatLngBounds.Builder builder = new LatLngBounds.Builder();
		    	// Every point goes into the bounds so the camera animation shows the whole track;
		    	// with a single point the bounds shrink to that one position.
		    	for(int i = 0; i < bean.getResponse().size(); i++){
		    		builder.include(new LatLng(bean.getResponse().get(i).getLocation().get(1),bean.getResponse().get(i).getLocation().get(0)));
		    	}
		    	mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		    	
		    	// With exactly one point, only the start marker and the one_point toast appear.
		    	// Two or more points add the end marker and the green line.
		    	if(bean.getResponse().size() > 1){
		    		
		    		// 终点
		    		SportMapPointBean.PointBean lBean = bean.getResponse().get(0);
		    		LatLng lpoint = new LatLng(lBean.getLocation().get(1), lBean.getLocation().get(0));
		    		BitmapDescriptor bitmap2 = BitmapDescriptorFactory
		        			.fromResource(R.drawable.end);
		        	OverlayOptions option2 = new MarkerOptions()
		        	    .position(lpoint)
		        	    .icon(bitmap2);
		        	mBaiduMap.addOverlay(option2);
		        	
		        	
		    		//绘制图形
		    		List<LatLng> points = new ArrayList<LatLng>();
		    		List<SportMapPointBean.PointBean> pointBeans = bean.getResponse();
		    		// Points keep list order, so the line runs from the first element to the last,
		    		// that is, from the end marker to the start marker.
		    		for(int i = 0; i < pointBeans.size(); i++){
		    			SportMapPointBean.PointBean pointbean = pointBeans.get(i);
		    			points.add(new LatLng(pointbean.getLocation().get(1),pointbean.getLocation().get(0)));
		    		}
		    		// A width of 10 and a green colour apply to the whole line.
		    		OverlayOptions ooPolyline = new PolylineOptions().width(10)
		    		    .color(Color.GREEN).points(points);
		    		mBaiduMap.addOverlay(ooPolyline);
		    	}else{
		    		Toast.makeText(mContext, getResources().getString(R.string.one_point),
							Toast.LENGTH_SHORT).show();
		    	}
	    	}
	    }
}
