/*
 * Worker-thread body that posts payRequestJson and requestSign with code "3001" and sends the
 * response text to UnicomWoOpenPayment.handler as code 5, which handlePayRequestResponse
 * processes.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

final class PayRequestTask implements Runnable {

	@Override
	public final void run() {
		String jsonResultStr = HttpUtil.SendHttpPost("http://203.0.113.1:11220/woPlatformPaySDKT/channelPayment.do",
				"3001", UnicomWoOpenPayment.payRequestJson.toString(), UnicomWoOpenPayment.requestSign);
		Message m = new Message();
		m.what = 5;
		m.obj = jsonResultStr;
		UnicomWoOpenPayment.handler.sendMessage(m);
	}
}
