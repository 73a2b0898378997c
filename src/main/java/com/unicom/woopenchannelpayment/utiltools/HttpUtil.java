/*
 * Posts a URL-encoded form of code, data and signature fields and returns the response body
 * decoded as UTF-8, or "" when any step fails.
 */
package com.unicom.woopenchannelpayment.utiltools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {

	/**
	 * 以表单方式POST接口代码、JSON数据及其签名，返回响应内容，请求失败时返回空串
	 */
	public static String SendHttpPost(String url, String code, String data, String sign) {
		// 设置了 pay.server.url 时，请求发往该服务器
		url = System.getProperty("pay.server.url", url);
		try {
			// A null data or sign makes URLEncoder.encode throw, and that is caught below and
			// returned as "".
			String body = "code=" + URLEncoder.encode(code, "UTF-8")
					+ "&data=" + URLEncoder.encode(data, "UTF-8")
					+ "&signature=" + URLEncoder.encode(sign, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws IOException here for an HTTP error status, so error
			// responses also come back as "".
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				result.write(buffer, 0, length);
			}
			in.close();
			connection.disconnect();
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
