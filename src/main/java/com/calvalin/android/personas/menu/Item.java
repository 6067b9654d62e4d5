/*
 * One clickable row of the drawer menu that keeps an icon glyph, a title and a url, and fills a
 * row view for the menu adapter.
 */
package com.calvalin.android.personas.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.util.FontCacheUtil;

/**
 * A menu entry: an icon-font glyph, a title and the url it opens.
 */
public class Item implements ItemInterface {

    private final String icon;
    private final String title;
    private final String url;

    public Item(String icon, String title, String url) {
        this.icon = icon;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getViewType() {
        return MenuAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // A recycled view is reused and only its texts are set again; otherwise a new row is
        // inflated with no parent.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.menu_item, null);

        TextView iconView = view.findViewById(R.id.menu_item_icon);
        // The icon string is drawn as a glyph of the bundled icon font, which FontCacheUtil looks
        // up on every bind.
        iconView.setTypeface(FontCacheUtil.get("CalvalinEspaceClient-Regular-webfont.ttf", inflater.getContext()));
        iconView.setText(icon);
        ((TextView) view.findViewById(R.id.menu_item_title)).setText(title);

        return view;
    }
}
