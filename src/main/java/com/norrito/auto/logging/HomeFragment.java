package com.norrito.auto.logging;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ali.cash.R;

/** The home (trip) tab: the way into the payment screen. */
public class HomeFragment extends Fragment {
    public HomeFragment() {
        super(R.layout.tab_home);
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.btn_loan).setOnClickListener(v -> startActivity(new Intent(getActivity(), PaymentActivity.class)));
    }
}
