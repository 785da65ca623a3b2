/*
 * Feeds a ranking list to an XListView and lets the user follow or unfollow others from each row.
 * Rows hold RankItemBean objects, unless the first element is a String, which turns the whole list
 * into one empty placeholder. getView binds the avatar, rank, name, sex icon and activity summary,
 * highlights the row whose id matches the stored userid, and wires the follow button to
 * handleFocus. handleFocus calls the follow or unfollow URL based on the bean's is_attention flag.
 * On a success reply it flips that flag in place and redraws, with the caller's progress dialog
 * shown during the request.
 */
package com.alnevia.sportrecord.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.RankItemBean;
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
import com.alnevia.sportrecord.view.ProgressDialog;
import com.alnevia.sportrecord.view.XListView;

import java.util.List;

import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONObject;

public class RankListAdapter extends BaseAdapter {

	/**
	 * setData must set this before the list is shown, because getCount reads its size directly.
	 */
	public List<?> mBeansList;
	private LayoutInflater mInflater;
	private Context mContext;
	private XListView mListView;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Supplied by the caller and shared with it: handleFocus shows it when a request starts and
	 * dismisses it when the request finishes.
	 */
	private ProgressDialog progressDialog;
	private AsyncHttpClient asyncHttpClient;

	public void setData(List<?> list) {
		mBeansList = list;
	}

	public RankListAdapter(Context context, XListView listView, ProgressDialog progressDialog) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListView = listView;
		this.progressDialog = progressDialog;
		sharedPreferencesHelper = new SharedPreferencesHelper(mContext,
				"SportRecord");
		asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
	}

	@Override
	public int getCount() {
		return mBeansList.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (position < getCount()) {
			obj = mBeansList.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// As in the other list adapters, a String in element 0 turns every position into the empty
		// placeholder, with the footer off.
		if ("class java.lang.String".equals(mBeansList.get(0).getClass()
				.toString())) {
			convertView = mInflater.inflate(R.layout.listview_empty_footer,
					null);
			mListView.setFooterView(false, false);
		} else {
			mListView.setFooterView(true, true);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_rank_item,
						null);
				viewHolder.item_logo = (CircularImage) convertView
						.findViewById(R.id.rank_item_logo);
				viewHolder.item_sex = (ImageView) convertView
						.findViewById(R.id.rank_item_sex);
				viewHolder.item_rank = (TextView) convertView
						.findViewById(R.id.rank_item_rank);
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.rank_item_name);
				viewHolder.item_totle = (TextView) convertView
						.findViewById(R.id.rank_item_totle);
				viewHolder.item_latest = (TextView) convertView
						.findViewById(R.id.rank_item_latest);
				viewHolder.item_focus = (TextView) convertView
						.findViewById(R.id.rank_item_focus);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final RankItemBean bean = (RankItemBean) mBeansList.get(position);

			String picurl = bean.getUserheadpictrue();
			// An empty or null avatar URL uses the default picture directly. A URL that fails to
			// load falls back to the same picture through Glide's error image.
			if (!TextUtils.isEmpty(picurl)) {
				Glide.with(mContext).load(picurl).error(R.drawable.default_men_logo).into(viewHolder.item_logo);
			} else {
				viewHolder.item_logo.setImageResource(R.drawable.default_men_logo);
			}
			// The rank label is hidden for an empty cn and explicitly made visible otherwise,
			// because a recycled row may still be GONE from an earlier item.
			if(TextUtils.isEmpty(bean.getCn())){
				viewHolder.item_rank.setVisibility(View.GONE);
			}else{
				viewHolder.item_rank.setVisibility(View.VISIBLE);
				viewHolder.item_rank.setText(bean.getCn());
			}
			viewHolder.item_name.setText(bean.getUsername());

			String sex = bean.getSex();

			// Only the exact strings 男 and 女 show a sex icon; any other value, null included,
			// hides it.
			if ("男".equals(sex)) {
				viewHolder.item_sex.setVisibility(View.VISIBLE);
				viewHolder.item_sex.setImageResource(R.drawable.boy);
			} else if ("女".equals(sex)) {
				viewHolder.item_sex.setVisibility(View.VISIBLE);
				viewHolder.item_sex.setImageResource(R.drawable.girl);
			} else {
				viewHolder.item_sex.setVisibility(View.GONE);
			}

			String count = bean.getCount();// 总次数
			String time = bean.getTime();// 上次运动时间
			String mileage = bean.getMileage();// 上次运动里程

			if (TextUtils.isEmpty(mileage)) {
				mileage = "--";
			}
			if (!TextUtils.isEmpty(time)) {
				// Drops everything up to and including the first '-': "a-b-c" becomes "b-c". A
				// value without '-' stays whole, because indexOf gives -1 and the start index
				// becomes 0.
				time =time.substring((time.indexOf("-") + 1)); 
			} else {
				time = "--";
			}
			// With no count, only the time text shows. Otherwise a count of "12" gives "12", then
			// the mil string, then "  |  " and the time.
			if (TextUtils.isEmpty(count)) {
				viewHolder.item_totle.setText(time);
			} else {
				viewHolder.item_totle.setText(count + mContext.getString(R.string.mil) + "  |  "
						+ time);
			}
			viewHolder.item_latest.setText(mileage);
			// The row whose userid equals the one stored in SportRecord preferences hides the
			// follow button and shows rank and name in red. Other rows reset both colours, because
			// recycled views keep the old ones.
			if (sharedPreferencesHelper.getValue("userid").equals(
					bean.getUserid())) {
				viewHolder.item_focus.setVisibility(View.GONE);
				viewHolder.item_rank.setTextColor(mContext.getResources().getColor(R.color.red_color));
				viewHolder.item_name.setTextColor(mContext.getResources().getColor(R.color.red_color));
			} else {
				viewHolder.item_focus.setVisibility(View.VISIBLE);
				viewHolder.item_rank.setTextColor(mContext.getResources().getColor(R.color.white));
				viewHolder.item_name.setTextColor(mContext.getResources().getColor(R.color.text_color));
			}

			// 0->no focus ;1->focus
			if (bean.getIs_attention() == 0) {
				// Any is_attention value other than 0 is treated as followed.
				viewHolder.item_focus
						.setBackgroundResource(R.drawable.login_btn_selector);
				viewHolder.item_focus.setText(R.string.focus);
			} else {
				viewHolder.item_focus
						.setBackgroundResource(R.drawable.cancle_button_selector);
				viewHolder.item_focus.setText(R.string.focused);
			}

			// The listener captures this row's bean, and every bind sets a new one, so a recycled
			// view always acts on its current item.
			viewHolder.item_focus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleFocus(bean);
				}
			});
		}
		return convertView;
	}

	/**
	 * Sends attention_userid with the stored cookies to URL_USER_ATTENTION when is_attention is 0,
	 * or to URL_USER_UNATTENTION otherwise. Without a network it only shows no_net.
	 */
	private void handleFocus(final RankItemBean bean) {
		if (NetUtil.checkNet(mContext)) {
			RequestParams params = new RequestParams();
			params.put("attention_userid", bean.getUserid());
			String url;
			if (bean.getIs_attention() == 0) {
				url = Constants.URL_USER_ATTENTION;
			} else {
				url = Constants.URL_USER_UNATTENTION;
			}
			CookieSpecBase cookieSpec = new BrowserCompatSpec();
			asyncHttpClient.get(null, url, cookieSpec
					.formatCookies(new PersistentCookieStore(mContext)
							.getCookies()), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							Util.showLoading(progressDialog);
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// The server message is shown for any 200 reply, but the flag flips
							// only when getReturnJson reports success. notifyDataSetChanged then
							// reruns getView, so the button text and background match the new
							// flag.
							if (statusCode == 200) {
								Toast.makeText(mContext,
										JsonParser.getReturnMessage(response),
										Toast.LENGTH_SHORT).show();
								if (JsonParser.getReturnJson(response)) {
									if(bean.getIs_attention() == 0){
										bean.setIs_attention(1); 
									}else{
										bean.setIs_attention(0); 
									}
									RankListAdapter.this.notifyDataSetChanged();
								}
							}

							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFinish() {
							// Dismissal sits in onFinish so the dialog closes whether the request
							// succeeded or failed.
							Util.dismissLoading(progressDialog);
							asyncHttpClient
									.cancelRequests(mContext, true);
							super.onFinish();
						}

					});
		} else {
			Toast.makeText(mContext, R.string.no_net, Toast.LENGTH_SHORT)
					.show();
		}
	}

	class ViewHolder {
		public CircularImage item_logo;
		public ImageView item_sex;
		public TextView item_name, item_totle, item_latest, item_rank,
				item_focus;
	}
}
