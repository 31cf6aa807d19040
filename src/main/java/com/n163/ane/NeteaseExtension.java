package com.n163.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's initializer, named in the extension descriptor. The runtime calls initialize,
 * then createContext; the context it gets is kept in the static context for the SDK listeners
 * and the push receiver.
 */
public class NeteaseExtension implements FREExtension {
	public static final String TAG = "NeteaseExtension";
	public static FREContext context;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new NeteaseExtensionContext();
	}

	@Override
	public void dispose() {
		context = null;
	}
}
