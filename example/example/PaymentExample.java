/*
 * Drives the payment library the way a host app would, under Robolectric, against a local
 * PaymentServerStub whose URL goes into the pay.server.url system property, so HttpUtil posts
 * there instead of to the built-in endpoint. setUp fakes a Unicom SIM on the host activity. Each
 * test then starts a payment, either through UnicomWoOpenPayment.pay with a callback or by opening
 * UnicomWoOpenPaymentMainActivity and clicking its first button. It reports the SMS as sent with
 * smsSent, spins the main looper with runUntil until an answer appears, and prints that answer.
 * setUp has to run before any payment, and tearDown stops the server afterwards.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.unicom.woopenchannelpayment.UnicomSMSFaildActivity;
import com.unicom.woopenchannelpayment.UnicomWoOpenPayment;
import com.unicom.woopenchannelpayment.UnicomWoOpenPaymentMainActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import paymentserver.PaymentServerStub;

/** Plays a host app's part against the payment server stand-in, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

	private PaymentServerStub server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = new PaymentServerStub();
		// HttpUtil.SendHttpPost reads this property on every request, so it must be set before any
		// payment starts.
		System.setProperty("pay.server.url", server.url());
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// pay refuses before any SMS is sent when the SIM operator isn't accepted; 46001 is one it
		// accepts.
		shadowOf(host.getSystemService(TelephonyManager.class)).setSimOperator("46001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void payWithoutScreen() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("payMessage", "ORDER1#10655560#4000600611");
		params.put("money", "5");
		params.put("appName", "Demo Game");
		params.put("product", "100 Gems");
		// A one-element array lets the lambda store the answer, because captured locals must be
		// effectively final.
		String[] answer = new String[1];
		UnicomWoOpenPayment.pay(host, params, (code, message) -> answer[0] = code + ", " + message);
		// This must come after pay, since it answers the last sent SMS; if pay refused early, no
		// SMS exists and the lookup returns null.
		smsSent();
		// Unlike the tests' await, this loop has no deadline and spins until the callback has run.
		runUntil(() -> answer[0] != null);
		System.out.println("pay() answered: " + answer[0]);
	}

	@Test
	public void payOnTheScreen() throws Exception {
		Intent order = new Intent(host, UnicomWoOpenPaymentMainActivity.class)
				.putExtra("money", "5").putExtra("appName", "Demo Game").putExtra("company", "Demo Co")
				.putExtra("product", "100 Gems").putExtra("payMessage", "ORDER2#10655560#4000600611")
				.putExtra("developerServicePhone", "010-12345678");
		// setup() takes the screen through create, start and resume, so its views exist when the
		// button is searched.
		Activity screen = Robolectric.buildActivity(UnicomWoOpenPaymentMainActivity.class, order).setup().get();
		firstButton(screen.getWindow().getDecorView()).performClick(); // confirm
		smsSent();
		// Waits until the payment screen has started its result screen for a result.
		runUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		// the stand-in answers unpaid: the failure screen follows; its first button closes it
		ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
		// Builds the result screen from the intent the payment screen started it with, so it reads
		// the same extras.
		Activity result = Robolectric.buildActivity(UnicomSMSFaildActivity.class, next.intent).setup().get();
		firstButton(result.getWindow().getDecorView()).performClick();
		// Hands the result screen's code and intent back, so the payment screen receives it as
		// onActivityResult and sets its own result.
		shadowOf(screen).receiveResult(next.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		Intent data = shadowOf(screen).getResultIntent();
		System.out.println("the screen answered " + shadowOf(screen).getResultCode() + ": resultCode="
				+ data.getIntExtra("resultCode", -1) + ", resultStr=" + data.getStringExtra("resultStr"));
	}

	// the phone reports the payment SMS as sent
	private void smsSent() throws Exception {
		// Sending the sent-PendingIntent with RESULT_OK delivers the broadcast that
		// SmsSendReceiver handles; its getResultCode() then returns RESULT_OK.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(host, Activity.RESULT_OK, null);
	}

	/**
	 * Each pass sleeps 20 ms so background HTTP threads can progress, then advances the main
	 * looper by 500 ms of its clock. A message delayed by 2000 ms therefore runs after four
	 * passes.
	 */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		while (!done.getAsBoolean()) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/**
	 * Searches depth first and in child order, so it returns the first Button in layout order; it
	 * returns null when the tree holds none.
	 */
	private static Button firstButton(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button button = firstButton(((ViewGroup) view).getChildAt(i));
			if (button != null) {
				return button;
			}
		}
		return null;
	}
}
