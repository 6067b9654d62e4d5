package com.calvalin.android.personas.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * AdapterView click listener on the navigation drawer ListView, selecting the clicked item
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private final ConsummationNavigationDrawerFragment fragment;

    DrawerItemClickListener(final ConsummationNavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The raw ListView position is passed, so any header views in the list are counted in it.
        this.fragment.selectItem(position);
    }

}
