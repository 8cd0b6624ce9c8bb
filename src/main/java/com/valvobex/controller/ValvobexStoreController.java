package com.valvobex.controller;

/**
 * Keeps the app's store key for purchases; billing itself is not part of the SDK here.
 */
public class ValvobexStoreController {

	public static ValvobexStoreController instance = new ValvobexStoreController();
	public String appPublicKey;

	public void setAppPublicKey(String aPublicKey) {
		appPublicKey = aPublicKey;
	}
}
