/*
 * Pager adapter that saves page state and can return the fragment it currently holds for a page.
 * getFragment reads the superclass's private "mFragments" list through reflection and returns null
 * when the position is past the end of that list.
 */
package kz.garravan.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class CachedFragmentAdapter extends FragmentStatePagerAdapter {

    public CachedFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getFragment(int position) {
        try {
            Field field = FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
            field.setAccessible(true);
            ArrayList list = (ArrayList) field.get(this);
            return list.size() > position ? (Fragment) list.get(position) : null;
        } catch (Exception e) {
            // Any reflection failure comes out as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
