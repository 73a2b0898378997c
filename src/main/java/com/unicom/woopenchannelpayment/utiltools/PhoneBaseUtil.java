/*
 * Reads connectivity and SIM identity through the system services. A missing IMSI or IMEI becomes
 * "", so callers can use the value as a string without a null check.
 */
package com.unicom.woopenchannelpayment.utiltools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class PhoneBaseUtil {

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null and this returns false; the
		// tests use that to reach the no-network refusal.
		return info != null && info.isConnected();
	}

	// 获取IMSI，取不到时返回空串
	public static String getSubscriberId(Context context) {
		String imsi = getTelephonyManager(context).getSubscriberId();
		return imsi == null ? "" : imsi;
	}

	// 获取IMEI，取不到时返回空串
	public static String getDeviceId(Context context) {
		String imei = getTelephonyManager(context).getDeviceId();
		return imei == null ? "" : imei;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
