/*
 * Handles a dialog button by dismissing the dialog and posting message 12 with the static
 * phonenumber to the activity's handler, so the number sent is whatever it holds at click time.
 */
package com.unicom.woopenchannelpayment;

import android.content.DialogInterface;
import android.os.Message;

final class PhoneNumberDialogListener implements DialogInterface.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity;

	PhoneNumberDialogListener(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Message m = new Message();
		m.what = 12;
		m.obj = UnicomWoOpenPaymentMainActivity.phonenumber;
		activity.handler.sendMessage(m);
	}
}
