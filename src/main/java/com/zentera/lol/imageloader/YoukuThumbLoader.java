/*
 * An image downloader for Universal Image Loader that treats Youku playlist URLs as a lookup step.
 * It fetches the playlist JSON, takes the logo URL of the first data entry, and loads that image
 * through the base downloader. Any other URI goes to the normal network download.
 */
package com.zentera.lol.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zentera.lol.utils.SimpleHttpClient;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoukuThumbLoader extends BaseImageDownloader{

	public YoukuThumbLoader(Context context, int connectTimeout,
			int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	public YoukuThumbLoader(Context context) {
		super(context);
	}
	
	private boolean isYoukuThumb(final String imageUri) {
        // Only plain http URIs with exactly this prefix are treated as playlists.
        return imageUri.startsWith("http://v.youku.com/player/getPlayList/VideoIDS/");
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return isYoukuThumb(imageUri) ? getStreamFromYouKuThumb(imageUri, extra) : super.getStreamFromNetwork(imageUri,extra);
    }
    
    private InputStream getStreamFromYouKuThumb(String imageUri, Object extra) throws IOException{
    	String thumbUri = null;
    	JSONObject jsonObj = SimpleHttpClient.getJSON(imageUri);
		if(jsonObj != null){
    		try {
                JSONArray playListArray = jsonObj.getJSONArray("data");

                if (playListArray.length() != 0) {
                	JSONObject logoObject = playListArray.getJSONObject(0);
                	thumbUri = logoObject.getString("logo");
                }

            } catch (Exception e) {
            	e.printStackTrace();
            	// JSON errors become an IOException, so the image loader handles them as a failed
            	// download.
            	throw new IOException();
            }
    		
    	}

    	// getStream picks its loader by the URI's scheme, so the logo URL is downloaded like any
    	// other image.
    	return super.getStream(thumbUri, extra);
    }

}
