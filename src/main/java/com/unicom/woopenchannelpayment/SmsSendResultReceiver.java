/*
 * Receives the SMS sent-status broadcast for the static payment flow. The sendFinished flag,
 * shared with PaymentTimeoutTask, lets only the first outcome act. A successful send resets
 * retryCount and schedules code 2, the result query, after 2 seconds. Any other result code
 * reports code 1 with arg1 1008.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class SmsSendResultReceiver extends BroadcastReceiver {


	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int resultCode = getResultCode();
		if (action.equals("lab.sodino.sms.send")){
			if (resultCode == Activity.RESULT_OK){
				if (UnicomWoOpenPayment.sendFinished == false){
					UnicomWoOpenPayment.sendFinished = true;
					UnicomWoOpenPayment.retryCount = 0;
					UnicomWoOpenPayment.handler.sendEmptyMessageDelayed(2, 2000L);
				}
			}else {
				if (UnicomWoOpenPayment.sendFinished == false){
					UnicomWoOpenPayment.sendFinished = true;
					Message m = new Message();
					m.what = 1;
					m.arg1 = 1008;
					m.obj = "短信发送失败";
					UnicomWoOpenPayment.handler.sendMessage(m);
				}
			}
			try{
				// The receiver unregisters itself after any matching broadcast; the catch absorbs
				// the exception unregisterReceiver throws when the receiver is not registered.
				UnicomWoOpenPayment.activity.unregisterReceiver(UnicomWoOpenPayment.smsReceiver);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
