/*
 * Builds the home screen: a drawer holding the menu fragment, a bottom bar whose menu button opens
 * the drawer, and the page shown through PageActivity.showPage. Two local broadcasts drive the
 * drawer: one refreshes the menu from Config, and the other selects a menu item by url and opens
 * it with an extra parameter. A drawer selection loads its url in the current page, sets the title
 * and closes the drawer. The receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.calvalin.android.personas.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.util.Config;
import com.calvalin.android.personas.util.Const;

/**
 * The portal's home page, with the menu drawer opened from the bottom bar.
 */
public class HomeActivity extends PageActivity implements NavigationDrawerCallback {

    private DrawerLayout mDrawerLayout;
    private View mBottomNavigationView;
    private ConsummationNavigationDrawerFragment mDrawerFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // After recreation the fragment manager already holds the drawer fragment, so a new one is
        // added only when none is found.
        mDrawerFragment = (ConsummationNavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (mDrawerFragment == null) {
            mDrawerFragment = new ConsummationNavigationDrawerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.navigation_drawer, mDrawerFragment).commit();
        }

        // Opened from a widget, home has no page yet: the start page leads to it.
        String url = getIntent().getStringExtra("url");
        // A url extra is made into a full URL by Config.assembleURL; without it the start-up URL
        // is used. If a page fragment was restored, showPage keeps it and this URL is not used.
        showPage(getIntent().getStringExtra("title"), url != null ? Config.getInstance().assembleURL(url) : Const.BASE_URL_START_UP);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mUpdateMenuReceiver, new IntentFilter(Const.NOTIFICATION_UPDATE_MENU));
        broadcastManager.registerReceiver(mSelectMenuReceiver, new IntentFilter(Const.NOTIFICATION_SELECT_MENU));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so a Wi-Fi loss while the app was in the background is
        // caught when it returns.
        openOnlyWifiIfNeeded();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateMenuReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSelectMenuReceiver);
        super.onDestroy();
    }

    public void hideBottomNavigationView() {
        mBottomNavigationView.setVisibility(View.GONE);
    }

    public void showBottomNavigationView() {
        mBottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTitleUpdate(String title) {
        setTitle(title);
    }

    @Override
    public void onNavigationDrawerItemSelected(String url, String title) {
        // mWebViewFragment is set by showPage in onCreate, so this needs onCreate to have run.
        mWebViewFragment.loadUrl(url);
        onTitleUpdate(title);
        mDrawerLayout.closeDrawers();
    }

    private final BroadcastReceiver mUpdateMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDrawerFragment.updateMenu();
        }
    };

    private final BroadcastReceiver mSelectMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The param extra is appended to the url of the matching item; when no item has that
            // url, nothing happens.
            mDrawerFragment.selectItem(intent.getStringExtra("url"), intent.getStringExtra("param"));
        }
    };
}
