package com.calvalin.android.personas.ui;

 /**
  * Implemented by the host so it can react to drawer item selections and title changes.
  */
 public interface NavigationDrawerCallback{

        /**
         * Called when the title needs to be updated.
         */
        void onTitleUpdate(String title);

        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(String url, String title);
    }
