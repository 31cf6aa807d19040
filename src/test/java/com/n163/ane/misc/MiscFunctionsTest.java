package com.n163.ane.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.n163.ane.ExtensionTestBase;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowWebView;

/**
 * VideoManager and WebViewManager are singletons, and Robolectric keeps their statics from one test
 * to the next, so each one's whole life, job and rules in order, is one test.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscFunctionsTest extends ExtensionTestBase {

	@Test
	public void videoPlaysPausesResumesSkipsEndsAndCloses() throws Exception {
		ViewGroup stage = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		// Before any video, pause and resume do nothing.
		call("VideoPause");
		call("VideoResume");
		assertEquals(0, stage.getChildCount() + events.size());

		File file = File.createTempFile("intro", ".mp4");
		call("VideoPlay", file.getPath());
		ViewGroup container = (ViewGroup) stage.getChildAt(0);
		TextureView texture = (TextureView) container.getChildAt(0);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
		ShadowMediaPlayer player = shadowOf(players.get(0));
		assertEquals(State.STARTED, player.getState());
		call("VideoPause");
		assertEquals(State.PAUSED, player.getState());
		call("VideoResume");
		assertEquals(State.STARTED, player.getState());

		// Skip sends "1", the end of the video "0".
		container.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(Arrays.asList("PLAYBACK_DID_FINISH 1", "PLAYBACK_DID_FINISH 0"), events);
		call("VideoClose");
		assertEquals(0, stage.getChildCount());

		// Off the screen the player is released; pause and resume do nothing then.
		texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
		call("VideoPause");
		call("VideoResume");
		assertEquals(State.END, player.getState());

		// The same container comes back. A player error moves the play to a VideoView without a finish.
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(3000, 0);
		failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> failing);
		call("VideoPlay", file.getPath());
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(2, events.size());
		assertTrue(container.getChildAt(0) instanceof VideoView);
		call("VideoClose");

		// With its file gone, the play finishes with "2".
		assertTrue(file.delete());
		call("VideoPlay", file.getPath());
		assertSame(container, stage.getChildAt(0));
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
		assertEquals("PLAYBACK_DID_FINISH 2", lastEvent());
	}

	@Test
	public void webViewOpensFollowsALinkGoesBackAndCloses() throws Exception {
		ViewGroup stage = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		call("WebViewOpen", "http://game.example/news", 10, 20, 30, 40);
		WebView view = (WebView) stage.getChildAt(0);
		ShadowWebView web = shadowOf(view);
		web.pushEntryToHistory(view.getUrl());
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		assertEquals("10 20 30 40", margins.leftMargin + " " + margins.topMargin + " " + margins.rightMargin
				+ " " + margins.bottomMargin);

		// A second open keeps the same view, its page and its margins.
		call("WebViewOpen", "http://other.example/", 0, 0, 0, 0);
		assertEquals(1, stage.getChildCount());
		assertSame(view, stage.getChildAt(0));
		assertSame(margins, view.getLayoutParams());
		assertEquals(10, margins.leftMargin);

		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://game.example/news/1"));
		web.pushEntryToHistory(view.getUrl());
		assertEquals("http://game.example/news/1", view.getUrl());
		call("WebViewGoBack");
		assertEquals("http://game.example/news", view.getUrl());
		call("WebViewClose");
		assertEquals(0, stage.getChildCount());

		// Opened again, a new view shows the new page.
		call("WebViewOpen", "http://other.example/", 0, 0, 0, 0);
		assertEquals("http://other.example/", ((WebView) stage.getChildAt(0)).getUrl());
	}
}
