package com.unicom.woopenchannelpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("46001");
	}

	static ActivityController<UnicomWoOpenPaymentMainActivity> start(String money, String payMessage) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnicomWoOpenPaymentMainActivity.class)
				.putExtra("money", money).putExtra("appName", "Demo Game").putExtra("company", "Demo Co")
				.putExtra("product", "100 Gems").putExtra("payMessage", payMessage)
				.putExtra("developerServicePhone", "010-12345678");
		ActivityController<UnicomWoOpenPaymentMainActivity> controller =
				Robolectric.buildActivity(UnicomWoOpenPaymentMainActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static void visibleViews(View view, List<View> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleViews(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private void assertScreenShown() {
		UnicomWoOpenPaymentMainActivity activity = start("5", "ORDER1#10655560#4000600611").get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		List<View> views = new ArrayList<>();
		visibleViews(root, views);
		List<String> texts = new ArrayList<>();
		for (View view : views) {
			if (view instanceof TextView) {
				String text = ((TextView) view).getText().toString();
				assertTrue("a visible text is empty", text.length() > 0);
				texts.add(text);
			}
			ViewGroup parent = (ViewGroup) view.getParent();
			boolean row = parent == root && !(view instanceof ScrollView)
					|| parent.getParent() instanceof ScrollView;
			if (view instanceof ImageView || view instanceof Button || row) {
				assertNotNull("a drawable was not found", view.getBackground());
			}
		}
		for (String shown : new String[] {"Demo Game", "Demo Co", "100 Gems", "5元", "010-12345678", "4000600611"}) {
			assertTrue(shown + " not shown in " + texts, texts.contains(shown));
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	@Test
	public void screenOpensInPortraitWithAllItsTextsAndImages() {
		assertScreenShown();
	}

	@Test
	public void screenOpensInLandscapeWithAllItsTextsAndImages() {
		RuntimeEnvironment.setQualifiers("land");
		assertScreenShown();
	}

	@Test
	public void payMessageWithoutThreePartsShowsTheErrorDialogThatClosesTheScreen() {
		UnicomWoOpenPaymentMainActivity activity = start("5", "ORDER1#10655560").get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付资源码错误", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertEquals(1000, shadowOf(activity).getResultCode());
	}
}
