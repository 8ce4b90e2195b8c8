package com.lordemex.convotranslator.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The text view that the list rows use; it draws with the theme's font.
 */
public class TextViewWithFont extends AppCompatTextView {
    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
