/*
 * Runs an SMS-based payment: pay() checks the payment code, network, SIM operator and stored daily
 * and monthly spending limits. It then either sends a signed, fixed-width payment SMS or, if a
 * phone number saved by an earlier query is still valid for the same IMSI, starts a background
 * request task. The three handle*Response methods parse the signed JSON replies from the request,
 * payment and result-query tasks and report to the shared handler. All state lives in static
 * fields, so one pay() call overwrites the activity, listener and order data of the previous one.
 * A message with what 1 carries a result code in arg1 and its text in obj.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.DataTool;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UnicomWoOpenPayment {

	/**
	 * Set on each pay() call and read by the response handlers and background tasks, so only one
	 * payment can be in progress at a time.
	 */
	static Activity activity;
	static UnicomWoOpenPaymentListener listener;
	
	private static String payMessage = "";
	static String orderNo = "";
	private static String serviceNumber = "";
	// 支付的金额
	static String money = "";
	// 应用名称
	static String appName = "";
	// 商品
	static String product;
	static String phoneNumber = "";
	
	// 短信发送结果接收器
	static SmsSendResultReceiver smsReceiver;
	// 短信是否发送完毕
	static boolean sendFinished = false;
	// 短信发送是否超时
	static boolean isTimeOut = false;
	// 发送的短信是否确认送达
	static boolean deliveryFinished = false;
	static String signature = "";
	static String data = "";
	
	/**
	 * Compared against 5 by the result-query handler to decide between another delayed query
	 * (message 2) and failure code 1013; nothing in this file increments it.
	 */
	static int retryCount = 0;
	
	static JSONObject payRequestJson;
	static String requestSign;
	static JSONObject payJson;
	static String cachedSign;
	static JSONObject payResultJson;
	static String payResultSign;
	
	/**
	 * Every outcome after the first two checks in pay() goes through this handler as a Message
	 * rather than a direct listener call.
	 */
	static Handler handler = new PayMessageHandler();
	
	/**
	 * 短信支付
	 * @param activity
	 * @param params 支付信息集
	 * <li>payMessage：String类型，支付资源码，不能为空</li>
	 * <li>money：String类型，支付金额，单位为“元”，不能为空</li>
	 * <li>appName：String类型，传入应用名称，不能为空</li>
	 * <li>product：String类型，传入商品，不能为空</li>
	 * @param l 支付结果回调监听器
	 */
	public static void pay(Activity activity, Map params, UnicomWoOpenPaymentListener l) {
		// Missing map entries become the four-character string "null" through String.valueOf, so a
		// missing money value fails later with 1006 and not here.
		UnicomWoOpenPayment.activity = activity;
		UnicomWoOpenPayment.listener = l;
		payMessage = String.valueOf(params.get("payMessage"));
		money = String.valueOf(params.get("money"));
		appName = String.valueOf(params.get("appName"));
		product = String.valueOf(params.get("product"));
		// Needs exactly three '#'-separated parts; "A#B#C" gives order number A and SMS
		// destination B, with the third part unused. Java's split drops trailing empty strings, so
		// "A#B#" has two parts and is reported as 1010.
		String[] arrays = payMessage.split("#");
		if(arrays.length != 3) {
			// 支付资源码错误
			listener.pay(1010, "支付资源码错误");
			return;
		} else {
			orderNo = arrays[0];
			serviceNumber = arrays[1];
		}
		// 判断网络是否可用
		if (!PhoneBaseUtil.isConnectingToInternet(UnicomWoOpenPayment.activity)) {
			// 网络状态不可用，请检查是否连接网络
			listener.pay(1014, "网络状态不可用，请检查是否连接网络");
			return;
		}	
		// 日限额
		int dayQuota = DataTool.getIntShareData(activity, "day_quota");
		// 月限额
		int monthQuota;
		
		// Stored limits are in hundredths of the money unit, so the default 5000 and 20000 equal
		// 50 and 200. A stored 0 counts as unset and is replaced.
		if(dayQuota == 0) {
			DataTool.setIntShareData(activity, "day_quota", 5000);
		}
		monthQuota = DataTool.getIntShareData(activity, "month_quota");
		if(monthQuota == 0) {
			DataTool.setIntShareData(activity, "month_quota", 20000);
		}
		
		Message msg;
		TelephonyManager manager;
		String simOperator;
		manager = (TelephonyManager) UnicomWoOpenPayment.activity.getSystemService(Context.TELEPHONY_SERVICE);
		simOperator = manager.getSimOperator();
		// A null operator string leads to code 1003 in the outer else branch.
		if (simOperator != null) {
			// 46001或46006为联通
			if (!("46001".equals(simOperator) || "46006".equals(simOperator))) {
				// 非联通SIM卡
				msg = new Message();
				msg.what = 1;
				msg.arg1 = 1002;
				msg.obj = "非联通SIM卡，不能进行支付";
				handler.sendMessage(msg);
				return;
			} else {
				try {
					// 单笔支付超出五十元
					if (Float.valueOf(money) > 50) {
						msg = new Message();
						msg.what = 1;
						msg.arg1 = 1004;
						msg.obj = "超出日限额";
						handler.sendMessage(msg);
						return;
					}
				} catch (NumberFormatException e) {
					// 传入金额错误
					e.printStackTrace();
					msg = new Message();
					msg.what = 1;
					msg.arg1 = 1006;
					msg.obj = "传入金额错误";
					handler.sendMessage(msg);
					return;
				}
				// 本月已支付金额
				int payedMonthMoney;
				// 本日已支付金额
				int payedDayMoney;
				// 获取当前日期
				Calendar ca = Calendar.getInstance();
				// 获取年
				int year = ca.get(Calendar.YEAR);
				// 获取月份
				int month = ca.get(Calendar.MONTH);
				// 获取天
				int day = ca.get(Calendar.DAY_OF_MONTH);
				// The keys join the year, the zero-based Calendar month and the day with no
				// separator; the day key starts with the month key.
				String monthString = String.valueOf(year) + month;
				String dayString = monthString + day;
				// 保存的月份
				String payMonth;
				// 保存的日期
				String payDay;
				payMonth = ResourceTool.getShareData(UnicomWoOpenPayment.activity, "pay_month");
				// The stored totals count only if the saved month matches; otherwise both the
				// monthly and daily totals are reset to 0 and no quota check is done.
				if (payMonth.equals(monthString)) {
					payedMonthMoney = ResourceTool.getIntShareData(UnicomWoOpenPayment.activity, "payed_month_money");
					monthQuota = ResourceTool.getIntShareData(UnicomWoOpenPayment.activity, "month_quota");
					// Money is scaled by 100 to match the stored units: with 4000 already paid and
					// money "12.5", 4000 + 1250 = 5250, which is over a 5000 limit.
					if((int) (payedMonthMoney + Float.valueOf(money) * 100) > monthQuota) {
						// 超出月限额
						msg = new Message();
						msg.what = 1;
						msg.arg1 = 1005;
						msg.obj = "超出月限额";
						handler.sendMessage(msg);
						return;
					}
					payDay = ResourceTool.getShareData(UnicomWoOpenPayment.activity, "pay_day");
					// Same check as above against the daily total, done only when the saved day
					// matches; a new day within the same month resets just the daily total.
					if (payDay.equals(dayString)) {
						payedDayMoney = ResourceTool.getIntShareData(UnicomWoOpenPayment.activity, "payed_day_money");
						dayQuota = ResourceTool.getIntShareData(UnicomWoOpenPayment.activity, "day_quota");
						if((int) (payedDayMoney + Float.valueOf(money) * 100) > dayQuota) {
							// 超出日限额
							msg = new Message();
							msg.what = 1;
							msg.arg1 = 1004;
							msg.obj = "超出日限额";
							handler.sendMessage(msg);
							return;
						}
					} else {
						// 如果日期不同，则新的一天开始清零
						ResourceTool.setIntShareData(UnicomWoOpenPayment.activity, "payed_day_money", 0);
					}
				} else {
					// 如果月份不同，则新的一个月开始，月金额清零，同时把日金额清零
					ResourceTool.setIntShareData(UnicomWoOpenPayment.activity, "payed_month_money", 0);
					ResourceTool.setIntShareData(UnicomWoOpenPayment.activity, "payed_day_money", 0);
				}
				// An empty stored number means no earlier result query succeeded or failed, so the
				// SMS route is used.
				phoneNumber = DataTool.getShareData(UnicomWoOpenPayment.activity, "phone_number");
				// 如果没有存储本机号码，发送短信支付
				if("".equals(phoneNumber)) {
					sendPaymentSms();
				} else {
					// 有效期（单位为秒）
					long validityPeriod = DataTool.getIntShareData(UnicomWoOpenPayment.activity, "period_of_validity") * 1000L;
					// 最后支付时间
					long lastPayDate = DataTool.getLongShareData(UnicomWoOpenPayment.activity, "last_pay_date");
					// 当前时间
					long currentTime = System.currentTimeMillis();
					// 时间差
					long value = currentTime - lastPayDate;
					// The stored validity is in seconds and is converted to milliseconds: 3600
					// gives 3,600,000 ms. The SMS is sent again once more time has passed since
					// the last stored result.
					if(value > validityPeriod) {
						// 已经过期发送短信
						sendPaymentSms();
					} else {
						// 在有效期内，检查IMSI是否与上次支付时一致
						if(DataTool.getShareData(UnicomWoOpenPayment.activity, "imsi").equals(PhoneBaseUtil.getSubscriberId(UnicomWoOpenPayment.activity))) {
							// IMSI一致，发起支付请求
							payRequestJson  = new JSONObject();
							// The request is signed over the sdkVersion value "1" joined with the
							// UUID, matching the two fields put into the JSON, and the network
							// call runs on a new thread.
							String uuid;
							try {
								uuid = DataTool.getUUID();
								payRequestJson.put("sdkVersion", "1");
								payRequestJson.put("uuid", uuid);
								requestSign = PurSecurityIF.getSignByChannel("1" + uuid);
								new Thread(payRequestTask).start();
							} catch (JSONException e) {
								e.printStackTrace();
								// 参数传入错误
								msg = new Message();
								msg.what = 1;
								msg.arg1 = 1009;
								msg.obj = "参数传入错误";
								handler.sendMessage(msg);
								return;
							}
						} else {
							// IMSI已变化，发送短信
							sendPaymentSms();
						}
					}
				}
			}
		} else {
			// 获取SIM卡信息失败
			msg = new Message();
			msg.what = 1;
			msg.arg1 = 1003;
			msg.obj = "获取SIM卡信息失败";
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Registers a receiver only for the send action, at priority 1000. The sent and delivered
	 * PendingIntents both use request code 0 and no flags.
	 */
	static void sendPaymentSms() {
		// 发送短信
		smsReceiver = new SmsSendResultReceiver();
		IntentFilter intentFilter = new IntentFilter("lab.sodino.sms.send");
		intentFilter.setPriority(1000);
		activity.registerReceiver(smsReceiver, intentFilter);
		Intent sentIntent = new Intent("lab.sodino.sms.send");
		PendingIntent sendIntent = PendingIntent.getBroadcast(activity, 0, sentIntent, 0);
		
		Intent deliveryIntent = new Intent("lab.sodino.sms.delivery");
		PendingIntent deliveryPendingIntent = PendingIntent.getBroadcast(activity, 0, deliveryIntent, 0);
		
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(serviceNumber, null, buildSmsContent(), sendIntent, deliveryPendingIntent);
		
		// Both flags are cleared before the timeout thread starts, so that task begins with a
		// fresh state that the receivers later set through the setters at the end.
		sendFinished = false;
		deliveryFinished = false;
        new Thread(new PaymentTimeoutTask()).start();
	}
	
	// 支付请求任务
	private static Runnable payRequestTask = new PayRequestTask();
	
	static Runnable payResultTask = new PayResultTask();
	
	static Runnable payTask = new PayTask();
	
	/**
	 * Builds the SMS body: "20", then channel, order number, IMSI, IMEI and money, each
	 * left-padded with spaces to 3, 50, 15, 15 and 10 characters. Then come the payment channel
	 * "1" and a signature.
	 */
	private static String buildSmsContent() {
		String channel = "1";
		// Padding only lengthens; values longer than their width pass through untrimmed, which
		// shifts every later field.
		if(channel.length() < 3) {
			int length = 3 - channel.length();
			for(int i = 0; i < length; i++) {
				channel = " " + channel;
			}
		}
		String orderNo = UnicomWoOpenPayment.orderNo;
		if(orderNo.length() < 50) {
			int length = 50 - orderNo.length();
			for(int i = 0; i < length; i++) {
				orderNo = " " + orderNo;
			}
		}
		
		String imsi = PhoneBaseUtil.getSubscriberId(UnicomWoOpenPayment.activity);
		if(imsi.length() < 15) {
			int length = 15 - imsi.length();
			for(int i = 0; i < length; i++) {
				imsi = " " + imsi;
			}
		}
		
		String imei = PhoneBaseUtil.getDeviceId(UnicomWoOpenPayment.activity);
		if(imei.length() < 15) {
			int length = 15 - imei.length();
			for(int i = 0; i < length; i++) {
				imei = " " + imei;
			}
		}
		
		String payMoney = UnicomWoOpenPayment.money;
		if(payMoney.length() < 10) {
			int length = 10 - payMoney.length();
			for(int i = 0; i < length; i++) {
				payMoney = " " + payMoney;
			}
		}
		String payChannel = "1";
		// The signature covers the trimmed values, so padding spaces are not signed. For channel
		// "1" the signed text starts "201", while the body starts "20  1".
		String signValue = "20" + channel.trim() + orderNo.trim() + imsi.trim() + imei.trim() + payMoney.trim() + payChannel;
		String sign = PurSecurityIF.getSignByChannel(signValue);
		return "20" + channel + orderNo + imsi + imei + payMoney + payChannel + sign;
	}
	
	/**
	 * 解析支付请求的返回结果，校验签名后通知handler
	 */
	static void handlePayRequestResponse(String response) {
		// The reply's "data" field is itself a JSON string, parsed a second time to read the
		// result fields that the signature covers.
		JSONTokener tokener = new JSONTokener(response);
		Message msg;
		try {
			JSONObject responseJson = new JSONObject(tokener);
			String sign = responseJson.getString("signature");
			String dataString = responseJson.getString("data");
			JSONObject dataJson = (JSONObject) new JSONTokener(dataString).nextValue();
			String resultCode = dataJson.getString("resultCode");
			String resultDescription = dataJson.getString("resultDescription");
			// 校验返回数据的签名
			if(PurSecurityIF.getSignMd5Check(resultCode + resultDescription, sign)) {
				// With a valid signature, "0000" sends message 8; any other code is parsed as an
				// integer and passed on as the failure code.
				if("0000".equals(resultCode)) {
					handler.sendEmptyMessage(8);
					return;
				}
				msg = new Message();
				msg.what = 1;
				msg.arg1 = Integer.valueOf(resultCode);
				msg.obj = resultDescription;
				handler.sendMessage(msg);
				return;
			}
			// 验签失败
			msg = new Message();
			msg.what = 1;
			msg.arg1 = 1011;
			msg.obj = "验签失败";
			handler.sendMessage(msg);
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable replies send message 4 here, unlike the other two handlers, which report
			// 1012.
			handler.sendEmptyMessage(4);
			return;
		}
	}
	
	/**
	 * 解析支付的返回结果，记录日志并通知handler
	 */
	static void handlePayResponse(String response) {
		JSONTokener tokener = new JSONTokener(response);
		Message msg;
		try {
			JSONObject responseJson = new JSONObject(tokener);
			// Signature and data are kept in static fields, overwriting values from any earlier
			// reply.
			signature = responseJson.getString("signature");
			data = responseJson.getString("data");
			JSONObject dataJson = (JSONObject) new JSONTokener(data).nextValue();
			String resultCode = dataJson.getString("resultCode");
			String resultDescription = dataJson.getString("resultDescription");
			// 校验返回数据的签名
			if(PurSecurityIF.getSignMd5Check(resultCode + resultDescription, signature)) {
				if(resultCode.equals("0000")) {
					DataTool.writeEndLog("1008 支付请求成功");
					DataTool.writeAllEndLog();
					handler.sendEmptyMessage(0);
					return;
				}
				DataTool.writeEndLog("1008 支付请求失败");
				msg = new Message();
				msg.what = 1;
				msg.arg1 = Integer.valueOf(resultCode);
				msg.obj = resultDescription;
				handler.sendMessage(msg);
				return;
			}
			// 验签失败
			DataTool.writeEndLog("1008 支付请求失败");
			msg = new Message();
			msg.what = 1;
			msg.arg1 = 1011;
			msg.obj = "验签失败";
			handler.sendMessage(msg);
			return;
		} catch (JSONException e) {
			DataTool.writeEndLog("1008 支付请求失败");
			e.printStackTrace();
			// 网络连接失败
			msg = new Message();
			msg.what = 1;
			msg.arg1 = 1012;
			msg.obj = "网络连接失败";
			handler.sendMessage(msg);
			return;
		}
	}
	
	/**
	 * 解析支付结果查询的返回结果，成功或失败时保存本机号码和有效期，未出结果时重新查询
	 */
	static void handlePayResultResponse(String response) {
		// Handles the result query: success or failure is final and stored, and any other
		// payResult, or a parse error, schedules another query in 2 seconds until retryCount
		// reaches 5.
		JSONTokener tokener = new JSONTokener(response);
		Message msg;
		try {
			JSONObject responseJson = new JSONObject(tokener);
			signature = responseJson.getString("signature");
			data = responseJson.getString("data");
			JSONObject dataJson = (JSONObject) new JSONTokener(data).nextValue();
			String resultCode = dataJson.getString("resultCode");
			String resultDescription = dataJson.getString("resultDescription");
			String payResult = dataJson.getString("payResult");
			String payResultDesc = dataJson.getString("payResultDesc");
			String mobile = dataJson.getString("mobile");
			String validityTime = dataJson.getString("validityTime");
			// 校验返回数据的签名
			if(PurSecurityIF.getSignMd5Check(resultCode + resultDescription + payResult + payResultDesc + mobile + validityTime, signature)) {
				if(resultCode.equals("0000")) {
					// A final result saves the mobile number, the current IMSI, the validity in
					// seconds and the current time. A later pay() within that validity and with
					// the same IMSI then skips the SMS.
					if("0".equals(payResult)) {
						// 支付成功
						DataTool.writeEndLog("1008 支付请求成功");
						DataTool.writeAllEndLog();
						DataTool.setShareData(activity, "phone_number", mobile);
						DataTool.setShareData(activity, "imsi", PhoneBaseUtil.getSubscriberId(activity));
						DataTool.setIntShareData(activity, "period_of_validity", Integer.valueOf(validityTime));
						DataTool.setLongShareData(activity, "last_pay_date", System.currentTimeMillis());
						handler.sendEmptyMessage(0);
						return;
					}
					// A failed payment stores the same data, so the next pay() can also skip the
					// SMS; the listener receives -1 as its code.
					if("-1".equals(payResult)) {
						// 支付失败
						DataTool.writeEndLog("1008 支付请求失败," + payResultDesc);
						DataTool.writeAllEndLog();
						DataTool.setShareData(activity, "phone_number", mobile);
						DataTool.setShareData(activity, "imsi", PhoneBaseUtil.getSubscriberId(activity));
						DataTool.setIntShareData(activity, "period_of_validity", Integer.valueOf(validityTime));
						DataTool.setLongShareData(activity, "last_pay_date", System.currentTimeMillis());
						msg = new Message();
						msg.what = 1;
						msg.arg1 = Integer.valueOf(payResult);
						msg.obj = payResultDesc;
						handler.sendMessage(msg);
						return;
					}
					// 还没有支付结果，2秒后重新查询
					if(retryCount < 5) {
						// Sends message 2 after 2000 ms while retryCount is under 5; once it
						// reaches 5, failure 1013 is reported.
						handler.sendEmptyMessageDelayed(2, 2000L);
						return;
					}
					// 获取支付结果失败
					msg = new Message();
					msg.what = 1;
					msg.arg1 = 1013;
					msg.obj = "获取支付结果失败";
					handler.sendMessage(msg);
					return;
				}
				DataTool.writeEndLog("1008 支付请求失败");
				msg = new Message();
				msg.what = 1;
				msg.arg1 = Integer.valueOf(resultCode);
				msg.obj = resultDescription;
				handler.sendMessage(msg);
				return;
			}
			// 验签失败
			DataTool.writeEndLog("1008 支付请求失败");
			msg = new Message();
			msg.what = 1;
			msg.arg1 = 1011;
			msg.obj = "验签失败";
			handler.sendMessage(msg);
			return;
		} catch (JSONException e) {
			DataTool.writeEndLog("1008 支付请求失败");
			e.printStackTrace();
			// Parse failures use the same retry limit, reporting 1012 only once retries are used
			// up.
			if(retryCount < 5) {
				handler.sendEmptyMessageDelayed(2, 2000L);
			} else {
				// 网络连接失败
				msg = new Message();
				msg.what = 1;
				msg.arg1 = 1012;
				msg.obj = "网络连接失败";
				handler.sendMessage(msg);
			}
			return;
		}
	}
	
	/**
	 * Both setters ignore their argument and always set their flag to true.
	 */
	static void setDeliveryFinished(boolean finished) {
		deliveryFinished = true;
	}
	
	static void setSendFinished(boolean finished) {
		sendFinished = true;
	}
}
