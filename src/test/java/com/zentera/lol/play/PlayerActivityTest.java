/*
 * Robolectric tests that start PlayerActivity from an Intent holding a list of stream urls and a
 * start offset, then check it through the shadow of its WukongVideoView, toasts, preferences files
 * and the lines MobclickAgent logs. Tests fetch the prepared, error and completion listeners the
 * activity registered and fire them by hand, passing a MediaPlayer from prepared(). Quality lives
 * in "GAMEFUN" under VIDEO_QUALITY and the resume point in "continuePlay" under url and time.
 */
package com.zentera.lol.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;


import com.zentera.common.WukongVideoView;
import com.zentera.lol.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentera.lol.play")
public class PlayerActivityTest {
	/**
	 * Index order is the quality order: standard_quality picks index 1 ("low.m3u8"), super_quality
	 * index 2 ("high.m3u8"), and playback with no saved quality starts at index 0.
	 */
	static final ArrayList<String> URLS = new ArrayList<String>(Arrays.asList("mid.m3u8", "low.m3u8", "high.m3u8"));

	/**
	 * Only builds the controller; no lifecycle step runs until the test calls setup() or create().
	 * PLAYING_POSITION is the start offset in milliseconds.
	 */
	static ActivityController<PlayerActivity> player(ArrayList<String> urls, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		intent.putExtra(PlayerActivity.PLAY_URI, urls);
		intent.putExtra(PlayerActivity.PLAYING_POSITION, position);
		return Robolectric.buildActivity(PlayerActivity.class, intent);
	}

	static WukongVideoView view(PlayerActivity activity) {
		return activity.findViewById(R.id.surface_view);
	}

	static ShadowVideoView video(PlayerActivity activity) {
		return shadowOf(view(activity));
	}

	/**
	 * Registers a 60000 ms clip with no preparation delay under the data source "clip", so the
	 * MediaPlayer handed to onPrepared is already prepared.
	 */
	static MediaPlayer prepared() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("clip");
		player.prepare();
		return player;
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void playsTheFirstUrlFromTheOffsetWithBuffering() throws Exception {
		// An hour in, so that time measured from an unset start shows.
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// setup() runs create, start, postCreate, resume and visible, so playback has already
		// begun at 3000 ms here.
		ActivityController<PlayerActivity> controller = player(URLS, 3000).setup();
		PlayerActivity activity = controller.get();
		View buffering = activity.findViewById(R.id.buffering);
		assertEquals("mid.m3u8", video(activity).getVideoPath());
		assertEquals(3000, view(activity).getCurrentPosition());
		assertTrue(view(activity).isPlaying());
		// The buffering view shows from the start until the first onPrepared, and again from
		// BUFFERING_START until info code 1006.
		assertEquals(View.VISIBLE, buffering.getVisibility());
		video(activity).getOnPreparedListener().onPrepared(prepared());
		assertEquals(View.GONE, buffering.getVisibility());
		activity.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, buffering.getVisibility());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		activity.onInfo(null, 1006, 0);
		assertEquals(View.GONE, buffering.getVisibility());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(37));
		// The events are checked after pause, so the activity sends them by onPause. Worked
		// numbers: 3 s of buffering over the 40 s between setup and pause is 7.5 percent, logged
		// as 7; had the start stayed 0, the total would be about 3640 s and the percent 0.
		controller.pause();
		List<String> events = ShadowLog.getLogsForTag("MobclickAgent").stream().map(log -> log.msg).collect(Collectors.toList());
		assertTrue(events.toString(), events.containsAll(Arrays.asList("buffer_time 3", "total_buffer_percent 7", "buffer_percent_60 7")));
	}

	@Test
	public void noUrlsOrAPlaybackErrorClosesThePlayer() throws Exception {
		PlayerActivity activity = player(new ArrayList<String>(), 0).create().get();
		assertEquals("No Resuorces Found .", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		activity = player(URLS, 0).setup().get();
		video(activity).getOnErrorListener().onError(null, 1, 0);
		assertEquals(activity.getString(R.string.on_error_text), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void qualityDialogSwitchesStreamAtCurrentPosition() throws Exception {
		// Saved "flv" is index 1's type, so the dialog opens with standard_quality focused.
		prefs("GAMEFUN").edit().putString("VIDEO_QUALITY", "flv").commit();
		PlayerActivity activity = player(URLS, 0).setup().get();
		video(activity).getOnPreparedListener().onPrepared(prepared());
		// A null KeyEvent is passed, so the activity must act on the key code alone.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.standard_quality).isFocused());
		// At 7000 ms, picking super_quality must restart on index 2 from the same position and
		// save its type "hd2".
		view(activity).seekTo(7000);
		dialog.findViewById(R.id.super_quality).performClick();
		assertEquals("high.m3u8", video(activity).getVideoPath());
		assertEquals(7000, view(activity).getCurrentPosition());
		assertEquals("hd2", prefs("GAMEFUN").getString("VIDEO_QUALITY", null));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void qualityWithoutItsUrlPlaysAndSavesTheFirst() throws Exception {
		ActivityController<PlayerActivity> controller = player(new ArrayList<String>(Arrays.asList("saved.m3u8")), 0).setup();
		controller.get().onKeyDown(KeyEvent.KEYCODE_MENU, null);
		// With one url there is no index 2, so super_quality falls back to index 0, and pause
		// saves that url to continue from.
		ShadowDialog.getLatestDialog().findViewById(R.id.super_quality).performClick();
		controller.pause();
		assertEquals("saved.m3u8", prefs("continuePlay").getString("url", null));
	}

	@Test
	public void leavingSavesUrlAndTime() throws Exception {
		ActivityController<PlayerActivity> controller = player(URLS, 0).setup();
		PlayerActivity activity = controller.get();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.standard_quality).performClick();
		view(activity).seekTo(9000);
		// The first BACK only toasts ext_text; the pause that follows saves url and position 9000
		// and leaves the activity finishing.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(activity.getString(R.string.ext_text), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		controller.pause();
		assertEquals("low.m3u8", prefs("continuePlay").getString("url", null));
		assertEquals(9000, prefs("continuePlay").getInt("time", 0));
		assertTrue(activity.isFinishing());

		activity = player(URLS, 0).setup().get();
		// The screen-off broadcast reaches the activity through the main looper, so it is idled
		// before the video is checked paused.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void completionClosesThePlayerWithOrWithoutAnAd() throws Exception {
		PlayerActivity activity = player(URLS, 0).setup().get();
		video(activity).getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());

		// getConfigParams reads this file; with TAPJOY_ADD "ON" the activity still isn't finishing
		// after setup, and completion still finishes it.
		prefs("umeng_online_config").edit().putString("TAPJOY_ADD", "ON").commit();
		activity = player(URLS, 0).setup().get();
		assertFalse(activity.isFinishing());
		video(activity).getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playingPositionSurvivesInstanceState() throws Exception {
		ActivityController<PlayerActivity> controller = player(URLS, 0).setup();
		video(controller.get()).getOnPreparedListener().onPrepared(prepared());
		view(controller.get()).seekTo(5000);
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// Rebuilt with offset 0, so 5000 can only come from the saved Bundle, which
		// restoreInstanceState applies after start as the platform does.
		PlayerActivity restored = player(URLS, 0).create().start().restoreInstanceState(state).get();
		assertEquals(5000, view(restored).getCurrentPosition());
	}
}
