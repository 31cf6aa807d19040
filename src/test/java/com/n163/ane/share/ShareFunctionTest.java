/*
 * Checks how Share turns a platform mask, a JSON description and an optional bitmap into SDK share
 * calls. Each call is recorded as share channel=… type=… followed by the fields. Native graphics
 * mode gives real pixel data for the bitmap checks.
 */
package com.n163.ane.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.adobe.fre.FREBitmapData;
import com.n163.ane.ExtensionTestBase;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFunctionTest extends ExtensionTestBase {

	/**
	 * Keeps the part of a recorded call before its title field: channel and type only.
	 */
	private String shared(int index) {
		String call = sdkCalls().get(index);
		return call.substring(0, call.indexOf(" title="));
	}

	@Test
	public void shareToEachPlatformOfTheMask() throws Exception {
		assertNull(call("ShareInit"));
		// The game's doubly encoded string, its text with a line break and quotes
		call("Share", 15, JSONObject.quote(new JSONObject().put("text", "h\n\"i\"").put("url", "http://a/").toString()));
		assertEquals(Arrays.asList("share channel=101 type=TYPE_LINK", "share channel=100 type=TYPE_LINK",
				"share channel=103 type=TYPE_LINK", "share channel=105 type=TYPE_LINK"),
				Arrays.asList(shared(0), shared(1), shared(2), shared(3)));
		// The text serves as both text and desc, and the url becomes the link.
		assertTrue(sdkCalls().get(0).contains("text=h\n\"i\" desc=h\n\"i\" link=http://a/"));
		// a plain one keeps its escapes
		call("Share", 2, "{\"text\":\"\\\"hi\\\"\"}");
		// A once-encoded JSON is decoded once, so the escaped quotes become plain quotes.
		assertTrue(sdkCalls().get(4).contains("text=\"hi\" desc"));
	}

	@Test
	public void typeAndChannelChoice() throws Exception {
		// With to_blog, mask 5 goes to channels 102 and 104; an image with a url gives TYPE_IMAGE.
		call("Share", 5, "{\"to_blog\":1,\"img_path\":\"/p.png\",\"url\":\"http://a/\"}");
		// An explicit type wins over the fields: 3 gives TYPE_IMAGE_ONLY with just a url, and 9
		// gives TYPE_TEXT_ONLY with an image.
		call("Share", 1, "{\"type\":3,\"url\":\"http://a/\"}");
		call("Share", 1, "{\"type\":9,\"img_path\":\"/p.png\"}");
		call("Share", 1, "{\"img_path\":\"/p.png\"}");
		call("Share", 1, "{\"text\":\"t\"}");
		assertEquals(Arrays.asList("share channel=102 type=TYPE_IMAGE", "share channel=104 type=TYPE_IMAGE",
				"share channel=101 type=TYPE_IMAGE_ONLY", "share channel=101 type=TYPE_TEXT_ONLY",
				"share channel=101 type=TYPE_IMAGE_ONLY", "share channel=101 type=TYPE_TEXT_ONLY"),
				Arrays.asList(shared(0), shared(1), shared(2), shared(3), shared(4), shared(5)));

		// A missing img_data file fails with a FileNotFoundException in SHARE_ERROR.
		call("Share", 1, "{\"img_data\":\"/missing.png\"}");
		assertTrue(lastEvent().startsWith("SHARE_ERROR java.io.FileNotFoundException"));
	}

	@Test
	public void bitmapDataIsSharedWithRedAndBlueSwapped() throws Exception {
		ByteBuffer bits = ByteBuffer.wrap(new byte[] { 0x10, 0x20, (byte) 0xC0, (byte) 0xFF,
				0x10, 0x20, (byte) 0xC0, (byte) 0xFF });
		call("Share", 2, "{\"text\":\"t\"}", new FREBitmapData(2, 1, bits));
		// The swap leaves the caller's buffer as it was: its first byte is still 0x10.
		assertEquals(0x10, bits.get(0));
		assertTrue(sdkCalls().get(0).startsWith("share channel=100 type=TYPE_IMAGE_ONLY"));
		assertTrue(sdkCalls().get(0).contains("bitmap=2x1"));

		Bitmap bitmap = new ShareFunction().getBitmapFromData(new FREBitmapData(2, 1, bits));
		// the pixel as the bitmap reads its bytes in R, G, B, A order
		Bitmap swapped = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// The source bytes 10 20 C0 with red and blue exchanged.
		swapped.copyPixelsFromBuffer(ByteBuffer.wrap(new byte[] { (byte) 0xC0, 0x20, 0x10, (byte) 0xFF }));
		int pixel = bitmap.getPixel(1, 0);
		int expected = swapped.getPixel(0, 0);
		assertEquals(Color.red(expected), Color.red(pixel), 8);
		assertEquals(Color.green(expected), Color.green(pixel), 8);
		assertEquals(Color.blue(expected), Color.blue(pixel), 8);
	}

	@Test
	public void platformsAndApiUpdates() throws Exception {
		System.setProperty("sdkmgr.platforms", "Weibo,QQ");
		// The names Weibo and QQ give the mask 10.
		assertEquals(10, call("ShareHasPlatform").getAsInt());
		call("ShareUpdateApi", 2, "key");
		call("ShareUpdateApi", 3, "key");
		// Code 2 reaches the SDK as Weibo; code 3 records no call.
		assertEquals(Arrays.asList("updateApi Weibo key"), sdkCalls());
		// A string code fails with SHARE_UPDATE_API_ERROR.
		call("ShareUpdateApi", "2", "key");
		assertTrue(lastEvent().startsWith("SHARE_UPDATE_API_ERROR"));
	}
}
