/*
 * Static helpers through which the rest of the program reads Android platform state: the location
 * of the APK or expansion file, locale, random UUIDs, clipboard, network type, soft keyboard,
 * install location, internal and external storage paths, free space and message dialogs.
 * initialize has to run first. It stores the Application and Activity, gets the clipboard service
 * and creates a main-looper Handler, and many methods return a neutral value ("", null, 0, false
 * or NETWORK_NONE) while mApp is still null. showMessageBox posts to that Handler, so the dialog
 * is built on the main thread whatever thread calls it. Both external path getters keep the first
 * non-empty path they find in mStrExternalPath, and getExternalPath reads it back.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class F3PlatformUtil {
	
	/**
	 * checkNetworkStatus produces only NONE, UNKNOWN, WIFI and CELLULAR; network types other than
	 * mobile and Wi-Fi map to UNKNOWN.
	 */
	public static final int  NETWORK_NONE      = 0;
    public static final int  NETWORK_UNKNOWN   = 1;
    public static final int  NETWORK_WIFI      = 2;
    public static final int  NETWORK_CELLULAR  = 3;
    public static final int  NETWORK_BLUETOOTH = 4;
    public static final int  NETWORK_ETHERNET  = 5;
    
    private static final int HANDLER_SHOW_DIALOG    = 1;
    
    public static final int ePrimaryExternalCachePath    = 0;
    public static final int eSecondExternalCachePath     = 1;
    public static final int ePrimaryExternalFilePath     = 2;
    public static final int eSecondExternalFilePath      = 3;

    public static native void nativeSetWritablePathType( int nType );
    
    static Activity mMainActivity = null;
    static Application mApp = null;
    private static Handler mHandler = null;
    
    /**
     * When set and present on disk, getApkFilePath returns this path instead of the installed APK
     * or an expansion file.
     */
    private static File s_search_path = null;

    
    //--------------------------
    private static String tagExternal = "ExternalPath";
    
    
    private static String mStrExternalPath = null;
    
    private static ClipboardManager mClipBoard = null;
    
    public static void setSearchPath(File f) { s_search_path = f; }
    public static File getSearchPath(){ return s_search_path; };
    
    public static Activity getMainActivity() {
    	return mMainActivity;
    }
    
	/**
	 * mApp must be assigned before initHandler, which does nothing while mApp is null; a second
	 * call keeps the first Handler.
	 */
	public static void initialize(Application mainApp, Activity activity) {
		F3WebView.sharedInstance().initialize(activity);
		
		mApp = mainApp;
		mMainActivity = activity;
		mClipBoard = (ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
	
		initHandler();
	}
	
	public static String getPackageName() {
		return mApp.getPackageName();
	}
    
	/**
	 * Starts from the installed APK's sourceDir, then replaces it with the search path if that
	 * exists, or else with the first expansion file if there is one. It throws RuntimeException if
	 * the app cannot find its own package.
	 */
	public static String getApkFilePath() {
		if(mApp == null)
			return "";
		
		String packageName = mApp.getPackageName();
		PackageManager packageManager = mApp.getPackageManager();
		
		ApplicationInfo appInfo;
		
		try {
			appInfo = packageManager.getApplicationInfo(packageName,
					0);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
		}
		String apkFilePath = appInfo.sourceDir;
		
        try {
        	PackageInfo pi = mMainActivity.getPackageManager().getPackageInfo(F3PlatformUtil.getPackageName(),0);
        	int versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// prefer the search path if it exists, else the first expansion file
		if (s_search_path != null && s_search_path.exists() )
		{
			apkFilePath = getSearchPath().getPath();
		}
		else
		{
	        String[] expansionFiles = APKExpansionSupport.getAPKExpansionFiles(mMainActivity);
	        
	        // With no expansion files the array is empty and sourceDir is kept.
	        if (expansionFiles.length > 0)
	        {
	            apkFilePath = expansionFiles[0];
	        }
		}
		
		return apkFilePath;
	}
    
    public static String getCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}
    
    
    public static String generateRandomUUID() {
    	return UUID.randomUUID().toString();
	}
    


    /**
     * Uses the text-only android.text.ClipboardManager; before initialize the call does nothing.
     */
    public static void setClipboardString(final String text) {
    	if (mClipBoard == null) {
			return;
		}

		mClipBoard.setText(text);
	}

	/**
	 * Returns "" both before initialize and when the clipboard holds no text.
	 */
	public static String getClipboardString() {
		if (mClipBoard == null) {
			return "";
		}

		CharSequence text = mClipBoard.getText();
		if (text == null) {
			return "";
		}

		return text.toString();
	}

	/**
	 * An active network that is not both connected and available still gives NETWORK_NONE. For
	 * example, connected Wi-Fi gives NETWORK_WIFI (2), and connected Ethernet falls to the default
	 * and gives NETWORK_UNKNOWN (1).
	 */
	public static int checkNetworkStatus() {
		int iNetworkType = NETWORK_NONE;
		if( mApp == null )
			return iNetworkType;
		
		ConnectivityManager cManager =
				(ConnectivityManager)mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( cManager == null)
			return iNetworkType;

		NetworkInfo info = cManager.getActiveNetworkInfo();
		if( info == null )
			return iNetworkType;
		
		if( true == info.isConnected() && true == info.isAvailable()) {
			
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				iNetworkType = NETWORK_CELLULAR;
				break;
			case ConnectivityManager.TYPE_WIFI:
				iNetworkType = NETWORK_WIFI;
				break;
			default:
				iNetworkType = NETWORK_UNKNOWN;
				break;
			}
		}

		return iNetworkType;
	}
    
	/**
	 * The keyboard is hidden through the window token of the focused view, so nothing happens when
	 * no view has focus.
	 */
	public static void hideSoftKeyboard() {
		if(mMainActivity == null) 
			return;
		
		InputMethodManager inputManager =(InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(inputManager == null)
			return;
		
		View curFocus = mMainActivity.getCurrentFocus();
		if(null != curFocus) {
			if (inputManager.hideSoftInputFromWindow(curFocus.getWindowToken(), 0)) {
				Log.d("F3PlatformUtil", "HideSoftInput");
			}
		}
	}
	
	public static boolean isAppInstalledOnExternal(){
		if (mApp == null)
			return false;
		
        try
        {
        	Context context =  mApp.getApplicationContext();
        	
            // Above API level 7 the FLAG_EXTERNAL_STORAGE bit decides the result; if the package
            // lookup fails, the code falls through to the path test below.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)            	
                {
                    PackageManager pm = context.getPackageManager();
                    try
                    {
                    	PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
                        ApplicationInfo appInfo = pi.applicationInfo;
                        return (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
                    }
                    catch(NameNotFoundException e)
                    {
                    }
                }
                try
                {                       
                    // Path test: "/data/..." gives false, a path containing "/mnt/" or "/sdcard/"
                    // gives true, and anything else reaches the final return false.
                    String filePath = context.getFilesDir().getAbsolutePath();
                    if(filePath.startsWith("/data/"))
                    {
                                return false;
                    }
                    else if(filePath.contains("/mnt/") || filePath.contains("/sdcard/"))
                    {
                                return true;
                    }
                }
                catch(Throwable e)
                {                     
                	Log.d(tagExternal,"Throwable e");
                }
        }
        catch(Throwable e)
        {
        	Log.d(tagExternal,"return false");
        }  
        Log.d(tagExternal,"return false");
        return false;
	}
    
    //get Default External Cache Path
    public static String getExternalCachePath(){
    	if (mApp == null)
    		return "";
    	
    	String strPath ="";
    	
    	try
    	{
    		// getExternalCacheDir returns null when external storage is unavailable; the
    		// NullPointerException that follows is caught, and the result stays "".
    		strPath = mApp.getApplicationContext().getExternalCacheDir().getAbsolutePath();
    	}
    	catch (Exception e)
    	{
    		Log.d(tagExternal, "getExternalCachePath .getApplicationContext() is null");
    	}    	 
    	// empty string if the external cache couldn't be read
    	return strPath;
    }


    //Return mStrExternalPath;
    public static String getExternalPath(){
    	return mStrExternalPath;
    }
    
    /**
     * Get Free space of path
     */
    public static long getFreeSpace(String strPath) {

    	StatFs stat;
    	
    	try
    	{
    		stat = new StatFs(strPath);
    	}
		catch (Exception e) 
		{     
			String strMsg = e.getMessage();
			Throwable tcause = e.getCause();
			String strErr = "getFreeSpace::android.os.StatFs:: " + strMsg + " cause:" + tcause;
			
			Log.i(tagExternal, strErr);
			
			return 0;
		}
    	
    	long lFree = 0;    	
    	try
    	{
    		// Below API 18 only int block counts exist, so one is cast to long before multiplying:
    		// 1,000,000 available blocks of 4096 bytes is 4,096,000,000 bytes, which is beyond int
    		// range.
    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
    			/*deprecated statement (since Build.VERSION_CODES.JELLY_BEAN_MR2), check getBlockSizeLong,getAvailableBlocksLong to set available information */
    			lFree = (long) stat.getAvailableBlocks() * stat.getBlockSize();	
    		}
    		else{ //API level 18 and above
    			lFree = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    		}
    	}
    	catch (Throwable th){
    		Log.d(tagExternal, "getExternalCachePath .getFreeSpace() is null");
    	}
       
        return lFree;
    }
    
  //get getPackageManager().getApplicationInfo
    public static String getPackageSourceDir(){
    	if (mApp == null){
    		Log.d(tagExternal, "mContext is null");
    		return "";
    	}
    	
    	String strSClientPath = "";
    	
    	ApplicationInfo ai;
		try {
			ai = mApp.getPackageManager().getApplicationInfo(mApp.getPackageName(), 0);
			strSClientPath = ai.sourceDir;
			
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
		}
    	
		return strSClientPath;
    }    
    
//  get filesdir getcachedir    
    public static String getInternalDir(final boolean isCache) {
    	
    	if (mApp == null){
    		Log.d(tagExternal, "mContext is null");
    	}
    	else{
    		 try{
 	        	Context context =  mApp.getApplicationContext();
 	        	// false selects the files directory and true the cache directory; the result is
 	        	// null before initialize or when the directory is null.
 	        	File tempDir = (!isCache) ? context.getFilesDir() : context.getCacheDir();
 	        	if (tempDir != null){
 	        		return tempDir.getAbsolutePath();
 	        	}
    		 }
    		 catch (Exception e){
     			Log.d(tagExternal, "mApp.getApplicationContext() is null");
     		}
    	}
        return null;
    }  

    //get getfilesdir,getcachedir on external path. and defaultpath
    public static String getExternalDir(final boolean isCache, final int nPathIndex) {   	
    	
    	if (mApp == null){
    		Log.d(tagExternal, "mContext is null");
    	}
    	else{
    		 try{
	        	Context context =  mApp.getApplicationContext();	        	
	        	try{
		        	// Index 0 is the primary volume; an index past the array's end returns null.
		        	File tempDir[] = (!isCache) ? ContextCompat.getExternalFilesDirs(context, null) : ContextCompat.getExternalCacheDirs(context);
		        	if (nPathIndex < tempDir.length){
		        		return tempDir[nPathIndex].getAbsolutePath();
		        	}
	        	}
	        	catch(Exception e){     			
	    			// fall back to the context's default external path for the primary index
	        		if (0 == nPathIndex ){
	        			// Only index 0 has a fallback, reached when an array entry is null or the
	        			// lookup throws; if this fallback also throws, the outer catch leads to
	        			// null.
	        			return (!isCache) ? context.getExternalFilesDir(null).getAbsolutePath() :context.getExternalCacheDir().getAbsolutePath();	        		
	        		}
	    		}
    		 }
    		 catch (Exception e){
     			Log.d(tagExternal, "mContext is null");
     		}
    	}
        return null;
    }
    
    //get External default FilePath (primary, or secondary if isSecond)
    public static String getExternalFilePath(final boolean isSecond){
    	
    	String strSClientPath = "";
    	
    	if (mApp == null){
    		Log.d(tagExternal, "mContext is null");
    		return strSClientPath;
    	}

      	try{
        	Context context =  mApp.getApplicationContext();
        	
        	try{
        		File tempDir[] = ContextCompat.getExternalFilesDirs(context, null);
            	
        		// With one volume and isSecond true, the primary path is kept because the length
        		// check fails.
        		strSClientPath = tempDir[0].getAbsolutePath(); 
            	
            	//if isSecond is true 
            	if( true == isSecond && 1 < tempDir.length) {
            		strSClientPath = tempDir[1].getAbsolutePath();
            	}            	
        	}
    		catch(Exception e){    			
    			// fall back to the context's default external files path
              	strSClientPath = context.getExternalFilesDir(null).getAbsolutePath();
    		}

      	}
      	catch (Exception e){
      		Log.d(tagExternal, "mApp.getApplicationContext() is null");
      	} 
      	
      	// remember the first path found
      	if( null == mStrExternalPath || mStrExternalPath.isEmpty()){
      		mStrExternalPath = strSClientPath;
      	}  
      		
        return strSClientPath;
    }
    
    
    //get External default CachePath (primary, or secondary if isSecond)
    public static String getExternalCachePath(final boolean isSecond){
    	
    	String strSClientPath = "";


		if (mApp == null){
			Log.d(tagExternal, "mContext is null");
			return strSClientPath;
		}

	 	try{
	    	Context context =  mApp.getApplicationContext();

	    	try{
	    		File tempDir[] = ContextCompat.getExternalCacheDirs(context);
	        	
	    		// Same selection as the file-path getter, but over the external cache directories.
	    		strSClientPath = tempDir[0].getAbsolutePath(); 
	        	
	        	//if isSecond is true 
	        	if( true == isSecond  && 1 < tempDir.length) {
	        		
	        		strSClientPath = tempDir[1].getAbsolutePath();
	        	}
	    	}
			catch(Exception e){    			
				// fall back to the context's default external cache path
 	      		strSClientPath = context.getExternalCacheDir().getAbsolutePath(); 
			}
	    	
		}
		catch (Exception e){
			Log.d(tagExternal, "getExternalCachePath is null");
		}
		
		// remember the first path found
		if( null == mStrExternalPath || mStrExternalPath.isEmpty()){
			mStrExternalPath = strSClientPath;
		}
		
		return strSClientPath;
    }
   
    
	/**
	 * Before initialize there is no Handler, so the message is dropped and no dialog appears.
	 */
	public static void showMessageBox(String title, String message) {		
		
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title , message);
		
		if (null != mHandler)
			mHandler.sendMessage(msg);
	}
	
	private static void initHandler() {
		if(mApp == null)
			return;
		
		if (null != mHandler)
			return;
		
		// Bound to the main looper, so showDialog runs on the UI thread no matter which thread
		// posted the message.
		mHandler = new Handler (mApp.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if( msg.what == HANDLER_SHOW_DIALOG ) {
					showDialog( ((DialogMessage)msg.obj).title ,((DialogMessage)msg.obj).message);
				}
			}
		};
	}
	
	
	private static void showDialog(String title, String message) {
		if(mApp == null)
			return;
		
		// Built on the main Activity; the Ok button has no action of its own beyond closing the
		// dialog.
		new AlertDialog.Builder(mMainActivity)
	    .setTitle( title )
	    .setMessage(message)
	    .setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) { 
	      }
	   })
	   .create()
	   .show();
	}
}
