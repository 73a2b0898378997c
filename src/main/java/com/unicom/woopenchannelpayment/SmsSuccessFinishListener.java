/*
 * Click handler for the SMS-success screen that only finishes the activity, with no result Intent
 * or result code set.
 */
package com.unicom.woopenchannelpayment;

import android.view.View;
import android.view.View.OnClickListener;

final class SmsSuccessFinishListener implements OnClickListener {

	private UnicomSMSSuccessActivity activity;
	
	SmsSuccessFinishListener(UnicomSMSSuccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.finish();
	}

}
