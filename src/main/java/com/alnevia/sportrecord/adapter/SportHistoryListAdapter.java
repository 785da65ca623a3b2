/*
 * Feeds past workouts to an XListView, one row per SportHistoryItemBean, showing the mileage in
 * kilometres and the start and end times. When the first element is a String, every row becomes an
 * empty-history placeholder and the footer is turned off. setData keeps the given list by
 * reference, and it must be set before the adapter is asked for a count.
 */
package com.alnevia.sportrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.SportHistoryItemBean;
import com.alnevia.sportrecord.view.XListView;

import java.util.List;

public class SportHistoryListAdapter extends BaseAdapter {

	public List<?> newsBeanList;
	private LayoutInflater mInflater;
	private Context mContext;
	private XListView mListView;
	public void setData(List<?> list) {
		newsBeanList = list;
	}

	public SportHistoryListAdapter(Context context, XListView listView) {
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
		// Only element 0 is tested, so the whole list is judged by its first item; a placeholder
		// list shows the empty layout at each position.
		if ("class java.lang.String".equals(newsBeanList.get(0).getClass()
				.toString())) {
			convertView = mInflater.inflate(
					R.layout.listview_empty_sport_history, null);
			mListView.setFooterView(false, false);
		} else {
			mListView.setFooterView(true, true);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_sport_history_item, null);
				viewHolder.item_mileage = (TextView) convertView.findViewById(R.id.mileage);
				viewHolder.item_startdate = (TextView) convertView.findViewById(R.id.startdate);
				viewHolder.item_enddate = (TextView) convertView.findViewById(R.id.enddate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SportHistoryItemBean bean = (SportHistoryItemBean) newsBeanList.get(position);
			// Fixed labels are joined to the bean values: a mileage of "2.4" shows as "2.4千米".
			viewHolder.item_mileage.setText(bean.getMileage()+"千米");
			viewHolder.item_startdate.setText("开始时间："+bean.getStartdate());
			viewHolder.item_enddate.setText("结束时间："+bean.getEnddate());
		}
		return convertView;
	}

	class ViewHolder {
		public TextView item_mileage, item_startdate, item_enddate;
	}

}
