package com.norrito.auto.logging;

import android.os.Bundle;

/**
 * A screen with a presenter; the presenter starts loading once the views are ready.
 */
public abstract class BaseMvpActivity<M, V, P extends BaseMvpActivity.Presenter> extends BaseActivity {
    public interface Presenter {
        void start();
    }

    public P presenter;

    public abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLaunch() {
        presenter.start();
    }
}
