/*
 * Click handler for the SMS-success screen: it puts the EXIT constant under "result" in a new
 * Intent, sets result code 3000 on the activity and finishes it.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class SmsSuccessExitListener implements OnClickListener {

	private UnicomSMSSuccessActivity activity;
	
	SmsSuccessExitListener(UnicomSMSSuccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("result", UnicomWoOpenPaymentMainActivity.EXIT);
		activity.setResult(3000, intent);
		activity.finish();
	}

}
