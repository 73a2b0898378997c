/*
 * Posts UnicomWoOpenPayment.payJson with requestSign under interface code 3002 and sends the
 * response body, or "" on failure, to UnicomWoOpenPayment.handler as message 6.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.DataTool;
import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

final class PayTask implements Runnable {

	@Override
	public final void run() {
		// This starts the step timer and, if the flow timer is still 0, the flow timer too.
		DataTool.writeStartLog("1008 开始支付请求");
		String jsonResultStr = HttpUtil.SendHttpPost("http://203.0.113.1:11220/woPlatformPaySDKT/channelPayment.do", 
				"3002", UnicomWoOpenPayment.payJson.toString(),
				UnicomWoOpenPayment.requestSign
					);
		Message m = new Message();
		m.what = 6;
		m.obj = jsonResultStr;
		UnicomWoOpenPayment.handler.sendMessage(m);
	}
}
