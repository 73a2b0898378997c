/*
 * Posts UnicomWoOpenPayment.payResultJson with payResultSign under interface code 3003. It then
 * hands the response body, or "" on any failure, to UnicomWoOpenPayment.handler as message 7.
 * Those static fields are read when run() executes, so they must be set before the task runs.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

final class PayResultTask implements Runnable {

	@Override
	public final void run() {
		String jsonResultStr = HttpUtil.SendHttpPost(
							"http://203.0.113.1:11220/woPlatformPaySDKT/channelPayment.do", 
								"3003", UnicomWoOpenPayment.payResultJson.toString(), 
									UnicomWoOpenPayment.payResultSign);
		Message m = new Message();
		m.what = 7;
		m.obj = jsonResultStr;
		UnicomWoOpenPayment.handler.sendMessage(m);
	}

}
