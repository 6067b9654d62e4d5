/*
 * Converts dp and sp sizes to pixels from the display metrics.
 */
package com.calvalin.android.personas.util;

import android.content.res.Resources;

public final class Utils {
	private Utils() {
		// Empty constructor
	}

	public static float dp2px(Resources resources, float dp) {
		final float scale = resources.getDisplayMetrics().density;
		// The added 0.5 lets truncation round: 3 dp at density 1.5 gives 5.0, so 5.
		return dp * scale + 0.5f;
	}

	public static float sp2px(Resources resources, float sp){
		final float scale = resources.getDisplayMetrics().scaledDensity;
		return sp * scale;
	}
}
