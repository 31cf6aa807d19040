package com.n163.ane.misc;

import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;

/**
 * Singleton for one WebView placed in the root container. The static context must be set first.
 */
public class WebViewManager {
	private static WebViewManager instance;
	public static FREContext context;
	private WebView webView;
	
	public static boolean isSupportTextureView() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	private WebViewManager() {

	}

	public static WebViewManager getInstance() {
		if (instance == null) {
			instance = new WebViewManager();
		}
		return instance;
	}

	public ViewGroup getRootContainer() {
		return (ViewGroup) ((ViewGroup) context.getActivity().findViewById(
				android.R.id.content)).getChildAt(0);
	}

	/**
	 * Only the first call after a close creates and loads the view. Later calls return it and
	 * ignore url and margins. Margins are pixels of inset around the full-size view.
	 */
	public WebView createWebView(String url, int left, int top, int right, int bottom) {
		if (webView != null) {
			return webView;
		}
		
		ViewGroup rootContainer = getRootContainer();

		if (webView == null) {
			webView = new WebView(context.getActivity());
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);

			webView.setWebViewClient(new MyWebViewClient());

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					 LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
			params.setMargins(left, top, right, bottom);
			webView.loadUrl(url);
			rootContainer.addView(webView, params);
		}

		return webView;
	}

	/**
	 * The view is destroyed, so a later createWebView builds and loads a new one.
	 */
	public void closeWebView() {
		if (webView != null) {
			getRootContainer().removeView(webView);
			webView.destroy();
			webView = null;
		}
	}

	public void goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}

	class MyWebViewClient extends WebViewClient {

		// 重写此方法，当点击WebView里面的连接时，
		// 这些网页会在WebView里显示，而不会跳转到浏览器里。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
