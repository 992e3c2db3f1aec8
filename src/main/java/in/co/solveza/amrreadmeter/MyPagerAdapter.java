/*
 * Backs a fragment pager with three parallel lists. Each addFragment call appends a fragment, its
 * tab title and an integer parameter, so index n in every list refers to page n.
 */
package in.co.solveza.amrreadmeter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment>  fragments = new ArrayList<>();
    ArrayList<String> fragmentTitles = new  ArrayList<>();
    ArrayList<Integer> fragmentParameterID = new ArrayList<>();

    public MyPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Returns the fragment to display for a particular page.
    @Override
    public Fragment getItem(int page) {
        return fragments.get(page);
    }

    // Returns the number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Appends to all three lists together to keep them aligned. This adapter does not notify the
     * pager itself, so pages are expected before the pager first reads getCount.
     */
    public void addFragment(Fragment f, String s, Integer p) {
        fragments.add(f);

        fragmentTitles.add(s);

        fragmentParameterID.add(p);

    }

    @Override
    public CharSequence getPageTitle(int page) {
        return fragmentTitles.get(page);
    }

    /**
     * Returns the integer stored with that page. A page outside 0..getCount()-1 throws
     * IndexOutOfBoundsException, as getItem and getPageTitle also do.
     */
    public Integer getPageParameter (int page) {

       return fragmentParameterID.get(page);

     }



}
