/*
 * Records a sport track on a map, with start and stop confirmed by a server and the track kept
 * across restarts. Location fixes arrive by broadcast and go to the main-thread handler. There
 * they are de-duplicated and, while recording, uploaded and appended to the "trackData" preference
 * string; the polyline is then rebuilt from that string. The "sportflag" preference holds the
 * recording state: 0 means idle and any other value resumes recording when the screen is created.
 * Uploads that fail go to a local file through MyLog and are resent as one batch after the next
 * upload finishes or when connectivity returns.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.LocationBean;
import com.alnevia.sportrecord.bean.SportDataBean;
import com.alnevia.sportrecord.http.AsyncHttpClient;
import com.alnevia.sportrecord.http.JsonHttpResponseHandler;
import com.alnevia.sportrecord.http.PersistentCookieStore;
import com.alnevia.sportrecord.http.RequestParams;
import com.alnevia.sportrecord.http.SingleAsyncHttpClient;
import com.alnevia.sportrecord.recevier.PowerReceiver;
import com.alnevia.sportrecord.util.Constants;
import com.alnevia.sportrecord.util.JsonParser;
import com.alnevia.sportrecord.util.LocationUtil;
import com.alnevia.sportrecord.util.MyLog;
import com.alnevia.sportrecord.util.NetUtil;
import com.alnevia.sportrecord.util.SharedPreferencesHelper;
import com.alnevia.sportrecord.util.Util;
import com.alnevia.sportrecord.view.ProgressDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class SportActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so it outlives this screen instance; startTrack creates it once, and this class
	 * never acquires or releases it.
	 */
	public static PowerManager.WakeLock wakeLock = null;
	private Context context;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private ProgressDialog progressDialog;
	private AsyncHttpClient asyncHttpClient = SingleAsyncHttpClient
			.getAsyncHttpClient();
	private SportDataBean sportDataBean;
	/**
	 * Pending upload records loaded by checkSaveData; handler message 3 joins and sends them.
	 */
	private List<String> saveDataList = new ArrayList<String>();
	/*
	 * UI
	 */
	private TextView tv_title, tv_tipstitle;
	private ImageView iv_zoomout, iv_zoomin, iv_location;
	private Button btn_start;
	private LinearLayout ll_start_show, ll_end_show;
	private TextView tv_mil, tv_gs;
	private TextView tv_air_quality, tv_air_memo, tv_length, tv_length_from,
			tv_length_to, tv_emissions, tv_rank_from;
	private Chronometer chronometer;
	private Dialog gpsDialog;
	private String kindid;
	/*
	 * 定位
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private BDLocation mLocation;
	/**
	 * Fixes already uploaded in this recording, used to drop repeated fixes with the same
	 * timestamp; stopTrack empties it.
	 */
	private List<BDLocation> mLocationList;
	private LocationUtil locationUtil;
	private LocationReceiver receiver = null;
	private SportRecordApplication sportRecordApplication;
	/**
	 * Handler "what" for a new fix; the other cases use the literals 1, 2 and 3, so this value
	 * must not be one of them.
	 */
	private final int RESULT_LOAD_LOCATION = 11;
	private LatLng curruntLatLng;
	/**
	 * Working copy of the drawn path, replaced each time queryHistoryTrack parses "trackData".
	 */
	private List<LatLng> pointList = new ArrayList<LatLng>();
	private PolylineOptions polyline = null;
	private MarkerOptions startMarker = null;
	private BitmapDescriptor bmStart;

	/**
	 * Tracks whether powerReceiver is registered, so it is registered once and unregistered only
	 * when registered; unregistering an unregistered receiver throws IllegalArgumentException.
	 */
	private boolean isRegister = false;
	private PowerManager pm = null;
	private PowerReceiver powerReceiver = new PowerReceiver();
	/*
	 * 标识是否开始记录轨迹
	 */
	private boolean isPost = false;
	/*
	 * network
	 */
	private ConnectionChangeReceiver mConnectionReceiver = null;
	private ConnectivityManager mConnectivityManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport);
		SportRecordApplication.getInstance().addActivity(this);
		this.context = this;
		sharedPreferencesHelper = new SharedPreferencesHelper(context,
				"SportRecord");
		progressDialog = ProgressDialog.createDialog(this);
		init();
		if (!Util.isGPSEnabled(this)) {
			showGPSDialog();
		}
		kindid = sharedPreferencesHelper.getValue("kindid");
		bmStart = BitmapDescriptorFactory
				.fromResource(R.drawable.start);

		sportRecordApplication = (SportRecordApplication) getApplication();
		locationUtil = new LocationUtil(getApplicationContext(),
				sportRecordApplication);
		mLocationList = new ArrayList<BDLocation>();
		// Registered before startLocation so the first fix broadcasts are not missed.
		registLocationReceiver();
		locationUtil.setLocationOption();
		locationUtil.startLocation();

		// A non-zero flag means a recording was running when the screen last closed; startTrack
		// restores the chronometer from "starttime" and queryHistoryTrack redraws the saved path.
		int sportflag = sharedPreferencesHelper.getIntValue("sportflag");
		if (sportflag == 0) {
			// 清除开始时间，保存的轨迹
			sharedPreferencesHelper.removeByKey("starttime");
			sharedPreferencesHelper.removeByKey("trackData");
			getSportData();
		} else {
			startTrack();
			queryHistoryTrack();
		}
		// Connectivity receiver is unregistered in onDestroy.
		mConnectionReceiver = new ConnectionChangeReceiver();
		registerReceiver(mConnectionReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
	}

	private void init() {

		tv_title = (TextView) findViewById(R.id.include_tv_title);
		tv_tipstitle = (TextView) findViewById(R.id.sport_tv_tipstitle);
		iv_zoomout = (ImageView) findViewById(R.id.sport_iv_zoomout);
		iv_zoomin = (ImageView) findViewById(R.id.sport_iv_zoomin);
		iv_location = (ImageView) findViewById(R.id.sport_iv_location);
		btn_start = (Button) findViewById(R.id.sport_btn_start);
		ll_start_show = (LinearLayout) findViewById(R.id.sport_ll_start_show);
		ll_end_show = (LinearLayout) findViewById(R.id.sport_ll_end_show);
		tv_mil = (TextView) findViewById(R.id.sport_tv_mil);
		tv_gs = (TextView) findViewById(R.id.sport_tv_gs);
		tv_air_quality = (TextView) findViewById(R.id.sport_tv_air_quality);
		tv_air_memo = (TextView) findViewById(R.id.sport_tv_air_memo);
		tv_length = (TextView) findViewById(R.id.sport_tv_length);
		tv_length_from = (TextView) findViewById(R.id.sport_tv_length_from);
		tv_length_to = (TextView) findViewById(R.id.sport_tv_length_to);
		tv_emissions = (TextView) findViewById(R.id.sport_tv_emissions);
		tv_rank_from = (TextView) findViewById(R.id.sport_tv_rank_from);
		chronometer = (Chronometer) findViewById(R.id.sport_chronometer);
		/*
		 * 定位
		 */
		mMapView = (MapView) findViewById(R.id.sport_bmapsView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// 设置地图到最大放大，自己感觉比较合适
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMaxZoomLevel()));

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		tv_title.setText(R.string.app_name);
		tv_tipstitle.setText(sharedPreferencesHelper.getValue("tiptitle"));

		iv_zoomout.setOnClickListener(this);
		iv_zoomin.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		btn_start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 回到我的位置
		case R.id.sport_iv_location:
			if (curruntLatLng != null) {
				MapStatus mMapStatus = new MapStatus.Builder()
						.target(curruntLatLng).build();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(mMapStatus));

			}
			break;
		case R.id.sport_iv_zoomout:
			// Each tap changes the zoom by half a level, for example 18 to 17.5; the map applies
			// its own limits.
			MapStatusUpdate zoomoutu = MapStatusUpdateFactory
					.zoomTo((float) (mBaiduMap.getMapStatus().zoom - 0.5));
			mBaiduMap.animateMapStatus(zoomoutu);
			break;
		case R.id.sport_iv_zoomin:
			MapStatusUpdate zoominu = MapStatusUpdateFactory
					.zoomTo((float) (mBaiduMap.getMapStatus().zoom + 0.5));
			mBaiduMap.animateMapStatus(zoominu);
			break;
		case R.id.sport_btn_start:
			// 复用sportflag，0停止1运动
			int sportflag = sharedPreferencesHelper.getIntValue("sportflag");
			// Ending is allowed at any time, but starting is blocked outside the allowed hours.
			// The current flag is passed on as it stands: 0 asks the server to start, any other
			// value asks it to end.
			if (sportflag != 0) {
				startOrEnd(sportflag);
			} else {
				if (!timeIsOnDuty(Util.currentTime())) {
					Toast.makeText(context, R.string.track_time_notice,
							Toast.LENGTH_SHORT).show();
				} else {
					startOrEnd(sportflag);
				}
			}
			break;
		// The GPS dialog's confirm button uses this same listener, because showGPSDialog sets this
		// activity as its click listener.
		case R.id.dialog_gps_confirm:
			gpsDialog.cancel();
			Intent gpsintent = new Intent(
					"android.settings.LOCATION_SOURCE_SETTINGS");
			gpsintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(gpsintent);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the latest fix from the application object rather than from the intent. It then hands
	 * the fix to mHandler, so all fix handling happens in one place on the main thread.
	 */
	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(LocationUtil.MESSAGE_LOCATION_GPS)) {
				mLocation = sportRecordApplication.getBdLocation();
				mHandler.sendEmptyMessage(RESULT_LOAD_LOCATION);
			}

		}
	}

	/*
	 * 注册接受位置信息广播接收器
	 */
	private void registLocationReceiver() {

		if (receiver == null) {
			receiver = new LocationReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(LocationUtil.MESSAGE_LOCATION_GPS);
			registerReceiver(receiver, intentFilter);
		}
	}

	private void unRegistLocationReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Created on the main thread, so every case can touch views. Messages: 11 is a new fix, 1
	 * refreshes distance and fuel, 2 shows the statistics and 3 resends pending records.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RESULT_LOAD_LOCATION:
				// 时间还是循环避免一下
				for (int i = 0; i < mLocationList.size(); i++) {
					// Only uploaded fixes are in mLocationList, so this filter acts only while
					// recording. A repeat returns early and skips the redraw as well.
					if (mLocation.getTime().equals(
							mLocationList.get(i).getTime())) {
						return;
					}
				}
				// show
				if (isPost) {
					// Leaving the allowed hours while recording sends an end request. This fix is
					// not uploaded, but isPost stays true until the server replies, so
					// showRealtimeTrack still stores it.
					if (!timeIsOnDuty(Util.currentTime())) {
						startOrEnd(1);
					} else {
						mLocationList.add(mLocation);
						uploadData(mLocation);
					}
				}
				// Always redraws; showRealtimeTrack stores the point only when recording.
				showRealtimeTrack(mLocation, true);

				break;
			case 1:
				// Distance comes from the current pointList and is shown unrounded. Fuel is
				// distance × 0.065, rounded half-up to two decimals; for example, a distance of 2
				// gives "0.13".
				double distance = Util.getDistance(pointList);
				tv_mil.setText(String.valueOf(distance));
				double gas = distance * 0.065;
				BigDecimal gasbd = new BigDecimal(gas);
				gasbd = gasbd.setScale(2, BigDecimal.ROUND_HALF_UP);
				tv_gs.setText(String.valueOf(gasbd));
				break;
			case 2:
				showSportData();
				break;
			case 3:
				// All pending records are joined with ';' and sent in a single request.
				uploadDatas(popPendingData(saveDataList));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only kindid "2" is restricted, to 06:00–09:00 or 16:00–20:00 with both ends included, so
	 * exactly 09:00 still passes. Any other kindid, including null, always returns true.
	 */
	private boolean timeIsOnDuty(String str) {
		boolean isonDuty = true;
		// 司机
		if ("2".equals(kindid)) {
			isonDuty = false;
			boolean isTime1 = false, isTime2 = false;
			if (Util.parseTimeStringToInt(str) >= Util
					.parseTimeStringToInt("06:00")
					&& Util.parseTimeStringToInt(str) <= Util
							.parseTimeStringToInt("09:00")) {
				isTime1 = true;
			}
			if (Util.parseTimeStringToInt(str) >= Util
					.parseTimeStringToInt("16:00")
					&& Util.parseTimeStringToInt(str) <= Util
							.parseTimeStringToInt("20:00")) {
				isTime2 = true;
			}
			if (isTime1 || isTime2) {
				isonDuty = true;
			}
		}
		return isonDuty;
	}

	/**
	 * The isPost parameter hides the field, and both must be true to store the point. Each point
	 * is appended as "lat,lng;", for example "39.9,116.4;", and the whole string is rewritten on
	 * every fix.
	 */
	private void showRealtimeTrack(BDLocation location, boolean isPost) {

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		if (this.isPost && isPost) {
			String str = sharedPreferencesHelper.getValue("trackData");
			if (TextUtils.isEmpty(str)) {
				sharedPreferencesHelper.putValue("trackData", latitude + ","
						+ longitude + ";");
			} else {
				str = str + latitude + "," + longitude + ";";
				sharedPreferencesHelper.putValue("trackData", str);
			}
		}

		drawRealtimePoint(location);
	}

	/**
	 * 实时轨迹定位回到中心
	 * 
	 * */
	private void drawRealtimePoint(BDLocation location) {
		// 还是直接使用location的经纬度更加准确
		curruntLatLng = new LatLng(location.getLatitude(),
				location.getLongitude());

		MyLocationData locData = new MyLocationData.Builder()
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(location.getDirection()).latitude(curruntLatLng.latitude)
				.longitude(curruntLatLng.longitude).build();
		mBaiduMap.setMyLocationData(locData);

		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true,
				BitmapDescriptorFactory.fromResource(R.drawable.icon_myposition)));

		MapStatus mMapStatus = new MapStatus.Builder().target(curruntLatLng)
				.build();
		// 前面代码只做显示，不更改实际存库的locationData
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(mMapStatus));
		// 刷新之后还需要在重新画一遍轨迹
		queryHistoryTrack();
	}

	/**
	 * Draws only while recording. It posts message 1 to refresh distance and fuel. The map is
	 * cleared only when there are two or more points, so the polyline replaces the old overlays,
	 * and the start marker is then added at the first point.
	 */
	private void addMarker() {

		if (pointList.size() != 0) {
			if (isPost) {
				mHandler.sendEmptyMessage(1);
				if (pointList.size() >= 2) {
					// ARGB colour: fully opaque green, 10 px wide.
					polyline = new PolylineOptions().width(10)
							.color(0xff00ff00).points(pointList);
					mBaiduMap.clear();
					mBaiduMap.addOverlay(polyline);
				}
				startMarker = new MarkerOptions().position(pointList.get(0))
						.icon(bmStart).zIndex(9).draggable(true);
				mBaiduMap.addOverlay(startMarker);
			}

		}
	}

	/*
	 * 查询已经保存好的轨迹
	 */
	private void queryHistoryTrack() {
		// Parses "lat,lng;" records and skips empty segments and segments without a comma. A
		// string with no ';' is read as a single pair. pointList is replaced only when at least
		// one point is parsed. A non-numeric part throws NumberFormatException, which is not
		// caught here.
		String trackData = sharedPreferencesHelper.getValue("trackData");
		if (!TextUtils.isEmpty(trackData)) {
			List<LatLng> latLngList = new ArrayList<LatLng>();
			if (trackData.contains(";")) {
				String[] getTracks = trackData.split(";");
				for (int i = 0; i < getTracks.length; i++) {
					if (!TextUtils.isEmpty(getTracks[i])) {
						if (getTracks[i].contains(",")) {
							latLngList.add(new LatLng(Double
									.parseDouble(getTracks[i].split(",")[0]),
									Double.parseDouble(getTracks[i].split(",")[1])));
						}
					}
				}
			} else {
				latLngList
						.add(new LatLng(Double.parseDouble(trackData.split(",")[0]),
								Double.parseDouble(trackData.split(",")[1])));
			}
			if (latLngList.size() > 0) {
				pointList.clear();
				pointList.addAll(latLngList);
				addMarker();
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by back or by touching outside; its only button opens the
	 * location settings.
	 */
	private void showGPSDialog() {
		gpsDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		gpsDialog.setContentView(R.layout.dialog_gps);
		gpsDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		gpsDialog.setCanceledOnTouchOutside(false);
		gpsDialog.setCancelable(false);
		Button btn_setting = (Button) gpsDialog
				.findViewById(R.id.dialog_gps_confirm);
		btn_setting.setOnClickListener(this);
		gpsDialog.show();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();// 暂停时也要onPause
		// Hides any loading dialog left open by a request still running.
		Util.dismissLoading(progressDialog);
		super.onPause();
	}

	/**
	 * Switches the UI to recording. When sportflag is 1 it resumes: the chronometer base is moved
	 * back by the time since "starttime", so Util.timeDiff must return milliseconds to match
	 * elapsedRealtime. Otherwise it saves flag 1 and a new start time, then starts from zero.
	 */
	private void startTrack() {
		isPost = true;
		ll_end_show.setVisibility(View.VISIBLE);
		ll_start_show.setVisibility(View.GONE);
		btn_start.setText(R.string.end);
		btn_start.setBackgroundResource(R.drawable.end_btn_selector);
		int sportflag = sharedPreferencesHelper.getIntValue("sportflag");
		if (sportflag == 1) {
			String starttime = sharedPreferencesHelper.getValue("starttime");
			long durtion = Util.timeDiff(starttime, Util.now());
			chronometer.setBase(SystemClock.elapsedRealtime() - durtion);
			// 开始计时间
			chronometer.start();
		} else {
			sharedPreferencesHelper.putValue("sportflag", 1);
			sharedPreferencesHelper.putValue("starttime", Util.now());
			chronometer.setBase(SystemClock.elapsedRealtime());
			// 开始计时间
			chronometer.start();
		}

		// The wake lock and the screen on/off receiver are set up only once per registration
		// cycle; stopTrack and onDestroy undo the registration.
		if (!isRegister) {
			if (pm == null) {
				pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			}
			if (wakeLock == null) {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"TrackUpload");
			}
			// 注册广播接受者
			IntentFilter filter = new IntentFilter();
			// 屏幕灭屏广播
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// 屏幕亮屏广播
			filter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(powerReceiver, filter);
			isRegister = true;
		}
	}

	/**
	 * Ends recording and removes every stored trace of it: flag, start time, saved track, overlays
	 * and counters. It then reloads the statistics from the server.
	 */
	private void stopTrack() {
		isPost = false;
		ll_end_show.setVisibility(View.GONE);
		ll_start_show.setVisibility(View.VISIBLE);
		btn_start.setText(R.string.start);
		btn_start.setBackgroundResource(R.drawable.start_btn_selector);
		sharedPreferencesHelper.putValue("sportflag", 0);
		sharedPreferencesHelper.removeByKey("starttime");
		sharedPreferencesHelper.removeByKey("trackData");
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.stop();
		mBaiduMap.clear();
		pointList.clear();
		mLocationList.clear();
		tv_mil.setText("0");
		tv_gs.setText("0");
		getSportData();
		if (isRegister) {
			context.unregisterReceiver(powerReceiver);
			isRegister = false;
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();// 重启时也要onResume
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// Cancels requests still running so their callbacks do not touch this destroyed screen.
		asyncHttpClient.cancelRequests(context, true);
		if (isRegister) {
			context.unregisterReceiver(powerReceiver);
			isRegister = false;
		}
		if (mConnectionReceiver != null) {
			unregisterReceiver(mConnectionReceiver);
		}
		unRegistLocationReceiver();
		locationUtil.stopLocation();// 停止定位
		mMapView.onDestroy();// 销毁时也要onDestroy
		super.onDestroy();
	}

	/**
	 * Runs only through handler message 2, which is sent after sportDataBean has been checked for
	 * null.
	 */
	private void showSportData() {
		tv_air_quality.setText(sportDataBean.getQuality());
		tv_air_memo.setText(sportDataBean.getMemo());
		tv_length.setText(sportDataBean.getTotalkilometre());
		tv_length_from.setText(sportDataBean.getFromcity());
		tv_length_to.setText(sportDataBean.getTocity());
		tv_emissions.setText(sportDataBean.getEmissions());
		tv_rank_from.setText(sportDataBean.getDistencekilometre());

	}

	/*
	 * 获取运动统计数据
	 */

	private void getSportData() {
		// Does nothing when offline. The cookie header is built from the persistent cookie store.
		// The view updates only on HTTP 200 with a successful body and a parsed bean.
		if (NetUtil.checkNet(context)) {
			RequestParams params = new RequestParams();
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.post(null, Constants.URL_SPORT_DATA,
					cookieSpecBase.formatCookies(new PersistentCookieStore(context)
							.getCookies()), params, null,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							if (statusCode == 200) {
								if (JsonParser.getReturnJson(response)) {
									sportDataBean = JsonParser
											.parseSportDataJson(response);
									if (sportDataBean != null) {
										mHandler.sendEmptyMessage(2);
									}
								}
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							asyncHttpClient.cancelRequests(context, true);
							super.onFinish();
						}
					});

		}
	}

	/*
	 * 开始或结束运动
	 */
	private void startOrEnd(final int flag) {
		// flag is the state before the request: 0 asks to start, any other value asks to end and
		// sends the displayed mileage text. On success the local state switches. On any other
		// reply a toast is shown and the state stays as it was.
		if (NetUtil.checkNet(context)) {
			RequestParams params = new RequestParams();
			if (flag == 1) {
				params.put("mileage", tv_mil.getText().toString());
			}
			params.put("userid", sharedPreferencesHelper.getValue("userid"));
			params.put("date", Util.now());
			params.put("flag", String.valueOf(flag));

			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.post(null, Constants.URL_UPLOAD_SPORT,
					cookieSpecBase.formatCookies(new PersistentCookieStore(context)
							.getCookies()), params, null,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							// The loading dialog shows for the whole request and is hidden in
							// onFinish.
							Util.showLoading(progressDialog);
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							if (statusCode == 200) {
								if (JsonParser.getReturnJson(response)) {
									if (flag == 0) {
										// 设置为运动状态
										startTrack();
									} else {
										// 设置为静止状态
										stopTrack();
									}

								} else {
									Toast.makeText(context, R.string.data_fail,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, R.string.data_fail,
										Toast.LENGTH_SHORT).show();
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							Util.dismissLoading(progressDialog);
							asyncHttpClient.cancelRequests(context, true);
							super.onFinish();
						}
					});

		} else {
			Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();
		}

	}

	/*
	 * 轨迹上传
	 */
	private void uploadData(final BDLocation location) {

		// Uploads one fix. Success means HTTP 200 with return status 0; otherwise onFinish writes
		// the fix to the pending file. checkSaveData then reads that file, so a fix that just
		// failed is retried at once in a batch.
		if (NetUtil.checkNet(context)) {
			RequestParams params = new RequestParams();
			params.put("data", (new LocationBean().setGPSData(location))
					.toString());
			Log.e("TAG", "uploadData");
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.post(null, Constants.URL_ADD_LOCATION,
					cookieSpecBase.formatCookies(new PersistentCookieStore(context)
							.getCookies()), params, null,
					new JsonHttpResponseHandler() {
						// A new handler is created per request, so this flag belongs to this
						// upload only.
						private boolean isPostSuccess = false;

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							if (statusCode == 200) {
								// 0:表示成功
								int returnStatus = JsonParser
										.getReturnStatusJson(response);
								if (returnStatus == 0) {
									isPostSuccess = true;
								}
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							asyncHttpClient.cancelRequests(context, true);
							if (!isPostSuccess) {
								// 没有上传成功
								savePendingData(location);
							}
							checkSaveData();
							super.onFinish();
						}
					});

		} else {
			// Offline fixes are only stored here. They are resent after a later upload finishes or
			// when connectivity returns.
			savePendingData(location);
		}
	}

	/*
	 * 轨迹上传
	 */
	private void uploadDatas(final String locationData) {

		// Sends a batch of records joined by ';'. On a non-200 reply, a failed body or either
		// failure callback, the whole batch is written back to the pending file as one entry.
		if (NetUtil.checkNet(context)) {
			RequestParams params = new RequestParams();
			params.put("data", locationData);
			Log.e("TAG", "uploadDatas");
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.post(null, Constants.URL_ADD_LOCATION,
					cookieSpecBase.formatCookies(new PersistentCookieStore(context)
							.getCookies()), params, null,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							if (statusCode == 200) {
								if (!JsonParser.getReturnJson(response)) {
									// 失败
									savePendingDatas(locationData);
								}
							} else {
								// 当这次没有到发送服务器，则记录在本地
								savePendingDatas(locationData);
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							savePendingDatas(locationData);
							super.onFailure(e, errorResponse);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							savePendingDatas(locationData);
							super.onFailure(error, content);
						}

						@Override
						public void onFinish() {
							asyncHttpClient.cancelRequests(context, true);
							super.onFinish();
						}
					});

		} else {
			savePendingDatas(locationData);
		}
	}

	/**
	 * 保存想要发送的信息
	 * 
	 * @param location
	 */
	private void savePendingData(BDLocation location) {
		// Each record is followed by ';', so loadPendingData can split the file back into records.
		String locationData = (new LocationBean().setGPSData(location))
				.toString();
		MyLog.writeTrackLocation(locationData + ";");
	}

	private void savePendingDatas(String datas) {
		MyLog.writeTrackLocation(datas + ";");
	}

	/**
	 * 获取保存的轨迹
	 */
	private List<String> loadPendingData() {

		// Splits the file on ';' and drops empty pieces. The file is deleted after reading
		// whatever the outcome, so the caller owns the records and must write them back if sending
		// fails.
		List<String> locationDataList = new ArrayList<String>();
		String buffer = MyLog.readTrackLocation();
		if (!TextUtils.isEmpty(buffer)) {
			if (buffer.contains(";")) {
				String[] data = buffer.split(";");
				for (int i = 0; i < data.length; i++) {
					String each = data[i];
					if (!TextUtils.isEmpty(each)) {
						locationDataList.add(each);
					}
				}
			}
		}
		// 清空保存轨迹
		MyLog.deleteTrackLocation();
		return locationDataList;
	}

	/**
	 * Joins with ';' and leaves the list unchanged; for example ["a","b","c"] becomes "a;b;c", and
	 * an empty list gives "".
	 */
	private String popPendingData(List<String> locationDataList) {
		Iterator<String> it = locationDataList.iterator();
		String datas = "";
		int i = 0;
		while (it.hasNext()) {
			String data = it.next();
			if (i > 0) {
				datas = datas + ";";
			}
			datas = datas + data;
			i++;
		}

		return datas;
	}

	/**
	 * Copies the records into saveDataList and posts message 3, so the batch is sent from the
	 * handler. Nothing is posted when the file held no records.
	 */
	private void checkSaveData() {
		List<String> locationDataList = loadPendingData();
		if (locationDataList != null && locationDataList.size() > 0) {
			saveDataList.clear();
			saveDataList.addAll(locationDataList);
			mHandler.sendEmptyMessage(3);
		}
	}

	/*
	 * 网络变化监听广播
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {

		/**
		 * Counts the device as connected when Wi-Fi or mobile data is CONNECTED, checking Wi-Fi
		 * first. Each such broadcast triggers a resend of the pending records.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				if (mConnectivityManager == null) {
					mConnectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
				}
				NetworkInfo wifiInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobNetInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				boolean mConnected = false;
				if (wifiInfo != null) {
					mConnected = wifiInfo.getState().equals(
							NetworkInfo.State.CONNECTED);
				}
				if (!mConnected && mobNetInfo != null) {
					mConnected = mobNetInfo.getState().equals(
							NetworkInfo.State.CONNECTED);
				}
				if (mConnected) {
					checkSaveData();
				}
			}
		}
	};
}
