/*
 * Feeds notices to an XListView. Each row shows the title, the user name and the part of the
 * creation time before its first space. setData must supply the list before the view asks for a
 * count. When the list's first element is a String, every row becomes an empty placeholder and the
 * footer is turned off.
 */
package com.alnevia.sportrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.NoticeItemBean;
import com.alnevia.sportrecord.view.XListView;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

	public List<?> newsBeanList;
	private LayoutInflater mInflater;
	private Context mContext;
	private XListView mListView;
	public void setData(List<?> list) {
		newsBeanList = list;
	}

	public NoticeListAdapter(Context context, XListView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListView = listView;
	}

	@Override
	public int getCount() {
		return newsBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// A position at or past the end returns null instead of reading the list.
		if (position < getCount()) {
			obj = newsBeanList.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only element 0 is tested. A String there means the placeholder layout at every position,
		// and the footer is switched off with setFooterView(false, false).
		if ("class java.lang.String".equals(newsBeanList.get(0).getClass()
				.toString())) {
			convertView = mInflater.inflate(
					R.layout.listview_empty_footer, null);
			mListView.setFooterView(false, false);
		} else {
			mListView.setFooterView(true, true);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_notice_item, null);
				viewHolder.item_title = (TextView) convertView.findViewById(R.id.notice_item_title);
		        viewHolder.item_username = (TextView) convertView.findViewById(R.id.notice_item_username);
		        viewHolder.item_time = (TextView) convertView.findViewById(R.id.notice_item_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			NoticeItemBean bean = (NoticeItemBean) newsBeanList.get(position);
			String time = bean.getCreate_time();
			 
			 
			viewHolder.item_title.setText(bean.getTitle());
			viewHolder.item_username.setText(bean.getUsername());
			// Keeps the text before the first space of create_time. The value must contain a
			// space, because indexOf would return -1 and make substring throw.
			viewHolder.item_time.setText(time.substring(0, time.indexOf(" ")));
		}
		return convertView;
	}

	class ViewHolder {
		public TextView item_title, item_username, item_time;
	}

}
