/*
 * Keeps the payment data in one private SharedPreferences file and times the payment steps in the
 * log. The getters return "", 0 or 0L for a missing key. The setters use commit(), which writes
 * synchronously, so a read right after a write sees the new value. writeStartLog starts a step
 * and, while softStartTime is still 0, the whole flow too. writeEndLog and writeAllEndLog report
 * elapsed time against those two static stamps, which all callers share.
 */
package com.unicom.woopenchannelpayment.utiltools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class DataTool {

	private static final String TAG = "UnicomWoOpenPayment";
	// 支付数据保存的文件名
	private static final String SHARE_NAME = "unicom_woopen_payment";
	// 整个支付流程的开始时间
	public static long softStartTime = 0;
	// 当前步骤的开始时间
	private static long stepStartTime = 0;

	private static SharedPreferences getShare(Context context) {
		return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}

	public static String getShareData(Context context, String key) {
		return getShare(context).getString(key, "");
	}

	public static void setShareData(Context context, String key, String value) {
		getShare(context).edit().putString(key, value).commit();
	}

	public static int getIntShareData(Context context, String key) {
		return getShare(context).getInt(key, 0);
	}

	public static void setIntShareData(Context context, String key, int value) {
		getShare(context).edit().putInt(key, value).commit();
	}

	public static long getLongShareData(Context context, String key) {
		return getShare(context).getLong(key, 0L);
	}

	public static void setLongShareData(Context context, String key, long value) {
		getShare(context).edit().putLong(key, value).commit();
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static void writeStartLog(String step) {
		stepStartTime = System.currentTimeMillis();
		if (softStartTime == 0) {
			softStartTime = stepStartTime;
		}
		Log.i(TAG, step);
	}

	/**
	 * Example: if the flow started at 400 and this step at 1000, a call at 1250 logs
	 * "本步耗时250ms，累计850ms".
	 */
	public static void writeEndLog(String step) {
		long now = System.currentTimeMillis();
		Log.i(TAG, step + "，本步耗时" + (now - stepStartTime) + "ms，累计" + (now - softStartTime) + "ms");
	}

	public static void writeAllEndLog() {
		Log.i(TAG, "支付流程结束，总耗时" + (System.currentTimeMillis() - softStartTime) + "ms");
	}
}
