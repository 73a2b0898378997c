/*
 * Handles a dialog button by dismissing the dialog and ending the payment screen with result code
 * 1000. Unlike the click listeners, it puts the no-payment text under "errorstr" and the flag
 * under "result", so code reading resultCode/resultStr will not find them here.
 */
package com.unicom.woopenchannelpayment;

import android.content.DialogInterface;
import android.content.Intent;

import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

public final class ExitResultDialogListener implements DialogInterface.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity;

	public ExitResultDialogListener(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("result", 1);
		intent.putExtra("errorstr",activity.getResources().getString(ResourceTool.GetResourceId(activity, "unicom_no_payment_return", "string")));
		activity.setResult(1000, intent);
		activity.finish();
	}
}
