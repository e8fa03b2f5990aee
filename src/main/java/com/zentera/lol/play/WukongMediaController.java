/*
 * Adds nothing to MediaController; useFastForward chooses whether rewind and fast-forward buttons
 * appear.
 */
package com.zentera.lol.play;

import android.content.Context;
import android.widget.MediaController;

public class WukongMediaController extends MediaController {

	public WukongMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}
}
