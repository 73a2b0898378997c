/*
 * Looks up resource ids by name in the app's own package, and passes the share-data calls through
 * to DataTool, so both classes read and write the same preferences file.
 */
package com.unicom.woopenchannelpayment.utiltools;

import android.content.Context;

public class ResourceTool {

	public static int GetResourceId(Context context, String name, String type) {
		// getIdentifier returns 0 when the package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getShareData(Context context, String key) {
		return DataTool.getShareData(context, key);
	}

	public static void setShareData(Context context, String key, String value) {
		DataTool.setShareData(context, key, value);
	}

	public static int getIntShareData(Context context, String key) {
		return DataTool.getIntShareData(context, key);
	}

	public static void setIntShareData(Context context, String key, int value) {
		DataTool.setIntShareData(context, key, value);
	}
}
