/*
 * Collects a text description and up to three camera photos, then uploads them together as one
 * multipart POST that carries the stored cookies. Each capture is written to a file under the
 * image directory, named by the current time in milliseconds. That timestamp is kept in photoName
 * and saved with the instance state, so the path can be rebuilt if the activity is recreated while
 * the camera is open. Captured paths go to the grid adapter, which the confirm check and the
 * upload read, and to filePathList, whose files are deleted when the activity is destroyed. A
 * successful upload returns result code 11 with an "ispost" extra and finishes the screen.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.adapter.UploadPhotoAdapter;
import com.alnevia.sportrecord.fileutil.FileManager;
import com.alnevia.sportrecord.http.AsyncHttpClient;
import com.alnevia.sportrecord.http.JsonHttpResponseHandler;
import com.alnevia.sportrecord.http.PersistentCookieStore;
import com.alnevia.sportrecord.http.SimpleMultipartEntity;
import com.alnevia.sportrecord.http.SingleAsyncHttpClient;
import com.alnevia.sportrecord.util.Constants;
import com.alnevia.sportrecord.util.JsonParser;
import com.alnevia.sportrecord.util.NetUtil;
import com.alnevia.sportrecord.util.Util;
import com.alnevia.sportrecord.view.MyGridView;
import com.alnevia.sportrecord.view.MyImageShowActivity;
import com.alnevia.sportrecord.view.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class AddFitnesshealthActivity extends Activity implements OnClickListener,OnItemClickListener{

	private Context mContext;
	private Button btn_confirm;
	private TextView tv_title;
	private Button btn_back;
	private ProgressDialog progressDialog;
	private AsyncHttpClient asyncHttpClient;
	private EditText et;
	private MyGridView mGridView;
	private UploadPhotoAdapter photoAdapter;
	/**
	 * Request code matched in onActivityResult; the same value 11 is also passed to setResult
	 * after a successful upload.
	 */
	public final int REQUEST_CODE_TAKE_PICTURE = 11;
	private File cameraFile;
	private File saveDir;
	/**
	 * Millisecond timestamp of the latest capture, 0 until the first one; it is the only capture
	 * state kept across recreation, since cameraFile is not saved.
	 */
	private long photoName = 0;
	/**
	 * Paths of photos captured in this session, removed from disk in onDestroy.
	 */
	private List<String> filePathList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fh_add);
		SportRecordApplication.getInstance().addActivity(this);
		mContext = this;
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
		progressDialog = ProgressDialog.createDialog(mContext);
		tv_title = (TextView) findViewById(R.id.include_tv_title);
		btn_back = (Button) findViewById(R.id.include_btn_back);
		tv_title.setText(R.string.add_fitnesshealth_title);
		btn_back.setVisibility(View.VISIBLE);
		et = (EditText) findViewById(R.id.fh_add_et);
		mGridView = (MyGridView) findViewById(R.id.fh_add_gv);
		btn_confirm = (Button) findViewById(R.id.fh_add_confirm);
		photoAdapter = new UploadPhotoAdapter(mContext, 3);
		saveDir = new File(FileManager.getImagePath());
		// Restores the timestamp so onActivityResult can rebuild the expected file path if the
		// camera result arrives in a new instance.
		if (savedInstanceState != null) photoName = savedInstanceState.getLong("photoName");
		List<String> bitmapsList = new ArrayList<String>();
		filePathList = new ArrayList<String>();
		photoAdapter.setData(bitmapsList);
		mGridView.setAdapter(photoAdapter);
		photoAdapter.notifyDataSetChanged();
		btn_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}
	
	
	/**
	 * Leaving the screen dismisses the loading dialog, asks the shared client to cancel requests
	 * for this context, and hides the keyboard.
	 */
	@Override
	protected void onPause() {
		
		Util.dismissLoading(progressDialog);
		asyncHttpClient.cancelRequests(mContext, true);
		Util.hideSoftInput(this);
		super.onPause();
	}
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("photoName", photoName);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	protected void onDestroy() {
		FileManager.deleteFiles(filePathList);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_btn_back:
			finish();
			break;
		// The description is checked before the photos, so with empty text the photo hint is never
		// shown; postData runs only with non-blank text and at least one photo.
		case R.id.fh_add_confirm:
			String content = et.getText().toString().trim();
			if(TextUtils.isEmpty(content)){
				Toast.makeText(mContext, R.string.fh_add_et_hint, Toast.LENGTH_SHORT).show();
			}else{
				if(photoAdapter.getData().size()==0){
					Toast.makeText(mContext, R.string.fh_add_photo_hint, Toast.LENGTH_SHORT).show();
				}else{
					postData(content);
				}
			}
			break;
		default:
			break;
		}
	}

	

	/**
	 * A tap on the position just past the last photo starts the camera while fewer than three
	 * photos are present; any other position opens the viewer on the local paths. With two photos,
	 * position 2 launches the camera and positions 0 or 1 show that photo.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<String> bitmapsList = photoAdapter.getData();
		if(position == bitmapsList.size() && bitmapsList.size()<3){
			photoName = System.currentTimeMillis();
			// A fresh timestamped name per capture keeps earlier shots; any leftover file at this
			// path is deleted so the length check after capture sees only the new image.
			cameraFile = new File(saveDir.getPath(),  photoName + ".jpg");
			if (!saveDir.exists()) saveDir.mkdirs();
			if(cameraFile.exists()) cameraFile.delete();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 	// The camera writes the full image to this file instead of returning it in the result
		 	// intent.
		 	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, this.REQUEST_CODE_TAKE_PICTURE);
		}else{
			// 查看本地大图
			String[] urls = new String[bitmapsList.size()];
			int i =0;
			for (String path : bitmapsList) {
				urls[i] = path;
				i++;
			}
			Intent intent = new Intent(mContext,MyImageShowActivity.class);
			intent.putExtra("IMAGES", urls);
			intent.putExtra("IMAGE_POSITION", position);
			startActivity(intent);
		};
		
	}
	
	 //拍照代码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				// cameraFile is null after recreation, so the path is rebuilt from the restored
				// photoName.
				if(null == cameraFile) cameraFile = new File(saveDir.getPath(),  photoName + ".jpg");
				// A missing or zero-length file means nothing was written, so no entry is added.
				if(cameraFile.exists() && cameraFile.length()!=0){
					photoAdapter.getData().add(cameraFile.getPath());
					photoAdapter.notifyDataSetChanged();
					filePathList.add(cameraFile.getPath());
				}
			}
		}
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Builds the body as one "name" part holding the description, followed by one "file" part per
	 * photo. The third argument is true only for the last photo: with two photos it is false for i
	 * = 1 and true for i = 2. Cookies from the persistent store are formatted into request
	 * headers.
	 */
	private void postData(String content){
		if (NetUtil.checkNet(mContext)) {
			Util.showLoading(progressDialog);
			List<String> bitmapsList = photoAdapter.getData();
			SimpleMultipartEntity simpleMultipartEntity = new SimpleMultipartEntity();
			int i = 0;
			simpleMultipartEntity.addPart("name", content);
			for (String url : bitmapsList) {
				i++;
				// the last part closes the multipart body
				simpleMultipartEntity.addPart("file", new File(url),i == bitmapsList.size());
			}
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Header> headers = cookieSpecBase.formatCookies(new PersistentCookieStore(mContext).getCookies());
			asyncHttpClient.post(AddFitnesshealthActivity.this, Constants.URL_GET_MYREPORT_SUBMIT_DATA, headers.toArray(new Header[headers.size()]), simpleMultipartEntity, null, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					// Success needs both status 200 and a positive result from
					// JsonParser.getReturnJson; otherwise the server message or a generic failure
					// text is shown and the screen stays open.
					if(statusCode==200){
						if(JsonParser.getReturnJson(response)){
							Intent intent = new Intent();
							intent.putExtra("ispost", true);
				            // The list screen reloads on any result that carries an intent, which
				            // this one does.
				            setResult(11, intent);
							finish();
						}else{
							Toast.makeText(mContext, JsonParser.getReturnMessage(response), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mContext, getResources().getString(R.string.data_fail), Toast.LENGTH_SHORT).show();
					}
					super.onSuccess(statusCode, response);
				}

				// Dismisses the loading dialog opened in postData once the request ends.
				@Override
				public void onFinish() {
					Util.dismissLoading(progressDialog);
					asyncHttpClient.cancelRequests(mContext, true);
					super.onFinish();
				}
				
				
				
			});
		}else{
			Toast.makeText(mContext, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	
}
