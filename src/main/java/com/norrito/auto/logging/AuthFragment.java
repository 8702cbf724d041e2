package com.norrito.auto.logging;

import androidx.fragment.app.Fragment;

import com.ali.cash.R;

/** The auth tab's page. */
public class AuthFragment extends Fragment {
    public AuthFragment() {
        super(R.layout.tab_auth);
    }

    public static AuthFragment newInstance() {
        return new AuthFragment();
    }
}
