/*
 * Shared integer codes for a progress-cancel and for RSS parse outcomes, plus a first-launch
 * preference key whose default is true.
 */
package com.zentera.lol;

public class Constants {
	public static final int CANCLE_PROGRESS_DIALOG = 1;
	public static final int MISS_RSS_PARSED = 2;
	public static final int RESULT_IS_NULL = 3;
	public static final int NO_RESULT_RETURN = 4;
	public static final String IS_FIRST_LAUNCH = "isfirstlaunch";
	public static final boolean IS_FIRST_LAUNCH_DEFAULT = true;
}
