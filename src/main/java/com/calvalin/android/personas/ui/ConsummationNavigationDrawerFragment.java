package com.calvalin.android.personas.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.menu.Item;
import com.calvalin.android.personas.menu.ItemInterface;
import com.calvalin.android.personas.menu.MenuAdapter;
import com.calvalin.android.personas.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer listing the portal's menu: sections and the items that open a page.
 */
public class ConsummationNavigationDrawerFragment extends Fragment {

    private NavigationDrawerCallback mCallback;
    private ListView mDrawerList;
    private MenuAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (NavigationDrawerCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The adapter gets its own list: setItems clears it before refilling it from the menu.
        mAdapter = new MenuAdapter(getActivity(), inflater, new ArrayList<ItemInterface>());
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        updateMenu();
        return mDrawerList;
    }

    /**
     * Shows the menu as Config holds it now.
     */
    public void updateMenu() {
        List<ItemInterface> menu = Config.getInstance().getMenu();
        mAdapter.setItems(menu != null ? menu : new ArrayList<ItemInterface>());
    }

    /**
     * Opens the item at this position; a section opens nothing.
     */
    void selectItem(int position) {
        selectItem(position, "");
    }

    /**
     * Selects the item with this url and opens it with the parameter appended.
     */
    public void selectItem(String url, String param) {
        for (int position = 0; position < mAdapter.getCount(); position++) {
            ItemInterface row = mAdapter.getItem(position);
            if (row instanceof Item && ((Item) row).getUrl().equals(url)) {
                selectItem(position, param);
                return;
            }
        }
    }

    private void selectItem(int position, String param) {
        ItemInterface row = mAdapter.getItem(position);
        if (row instanceof Item) {
            mDrawerList.setItemChecked(position, true);
            mCallback.onNavigationDrawerItemSelected(((Item) row).getUrl() + param, ((Item) row).getTitle());
        }
    }
}
