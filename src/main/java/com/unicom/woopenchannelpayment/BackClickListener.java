/*
 * Handles the back button on the payment screen. It returns result code 1000 with resultCode 1 and
 * the localized unicom_no_payment_return text, then finishes the activity without paying.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;

import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

final class BackClickListener implements View.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity;

	BackClickListener(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}
	public final void onClick(View v) {
		
		Intent backData = new Intent();
		backData.putExtra("resultCode", 1);
		backData.putExtra("resultStr", activity.getResources()
				.getString(ResourceTool.GetResourceId(activity, "unicom_no_payment_return", "string")));
		activity.setResult(1000, backData);
		activity.finish();
		
	}

}
