package util;

import android.content.res.Resources;

/**
 * Reads the system display metrics, so it needs no Context.
 */
public class DisplayUtils {

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
