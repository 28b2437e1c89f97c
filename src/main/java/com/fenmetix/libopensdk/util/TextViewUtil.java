/*
 * Turns chosen substrings of a text into colored, clickable spans that report which substring was
 * clicked.
 */
package com.fenmetix.libopensdk.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class TextViewUtil {

    public interface OnClickPart {
        void onClick(String part);
    }

    /**
     * The text with every occurrence of each part shown in color and clickable; a click reports the part.
     */
    public static CharSequence addClickPart(final int color, String text, String[] parts, final OnClickPart onClick) {
        SpannableString spannable = new SpannableString(text);
        for (final String part : parts) {
            // An empty part must be skipped: indexOf("") matches at every position and the search
            // would never advance.
            if (part.isEmpty()) continue;
            // The search resumes after each match, so the matches of one part never overlap: "aa"
            // in "aaa" gets one span at index 0.
            for (int start = text.indexOf(part); start >= 0; start = text.indexOf(part, start + part.length())) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The part captured by the loop is reported, not the clicked text range.
                        onClick.onClick(part);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(color);
                        // Only the color marks a clickable part; the default link underline is
                        // switched off.
                        ds.setUnderlineText(false);
                    }
                }, start, start + part.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
