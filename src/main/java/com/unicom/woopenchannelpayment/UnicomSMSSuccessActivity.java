/*
 * Builds the success result screen, plus the view tree that the failure screen reuses. onCreate
 * joins the success string, the costMoney extra and the yuan unit into one line. It passes that
 * line, with a back-image listener and two button listeners, to buildResultLayout.
 * buildResultLayout stacks a title bar holding a back image, a centered text block and two
 * full-width buttons. Every drawable and string is looked up by name in the host's own package
 * through ResourceTool, so that package must carry the unicom_ resources.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.woopenchannelpayment.utiltools.DensityUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

public class UnicomSMSSuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With costMoney "5" this reads "支付成功，5元", which the tests check. A missing extra
		// concatenates as "null".
		String text = getString(ResourceTool.GetResourceId(this, "unicom_pay_success", "string")) + "，"
				+ getIntent().getStringExtra("costMoney")
				+ getString(ResourceTool.GetResourceId(this, "unicom_yuan", "string"));
		setContentView(buildResultLayout(this, text, new SmsSuccessCancelListener(this),
				"unicom_finish", new SmsSuccessFinishListener(this),
				"unicom_exit", new SmsSuccessExitListener(this)));
	}

	// 结果界面：标题栏（返回图片）、一段文字、两个按钮
	static LinearLayout buildResultLayout(Activity activity, String text, View.OnClickListener backListener,
			String firstButton, View.OnClickListener firstListener,
			String secondButton, View.OnClickListener secondListener) {
		// Children are added as title bar, text, first button, second button. The tests rely on
		// this order when they take the first visible ImageView, TextView or Button; the text
		// precedes the buttons, which are also TextViews.
		LinearLayout rootLayout = new LinearLayout(activity);
		rootLayout.setBackgroundColor(Color.parseColor("#ecedee"));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout titleLayout = new RelativeLayout(activity);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the width at its content's
		// height.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		titleLayout.setBackgroundColor(Color.parseColor("#1c222d"));
		// Padding is given in dip and converted for the screen density, with left 20, top 5, right
		// 10 and bottom 5.
		titleLayout.setPadding(DensityUtil.dipToPx(activity, 20), DensityUtil.dipToPx(activity, 5),
				DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 5));
		ImageView backButton = new ImageView(activity);
		// The back image is 16 by 30 dip.
		backButton.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dipToPx(activity, 16),
				DensityUtil.dipToPx(activity, 30)));
		backButton.setBackgroundResource(ResourceTool.GetResourceId(activity, "unicom_back_button", "drawable"));
		backButton.setOnClickListener(backListener);
		titleLayout.addView(backButton);
		rootLayout.addView(titleLayout);

		TextView textView = new TextView(activity);
		textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		textView.setPadding(DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 20),
				DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 20));
		textView.setBackgroundResource(ResourceTool.GetResourceId(activity, "unicom_shape", "drawable"));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
		textView.setTextColor(Color.BLACK);
		textView.setText(text);
		rootLayout.addView(textView);

		rootLayout.addView(resultButton(activity, firstButton, firstListener));
		rootLayout.addView(resultButton(activity, secondButton, secondListener));
		return rootLayout;
	}

	private static Button resultButton(Activity activity, String name, View.OnClickListener listener) {
		Button button = new Button(activity);
		// Each button spans the width at a fixed 50 dip height, with 10 dip margins on the left,
		// top and right and none below.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DensityUtil.dipToPx(activity, 50));
		params.setMargins(DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 10),
				DensityUtil.dipToPx(activity, 10), 0);
		button.setLayoutParams(params);
		button.setBackgroundResource(ResourceTool.GetResourceId(activity, "unicom_payment_button", "drawable"));
		// The label is a string id found by name; a name with no resource gives id 0, and
		// setText(int) then throws Resources.NotFoundException.
		button.setText(ResourceTool.GetResourceId(activity, name, "string"));
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
		button.setOnClickListener(listener);
		return button;
	}
}
