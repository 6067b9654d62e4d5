/*
 * Adapts a list of ItemInterface rows to an Android ArrayAdapter, letting each item inflate its
 * own view and report its own view type. The adapter keeps the same list it passes to the
 * superclass, so setItems changes that list in place.
 */
package com.calvalin.android.personas.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<ItemInterface> {

    public enum RowType {
        LIST_ITEM, SECTION_ITEM
    }

    private List<ItemInterface> items;
    private LayoutInflater inflater;

    public MenuAdapter(Context context, LayoutInflater inflater, List<ItemInterface> items) {
        super(context, 0, items);

        this.items = items;
        this.inflater = inflater;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, LIST_ITEM and SECTION_ITEM; every item's getViewType must return one of their
        // ordinals, below this count.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = items.get(position).getView(inflater, convertView);

        if (items.get(position).getViewType() == RowType.SECTION_ITEM.ordinal()) {
            view.setOnClickListener(null);
        }


        return view;
    }

    public void setItems(List<ItemInterface> items) {
        // Clears and refills the list shared with the superclass; when that list is null, nothing
        // happens.
        if (this.items != null) {
            this.items.clear();

            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

}
