/*
 * Shows a user's profile (avatar, nickname, sex, birthday, height, weight, unit) from a LoginBean
 * passed in the launching Intent and, in editable mode, lets the user change each field. Edits go
 * through picker dialogs or child activities started for a result, then to a server request. The
 * view and the shared bean change only when the response reports success. Avatar changes chain the
 * camera or the gallery, then a system crop step, then a multipart upload. The bean is the state
 * every step reads and writes, and goBack hands it to the caller with result code 11.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.LoginBean;
import com.alnevia.sportrecord.fileutil.FileManager;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

/**
 * @description：个人信息查看界面
 */

public class UserInfoActivity extends Activity implements View.OnClickListener
{
	private Context mContext;
	/**
	 * Profile being shown, taken from the "bean" Intent extra. It is updated in place after each
	 * successful edit and returned by goBack. It must be non-null, since showView and onClick use
	 * it directly.
	 */
	private LoginBean bean = null;
	private TextView tv_title;
	private Button btn_back,chooseimg_btn_camare,chooseimg_btn_photos,chooseimg_btn_cancle;
	private LinearLayout ll_unit, ll_weight, ll_height, ll_birthday, ll_sex, ll_name, ll_photo;
	/**
	 * Both are created anew each time their dialog opens. onClick cancels them when one of their
	 * buttons is tapped, and those buttons exist only after choosePic or showSexDialog has
	 * assigned the field.
	 */
	private Dialog chooseDialog,sexDialog;
	/**
	 * Check mark drawn next to the current sex in the sex dialog.
	 */
	private Drawable rightDrawable;
	/**
	 * cameraFile is the capture target inside saveDir, which is the image directory returned by
	 * FileManager.
	 */
	private File cameraFile,saveDir;
	private Calendar calendar;
	private AsyncHttpClient asyncHttpClient;
	private ProgressDialog progressDialog;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private CircularImage ci_photo;
	private TextView tv_height,tv_weight,tv_unit,tv_name,tv_sex,tv_birthday;
	private TextView tv_height_unit,tv_weight_unit;
	private ImageView iv_photo_arrow;
	/**
	 * A value of 1 opens the screen read-only with the shown user's name in the title; any other
	 * value, including the default 0, makes the rows editable.
	 */
	private int mFlag;
	/**
	 * Paths of camera captures, deleted together in onDestroy.
	 */
	private List<String> filePathList;
	/**
	 * Timestamp used as the camera file name. It survives state saving, so the capture can still
	 * be found if the activity is recreated while the camera app is in front.
	 */
	private long photoName = 0;
	
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private final int RESULT_LOAD_IMAGE_FORCAMERA = 11;
	private final int RESULT_LOAD_IMAGE_FORPIC = 12;
	private final int PHOTO_PICKED_WITH_DATA = 13;
	/**
	 * Shared by the nickname and unit editors; the "flag" extra in the returned Intent says which
	 * field came back.
	 */
	private final int RESULT_LOAD_NAME = 14;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		SportRecordApplication.getInstance().addActivity(this);//添加Activity
		
		 mContext = this;
		 // initData must run before the mFlag branch below, which uses the views it looks up.
		 initData();
		 
		 progressDialog = ProgressDialog.createDialog(mContext);
		 asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		 sharedPreferencesHelper = new SharedPreferencesHelper(mContext, "SportRecord");//初始化SharedPreferencesHelper
		 
		 // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set once
		 // here to its minimum size.
		 rightDrawable = getResources().getDrawable(R.drawable.checked);
		 rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
		 
		 saveDir = new File(FileManager.getImagePath());
		 // Only the name is restored; cameraFile is not saved, so onActivityResult rebuilds it
		 // from this value.
		 if(savedInstanceState != null) photoName = savedInstanceState.getLong("photoName");
		 filePathList = new ArrayList<String>();
		 
		 bean = (LoginBean) getIntent().getSerializableExtra("bean");
		 mFlag = getIntent().getIntExtra("flag", 0);
		 // Read-only mode leaves the rows without click listeners and clears their indicator
		 // drawables, so only the back button and the avatar respond.
		 if(mFlag == 1)
		 {
			 tv_title.setText(bean.getUsername()+ getString(R.string.person_info));
			 iv_photo_arrow.setVisibility(View.GONE);
			 tv_name.setCompoundDrawables(null, null, null, null);
			 tv_sex.setCompoundDrawables(null, null, null, null);
			 tv_birthday.setCompoundDrawables(null, null, null, null);
			 tv_height_unit.setCompoundDrawables(null, null, null, null);
			 tv_weight_unit.setCompoundDrawables(null, null, null, null);
			 tv_unit.setCompoundDrawables(null, null, null, null);
		 }
		 else
		 {
			 tv_title.setText(R.string.user_info_title);
			 ll_photo.setOnClickListener(this);
			 ll_name.setOnClickListener(this);
			 ll_sex.setOnClickListener(this);
			 ll_birthday.setOnClickListener(this);
			 ll_height.setOnClickListener(this);
			 ll_weight.setOnClickListener(this);
			 ll_unit.setOnClickListener(this);
		 }
		 
		 // Back and full-screen avatar viewing work in both modes.
		 btn_back.setOnClickListener(this);
		 ci_photo.setOnClickListener(this);
		 showView();
	}
	
	/**
	 * Leaving the screen, including launching the camera, gallery, crop or name editor, dismisses
	 * the loading dialog, cancels any request still running for this context and hides the
	 * keyboard.
	 */
	@Override
	protected void onPause()
	{
		//隐藏等待框
		Util.dismissLoading(progressDialog);
		//取消网络连接
		asyncHttpClient.cancelRequests(mContext, true);
		Util.hideSoftInput(UserInfoActivity.this);
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putLong("photoName", photoName);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy()
	{
		FileManager.deleteFiles(filePathList);//清理没用的图片文件
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 初始化控件
	 */
	private void initData()
	{
		tv_title = (TextView)findViewById(R.id.include_tv_title);
		btn_back = (Button)findViewById(R.id.include_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		ll_photo = (LinearLayout)findViewById(R.id.selfinfo_ll_photo);
		ll_name = (LinearLayout)findViewById(R.id.selfinfo_ll_name);
		ll_sex = (LinearLayout)findViewById(R.id.selfinfo_ll_sex);
		ll_birthday = (LinearLayout)findViewById(R.id.selfinfo_ll_birthday);
		ll_height = (LinearLayout)findViewById(R.id.selfinfo_ll_height);
		ll_weight = (LinearLayout)findViewById(R.id.selfinfo_ll_weight);
		ll_unit = (LinearLayout)findViewById(R.id.selfinfo_ll_unit);
		ci_photo = (CircularImage)findViewById(R.id.selfinfo_ci_photo);
		tv_name = (TextView)findViewById(R.id.selfinfo_tv_name);
		tv_sex = (TextView)findViewById(R.id.selfinfo_tv_sex);
		tv_birthday = (TextView)findViewById(R.id.selfinfo_tv_birthday);
		tv_height = (TextView)findViewById(R.id.selfinfo_tv_height);
		tv_height_unit = (TextView)findViewById(R.id.selfinfo_tv_height_unit);
		tv_weight = (TextView)findViewById(R.id.selfinfo_tv_weight);
		tv_weight_unit = (TextView)findViewById(R.id.selfinfo_tv_weight_unit);
		tv_unit = (TextView)findViewById(R.id.selfinfo_tv_unit);
		iv_photo_arrow = (ImageView)findViewById(R.id.selfinfo_iv_photo_arrow);
		// Shared with the birthday picker; onDateSet writes the picked date into it before
		// formatting.
		calendar = Calendar.getInstance();
	}
	
	/**
	 * 显示界面
	 */
	private void showView()
	{
		String userheadpictrue = bean.getUserheadpictrue();
		String sex = bean.getSex();
		if(!TextUtils.isEmpty(userheadpictrue))
		{
			Glide.with(mContext).load(userheadpictrue).into(ci_photo);
		}
		else
		{
			if("女".equals(sex))
			{
				ci_photo.setImageResource(R.drawable.default_women_logo);
			}
			else
			{
				ci_photo.setImageResource(R.drawable.default_men_logo);
			}
		}
		
		tv_name.setText(bean.getUsername());
		tv_sex.setText(sex);
		tv_birthday.setText(bean.getUserbirthday());
		tv_height.setText(bean.getHeight());
		tv_weight.setText(bean.getWeight());
		tv_unit.setText(bean.getUnit());
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.selfinfo_ll_photo://照片
			choosePic();
			break;
		case R.id.selfinfo_ci_photo://照片
			// With no picture set the tap does nothing; otherwise the viewer gets a one-element
			// array and starts at position 0.
			if(!TextUtils.isEmpty(bean.getUserheadpictrue()))
			{
				String[] urls = new String[1];
				urls[0] = bean.getUserheadpictrue();
	        	Intent photoIntent = new Intent(mContext, MyImageShowActivity.class);
	        	photoIntent.putExtra("IMAGES", urls);
				photoIntent.putExtra("IMAGE_POSITION", 0);
				startActivity(photoIntent);
			}
			break;
		case R.id.selfinfo_ll_name://昵称
			// Flag 0 makes the editor work on the nickname; its result comes back under
			// RESULT_LOAD_NAME.
			Intent nameIntent = new Intent(mContext,MotifyNameActivity.class);
			nameIntent.putExtra("name", bean.getUsername());
			nameIntent.putExtra("flag", 0);
			startActivityForResult(nameIntent,RESULT_LOAD_NAME);
			break;
		case R.id.selfinfo_ll_sex://性别
			showSexDialog();
			break;
		case R.id.selfinfo_ll_birthday://出生日期
			// The stored birthday is expected as "yyyy-MM-dd": "1990-05-17" gives year 1990, month
			// 4 (DatePickerDialog months are zero-based) and day 17. Without one, the dialog opens
			// on the calendar's current date, or on the last date picked.
			String s = bean.getUserbirthday();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if(!TextUtils.isEmpty(s))
			{
				String[] temp = s.split("-");
				year = Integer.parseInt(temp[0]);
				month = Integer.parseInt(temp[1])-1;
				day = Integer.parseInt(temp[2]);
			}
			new DatePickerDialog(mContext, listener, year, month, day).show();
			break;
		case R.id.selfinfo_ll_height://身高
			// Choices run from 100 to 250, which is 151 entries. The picker value is an index into
			// this list, so index 70 maps to "170". It always opens on the first entry, not on the
			// current height.
			final ArrayList<String> list = new ArrayList<String>();
			for(int i=100;i<=250;i++)
			{
				list.add(String.valueOf(i));
			}
			
			final NumberPicker mPicker = new NumberPicker(mContext);
			mPicker.setMinValue(0);
			mPicker.setMaxValue(list.size()-1);
			mPicker.setDisplayedValues(list.toArray(new  String[list.size()]));
			mPicker.setValue(0);
			
			new AlertDialog.Builder(mContext)
			.setTitle(mContext.getString(R.string.motifyname_height))
			.setView(mPicker)
			.setPositiveButton(mContext.getString(R.string.confirm_text), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Sends the displayed string; flag 0 selects height.
					updateHeightOrWeight(list.get(mPicker.getValue()), 0);
				}
			}).setNegativeButton(mContext.getString(R.string.cancle_text), null).create().show();
			break;
		case R.id.selfinfo_ll_weight://体重
			showWeightDialog();
			break;
		case R.id.selfinfo_ll_unit://单位
			Intent intent = new Intent(mContext,MotifyNameActivity.class);
			intent.putExtra("name", bean.getUnit());
			// Flag 1 makes the same editor work on the unit.
			intent.putExtra("flag", 1);
			startActivityForResult(intent,RESULT_LOAD_NAME);
			break;
		case R.id.chooseimg_btn_camare:
			chooseDialog.cancel();
			// A new timestamp for each capture gives every photo its own file name.
			photoName = System.currentTimeMillis();
			cameraFile = new File(saveDir.getPath(), photoName+".jpg");
			if(!saveDir.exists())
			{
				saveDir.mkdirs();
			}
			// A leftover file with the same name is removed, so the existence and length check
			// after capture only sees what the camera wrote.
			if(cameraFile.exists())
			{
				cameraFile.delete();
			}
			Intent camareIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			// With EXTRA_OUTPUT the camera writes the full image to cameraFile. The result handler
			// therefore checks that file instead of the returned Intent.
			camareIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(camareIntent, RESULT_LOAD_IMAGE_FORCAMERA);
			break;
		case R.id.chooseimg_btn_photos:
			chooseDialog.cancel();
			try
			{
				Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
				intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
				intentFromGallery.setType("image/*");
				startActivityForResult(intentFromGallery, RESULT_LOAD_IMAGE_FORPIC);
			} catch (Exception e)
			{
				Toast.makeText(mContext, getResources().getString(R.string.nophotos), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.chooseimg_btn_canle:
			chooseDialog.cancel();
			break;
		case R.id.dialog_sex_boy:
			// The male option sends 1 and the female option sends 0.
			sexDialog.cancel();
			updateSex(1);
			break;
		case R.id.dialog_sex_girl:
			sexDialog.cancel();
			updateSex(0);
			break;
		case R.id.include_btn_back:
			goBack();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key also goes through goBack so that the bean reaches the caller.
		// Returning true skips the default finish, which would return no result.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回上一页
	 */
	private void goBack()
	{
		// Result code 11 carries the bean whether or not anything was edited.
		Intent intent = new Intent();
		intent.putExtra("bean",bean);
		setResult(11,intent);
		finish();
	}
	
	/**
	 * Uses the same index-based picker scheme as height, but sends flag 1.
	 */
	private void showWeightDialog()
	{
		final ArrayList<String> list = new ArrayList<String>();
		// Choices run from 10 to 200, which is 191 entries; index 50 maps to "60". The picker
		// always opens on the first entry.
		for(int i=10;i<=200;i++)
		{
			list.add(String.valueOf(i));
		}
		
		final NumberPicker mPicker = new NumberPicker(mContext);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(list.size()-1);
		mPicker.setDisplayedValues(list.toArray(new  String[list.size()]));
		mPicker.setValue(0);
		AlertDialog mAlertDialog = new AlertDialog.Builder(mContext)
		.setTitle(mContext.getString(R.string.motifyname_weight))
		.setView(mPicker)
		.setPositiveButton(mContext.getString(R.string.confirm_text), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				updateHeightOrWeight(list.get(mPicker.getValue()), 1);
			}
		}).setNegativeButton(mContext.getString(R.string.cancle_text), null).create();
		mAlertDialog.show();
	}
	
	/**
	 * 选择头像
	 */
	private void choosePic()
	{
		// The source dialog is offered only when external storage is mounted; otherwise a toast
		// explains why nothing opens.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			chooseDialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
			chooseDialog.setContentView(R.layout.dialog_photo_chooseing);
			chooseDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			
			// The buttons are looked up in the dialog's layout and wired to this activity's
			// onClick, which dispatches on their ids.
			chooseimg_btn_camare = (Button) chooseDialog.findViewById(R.id.chooseimg_btn_camare);
			chooseimg_btn_photos = (Button) chooseDialog.findViewById(R.id.chooseimg_btn_photos);
			chooseimg_btn_cancle = (Button) chooseDialog.findViewById(R.id.chooseimg_btn_canle);
			
			chooseimg_btn_camare.setOnClickListener(this);
			chooseimg_btn_photos.setOnClickListener(this);
			chooseimg_btn_cancle.setOnClickListener(this);
			
			chooseDialog.show();
		}
		else
		{
			Toast.makeText(mContext, getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showSexDialog()
	{
		sexDialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
		sexDialog.setContentView(R.layout.dialog_sex_chooseing);
		sexDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		TextView dialog_sex_boy = (TextView)sexDialog.findViewById(R.id.dialog_sex_boy);
		TextView dialog_sex_girl = (TextView)sexDialog.findViewById(R.id.dialog_sex_girl);
		
		// Marks the current sex. When the stored value matches neither string, neither option is
		// marked.
		if("男".equals(bean.getSex()))
		{
			dialog_sex_boy.setCompoundDrawables(null, null, rightDrawable, null);
			dialog_sex_girl.setCompoundDrawables(null, null, null, null);
		}
		else if("女".equals(bean.getSex()))
		{
			dialog_sex_boy.setCompoundDrawables(null, null, null, null);
			dialog_sex_girl.setCompoundDrawables(null, null, rightDrawable, null);
		}
		dialog_sex_boy.setOnClickListener(this);
		dialog_sex_girl.setOnClickListener(this);
		sexDialog.show();
	}
	
	/**
	 * 截取图片
	 * @param file
	 */
	private void doCropPhoto(File file)
	{
		// The crop step works on a file URI from either the camera capture or the gallery path.
		Intent intent = getCropImageIntent(Uri.fromFile(file));
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// If the activity was recreated while the camera ran, cameraFile is null and is rebuilt
		// from the restored photoName. A missing or zero-length file skips cropping.
		if (requestCode == RESULT_LOAD_IMAGE_FORCAMERA && resultCode == Activity.RESULT_OK)
		{
			if(cameraFile == null)
			{
				cameraFile = new File(saveDir.getPath(), photoName+".jpg");
			}
			if (cameraFile.exists() && cameraFile.length() != 0)
			{
				doCropPhoto(cameraFile);
				// Recorded so onDestroy deletes the capture.
				filePathList.add(cameraFile.getPath());
			}
		}
		else if (requestCode == RESULT_LOAD_IMAGE_FORPIC && resultCode == Activity.RESULT_OK && data != null) 
		{
			String picturePath = "";
			Uri selectedImage = data.getData();
			// The gallery URI is resolved to a file path through the MediaStore DATA column. A
			// null cursor, an empty result or a missing column leaves the path empty, and cropping
			// is skipped.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			ContentResolver cr = this.getContentResolver();
			Cursor cursor = cr.query(selectedImage, filePathColumn, null, null, null);
			if (cursor!=null)
			{
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
				cursor.close();
			}

			if (!TextUtils.isEmpty(picturePath))
			{
				doCropPhoto(new File(picturePath));
			}
		} 
		else if(requestCode == PHOTO_PICKED_WITH_DATA && data != null)
		{
			Bitmap bitmap = data.getParcelableExtra("data");
			if(bitmap!=null)
			{
				uploadLogo(bitmap);
			}
		}
		else if(requestCode == RESULT_LOAD_NAME && data != null)
		{
			String name = data.getStringExtra("name");
			int flag = data.getIntExtra("flag", 0);
			if(flag == 0)//昵称
			{
				bean.setUsername(name);
				tv_name.setText(name);
			}
			else if(flag == 1)//单位
			{
				bean.setUnit(name);
				tv_unit.setText(name);
			}
		}
		else 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Asks for a square 1:1 crop scaled to 300 by 300, returned inline as a bitmap rather than
	 * written to a file.
	 */
	public Intent getCropImageIntent(Uri uri) 
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}

	/*
	 * 更新性别，1男，0女
	 */
	private void updateSex(final int sex)
	{
		// Each update method checks connectivity first and shows the no_net toast when offline.
		if(NetUtil.checkNet(mContext))
		{
			RequestParams params = new RequestParams();
			params.put("sex",String.valueOf(sex));
			// The user id comes from the "SportRecord" preferences, not from the bean.
			params.put("userid", sharedPreferencesHelper.getValue("userid"));
			
			// Stored cookies are formatted into headers with BrowserCompatSpec and sent along with
			// the request.
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.post(null, Constants.URL_UPDATE_SELF_MESSAGE, cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()),params, null, new JsonHttpResponseHandler() 
			{
				@Override
				public void onStart()
				{
					//显示等待框
					Util.showLoading(progressDialog);
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, JSONObject response)
				{
					// The server message is shown whether or not the change succeeded. The view
					// and the bean change only when getReturnJson reports success.
					if(HttpStatus.SC_OK == statusCode)
					{
						Toast.makeText(mContext, JsonParser.getReturnMessage(response),Toast.LENGTH_SHORT).show();
						if(JsonParser.getReturnJson(response))
						{
							// The bean stores the localized boy or girl string, which
							// showSexDialog and showView later compare against "男" and "女".
							if(sex==1)
							{
								tv_sex.setText(R.string.boy);
								bean.setSex(getString(R.string.boy));
							}
							else if(sex==0)
							{
								tv_sex.setText(R.string.girl);
								bean.setSex(getString(R.string.girl));
							}
						}
					}
					else
					{
						Toast.makeText(mContext, (getResources().getString(R.string.data_fail)),Toast.LENGTH_SHORT).show();
					}
					super.onSuccess(statusCode, response);
				}
				
				// Runs after success or failure: it hides the loading dialog and cancels this
				// context's requests.
				@Override
				public void onFinish()
				{
					//隐藏等待框
					Util.dismissLoading(progressDialog);
					//取消网络连接
					asyncHttpClient.cancelRequests(mContext, true);
					super.onFinish();
				}
			});
		}
		else
		{
			Toast.makeText(mContext, (getResources().getString(R.string.no_net)),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Months are zero-based in both the picker and Calendar, so they pass through unchanged.
	 * Formatting restores "yyyy-MM-dd", so 1990, 4, 17 becomes "1990-05-17".
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
		{
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			updateBirthday(df.format(calendar.getTime()));
		}
	};
	

	/*
	 * 更新birthday
	 */
	private void updateBirthday(final String time)
	{
		// Picking the stored date again sends no request.
		if(!time.equals(bean.getUserbirthday()))
		{
			if(NetUtil.checkNet(mContext))
			{
				RequestParams params = new RequestParams();
				params.put("birthday",time);
				params.put("userid", sharedPreferencesHelper.getValue("userid"));
				
				CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
				asyncHttpClient.post(null, Constants.URL_UPDATE_SELF_MESSAGE, cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()),params, null, new JsonHttpResponseHandler() 
				{
					@Override
					public void onStart()
					{
						//显示等待框
						Util.showLoading(progressDialog);
						super.onStart();
					}
					
					@Override
					public void onSuccess(int statusCode, JSONObject response)
					{
						if(HttpStatus.SC_OK == statusCode)
						{
							Toast.makeText(mContext, JsonParser.getReturnMessage(response),Toast.LENGTH_SHORT).show();
							if(JsonParser.getReturnJson(response))
							{
								tv_birthday.setText(time);
								bean.setUserbirthday(time);
							}
						}
						else
						{
							Toast.makeText(mContext, (getResources().getString(R.string.data_fail)),Toast.LENGTH_SHORT).show();
						}
						super.onSuccess(statusCode, response);
					}
					
					@Override
					public void onFinish()
					{
						//隐藏等待框
						Util.dismissLoading(progressDialog);
						//取消网络连接
						asyncHttpClient.cancelRequests(mContext, true);
						super.onFinish();
					}
				});
			}
			else
			{
				Toast.makeText(mContext, (getResources().getString(R.string.no_net)),Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 上传logo
	 * @param bitmap
	 */
	private void uploadLogo(final Bitmap bitmap)
	{
		if(NetUtil.checkNet(mContext))
		{
			RequestParams params = new RequestParams();
			// The bitmap is compressed to JPEG at quality 100 in memory. The same bytes are sent
			// as two file parts, each from a fresh stream and named after the current time in
			// milliseconds.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			params.put("headpictrue", new ByteArrayInputStream(baos.toByteArray()), System.currentTimeMillis()+".jpg");
			params.put("breviarypictrue", new ByteArrayInputStream(baos.toByteArray()), System.currentTimeMillis()+".jpg");
			params.put("userid", sharedPreferencesHelper.getValue("userid"));
			
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			asyncHttpClient.post(null, Constants.URL_UPDATE_LOGO, cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()),params, null, new JsonHttpResponseHandler() 
			{
				@Override
				public void onStart()
				{
					//显示等待框
					Util.showLoading(progressDialog);
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, JSONObject response)
				{
					if(HttpStatus.SC_OK == statusCode)
					{
						if(JsonParser.getReturnJson(response))
						{
							sharedPreferencesHelper.putValue("userheadpictrue", "file://"+FileManager.writeToFile(System.currentTimeMillis()+".jpg", new ByteArrayInputStream(baos.toByteArray())));
							bean.setUserheadpictrue(sharedPreferencesHelper.getValue("userheadpictrue"));
							ci_photo.setImageBitmap(bitmap);
						}
						else
						{
							Toast.makeText(mContext, mContext.getString(R.string.uploadlogo_fail),Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(mContext, mContext.getString(R.string.uploadlogo_fail),Toast.LENGTH_SHORT).show();
					}
					super.onSuccess(statusCode, response);
				}
				
				// Both failure overloads show the same toast; one receives a JSON error body, the
				// other plain content.
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse)
				{
					Toast.makeText(mContext, mContext.getString(R.string.uploadlogo_fail),Toast.LENGTH_SHORT).show();
					super.onFailure(e, errorResponse);
				}
				
				@Override
				public void onFailure(Throwable error, String content)
				{
					Toast.makeText(mContext, mContext.getString(R.string.uploadlogo_fail),Toast.LENGTH_SHORT).show();
					super.onFailure(error, content);
				}
				
				@Override
				public void onFinish()
				{
					//隐藏等待框
					Util.dismissLoading(progressDialog);
					//取消网络连接
					asyncHttpClient.cancelRequests(mContext, true);
					super.onFinish();
				}
			});
		}
		else
		{
			Toast.makeText(mContext, (getResources().getString(R.string.no_net)),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 调用updateUser.action
	 * 修改身高或体重
	 * @param flag 0:表示修改身高，1：表示修改体重
	 */
	private void updateHeightOrWeight(final String content,final int flag)
	{
		if(NetUtil.checkNet(mContext))
		{
			RequestParams params = new RequestParams();
			// The flag picks the parameter name; any other value sends only the user id.
			if(flag==0)//身高
			{
				params.put("height", content);
			}
			else if(flag==1)//体重
			{
				params.put("weight", content);
			}
			params.put("userid", sharedPreferencesHelper.getValue("userid"));
			
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			// Unlike the other updates this uses GET and has no onStart, so no loading dialog is
			// shown first; onFinish still dismisses it.
			asyncHttpClient.get(null, Constants.URL_UPDATE_SELF_MESSAGE, cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies()),params, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, JSONObject response)
				{
					if(HttpStatus.SC_OK == statusCode)
					{
						Toast.makeText(mContext, JsonParser.getReturnMessage(response), Toast.LENGTH_SHORT).show();
						if(JsonParser.getReturnJson(response))
						{
							if(flag==0)//身高
							{
								tv_height.setText(content);
								bean.setHeight(content);
							}
							else if(flag==1)//体重
							{
								tv_weight.setText(content);
								bean.setWeight(content);
							}
						}
					}
					else
					{
						Toast.makeText(mContext, (getResources().getString(R.string.data_fail)),Toast.LENGTH_SHORT).show();
					}
					super.onSuccess(statusCode, response);
				}
				
				@Override
				public void onFinish()
				{
					//隐藏等待框
					Util.dismissLoading(progressDialog);
					//取消网络连接
					asyncHttpClient.cancelRequests(mContext, true);
					super.onFinish();
				}
			});
		}
		else
		{
			Toast.makeText(mContext, (getResources().getString(R.string.no_net)),Toast.LENGTH_SHORT).show();
		}
	}
}
