package com.zentera.lol.parserss.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one feed, in document order.
 */
public class RssFeed {
	private List<RssItem> itemList = new ArrayList<RssItem>();

	public void addItem(RssItem item) {
		itemList.add(item);
	}

	/**
	 * The live list, not a copy; changes made through it change the feed.
	 */
	public List<RssItem> getAllItem() {
		return itemList;
	}
}
