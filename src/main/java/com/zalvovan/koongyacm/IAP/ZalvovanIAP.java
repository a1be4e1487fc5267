/*
 * Bridges the native game layer to a store billing SDK reached through the static IAP class. Every
 * SDK request (create, zone, purchase, consume, remaining transactions, fraud check, SKU list) is
 * posted onto the activity's UI thread. Each result comes back through a listener field that turns
 * it into JSON and hands it to JNIGateway native methods, mostly inside
 * AppActivity.threadsafe_J2C. initialize must run first: it sets mStoreTypeString, and purchase
 * and the listeners use that value to decide how each receipt is parsed. mVerifyType is set by the
 * purchase and remaining-transaction callbacks and read by the consume path, which links the
 * consume and remain calls into a loop.
 */
package com.zalvovan.koongyacm.IAP;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.koongyacm.AppActivity;

import java.util.List;

import kr.co.seltetro.utils.JNIGateway;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.StoreType;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanIAP {
	public final static String ZALVOVAN_IAP_TAG = "zalvovanIAP";
	public final static String ZALVOVAN_IAP_ERROR_STRING = "ERROR";
	
	public final static String platformCode = "zalvovan"; // 넷마블 플랫폼 => platformCode.
	/**
	 * Public and static, so it can be flipped at runtime; when false, printPurchase and the
	 * guarded log lines are skipped, though several Log.e calls below are not guarded and still
	 * run.
	 */
	public static boolean isZalvovanIAPLogging = true;	// IAP 로그출력 플래그 값. false일때 출력 x

	/**
	 * Compared against JNIGateway.nativeGetIAPType() in initialize; only 0, 2 and 3 have a case
	 * there, so 1 or any other value keeps the GooglePlay default.
	 */
	public static final int IAP_TYPE_GOOGLE = 0;
	public static final int IAP_TYPE_APPLE = 1;
	public static final int IAP_TYPE_KAKAOMARKET = 2;
	public static final int IAP_TYPE_TSTORE = 3;

	/**
	 * Passed to IAP.setZone; nativeCheckConfig() returning false selects this dev zone and true
	 * selects the real zone.
	 */
	public final static String ZALVOVAN_IAP_ZONE_DEV = "dev"; // 넷마블 검증 => zone.
	public final static String ZALVOVAN_IAP_ZONE_REAL = "real"; // 넷마블 실결제 => zone.

	// 스토어 타입을 Google로 설정합니다.

	public static String mStoreTypeString = StoreType.GooglePlay.getType();
	/**
	 * Shared between callbacks: onPurchase sets Purchase, onGetRemainTransactions sets Remain, and
	 * consumeItems and onConsumeItems read it to shape the consume request and to decide whether
	 * to fetch remaining transactions again.
	 */
	public static VerifyType mVerifyType = VerifyType.Purchase;
	public static enum VerifyType {
		Purchase, // 구매시 발생한 영수증 검증
		Remain; // 쌓여있는 영수증을 요청하여 받은 영수증을 검증
	}	
	
	

	////////////////////////////////////////////////////////////////////////////////
	// 싱글톤() 구현
	////////////////////////////////////////////////////////////////////////////////
	private static ZalvovanIAP instance;
	/**
	 * Static, so every instance posts to and casts this one activity; the constructor overwrites
	 * it whenever getInstance builds a new instance.
	 */
	private static Activity activity;
	
	/**
	 * Builds a new instance when none exists or when AppActivity.getInstance() is no longer the
	 * stored activity, for example after the activity is recreated; otherwise it returns the
	 * cached one and ignores the argument.
	 */
	public static ZalvovanIAP getInstance(Activity activity) {
		   synchronized (Configuration.class) {
			   if (instance == null || AppActivity.getInstance() != ZalvovanIAP.activity) {
				   instance = new ZalvovanIAP(activity);
			   }
		   }
		   return instance;
	}
	
	/**
	 * Keeps the application context rather than the activity for package-name lookups, so that
	 * reference does not depend on one activity's lifetime.
	 */
	private ZalvovanIAP(Activity activity) {
		ZalvovanIAP.activity = activity;
		context = activity.getApplicationContext();
	}


	private Context context;

	/**
	 * The zone is applied on the UI thread; when called off that thread the call returns before
	 * IAP.setZone has run.
	 */
	public void setZone(final String zone) {	// Zone을 설정합니다.
		activity.runOnUiThread( new Runnable() { 
			public void run() {
				IAP.setZone(zone);
			} 
		});
	}
	/**
	 * Same dev/real choice as in initialize, without recreating the IAP object; antiFraud uses it
	 * to reapply the zone before each check.
	 */
	public void setZoneByConfigFile() {
		if(!JNIGateway.nativeCheckConfig()){ // dev
			setZone(ZALVOVAN_IAP_ZONE_DEV);
			if (true == isZalvovanIAPLogging) {
				Log.e(ZALVOVAN_IAP_TAG,  ZALVOVAN_IAP_TAG + " setZoneByConfigFile dev zone");
			}
		}
		else // Real
		{
			setZone(ZALVOVAN_IAP_ZONE_REAL); //  real 
			
		}
	} 

	/**
	 * Must be called before purchase, consumeItems or the listeners run, because they branch on
	 * mStoreTypeString, which starts as GooglePlay.
	 */
	public void initialize() {
		if (true == isZalvovanIAPLogging) {
			Log.d(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " initialize()");
		}
		Log.d(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " initialize()");
		int nIapType = JNIGateway.nativeGetIAPType();
		String strStoreType = StoreType.GooglePlay.getType();
		// Example: a native IAP type of 2 gives StoreType.KakaoMarket and 3 gives
		// StoreType.OneStore; 0, 1 or any unknown value leaves the GooglePlay value set just
		// above.
		switch(nIapType)
		{
		case IAP_TYPE_GOOGLE:
			strStoreType = StoreType.GooglePlay.getType();
			break;
		
		case IAP_TYPE_KAKAOMARKET:
			strStoreType = StoreType.KakaoMarket.getType();
			break;		
			
		case IAP_TYPE_TSTORE:
			strStoreType = StoreType.OneStore.getType();
			break;	
		}
		mStoreTypeString = strStoreType;
		
		// createIAP is posted before setZone from the same thread, so on the UI thread the IAP
		// object is created before its zone is set.
		if(!JNIGateway.nativeCheckConfig()){ // dev
			createIAPAndRegisterGooglePromoListener(true);
			setZone(ZALVOVAN_IAP_ZONE_DEV);
			if (true == isZalvovanIAPLogging) {
				Log.e(ZALVOVAN_IAP_TAG,  ZALVOVAN_IAP_TAG + " dev zone createIAP(storeType, true)");
			}
		}
		else		
		{	
			createIAPAndRegisterGooglePromoListener(false);
			setZone(ZALVOVAN_IAP_ZONE_REAL); //  real
		}
	}
	/**
	 * Reads mStoreTypeString inside the runnable, so the value used is whatever is stored when the
	 * UI thread runs it, not when it was posted.
	 */
	private void createIAPAndRegisterGooglePromoListener(final boolean isTestMode) {
		activity.runOnUiThread( new Runnable() { 
			public void run() {
				IAP.createIAP(mStoreTypeString);
				
			}
		});
	}
	/**
	 * Called from native with a transaction response string; the SDK result arrives later in
	 * purchaseListener.onPurchase, not as a return value.
	 */
	public void purchase(String strTransactionID, String strItemID, String strResponse) {
		if (true == isZalvovanIAPLogging) {		
			Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " purchase() transactionID : " + " itemID : " + strItemID );
		}
		JSONObject response = new JSONObject();
		try {
			response.put("resCode", 0);
			response.put("transactionId", strTransactionID);
			if(true == mStoreTypeString.equals(StoreType.GooglePlay.getType()))
			{
				response.put("applicationId", context.getPackageName());
			}
			else if(true == mStoreTypeString.equals(StoreType.KakaoMarket.getType()))
			{
					//카카오마켓은 정보가 없으므로 없음
			}
			else if(true == mStoreTypeString.equals(StoreType.OneStore.getType()))
			{
					//원스토어는 정보가 없으므로 없음
			}	
			response.put("productId", strItemID);
			response.put("amount", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(true == isZalvovanIAPLogging)
			Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " purchase response.toString() : " + strResponse);
		// Built from strResponse as given, a JSON string; the local response object above is not
		// passed to the SDK.
		final PurchaseData purchaseData = new PurchaseData(strResponse);	// PurchaseData에 설정된 Transaction.Response값은 Json 스트링입니다.

		// Attaches the current session game token to the request; it is read now, on the calling
		// thread, before the request is posted.
		purchaseData.setAccessToken(Session.getInstance().getGameToken());
		
		activity.runOnUiThread( new Runnable() { 
			public void run() {
				IAP.purchase(purchaseData, purchaseListener);
			} 
		});

	}
	/**
	 * Sends native's consume response to the SDK; any exception, such as one thrown while
	 * ConsumeData parses str, is printed and swallowed, so native gets no callback in that case.
	 */
	public void consumeItems(String str)
	{
		if (true == isZalvovanIAPLogging) {
			Log.e(ZALVOVAN_IAP_TAG,  ZALVOVAN_IAP_TAG + " consumeItems() consumeResponse : "  +  str );
		}	
		try {
			// The boolean tells ConsumeData whether str comes from a fresh purchase (true) or from
			// the remaining-transaction list (false), based on which callback last set
			// mVerifyType.
			final ConsumeData consumeData = new ConsumeData(mVerifyType == VerifyType.Purchase, str);
			// With nothing to consume, no SDK call is made and consumeListener never fires, which
			// also ends the Remain re-query loop.
			if(consumeData.getConsumeData().size() > 0) {
				activity.runOnUiThread( new Runnable() { 
					public void run() {
						IAP.consumeItems(consumeData, consumeListener);
					} 
				});
			}		
		}catch (Exception e) {			
			e.printStackTrace();
		}
	}
	/**
	 * Results arrive in remainListener; that listener also calls this again after each consume in
	 * Remain mode, repeating until the SDK returns no purchases.
	 */
	public void getRemainTransactions() {
		if (true == isZalvovanIAPLogging) {
			Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " getRemainTransactions()" );
		}
		activity.runOnUiThread( new Runnable() { 
			public void run() {
				IAP.getRemainTransactions(remainListener);
			} 
		});

	}

	/**
	 * Reapplies the zone first so the fraud check runs in the dev or real zone chosen by the
	 * native config.
	 */
	public void antiFraud() {
		
		if (true == isZalvovanIAPLogging) {
			Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " antiFraud()" );
		}
		setZoneByConfigFile();
		String storeType = IAP.getStoreType();
		String strGameCode = Configuration.getGameCode();
		// Built from the SDK's own current store type, not from mStoreTypeString.
		final TransactionData transaction = new TransactionData(storeType);
		activity.runOnUiThread( new Runnable() { 
			public void run() {
				IAP.antiFraud(transaction, fraudListener);
			} 
		});
		
		if (true == isZalvovanIAPLogging) {
			Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " antiFraud storeType : " + storeType + " gameCode : " + strGameCode + " strPlayerID : " + AppActivity.m_strPlayerID + platformCode);
		}

	}	
	
	/**
	 * Requests the product list for the SDK's current store type; the answer is delivered to
	 * native by skuListener.onSkuList.
	 */
	public void skuList(String strCurrencyCode) {
		String storeType = IAP.getStoreType();
		
		String strGameCode = Configuration.getGameCode();	// 게임코드	

		final SkuData skuData = new SkuData(storeType);
		activity.runOnUiThread( new Runnable() { 
			public void run() {
				IAP.skuList(skuData, skuListener);
			} 
		});
	}	
	/**
	 * Debug dump to standard output, skipped entirely when logging is off.
	 */
	private void printPurchase(Purchase purchase) {
		if( ! isZalvovanIAPLogging )
			return;

		System.out.println("transactionId: " + purchase.getTransactionId());
		System.out.println("productId: " + purchase.getProductId());
		System.out.println("transactionIdOnMarket: " + purchase.getTransactionIdOnMarket());

		System.out.println("purchaseData: " + purchase.getPurchaseData());
		System.out.println("receipt: " + purchase.getReceipt());
		System.out.println("signature: " + purchase.getSignature());
		System.out.println("* Purchase : " + purchase.toJSONString());
	}
	void complain(String message) {
		Log.e(ZALVOVAN_IAP_TAG, "****  Error: " + message);
	}

	/**
	 * Unregisters the SDK's promo listener; meant to be called from the activity's own onDestroy.
	 */
	public void onDestroy() {
		IAP.unregisterGooglePromoListener();
	}
////////////////////////////////////////////////////////////////////////////////
// 로컬 리스너 처리
////////////////////////////////////////////////////////////////////////////////
    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {	// purchase()의 호출에 의해 넷마블 결제 SDK에서 호출되는 Callback Method입니다.
        // On failure, native gets an error once; on success, it gets a one-element JSON array
        // describing the purchase.
        public void onPurchase(final IAPResult result, final Purchase purchase) {
        	
    		if (true == isZalvovanIAPLogging) {
    			Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onPurchase() " + result.getResponse());
    			Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " message: " + result.getMessage());
    			if (purchase != null) {
    				Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onPurchase purchase : " + purchase.toString());
    			}
    		}
    		
            // The error message is sent together with its length, since the native side takes
            // both.
            if (!result.isSuccess()) {
            	complain("Error purchasing: " + result);
            	mJsonPurchasesList = null;
				((AppActivity)activity).threadsafe_J2C(new Runnable(){
					public void run() {
						JNIGateway.nativePurchasesError(result.getMessage(), result.getMessage().length(), result.getResponse());
						
					}
				});
            	return;
            }

        	// Marks the next consumeItems call as a purchase consume, so a later consume does not
        	// restart the remaining-transaction loop.
        	mVerifyType = VerifyType.Purchase;

        	JSONObject purchaseDataOrigin = null;
			try {
				// For GooglePlay, the purchase data is Base64 text holding a JSON receipt; if the
				// decoded text is not JSON, purchaseDataOrigin stays null and the field is left
				// out below.
				if(true == mStoreTypeString.equals(StoreType.GooglePlay.getType()))
				{
					byte[] datas = Base64.decode(purchase.getPurchaseData(), Base64.DEFAULT);
					String str = new String(datas);
					purchaseDataOrigin = new JSONObject(str);
				}
				else if(true == mStoreTypeString.equals(StoreType.KakaoMarket.getType()))
				{
					// The Kakao receipt is reshaped into the same key set as the GooglePlay
					// receipt. If accountSeq or accessToken is missing, the JSONException is
					// caught after the object exists, so a partly filled receipt is still sent.
					purchaseDataOrigin = new JSONObject(purchase.getPurchaseData());
					purchaseDataOrigin.put("orderId",    purchaseDataOrigin.get("accountSeq"));
					purchaseDataOrigin.put("packageName", context.getPackageName());
					purchaseDataOrigin.put("purchaseTime", System.currentTimeMillis());
					purchaseDataOrigin.put("purchaseState", 0);
					purchaseDataOrigin.put("developerPayload", String.valueOf(purchase.getTransactionId()));
					purchaseDataOrigin.put("purchaseToken", purchaseDataOrigin.get("accessToken"));
					
				}
				else if(true == mStoreTypeString.equals(StoreType.OneStore.getType()))
				{
					// OneStore supplies no receipt JSON, so one is assembled from the purchase
					// fields, using the SDK transaction id as both payload and token; purchaseTime
					// is the local clock, not the store's time.
					purchaseDataOrigin = new JSONObject();
					purchaseDataOrigin.put("orderId",    purchase.getTransactionIdOnMarket());
					purchaseDataOrigin.put("packageName", context.getPackageName());
					purchaseDataOrigin.put("productId", purchase.getProductId());
					purchaseDataOrigin.put("purchaseTime", System.currentTimeMillis());
					purchaseDataOrigin.put("purchaseState", 0);
					purchaseDataOrigin.put("developerPayload", String.valueOf(purchase.getTransactionId()));
					purchaseDataOrigin.put("purchaseToken", String.valueOf(purchase.getTransactionId()));
					
				}									
			} catch (JSONException e1) {
				if(true == isZalvovanIAPLogging)
					Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onPurchase purchaseDataOrigin JSONException");
				e1.printStackTrace();
			}        	
			if (purchase != null) {
				mJsonPurchasesList = new JSONArray();
                printPurchase(purchase);
                JSONObject object = new JSONObject();
                try {
					object.put("transactionId", String.valueOf(purchase.getTransactionId()));
					object.put("itemId", purchase.getProductId());
					object.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
					
					// Wraps the purchase JSON in brackets, so native receives purchaseData as a
					// JSON array string with one element.
					StringBuilder sb = new StringBuilder();
					sb.append("[");
					sb.append(purchase.toJSONString());
					sb.append("]");
					Log.e(ZALVOVAN_IAP_TAG,  ZALVOVAN_IAP_TAG + " onPuchase purchaseData" + sb.toString() );
					object.put("purchaseData",sb.toString());
					object.put("signature", purchase.getSignature());					
					if(purchaseDataOrigin != null)
					{					
						object.put("purchaseDataOrigin", purchaseDataOrigin.toString());
						if (true == isZalvovanIAPLogging) {
							Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onPurchase purchaseDataOrigin.toString() : " + purchaseDataOrigin.toString());
						}						
					}
				} catch (JSONException e) {
					if(true == isZalvovanIAPLogging)
						Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onPurchase JSONObject JSONException");
					e.printStackTrace();
				}
				
				if (true == isZalvovanIAPLogging) {
					Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onPurchase object.toString() : " + object.toString());	
				}				
				// A fresh array is made for each purchase, so native receives only this purchase,
				// never earlier ones.
				mJsonPurchasesList.put(object);

				if (mJsonPurchasesList != null) {
					final String jsonStr = mJsonPurchasesList.toString();
					((AppActivity)activity).threadsafe_J2C(new Runnable(){
						public void run() {
							JNIGateway.nativePurchases(jsonStr, jsonStr.length());
		
						}
					});
				} else {
					((AppActivity)activity).threadsafe_J2C(new Runnable(){
						public void run() {
							JNIGateway.nativePurchasesError(result.getMessage(), result.getMessage().length(), result.getResponse());
		
						}
					});
				}
			}
        }
    };
    private OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {		// consumeItems()의 호출에 의해 넷마블 결제 SDK에서 호출되는 Callback Method입니다.
		// Native is told about every consume result, success or not, and is called directly on the
		// callback thread rather than through threadsafe_J2C.
		public void onConsumeItems(IAPResult result) {
			if (true == isZalvovanIAPLogging) {
				Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onConsumeItems() " + result.getResponse());
				Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " message: " + result.getMessage());
			}	
			JNIGateway.nativeOnConsumeItem();
			// In Remain mode each consume triggers another fetch, working through the remaining
			// transactions batch by batch until none are left.
			if (mVerifyType == VerifyType.Remain) {
				getRemainTransactions();
			}
		}
	};
	private OnGetRemainTransactionsListener remainListener = new OnGetRemainTransactionsListener() { // getRemainTransactions()의 호출에 의해 넷마블 결제 SDK에서 호출되는 Callback Method입니다.
		// On success, builds one JSON object per remaining purchase and sends the array to native,
		// which is expected to consume them.
		public void onGetRemainTransactions(IAPResult result, final List<Purchase> purchases) {
			if (true == isZalvovanIAPLogging) {
				Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onGetRemainTransactions() " + result.getResponse());
				Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " message: " + result.getMessage());
			}
			
			if (!result.isSuccess()) {
				if (true == isZalvovanIAPLogging) {
					Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onGetRemainTransactions fail");
				}
				return;
			}

			// Failure and a null list both return before mVerifyType changes, so native gets no
			// callback and the Remain loop stops.
			if (null == purchases) {
				return;
			}
			for (int i = 0; i < purchases.size(); i++) {
				printPurchase(purchases.get(i));
			}

			// Set before native sees the list, so the consumeItems call that follows is sent as a
			// Remain consume.
			mVerifyType = VerifyType.Remain;

			mJsonRemainTranactionsList = new JSONArray();
			for (int i = 0, size = purchases.size(); i < size; i++) {
                Purchase purchase = purchases.get(i);
                JSONObject object = null;

            	JSONObject purchaseDataOrigin = null;
    			try {
    				if(true == mStoreTypeString.equals(StoreType.GooglePlay.getType()))
    				{
    					byte[] datas = Base64.decode(purchase.getPurchaseData(), Base64.DEFAULT);
    					String str = new String(datas);
    					purchaseDataOrigin = new JSONObject(str);
    					// Unlike the purchase path, this GooglePlay branch overwrites
    					// developerPayload with the SDK transaction id.
    					purchaseDataOrigin.put("developerPayload", String.valueOf(purchase.getTransactionId()));
    					
    				}
    				else if(true == mStoreTypeString.equals(StoreType.KakaoMarket.getType()))
    				{
    					purchaseDataOrigin = new JSONObject(purchase.getPurchaseData());
    					purchaseDataOrigin.put("orderId",    purchaseDataOrigin.get("accountSeq"));
    					purchaseDataOrigin.put("packageName", context.getPackageName());
    					purchaseDataOrigin.put("purchaseTime", System.currentTimeMillis());
    					purchaseDataOrigin.put("purchaseState", 0);
    					purchaseDataOrigin.put("developerPayload", String.valueOf(purchase.getTransactionId()));
    					purchaseDataOrigin.put("purchaseToken", purchaseDataOrigin.get("accessToken"));
    					
    				}
    				else if(true == mStoreTypeString.equals(StoreType.OneStore.getType()))
    				{
    					purchaseDataOrigin = new JSONObject();
    					purchaseDataOrigin.put("orderId",    purchase.getTransactionIdOnMarket());
    					purchaseDataOrigin.put("packageName", context.getPackageName());
    					purchaseDataOrigin.put("productId", purchase.getProductId());
    					purchaseDataOrigin.put("purchaseTime", System.currentTimeMillis());
    					purchaseDataOrigin.put("purchaseState", 0);
    					purchaseDataOrigin.put("developerPayload", String.valueOf(purchase.getTransactionId()));
    					purchaseDataOrigin.put("purchaseToken", String.valueOf(purchase.getTransactionId()));
    					
    				}									
    			} catch (JSONException e1) {
    				if(true == isZalvovanIAPLogging)
    					Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onPurchase purchaseDataOrigin JSONException");
    				e1.printStackTrace();
    			}                
                
                try {
                    object = new JSONObject();
					object.put("transactionId", String.valueOf(purchase.getTransactionId()));
					object.put("itemId", purchase.getProductId());
					object.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
										
					StringBuilder sb = new StringBuilder();
					sb.append("[");
					sb.append(purchase.toJSONString());
					sb.append("]");
					object.put("purchaseData",sb.toString());
					Log.e(ZALVOVAN_IAP_TAG,  ZALVOVAN_IAP_TAG + " onRemain purchaseData" + sb.toString() );
                    
					object.put("signature", purchase.getSignature());
                    // Only remaining-transaction entries carry applicationId and promoFlag; the
                    // purchase path omits them.
                    object.put("applicationId", purchase.getApplicationId());
                    object.put("promoFlag", purchase.getPromoFlag());
					
					if(purchaseDataOrigin != null)
					{					
						object.put("purchaseDataOrigin", purchaseDataOrigin.toString());
						if (true == isZalvovanIAPLogging) {
							Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onPurchase purchaseDataOrigin.toString() : " + purchaseDataOrigin.toString());
						}						
					}
					// 오류 없이 만들어진 항목만 목록에 추가
					mJsonRemainTranactionsList.put(object);
				} catch (JSONException e) {
					if(true == isZalvovanIAPLogging)
						Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onPurchase JSONObject JSONException");
					e.printStackTrace();
				}
			}

			if (mJsonRemainTranactionsList != null && activity != null) {
				final String jsonStr = mJsonRemainTranactionsList.toString();
				((AppActivity) activity).threadsafe_J2C(new Runnable() {
					public void run() {
						
		        		Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onRemainPurchase result : " + jsonStr);
		        		// An empty purchase list sends nothing, so native is not told that the
		        		// remaining queue is empty.
		        		if(purchases.size() >0)
		        			JNIGateway.nativeRemainTransactions(jsonStr, jsonStr.length());

					}
				});
			}
		}
	};
	/**
	 * Rebuilt on each callback; they hold only the most recent result and exist so the runnables
	 * can serialize it.
	 */
	private JSONArray mJsonPurchasesList = null;
	private JSONArray mJsonRemainTranactionsList = null;
	
	private OnFraudListener fraudListener = new OnFraudListener() {
		// Forwards every fraud-check result to native the same way; the result code and message
		// are only logged.
		public void onFraud(IAPResult result) {
			if (true == isZalvovanIAPLogging) {
				Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " onFraud() " + result.getResponse());
				Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " message: " + result.getMessage());
			}
			((AppActivity)activity).threadsafe_J2C(new Runnable(){
				public void run() {
					JNIGateway.nativeOnFraud();
				}				
			});
		}
	};
	
	private OnSkuListener skuListener = new OnSkuListener() {
		// Failure or a null list returns without calling native, so the caller gets no SKU
		// callback in those cases.
		public void onSkuList(IAPResult result, List<IAPSku> skuList) {
			System.out.println("onSkuList: " + result.getResponse());
			System.out.println("message: " + result.getMessage());
			if (!result.isSuccess()) {
				return;
			}

			if (skuList == null) {
				
				return;
			}

			JSONObject objectSkuList = new JSONObject();
			
			try {
				JSONArray array = new JSONArray();
				// Example: two SKUs give {"skuList":[{...},{...}]}, with each entry copying twelve
				// IAPSku fields under fixed keys.
				for (int i = 0; i < skuList.size(); i++) {
					JSONObject object = new JSONObject();
					object.put("itemId", skuList.get(i).getItemId());
					object.put("productId", skuList.get(i).getProductId());
					object.put("amount", skuList.get(i).getAmount());
					object.put("currencyCd", skuList.get(i).getCurrencyCd());
					object.put("currencySymbol", skuList.get(i).getCurrencySymbol());
					object.put("dispName", skuList.get(i).getDispName());
					object.put("dispNote", skuList.get(i).getDispNote());
					object.put("dsntRate", skuList.get(i).getDsntRate());
					object.put("imgUrl", skuList.get(i).getImgUrl());
					object.put("source", skuList.get(i).getSource());
					object.put("dispAmount", skuList.get(i).getDispAmount());
					object.put("itemType", skuList.get(i).getItemType());					
					array.put(object);
				}
				objectSkuList.put("skuList", array);
			} catch (JSONException e) {			
				// If a field fails mid-loop, the skuList key is never set and native receives an
				// empty JSON object.
				Log.e(ZALVOVAN_IAP_TAG, ZALVOVAN_IAP_TAG + " OnSkuListener JSONObject JSONException");
			}
			
			// Called directly on the callback thread, without threadsafe_J2C, and without a length
			// argument.
			JNIGateway.nativeSkuList(objectSkuList.toString());
			
			
			System.out.println("JsonSkuList: " + objectSkuList.toString());
		}
	};
	
	private OnIabBroadcastListener iabBroadcastListener = new OnIabBroadcastListener() {
		public void receivedBroadcast() {
			// Promo remain broadcast; only logged here.
			Log.e(ZALVOVAN_IAP_TAG, "receivedBroadcast Promo remain: ");
		}
	};
}
