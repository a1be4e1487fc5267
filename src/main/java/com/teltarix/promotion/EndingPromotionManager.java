/*
 * Shows a promotion popup when the app is about to exit and reports what the user did through a
 * string callback. The popup dialog loads the promotion image, applies the promotion on show or on
 * click depending on its apply type, and remembers a link only after a click succeeds. When the
 * dialog is dismissed, the listener in showEndingPromotionPopup reads that link and routes it. A
 * platform deep link is handled in the app, any other deep link is returned to the caller, a plain
 * URL opens a web dialog, and no link yields an empty success. The OK button dismisses the popup
 * and then terminates the app.
 */
package com.teltarix.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.Logger;
import com.teltarix.R;
import com.teltarix.core.KGResultUtil;
import com.teltarix.manager.AsyncTaskManager;
import com.teltarix.ui.CustomProgressDialog;
import com.teltarix.ui.DeepLinkManager;
import com.teltarix.ui.DialogManager;
import com.teltarix.ui.ImageDownloader;
import com.teltarix.util.AppUtil;
import com.teltarix.util.ResourceUtil;
import com.teltarix.web.WebDialogManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 기존 종료 프로모션 기능 책임을 가진다.
 */
public class EndingPromotionManager {

    private static final String TAG = "EndingPromotionManager";

    /**
     * Builds the dialog on the calling thread and attaches the dismiss routing before posting
     * show() to the UI thread. The callback may be null, and whenever it is invoked the result
     * goes through KGResultUtil.callbackOnUiThread.
     */
    public static void showEndingPromotionPopup(final Activity activity, final KGPromotionData promotion, final KGResultCallback<String> callback) {
        Logger.d(TAG, "showEndingPromotionPopup: " + promotion);
        try {
            EndingPopupDialog popupDialog = new EndingPopupDialog(activity, promotion);
            popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // clickLink is set only by handleClick after a successful apply with a
                    // non-empty link URL, so dismissals from cancel, OK or back read null here.
                    String linkUrl = popupDialog.getClickLink();
                    if (!TextUtils.isEmpty(linkUrl)) {
                        // Platform deep links are checked first and handled in the app, and their
                        // result is forwarded as is.
                        if (DeepLinkManager.isPlatformDeepLink(activity, linkUrl)) {
                            KGResult<String> result = DeepLinkManager.handlePlatformDeepLink(activity, linkUrl);
                            if (callback != null) {
                                KGResultUtil.callbackOnUiThread(result, callback);
                            }
                        } else if (DeepLinkManager.isDeepLink(linkUrl)) {
                            KGResult<String> result = KGResult.getSuccessResult(linkUrl);
                            if (callback != null) {
                                KGResultUtil.callbackOnUiThread(result, callback);
                            }
                        } else {
                            // Anything else is opened as a web page, and the callback fires with
                            // the web dialog's result instead of immediately.
                            WebDialogManager.show(activity, linkUrl, new KGResultCallback<String>() {
                                @Override
                                public void onResult(KGResult<String> result) {
                                    if (callback != null) {
                                        KGResultUtil.callbackOnUiThread(result, callback);
                                    }
                                }
                            });
                        }
                    } else {
                        // An empty success string means the popup closed without a followed link,
                        // for example after cancel, or after OK, which dismisses before
                        // terminating the app.
                        KGResult<String> result = KGResult.getSuccessResult("");
                        if (callback != null) {
                            KGResultUtil.callbackOnUiThread(result, callback);
                        }
                    }
                }
            });

            // Only show() is posted to the UI thread; the construction above runs on whatever
            // thread called this method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "Show Ending Promotion");
                    try {
                        popupDialog.show();
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception in StartingPopupDialog.show" + e, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "Exception in EndingPopupDialog.show" + e, e);
        }
    }

    /**
     * clickLink is written in onPostExecute on the UI thread and later read by the dismiss
     * listener attached in showEndingPromotionPopup.
     */
    private static class EndingPopupDialog extends Dialog {
        private static final String TAG = "EndingPopupDialog";

        private final Activity activity;
        private final KGPromotionData promotion;

        private String clickLink = null;

        public EndingPopupDialog(Activity activity, KGPromotionData promotion) {
            super(activity);
            this.activity = activity;
            this.promotion = promotion;
            // requestWindowFeature must run before setContentView below, or Android throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
            // Touches outside the dialog are ignored, but the back key can still cancel it, which
            // also ends in a dismiss with no link.
            this.setCanceledOnTouchOutside(false);

            View layout = ResourceUtil.getLayout(activity, R.layout.zinny_sdk_promotion_ending_popup);
            this.setContentView(layout);

            final View contentView = layout.findViewById(R.id.zinny_sdk_promotion_ending_popup_content);
            final ImageView promotionImageView = (ImageView) layout.findViewById(R.id.zinny_sdk_promotion_ending_popup_image);
            View okButton = layout.findViewById(R.id.zinny_sdk_promotion_ending_popup_ok);
            View cancelButton = layout.findViewById(R.id.zinny_sdk_promotion_ending_popup_cancel);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EndingPopupDialog.this.dismiss();
                    // Dismissing first lets the dismiss listener deliver its empty result before
                    // the app is terminated.
                    AppUtil.terminateApp(activity);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EndingPopupDialog.this.dismiss();
                }
            });

            // Without a promotion, or later without a landscape image URL, the content view is
            // hidden, so nothing is applied on show and no image can be clicked.
            if (promotion != null) {
                final ImageView progressView = (ImageView) layout.findViewById(R.id.zinny_sdk_promotion_ending_popup_progress);
                final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.zinny_sdk_rotate);
                this.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        progressView.startAnimation(anim);
                        // A SHOW-type promotion is applied each time the dialog is shown; a
                        // CLICK-type one waits for handleClick.
                        if (promotion.getApplyType() == KGPromotionData.KGPromotionApplyType.SHOW) {
                            promotion.apply(null);
                        }
                    }
                });

                String landscape = promotion.getLandscapeImageUrl();
                if (!TextUtils.isEmpty(landscape)) {
                    // The image becomes clickable only after it has loaded; on failure or
                    // cancellation the spinner keeps rotating and taps on the image do nothing.
                    ImageDownloader.displayImage(landscape, promotionImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Logger.d(TAG, "onLoadingStarted: " + imageUri);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Logger.e(TAG, "onLoadingFailed: " + imageUri);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            Logger.d(TAG, "onLoadingComplete");
                            promotionImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleClick();
                                }
                            });

                            // The spinner is hidden and stopped only once the image is in place.
                            progressView.setVisibility(View.GONE);
                            progressView.clearAnimation();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    contentView.setVisibility(View.GONE);
                }
            } else {
                contentView.setVisibility(View.GONE);
            }
        }

        /**
         * Applies a CLICK-type promotion in the background behind a progress dialog, then closes
         * the popup if there is a link. Example: type CLICK, apply succeeds, link "x" gives
         * clickLink = "x" and a dismiss that routes "x". For any other type, no apply runs, the
         * result is success, and the link path is the same.
         */
        private void handleClick() {
            if (promotion == null) {
                return;
            }

            // The flag is computed once so that onPreExecute, doInBackground and onPostExecute
            // agree on whether the progress dialog was shown.
            final boolean applyClick = promotion.getApplyType() == KGPromotionData.KGPromotionApplyType.CLICK;
            Logger.d(TAG, "handleClick: " + applyClick);

            final CustomProgressDialog progress = new CustomProgressDialog(activity);
            AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
                @Override
                protected void onPreExecute() {
                    if (applyClick) {
                        progress.show();
                    }
                }

                @Override
                protected KGResult<Void> doInBackground(Object... objects) {
                    if (applyClick) {
                        KGResult<Void> result = promotion.apply();
                        return KGResult.getResult(result);
                    }
                    // Non-CLICK types skip the apply call and go straight to success, which lets
                    // the link be followed.
                    return KGResult.getSuccessResult();
                }

                @Override
                protected void onPostExecute(KGResult<Void> result) {
                    if (applyClick) {
                        progress.dismiss();
                    }

                    // A success with an empty link URL leaves the popup open, so the click has no
                    // visible effect beyond the progress dialog.
                    if (result.isSuccess()) {
                        if (!TextUtils.isEmpty(promotion.getLinkUrl())) {
                            clickLink = promotion.getLinkUrl();
                            EndingPopupDialog.this.dismiss();
                        }
                    } else {
                        // On failure the result code is mapped to a message and shown in an error
                        // dialog; the popup stays open, so the user can tap again or close it.
                        String errorMessage = StartingPromotionManager.getErrorMessage(activity, result.getCode());
                        DialogManager.showErrorDialog(activity, errorMessage, false, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                    }
                }
            });
        }

        /**
         * Read by the outer dismiss listener; it is null unless a click succeeded and the
         * promotion had a link URL.
         */
        private String getClickLink() {
            return clickLink;
        }
    }
}
