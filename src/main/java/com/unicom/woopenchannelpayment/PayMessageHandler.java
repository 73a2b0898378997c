/*
 * Handles messages for the static UnicomWoOpenPayment flow, which keeps its state in static fields
 * and reports outcomes through UnicomWoOpenPayment.listener.pay(code, text). Code 0 adds the
 * payment to the shared-data day and month totals and reports code 0. Code 1 reports arg1 and the
 * obj text as a failure. Codes 2 and 8 build a signed JSON request and start payResultTask or
 * payTask. Code 4 sends the payment SMS. Codes 5 to 7 pass server response text to the matching
 * handle method. JSON errors come back as code 1 with arg1 1009.
 */
package com.unicom.woopenchannelpayment;

import android.os.Handler;
import android.os.Message;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

final class PayMessageHandler extends Handler {

	@Override
	public final  void handleMessage(Message msg) {
		super.handleMessage(msg);
		//支付成功
		if (msg.what == 0){
			// Same date bookkeeping as the activity handler: the year, zero-based Calendar.MONTH
			// and day of month joined without padding.
			Calendar cal = Calendar.getInstance();
		    int u_year = cal.get(Calendar.YEAR);
			int u_month = cal.get(Calendar.MONTH);
			int u_day = cal.get(Calendar.DATE);
			String u_yearMonthStr = String.valueOf(u_year)+
					 				String.valueOf(u_month);
			String u_dayStr = u_yearMonthStr + u_day;
			ResourceTool.setShareData(UnicomWoOpenPayment.activity, "pay_day", u_dayStr);
			ResourceTool.setShareData(UnicomWoOpenPayment.activity, "pay_month", u_yearMonthStr);
					
			int u_payed_month_money =
					ResourceTool.getIntShareData(UnicomWoOpenPayment.activity, "payed_month_money");
			int u_payed_day_money = 
					ResourceTool.getIntShareData(UnicomWoOpenPayment.activity, "payed_day_money");
					
					
			// money is converted to hundredths and truncated, e.g. "2.5" adds 250 to each total.
			int u_month_money = (int) (u_payed_month_money +
									(Float.valueOf(UnicomWoOpenPayment.money)*100)
										);
			int u_day_money=(int)(u_payed_day_money+
									(Float.valueOf(UnicomWoOpenPayment.money)*100));
					
			ResourceTool.setIntShareData(UnicomWoOpenPayment.activity, "payed_month_money", u_month_money);
			ResourceTool.setIntShareData(UnicomWoOpenPayment.activity, "payed_day_money", u_day_money);
					
			UnicomWoOpenPayment.listener.pay(0, "");
		}else if(msg.what == 1){
			UnicomWoOpenPayment.listener.pay(msg.arg1, String.valueOf(msg.obj));
		}else if (msg.what == 2){
			// 短信已发出，查询支付结果
			UnicomWoOpenPayment.retryCount++;
			// Code 2 is posted 2 seconds after SmsSendResultReceiver sees a successful send.
			// payResultJson and payResultSign are set before payResultTask starts, so the thread
			// gets this attempt's values.
			UnicomWoOpenPayment.payResultJson = new JSONObject();
			try {
				UnicomWoOpenPayment.payResultJson.put("sdkVersion", "1");
				UnicomWoOpenPayment.payResultJson.put("msg", UnicomWoOpenPayment.orderNo);
				UnicomWoOpenPayment.payResultSign = PurSecurityIF.getSignByChannel(
							"1"+
							UnicomWoOpenPayment.orderNo
								);
				new Thread(UnicomWoOpenPayment.payResultTask).start();
			} catch (JSONException e) {
				e.printStackTrace();
				// Failures are posted back to this handler as code 1 instead of being reported
				// directly, so the listener is called on a later pass.
				Message m = new Message();
				m.what = 1;
				m.arg1 = 1009;
				m.obj = "参数传入错误";
				UnicomWoOpenPayment.handler.sendMessage(m);
			}
		}
		
		else if (msg.what == 4){
			UnicomWoOpenPayment.sendPaymentSms();
		}else if (msg.what == 5){
			UnicomWoOpenPayment.handlePayRequestResponse(String.valueOf(msg.obj));
		}else if (msg.what == 6){
			UnicomWoOpenPayment.handlePayResponse(String.valueOf(msg.obj));
		}else if (msg.what == 7){
			UnicomWoOpenPayment.handlePayResultResponse(String.valueOf(msg.obj));
		}
		
		else if (msg.what == 8){
			UnicomWoOpenPayment.payJson = new JSONObject();
			try {
				UnicomWoOpenPayment.payJson.put("sdkVersion", "1");
				UnicomWoOpenPayment.payJson.put("msg", UnicomWoOpenPayment.orderNo);
				UnicomWoOpenPayment.payJson.put("mobile", UnicomWoOpenPayment.phoneNumber);
				UnicomWoOpenPayment.payJson.put("imsi", PhoneBaseUtil.getSubscriberId(UnicomWoOpenPayment.activity));
				UnicomWoOpenPayment.payJson.put("imei", PhoneBaseUtil.getDeviceId(UnicomWoOpenPayment.activity));
				UnicomWoOpenPayment.payJson.put("appName", UnicomWoOpenPayment.appName);
				UnicomWoOpenPayment.payJson.put("productName", UnicomWoOpenPayment.product);
				UnicomWoOpenPayment.payJson.put("price", UnicomWoOpenPayment.money);
				// sdkPage is "1" here, where the activity flow sends "0", and the signed string
				// below ends with the same value.
				UnicomWoOpenPayment.payJson.put("sdkPage", "1");
				
				UnicomWoOpenPayment.requestSign = PurSecurityIF.getSignByChannel(
						"1"+
						UnicomWoOpenPayment.orderNo+
						UnicomWoOpenPayment.phoneNumber+
						PhoneBaseUtil.getSubscriberId(UnicomWoOpenPayment.activity)+
						PhoneBaseUtil.getDeviceId(UnicomWoOpenPayment.activity)+
						UnicomWoOpenPayment.appName+
						UnicomWoOpenPayment.product+
						UnicomWoOpenPayment.money+
						"1"
				);
				
				// payTask is started only after payJson and requestSign are assigned.
				new Thread(UnicomWoOpenPayment.payTask).start();
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				m.arg1 = 1009;
				m.obj = "参数传入错误";
				UnicomWoOpenPayment.handler.sendMessage(m);
			}
		}
	}
}
