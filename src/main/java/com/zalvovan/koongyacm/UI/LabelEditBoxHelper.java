/*
 * Static helpers the game engine calls with an edit box index, resolved through
 * Cocos2dxEditBoxHelper. They measure text, set shadow, padding and input filters, open the soft
 * keyboard and report focus changes. Setters post their work with runOnUiThread, while getters
 * read the view on whatever thread calls them. One listener on the decor view, held in static
 * fields, sends the visible window bottom to native code whenever it changes, as when a keyboard
 * opens. A pre-draw listener paired with checkPreDraw holds back drawing for a while, and neither
 * checkPreDraw nor removeLayoutChangeListener does anything until addLayoutChangeListener has
 * installed the listeners.
 */
package com.zalvovan.koongyacm.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxEditBoxHelper;

public class LabelEditBoxHelper {
    private static final String TAG = LabelEditBoxHelper.class.getSimpleName();

    /**
     * Index of the box that installed the listeners, -1 when none; only that index can remove
     * them.
     */
    private static int layoutChangeListenerEditBoxIndex = -1;

    /**
     * Non-null while installed; addLayoutChangeListener returns early when set, so at most one
     * pair is attached.
     */
    private static View.OnLayoutChangeListener layoutChangeListener = null;
    private static ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * layoutChangeRect is filled with the visible frame by getVisibleBottom and the layout
     * listener. checkPreDraw compares it with layoutDefaultRect, the display size taken at
     * install.
     */
    private static Rect layoutChangeRect = new Rect();
    private static Rect layoutDefaultRect = new Rect();
    /**
     * Last bottom sent to native code; it starts at -1 so the first layout reports.
     */
    private static int lastLayoutChangeBottom= -1;

    /**
     * Retry count for checkPreDraw, and the value onPreDraw returns; false there skips drawing.
     */
    private static int lastCheckPreDrawCnt = 0;
    private static boolean lastCheckPreDraw = true;


    public static void setLabelEditBox(final int editBoxIndex) {
        Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
    }

    /*
     * editbox 텍스트 길이 반환
     */
    public static float getTextWidth(final int editBoxIndex, int index) {
        Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
        if(view != null) {
            // Returns 0 for a missing box or a line index past the last line.
            if(index < view.getLineCount()) {
                return view.getLayout().getLineWidth(index);
            }
        }
        return 0;
    }

    /*
     * editbox Shadow 설정
    */
    public static void setShadow(final int editBoxIndex, final float radius, final float dx, final float dy, final int shadowRed, final int shadowGreen, final int shadowBlue, final int shadowAlpha) {
        ((Cocos2dxActivity)(Cocos2dxActivity.getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
                if(view != null) {
                    // Color.argb takes alpha first, so the channel arguments are reordered here.
                    view.setShadowLayer(radius, dx, dy, Color.argb(shadowAlpha, shadowRed, shadowGreen, shadowBlue));
                }
            }
        });
    }

    /*
     * editbox 입력가능 길이 설정 - LabelEditBoxFilter.WidthFilter
     */
    public static void setInputMaxWidth(final int editBoxIndex, final float maxWidth) {
        ((Cocos2dxActivity)(Cocos2dxActivity.getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
                if(view != null) {
                    InputFilter[] curFilters = view.getFilters();
                    // Sized for the case with no earlier width filter; copyOf trims the unused
                    // slot. Filters [Length, Width] give count 1 and the result [Length, new
                    // Width].
                    InputFilter[] newFilters = new InputFilter[curFilters.length + 1];
                    int count = 0;
                    // A width filter set before is replaced, not kept beside the new one.
                    for(int i = 0; i < curFilters.length; ++i) {
                        if(!(curFilters[i] instanceof LabelEditBoxFilter.WidthFilter))
                            newFilters[count++] = curFilters[i];
                    }
                    newFilters[count] = new LabelEditBoxFilter.WidthFilter(view, maxWidth);
                    view.setFilters(Arrays.copyOf(newFilters, count + 1));

                }
            }
        });
    }

    /*
     * editbox 숫자만 입력가능하게 설정
     * - LabelEditBoxFilter.NumericFilter
     */
    public static void setNumeric(final int editBoxIndex) {
        ((Cocos2dxActivity)(Cocos2dxActivity.getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
                if(view != null) {
                    InputFilter[] curFilters = view.getFilters();
                    InputFilter[] newFilters = new InputFilter[curFilters.length + 1];
                    // Unlike the width case, all current filters are kept, including an earlier
                    // NumericFilter, and the new one is appended last.
                    for(int i = 0; i < curFilters.length; ++i) {
                        newFilters[i] = curFilters[i];
                    }
                    newFilters[curFilters.length] = new LabelEditBoxFilter.NumericFilter();
                    view.setFilters(newFilters);

                }
            }
        });
    }


    public static int getPaddingTop(int editBoxIndex) {
        Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
        // Both padding getters return 0 when the index resolves to no box.
        if(view != null) {
            return view.getPaddingTop();
        }

        return 0;
    }

    public static int getPaddingBottom(int editBoxIndex) {
        Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
        if(view != null) {
            return view.getPaddingBottom();
        }

        return 0;
    }

    public static void setPaddingBottom(final int editBoxIndex, final int paddingBottom) {
        ((Cocos2dxActivity)(Cocos2dxActivity.getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
                if(view != null) {
                    // Only the bottom padding changes; the other three are read back and kept.
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
                }
            }
        });
    }

    private static native void editBoxLayoutChange(int index, int bottom);

    /**
     * Public route into the native editBoxLayoutChange; the layout listener calls it with the box
     * index and the new visible bottom.
     */
    public static void __editBoxLayoutChange(int index, int bottom) {
        editBoxLayoutChange(index, bottom);
    }

    public static int getVisibleBottom() {
        int result = 0;

        Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        final View view = activity.getWindow().getDecorView();
        if(null != view) {
            // Fills the shared layoutChangeRect, so it also changes what a pending checkPreDraw
            // compares. Returns 0 without a decor view.
            view.getWindowVisibleDisplayFrame(layoutChangeRect);
            result = layoutChangeRect.bottom;
        }
        return result;
    }

    public static void checkPreDraw(final int index, boolean check) {
        // A no-op unless addLayoutChangeListener has run and check is true.
        if(null == layoutChangeListener) return;
        Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(index);
        if(view != null && true == check) {
            // Sets onPreDraw to return false, which suppresses frames until a check below sets it
            // back to true.
            lastCheckPreDraw = false;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //해상도 조정 됬으면 그냥 종료.
                    if(layoutDefaultRect.bottom > layoutChangeRect.bottom) {
                        // A visible bottom above the display height means the frame has shrunk,
                        // e.g. for the keyboard, so drawing resumes at once.
                        lastCheckPreDrawCnt = 0;
                        lastCheckPreDraw = true;
                        return;
                    }
                    // If drawing was re-enabled elsewhere, as by addLayoutChangeListener, the
                    // polling stops here without counting.
                    if(false == lastCheckPreDraw) {
                        ++lastCheckPreDrawCnt;
                        //200*5 이상 오면 해상도 밀어보자.
                        if(5 < lastCheckPreDrawCnt) {
                            final View curView = ((Cocos2dxActivity) (Cocos2dxActivity.getContext())).getWindow().getDecorView();
                            if(null != curView) {
                                curView.requestLayout();
                            }
                            lastCheckPreDrawCnt = 0;
                            lastCheckPreDraw = true;
                            return;
                        }
                        // Reschedules itself; the early return at the top ends the chain once the
                        // listener is removed.
                        checkPreDraw(index, check);
                    }
                }
            },200);
        }
    }
    /*
     * Layout 변경되었을때 아래로 사라진 영역의 크기 가져오기 위해 필요함.
     * - 가로/새로 전환, 소프트키보드
     */
    public static void addLayoutChangeListener(final int index) {
        final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                final View view = activity.getWindow().getDecorView();
                if(null != view) {
                    if(null != layoutChangeListener) return;
                    // Takes the full display size as the baseline the visible frame is later
                    // compared with.
                    activity.getWindowManager().getDefaultDisplay().getRectSize(layoutDefaultRect);

                    // The index is kept so that only this box can remove the listeners, and it is
                    // the index every report carries.
                    layoutChangeListenerEditBoxIndex = index;
                    lastCheckPreDraw = true;
                    layoutChangeListener = new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(null == v) return;
                                    v.getWindowVisibleDisplayFrame(layoutChangeRect);
                                    int layoutBottom = layoutChangeRect.bottom;
                                    // Only changes reach native code. A keyboard moving the bottom
                                    // from 2340 to 1400 reports 1400 once, and later layouts at
                                    // 1400 are ignored.
                                    if(lastLayoutChangeBottom != layoutBottom) {
                                        __editBoxLayoutChange(index, layoutBottom);
                                    }
                                    lastLayoutChangeBottom = layoutBottom;
                                }
                            });
                        }
                    };
                    preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Returning false cancels the current draw pass, so frames are dropped
                            // while checkPreDraw waits.
                            return lastCheckPreDraw;
                        }
                    };
                    // Both listeners sit on the decor view, so a resize of the whole window, from
                    // rotation or the keyboard, triggers them.
                    view.addOnLayoutChangeListener(layoutChangeListener);
                    view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }
            }
        });
    }


    /*
     * Layout 변경되었을때 아래로 사라진 영역의 크기 가져오기 위해 필요함.
     * - 가로/새로 전환, 소프트키보드
     */
    public static void removeLayoutChangeListener(final int index) {
        // The index test runs on the calling thread, but the fields are cleared later on the UI
        // thread.
        if(null != layoutChangeListener && layoutChangeListenerEditBoxIndex == index) {
            final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    final View view = activity.getWindow().getDecorView();
                    if(null != view) {
                        view.removeOnLayoutChangeListener(layoutChangeListener);
                        view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        // Clearing this allows a later addLayoutChangeListener to install again.
                        layoutChangeListener = null;
                        layoutChangeListenerEditBoxIndex = -1;
                    }
                }
            });
        }
    }

    /*
     * KeyBoard 열기 요청
     */
    public static void openKeyboard(final int editBoxIndex) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                //메인 스레드에서만 처리
                if(Looper.myLooper() != Looper.getMainLooper()) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) Cocos2dxActivity.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
                if (view != null) {
                    // Focus comes first so that the soft keyboard shows for this box.
                    view.requestFocus();
                    imm.showSoftInput(view, 0);
                }
            }
        });
    }

    /*
     * FocusIn,Out 리스너 설정
    */
    public static void setFocusChangeListener(final int editBoxIndex) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxEditBox view = Cocos2dxEditBoxHelper.getEditBox(editBoxIndex);
                if(view != null) {
                    // Replaces any focus listener already on the view.
                    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                            if(hasFocus) {
                                // Engine callbacks run on the GL thread, not the UI thread.
                                activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxEditBoxHelper.__editBoxEditingDidBegin(editBoxIndex);
                                    }
                                });
                                // Puts the caret after the last character.
                                view.setSelection(view.getText().length());
                                Cocos2dxEditBoxHelper.enableKeyboardFocus(true);
                            } else {
                                view.setVisibility(View.GONE);
                                // The text is read here on the UI thread, and that copy is what
                                // the GL thread receives.
                                final String text = view.getText().toString();
                                activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxEditBoxHelper.__editBoxEditingDidEnd(editBoxIndex, text);
                                    }
                                });
                                Cocos2dxEditBoxHelper.enableKeyboardFocus(false);
                            }
                        }
                    });
                }
            }
        });
    }
}
