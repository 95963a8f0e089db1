/*
 * Hosts two tabs that swap a child fragment inside bookingContainer. Each tap builds a fresh
 * BookingDuoFragment or BookingDuoPreviousFragment with its "Type" argument and recolours the two
 * labels. On first creation the current tab is shown; after a restore the child fragment manager
 * already holds a child, so only the colours are recomputed from that child's class.
 */
package com.pritario.app.anytable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Bookings tab of UserMainActivity (trips) and HotelMainActivity (listing): two tabs switching
 * BookingDuoFragment ("Type" = "current") and BookingDuoPreviousFragment ("Type" = "previous").
 * Diner or host is decided by the child fragments from GetSet's user type.
 */
public class BookingFragment extends Fragment implements View.OnClickListener {

    TextView currentTab, previousTab;

    public BookingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);
        currentTab = (TextView) view.findViewById(R.id.currentTab);
        previousTab = (TextView) view.findViewById(R.id.previousTab);
        currentTab.setOnClickListener(this);
        previousTab.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replacing the child on restore would throw away the restored one, so in that case the
        // class of the child in the container decides which label is highlighted.
        if (savedInstanceState == null) {
            showTab("current");
        } else {
            setTabColors(getChildFragmentManager().findFragmentById(R.id.bookingContainer) instanceof BookingDuoPreviousFragment ? "previous" : "current");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.currentTab:
                showTab("current");
                break;
            case R.id.previousTab:
                showTab("previous");
                break;
        }
    }

    private void showTab(String type) {
        Fragment fragment;
        if (type.equals("previous")) {
            // A new instance on every tap means each tab switch starts its list from scratch.
            fragment = new BookingDuoPreviousFragment();
        } else {
            fragment = new BookingDuoFragment();
        }
        Bundle args = new Bundle();
        args.putString("Type", type);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets a tap after state has been saved go through instead of
        // throwing, at the cost that this swap may not survive a restore.
        getChildFragmentManager().beginTransaction().replace(R.id.bookingContainer, fragment).commitAllowingStateLoss();
        setTabColors(type);
    }

    private void setTabColors(String type) {
        // Any type other than "current" highlights the previous tab.
        boolean current = type.equals("current");
        currentTab.setTextColor(getResources().getColor(current ? R.color.primary : R.color.secondary_text));
        previousTab.setTextColor(getResources().getColor(current ? R.color.secondary_text : R.color.primary));
    }
}
