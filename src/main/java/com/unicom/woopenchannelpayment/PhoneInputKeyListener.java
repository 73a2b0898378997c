/*
 * Key listener for a text field that accepts only the ten digits and asks for the numeric
 * keyboard; NumberKeyListener drops any typed character that getAcceptedChars doesn't return.
 */
package com.unicom.woopenchannelpayment;

import android.text.InputType;
import android.text.method.NumberKeyListener;

final class PhoneInputKeyListener extends NumberKeyListener {

	private static final char[] DIGITS = "0123456789".toCharArray();

	private UnicomWoOpenPaymentMainActivity activity;

	PhoneInputKeyListener(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected char[] getAcceptedChars() {
		return DIGITS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
