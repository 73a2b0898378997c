/*
 * After a 20-second wait, reports a timeout as failure code 1 with arg1 1007, unless
 * SmsSendResultReceiver has already set sendFinished.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

final class PaymentTimeoutTask implements Runnable {

	@Override
	public final void run() {
		try {
			Thread.sleep(20000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!UnicomWoOpenPayment.sendFinished){
			UnicomWoOpenPayment.isTimeOut = true;
			Message m = new Message();
			m.what = 1;
			m.arg1 = 1007;
			m.obj = "支付请求发送超时";
			UnicomWoOpenPayment.handler.sendMessage(m);
		}
	}
}
