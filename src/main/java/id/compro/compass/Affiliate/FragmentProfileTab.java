/*
 * Hosts three profile pages in a tabbed ViewPager: the basic profile, the bank and credential
 * page, and the communication profile. onCreateView reads username, url and prefix from its own
 * arguments. setupViewPager then builds one Bundle with the username, the token endpoint and
 * prefix, gives it to all three pages, and attaches the adapter. After that, the tab strip is
 * linked to the pager.
 */
package id.compro.compass.Affiliate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import id.compro.compass.FragmentProfile;
import id.compro.compass.R;
import id.compro.compass.Sender;

import java.util.ArrayList;
import java.util.List;

public class FragmentProfileTab extends Fragment implements Sender.AsyncR {
    String[] value = new String[100];
    String[] key = new String[100];
    String token = "";
    String prefix = "";
    String username = "";
    String urlAddress;
    int flag=0;

    View view;
    Adapter adapter;

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new Adapter(getChildFragmentManager());
        FragmentProfile fragmentProfile = new FragmentProfile();
        FragmentProfileBankAndCredential fragmentProfileBankAndCredential = new FragmentProfileBankAndCredential();
        CommunicationProfileFragment communicationProfileFragment = new CommunicationProfileFragment();

        Bundle args = new Bundle();

        args.putString("username", username);
        // Pages get the token endpoint prefix + v1/generate-token as url, not the url this
        // fragment received.
        args.putString("url",prefix+ "v1/generate-token");
        args.putString("prefix",prefix);

        fragmentProfile.setArguments(args);
        fragmentProfileBankAndCredential.setArguments(args);
        communicationProfileFragment.setArguments(args);

        adapter.addFragment(fragmentProfile, "Basic Information");
        adapter.addFragment(fragmentProfileBankAndCredential, "Bank & Credential");
        adapter.addFragment(communicationProfileFragment, "Communication Profile");
        // With three pages, a limit of 2 keeps every page alive from any position, so pages are
        // not torn down and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_testing, container, false);

        username = getArguments().getString("username");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");

        super.onCreate(savedInstanceState);
        ButterKnife.bind(this,view);
        ViewPager viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabs = (TabLayout)view.findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(viewPager);
        return view;

    }

    /**
     * Keeps pages and titles in two parallel lists; addFragment appends to both, so one position
     * indexes a matching page and title, and insertion order is tab order.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * No Sender is started from this fragment, so there is no reply to handle.
     */
    @Override
    public void processFinish(String output) {
    }
}
