package com.norrito.auto.logging;

import androidx.fragment.app.Fragment;

import com.ali.cash.R;

/** The me tab's page. */
public class MeFragment extends Fragment {
    public MeFragment() {
        super(R.layout.tab_me);
    }

    public static MeFragment newInstance() {
        return new MeFragment();
    }
}
