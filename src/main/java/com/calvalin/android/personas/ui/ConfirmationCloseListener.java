package com.calvalin.android.personas.ui;

import android.view.View;

/**
 * Click listener closing the last fragment shown by the parent activity
 */
class ConfirmationCloseListener implements View.OnClickListener {

    private final ConfirmationFragment fragment;

    ConfirmationCloseListener(final ConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This closes whatever fragment the activity shows last, not necessarily this confirmation.
     * The activity must implement FragmentManagerInterface.
     */
    @Override
    public void onClick(final View v) {
        ((FragmentManagerInterface) fragment.getActivity()).closeLastFragment();
    }

}
