/*
 * Manages any number of WebViews laid over an activity, each addressed by an integer key handed
 * out by create. Each public method does nothing until initialize has stored an activity, then
 * posts the matching underscore method to the UI thread with runOnUiThread, so all view work
 * happens there. Calls made later from the same thread run after that posted work. All WebViews
 * live in one FrameLayout, which is added to the activity the first time a view is built. Keys
 * freed by remove go to a pool and are handed out again before new ones.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.Stack;

public class F3WebView {
	static F3WebView mSharedInstance;
	public static F3WebView sharedInstance() {
		if (mSharedInstance == null) {
			mSharedInstance = new F3WebView();
		}
		return mSharedInstance;
	}
	public static void purgeInstance() {
		// This only drops the static reference; the WebViews already added to the activity's
		// layout stay there.
		if(mSharedInstance != null) {
			mSharedInstance = null;
		}
	}
	
	public void initialize(Activity activity) {
		if(mActivity == activity) {
			return;
		}
		mActivity = activity;
		// Dropping the layout makes the next _create build and attach a fresh FrameLayout in the
		// new activity; entries already in the map are kept.
		mWebLayout = null;
	}
	boolean isInitialize() {
		return mActivity != null;
	}
	
	/**
	 * Starts at 1, so a handed-out key is never 0 or the -1 that create returns before initialize.
	 */
	int mNextKey = 1;
	SparseArray<WebView> m_MapWebCtrl = new SparseArray<WebView>();
	/**
	 * Reused last-in first-out: create gives 1, create gives 2, remove(1), then create gives 1
	 * again.
	 */
	Stack<Integer> m_poolKey = new Stack<Integer>();
	int				   mBackgroundColor = Color.WHITE;
	Activity 		   mActivity = null;
	FrameLayout 	   mWebLayout = null;
	
	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Web pages load inside the WebView itself; returning true for the other cases stops
			// the WebView from loading them.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				return false;
			}
			if(url.contains("://copy") == true) {
				// copies the part before the first ':' to the clipboard
				String[] split = url.split(":");
				try {
					F3PlatformUtil.setClipboardString(split[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			if(mActivity == null) {
				return false;
			}
			// Any other scheme is handed to whatever installed app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try {
				mActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no installed app handles this scheme; the page stays as it is
				e.printStackTrace();
			}
			return true;
		}
	};

	OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if(view.hasFocus() == false){
						view.requestFocus();
					}
					break;
			}
			// Returning false lets the WebView still handle the touch after it has been given
			// focus.
			return false;
		}
	};
	
	private boolean _create(int posKey) {
		// A key that already has a view is left alone and reported with false.
		if(m_MapWebCtrl.get(posKey) != null) {
			return false;
		}
		if(mWebLayout == null) {
			mWebLayout = new FrameLayout(mActivity);
			mActivity.addContentView(mWebLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		WebView m_WebCtrl = new WebView(mActivity);
		mWebLayout.addView(m_WebCtrl);
		// addView runs first because it gives the view FrameLayout params, which _updateLayout
		// casts; the zero size keeps the view hidden until updateLayout is called.
		_updateLayout(0, 0, 0, 0, m_WebCtrl);
		m_WebCtrl.setBackgroundColor(mBackgroundColor);
		m_WebCtrl.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_WebCtrl.getSettings().setJavaScriptEnabled(true);
		m_WebCtrl.getSettings().setUseWideViewPort(true);
		m_WebCtrl.getSettings().setDomStorageEnabled(true);
		
		final String NAME = m_WebCtrl.getClass().getSimpleName();
		try {
			// The method is looked up by reflection; if the lookup or any call fails, the
			// exception is only logged and the view is still set up.
			Method method = m_WebCtrl.getClass().getMethod("removeJavascriptInterface", new Class[]{String.class});
			method.invoke(m_WebCtrl, "searchBoxJavaBridge_");
			method.invoke(m_WebCtrl, "accessibility");
			method.invoke(m_WebCtrl, "accessibilityTraversal");
		} catch (Exception ex) {
			Log.d(NAME, "removeJavascriptInterface: " + ex.toString());
		}
		
		m_WebCtrl.setWebViewClient(mWebViewClient);

		m_WebCtrl.setOnTouchListener(mTouchListener);

		// setLayerType is only called on API levels above 11.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			if(m_WebCtrl.isHardwareAccelerated()) {
				m_WebCtrl.setLayerType(View.LAYER_TYPE_HARDWARE, null); /* hardware rendering on */
			} else {
				m_WebCtrl.setLayerType(View.LAYER_TYPE_SOFTWARE, null); /* software rendering on */
			}
		}

		m_MapWebCtrl.put(posKey, m_WebCtrl);
		
		return true;
	}
	
	void _updateLayout(int posLeft, int posTop, int width, int height, WebView WebCtrl) {
		if(WebCtrl == null) {
			return;
		}
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)WebCtrl.getLayoutParams();
		layoutParams.leftMargin	= posLeft;
		layoutParams.topMargin	= posTop;
		layoutParams.width		= width;
		layoutParams.height 	= height;
        // With top-left gravity the margins act as absolute pixel offsets: (10, 20, 300, 200) puts
        // a 300 by 200 view with its corner at 10, 20.
        layoutParams.gravity	= Gravity.LEFT|Gravity.TOP;
		WebCtrl.setLayoutParams(layoutParams);
	}
	
	void _updateLayout(int posLeft, int posTop, int width, int height, int posKey) {
		WebView      WebCtrl = m_MapWebCtrl.get(posKey);
		_updateLayout(posLeft, posTop, width, height, WebCtrl);
	}
	
	void _updateURL(String strURL, int posKey) {
		WebView      WebCtrl = m_MapWebCtrl.get(posKey);
		if(WebCtrl == null) {
			return;
		}
		WebCtrl.loadUrl(strURL);
	}
	
	void _remove(int posKey) {
		WebView WebCtrl = m_MapWebCtrl.get(posKey);
		m_MapWebCtrl.remove(posKey);
		// The key goes back to the pool only if it had a view, so removing the same key twice does
		// not put it in the pool twice.
		if(WebCtrl == null) {
			return;
		}
		m_poolKey.push(posKey);
		try {
			mWebLayout.removeView(WebCtrl);
			WebCtrl.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void _touchBackwardButton(int posKey) {
		WebView WebCtrl = m_MapWebCtrl.get(posKey);
		if(WebCtrl == null) {
			return;
		}
		try {
			WebCtrl.goBack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	void _touchForwardButton(int posKey) {
		WebView WebCtrl = m_MapWebCtrl.get(posKey);
		if(WebCtrl == null) {
			return;
		}
		try {
			WebCtrl.goForward();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void _setDefaultBackgroundTransparent(boolean isTransparent) {
		if(isTransparent) {
			// Only views built afterwards use this color, because _create reads it when it makes
			// each view.
			mBackgroundColor = Color.TRANSPARENT;
		} else {
			mBackgroundColor = Color.WHITE;
		}
	}
	
	public int create() {
		if(!isInitialize()) {
			return -1;
		}
		int posKey;
		if(m_poolKey.empty()) {
			// The key is returned before the posted _create has run, so at first it does not yet
			// have a view.
			posKey = mNextKey++;
		} else {
			posKey = m_poolKey.pop();
		}
		final int key = posKey;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_create(key);
			}
		});
		return posKey;
	}
	
	public void updateLayout(final int posLeft, final int posTop, final int width, final int height, final int posKey) {
		if(!isInitialize()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_updateLayout(posLeft, posTop, width, height, posKey);
			}
		});
	}
		
	public void updateURL(final String strURL, final int posKey) {
		if(!isInitialize()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_updateURL(strURL, posKey);
			}
		});
	}
	
	public void remove(final int posKey) {
		if(!isInitialize()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_remove(posKey);
			}
		});
	}
	
	public void touchBackwardButton(final int posKey) {
		if(!isInitialize()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_touchBackwardButton(posKey);
			}
		});
	}
	
	public void touchForwardButton(final int posKey) {
		if(!isInitialize()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_touchForwardButton(posKey);
			}
		});
	}
	
	public void setDefaultBackgroundTransparent(final boolean isTransparent) {
		if(!isInitialize()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_setDefaultBackgroundTransparent(isTransparent);
			}
		});
	}
}
