package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.unicom.woopenchannelpayment.UnicomWoOpenPayment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import paymentserver.PaymentServerStub;

/** Plays a host app's part against the payment server stand-in, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

	@Test
	public void run() throws Exception {
		PaymentServerStub server = new PaymentServerStub();
		System.setProperty("pay.server.url", server.url());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(host.getSystemService(TelephonyManager.class)).setSimOperator("46001");

		Map<String, String> params = new HashMap<>();
		params.put("payMessage", "ORDER1#10655560#4000600611");
		params.put("money", "5");
		params.put("appName", "Demo Game");
		params.put("product", "100 Gems");
		String[] answer = new String[1];
		UnicomWoOpenPayment.pay(host, params, (code, message) -> answer[0] = code + ", " + message);
		// the phone reports the payment SMS as sent
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(host, Activity.RESULT_OK, null);
		while (answer[0] == null) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		System.out.println("pay() answered: " + answer[0]);
		server.stop();
	}
}
