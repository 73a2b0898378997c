/*
 * Stand-in for the payment server, a billing service that is not rebuilt here:
 * an HTTP server on 127.0.0.1 that reads HttpUtil's form (code, data, signature),
 * checks each request's signature over the fields in the order that the SDK signs
 * them and answers {"signature": ..., "data": "<JSON text>"} as the SDK parses it.
 * It answers unpaid unless a test calls setPayResult.
 */
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unicom.smspurchase.PurSecurityIF;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServerStub {

	// 各接口请求签名的字段顺序
	private static final Map<String, String[]> SIGNED_FIELDS = Map.of(
			"3001", new String[] {"sdkVersion", "uuid"},
			"3002", new String[] {"sdkVersion", "msg", "mobile", "imsi", "imei", "appName", "productName", "price", "sdkPage"},
			"3003", new String[] {"sdkVersion", "msg"});

	public static final String MOBILE = "18612345678";
	private static final String VALIDITY_SECONDS = "86400";

	private final HttpServer server;
	private final List<String> codes = new CopyOnWriteArrayList<>();
	private volatile String payResult = "-1";
	private volatile boolean badSignature;
	private final Map<String, String> texts = new ConcurrentHashMap<>();

	public PaymentServerStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/channelPayment.do";
	}

	public void stop() {
		server.stop(0);
	}

	/** The interface codes of the requests received, in order. */
	public List<String> codes() {
		return codes;
	}

	/** "0" paid, "-1" unpaid (the default), anything else: no result yet. */
	public void setPayResult(String payResult) {
		this.payResult = payResult;
	}

	/** Signs the answers wrongly from now on. */
	public void signWrongly() {
		badSignature = true;
	}

	/** Answers the requests of this interface code with this text, not JSON, from now on. */
	public void answerText(String code, String text) {
		texts.put(code, text);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String code = form.get("code");
		codes.add(code);
		byte[] body;
		try {
			String text = texts.get(code);
			body = (text != null ? text : answer(code, new JSONObject(form.get("data")), form.get("signature")))
					.getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String code, JSONObject request, String signature) throws JSONException {
		StringBuilder signed = new StringBuilder();
		for (String field : SIGNED_FIELDS.get(code)) {
			signed.append(request.getString(field));
		}
		String resultCode = "0000";
		String resultDescription = "成功";
		if (!PurSecurityIF.getSignMd5Check(signed.toString(), signature)) {
			resultCode = "9001";
			resultDescription = "请求验签失败";
		} else if ("3002".equals(code) && !"0".equals(payResult)) {
			resultCode = "2001";
			resultDescription = "话费余额不足";
		}
		JSONObject data = new JSONObject().put("resultCode", resultCode).put("resultDescription", resultDescription);
		String answerSigned = resultCode + resultDescription;
		if ("3003".equals(code)) {
			String payResultDesc = "0".equals(payResult) ? "支付成功" : "-1".equals(payResult) ? "话费余额不足" : "支付处理中";
			data.put("payResult", payResult).put("payResultDesc", payResultDesc)
					.put("mobile", MOBILE).put("validityTime", VALIDITY_SECONDS);
			answerSigned += payResult + payResultDesc + MOBILE + VALIDITY_SECONDS;
		}
		String answerSignature = badSignature ? "0" : PurSecurityIF.getSignByChannel(answerSigned);
		return new JSONObject().put("signature", answerSignature).put("data", data.toString()).toString();
	}
}
