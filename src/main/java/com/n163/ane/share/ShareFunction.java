/*
 * Shares content through the SDK to the platforms set in a bit mask. It parses the JSON argument
 * and picks a share type, either from an explicit "type" or from which fields are present. It then
 * fills one ShareInfo and calls ntShare once for each set bit, changing only the channel between
 * calls. A bitmap passed as a third argument takes priority over an img_data file path, and is
 * converted by getBitmapFromData. Any failure is sent as SHARE_ERROR, and the call always returns
 * null.
 */
package com.n163.ane.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseExtension;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class ShareFunction implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			//分享平台
			int platforms = args[0].getAsInt();
			//分享数据
			String json = args[1].getAsString();
			//bitmap数据
			FREBitmapData bdata = null;
			// The bitmap is read only when exactly three arguments are given.
			if( args.length == 3 )
			{
				bdata = (FREBitmapData) args[2];
			}
			//去除json两端多余的引号和反斜杠
			if( json.startsWith("\"") )
				json = (String) new JSONTokener(json).nextValue();
			Log.i(NeteaseExtension.TAG, new StringBuilder().append("flag:").append(platforms).append(",json:")
					.append(json).append(",bdata:").append(bdata != null).toString());
			JSONObject jo = new JSONObject(json);
			ShareInfo shareInfo = new ShareInfo();
			//设置所有分享需要使用的数据
			String type = "TYPE_TEXT_ONLY";
			// Type values 1 to 4 map to the four types; any other value keeps TYPE_TEXT_ONLY.
			if (jo.has("type")) {
				int ckType = jo.getInt("type");
				switch (ckType) {
				case 1:
					type = "TYPE_TEXT_ONLY";
					break;
				case 2:
					type = "TYPE_LINK";
					break;
				case 3:
					type = "TYPE_IMAGE_ONLY";
					break;
				case 4:
					type = "TYPE_IMAGE";
					break;
				}
			} else if (jo.has("img_path") || jo.has("img_data") || bdata != null) {
				type = "TYPE_IMAGE_ONLY";
				if (jo.has("url")) {
					type = "TYPE_IMAGE";
				}
			} else if (jo.has("url")) {
				type = "TYPE_LINK";
			}
			
			if( jo.has("title") )
			{
				shareInfo.setTitle(jo.getString("title"));
			}
			if( jo.has("text") )
			{
				shareInfo.setText(jo.getString("text"));
				// The same text also serves as the description.
				shareInfo.setDesc(jo.getString("text"));
			}
			if( jo.has("url") )
			{
				shareInfo.setLink(jo.getString("url"));
			}
			
			if( jo.has("img_path") )
			{
				shareInfo.setImage(jo.getString("img_path"));
			}
			
			//bitmap数据和img_data互斥，优先使用bitmap数据
			if( bdata != null )
			{
				shareInfo.setShareBitmap(getBitmapFromData(bdata));
			}
			else if( jo.has("img_data") )
			{
				shareInfo.setShareBitmap(getBitmapFromPath(jo.getString("img_data")));
			}
			//依然用bitmap形式分享缩略
			if( jo.has("thumb_data") )
			{
				// The thumbnail is always read from a file path, even when the main image came
				// from the passed bitmap.
				shareInfo.setShareThumb(getBitmapFromPath(jo.getString("thumb_data")));
			}

			shareInfo.setType(type);
			
			//微信
			if ( (platforms & 1) > 0  ) {
				// A to_blog of 1 picks 102 instead of 101; a missing to_blog keeps 101.
				if (jo.has("to_blog") && jo.getInt("to_blog") == 1) {
					shareInfo.setShareChannel(102);
				} else {
					shareInfo.setShareChannel(101);
				}
				SdkMgr.getInst().ntShare(shareInfo);
			}
			
			//微博
			if ( (platforms & 2) > 0  ) {
				shareInfo.setShareChannel(100);
				SdkMgr.getInst().ntShare(shareInfo);
			}
			
			//易信
			if ( (platforms & 4) > 0  ) {
				// As with Weixin, a to_blog of 1 switches Yixin from 103 to 104.
				if (jo.has("to_blog") && jo.getInt("to_blog") == 1) {
					shareInfo.setShareChannel(104);
				} else {
					shareInfo.setShareChannel(103);
				}
				SdkMgr.getInst().ntShare(shareInfo);
			}
			
			//qq
			if ( (platforms & 8) > 0  ) {
				shareInfo.setShareChannel(105);
				SdkMgr.getInst().ntShare(shareInfo);
			}
		} catch (Throwable e)
		{
			context.dispatchStatusEventAsync("SHARE_ERROR", NeteaseUtils.exception2String(e));
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	Bitmap getBitmapFromData( FREBitmapData bitmapData ) throws Exception {
		// Width, height and a copy of the pixels are taken while the bitmap is acquired, so the
		// swap below changes neither the game's bitmap nor memory it no longer holds.
		bitmapData.acquire();
		int w = bitmapData.getWidth();
		int h = bitmapData.getHeight();
		ByteBuffer bits = bitmapData.getBits();
		ByteBuffer buf = ByteBuffer.allocate(bits.capacity());
		buf.put(bits).rewind();
		bitmapData.release();

		int cap = buf.capacity();
		// 交换每个像素的R和B通道
		for (int i=0; i<cap; i+=4) {
			// The step is 4 bytes per pixel, and only bytes 0 and 2 of each pixel are swapped. For
			// example, bytes 10,20,30,255 become 30,20,10,255.
			byte t = buf.get(i);
			byte b = buf.get(i+2);
			buf.put(i+2, t);
			buf.put(i,b);
		}
		// 先压缩为JPEG，再解码为位图
		Bitmap origBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
		origBitmap.copyPixelsFromBuffer(buf); 
		Log.i(NeteaseExtension.TAG, "origin mem:" + origBitmap.getAllocationByteCount());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so transparent pixels lose their transparency in the returned
		// bitmap.
		origBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Log.i(NeteaseExtension.TAG, "after mem:" + baos.size());
		
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());  
		Bitmap compressedBitmap = BitmapFactory.decodeStream(bais, null, null); 
		Log.i(NeteaseExtension.TAG, "after mem2:" + compressedBitmap.getAllocationByteCount());
		return compressedBitmap;
	}
	
	/**
	 * Decodes an image file at the given path into a Bitmap.
	 */
	Bitmap getBitmapFromPath( String file ) throws Exception {
		File f = new File(file);
		FileInputStream fis = new FileInputStream(f);
		Bitmap bitmap = BitmapFactory.decodeStream(fis);
		fis.close();
		return bitmap;
	}
	
	/**
	 * Captures the window's decor view from its drawing cache and crops off the status bar at the
	 * top. The width comes from the display size.
	 */
	Bitmap takeScreenShot( Activity activity ) throws Exception {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int sysStatHeight = frame.top;

		Point outSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(outSize);
		int w = outSize.x;
				
		// For example, frame.top 50 on a 1080x1920 display gives a 1080x1870 bitmap starting at y
		// 50.
		Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, sysStatHeight, w, outSize.y - sysStatHeight);
		view.destroyDrawingCache();
		return screenShot;
	}
	
	void savePic( Bitmap bm, String filename ) throws Exception {
		FileOutputStream fos = new FileOutputStream(filename);
		if (null != fos) {
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		}
	}

}
