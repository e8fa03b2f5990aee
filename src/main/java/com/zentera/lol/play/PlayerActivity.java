/*
 * Plays one of the video urls passed in the launching intent: it starts at list index
 * VIDEO_QUALITY (initially 0), at the PLAYING_POSITION offset in milliseconds. Video view
 * callbacks drive a buffering spinner and add up buffering time. onPause reports that time to
 * MobclickAgent, saves the current url and position to the "continuePlay" preferences, and
 * finishes the activity. When a video completes and the remote config value TAPJOY_ADD is "on", a
 * full-screen Tapjoy ad is shown; it is preloaded in onCreate and tracked by the static
 * TAPJOY_PLAY flag. The switch*Quality methods dismiss the mode dialog and restart playback from
 * another url at the current position.
 */
package com.zentera.lol.play;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.umeng.analytics.MobclickAgent;
import com.zentera.common.WukongVideoView;
import com.zentera.lol.R;
import com.zentera.lol.customerdialog.ModeSelectDialog;

import java.util.ArrayList;
import java.util.Hashtable;

public class PlayerActivity extends Activity
		implements 
		MediaPlayer.OnCompletionListener, 
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnInfoListener, 
		MediaPlayer.OnPreparedListener {

	/**
	 * Intent extra key for the ArrayList of urls; the quality switches read indexes 0, 1 and 2
	 * from this list.
	 */
	public static final String PLAY_URI = "com.wukonggamelol.player.stream_uri";
	/**
	 * Key for the start position in milliseconds, used both in the launching intent and in the
	 * saved instance state.
	 */
	public static final String PLAYING_POSITION = "com.wukonggamelol.player.playing_progress";
	/**
	 * Time of the last back press that only showed the toast; a second press within 2000 ms of it
	 * exits.
	 */
	private long exitTime = 0;
	/**
	 * Start offset in milliseconds that videoPlay seeks to; each quality switch first sets it to
	 * the current position so the new url resumes where the old one was.
	 */
	int ts = 0;
	ModeSelectDialog msd;
	private View mBufferingIcon;
	private ImageView mBufferingSpin;
	private Handler mDelayHandler;
	private TextView mBufferingText;
	private WukongVideoView mVideoView;
	ScreenStatReceiver screenStatReceiver;
	private ArrayList<String> mUris;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	protected Toast mQuitToast;
	private boolean mBufferingShowing;
	long mStartTime = 0;
	long startBufferTime = 0;
	/**
	 * Sum in milliseconds of every completed buffering interval, from onInfo;
	 * sendTotalTimeStatistics turns it into a percentage of mStartTime's elapsed time.
	 */
	long mTotalBuffingTime = 0;
	public int mStatus = -1;
	/**
	 * Remote config value read in onCreate; onCompletion shows an ad only when it equals "on",
	 * ignoring case.
	 */
	static String TAPJOY_SWITCH = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_videoview);
		
		TAPJOY_SWITCH = MobclickAgent.getConfigParams(this,"TAPJOY_ADD");
		
		ApplicationInfo app = null;
		try {
			app = this.getPackageManager().getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
		} catch (Exception e) {
		}

		// Tapjoy credentials come from meta-data entries in the application manifest.
		String MVALUE = app.metaData.getString("TAPJOY_VALUE");
		String APPKEY = app.metaData.getString("TAPJOY_APPKEY");
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// Only a successful connect installs the video-complete notifier, through
		// onConnectSuccess; a failed connect does nothing.
		TapjoyConnect.requestTapjoyConnect(this,MVALUE, APPKEY,connectFlags,
				new TapjoyConnectNotifier(){
			@Override
			public void connectSuccess() {
				/*** This callback indicates when the SDK connects successfully ***/
				/*** to the Tapjoy server. ***/
				onConnectSuccess();
			}

			@Override
			public void connectFail() {			}
		});	

		// Registered here and unregistered in onDestroy; the receiver ignores connectivity changes
		// even though the filter delivers them.
		screenStatReceiver = new ScreenStatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(screenStatReceiver, filter);
		mVideoView = (WukongVideoView) findViewById(R.id.surface_view);
		mBufferingIcon = findViewById(R.id.buffering); 
		mBufferingSpin = (ImageView) findViewById(R.id.buffering_spin);
		sharedPreferences = getSharedPreferences("continuePlay", MODE_PRIVATE);
		Intent i = getIntent();
		mUris = i.getStringArrayListExtra(PLAY_URI);

		ts = i.getIntExtra(PLAYING_POSITION, 0);
		// With no urls there is nothing to play, so the activity closes before any player setup.
		if (mUris == null || mUris.size() == 0) {
			Toast.makeText(this, "No Resuorces Found .", Toast.LENGTH_SHORT)
			.show();
			finish();
			return;
		}
		mStartTime = System.currentTimeMillis();
		// VIDEO_QUALITY is still 0 here, so the first url always plays first.
		videoPlay(mUris.get(VIDEO_QUALITY));

		// Returning true marks the error as handled, so the MediaPlayer does not also call
		// onCompletion and the ad path is not taken after an error.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// For example, what 100 and extra 0 are logged as "100|0".
				String extraInfo = what+"" + "|" + extra;
				MobclickAgent.onEvent(PlayerActivity.this, "video_play_on_error", extraInfo);
				Toast.makeText(PlayerActivity.this,
						getString(R.string.on_error_text), Toast.LENGTH_SHORT)
						.show();
				finish();
				return true;
			}
		});

		mBufferingText = (TextView) findViewById(R.id.buffering_text);
		// The spinner stays up until onPrepared or a buffering-end info event hides it.
		showBufferingAnimation(true);
		// An ad is fetched only if none is held yet; TAPJOY_PLAY is static, so a loaded ad
		// survives into later instances of this activity.
		if(!TAPJOY_PLAY){
			MobclickAgent.onEvent(this, "TapjoyReadyStart");
			TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier(){
				@Override
				public void getFullScreenAdResponseFailed(int error) {
						MobclickAgent.onEvent(PlayerActivity.this, "TapjoyReadyFalse");
						}
				@Override
				public void getFullScreenAdResponse() { 
						TAPJOY_PLAY = true;
					MobclickAgent.onEvent(PlayerActivity.this, "TapjoyReadytrue");
					}
			});
		}
	}
	
	/**
	 * Runs after the Tapjoy connection succeeds. When an ad video completes, it sends a back key
	 * so the ad screen is closed.
	 */
	public void onConnectSuccess() {
		TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoNotifier()
		{
			@Override
			public void videoComplete() {	
					// Instrumentation.sendKeyDownUpSync may not be called from the main thread, so
					// the key is sent from a background task.
					AsyncTask.execute(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
						MobclickAgent.onEvent(PlayerActivity.this, "onTapjoyEnd");

					}
				});

						}
					@Override
					public void videoError(int arg0) {	}
					@Override
					public void videoStart() {}
		}
		
		);
	}
	
	/**
	 * Shows the preloaded ad if there is one; otherwise it fetches one, shows it on success and
	 * finishes on failure.
	 */
	public void onTapjoy(){
		
		if(TAPJOY_PLAY){
			TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();   //有就秀出来
			MobclickAgent.onEvent(this, "TapjoyReady");
			}else{
				MobclickAgent.onEvent(this, "onTapjoyNow");
				
				TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier(){
					@Override
					public void getFullScreenAdResponseFailed(int error) {
							MobclickAgent.onEvent(PlayerActivity.this, "onTapjoyFailed");
							finish();//获取失败就直接退出
							}
					@Override
					public void getFullScreenAdResponse() { 
							TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
						MobclickAgent.onEvent(PlayerActivity.this, "onTapjoyScreen");
						}
						});
				}
		// The flag is cleared on both paths, so the next completion fetches again unless a later
		// onCreate preload sets it.
		TAPJOY_PLAY=false;
		}

	static Boolean TAPJOY_PLAY=false;
	public static final String TAG = "TAP_JOY"; 
	
	/**
	 * Each call attaches a new media controller and re-registers this activity's listeners before
	 * seeking to ts and starting.
	 */
	public void videoPlay(String uri){
		mVideoView.setVideoPath(uri);
				WukongMediaController c = new WukongMediaController(this, false);
		mVideoView.setMediaController(c); 
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.requestFocus();
		mVideoView.seekTo(ts);
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		if(screenStatReceiver != null){
			unregisterReceiver(screenStatReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		TapjoyConnect.getTapjoyConnectInstance().appPause();
		MobclickAgent.onPause(this);
		// Every pause saves the url for the current quality index and the position, then ends the
		// activity, so leaving the screen never keeps the player alive.
		editor = sharedPreferences.edit();
		int ts = mVideoView.getCurrentPosition();
		editor.putString("url", mUris.get(VIDEO_QUALITY));
		editor.putInt("time", ts);
		editor.commit();
		finish();
		sendTotalTimeStatistics();
	}

	private void sendTotalTimeStatistics() {
		// Wall-clock time since playback was first requested, buffering included.
		long currentPlayingDuration = System.currentTimeMillis() - mStartTime;
		long bufferingTimeQuota = 0;
		MobclickAgent.onEvent(this, "currentPlayingDuration", String.valueOf(currentPlayingDuration));
		if(currentPlayingDuration != 0){
			// Buffering share in whole percent; for example, 6000 ms of buffering in a 60000 ms
			// session gives 10.
			bufferingTimeQuota = mTotalBuffingTime * 100 / currentPlayingDuration;
			MobclickAgent.onEvent(this, "total_buffer_percent", String.valueOf(bufferingTimeQuota));
		}
		// Only sessions under 60 seconds are bucketed: 20 s goes to buffer_percent_30, 45 s to
		// buffer_percent_60, and 60 s or more to neither.
		if(currentPlayingDuration < 30 * 1000){
			MobclickAgent.onEvent(this, "buffer_percent_30", String.valueOf(bufferingTimeQuota));
		}else if(currentPlayingDuration < 60 * 1000){
			MobclickAgent.onEvent(this, "buffer_percent_60", String.valueOf(bufferingTimeQuota));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();  
		TapjoyConnect.getTapjoyConnectInstance().appResume();
		MobclickAgent.onResume(this);
		// Zero animations suppress the transition when the activity comes back.
		overridePendingTransition(0, 0);
	}


	@Override
	protected void onStop() {
		super.onStop();  
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int playing_progress = savedInstanceState.getInt(PLAYING_POSITION, 0);
		// Zero is treated as "nothing saved", so a saved position of exactly 0 is not sought to.
		if (playing_progress != 0 && mVideoView != null) {
			mVideoView.seekTo(playing_progress);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The position is saved only when the view reports a playback state.
		if (mVideoView != null && mVideoView.isInPlaybackState()) {
			outState.putInt(PLAYING_POSITION, mVideoView.getCurrentPosition());
		}
		super.onSaveInstanceState(outState);
	}


	public void onCompletion(MediaPlayer mp) {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		if (mDelayHandler != null) {
			mDelayHandler.removeCallbacksAndMessages(null);
		}

			// With the ad switch on, the ad flow decides when to close; otherwise completion ends
			// the activity at once.
			if(TAPJOY_SWITCH.toLowerCase().equals("on")){
				onTapjoy();
				MobclickAgent.onEvent(this, "onTapjoy");
			}else{
				finish();
			}

		
	}


	public void onSeekComplete(MediaPlayer mp) {
	}


	/**
	 * Tracks buffering intervals; returning false leaves the info event to any other handling.
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		long endBufferTime = 0;
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
		// Code 1006 is handled the same as buffering end, and code 1005 the same as buffering
		// start.
		case 1006:
			showBufferingAnimation(false);
			endBufferTime = System.currentTimeMillis();
			// Whole seconds by integer division, so a 2500 ms stall is logged as "2".
			MobclickAgent.onEvent(PlayerActivity.this, "buffer_time", String.valueOf((endBufferTime - startBufferTime) / (1000)));
			mTotalBuffingTime += endBufferTime - startBufferTime;
			mBufferingText.setText(R.string.player_buffering_text);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		case 1005:
			showBufferingAnimation(true);
			startBufferTime = System.currentTimeMillis();
			break;
		default:
			break;
		}
		return false;
	}

	private void showBufferingAnimation(boolean show) {
		// Acting only on a change keeps repeated buffering-start events from restarting the spin.
		if (show != mBufferingShowing) {
			if (show) {
				mBufferingIcon.setVisibility(View.VISIBLE);
				// Spins around the image's centre, one full turn every 2000 ms, repeated until
				// cleared.
				Animation ani = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ani.setRepeatCount(Animation.INFINITE); 
				ani.setDuration(2000);
				mBufferingSpin.clearAnimation();
				mBufferingSpin.startAnimation(ani);
			} else {
				mBufferingSpin.clearAnimation();
				mBufferingIcon.setVisibility(View.GONE);
			}
			mBufferingShowing = show;
		}
	}

	

	public class ScreenStatReceiver extends BroadcastReceiver {  
		@Override
		public void onReceive(Context context, Intent intent) {
			// The screen turning off pauses and closes the player; screen on and unlock only log.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("tools", getString(R.string.screen_locked));  
				mVideoView.pause();
				finish();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.d("tools", getString(R.string.screen_open));
			} else if (intent.getAction().equals(
					Intent.ACTION_USER_PRESENT)) {
				Log.d("tools", getString(R.string.screen_unlocked));
			}
		}
	}


	/**
	 * Returns true only when there is an active network and it reports itself available.
	 */
	public boolean isOpenNetWork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}



	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			mVideoView.requestFocus();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press, or one more than 2 s after the last, only shows the toast and
			// records the time.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, getString(R.string.ext_text),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				editor = sharedPreferences.edit();
				int ts = mVideoView.getCurrentPosition();
				editor.putString("url", mUris.get(0));
				editor.putInt("time", ts);
				editor.commit();

				finish();
				// Ends the whole process after finishing, not only this activity.
				System.exit(0);
			}
			handled = true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The dialog is kept in msd so that the quality switch methods can dismiss it.
			msd = new ModeSelectDialog(this, R.style.dialog);
			msd.show();
			handled = true;
		} 
		return handled;
	}

	/**
	 * Index into mUris of the url now playing; onPause saves the url at this index.
	 */
	private int VIDEO_QUALITY = 0;

	public void switchSuperQuality(){ 
		ts = mVideoView.getCurrentPosition();
		Toast.makeText(PlayerActivity.this, getResources().getString(R.string.switch_h_quality),
				Toast.LENGTH_SHORT).show();
		// Records the index of the url actually played.
		try {
			// With fewer than three urls, get(2) throws, and playback falls back to the first url.
			videoPlay(mUris.get(2));
			VIDEO_QUALITY = 2;
		} catch (Exception e) {
			videoPlay(mUris.get(0));
			VIDEO_QUALITY = 0;
		}
		msd.dismiss();
		MobclickAgent.onEvent(this, "high_quality");
	}
	/**
	 * Always replays the first url and, unlike the other switches, logs no analytics event.
	 */
	public void switchHigQuality(){
		ts = mVideoView.getCurrentPosition();
		Toast.makeText(PlayerActivity.this, getResources().getString(R.string.switch_m_quality),
				Toast.LENGTH_SHORT).show();
			videoPlay(mUris.get(0));
			VIDEO_QUALITY = 0;
		msd.dismiss();
	}
	/**
	 * Falls back to the first url when there is no second; VIDEO_QUALITY then becomes 0.
	 */
	public void switchStandardQuality(){
		ts = mVideoView.getCurrentPosition();
		Toast.makeText(PlayerActivity.this, getResources().getString(R.string.switch_l_quality),
				Toast.LENGTH_SHORT).show();

		try {
			videoPlay(mUris.get(1));
			VIDEO_QUALITY = 1;
		} catch (Exception e) {
			videoPlay(mUris.get(0));
			VIDEO_QUALITY = 0;
		}
		msd.dismiss();
		MobclickAgent.onEvent(this, "low_quality");
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		showBufferingAnimation(false);
		// The buffering spinner is hidden and the player is started as soon as it is prepared.
		mp.start();
	}
}
