/*
 * Dialog fragments that share one BaseDialogManager registry keyed by tag, so only one dialog per
 * tag is shown at a time. A second show with a tag already in use does not open another window.
 * Instead it hands this instance's args to the visible one and calls its updateUI. The registry
 * entry is made in show and removed in onDismiss.
 */
package com.norrador.ggtalk.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Bundle args;
    private String tag;
    private BaseDialogManager dialogManager = BaseDialogManager.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateUI();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // isStateSaved guards super.show, which would fail after the host saved its state; a
        // reused tag also skips showing.
        if (!isStateSaved() && dialogManager.getFragment(tag) == null) {
            this.tag = tag;
            dialogManager.putFragment(tag, this);
            super.show(manager, tag);
        } else {
            // Example: show(fm, "x") twice with new args on the second instance: the first,
            // visible one takes those args and refreshes, and the second is never shown.
            BaseDialogFragment shown = dialogManager.getFragment(tag);
            if (shown != null && shown.isVisible()) {
                shown.setUIArguments(args);
                shown.updateUI();
            }
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Blocked so every show goes through the tag bookkeeping above.
        throw new IllegalStateException("Please call only with FragmentManager");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Frees the tag so the next show with it opens a new dialog.
        dialogManager.removeFragment(tag);
    }

    protected abstract void updateUI();

    @CallSuper
    public void setUIArguments(@Nullable Bundle arguments) {
        this.args = arguments;
    }
}
