package com.norrito.auto.logging;

import androidx.fragment.app.Fragment;

import com.ali.cash.R;

/** The nav tab's page. */
public class NavFragment extends Fragment {
    public NavFragment() {
        super(R.layout.tab_nav);
    }

    public static NavFragment newInstance() {
        return new NavFragment();
    }
}
