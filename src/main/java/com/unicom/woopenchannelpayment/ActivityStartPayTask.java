/*
 * A Runnable that only calls the activity's sendPayRequest, so that call runs on whatever thread
 * executes it.
 */
package com.unicom.woopenchannelpayment;

final class ActivityStartPayTask implements Runnable {

	private UnicomWoOpenPaymentMainActivity activity;

	ActivityStartPayTask(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		
		activity.sendPayRequest();
		
	}
}
