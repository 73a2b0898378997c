/*
 * Tests UnicomWoOpenPayment.pay, the entry point that shows no screen, against a PaymentServerStub
 * reached through pay.server.url. The pay helper starts a payment and answers its SMS if one was
 * sent. It then spins the main looper until the callback fires and checks that the callback fired
 * exactly once. The tests then assert the answer text, the SMS fields, the interface codes the
 * server saw and the totals kept in preferences. The class also provides the fixed IMSI and IMEI,
 * givePhone, await and sms that PaymentScreenTest reuses.
 */
package com.unicom.woopenchannelpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.DataTool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import paymentserver.PaymentServerStub;

@RunWith(RobolectricTestRunner.class)
public class UnicomWoOpenPaymentTest {

	/**
	 * Both values are 15 digits, so they fill their %15s SMS fields without padding.
	 */
	static final String IMSI = "460010123456789";
	static final String IMEI = "860000000000001";

	private PaymentServerStub server;
	private Activity host;
	private final List<String> answers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new PaymentServerStub();
		System.setProperty("pay.server.url", server.url());
		host = Robolectric.buildActivity(Activity.class).setup().get();
		givePhone(host);
	}

	/**
	 * Fakes a SIM with operator 46001 and the fixed IMSI and IMEI, so the SIM checks pass and the
	 * SMS fields are predictable.
	 */
	static void givePhone(Context context) {
		ShadowTelephonyManager phone = shadowOf(context.getSystemService(TelephonyManager.class));
		phone.setSimOperator("46001");
		phone.setSubscriberId(IMSI);
		phone.setDeviceId(IMEI);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("pay.server.url");
	}

	/** Runs the main looper, delayed messages included, until done or 10 s have passed. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("no answer in time", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/**
	 * Returns the shadow of the default SmsManager, through which sent messages are read and
	 * answered.
	 */
	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	private String pay(String money, int smsResult) throws Exception {
		// Clearing both lists keeps an earlier call's answer or SMS from being counted for this
		// one.
		answers.clear();
		sms().clearLastSentTextMessageParams();
		Map<String, String> params = new HashMap<>();
		params.put("payMessage", "ORDER1#10655560#4000600611");
		params.put("money", money);
		params.put("appName", "Demo Game");
		params.put("product", "100 Gems");
		UnicomWoOpenPayment.pay(host, params, (code, message) -> answers.add(code + " " + message));
		// Refusals and the stored-number route send no SMS, hence the null check.
		if (smsResult != 0 && sms().getLastSentTextMessageParams() != null) {
			sms().getLastSentTextMessageParams().getSentIntent().send(host, smsResult, null);
		}
		await(() -> !answers.isEmpty());
		// Exactly one callback per pay; a second answer for the same payment fails the test.
		assertEquals(1, answers.size());
		return answers.get(0);
	}

	@Test
	public void firstPaymentGoesBySmsAndIsPaidWhenTheServerSaysSo() throws Exception {
		server.setPayResult("0");
		// A paid answer is code 0 with an empty message.
		assertEquals("0 ", pay("30", Activity.RESULT_OK));
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		assertEquals("10655560", sent.getDestinationAddress());
		// The final digit is "1" for 30 where the screen test gets "0" for 5.
		String fields = "20  1" + String.format("%50s%15s%15s%10s", "ORDER1", IMSI, IMEI, "30") + "1";
		assertEquals(fields, sent.getText().substring(0, fields.length()));
		assertTrue(PurSecurityIF.getSignMd5Check("201ORDER1" + IMSI + IMEI + "301", sent.getText().substring(fields.length())));
		assertEquals(List.of("3003"), server.codes());
		assertEquals(PaymentServerStub.MOBILE, DataTool.getShareData(host, "phone_number"));
		// 30 is recorded as 3000 in both the day and the month totals.
		assertEquals(3000, DataTool.getIntShareData(host, "payed_day_money"));
		assertEquals(3000, DataTool.getIntShareData(host, "payed_month_money"));
	}

	@Test
	public void firstPaymentUnpaidGivesTheServersText() throws Exception {
		// Without setPayResult the server answers unpaid. The code is -1 with the server's text,
		// nothing is added to the totals, and the mobile number is still stored.
		assertEquals("-1 话费余额不足", pay("30", Activity.RESULT_OK));
		assertEquals(PaymentServerStub.MOBILE, DataTool.getShareData(host, "phone_number"));
		assertEquals(0, DataTool.getIntShareData(host, "payed_day_money"));
	}

	@Test
	public void laterPaymentGoesByTheStoredNumber() throws Exception {
		server.setPayResult("0");
		pay("10", Activity.RESULT_OK);
		// Once a number is stored, each pay sends 3001 then 3002 and no SMS. Unpaid answers map to
		// 2001 with the server's text, and an unusable 3002 answer maps to 1012.
		assertEquals("0 ", pay("10", 0));
		assertNull(sms().getLastSentTextMessageParams());
		server.setPayResult("-1");
		assertEquals("2001 话费余额不足", pay("10", 0));
		server.answerText("3002", "Service Unavailable");
		assertEquals("1012 网络连接失败", pay("10", 0));
		assertEquals(List.of("3003", "3001", "3002", "3001", "3002", "3001", "3002"), server.codes());
		// Only the two paid 10s count, giving 2000.
		assertEquals(2000, DataTool.getIntShareData(host, "payed_day_money"));
	}

	@Test
	public void refusalsComeBeforeAnySms() throws Exception {
		Map<String, String> bad = new HashMap<>();
		bad.put("payMessage", "ORDER1#10655560");
		// This refusal is answered synchronously, before any looper run, because answers is
		// checked right after pay returns.
		UnicomWoOpenPayment.pay(host, bad, (code, message) -> answers.add(code + " " + message));
		assertEquals(List.of("1010 支付资源码错误"), answers);
		assertEquals("1006 传入金额错误", pay("abc", 0));
		assertEquals("1004 超出日限额", pay("50.5", 0));
		shadowOf(host.getSystemService(TelephonyManager.class)).setSimOperator("46000");
		assertEquals("1002 非联通SIM卡，不能进行支付", pay("1", 0));
		// A null operator gives 1003 instead of the non-Unicom code 1002.
		shadowOf(host.getSystemService(TelephonyManager.class)).setSimOperator(null);
		assertEquals("1003 获取SIM卡信息失败", pay("1", 0));
		shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("1014 网络状态不可用，请检查是否连接网络", pay("1", 0));
		// No refusal sends an SMS.
		assertNull(sms().getLastSentTextMessageParams());
	}

	@Test
	public void recordedPaymentsCountAgainstTheDayAndMonthQuotas() throws Exception {
		server.setPayResult("0");
		pay("30", Activity.RESULT_OK);
		// Day and month refusals use codes 1004 and 1005, and neither reaches the server, as the
		// single 3003 shows.
		assertEquals("1004 超出日限额", pay("30", 0));
		DataTool.setIntShareData(host, "month_quota", 5000);
		assertEquals("1005 超出月限额", pay("30", 0));
		assertEquals(List.of("3003"), server.codes());
	}

	@Test
	public void smsAndServerFailures() throws Exception {
		// A failed send gives 1008 without contacting the server.
		assertEquals("1008 短信发送失败", pay("1", SmsManager.RESULT_ERROR_GENERIC_FAILURE));
		server.setPayResult("1");
		assertEquals("1013 获取支付结果失败", pay("1", Activity.RESULT_OK));
		// With pay result "1", the server received five requests before pay gave 1013.
		assertEquals(5, server.codes().size());
		server.setPayResult("-1");
		server.signWrongly();
		assertEquals("1011 验签失败", pay("1", Activity.RESULT_OK));
		server.stop();
		assertEquals("1012 网络连接失败", pay("1", Activity.RESULT_OK));
		// Neither the wrongly signed answer nor the unreachable server stores a number, so
		// phone_number stays "".
		assertEquals("", DataTool.getShareData(host, "phone_number"));
	}
}
