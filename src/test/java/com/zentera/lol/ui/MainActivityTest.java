/*
 * Robolectric tests of MainActivity against YoukuServer, started before each test: launch reads
 * the author list, loads one feed in the background, fills the author ListView and the video
 * GridView, and stores the items in the "miss" table; picking a video opens PlayerActivity.
 * Results arrive from other threads, so await() polls a condition while idling the main looper.
 * The "continuePlay" preferences file carries state between launches: ADDRESS and ITEM_POSITION
 * pick the feed and selected author, url and time drive the continue button.
 */
package com.zentera.lol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentera.lol.R;
import com.zentera.lol.db.RssDatabase;
import com.zentera.lol.parserss.entity.AuthorInfo;
import com.zentera.lol.parserss.entity.RssItem;
import com.zentera.lol.play.PlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.YoukuServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String FEED_1 = "http://www.youku.com/user/rss/id/101";
	/**
	 * Address of author row 1; its feed's first item is "Vayne carry" and its second has a link
	 * too short to hold a video id.
	 */
	static final String FEED_2 = "http://www.youku.com/user/rss/id/102";
	/**
	 * The same file PlayerActivity saves url and time into when it pauses.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		YoukuServer.start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("continuePlay", 0);
	}

	/**
	 * Polls at most 400 times, 25 ms apart, about 10 s, idling the main looper each time so posted
	 * results get delivered; on timeout it returns quietly, which is why callers assert the
	 * condition again.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Done once the grid adapter has an item; a feed that never loads leaves it empty after about
	 * 10 s.
	 */
	static MainActivity launchAndLoad() throws InterruptedException {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		await(() -> activity.adapter.getCount() > 0);
		return activity;
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * With no active network info the activity treats the device as offline.
	 */
	static void goOffline() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	@Test
	public void launchListsAuthorsAndLoadsDefaultFeed() throws Exception {
		MainActivity activity = launchAndLoad();
		ListView authors = activity.findViewById(R.id.author_list);
		assertEquals(2, authors.getAdapter().getCount());
		assertEquals("MidLaneTV", ((AuthorInfo) authors.getAdapter().getItem(0)).name);
		assertEquals("Mid lane Ahri", ((RssItem) activity.adapter.getItem(0)).getTitle());
		assertEquals(View.GONE, activity.findViewById(R.id.buffering_spin_main).getVisibility());
		// The first WKUpdate log line is the update url; only its channel and usertype query
		// parameters are checked.
		Uri update = Uri.parse(ShadowLog.getLogsForTag("WKUpdate").get(0).msg);
		assertEquals("shafa", update.getQueryParameter("channel"));
		assertEquals("old", update.getQueryParameter("usertype"));
	}

	@Test
	public void launchLoadsSavedAddressAndDrawsSavedRowSelected() throws Exception {
		// With FEED_2 and position 1 saved, launch must load that feed and draw row 1 selected
		// without any click.
		prefs.edit().putString("ADDRESS", FEED_2).putInt("ITEM_POSITION", 1).commit();
		MainActivity activity = launchAndLoad();
		assertEquals("Vayne carry", ((RssItem) activity.adapter.getItem(0)).getTitle());
		ListView authors = activity.findViewById(R.id.author_list);
		assertEquals(1, activity.adapterAuther.mCurrentPostion);
		// Only the selected row carries a background; the adapter sets 0 on the others, so theirs
		// is null.
		assertTrue(((TextView) authors.getChildAt(1)).getBackground() != null);
		assertNull(((TextView) authors.getChildAt(0)).getBackground());
	}

	@Test
	public void offlineLoadsNothing() throws Exception {
		goOffline();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(text(R.string.intetnet_disconnect_text), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ListView authors = activity.findViewById(R.id.author_list);
		// Arguments are the row view, position 1 and id 1; offline, the click toasts again, starts
		// no feed task and saves no ADDRESS.
		authors.performItemClick(authors.getChildAt(1), 1, 1);
		assertEquals(text(R.string.intetnet_disconnect_text), ShadowToast.getTextOfLatestToast());
		assertNull(activity.missRssTask);
		assertFalse(prefs.contains("ADDRESS"));
		assertEquals(0, activity.adapter.getCount());
	}

	@Test
	public void missingFeedShowsResultIsNull() throws Exception {
		// An id other than 101 or 102; the activity toasts txt_result_is_null and the grid stays
		// empty.
		prefs.edit().putString("ADDRESS", "http://www.youku.com/user/rss/id/999").commit();
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		await(() -> ShadowToast.showedToast(text(R.string.txt_result_is_null)));
		assertTrue(ShadowToast.showedToast(text(R.string.txt_result_is_null)));
		assertEquals(0, activity.adapter.getCount());
	}

	@Test
	public void malformedAuthorListParsesToNull() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// One entry lacks "address", and parseJson then answers null for the whole list instead of
		// skipping that entry.
		assertNull(activity.parseJson("[{\"name\": \"A\", \"address\": \"a\"}, {\"name\": \"no address\"}]"));
	}

	@Test
	public void pickingAnAuthorLoadsItsFeed() throws Exception {
		final MainActivity activity = launchAndLoad();
		ListView authors = activity.findViewById(R.id.author_list);
		authors.performItemClick(authors.getChildAt(1), 1, 1);
		// The grid still shows the old feed until the new one loads, so the test waits for the
		// first title to change.
		await(() -> "Vayne carry".equals(((RssItem) activity.adapter.getItem(0)).getTitle()));
		assertEquals("Vayne carry", ((RssItem) activity.adapter.getItem(0)).getTitle());
		assertEquals(1, prefs.getInt("ITEM_POSITION", 0));
		assertEquals(FEED_2, prefs.getString("ADDRESS", null));
		assertTrue(((TextView) authors.getChildAt(1)).getBackground() != null);
		assertNull(((TextView) authors.getChildAt(0)).getBackground());
	}

	@Test
	public void pickingAVideoOpensThePlayerWithThreeQualities() throws Exception {
		MainActivity activity = launchAndLoad();
		GridView grid = activity.findViewById(R.id.gv_videoList);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		// %s takes mp4, flv and hd2 in that order: the list indices PlayerActivity's quality
		// buttons choose between.
		String url = "http://v.youku.com/player/getM3U8/vid/XMTIzNDU2Nzg5/type/%s/video.m3u8";
		assertEquals(Arrays.asList(String.format(url, "mp4"), String.format(url, "flv"), String.format(url, "hd2")),
				intent.getStringArrayListExtra(PlayerActivity.PLAY_URI));
		assertEquals(text(R.string.txt_switch_quality), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickingAVideoWithAShortLinkShowsUrlError() throws Exception {
		prefs.edit().putString("ADDRESS", FEED_2).commit();
		MainActivity activity = launchAndLoad();
		GridView grid = activity.findViewById(R.id.gv_videoList);
		// Item 1 of FEED_2 has the short link: no id is cut, txt_get_url_error is toasted and no
		// activity starts.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(ShadowToast.showedToast(text(R.string.txt_get_url_error)));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void continueReplaysTheSavedUrlOnlyOnceOneIsSaved() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// With no saved url the button is hidden, yet a click still answers with a toast and
		// starts nothing.
		assertEquals(View.GONE, activity.goOnPlay.getVisibility());
		activity.goOnPlay.performClick();
		assertEquals("Please watch a video first.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once url and time are saved, a new activity shows the button and replays that single url
		// from 4200 ms.
		prefs.edit().putString("url", "http://v.youku.com/saved.m3u8").putInt("time", 4200).commit();
		activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, activity.goOnPlay.getVisibility());
		activity.goOnPlay.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ArrayList<String>(Arrays.asList("http://v.youku.com/saved.m3u8")),
				intent.getStringArrayListExtra(PlayerActivity.PLAY_URI));
		assertEquals(4200, intent.getIntExtra(PlayerActivity.PLAYING_POSITION, 0));
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.onBackPressed();
		assertEquals(text(R.string.exit_click_oncemore), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thumbnailsComeFromThePlaylistLogoOrShowTheDefault() throws Exception {
		MainActivity activity = launchAndLoad();
		GridView grid = activity.findViewById(R.id.gv_videoList);
		final ImageView found = grid.getChildAt(0).findViewById(R.id.video_thumb);
		final ImageView missing = grid.getChildAt(1).findViewById(R.id.video_thumb);
		// Images load off the main thread; the first item's thumbnail decodes 48 pixels wide, the
		// second falls back to an image 32 pixels wide.
		await(() -> width(found) == 48 && width(missing) == 32);
		assertEquals(48, width(found));
		assertEquals(32, width(missing));
	}

	/**
	 * 0 for no image or a non-bitmap drawable, so await keeps polling until both have loaded.
	 */
	static int width(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void parsedItemsCarryEveryField() throws Exception {
		MainActivity activity = launchAndLoad();
		assertEquals(2, activity.adapter.getCount());
		RssItem item = (RssItem) activity.adapter.getItem(1);
		assertEquals("Zed outplays", item.getTitle());
		assertEquals("http://v.youku.com/v_show/id_XMjM0NTY3ODkw.html", item.getLink());
		assertEquals("Highlights", item.getDescription());
		assertEquals("Sun, 01 Nov 2026 09:00:00 +0800", item.getPubDate());
		assertEquals("MidLaneTV", item.getAuthor());
		assertEquals("00:05:42", item.getDuration());
	}

	@Test
	public void parsedItemsAreStored() throws Exception {
		launchAndLoad();
		// Reads the "miss" table straight from RssDatabase; the two loaded items are there, the
		// first with its title and duration.
		Cursor cursor = new RssDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select title, duration from miss", null);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Mid lane Ahri", cursor.getString(0));
		assertEquals("00:32:10", cursor.getString(1));
		cursor.close();
	}

	@Test
	public void handlerMessagesHideTheSpinner() throws Exception {
		// An executor that drops every task keeps the feed from loading, so only the messages sent
		// by hand change the views.
		ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View spinner = activity.findViewById(R.id.buffering_spin_main);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// Message 2 hides the spinner and shows the grid without a toast; message 4 hides it and
		// toasts no_resutl_return.
		activity.mHandler.sendEmptyMessage(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gv_videoList).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());

		activity = Robolectric.setupActivity(MainActivity.class);
		activity.mHandler.sendEmptyMessage(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.buffering_spin_main).getVisibility());
		assertEquals(text(R.string.no_resutl_return), ShadowToast.getTextOfLatestToast());
	}
}
