package com.zentera.lol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zentera.lol.R;
import com.zentera.lol.parserss.entity.RssItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of a feed: each shows its title and the thumbnail named by its Youku playlist.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private DisplayImageOptions mOptions;
	private List<RssItem> mList = new ArrayList<RssItem>();

	public GridViewAdapter(Context context, DisplayImageOptions options) {
		this.mContext = context;
		this.mOptions = options;
	}

	public void setXMLList(List<RssItem> list) {
		// The list itself is kept, not a copy; later changes to it show after the next
		// notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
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
		// A reused view keeps its old content; title and thumbnail are both set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
		}
		RssItem item = mList.get(position);
		((TextView) convertView.findViewById(R.id.video_title)).setText(item.getTitle());
		// The 13-character id after "/id_", cut as MainActivity cuts it; a short link has no
		// thumbnail and shows the empty-uri image.
		String link = item.getLink();
		// Example: a link of 47 characters with "/id_" at index 25 gives start 29 and the id from
		// characters 29 to 41.
		int start = link.indexOf("/id_") + 4;
		String thumbUri = link.length() >= 44 ? "http://v.youku.com/player/getPlayList/VideoIDS/" + link.substring(start, start + 13) : null;
		ImageLoader.getInstance().displayImage(thumbUri, (ImageView) convertView.findViewById(R.id.video_thumb), mOptions);
		return convertView;
	}
}
