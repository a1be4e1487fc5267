/*
 * Input filters for a cocos2d-x edit box. WidthFilter caps the drawn width of the text, measured
 * with the box's own layout paint. NumericFilter rejects any edit that contains a non-digit.
 * Android's filter chain calls filter on each edit, and the method returns the text to insert:
 * source unchanged, a trimmed part of it, or "" to reject the edit.
 */
package com.zalvovan.koongyacm.UI;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import org.cocos2dx.lib.Cocos2dxEditBox;

public abstract class LabelEditBoxFilter implements InputFilter {
    /*
     * 특정 가로 길이 제한
    */
    public static class WidthFilter extends LabelEditBoxFilter {
        private final float mMax;
        private final Cocos2dxEditBox mEditBox;

        public WidthFilter(Cocos2dxEditBox editBox, float maxWidth) {
            mEditBox = editBox;
            // The limit is kept 10 below the requested width, so a maxWidth of 200 stops text at
            // 190.
            this.mMax = maxWidth - 10;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            float keep;
            // With no laid-out box there is no paint to measure with, so input passes unlimited.
            if (mEditBox == null || mEditBox.getLayout() == null || 0 >= mEditBox.getLayout().getLineCount()) {
                return source;
            }

            int length;
            keep = 0;

            // Counts the dest characters kept around the replaced range; with dest "abcd" and
            // chars 1..3 replaced, length is 4 - 2 = 2 and "ad" is measured.
            length = dest.length() - (dend - dstart);
            if(0 < length) {
                float[] keptWidths = new float[length];
                CharSequence kept = TextUtils.concat(dest.subSequence(0, dstart), dest.subSequence(dend, dest.length()));
                mEditBox.getLayout().getPaint().getTextWidths(kept,0, length, keptWidths);
                for(int i=0; i<length; i++) {
                    keep += keptWidths[i];

                    // If the text already in the box reaches the limit, the whole insertion is
                    // refused.
                    if(mMax <= keep) {
                        return "";
                    }
                }
            }

            length = end - start;
            if(0 < length) {
                float[] sourceLengthWidth = new float[length];
                mEditBox.getLayout().getPaint().getTextWidths(source, start, end, sourceLengthWidth);
                for(int i=0; i<length; i++) {
                    keep += sourceLengthWidth[i];

                    if(mMax <= keep) {
                        // Returns the prefix of source that fits. With mMax 190, 170 kept and
                        // 8-wide characters, keep is 178, then 186, then 194 at i=2, so two
                        // characters go in.
                        return source.subSequence(start, start + i);
                    }
                }
            }
            return source;
        }
    }

    /*
     * 숫자만 입력 필터
     */
    public static class NumericFilter extends LabelEditBoxFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The loop checks all of source, not only start to end. An empty source, as from a
            // deletion, passes.
            for (int i = 0; i < source.length(); i++) {
                if (false == Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return source;
        }
    }
}
