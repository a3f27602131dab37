/*
 * Builds the TMA home screen: a list of the TMA courses read from the local store when the view is
 * created, and below it a two-page pager tied to a tab strip. Titles sets both the page count and
 * the tab labels, so adding a title needs a matching case in getItem.
 */
package com.valroren.nouneduportal.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.adapters.TMACoursesListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;

/**
 * TMA Home: the stored TMA courses above two tabs, the pending TMAs and the TMA results.
 */
public class TMAHomeFragment extends Fragment {

    CharSequence Titles[] = {"Pending", "Results"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tma_home_layout, container, false);

        RecyclerView courses = (RecyclerView) rootView.findViewById(R.id.myrecyclerview);
        courses.setLayoutManager(new LinearLayoutManager(getActivity()));
        courses.setAdapter(new TMACoursesListArrayAdapter(EduPortalDataHandler.getInstance(getActivity()).getAllTMACourses()));

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives the pending TMAs; any other position, here only 1, gives the
                // results.
                return position == 0 ? new TMAPendingFragment() : new TMAResultsFragment();
            }

            @Override
            public int getCount() {
                return Titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The tab strip reads these labels when setupWithViewPager runs below.
                return Titles[position];
            }
        });
        ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(pager);
        return rootView;
    }
}
