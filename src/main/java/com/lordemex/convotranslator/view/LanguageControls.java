/*
 * Horizontal row built in code: a CountryFlag followed by a TextView label, both sized from the
 * screen density. setLanguageCode updates both children. Taps go to the listener with the id from
 * setControlsListener. The code is saved in a Bundle next to the superclass state.
 */
package com.lordemex.convotranslator.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.convotranslator.Language;

/**
 * One side's language: its flag and its country label. A tap asks the listener for a picker under
 * the id it was given. The code is kept when the activity is recreated.
 */
public class LanguageControls extends LinearLayout implements View.OnClickListener {
    private final CountryFlag flag;
    private final TextView label;
    private String languageCode;
    private LanguageControlsListener listener;
    private int controlsId;

    public interface LanguageControlsListener {
        void showLanguagePicker(int controlsId);

        void onLanguageReset(int controlsId);
    }

    public LanguageControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Four dp in pixels, e.g. density 2.0 gives 8 px; the flag is then 8 by 5 of that, 64 by
        // 40 px, which is 32 by 20 dp at any density.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        flag = new CountryFlag(context);
        addView(flag, new LayoutParams(padding * 8, padding * 5));
        label = new TextView(context);
        label.setPadding(padding, 0, 0, 0);
        addView(label);
        setOnClickListener(this);
    }

    /**
     * Call this before the view can be tapped, because onClick uses the listener without a null
     * check.
     */
    public void setControlsListener(LanguageControlsListener listener, int controlsId) {
        this.listener = listener;
        this.controlsId = controlsId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
        flag.setLanguageCode(languageCode);
        // The label shows the language's country code, not languageCode itself.
        label.setText(getCountryCode());
    }

    public String getCountryCode() {
        return Language.findByCode(languageCode).getCountryCode();
    }

    @Override
    public void onClick(View view) {
        listener.showLanguagePicker(controlsId);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The keys SUPER and CODE must match onRestoreInstanceState; the platform saves view state
        // only when the view has an id.
        state.putParcelable("SUPER", super.onSaveInstanceState());
        state.putString("CODE", languageCode);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        // Going through setLanguageCode redraws the flag and label for the restored code.
        setLanguageCode(bundle.getString("CODE"));
    }
}
