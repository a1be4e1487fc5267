package kr.co.seltetro.f3render;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Watches the IME text field: each edit, measured against the text the renderer already holds,
 * becomes insertText or deleteBackward calls on the GL view; the IME action ends the input.
 */
class TextInputWraper implements TextWatcher, OnEditorActionListener {
	private final F3GLSurfaceView mMainView;
	private String mText = "";

	public TextInputWraper(final F3GLSurfaceView mainView) {
		this.mMainView = mainView;
	}

	public void setOriginText(final String originText) {
		this.mText = originText;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		String newText = s.toString();
		int common = 0;
		while (common < this.mText.length() && common < newText.length()
				&& this.mText.charAt(common) == newText.charAt(common)) {
			common++;
		}
		for (int i = common; i < this.mText.length(); i++) {
			this.mMainView.deleteBackward();
		}
		if (common < newText.length()) {
			this.mMainView.insertText(newText.substring(common));
		}
		this.mText = newText;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		if (this.mMainView.getTextField() == v) {
			this.mMainView.insertText("\n");
			F3GLSurfaceView.closeIMEKeyboard();
		}
		return false;
	}
}
