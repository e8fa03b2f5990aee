package com.zentera.lol;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zentera.lol.imageloader.YoukuThumbLoader;

public class LolApplication extends Application {

	/**
	 * Runs once per process, before any activity, so ImageLoader is set up before the first image
	 * is displayed.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Grid thumbnails are playlist urls; YoukuThumbLoader turns each into its logo image.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new YoukuThumbLoader(this)).build());
	}
}
