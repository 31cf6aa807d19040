/*
 * Registers purchasable products with OrderInfo from a JSON array string given as the first
 * argument. Each entry needs id, desc and price, and may carry per-channel product ids. A parse or
 * field error stops the loop and reports REG_PRODUCT_ERROR; entries before it have already been
 * registered.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegProductFunction implements FREFunction {
	@Override
	public  FREObject call (FREContext freContext, FREObject[] args) {
		try {
			 String list = args[0].getAsString();
			 JSONArray productList = new JSONArray(list);
			 int len = productList.length();
			/**
			 * 根据不同渠道设置兑换ratio
			 */
			int ratio = "360_assistant".equals(SdkMgr.getInst().getChannel()) ? 10 : 1;
			
			// The ratio is chosen once for all products: 10 on the 360_assistant channel and 1 on
			// every other channel.
			for ( int i =0; i < len; i++)
				{
				    JSONObject product = productList.getJSONObject(i);
				    String productId= product.getString("id");
				    String productDesc= product.getString("desc");
				    // The price is read as a double and narrowed to a float, so 0.1, for example,
				    // is stored as the nearest float value.
				    float price = (float)product.getDouble("price");
				    if (product.has("channels")){
						// Example: "a:p1;b:p2;bad;c:x:y" yields {a=p1, b=p2}; any item without
						// exactly one colon is skipped.
						String channels = product.optString("channels");
						if(channels != null){
							// "channel:id;channel:id" pairs
							String[] array = channels.split(";");
							// An empty channels string falls through to the plain registration
							// without a map, just as an absent channels key does.
							if(channels !=null && channels.length() > 0){
								Map<String, String> channelProducts = new HashMap<String, String>(array.length);
								for(String each : array){
									if(each !=null && each.length() > 0){
										String[] channelAndId = each.split(":");
										if(channelAndId.length == 2){
											// A repeated channel keeps its last id, because put
											// overwrites the earlier entry.
											channelProducts.put(channelAndId[0],channelAndId[1]);
										} 
									}
								}
								OrderInfo.regProduct(productId, productDesc, price, ratio,  channelProducts);
							}else{
								OrderInfo.regProduct(productId, productDesc, price, ratio);
							}
						}else{
							OrderInfo.regProduct(productId, productDesc, price, ratio);
						} 
				    }else{
				     OrderInfo.regProduct(productId, productDesc, price, ratio);
					}
			   }
			
		      } catch(Throwable t){
			  	freContext.dispatchStatusEventAsync("REG_PRODUCT_ERROR", NeteaseUtils.exception2String(t));
		   	}
		  return null;
		} 
 	}
