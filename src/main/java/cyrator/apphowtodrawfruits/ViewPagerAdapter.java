package cyrator.apphowtodrawfruits;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter of the main tabs, titled by the names given to addFragment.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<RecyclerViewFragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(RecyclerViewFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public RecyclerViewFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * After a recreation the fragment manager hands back the fragment it kept, not the one given
     * to addFragment, so the one really shown replaces it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerViewFragment fragment = (RecyclerViewFragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    public void updateRecyclerView() {
        for (RecyclerViewFragment fragment : fragments) {
            fragment.updateThis();
        }
    }

    public void updateRecyclerView(int position) {
        fragments.get(position).updateThis();
    }
}
