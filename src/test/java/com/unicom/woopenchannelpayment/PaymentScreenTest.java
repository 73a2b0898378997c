/*
 * Tests UnicomWoOpenPaymentMainActivity end to end under Robolectric. Each test opens the screen
 * with an order intent and checks its layout, refusal dialogs, the SMS sent on confirm, the result
 * screens it opens and the result it gives back. A PaymentServerStub, reached through
 * pay.server.url, answers the HTTP calls. givePhone from UnicomWoOpenPaymentTest fakes a Unicom
 * SIM with a fixed IMSI and IMEI. The helpers chain: start opens the screen, confirm clicks its
 * first button and answers the SMS, nextScreen waits for the screen it started, closeWith closes
 * that screen and feeds its result back, and errorDialog closes a refusal.
 */
package com.unicom.woopenchannelpayment;

import static com.unicom.woopenchannelpayment.UnicomWoOpenPaymentTest.IMEI;
import static com.unicom.woopenchannelpayment.UnicomWoOpenPaymentTest.IMSI;
import static com.unicom.woopenchannelpayment.UnicomWoOpenPaymentTest.await;
import static com.unicom.woopenchannelpayment.UnicomWoOpenPaymentTest.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.DataTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import paymentserver.PaymentServerStub;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest {

	/**
	 * DataTool keeps everything in one named preferences file, so reads through the application
	 * context see what the screens wrote.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private PaymentServerStub server;

	@Before
	public void setUp() throws Exception {
		server = new PaymentServerStub();
		System.setProperty("pay.server.url", server.url());
		UnicomWoOpenPaymentTest.givePhone(context);
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the property keeps later test classes in the same JVM from posting to a stopped
		// server.
		System.clearProperty("pay.server.url");
	}

	/**
	 * setup() takes the screen through resume. The idle then runs messages the screen posted, so a
	 * refusal dialog from onCreate is already showing when this returns.
	 */
	static UnicomWoOpenPaymentMainActivity start(String money, String payMessage) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnicomWoOpenPaymentMainActivity.class)
				.putExtra("money", money).putExtra("appName", "Demo Game").putExtra("company", "Demo Co")
				.putExtra("product", "100 Gems").putExtra("payMessage", payMessage)
				.putExtra("developerServicePhone", "010-12345678");
		UnicomWoOpenPaymentMainActivity activity =
				Robolectric.buildActivity(UnicomWoOpenPaymentMainActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static UnicomWoOpenPaymentMainActivity start(String money) {
		// The default payMessage has three '#'-separated parts; the refusal test shows that two
		// parts are rejected.
		return start(money, "ORDER1#10655560#4000600611");
	}

	/**
	 * Collects views in pre-order. A view that isn't VISIBLE is skipped together with its whole
	 * subtree.
	 */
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

	private static ViewGroup root(Activity activity) {
		// android.R.id.content is the frame that setContentView fills, and its first child is the
		// screen's own root view.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Filtering keeps the pre-order, so get(0) is the first visible view of that type in layout
	 * order.
	 */
	private static <T extends View> List<T> views(Activity activity, Class<T> type) {
		List<View> views = new ArrayList<>();
		visibleViews(root(activity), views);
		List<T> found = new ArrayList<>();
		for (View view : views) {
			if (type.isInstance(view)) {
				found.add(type.cast(view));
			}
		}
		return found;
	}

	/**
	 * Checks that every visible text is non-empty, that every image, button and row has a
	 * background (a drawable not found by name would leave none), that each order detail is shown,
	 * and that no dialog has opened.
	 */
	private void assertScreenShown() {
		UnicomWoOpenPaymentMainActivity activity = start("5");
		ViewGroup root = root(activity);
		List<View> views = views(activity, View.class);
		List<String> texts = new ArrayList<>();
		for (View view : views) {
			if (view instanceof TextView) {
				String text = ((TextView) view).getText().toString();
				assertTrue("a visible text is empty", text.length() > 0);
				texts.add(text);
			}
			ViewGroup parent = (ViewGroup) view.getParent();
			// && binds tighter than ||. A row is a direct child of the root other than the
			// ScrollView, or any view whose grandparent is a ScrollView.
			boolean row = parent == root && !(view instanceof ScrollView)
					|| parent.getParent() instanceof ScrollView;
			if (view instanceof ImageView || view instanceof Button || row) {
				assertNotNull("a drawable was not found", view.getBackground());
			}
		}
		// "5元" is the money followed by the unit, and 4000600611 is the third part of the
		// payMessage.
		for (String shown : new String[] {"Demo Game", "Demo Co", "100 Gems", "5元", "010-12345678", "4000600611"}) {
			assertTrue(shown + " not shown in " + texts, texts.contains(shown));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void screenOpensInPortraitWithAllItsTextsAndImages() {
		assertScreenShown();
	}

	@Test
	public void screenOpensInLandscapeWithAllItsTextsAndImages() {
		// The qualifier applies to screens built afterwards, so the same checks run in landscape.
		RuntimeEnvironment.setQualifiers("land");
		assertScreenShown();
	}

	/** Waits for the error dialog and closes the screen with it; returns its text. */
	private static String errorDialog(UnicomWoOpenPaymentMainActivity activity) throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so the wait dialog is excluded explicitly.
		// start has already idled the looper, so a new screen's refusal is the latest dialog by
		// the time this runs.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		// Closing through the error dialog has to finish the screen with result code 1000, the
		// same code the other exits use.
		assertEquals(1000, shadowOf(activity).getResultCode());
		return text;
	}

	@Test
	public void onCreateRefusalsShowTheErrorDialogThatClosesTheScreen() throws Exception {
		// The refusals are checked in order: a two-part payMessage, non-numeric money, and 50.5,
		// which exceeds the day limit by itself.
		assertEquals("支付资源码错误", errorDialog(start("5", "ORDER1#10655560")));
		assertEquals("支付金额错误", errorDialog(start("abc")));
		assertEquals("超出日限额", errorDialog(start("50.5")));
		TelephonyManager phone = context.getSystemService(TelephonyManager.class);
		shadowOf(phone).setSimOperator("46000");
		assertEquals("非联通SIM卡，不能进行支付", errorDialog(start("5")));
		shadowOf(phone).setSimOperator("46006");
		// Operator 46006 gets past the SIM check, so removing the active network reaches the
		// network refusal.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("网络不可用，请检查网络连接", errorDialog(start("5")));
	}

	/** Presses confirm and answers the payment SMS, if one is sent, with smsResult. */
	private static UnicomWoOpenPaymentMainActivity confirm(String money, int smsResult) throws Exception {
		UnicomWoOpenPaymentMainActivity activity = start(money);
		// Clearing first keeps a previous test's SMS from being answered. A smsResult of 0 leaves
		// the SMS unanswered, as the server route and the timeout test need. A non-zero result
		// with no SMS sent would hit null.
		sms().clearLastSentTextMessageParams();
		views(activity, Button.class).get(0).performClick();
		if (smsResult != 0) {
			sms().getLastSentTextMessageParams().getSentIntent().send(activity, smsResult, null);
		}
		return activity;
	}

	private static ShadowActivity.IntentForResult nextScreen(UnicomWoOpenPaymentMainActivity activity) throws Exception {
		// await gives up after 10 s of wall time.
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void confirmBySmsOpensTheSuccessOrTheFailureScreen() throws Exception {
		server.setPayResult("0");
		// A server pay result of "0" leads to the success screen with request code 1000; "-1"
		// later leads to the failure screen with 2000.
		ShadowActivity.IntentForResult next = nextScreen(confirm("5", Activity.RESULT_OK));
		assertEquals(UnicomSMSSuccessActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1000, next.requestCode);
		assertEquals("5", next.intent.getStringExtra("costMoney"));
		assertEquals("10655560", sms().getLastSentTextMessageParams().getDestinationAddress());
		String text = sms().getLastSentTextMessageParams().getText();
		// The SMS starts with "20  1", then fields right-aligned to fixed widths: the order in 50,
		// IMSI in 15, IMEI in 15, and money in 10 ("5" becomes nine spaces then 5), then a final
		// digit that is "0" here. The rest of the text is a signature over the same fields without
		// padding.
		String fields = "20  1" + String.format("%50s%15s%15s%10s", "ORDER1", IMSI, IMEI, "5") + "0";
		assertEquals(fields, text.substring(0, fields.length()));
		assertTrue(PurSecurityIF.getSignMd5Check("201ORDER1" + IMSI + IMEI + "50",
				text.substring(fields.length())));
		assertEquals(PaymentServerStub.MOBILE, DataTool.getShareData(context, "phone_number"));
		assertEquals(IMSI, DataTool.getShareData(context, "imsi"));
		// A successful payment stores the server's mobile number, the IMSI, a validity of 86400,
		// and the money in hundredths, so 5 is stored as 500.
		assertEquals(86400, DataTool.getIntShareData(context, "period_of_validity"));
		assertEquals(500, DataTool.getIntShareData(context, "payed_day_money"));

		// Clearing the stored number sends the second confirm by SMS again instead of by the
		// server.
		DataTool.setShareData(context, "phone_number", "");
		server.setPayResult("-1");
		next = nextScreen(confirm("5", Activity.RESULT_OK));
		assertEquals(UnicomSMSFaildActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(2000, next.requestCode);
		assertEquals("话费余额不足", next.intent.getStringExtra("resultDescription"));
		// Both confirms went by SMS, so only the result query (3003) reached the server, once for
		// each confirm.
		assertEquals(List.of("3003", "3003"), server.codes());
	}

	/** Opens the screen that the payment screen started, clicks its view (2: presses the back key), hands its result back. */
	private static Activity closeWith(UnicomWoOpenPaymentMainActivity activity, ShadowActivity.IntentForResult next,
			Class<? extends Activity> type, int view) {
		Activity screen = Robolectric.buildActivity(type, next.intent).setup().get();
		if (view == 2) {
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			(view < 0 ? views(screen, ImageView.class).get(0) : views(screen, Button.class).get(view)).performClick();
		}
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(activity.isFinishing());
		assertEquals(1000, shadowOf(activity).getResultCode());
		return screen;
	}

	@Test
	public void closingTheSuccessScreenGivesTheCallerPaid() throws Exception {
		server.setPayResult("0");
		// The loop covers the back image and both buttons; the back key isn't exercised on the
		// success screen.
		for (int view = -1; view < 2; view++) {
			DataTool.setShareData(context, "phone_number", "");
			UnicomWoOpenPaymentMainActivity activity = confirm("5", Activity.RESULT_OK);
			Activity screen = closeWith(activity, nextScreen(activity), UnicomSMSSuccessActivity.class, view);
			assertEquals("支付成功，5元", views(screen, TextView.class).get(0).getText().toString());
			assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("resultCode", -1));
			assertEquals("支付成功", shadowOf(activity).getResultIntent().getStringExtra("resultStr"));
		}
	}

	@Test
	public void closingTheFailureScreenGivesTheCallerNotPaid() throws Exception {
		// The loop runs to 2, so the back key is covered on the failure screen as well.
		for (int view = -1; view < 3; view++) {
			UnicomWoOpenPaymentMainActivity activity = confirm("5", SmsManager.RESULT_ERROR_GENERIC_FAILURE);
			Activity screen = closeWith(activity, nextScreen(activity), UnicomSMSFaildActivity.class, view);
			assertEquals("支付失败", views(screen, TextView.class).get(0).getText().toString());
			assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("resultCode", -1));
			assertEquals("支付失败", shadowOf(activity).getResultIntent().getStringExtra("resultStr"));
		}
		// A failed SMS send never reaches the server.
		assertTrue(server.codes().isEmpty());
	}

	@Test
	public void recordedPaymentsCountAgainstTheScreensQuotas() throws Exception {
		server.setPayResult("0");
		// Paying 30 records 3000 for the day. A second 30 is then refused for the day limit,
		// although 30 alone is accepted.
		nextScreen(confirm("30", Activity.RESULT_OK));
		assertEquals("超出日限额", errorDialog(start("30")));
		DataTool.setIntShareData(context, "month_quota", 5000);
		// With 3000 recorded and another 3000 asked, lowering month_quota to 5000 makes the month
		// refusal appear even though the day limit is also exceeded.
		assertEquals("超出月限额", errorDialog(start("30")));
	}

	@Test
	public void confirmInsideTheStoredNumbersValidityGoesByTheServer() throws Exception {
		server.setPayResult("0");
		// The first confirm stores the number, so the next one uses codes 3001 and 3002 and sends
		// no SMS.
		nextScreen(confirm("5", Activity.RESULT_OK));
		UnicomWoOpenPaymentMainActivity activity = confirm("5", 0);
		assertEquals(UnicomSMSSuccessActivity.class.getName(), nextScreen(activity).intent.getComponent().getClassName());
		assertEquals(List.of("3003", "3001", "3002"), server.codes());
		assertNull(sms().getLastSentTextMessageParams());
		server.signWrongly();
		// A wrongly signed server answer ends in the signature-failure dialog.
		assertEquals("验签失败", errorDialog(confirm("5", 0)));
		// When the 3001 answer isn't usable, the screen falls back to sending the SMS, and a
		// failed send then leads to the failure screen.
		server.answerText("3001", "Service Unavailable");
		activity = confirm("5", 0);
		await(() -> sms().getLastSentTextMessageParams() != null);
		sms().getLastSentTextMessageParams().getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		assertEquals(UnicomSMSFaildActivity.class.getName(), nextScreen(activity).intent.getComponent().getClassName());
	}

	@Test
	public void noSentResultIn20SecondsShowsTheTimeoutError() throws Exception {
		UnicomWoOpenPaymentMainActivity activity = confirm("5", 0);
		// Sleeps 20 s of wall time before errorDialog idles the looper, so the screen's 20-second
		// limit has passed by the time the timeout dialog is awaited.
		Thread.sleep(20000);
		assertEquals("短信发送超时", errorDialog(activity));
		assertTrue(activity.isTimeOut);
	}

	@Test
	public void backImageAndBackKeyCancel() {
		UnicomWoOpenPaymentMainActivity byImage = start("5");
		// The back image is the first visible ImageView, since the title bar comes first in the
		// layout.
		views(byImage, ImageView.class).get(0).performClick();
		UnicomWoOpenPaymentMainActivity byKey = start("5");
		// onKeyDown is called directly, so the screen's own back-key handling is tested without
		// the activity's dispatch.
		byKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (UnicomWoOpenPaymentMainActivity activity : List.of(byImage, byKey)) {
			assertTrue(activity.isFinishing());
			assertEquals(1000, shadowOf(activity).getResultCode());
			assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("resultCode", -1));
			assertEquals("未支付，已返回", shadowOf(activity).getResultIntent().getStringExtra("resultStr"));
		}
	}

	@Test
	public void httpAgainDialogShowsItsPromptWithBothButtons() {
		// Calls the dialog directly on a fresh screen and checks its title, message and both
		// button labels.
		start("5").showHttpAgainDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("网络连接失败，是否重试？", shadowOf(dialog).getMessage().toString());
		assertEquals("重试", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("返回", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
