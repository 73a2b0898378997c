/*
 * Drives the payment screen's flow on the handler's thread. Worker runnables and the SMS path post
 * message codes here. Each case either updates the UI of the owning
 * UnicomWoOpenPaymentMainActivity, calls one of its parse methods, or fills the activity's request
 * JSON and signature fields and then starts a worker thread. Because queryJson/querySign and
 * payJson/paySign are assigned before that thread starts, the runnable sees the values just built.
 * A successful SMS payment also adds the charged amount to per-day and per-month totals kept in
 * shared data.
 */
package com.unicom.woopenchannelpayment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;
import com.unicom.woopenchannelpayment.utiltools.UiFunctions;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

final class ActivityMessageHandler extends Handler {
	
	/**
	 * The activity whose dialogs, request fields and runnables every case reads and writes; the
	 * constructor sets it once.
	 */
	private UnicomWoOpenPaymentMainActivity activity;

	ActivityMessageHandler(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {

		super.handleMessage(msg);
		switch (msg.what) {
		case ActivityMessageHandler.SMS_SEND_SUCCESS:
			if(activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			// Records the payment date as the year, Calendar.MONTH (zero-based) and day of month
			// joined without padding; pay_month is the year-plus-month prefix of pay_day.
			Calendar cal = Calendar.getInstance();
			int u_year = cal.get(Calendar.YEAR);
			int u_month = cal.get(Calendar.MONTH);
			int u_day = cal.get(Calendar.DATE);
			String u_yearStr = String.valueOf(u_year);
			String u_monthStr = u_yearStr + u_month;
			String u_dayStr = u_monthStr + u_day;
			ResourceTool.setShareData(activity, "pay_day", u_dayStr);
			ResourceTool.setShareData(activity, "pay_month", u_monthStr);

			int u_payed_month_money = ResourceTool.getIntShareData(activity,
					"payed_month_money");
			int u_payed_day_money = ResourceTool.getIntShareData(activity,
					"payed_day_money");

			// activity.money is a decimal string in the main unit, converted to hundredths and
			// truncated, e.g. a stored 500 plus money "1.5" gives 650. Text that is not a number
			// makes Float.valueOf throw NumberFormatException here.
			int u_month_money = (int) (u_payed_month_money + (Float
					.valueOf(activity.money) * 100));
			int u_day_money = (int) (u_payed_day_money + (Float
					.valueOf(activity.money) * 100));

			ResourceTool.setIntShareData(activity, "payed_month_money", u_month_money);
			ResourceTool.setIntShareData(activity, "payed_day_money", u_day_money);
			Intent successResultIntent = new Intent(activity,
					UnicomSMSSuccessActivity.class);
			// The success screen receives the charged amount, and its result comes back to the
			// activity under SUCCESS_REQUESTCODE.
			successResultIntent.putExtra("costMoney", activity.money);
			activity.startActivityForResult(successResultIntent,
					UnicomWoOpenPaymentMainActivity.SUCCESS_REQUESTCODE);
			break;
		case ActivityMessageHandler.SMS_SEND_FAILD:
			if(activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			Intent faildResultIntent = new Intent(activity,
					UnicomSMSFaildActivity.class);
			// String.valueOf turns a null obj into the text "null" instead of throwing.
			faildResultIntent.putExtra("resultDescription",
					String.valueOf(msg.obj));
			activity.startActivityForResult(faildResultIntent,
					UnicomWoOpenPaymentMainActivity.FAILD_REQUESTCODE);
			break;

		case ActivityMessageHandler.SMS_RECEIVE_TIMEOUT:
			if(activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			String timeOutStr = activity.getString(ResourceTool.GetResourceId(activity,
					"unicom_sms_timeout", "string"));
			activity.showError(timeOutStr);
			break;
		case ActivityMessageHandler.PAY_REQUEST_SUCCESS:
			activity.parseCheckResult(String.valueOf(msg.obj));
			break;

		case ActivityMessageHandler.REQUEST_PAY:
			activity.sendPaySms();
			break;
		case ActivityMessageHandler.PAY_REQUEST_FAILED:
			// Unlike the other cases, this one checks progressDialog for null before dismissing
			// it.
			if (activity.progressDialog != null) {
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
			}
			String errorResult = String.valueOf(msg.obj);
			UiFunctions.exitDialog(activity, errorResult, AlertDialog.THEME_TRADITIONAL);
			break;
		case ActivityMessageHandler.QUERY_PAY_RESULT:
			// Each query attempt increments retryCount before the request is built.
			activity.retryCount++;
			activity.queryJson = new JSONObject();
			try {
				activity.queryJson.put("sdkVersion", "1");
				activity.queryJson.put("msg", activity.merchantOrderNo);
				// The signature input is "1" + order number, the same sdkVersion and msg values
				// placed in queryJson.
				activity.querySign = PurSecurityIF
						.getSignByChannel("1" + activity.merchantOrderNo);
				// queryRunnable is started only after queryJson and querySign are assigned for
				// this attempt.
				new Thread(activity.queryRunnable).start();
			} catch (JSONException e) {
				e.printStackTrace();
		        String errorStr= activity.getString(ResourceTool.GetResourceId(activity, "unicom_parameter_error", "string"));
				activity.showError(errorStr);
			}
			break;

		case ActivityMessageHandler.SEND_PAY_REQUEST:
			activity.payJson = new JSONObject();
			try {
				activity.payJson.put("sdkVersion", "1");
				activity.payJson.put("msg", activity.merchantOrderNo);
				activity.payJson.put("mobile", UnicomWoOpenPaymentMainActivity.phonenumber);
				activity.payJson.put("imsi",
						PhoneBaseUtil.getSubscriberId(activity));
				activity.payJson.put("imei",
						PhoneBaseUtil.getDeviceId(activity));
				activity.payJson.put("appName", activity.appName);
				activity.payJson.put("productName", activity.product);
				activity.payJson.put("price", activity.money);
				activity.payJson.put("sdkPage", "0");

				// The signed string joins the same values in the order they were put into payJson
				// and ends with the sdkPage value "0", so adding or reordering a field means
				// changing both in step.
				activity.paySign = PurSecurityIF.getSignByChannel("1"
						+ activity.merchantOrderNo + UnicomWoOpenPaymentMainActivity.phonenumber
						+ PhoneBaseUtil.getSubscriberId(activity)
						+ PhoneBaseUtil.getDeviceId(activity)
						+ activity.appName + activity.product + activity.money
						+ "0");

				new Thread(activity.startPayRunnable).start();
			} catch (JSONException e) {
				e.printStackTrace();
				String errorStr = activity.getString(ResourceTool.GetResourceId(activity,
						"unicom_parameter_error", "string"));
				activity.showError(errorStr);
			}
			break;

		case ActivityMessageHandler.WAIT_MSG_REQUEST_SUCCESS:
			activity.parsePayResult(String.valueOf(msg.obj));
			break;
		// Code 9 is posted by ActivityQueryRequestTask with the raw query response text.
		case ActivityMessageHandler.PAY_WAIT_MSG_REQUEST_SUCCESS:
			activity.parseQueryResult(String.valueOf(msg.obj));
			break;
		default:
			break;
		}
	}

	/** 发送短信成功 */
	static final int SMS_SEND_SUCCESS = 0;
	/** 发送短信失败 */
	static final int SMS_SEND_FAILD = 1;
	/** 订购信息发送内容超时 */
	static final int SMS_RECEIVE_TIMEOUT = 2;
	/** 首次请求支付服务器的返回结果 */
	static final int PAY_REQUEST_SUCCESS = 3;
	/** 发起短信支付 */
	static final int REQUEST_PAY = 4;
	/** 向支付服务器发送请求返回失败 */
	static final int PAY_REQUEST_FAILED = 5;
	/** 向支付服务器查询支付结果 */
	static final int QUERY_PAY_RESULT = 6;
	/** 向支付服务器发送支付请求 */
	static final int SEND_PAY_REQUEST = 7;
	/** 向支付服务器发送请求获取返回结果成功 */
	static final int WAIT_MSG_REQUEST_SUCCESS = 8;
	/** 查询时的获取返回结果 */
	static final int PAY_WAIT_MSG_REQUEST_SUCCESS = 9;
}
