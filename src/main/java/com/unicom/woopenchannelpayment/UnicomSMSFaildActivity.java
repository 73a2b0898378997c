/*
 * Failure result screen that shows the resultDescription extra in the layout it shares with the
 * success screen. The back image and the back key both go to SmsFailedCancelListener, and the two
 * buttons are labelled by the unicom_back and unicom_exit strings.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class UnicomSMSFaildActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(UnicomSMSSuccessActivity.buildResultLayout(this,
				getIntent().getStringExtra("resultDescription"), new SmsFailedCancelListener(this),
				"unicom_back", new SmsFailedCloseListener(this),
				"unicom_exit", new SmsFailedExitListener(this)));
	}

	// 返回键与返回图片相同：结果 2 交给支付界面
	@Override
	public void onBackPressed() {
		new SmsFailedCancelListener(this).onClick(null);
	}
}
