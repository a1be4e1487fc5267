/*
 * Plays a video on a SurfaceView placed over the main activity's content and reports playback
 * events to native code on the GL thread. Static play is the entry point and needs init to have
 * been called first. On the UI thread it lazily creates one shared instance, ties it to the main
 * activity's resume, pause and destroy callbacks, and builds a frame layout holding two surfaces.
 * One surface records the surface size to drive scaling; the other creates the MediaPlayer.
 * Playback starts only after the player has prepared and reported a non-zero video size. The
 * package-private controls post their work to the UI thread, and the resulting state changes are
 * reported back through the native callbacks.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.vending.expansion.zipfile.ZipResourceFile;

public class F3VideoActivity {
	private final static String EXTRA_FILEURI 	= "fileuri";
	/**
	 * Centres the video surface and clips it when it is larger than its layout, as aspect fill can
	 * make it.
	 */
	private final static int GRAVITY			= Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL;
	private static int s_BgColor				= Color.BLACK;
	
	private static GLSurfaceView s_GLView;
	private static Activity s_MainActivity;	
    private static F3VideoActivity s_Instance;	
	protected static final String TAG = "F3RenderVideoActivity";

	private int mVideoWidth;
    private int mVideoHeight;
    /**
     * -1 means no surface size has been reported yet; any value of 0 or less makes the scaling
     * code fall back to the display size.
     */
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    
    /**
     * mMsec holds the position saved when the surface is destroyed, and mbNeedSetSEC tells _start
     * whether to seek there before playing.
     */
    private int mMsec = 0;
    private boolean mbNeedSetSEC = false;
    private boolean mPlaying = false;
    
    /**
     * Both must be true before _start plays; the prepared and size-changed listeners set them in
     * whichever order they fire, and each then tries to start.
     */
    private boolean mIsVideoSizeKnown 		= false;
    private boolean mIsVideoReadyToBePlayed = false;
    private MediaPlayer mMediaPlayer		= null;
    private static String s_strObbfile;
    private ViewGroup mViewGroup = null;
	private FrameLayout mFrameLayout = null;
	private SurfaceView mView = null;

	public static void setObbfilepath(String strPath) {
		s_strObbfile = strPath;
	}

	public static void setLayout(int w, int h) {
		// not supported
	}
	
	public static void setHideNaviationBar(boolean bValue) {
		// not supported
	}

	public static void setKeepScreenOn(boolean value) {
		// not supported
	}
		
	public static void init(Activity mainActivity, GLSurfaceView mainView ) {
        s_MainActivity = mainActivity;
        s_GLView = mainView;
    }

	/**
	 * Runs the task inline if there is no GL view yet, and ignores null.
	 */
	public static void runOnGLThread(Runnable r) {
		if( r== null ) return;
		if( s_GLView != null )	s_GLView.queueEvent(r);
		else r.run();
	}

	/**
	 * Silently drops the task when init has not been called.
	 */
	public void runOnUiThread(Runnable r) {
		if( s_MainActivity == null ) return;
		s_MainActivity.runOnUiThread(r);
		
	}
    
    @SuppressWarnings("unused")
	private static native void nativeOnCompleted();
    @SuppressWarnings("unused")
	private static native void nativeOnPlaying();
    @SuppressWarnings("unused")
	private static native void nativeOnPaused();
    @SuppressWarnings("unused")
	private static native void nativeOnStopped();
    @SuppressWarnings("unused")
	private static native void nativeOnDestroy();
    @SuppressWarnings("unused")
    private static native void nativeOnBackKeyPressed();
	@SuppressWarnings("unused")
	private static native boolean nativeScalingModeAspectFit();
	@SuppressWarnings("unused")
	private static native boolean nativeScalingModeAspectFill();
	@SuppressWarnings("unused")
	private static native void nativeOnError(String strError);
	@SuppressWarnings("unused")
	private static native void nativeOnTouched();
    
    /**
     * Returns without reporting anything if init was not called; everything else happens on the UI
     * thread.
     */
    public static void play(final String fileUri) {		
		if (s_MainActivity == null || s_GLView == null) {
			return;
		}
    	s_MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if( s_MainActivity == null ) {
            		runOnGLThread(new Runnable() { @Override public void run() {  nativeOnError("Main Activity is null"); }});
            		return;
            	}

				// The single instance and its lifecycle hooks are created lazily. The hooks unregister
				// themselves when they clear the instance, so a later play registers a new set.
				if (s_Instance == null) {
					s_Instance = new F3VideoActivity();

					if( s_Instance == null ) { return; }

					s_MainActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
						@Override
						public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

						}

						@Override
						public void onActivityStarted(Activity activity) {

						}

						@Override
						public void onActivityResumed(Activity activity) {
							if (activity == s_MainActivity) s_Instance.onResume();
						}

						@Override
						public void onActivityPaused(Activity activity) {
							if (activity == s_MainActivity) s_Instance.onPause();
						}

						@Override
						public void onActivityStopped(Activity activity) {

						}

						@Override
						public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

						}

						@Override
						public void onActivityDestroyed(Activity activity) {
							if (activity == s_MainActivity) {
								activity.getApplication().unregisterActivityLifecycleCallbacks(this);
								s_Instance.onDestroy();
							}
						}
					});
				}


				// playVideo returns true without doing anything when a view already exists, so
				// calling play again while a video is showing changes nothing.
				if( s_Instance.playVideo(fileUri) == false ) {
            		runOnGLThread(new Runnable() { @Override public void run() {  nativeOnError("fail to play video"); }});
				}
            	
            }
        });
		return;
    }
	
	static F3VideoActivity sharedInstance() {
        return s_Instance;
    }
    
    /**
     * These controls post to the UI thread because they touch the player and views that the UI
     * thread owns.
     */
    void pause() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	_pause();
            }
        });
		return;
    }

    void resume() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	_resume();
            }
        });
		return;
    }

    void stop() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	_stop(true);
            }
        });
		return;
    }

    void doFinish() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	_doFinish();
            }
        });
		return;
    }

    void doChangeScalingMode() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	_doChangeScalingMode();
            }
        });
		return;
    }
    
    private void _start() {
		// The not-playing check makes repeated calls from prepare, size change and resume start
		// playback only once.
		if (mMediaPlayer != null && mIsVideoReadyToBePlayed && mIsVideoSizeKnown && mPlaying == false ) {
			 mPlaying = true;
			 if( mbNeedSetSEC ) mMediaPlayer.seekTo(mMsec);

	        mMediaPlayer.start();
	        runOnGLThread(new Runnable() { @Override public void run() {  nativeOnPlaying(); }});
	    }
    	return;
	}
	
	private void _resume() {
		_start();
	}
	
	private void _pause() {
		if ( mMediaPlayer != null && mPlaying == true) {
			mPlaying = false;
			// A paused player keeps its position, so resuming needs no seek and the flag is
			// cleared.
			mMsec = mMediaPlayer.getCurrentPosition();
			mbNeedSetSEC = false;
			
			mMediaPlayer.pause();
			runOnGLThread(new Runnable() { @Override public void run() {  nativeOnPaused(); }});
		}
	}
	
	private void _stop(boolean bStopped) {
		// Acts only while the player is actually playing; bStopped is false for internal teardown,
		// so native code is told only about explicit stops.
		if ( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
			mPlaying = false;
	        mMediaPlayer.stop();	        
	        if( bStopped) runOnGLThread(new Runnable() { @Override public void run() { nativeOnStopped(); }});
		}
		return;
	}
	
	private void _doFinish() {
		_stop(false);
		_destroyView();
	}
	
	/**
	 * Returns null when there is no main activity or layout; otherwise the new view is already
	 * attached to the layout.
	 */
	protected  SurfaceView _createSurfaceView( FrameLayout layout, SurfaceHolder.Callback callback ) {
		if( F3VideoActivity.s_MainActivity == null || layout == null ) return null;
		
		SurfaceView view = new SurfaceView(s_MainActivity);

		if( view != null ) {
			view.setBackgroundColor(s_BgColor);
			view.setOnTouchListener(mTouchListener);
			view.setLayoutParams(new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, F3VideoActivity.GRAVITY));
			
			if( callback != null ) {
		        SurfaceHolder holder	= view.getHolder();
				
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				holder.addCallback(callback);
			}
			layout.addView(view);		
		}
		return view;
	}
	
	protected boolean playVideo( final String fileUri) {
		if (F3VideoActivity.s_MainActivity == null || fileUri == null  ) return false;
		// A view already exists, so a video is already in progress.
		if( mView != null ) return true;

		// Resets position, size and readiness left over from a previous video.
		_clearVars();
		
		// Adding to the activity's content frame places the video layout after, and so over, the
		// GL view.
		ViewGroup viewGroup = (ViewGroup) ((F3VideoActivity.s_MainActivity).getWindow().getDecorView()).findViewById(android.R.id.content);
		if( viewGroup != null ) {
			SurfaceView pView;
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, F3VideoActivity.GRAVITY);
			FrameLayout layout = new FrameLayout(F3VideoActivity.s_MainActivity);
			
			layout.setLayoutParams(layoutParam);
			layout.setForegroundGravity(F3VideoActivity.GRAVITY);
			layout.setBackgroundColor(s_BgColor);
			
			// This first surface is never stored; it only reports the size available to the video,
			// which then drives rescaling.
			_createSurfaceView(layout, new SurfaceHolder.Callback() { // for keeping aspect ratio of video
				@Override  public void surfaceCreated(SurfaceHolder holder) { }
				@Override  public void surfaceDestroyed(SurfaceHolder holder) { }
				@Override  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					Log.d("F3VideoActivity", String.format("surfaceChanged width : %d height %d", width, height));
					mScreenWidth = width;
					mScreenHeight = height;
					_doChangeScalingMode();
				}
			});
			
			// The player is tied to this surface. When the surface is destroyed the position is
			// saved and the player released, and a recreated surface builds a new player that
			// seeks back to that position.
			pView = _createSurfaceView(layout, new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					if (mMediaPlayer == null) F3VideoActivity.this._onSurfaceCreated(holder, fileUri );
				}
			
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (mMediaPlayer != null) {
						mMsec = mMediaPlayer.getCurrentPosition();
						_stop(false);
						mMediaPlayer.release();
						mMediaPlayer = null;
					}					
				}
			
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {}
			});

			if( pView != null ) {
				pView.buildDrawingCache(true);
				pView.setZOrderMediaOverlay(false);
				// Puts the video surface above the window's other surfaces, including the GL
				// view's.
				pView.setZOrderOnTop(true);
				
				mViewGroup = viewGroup;
				mFrameLayout = layout;
				mView = pView;
				
				mViewGroup.addView( mFrameLayout, layoutParam);
			}
		}
		return (mView!= null ? true : false);
	}
	
	/**
	 * Releases the player before removing the layout and clears the references, so the next
	 * playVideo builds everything again.
	 */
	protected void _destroyView() {
    	if(mMediaPlayer != null) {
			_stop(false);
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
    	if( mViewGroup != null && mFrameLayout != null )
    		mViewGroup.removeView(mFrameLayout);
		
		mView = null;
		mFrameLayout = null;
		mViewGroup = null;
	}
	
	protected void onDestroy() {
    	_destroyView();
		runOnGLThread(new Runnable() { @Override public void run() { nativeOnDestroy(); }});
		
		// Clearing the instance makes the next play create a new instance and register a new set
		// of hooks.
		s_Instance = null;
	}
	
	protected void onResume() {
		// After finish there is no view, so resuming does nothing.
		if(mView == null ) return;
		 
		_resume();
	}
	
	protected void onPause() {
		_pause();
	}
	    
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN ) {
			runOnGLThread(new Runnable() { @Override public void run() { nativeOnTouched(); }});
		}
		// Every touch is consumed so it does not reach the views underneath, but only ACTION_DOWN
		// is reported to native code.
		return true;
	}
		
	private  View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			return onTouchEvent(event);
		}
	};
			
	/**
	 * Used for a new video; unlike _doCleanUp it also forgets the saved position and the surface
	 * size.
	 */
	private void _clearVars() {
		_doCleanUp();
		
		mMsec = 0;
		mbNeedSetSEC = false;
		mScreenWidth = -1;
		mScreenHeight = -1;
	}
	
	/**
	 * Resets only readiness, so a rebuilt player for the same video keeps the position saved in
	 * mMsec.
	 */
	private void _doCleanUp() {
		mVideoWidth = 0;
        mVideoHeight = 0;
  		mIsVideoReadyToBePlayed	= false;
  		mIsVideoSizeKnown 		= false;
  		mPlaying = false;
	}
	
	private void _doChangeScalingMode() {
		if( mView == null || mIsVideoSizeKnown == false) return;
		
		Integer nWidth = (mScreenWidth <= 0 ? s_MainActivity.getWindowManager().getDefaultDisplay().getWidth() : mScreenWidth);
		Integer nHeight = (mScreenHeight <= 0 ? s_MainActivity.getWindowManager().getDefaultDisplay().getHeight() : mScreenHeight);
		
		// True when the surface is at least as wide, for its height, as the video.
		boolean bLandscape = nWidth * mVideoHeight >= nHeight * mVideoWidth;
		// Worked example: a 1920x1080 video fitted to a 1280x720 surface has the surface's shape,
		// so mode 2 gives width = 720*1920/1080 = 1280 and height 720.
		int nMode = 3; //mode 1 : fit width  mode 2 : fit height  mode 3 : fill the screen
		
		// With that 640x480 video on a 1280x720 surface, fit picks mode 2 (960x720, bars at the
		// sides) and fill picks mode 1 (1280x960, clipped top and bottom); with neither, mode 3
		// stretches the video to fill.
		if (nativeScalingModeAspectFit()) {
			if (bLandscape) nMode = 2;
			else nMode = 1;
		} else if (nativeScalingModeAspectFill()) {
			if (bLandscape) nMode = 1;
			else nMode = 2;
		}
		
		ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
		switch (nMode) {
			case 1:
				layoutParams.width = nWidth;
				// Integer division rounds the computed side down.
				layoutParams.height = nWidth * mVideoHeight / mVideoWidth;
				break;
			case 2:
				layoutParams.width = nHeight * mVideoWidth / mVideoHeight;
				layoutParams.height = nHeight;
				break;
			default:
				layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				break;
		}
		
		Log.d("F3VideoActivity", String.format("%d w*h %d %d",nMode, layoutParams.width, layoutParams.height));
		mView.setLayoutParams(layoutParams);
		return;
	}

	/**
	 * Builds the player and its listeners only when none exists, then sets the data source and
	 * prepares it; any exception is reported to native code.
	 */
	private void _onSurfaceCreated(SurfaceHolder holder, String fileUri ) {
		_doCleanUp();
		
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player ) {
						runOnGLThread(new Runnable() {
						    @Override
						    public void run() {
						    	nativeOnCompleted();
							}});
					}
				});

				mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
						Log.v("F3RenderVideoActivity", "onVideoSizeChanged called");
						if (width == 0 || height == 0) {
							Log.e(F3VideoActivity.TAG, "invalid video size(" + width + "," + height + ") not support codec or size");
							runOnGLThread(new Runnable() {
								@Override
								public void run() {
									nativeOnError("size is zero");
								}
							});
							return;
						}
						
						// Only the first valid size is applied; later changes do not rescale.
						if ( mIsVideoSizeKnown == true )  return;
	
						mIsVideoSizeKnown = true;
		                mVideoWidth = width;
		                mVideoHeight = height;
		                
	                    _doChangeScalingMode();
	                    _start();
					}
				});

				mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						mIsVideoReadyToBePlayed = true;
						F3VideoActivity.this._start();
					}
				});

				mMediaPlayer.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, final int what, final int extra) {
						final String message = String.format("setOnErrorListener what : %d, %d", what, extra);

						Log.d(F3VideoActivity.TAG, message);
						runOnGLThread(new Runnable() { @Override public void run() {  nativeOnError(message); }});
						// Returning true marks the error as handled, so MediaPlayer does not go on
						// to call the completion listener.
						return true;
					}
				});
				
	            mMediaPlayer.setDisplay(holder);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// A new player has to seek to mMsec when it starts, which restores the position
				// after the surface is recreated.
				mbNeedSetSEC = true;
	        }
			String fileName = fileUri;
			Log.d(F3VideoActivity.TAG, "setDataSource(" + fileName + ")");
			
			// Absolute paths are read directly. Other names are read from the app's assets, or
			// from the zip set by setObbfilepath if one was given. An empty name throws here and
			// is reported through the catch below.
			if( fileName.charAt(0) == '/' ) {
	        	mMediaPlayer.setDataSource(fileName);
			}
			else {
				if( s_strObbfile == null ) {
					AssetFileDescriptor afd = s_MainActivity.getAssets().openFd(fileName);
					
					Log.d(F3VideoActivity.TAG, "afd(" + afd.toString() + ")");
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					ZipResourceFile resFile = new ZipResourceFile(s_strObbfile);
					AssetFileDescriptor afd = resFile.getAssetFileDescriptor(fileName);
					
					Log.d(F3VideoActivity.TAG, "afd(" + afd.toString() + ")");
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}
			}

	        mMediaPlayer.prepare();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	
	    	final String strError = e.toString();
	    	runOnGLThread(new Runnable() { @Override public void run() {  nativeOnError(strError); }});
	    }
	}
}
