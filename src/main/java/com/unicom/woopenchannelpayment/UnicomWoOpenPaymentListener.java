package com.unicom.woopenchannelpayment;

public interface UnicomWoOpenPaymentListener {

	/**
	 * 当pay方法运行后，将回调此方法，根据错误代码告诉用户支付结果
	 * @param responseCode 错误代码
	 * <li>1002：非联通SIM卡，不能进行支付</li>
	 * <li>1003：获取SIM卡信息失败</li>
	 * <li>1004：超出日限额</li>
	 * <li>1005：超出月限额</li>
	 * <li>1006：传入金额错误</li>
	 * <li>1009：参数传入错误</li>
	 * <li>1010：支付资源码错误</li>
	 * <li>1011：验签失败</li>
	 * <li>1012：网络连接失败</li>
	 * <li>1013：获取支付结果失败</li>
	 * <li>1014：网络状态不可用，请检查是否连接网络</li>
	 * @param message 错误信息
	 */
	void pay(int responseCode, String message);
}
