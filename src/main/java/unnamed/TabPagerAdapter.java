/*
 * Pager adapter that builds one FontSelectFragment per title. Each title is also the key into
 * pageMap for that page's item list, and the tab label is the part of the title before the first
 * underscore.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private final LinkedHashMap<String, ArrayList<BaseMusicInfo>> pageMap;
    private final ArrayList<String> titles;
    private Bundle bundle;

    public TabPagerAdapter(FragmentManager fragmentManager, Bundle bundle,
                           LinkedHashMap<String, ArrayList<BaseMusicInfo>> pageMap,
                           ArrayList<String> titles) {
        super(fragmentManager);
        this.bundle = bundle;
        this.pageMap = pageMap;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && position < titles.size()) {
            String str = titles.get(position);
            // For example, the title "Basic_01" is shown as "Basic".
            return str.substring(0, str.indexOf("_"));
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position past the end of titles returns a null fragment.
        if (position < titles.size()) {
            String levelName = titles.get(position);
            List<BaseMusicInfo> list = pageMap.get(titles.get(position));
            fragment = new FontSelectFragment();
            ((FontSelectFragment) fragment).setFontItems(levelName,list);
            if(bundle != null){
                // The same Bundle object is set as the arguments of every page's fragment.
                fragment.setArguments(bundle);
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows titles, not pageMap, so titles without a map entry still get a
        // page with a null list.
        return titles.size();
    }
}
