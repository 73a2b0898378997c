package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class UnicomSMSFaildActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(UnicomSMSSuccessActivity.buildResultLayout(this,
				getIntent().getStringExtra("resultDescription"), new SmsFailedCancelListener(this),
				"unicom_back", new SmsFailedCloseListener(this),
				"unicom_exit", new SmsFailedExitListener(this)));
	}
}
