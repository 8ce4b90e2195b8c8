package com.lordemex.convotranslator.util;

import android.view.View;

/**
 * Looks up views inside one inflated layout.
 */
public class ViewFinder {
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    public View findView(int id) {
        return root.findViewById(id);
    }

    /**
     * Also makes the found view report clicks to the listener.
     */
    public View findView(int id, View.OnClickListener listener) {
        View view = findView(id);
        view.setOnClickListener(listener);
        return view;
    }
}
