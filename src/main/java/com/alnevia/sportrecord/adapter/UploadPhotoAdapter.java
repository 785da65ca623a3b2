/*
 * Shows chosen photo paths in an adapter view, plus an extra add-photo cell while fewer than
 * sumSize paths are held. Glide loads each path into its cell. Each photo cell's delete icon
 * removes that path from the list and redraws. setData keeps the list by reference, so removals
 * are seen by whoever passed it in and through getData.
 */
package com.alnevia.sportrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alnevia.sportrecord.R;

import java.util.List;

public class UploadPhotoAdapter extends BaseAdapter {
	private List<String> bitmapsList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Maximum number of photos; once the list reaches this size, the add cell is no longer
	 * counted.
	 */
	private int sumSize;
	public UploadPhotoAdapter(Context context,int size){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		sumSize = size;
	}
	
	public void setData(List<String> dataList){
		bitmapsList = dataList;
	}
	public List<String> getData(){
		return bitmapsList;
	}
	@Override
	public int getCount() {
		// With sumSize 3, two paths give a count of 3, the last cell being the add cell; three
		// paths give three photo cells and no add cell.
		return bitmapsList.size()==sumSize ? bitmapsList.size():bitmapsList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return bitmapsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A cell is bound only when its position equals the parent's current child count. On other
		// calls the inflated or recycled view is returned without setting an image.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_fh_list_image_view_item, null);
			viewHolder.item_photo = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.item_delete = (ImageView) convertView.findViewById(R.id.del_list_bt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 判断是否是 最后一个
        if (parent.getChildCount() == position){
        	// 上传个数不足，显示+号自定义照片，个数满则不显示。
        	if(position==bitmapsList.size() && bitmapsList.size()!=sumSize){
        		// The add cell sits right after the last path and exists only while the list is
        		// below sumSize; its delete icon is hidden.
        		viewHolder.item_photo.setImageResource(R.drawable.photo_add_button_selector);
        		viewHolder.item_delete.setVisibility(View.GONE);
        	}else{
        		Glide.with(mContext).load(bitmapsList.get(position)).into(viewHolder.item_photo);
        		viewHolder.item_delete.setVisibility(View.VISIBLE);
        		viewHolder.item_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is the one captured when this cell was bound.
						// notifyDataSetChanged then rebuilds the cells so the indexes match the
						// shorter list.
						bitmapsList.remove(position);
						UploadPhotoAdapter.this.notifyDataSetChanged();
					}
				});
        	}
		}
		  
		return convertView;
	}

	class ViewHolder {
		public ImageView item_photo;
		public ImageView item_delete;
	}
}
