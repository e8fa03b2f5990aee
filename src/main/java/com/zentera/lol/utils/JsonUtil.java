package com.zentera.lol.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class JsonUtil {
	/**
	 * The text of an asset file, or null when it can't be read.
	 */
	public static String getJson(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				// Closed even when reading fails; that IOException still reaches the catch below.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
