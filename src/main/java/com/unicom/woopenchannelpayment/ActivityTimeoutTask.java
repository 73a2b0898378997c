/*
 * Waits 20 seconds on its own thread. If the activity has not set smsReceived by then, it marks
 * isTimeOut and posts SMS_RECEIVE_TIMEOUT; an interrupt ends the wait early.
 */
package com.unicom.woopenchannelpayment;

final class ActivityTimeoutTask implements Runnable {

	private UnicomWoOpenPaymentMainActivity activity;

	ActivityTimeoutTask(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(20000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!activity.smsReceived) {
			activity.isTimeOut = true;
			activity.handler.sendEmptyMessage(ActivityMessageHandler.SMS_RECEIVE_TIMEOUT);
		}
	}
}
