/*
 * Supplies the two pages of a tab pager. Position 0 builds a HomeFragment and position 1 a
 * FavoFragment, each through its newInstance factory with the position as its argument. Tab titles
 * are read once at construction and returned by position, so PAGE_COUNT, getItem and tabTitles
 * must stay the same length.
 */
package com.prironia.app.dtfix.App;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prironia.app.dtfix.Favoritos.FavoFragment;
import com.prironia.app.dtfix.R;

public class AppAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    String home;
    String favoritos;
    private String tabTitles[];
    private Context context;

    public AppAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Titles are read from the static AppActivity.context rather than the context parameter,
        // so that static must be set before this adapter is built.
        home = AppActivity.context.getResources().getString(R.string.Home);
        favoritos = AppActivity.context.getResources().getString(R.string.Favoritos);
        tabTitles = new String[] {home, favoritos};
        this.context = context;
    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HomeFragment.newInstance(position);
            case 1:
                return FavoFragment.newInstance(position);
            default:
                return null;
        }
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabTitles[position];
    }

}
