package com.zentera.lol.ui;

import android.widget.ListView;

import com.zentera.lol.R;
import com.zentera.lol.parserss.entity.AuthorInfo;
import com.zentera.lol.parserss.entity.RssItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.YoukuServer;

/**
 * The start, kept out of the default test run: launches MainActivity as a device would, with the
 * Youku stand-in up, and prints the authors and the videos of the feed it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/**
	 * No assertions: if nothing loads within 10 s it still passes and prints no videos.
	 */
	@Test
	public void launch() throws Exception {
		// Launcher has no setUp, so the server is started here.
		YoukuServer.start();
		MainActivity activity = MainActivityTest.launchAndLoad();
		ListView authors = activity.findViewById(R.id.author_list);
		for (int i = 0; i < authors.getAdapter().getCount(); i++) {
			System.out.println("Author: " + ((AuthorInfo) authors.getAdapter().getItem(i)).name);
		}
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			System.out.println("Video: " + ((RssItem) activity.adapter.getItem(i)).getTitle());
		}
	}
}
