/*
 * Gives list adapters the same null-safe visibility change and blank-text check that the base
 * activity uses.
 */
package com.app.appbase;

import android.view.View;

import com.base.BaseRecycleAdapter;

/**
 * Base of the app's list adapters.
 */
public abstract class AppBaseRecycleAdapter extends BaseRecycleAdapter {

    public void updateViewVisibitity(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) view.setVisibility(visibility);
    }

    /**
     * Blank or whitespace-only text is invalid.
     */
    public boolean isValidString(String data) {
        return data != null && !data.trim().isEmpty();
    }
}
