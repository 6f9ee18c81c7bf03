package com.alipay.sdk.pay.lib;

import android.app.Activity;
import android.widget.Toast;

/**
 * 支付宝快捷支付（com.alipay.sdk.pay.lib.PayUtils，调起支付宝收银台）的替身：这里没有支付宝，
 * 付款总是得到"未支付"的回答（订单保持未付款）；只有测试自己调用 setPaid(true) 后才回答支付成功。
 */
public class PayUtils {
	private static boolean sPaid = false;
	private Activity mActivity;

	public PayUtils(Activity activity) {
		mActivity = activity;
	}

	/** 仅供测试调用 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * Ignores every order argument, which a real Alipay payment needs.
	 */
	public void pay(String subject, String body, String price, String outTradeNo, String partner, String seller, String rsaPrivate) {
		Toast.makeText(mActivity, sPaid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
	}
}
