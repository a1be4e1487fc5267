/*
 * Sets up a fullscreen activity whose GL view is layered over a text field, hands that GL view to
 * the video and notification helpers, and gives native code the path it should load assets from.
 * Static fields let static entry points reach state that onCreate sets up, so onCreate has to run
 * before enableAccelerometer or disableAccelerometer is called. The pause and resume callbacks
 * forward to the GL view and switch the sensor off and on only while it has been enabled.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

import kr.co.seltetro.notification.progress.LocalNotificationProgress;

import java.util.Locale;

public class F3RenderActivity extends Activity {
	private GLSurfaceView mGLView;
    
	/**
	 * Static and created in onCreate, so the static enable and disable methods depend on onCreate
	 * having run first.
	 */
	private static F3Accelerometer mAccelerometer;
    /**
     * Records whether the sensor was requested, so onPause and onResume toggle it only in that
     * case and leave the flag unchanged.
     */
    private static boolean bAccelerometerEnabled;
	private static String packageName;
	
	public static void enableAccelerometer() {
		bAccelerometerEnabled = true;
		mAccelerometer.enable();
	}
	
	public static void disableAccelerometer() {
		bAccelerometerEnabled = false;
		mAccelerometer.disable();		
	}
	
	public static void showMessageBox(String title, String message) {
		F3PlatformUtil.showMessageBox(title, message);
	}
	
	public static String getF3RenderCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static String getF3RenderPackageName() {
		return packageName;
	}
	
	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Read in onCreate, so a subclass has to set these before super.onCreate runs, for example in
	 * its field initialisers.
	 */
	protected boolean bFullScreen = true;
	protected boolean bUseAccelerometer		= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		F3PlatformUtil.initialize(this.getApplication(), this);
		
		// Android requires requestWindowFeature to be called before any content view is set, so
		// this block must stay ahead of setContentView.
		if (bFullScreen) {
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		mAccelerometer = new F3Accelerometer(this);
		
		if (bUseAccelerometer) {
            enableAccelerometer();
		}
        
        mGLView = new F3GLSurfaceView(this);

        // The keyboard's text field lies behind the GL view.
        EditText textField = new EditText(this);
        setContentView(textField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(mGLView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((F3GLSurfaceView) mGLView).setTextField(textField);
        // The video helper keeps this activity and GL view so it can post to the UI thread and
        // queue native callbacks on the GL thread.
        F3VideoActivity.init(this, mGLView);
        LocalNotificationProgress.getInstance().setContext(this).setIcon(getApplicationInfo().icon).setIntentClass(getClass()).setGLSurfaceView(mGLView);
        // Runs last because it passes the asset path to native code.
        setPackageName(getPackageName());
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
        
        if (bAccelerometerEnabled == true) {
        	mAccelerometer.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        
        if (bAccelerometerEnabled == true) {
        	mAccelerometer.enable();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalNotificationProgress.getInstance().onDestroy();
    }
    
    /**
     * Stores the name for getF3RenderPackageName, then chooses the asset path in this order: an
     * existing search path, then the first expansion file, then the installed APK.
     */
    protected void setPackageName(String packageName) {
    	F3RenderActivity.packageName = packageName;
    	
    	PackageManager manager = this.getApplication().getPackageManager();
        ApplicationInfo info;
        try {
            info = manager.getApplicationInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            // Without its own package the asset path cannot be found, so startup is aborted.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        
        String path = info.sourceDir;
        int expansionVersion = 0;
        try {
			expansionVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			expansionVersion = 0;
		}
		
		// The search path wins only if it exists on disk; otherwise expansion files are tried, and
		// if there are none the APK's sourceDir kept from above is used.
		if (F3PlatformUtil.getSearchPath() != null &&
			F3PlatformUtil.getSearchPath().exists()) {
			path = F3PlatformUtil.getSearchPath().getPath();
		} else {
	        String[] expFiles = APKExpansionSupport.getAPKExpansionFiles(this);
			if (expFiles.length > 0) {
				// refer to main obb file first
				path = expFiles[0];
			}
		}
        
        F3RenderActivity.nativeSetApkPath(path);
    }
    
    private static native void nativeSetApkPath(String apkPath);
}
