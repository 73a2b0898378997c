/*
 * Converts dip to pixels, rounding to the nearest pixel. For example, 5 dip at density 2.75 gives
 * 13.75 + 0.5 = 14.25, which truncates to 14.
 */
package com.unicom.woopenchannelpayment.utiltools;

import android.content.Context;

public class DensityUtil {

	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
