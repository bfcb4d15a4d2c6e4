/*
 * TextView that sets the typeface HamroApplication returns for "proxima-regular"; the shorter
 * constructors chain into the three-argument one with the platform textViewStyle, so views built
 * in code or XML get it.
 */
package com.sellavel.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.norvofen.common.HamroApplication;

public class ProximaTextView extends AppCompatTextView {

    public ProximaTextView(Context context) {
        this(context, null);
    }

    public ProximaTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ProximaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(HamroApplication.getTypeFace("proxima-regular"));
    }
}
