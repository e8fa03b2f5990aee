/*
 * Feeds a ListView of author names, one platform simple_list_item_1 row per AuthorInfo, reused
 * through a ViewHolder kept in the row's tag. The caller's list is held, not copied, and the row
 * whose position equals mCurrentPostion gets the selection drawable.
 */
package com.zentera.lol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentera.lol.R;
import com.zentera.lol.parserss.entity.AuthorInfo;

import java.util.ArrayList;

/**
 * Author names, one row each; the row at mCurrentPostion is drawn selected.
 */
public class AuthorListAdapterViewHolder extends BaseAdapter {
	/**
	 * Starts at 0, so row 0 is drawn selected until it is set; a value outside the list selects no
	 * row.
	 */
	public int mCurrentPostion;
	private Context mContext;
	private ArrayList<AuthorInfo> mList;

	public AuthorListAdapterViewHolder(Context context, ArrayList<AuthorInfo> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(mList.get(position).name);
		// Setting 0 clears the background, which a recycled row needs because it may still carry
		// the selected drawable.
		holder.tvTitle.setBackgroundResource(position == mCurrentPostion ? R.drawable.author_item_select : 0);
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvTitle;
	}
}
