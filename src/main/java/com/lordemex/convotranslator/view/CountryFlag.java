/*
 * Image view that looks its language up with Language.findByCode and shows that language's flag
 * resource.
 */
package com.lordemex.convotranslator.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lordemex.convotranslator.Language;

/**
 * Shows the flag of a language; a language whose flag is 0 shows no drawable.
 */
public class CountryFlag extends AppCompatImageView {
    public CountryFlag(Context context) {
        super(context);
    }

    public CountryFlag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLanguageCode(String languageCode) {
        int flag = Language.findByCode(languageCode).getFlagResId();
        // Zero is never a valid resource id, so the image is cleared instead of calling
        // setImageResource.
        if (flag == 0) {
            setImageDrawable(null);
        } else {
            setImageResource(flag);
        }
    }
}
