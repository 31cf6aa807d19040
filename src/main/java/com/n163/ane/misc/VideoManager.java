/*
 * Plays a local video file full-screen inside the activity's root layout and reports the outcome
 * to the extension context as PLAYBACK_DID_FINISH events: "0" on completion or after an error
 * dialog's OK, "1" on skip, "2" when VideoView setup throws. On API 14 and later getVideoContainer
 * adds a TextureView whose listener builds the player once its surface exists; otherwise, or when
 * that path fails, doVideoView plays through a VideoView's SurfaceHolder. Both paths write the
 * shared currentPlayer that pauseVideo and resumeVideo act on. The static context must be set
 * before any instance method runs.
 */
package com.n163.ane.misc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.n163.ane.NeteaseExtension;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoManager {
	/**
	 * Created on the first getInstance call and kept for the process, so the pause and resume
	 * functions reach the same player.
	 */
	private static VideoManager instance;
	/**
	 * Assigned from outside this class; every view, dialog and status event goes through it, so it
	 * must be non-null before any playback method or callback runs.
	 */
	public static FREContext context;
	/**
	 * Built once by getVideoContainer and never reset here; closeVideo only detaches it, so a
	 * later getVideoContainer returns this same container whatever url it is given.
	 */
	private ViewGroup videoContainer;
	/**
	 * Player of whichever path is active; it is null before setup, after a failed VideoView setup
	 * and after the TextureView surface is destroyed, and then pause and resume do nothing.
	 */
	private MediaPlayer currentPlayer;
	
	/**
	 * TextureView exists from API 14 (Ice Cream Sandwich); older devices go straight to the
	 * VideoView path.
	 */
	public static boolean isSupportTextureView() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	private VideoManager() {

	}

	public static VideoManager getInstance() {
		if (instance == null) {
			instance = new VideoManager();
		}
		return instance;
	}

	/**
	 * Takes the first child of the activity's android.R.id.content frame, which is the activity's
	 * own content view, and casts it to ViewGroup.
	 */
	public ViewGroup getRootContainer() {
		return (ViewGroup) ((ViewGroup) context.getActivity().findViewById(
				android.R.id.content)).getChildAt(0);
	}

	/**
	 * Removing the container detaches the TextureView, whose listener then stops and releases
	 * currentPlayer in onSurfaceTextureDestroyed.
	 */
	public void closeVideo() {
		if (videoContainer != null) {
			getRootContainer().removeView(videoContainer);
		}
	}

	public void pauseVideo() {
		if (currentPlayer != null) {
			currentPlayer.pause();
		}
	}

	public void resumeVideo() {
		if (currentPlayer != null) {
			// start on a paused MediaPlayer continues from the paused position.
			currentPlayer.start();
		}
	}

	/**
	 * url is a file path opened with FileInputStream, not a URI, and a null url gives back an
	 * empty container. On the TextureView path nothing plays until the caller attaches the
	 * returned container to a window, because the player is built only when the surface becomes
	 * available.
	 */
	public ViewGroup getVideoContainer(String url) {
		Log.i(NeteaseExtension.TAG, "url:" + url);

		if (videoContainer == null) {
			videoContainer = new RelativeLayout(context.getActivity());

			if (url != null) {
				if (isSupportTextureView()) {
					// Fills the container; the skip button is added on top of it later, from
					// onSurfaceTextureAvailable.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					TextureView textureView = new TextureView(context.getActivity());
					textureView
							.setSurfaceTextureListener(new MySurfaceTextureListener(url));
					videoContainer.addView(textureView, params);
				}else {
					// The VideoView path prepares and starts the player synchronously, on the
					// calling thread.
					doVideoView(url);
				}
			}
		}

		return videoContainer;
	}

	/**
	 * Lets the VideoView open url and own its player, so currentPlayer stays untouched and
	 * pauseVideo and resumeVideo do not reach this playback.
	 */
	private void doVideoView2(String url) {
		try {
			VideoView videoView = new VideoView(context.getActivity());
			// setZOrderOnTop places the video's surface window above the activity window, so host
			// content drawn on top does not hide it.
			videoView.setZOrderOnTop(true);
			
			MediaController mController = new MyMediaController(
					context.getActivity(), false, null);
			videoView.setMediaController(mController);
			videoView
					.setOnCompletionListener(new MyOnCompletionListener());

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(NeteaseExtension.TAG, "VideoView what:" + what
							+ ",extra:" + extra);
					// Returning true marks the error handled, so VideoView does not also call the
					// completion listener; "0" is sent only when the user taps OK.
					new AlertDialog.Builder(VideoManager.context.getActivity())
							.setTitle("很抱歉")
							.setMessage("无法播放片头动画，直接创建角色吧")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											VideoManager.context
													.dispatchStatusEventAsync(
															"PLAYBACK_DID_FINISH",
															"0");
										}
									}).show();
					return true;
				}
			});
			videoView.setVideoPath(url);
			videoView.start();

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoContainer.addView(videoView, params);
		} catch (Throwable t) {
			Log.e(NeteaseExtension.TAG, "VideoView error:" + t.toString());
			// "2" reports the setup failure at once, and the dialog's OK later sends "0" as well,
			// so the receiver can get both.
			context.dispatchStatusEventAsync("PLAYBACK_DID_FINISH", "2");
			new AlertDialog.Builder(context.getActivity())
			.setTitle("很抱歉")
			.setMessage("无法播放片头动画，直接创建角色吧")
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							VideoManager.context
							.dispatchStatusEventAsync(
									"PLAYBACK_DID_FINISH",
									"0");
						}
					}).show();
		}
	}

	/**
	 * Creates its own MediaPlayer so currentPlayer can be paused and resumed, and uses the
	 * VideoView only for its SurfaceHolder and as the controller's anchor. The player is prepared
	 * and started before the surface exists, so frames appear only once surfaceCreated attaches
	 * the display.
	 */
	private void doVideoView(String url) {
		
		FileInputStream fis = null;
		try {
			// Bound to the calling thread's Looper; a thread without one throws here, which the
			// catch below turns into event "2".
			Handler handler = new Handler();
			final VideoView videoView = new VideoView(context.getActivity());
			videoView.setZOrderOnTop(true);
			
			currentPlayer = new MediaPlayer();
			final MediaController mController = new MyMediaController(
					context.getActivity(), false, currentPlayer);

			// url must be a readable local path; a failed open throws FileNotFoundException into
			// the catch below.
			fis = new FileInputStream(url);
			// MediaPlayer lets the caller close the descriptor once setDataSource returns, which
			// the finally block does.
			currentPlayer.setDataSource(fis.getFD());
			currentPlayer.setOnCompletionListener(new MyOnCompletionListener());

			currentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					// Binds the controller to currentPlayer and anchors it to the VideoView, then
					// posts show through handler so it runs as a separate message on handler's
					// thread.
					mController.setMediaPlayer(new MyMediaPlayerControl(
							currentPlayer));
					mController.setAnchorView(videoView);
					handler.post(new Runnable() {
						public void run() {
							mController.setEnabled(true);
							mController.show();
						}
					});
				}
			});

			currentPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(NeteaseExtension.TAG, "VideoView what:" + what
							+ ",extra:" + extra);
					// As in doVideoView2, returning true suppresses the completion callback, and
					// "0" is sent only after OK.
					new AlertDialog.Builder(VideoManager.context.getActivity())
							.setTitle("很抱歉")
							.setMessage("无法播放片头动画，直接创建角色吧")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											VideoManager.context
													.dispatchStatusEventAsync(
															"PLAYBACK_DID_FINISH",
															"0");
										}
									}).show();
					return true;
				}
			});

			// prepare blocks until the file is ready and throws into the catch on failure, which
			// releases the player.
			currentPlayer.prepare();
			currentPlayer.start();
			// The SurfaceHolder's surface exists only after videoView joins a window, so the
			// display is attached in surfaceCreated rather than here.
			SurfaceHolder surfaceHolder = videoView.getHolder();
			surfaceHolder.addCallback(new SurfaceHolder.Callback() { 
		        @Override 
		        public void surfaceCreated(SurfaceHolder holder) {
		        	currentPlayer.setDisplay(holder);
		        } 
		   

		        @Override 
		        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		        	
		        } 

		        @Override 
		        public void surfaceDestroyed(SurfaceHolder holder) {
		        	Log.w(NeteaseExtension.TAG, "surfaceDestroyed");
				}
		    });
			// Each touch brings the controller back; returning false still lets the VideoView
			// handle the event itself.
			videoView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mController.show();
					return false;
				}
			});

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Aligning to all four parent edges makes the VideoView cover the whole container.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoContainer.addView(videoView, params);
			
		} catch (Throwable t) {
			Log.e(NeteaseExtension.TAG, "VideoView error:" + t.toString());
			// Releasing and clearing the field makes pauseVideo and resumeVideo no-ops instead of
			// touching a half-built player.
			if (currentPlayer != null) {
				currentPlayer.release();
				currentPlayer = null;
			}
			context.dispatchStatusEventAsync("PLAYBACK_DID_FINISH", "2");
			new AlertDialog.Builder(context.getActivity())
			.setTitle("很抱歉")
			.setMessage("无法播放片头动画，直接创建角色吧")
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							VideoManager.context
							.dispatchStatusEventAsync(
									"PLAYBACK_DID_FINISH",
									"0");
						}
					}).show();
		} finally {
			// Runs on success too; the descriptor is no longer needed once prepare has run.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	
	/**
	 * Adds a skip button every time it is anchored; a tap sends "1" without stopping the player
	 * here, and when a player was given it first clears its error listener so no error dialog
	 * follows.
	 */
	private class MyMediaController extends MediaController {
		private MediaPlayer player;

		/**
		 * player may be null, as doVideoView2 passes; skipping then only dispatches the event.
		 */
		public MyMediaController(Context context, boolean useFastForward,
				MediaPlayer player) {
			super(context, useFastForward);
			this.player = player;
		}

		@Override
		public void setAnchorView(View view) {
			// MediaController is a FrameLayout whose setAnchorView rebuilds its children, so the
			// button is added after super and RIGHT gravity puts it at the right edge.
			super.setAnchorView(view);
			Button skipButton = new Button(getContext());
			skipButton.setText("跳过");
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.RIGHT;
			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (player != null) {
						player.setOnErrorListener(null);
					}
					VideoManager.context.dispatchStatusEventAsync(
							"PLAYBACK_DID_FINISH", "1");
				}
			});
			addView(skipButton, layoutParams);
		}
	}

	/**
	 * Forwards controller commands to one MediaPlayer; buffer percentage and audio session id stay
	 * at 0, and pause and both seek directions are always allowed.
	 */
	private class MyMediaPlayerControl implements MediaController.MediaPlayerControl {

		private MediaPlayer mMediaPlayer;

		public MyMediaPlayerControl(MediaPlayer player) {
			mMediaPlayer = player;
		}

		@Override
		public void start() {
			mMediaPlayer.start();
		}

		@Override
		public void pause() {
			mMediaPlayer.pause();
		}

		@Override
		public int getDuration() {
			return mMediaPlayer.getDuration();
		}

		@Override
		public int getCurrentPosition() {
			return mMediaPlayer.getCurrentPosition();
		}

		@Override
		public void seekTo(int pos) {
			mMediaPlayer.seekTo(pos);
		}

		@Override
		public boolean isPlaying() {
			return mMediaPlayer.isPlaying();
		}

		@Override
		public int getBufferPercentage() {
			return 0;
		}

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		@Override
		public int getAudioSessionId() {
			return 0;
		}

	}
	
	/**
	 * Natural end of playback on either path sends "0".
	 */
	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			VideoManager.context
			.dispatchStatusEventAsync(
					"PLAYBACK_DID_FINISH",
					"0");
		}

	}

	/**
	 * Builds the TextureView path once its surface exists: a player drawing on that surface plus a
	 * skip button. Any setup exception or player error clears the container and falls back to
	 * doVideoView. getVideoContainer creates it only when isSupportTextureView is true.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private class MySurfaceTextureListener implements
			TextureView.SurfaceTextureListener {
		private String url;
		/**
		 * Wraps the SurfaceTexture for the player and is released with it in
		 * onSurfaceTextureDestroyed.
		 */
		private Surface videoSurface;

		public MySurfaceTextureListener(String url) {
			super();
			this.url = url;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface,
				int width, int height) {
			videoSurface = new Surface(surface);

			FileInputStream fis = null;
			try {
				// Written to the shared field so pauseVideo, resumeVideo and
				// onSurfaceTextureDestroyed act on this player.
				currentPlayer = new MediaPlayer();
				fis = new FileInputStream(url);
				currentPlayer.setDataSource(fis.getFD());
				currentPlayer.setSurface(videoSurface);

				currentPlayer
						.setOnCompletionListener(new MyOnCompletionListener());

				currentPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e(NeteaseExtension.TAG, "TextureView what:"
								+ what + ",extra:" + extra);
						// Returning true keeps the completion listener from sending "0" while
						// playback restarts on the VideoView path.
						videoContainer.removeAllViews();
						// Clearing the container removes the TextureView and any skip button
						// before the VideoView path adds its own views.
						doVideoView(url);
						return true;
					}
				});

				// TextureView callbacks run on the UI thread, so this synchronous prepare blocks
				// that thread until the file is ready.
				currentPlayer.prepare();
				currentPlayer.start();

				View btn = null;
				Drawable btnBg = null;
				try {
					// An optional skin.png asset becomes the button background; a missing asset
					// throws into the empty catch, and the text button below is used.
					InputStream skin = context.getActivity().getAssets().open("skin.png");
					btnBg = Drawable.createFromStream(skin, null);
					skin.close();
					if (btnBg != null) {
						ImageButton imgBtn = new ImageButton(context
								.getActivity());
						imgBtn.setBackgroundDrawable(btnBg);
						btn = imgBtn;
					}
				} catch (Exception e) {

				}

				// btnBg is null both when the asset is missing and when it cannot be decoded.
				if (btnBg == null) {
					Button txtBtn = new Button(context.getActivity());
					txtBtn.setText("SKIP");
					btn = txtBtn;
				}

				final View cpBtn = btn;
				// The scale needs the button's laid-out width, so it is computed in a
				// global-layout listener, which stays registered and reruns on every layout.
				cpBtn.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {

								Display display = context.getActivity().getWindowManager().getDefaultDisplay();
								Point size = new Point();
								display.getSize(size);
								
								// scale the button to a sixth of the screen width, pinned at its top-right corner
								float scale = (float) (size.x / 6.0 / cpBtn
										.getWidth());
								// Example: a 1080-pixel-wide screen and a 90-pixel-wide button
								// give 1080 / 6 / 90 = 2.0. Pivoting on the right edge and top
								// keeps the top-right corner fixed while the button grows left and
								// down.
								cpBtn.setPivotX(cpBtn.getWidth());
								cpBtn.setPivotY(0);
								cpBtn.setScaleX(scale);
								cpBtn.setScaleY(scale);
							}
						});
				// Unlike the controller's skip button, this one leaves the player's error listener
				// in place.
				cpBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoManager.context.dispatchStatusEventAsync(
								"PLAYBACK_DID_FINISH", "1");
					}
				});

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Margins are raw pixels: 10 from the top and 10 from the right edge of the
				// container.
				params.setMargins(0, 10, 10, 0);
				videoContainer.addView(btn, params);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(NeteaseExtension.TAG, e.toString());
				// Any setup failure, such as a missing file or a failed prepare, falls back to the
				// VideoView path with the same url.
				videoContainer.removeAllViews();
				doVideoView(url);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {

					}
				}
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {

		}

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Runs when the TextureView's surface goes away, for example when the container is
			// removed. Returning true lets the TextureView release the SurfaceTexture.
			currentPlayer.stop();
			currentPlayer.release();
			// Clearing the field turns pauseVideo and resumeVideo into no-ops.
			currentPlayer = null;
			videoSurface.release();
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}

	}
}
