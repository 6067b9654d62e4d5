/*
 * A header row of the drawer menu that shows only its title in a single TextView.
 */
package com.calvalin.android.personas.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvalin.android.personas.R;

/**
 * A menu header that groups the items following it.
 */
public class Section implements ItemInterface {

    private final String title;

    public Section(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return MenuAdapter.RowType.SECTION_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // The root of menu_section must be a TextView, because the inflated or recycled view is
        // cast to one directly.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.menu_section, null));
        view.setText(title);

        return view;
    }
}
