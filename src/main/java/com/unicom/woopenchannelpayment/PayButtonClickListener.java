/*
 * Starts a payment when the pay button is pressed, choosing between a direct server request and
 * the SMS path. With no network it only shows an error. Otherwise backEnabled acts as a one-shot
 * latch, so repeated taps do nothing. The server request through payRequestRunnable needs all
 * three of these: a saved phone number, a last payment within the stored validity period, and an
 * unchanged IMSI. If any one fails, activity.sendPaySms() is used instead.
 */
package com.unicom.woopenchannelpayment;

import android.view.View;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.DataTool;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;
import com.unicom.woopenchannelpayment.utiltools.UiFunctions;

import org.json.JSONException;
import org.json.JSONObject;

final class PayButtonClickListener implements View.OnClickListener {

	private UnicomWoOpenPaymentMainActivity activity;

	PayButtonClickListener(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (!PhoneBaseUtil.isConnectingToInternet(activity)) {
			String errorStr = activity.getString(ResourceTool.GetResourceId(activity, "unicom_nonet","string"));
			activity.showError(errorStr);
			return;
		}
		if (activity.backEnabled) {
			activity.backEnabled = false;
			if (!activity.isFinishing()) {
				if (!activity.progressDialog.isShowing()) {
					String waitStr = activity.getResources().getString(
							ResourceTool.GetResourceId(activity, "unicom_waiting_pay","string"));
					UiFunctions.startWaitDialog(waitStr,
							activity.progressDialog, activity);
					// The stored number is copied into the shared static phonenumber, which the
					// SEND_PAY_REQUEST case also reads.
					UnicomWoOpenPaymentMainActivity.phonenumber = DataTool.getShareData(activity, "phone_number");

					if ("".equals(UnicomWoOpenPaymentMainActivity.phonenumber)) {
						activity.sendPaySms();
					} else {
						int validity = DataTool.getIntShareData(activity,
								"period_of_validity");
						// period_of_validity is in seconds. For example, 3600 gives 3,600,000 ms,
						// so a payment saved 1,800,000 ms ago still qualifies.
						long validityPeriod = validity * 1000L;
						long lastPayDate = DataTool.getLongShareData(activity,
								"last_pay_date");
						long currentTime = System.currentTimeMillis();
						long interval = currentTime - lastPayDate;
						if (interval <= validityPeriod) {
							String simIMSI = DataTool.getShareData(activity,
									"imsi");
							String imsi = PhoneBaseUtil
									.getSubscriberId(activity);
							// An IMSI that differs from the stored one, such as after a SIM
							// change, forces the SMS path.
							if (simIMSI.equals(imsi)) {
								activity.payRequestJson = new JSONObject();
								try {
									String uuid = DataTool.getUUID();
									activity.payRequestJson
											.put("sdkVersion", "1");
									activity.payRequestJson.put("uuid", uuid);
									// The signature is over "1" + uuid, the same two values put in
									// payRequestJson, and both are set before the thread starts.
									activity.payRequestSign = PurSecurityIF
											.getSignByChannel("1" + uuid);
									new Thread(activity.payRequestRunnable)
											.start();
								} catch (JSONException e) {
									e.printStackTrace();
									String errorStr = activity.getString(ResourceTool.GetResourceId(activity, "unicom_parameter_error", "string"));
									activity.showError(errorStr);
								}
							} else {
								activity.sendPaySms();
							}
						} else {
							activity.sendPaySms();
						}
					}
				}
			}
		}
	}
}
