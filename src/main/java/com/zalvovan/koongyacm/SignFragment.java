/*
 * Bridges native game code and the Android SDK in one static class. Native code calls the static
 * req, show and set methods, and each one runs its SDK call inside AppActivity.threadsafe_C2J. SDK
 * listeners then send results back through mainActivity.threadsafe_J2C to the native ack methods
 * declared near the bottom. The shared state is the static mainActivity, which getInstance sets
 * and which most callbacks dereference, so getInstance must run before any other call. A
 * successful reqSession also registers the channel sign-in listener, and the get accessors read
 * the Session singleton each time they are called.
 */
package com.zalvovan.koongyacm;

import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.zalvovan.Configuration;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.Util;
import com.zalvovan.log.CommonLog;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.v2.Promotion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @class SignFragment
* @brief SDK 기능 활용 및 JNI 인터페이스 존 클래스 활용
*/
public class SignFragment
{
    /**
     * Static, so every instance and every static method share one activity. Each getInstance call
     * overwrites it, so the last caller wins. Some request methods return early while it is null,
     * but the push, log and view callbacks dereference it without a check, so it must be set
     * before any of them run.
     */
    private static AppActivity mainActivity = null;                                   ///< 메인 엑티비티 공유 포인터
    /**
     * Used only by setWorld and removeWorld when they log through the SDK log.
     */
    private static final String TAG = SignFragment.class.getName();                   ///< Log Tag Name

    /// 이 클래스를 인스턴스화
    public static SignFragment getInstance(final AppActivity activity) {
        // A new instance is created on every call, yet only the static activity is stored. The
        // instance matters only for the instance methods setWorld and removeWorld.
        SignFragment inst = new SignFragment();
        mainActivity = activity;
        return inst;
    }

    /// 세션 초기화
    public static void reqResetSession() {
        // Has no mainActivity check and sends no ack to native code. It only resets the Session
        // singleton inside the C2J task.
        AppActivity.threadsafe_C2J(() -> com.zalvovan.Session.getInstance().resetSession());
    }

    /// 세션생성
    public static void reqSession(final String gameCode, final String zone){
        // Returns without calling ackSession, so native code gets no answer when getInstance has
        // not run yet.
        if (null == mainActivity) return;

        AppActivity.threadsafe_C2J(() -> {
            // 초기화를 위한 설정을 정의합니다.
            Configuration.setGameCode(gameCode);
            Configuration.setZone(zone);
            // The market is fixed here and does not come from native code.
            Configuration.setMarket("googleplay");

            Log.d("SignFragment", Configuration.getSDKVersion());

            // The boolean result drives the rest of the task: language setup and listener
            // registration happen only on success, while the ack is sent either way.
            boolean state = Session.createSession(mainActivity);
            if (state) {
                Configuration.setLanguage(Configuration.Language.KOREAN);

                Log.d("SignFragment", "reqSession success");
                // Registered only after a successful session, so ackChannelAutoSignIn can never
                // fire for a session that failed to create.
                setCallbackChannelAutoSignIn();
            } else {
                Log.d("SignFragment", "reqSession fail");
            }

            // The captured state is sent for both outcomes, so native code always learns the
            // result once the session attempt has run.
            mainActivity.threadsafe_J2C(() -> {
                ackSession(state);
            });
        });
    }

    /**
     * Shows the base terms screen. onFailed acks false and onClosed acks true, while opening or
     * rewarding only logs and sends nothing to native code.
     */
    public static void reqBaseTermsOfService() {
        if (null == mainActivity) return;

        AppActivity.threadsafe_C2J(() -> {
            UIView.show(TermsOfService.TERMS_OF_SERVICE, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "reqBaseTermsOfService onRewarded");
                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "reqBaseTermsOfService onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "reqBaseTermsOfService onFailed");
                    mainActivity.threadsafe_J2C(() -> {
                        ackBaseTermsOfService(false);
                    });
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "reqBaseTermsOfService onClosed");
                    mainActivity.threadsafe_J2C(() -> {
                        ackBaseTermsOfService(true);
                    });
                }
            });
        });
    }

    public static void reqSignIn() {
        // These four SDK calls run before the mainActivity check, so they repeat on every call
        // even when no activity is set and sign-in is skipped.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        // Placed after the SDK setup, so an unset activity skips sign-in and ackSignIn but not the
        // SDK initialization above.
        if (null == mainActivity) return;

        AppActivity.threadsafe_C2J(() -> {
            Session.getInstance().signIn(new Session.SignInListener() {
                @Override
                public void onSignIn(Result result) {
                    // Success only picks the log text here. The ack below is sent for both
                    // outcomes.
                    if (result.isSuccess()) {
                        Log.d("SignFragment", "reqSignIn success");
                    } else {
                        Log.d("SignFragment", "reqSignIn fail");
                    }

                    mainActivity.threadsafe_J2C(() -> {
                        // The identity values come from the static getters, which read the Session
                        // singleton when this J2C task runs and not from result. A failed sign-in
                        // still sends whatever those getters return at that moment, alongside
                        // false.
                        ackSignIn(result.isSuccess(), getPlayerID(), getGameToken(), getKakaoID(), getCountryCode(), getJoinedCountryCode(), getTimeZone(), getRegion());
                    });
                }
            });
        });
    }

    // -------------- Channel Login
    private static void setCallbackChannelAutoSignIn() {
        // Captured once so that every listener callback reads ids and tokens from the same session
        // object.
        final Session session = Session.getInstance();
        session.setChannelSignInListener(new Session.ChannelSignInListener() {
            @Override
            public void onChannelSignIn(Result result, String channelName){

                if (result.isSuccess()) {
                    Log.d("SignFragment", "setCallbackChannelAutoSignIn success");

                    // On success the player id and the game token go out as two separate J2C
                    // tasks, followed by a third for the ack. Each getter is evaluated inside its
                    // own lambda, so it reads the session when that task runs.
                    mainActivity.threadsafe_J2C(() -> {
                        setPlayerID(session.getPlayerID());
                    });
                    mainActivity.threadsafe_J2C(() -> {
                        setGameToken(session.getGameToken());
                    });
                } else {
                    Log.d("SignFragment", "setCallbackChannelAutoSignIn fail");
                }

                // Computed for success and failure alike: the channel name given by the SDK is
                // turned into an id through the session, and that id is what native code receives.
                final String strChannelName = session.getChannelID(channelName);
                Log.d("SignFragment", "setCallbackChannelAutoSignIn ChannelName : " + strChannelName);

                mainActivity.threadsafe_J2C(() -> {
                    // Sends the raw result code, not a boolean, so native code must tell the
                    // outcomes apart by code value.
                    ackChannelAutoSignIn(result.getCode(), strChannelName);
                });
            }
        });
    }

    /**
     * Same pattern as reqBaseTermsOfService, but for the location terms screen. It reports through
     * ackLBTermsOfService: false on failure and true on close.
     */
    public static void reqLBTermsOfService() {
        if (null == mainActivity) return;

        AppActivity.threadsafe_C2J(() -> {
            UIView.show(TermsOfService.LOCATION_INFO, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "reqLBTermsOfService onRewarded");
                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "reqLBTermsOfService onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "reqLBTermsOfService onFailed");
                    mainActivity.threadsafe_J2C(() -> {
                        ackLBTermsOfService(false);
                    });
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "reqLBTermsOfService onClosed");
                    mainActivity.threadsafe_J2C(() -> {
                        ackLBTermsOfService(true);
                    });
                }
            });
        });
    }

    public static void reqGetPushNotification() {
        // No mainActivity check happens here. The callback relies on the activity being set before
        // the SDK answers.
        AppActivity.threadsafe_C2J(() -> {
            Push.getAllowPushNotification(new Push.GetAllowPushNotificationListener() {
                @Override
                public void onGet(Result result, Push.AllowPushNotification advertise, Push.AllowPushNotification night, Push.AllowPushNotification gameEvent) {
                    mainActivity.threadsafe_J2C(() -> {
                        // Each setting becomes true only when it equals ON, so any other enum
                        // value, OFF included, becomes false. The first argument carries the
                        // request's success flag, even though the native parameter is named
                        // serviceInfo.
                        ackGetPushNotification(result.isSuccess(), advertise == Push.AllowPushNotification.ON, night == Push.AllowPushNotification.ON, gameEvent == Push.AllowPushNotification.ON);
                    });
                }
            });
        });
    }

    public static void reqSetPushNotification(final boolean advertise, final boolean night, final boolean gameEvent, final String toastMessage) {
        AppActivity.threadsafe_C2J(() -> {
            // Each boolean maps to ON when true and OFF when false. The three settings are passed
            // in the order advertise, night, game event, and the listener is the last argument.
            Push.setAllowPushNotification(advertise == true ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF,
                    night == true ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF,
                    gameEvent == true ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF, new Push.SetAllowPushNotificationListener() {
                        @Override
                        public void onSet(final Result result) {
                            if (result.isSuccess()) {
                                // The toast appears only when the call succeeded and the message
                                // is non-empty. Because isEmpty is called on it, toastMessage must
                                // not be null, while an empty string skips the toast.
                                if(!toastMessage.isEmpty())
                                    Toast.makeText(mainActivity.getApplication(), toastMessage, Toast.LENGTH_SHORT).show();
                            }
                            // The ack is sent after any toast and for both outcomes.
                            mainActivity.threadsafe_J2C(() -> {
                                ackSetPushNotification(result.isSuccess());
                            });
                        }
                    });
        });
    }

    public static void setLocalPushSend(final int id, final String msg, final int sec) {
        AppActivity.threadsafe_C2J(() -> {
            // An empty extra-data map is passed, so local notifications scheduled here carry no
            // payload.
            Map<String, Object> data = new HashMap<String, Object>();
            // The id returned by the SDK is kept separately from the requested id. Native code
            // stores that returned id together with the delay in seconds.
            int sendId = Push.setLocalNotification(id, msg, sec, "sheep.mp3", data);
            Log.d("SignFragment", "setLocalPushSend");
            mainActivity.threadsafe_J2C(() -> {
                saveLocalPushSend(sec, sendId);
            });
        });
    }

    /**
     * Cancels the id exactly as the caller passes it. No lookup is made against the sendId stored
     * by saveLocalPushSend.
     */
    public static void setLocalPushCancel(final int id) {
        AppActivity.threadsafe_C2J(() -> {
            Log.d("SignFragment", "setLocalPushCancel");
            Push.cancelLocalNotification(id);
        });
    }

    // -------------- Common log
    /**< 디바이스 정보 */
    public static void reqCommonLog() {
        AppActivity.threadsafe_C2J(() -> {
            // The element string from the SDK goes to native code unchanged and is neither parsed
            // nor checked here.
            CommonLog.getElements(new CommonLog.ElementListener() {
                @Override
                public void onGetElements(final String elements) {
                    mainActivity.threadsafe_J2C(() -> {
                        ackCommonLog(elements);
                    });
                }
            });
        });
    }

    // -------------- Send Log
    /**< 유저 활동 기록 */
    public static void sendLog(final int index, final int code, final String strMsg, final String objMsg) {
        // objMsg must be a JSON object string. Its top-level keys are copied one by one into
        // extraMap, and nested objects or arrays stay as JSONObject or JSONArray values. For
        // example, {"gold":10,"item":"a"} yields gold→10 and item→"a".
        AppActivity.threadsafe_C2J(() -> {
            Map<String, Object> extraMap = new HashMap<String, Object>();
            try {
                JSONObject jObject = new JSONObject(objMsg);
                Iterator<String> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    extraMap.put(key, jObject.get(key));
                }
                // Runs inside the try after the whole parse, so invalid JSON in objMsg prints a
                // stack trace and sends no game log at all, not even strMsg.
                com.zalvovan.Log.sendGameLog(index, code, strMsg, extraMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    // -------------- UI View
    /**< 고객센터 */
    public static void showServiceCenter() {
        // Each show method that follows uses one listener pattern: onRewarded asks native code to
        // run reqVerifyRM, and the other callbacks only log. Closing or failing sends nothing back
        // to native code.
        AppActivity.threadsafe_C2J(() -> {
            UIView.show(CustomerSupport.HOME, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showServiceCenter onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });
                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showServiceCenter onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showServiceCenter onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showServiceCenter onClosed");
                }
            });
        });
    }

    /**< 공지 */
    public static void showNotice() {
        AppActivity.threadsafe_C2J(() -> {
            // Same pattern as showServiceCenter, for the in-game notice view.
            UIView.show(Notice.INGAME, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showNotice onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });
                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showNotice onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showNotice onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showNotice onClosed");
                }
            });
        });
    }

    /**< 카페 */
    public static void showCafe() {
        AppActivity.threadsafe_C2J(() -> {
            // Opens a fixed address in the common web view. A reward there still triggers
            // reqVerifyRM, exactly as for the SDK views.
            CommonWebView.show("https://cafe.publisher.example/game", new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showCafe onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showCafe onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showCafe onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showCafe onClosed");
                }
            });
        });
    }

    /**< 쿠폰 등록 */
    public static void showCoupon() {
        AppActivity.threadsafe_C2J(() -> {
            // Same pattern as showServiceCenter, for coupon entry.
            UIView.show(Coupon.COUPON, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showCoupon onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });
                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showCoupon onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showCoupon onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showCoupon onClosed");
                }
            });
        });
    }

    /**< 이용약관 */
    public static void showTermsOfService() {
        AppActivity.threadsafe_C2J(() -> {
            // Fixed web page; the reward handling is the same as in showCafe.
            CommonWebView.show("https://help.publisher.example/terms/terms_of_service_ko?locale=ko&lcLocale=ko", new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showTermsOfService onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showTermsOfService onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showTermsOfService onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showTermsOfService onClosed");
                }
            });
        });
    }

    /**< 개인 정보 */
    public static void showPrivacyPolicy() {
        AppActivity.threadsafe_C2J(() -> {
            // Fixed web page, handled like showTermsOfService.
            CommonWebView.show("https://help.publisher.example/terms/privacy_policy_ko", new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showPrivacyPolicy onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showPrivacyPolicy onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showPrivacyPolicy onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showPrivacyPolicy onClosed");
                }
            });
        });
    }

    /**< 운영 정책 */
    public static void showOperationPolicy() {
        AppActivity.threadsafe_C2J(() -> {
            // Fixed web page, handled like showTermsOfService.
            CommonWebView.show("https://help.publisher.example/web/game/policy", new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showOperationPolicy onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showOperationPolicy onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showOperationPolicy onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showOperationPolicy onClosed");
                }
            });
        });
    }

    /**< 기획전 */
    public static void showPromotionMain() {
        AppActivity.threadsafe_C2J(() -> {
            // The three promotion methods differ only in the Promotion constant they pass to
            // UIView.show.
            UIView.show(Promotion.MAIN, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showPromotionMain onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                 }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showPromotionMain onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showPromotionMain onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showPromotionMain onClosed");
                }
            });
        });
    }

    /**< 이벤트 */
    public static void showPromotionEvent() {
        AppActivity.threadsafe_C2J(() -> {
            // Same pattern as showPromotionMain, with the event view.
            UIView.show(Promotion.EVENT, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showPromotionEvent onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showPromotionEvent onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showPromotionEvent onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showPromotionEvent onClosed");
                }
            });
        });
    }

    /**< 기타 */
    public static void showPromotionEtc() {
        AppActivity.threadsafe_C2J(() -> {
            // Same pattern as showPromotionMain, with the remaining promotion view.
            UIView.show(Promotion.ETC, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showPromotionEtc onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showPromotionEtc onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showPromotionEtc onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showPromotionEtc onClosed");
                }
            });
        });
    }

    public static void showPromotionYouTube() {
        AppActivity.threadsafe_C2J(() -> {
            // Passes a plain integer to UIView.show in place of a named view constant. The
            // listener behaves like the other promotion views.
            UIView.show(200, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showPromotionYouTube onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showPromotionYouTube onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showPromotionYouTube onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showPromotionYouTube onClosed");
                }
            });
        });
    }

    /**< 게임 평가하기 */
    public static void showGameReview() {
        AppActivity.threadsafe_C2J(() -> {
            // Only a reward produces native calls here. Failing or closing just logs, so native
            // code never gets ackGameReview(false) from this method.
            UIView.show(GameReview.GAME_REVIEW, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showGameReview onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        // ackGameReview and reqVerifyRM are queued as two J2C tasks in this order,
                        // so the review ack is posted before the verification request.
                        ackGameReview(true);
                    });
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });
                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showGameReview onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showGameReview onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showGameReview onClosed");
                }
            });
        });
    }

    /**< 유료 확률형 아이템 정보 */
    public static void showProbabilityInfo() {
        AppActivity.threadsafe_C2J(() -> {
            CommonWebView.show("https://cafe.publisher.example/game/3", new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showProbabilityInfo onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showProbabilityInfo onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showProbabilityInfo onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showProbabilityInfo onClosed");
                }
            });
        });
    }

    /**< KOONGYA TV */
    public static void showKoongyaTV() {
        AppActivity.threadsafe_C2J(() -> {
            // Unlike the other fixed pages, closing this view also tells native code through
            // ackKoongyaTVClose, besides the usual reqVerifyRM on reward.
            CommonWebView.show("https://video.publisher.example/channel/CHANNEL_ID", new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showKoongyaTV onRewarded");
                    mainActivity.threadsafe_J2C(() -> {
                        reqVerifyRM();
                    });                   }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showKoongyaTV onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showKoongyaTV onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showKoongyaTV onClosed");
                    mainActivity.threadsafe_J2C(() -> {
                        ackKoongyaTVClose();
                    });
                }
            });
        });
    }

    /**< 임의 URL 웹뷰, 닫힐 때 타입을 게임에 전달 */
    public static void showWebView(final String url, final int webType) {
        // Opens any caller-given url. A reward does nothing beyond a log.
        AppActivity.threadsafe_C2J(() -> {
            CommonWebView.show(url, new UIView.UIViewListener() {
                @Override
                public void onRewarded() {
                    Log.d("SignFragment", "showWebView onRewarded");
                }
                @Override
                public void onOpened() {
                    Log.d("SignFragment", "showWebView onOpened");
                }
                @Override
                public void onFailed() {
                    Log.d("SignFragment", "showWebView onFailed");
                }
                @Override
                public void onClosed() {
                    Log.d("SignFragment", "showWebView onClosed");
                    mainActivity.threadsafe_J2C(() -> {
                        // Returns the caller's webType on close, so native code can tell which web
                        // view was dismissed without tracking it itself.
                        reqShowWebView(webType);
                    });
                }
            });
        });
    }

    /// JNI
    public static native void ackBaseTermsOfService(boolean successful);
    /**
     * All native methods in this block run in the loaded native library. Calling any of them
     * before that library is loaded throws UnsatisfiedLinkError, so every ack assumes it is
     * loaded.
     */
    public static native void ackLBTermsOfService(boolean successful);
    public static native void ackSession(boolean successful);
    public static native void reqVerifyRM();
    /**
     * The argument order must match the native side exactly: player, token, the id from
     * getKakaoID, location country, joined country, time zone, region.
     */
    public static native void ackSignIn(boolean successful, final String strPlayer, final String strToken, final String strKakaoId, final String strLocCountryCode, final String strJoinCountryCode, final String strTimeZone, final String strRegion);
    /**
     * setPlayerID and setGameToken are called only from the channel sign-in listener, each in its
     * own J2C task.
     */
    public static native void setPlayerID(final String playerId);
    public static native void setGameToken(final String gameToken);
    public static native void ackChannelAutoSignIn(final int code, final String ChannelName);
    /**
     * Its first parameter receives the success flag from reqGetPushNotification, and the next
     * three receive the ON checks.
     */
    public static native void ackGetPushNotification(boolean serviceInfo, boolean advertise, boolean night, final boolean gameEvent);
    public static native void ackSetPushNotification(boolean successful);
    public static native void ackCommonLog(final String strInfo);
    public static native void ackGameReview(boolean usedRewards);
    /**
     * Receives the delay in seconds and the id returned by Push.setLocalNotification, not the id
     * the caller requested.
     */
    public static native void saveLocalPushSend(int sec, int sendId);
    public static native void ackKoongyaTVClose();
    public static native void reqShowWebView(int webType);

    /// 세션 정보 조회
    public static String getPlayerID()          { return Session.getInstance().getPlayerID();}
    /**
     * Each getter asks the Session singleton again on every call, so values follow the session's
     * current state and are not cached here.
     */
    public static String getGameToken()         { return Session.getInstance().getGameToken();}
    /**
     * Reads the channel id stored under the fixed channel key string passed here.
     */
    public static String getKakaoID()           { return Session.getInstance().getChannelID("teltaRix");}
    public static String getCountryCode()       { return Session.getInstance().getCountryCode();}
    public static String getJoinedCountryCode() { return Session.getInstance().getJoinedCountryCode();}
    /**
     * The only getter that reads from Util and not from the session, so it does not depend on
     * sign-in.
     */
    public static String getTimeZone()          { return Util.getTimeZone();}
    public static String getRegion()            { return Session.getInstance().getRegion();}

    /**
     * An instance method, so it is reachable only through an object from getInstance. A null
     * Session singleton is logged with TAG and nothing else happens.
     */
    void setWorld(final String worldId) {
        Session session = Session.getInstance();
        if (null == session) {
            com.zalvovan.Log.i(TAG, "session is null");
            return;
        }
        session.setWorld(worldId);
    }

    /**
     * Mirrors setWorld: the same null check and log, then removes the world from the session.
     */
    void removeWorld() {
        Session session = Session.getInstance();
        if (null == session) {
            com.zalvovan.Log.i(TAG, "session is null");
            return;
        }
        session.removeWorld();
    }
}
