/*
 * Builds an input bar from an inflated layout that holds an edit text and a confirm button, and
 * adds it to the activity's content view. The resource ids come from the bundled layout by
 * default, or from the caller through the constructor or setResourceId. createLayout puts the bar
 * at index 0, under the other children, and setForeground later raises it and focuses the edit
 * text. destroyLayout detaches the bar, resets the state and calls the back-press listener. A
 * non-null mLinearLayout means the bar exists.
 */
package kr.co.seltetro.f3render.support;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kr.co.seltetro.f3render.R;

public class F3KeyboardExtraUI {
	ViewGroup mViewGroup = null;
	LinearLayout mLinearLayout = null;
	
	public interface OnBackPressListener {
		public void onBackPress();
	}
	
	int mLayoutID;
	int mEditTextId;
	int mInputBtnId;
	boolean mIsForeground;
	private OnBackPressListener _listener = null;
	
	public F3KeyboardExtraUI() {
		this.mLayoutID     = R.layout.n2support_extra_edit_text_layout;
		this.mEditTextId   = R.id.content_edit_text;
		this.mInputBtnId   = R.id.confirm_button;
		this.mIsForeground = false;
	}
	
	public F3KeyboardExtraUI(int layoutID, int editTextId, int inputBtnId) {
		this.mLayoutID     = layoutID;
		this.mEditTextId   = editTextId;
		this.mInputBtnId   = inputBtnId;
		this.mIsForeground = false;
	}
	
	public void setOnBackPressListener(OnBackPressListener listener) {
		_listener = listener;
	}

	/**
	 * New ids only take effect on the next createLayout, since an existing layout is returned as
	 * it is.
	 */
	public void setResourceId(int layoutID, int editTextId, int inputBtnId) {
		this.mLayoutID   = layoutID;
		this.mEditTextId = editTextId;
		this.mInputBtnId = inputBtnId;
	}
		
	public void destroyLayout() {
		if(mLinearLayout != null) {
			if(mViewGroup != null) {
				mViewGroup.removeView(mLinearLayout);
				mViewGroup = null;
				// The listener is called only when the bar was actually attached to a parent.
				if(_listener != null) {
					_listener.onBackPress();
				}
			}
			mLinearLayout = null;
			mIsForeground = false;
		}
	}
	
	public boolean isForeground() {
		return this.mIsForeground;
	}

	public void setForeground() {
		if(mLinearLayout != null) {
			if(mViewGroup != null) {
				// Only the first call after createLayout raises the bar; later calls do nothing
				// until the bar is destroyed and created again.
				if(true != mIsForeground) {
					mIsForeground = true;
					mViewGroup.bringChildToFront(mLinearLayout);
					EditText editText = getEditText();
					editText.requestFocus();
				}
			}
		}
	}
	
	public LinearLayout createLayout(Activity activity, Rect padding) {
		// When the bar already exists it is returned as it is, and the new activity and padding
		// are ignored.
		if(mLinearLayout != null) {
			return mLinearLayout;
		}

		if(activity == null) {
			return null;
		}
		final ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		if(viewGroup == null) {
			return null;
		}

		// The layout is inflated with no parent, and its frame params are set later in addView.
		mLinearLayout = (LinearLayout)activity.getLayoutInflater().inflate(mLayoutID, null);
		if(mLinearLayout == null) {
			return null;
		}
		
		// Only the left and right padding are used: (40, 0, 30, 0) sets the edit text's left
		// margin to 40 and the button's right margin to 30, and a zero side leaves the margin from
		// the layout file unchanged.
		if(padding.left != 0) {
			EditText editText = (EditText)findViewById(getEditTextId());
			if(editText != null) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)editText.getLayoutParams();
				if(layoutParams != null) {
					if(layoutParams.leftMargin != padding.left) {
						layoutParams.leftMargin = padding.left;
						editText.setLayoutParams(layoutParams);
					}
				}
			}
		}
		
		if(padding.right != 0) {
			Button button = (Button)findViewById(getInputBtnId());
			if(button != null) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
				if(layoutParams != null) {
					if(layoutParams.rightMargin != padding.right) {
						layoutParams.rightMargin = padding.right;
						button.setLayoutParams(layoutParams);
					}
				}
			}
		}
		 
		mViewGroup = viewGroup;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		// Index 0 places the bar under the views already in the content view, so it stays covered
		// until setForeground is called.
		mViewGroup.addView(mLinearLayout, 0, layoutParams);
		mLinearLayout.setVisibility(View.VISIBLE);
		mIsForeground = false;
		return mLinearLayout;
	}
	
	public int getEditTextId() {
		return this.mEditTextId;
	}
	
	public int getInputBtnId() {
		return this.mInputBtnId;
	}

	public void setVisible(boolean visible) {
		if(mLinearLayout == null) {
			return;
		}
		if(visible) {
			mLinearLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the bar but keeps the space it takes up in the layout.
			mLinearLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public LinearLayout getLayout() {
		return this.mLinearLayout;
	}
	
	public View findViewById(int id) {
		// Before createLayout or after destroyLayout, this lookup and the getters built on it
		// return null.
		if(mLinearLayout == null) {
			return null;
		}
		return mLinearLayout.findViewById(id);
	}
	
	public EditText getEditText() {
		return (EditText)findViewById(getEditTextId());
	}

	public Button getInputBtn() {
		return (Button)findViewById(getInputBtnId());
	}
	
	public void setInputBtnListener(View.OnClickListener listener) {
		Button button = getInputBtn();
		if(button != null) {
			button.setOnClickListener(listener);
		}
	}
	
}
