package com.calvalin.android.personas.menu;

import android.view.LayoutInflater;
import android.view.View;

import java.io.Serializable;

/**
 * getViewType must return a MenuAdapter.RowType ordinal, because the adapter declares only that
 * many view types.
 */
public interface ItemInterface extends Serializable {

    /**
     * Gets the view type of this row.
     */
    public int getViewType();

    /**
     * Gets the view that displays this item.
     */
    public View getView(LayoutInflater inflater, View convertView);
}
