/*
 * Caches typefaces loaded from assets by file name, so each font file is read once per process.
 */
package util;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces from the app's assets, loaded once per file name.
 */
public class FontUtils {

	private static Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public static Typeface getTypeface(Context context, String name) {
		Typeface typeface = typefaces.get(name);
		// A miss loads the asset and stores it; nothing in this class ever removes an entry.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), name);
			typefaces.put(name, typeface);
		}
		return typeface;
	}
}
