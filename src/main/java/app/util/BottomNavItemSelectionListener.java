/*
 * Adapts a bottom navigation view's selection callback to NavigationHelper.navigate. The six
 * values given at construction are kept in final fields and passed, with the selected menu item,
 * on each selection. The listener adds no logic of its own and returns whatever navigate returns.
 */
package app.util;

import android.util.SparseArray;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Listener for bottom navigation item selection that defers to NavigationHelper.
 */
public final class BottomNavItemSelectionListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final SparseArray containerIds;
    public final androidx.lifecycle.y_2 visibilityLiveData;
    public final androidx.fragment.app.m_2 fragmentLifecycleOwner;
    public final ye.f0_2 navController;
    public final String customPathTag;
    public final ye.c0_2 navOptions;

    public BottomNavItemSelectionListener(androidx.fragment.app.m_2 fragmentLifecycleOwner, SparseArray containerIds, ye.f0_2 navController, String customPathTag, ye.c0_2 navOptions, androidx.lifecycle.y_2 visibilityLiveData) {
        this.fragmentLifecycleOwner = fragmentLifecycleOwner;
        this.containerIds = containerIds;
        this.navController = navController;
        this.customPathTag = customPathTag;
        this.navOptions = navOptions;
        this.visibilityLiveData = visibilityLiveData;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // The returned boolean is the listener result, which BottomNavigationView uses to decide
        // whether the tapped item is shown as selected.
        return NavigationHelper.navigate(
            fragmentLifecycleOwner,
            containerIds,
            navController,
            customPathTag,
            navOptions,
            visibilityLiveData,
            item
        );
    }
}
