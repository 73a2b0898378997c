/*
 * Click handler for the SMS-failure screen: it puts the EXIT constant under "result" in an Intent,
 * sets result code 2000 (the cancel and exit handlers use 3000) and finishes.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class SmsFailedCloseListener implements OnClickListener {

	private UnicomSMSFaildActivity activity;
	
	SmsFailedCloseListener(UnicomSMSFaildActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("result", UnicomWoOpenPaymentMainActivity.EXIT);
		activity.setResult(2000, intent);
		activity.finish();
	}

}
