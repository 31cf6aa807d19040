// Stand-in for the SDK manager's order, part of the sign-in and billing stand-in (see SdkMgr).
// regProduct keeps the registered products, with their ratio and channel product ids.
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
	public static final int OS_SDK_CHECK_OK = 2;
	public static final int OS_SDK_CHECK_ERROR = 3;

	static final Map<String, JSONObject> products = new HashMap<String, JSONObject>();

	private final String productId;
	private String orderId;
	private String orderDesc;
	private String orderEtc;
	private int orderStatus;

	public OrderInfo(String productId) {
		this.productId = productId;
	}

	public static void regProduct(String productId, String desc, float price, int ratio) {
		regProduct(productId, desc, price, ratio, new HashMap<String, String>());
	}

	public static void regProduct(String productId, String desc, float price, int ratio,
			Map<String, String> channelProducts) {
		try {
			JSONObject product = new JSONObject().put("id", productId).put("desc", desc)
					.put("price", (double) price).put("ratio", ratio)
					.put("channels", new JSONObject(channelProducts));
			products.put(productId, product);
			SdkMgr.getInst().record("regProduct " + product);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public void setOrderEtc(String orderEtc) {
		this.orderEtc = orderEtc;
	}

	void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getProductId() {
		return productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public String getOrderEtc() {
		return orderEtc;
	}

	public int getOrderStatus() {
		return orderStatus;
	}
}
