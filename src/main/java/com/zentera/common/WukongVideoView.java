package com.zentera.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells whether its stream is prepared, from onPrepared until a new path is set
 * or playback stops.
 */
public class WukongVideoView extends VideoView {
	private boolean mPrepared;

	public WukongVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVideoPath(String path) {
		mPrepared = false;
		super.setVideoPath(path);
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Set before the caller's listener runs, so that listener already sees
				// isInPlaybackState true.
				mPrepared = true;
				l.onPrepared(mp);
			}
		});
	}

	@Override
	public void stopPlayback() {
		mPrepared = false;
		super.stopPlayback();
	}

	/**
	 * Stays false unless a listener was set through setOnPreparedListener and onPrepared has come.
	 */
	public boolean isInPlaybackState() {
		return mPrepared;
	}
}
