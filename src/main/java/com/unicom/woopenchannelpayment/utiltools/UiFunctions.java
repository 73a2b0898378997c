/*
 * Dialog helpers for the payment screen. startWaitDialog sets the message of a ProgressDialog that
 * the caller owns and shows it. exitDialog shows an alert titled by the unicom_prompt string,
 * whose single button is labelled unicom_back and handled by an ExitResultDialogListener for the
 * activity.
 */
package com.unicom.woopenchannelpayment.utiltools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.unicom.woopenchannelpayment.ExitResultDialogListener;
import com.unicom.woopenchannelpayment.UnicomWoOpenPaymentMainActivity;

public class UiFunctions {

	public static void startWaitDialog(String text, ProgressDialog dialog, Activity activity) {
		dialog.setMessage(text);
		dialog.show();
	}

	/**
	 * 显示不可取消的错误提示框，点击按钮后带结果关闭支付界面
	 * @param theme 对话框主题，如 AlertDialog.THEME_TRADITIONAL
	 */
	public static void exitDialog(UnicomWoOpenPaymentMainActivity activity, String text, int theme) {
		new AlertDialog.Builder(activity, theme)
				.setTitle(ResourceTool.GetResourceId(activity, "unicom_prompt", "string"))
				.setMessage(text)
				.setCancelable(false)
				.setPositiveButton(ResourceTool.GetResourceId(activity, "unicom_back", "string"),
						new ExitResultDialogListener(activity))
				.show();
	}
}
