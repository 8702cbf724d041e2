package com.norrito.auto.logging;

import affair.absorb.lamentationpac.mytools.NetUtil;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ali.cash.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts four tab fragments in frame_content behind a bottom navigation bar. Config and auth status
 * are reloaded on every resume, and the back key asks before finishing.
 */
public class MainActivity extends BaseActivity {
    public Fragment homeFragment, authFragment, navFragment, meFragment, currentFragment;
    public BottomNavigationView bottomNavigation;
    public AlertDialog exitDialog;

    private void loadAppConfig() {
        Map<String, String> params = new HashMap<>(2);
        params.put("version_num", DeviceUtil.getVersionName(this));
        params.put("os_type", "android");
        // Each field is stored only when non-empty, so a missing or empty value keeps whatever was
        // stored before. Failures are ignored for the same reason.
        ApiManager.getInstance().getApiService().getAppConfig(params).compose(RxSchedulers.ioMain()).subscribe(new ApiCallback<AppConfigResponse>() {
            @Override
            public void onSuccess(AppConfigResponse appConfigResponse) {
                if (appConfigResponse != null) {
                    AgreementInfo agreementInfo = appConfigResponse.agreement;
                    if (agreementInfo != null) {
                        if (!TextUtils.isEmpty(agreementInfo.content)) {
                            PreferenceUtil.put(MainActivity.this, "app_config_agree_content", appConfigResponse.agreement.content);
                        }
                        if (!TextUtils.isEmpty(appConfigResponse.agreement.url)) {
                            PreferenceUtil.put(MainActivity.this, "app_config_agree_url", appConfigResponse.agreement.url);
                        }
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.service)) {
                        PreferenceUtil.put(MainActivity.this, "app_config_service", appConfigResponse.service);
                    }
                    if (appConfigResponse.channel != null) {
                        if (!TextUtils.isEmpty(appConfigResponse.channel.authChannel)) {
                            PreferenceUtil.put(MainActivity.this, "auth_channel", appConfigResponse.channel.authChannel);
                        }
                        if (!TextUtils.isEmpty(appConfigResponse.channel.payChannel)) {
                            PreferenceUtil.put(MainActivity.this, "pay_channel", appConfigResponse.channel.payChannel);
                        }
                    }
                    AppConfigResponse.ExtraConfig extraConfig = appConfigResponse.extraConfig;
                    if (extraConfig != null) {
                        if (!TextUtils.isEmpty(extraConfig.firstText)) {
                            PreferenceUtil.put(MainActivity.this, ConfigKeys.EXTRA_FIRST_TEXT, appConfigResponse.extraConfig.firstText);
                        }
                        if (!TextUtils.isEmpty(appConfigResponse.extraConfig.secondText)) {
                            PreferenceUtil.put(MainActivity.this, ConfigKeys.EXTRA_SECOND_TEXT, appConfigResponse.extraConfig.secondText);
                        }
                        // Unlike the text fields, this flag is written whenever extraConfig is
                        // present, so a false from the server overwrites an earlier true.
                        PreferenceUtil.put(MainActivity.this, ConfigKeys.EXTRA_ENABLED, appConfigResponse.extraConfig.enabled);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.firstOption)) {
                        PreferenceUtil.put(MainActivity.this, ConfigKeys.FIRST_OPTION, appConfigResponse.firstOption);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.secondOption)) {
                        PreferenceUtil.put(MainActivity.this, ConfigKeys.SECOND_OPTION, appConfigResponse.secondOption);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.thirdOption)) {
                        PreferenceUtil.put(MainActivity.this, ConfigKeys.THIRD_OPTION, appConfigResponse.thirdOption);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.fourthOption)) {
                        PreferenceUtil.put(MainActivity.this, ConfigKeys.FOURTH_OPTION, appConfigResponse.fourthOption);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.serviceIsShow)) {
                        PreferenceUtil.put(MainActivity.this, "service_is_show", appConfigResponse.serviceIsShow);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.vcbdwjbcn;
    }

    private void refreshNavigationMenu() {
        // Exactly one of the nav and auth tabs is visible. Only an authenticated response shows
        // nav; a null response or a failure falls back to showing auth.
        ApiManager.getInstance().getApiService().getAuthStatus().compose(RxSchedulers.ioMain()).subscribe(new ApiCallback<AuthStatusResponse>(this, false) {
            @Override
            public void onSuccess(AuthStatusResponse authStatusResponse) {
                if (authStatusResponse != null) {
                    if (authStatusResponse.authenticated) {
                        // The field is set in initViews, so this check covers a response arriving
                        // before the view exists.
                        if (bottomNavigation != null) {
                            bottomNavigation.getMenu().findItem(R.id.navigation_nav).setVisible(true);
                            bottomNavigation.getMenu().findItem(R.id.navigation_auth).setVisible(false);
                        }
                    } else {
                        if (bottomNavigation != null) {
                            bottomNavigation.getMenu().findItem(R.id.navigation_nav).setVisible(false);
                            bottomNavigation.getMenu().findItem(R.id.navigation_auth).setVisible(true);
                        }
                    }
                } else {
                    if (bottomNavigation != null) {
                        bottomNavigation.getMenu().findItem(R.id.navigation_nav).setVisible(false);
                        bottomNavigation.getMenu().findItem(R.id.navigation_auth).setVisible(true);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // The server message is shown, then the tabs fall back to the unauthenticated
                // layout.
                ToastUtil.show(message);
                if (bottomNavigation != null) {
                    bottomNavigation.getMenu().findItem(R.id.navigation_nav).setVisible(false);
                    bottomNavigation.getMenu().findItem(R.id.navigation_auth).setVisible(true);
                }
            }
        });
    }


    private void showExitDialog() {
        // The dialog is built once and reused; both button handlers read the field rather than a
        // captured local.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this).setMessage("Are you sure you want to exit the application?").setNegativeButton("Cancel",
                    (dialog, which) -> {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                    }).setPositiveButton("Ok"
                    , (dialog, which) -> {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        // Dismiss first so the dialog is not left attached when the activity
                        // finishes.
                        finish();
                    }).create();
        }
        // Button colours are applied after show(), on every call.
        exitDialog.show();
        exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#1B45B8"));
        exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Sent once per launch; the result and any error are ignored.
     */
    private void uploadDeviceInfo() {
        Map<String, String> params = new HashMap<>(1);
        params.put("device_id", DeviceUtil.getDeviceId(this));
        params.put("installed_time", DateUtil.format(DeviceUtil.getInstallTime(this)));
        params.put("net_type", NetUtil.getNetworkType(this));
        params.put("uid", String.valueOf(android.os.Process.myUid()));
        ApiManager.getInstance().getApiService().uploadDeviceInfo(params).compose(RxSchedulers.ioMain()).subscribe(new ApiCallback<List<Object>>() {
            @Override
            public void onSuccess(List<Object> mapList) {

            }

            @Override
            public void onFailure(int errorCode, String message) {

            }
        });
    }

    @Override
    public void onLaunch() {
        uploadDeviceInfo();
    }

    @Override
    public boolean allowBackNavigation() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and only finishes through the dialog's Ok button. Other
        // keys return false without reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so tab visibility follows auth changes made on other screens.
        loadAppConfig();
        // 检查认证状态并切换显示的标签页
        refreshNavigationMenu();
    }

    @Override
    public void initViews() {
        bottomNavigation = this.findViewById(R.id.navigation);
        bottomNavigation.setItemTextAppearanceActive(R.style.bottom_selected_text);
        bottomNavigation.setItemTextAppearanceInactive(R.style.bottom_normal_text);
        bottomNavigation.setItemIconTintList(null);
        // The listener is not registered yet, so this selection switches no fragment; the home
        // fragment is added by hand at the end of this method.
        bottomNavigation.setSelectedItemId(R.id.navigation_trip);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            // All icons are reset to their defaults first, then the chosen item gets its own icon;
            // reversing the order would undo it.
            updateMenuIcons();
            int id = item.getItemId();
            if (id == R.id.navigation_trip) {
                item.setIcon(R.mipmap.ucwbh);
                // currentFragment is updated only after the switch, because the switch needs the
                // fragment being left.
                switchFragment(currentFragment, homeFragment, "HOME");
                currentFragment = homeFragment;
                // Every tab records 9. Home, auth and nav also record 6, 7 and 8 respectively, and
                // me records only 9.
                StatsTracker.record(6);
                StatsTracker.record(9);
                return true;
            }
            else if (id == R.id.navigation_auth) {
                item.setIcon(R.mipmap.vcbhwd);
                switchFragment(currentFragment, authFragment, "AUTH");
                currentFragment = authFragment;
                StatsTracker.record(7);
                StatsTracker.record(9);
                return true;
            }
            else if (id == R.id.navigation_nav) {
                item.setIcon(R.mipmap.vcgdjsx);
                switchFragment(currentFragment, navFragment, "NEV");
                currentFragment = navFragment;
                StatsTracker.record(9);
                StatsTracker.record(8);
                return true;
            }
            else if (id == R.id.navigation_me) {
                item.setIcon(R.mipmap.vbcudhjsa);
                switchFragment(currentFragment, meFragment, "ME");
                currentFragment = meFragment;
                StatsTracker.record(9);
                return true;
            }
            // Returning false leaves an unknown item unselected.
            return false;
        });


        // 初始化Fragment
        homeFragment = HomeFragment.newInstance();
        authFragment = AuthFragment.newInstance();
        navFragment = NavFragment.newInstance();
        meFragment = MeFragment.newInstance();

        // The tag "HOME" matches the one used on tab switches. When home is reselected, isAdded()
        // is true, so it is not attached a second time.
        currentFragment = homeFragment;
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, homeFragment, "HOME").commit();
        }
    }

    public void updateMenuIcons() {
        bottomNavigation.getMenu().findItem(R.id.navigation_trip).setIcon(R.mipmap.tyuhjvsax);
        bottomNavigation.getMenu().findItem(R.id.navigation_auth).setIcon(R.mipmap.ctyvcftbtb);
        bottomNavigation.getMenu().findItem(R.id.navigation_nav).setIcon(R.mipmap.cbudwhbb);
        bottomNavigation.getMenu().findItem(R.id.navigation_me).setIcon(R.mipmap.bvghjsx);
    }

    /**
     * Does nothing if either fragment is null. `to` is attached under the tag only while it is not
     * yet added; later switches reuse the same instance.
     */
    public void switchFragment(Fragment from, Fragment to, String tag) {
        if (from != null && to != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                ft.hide(from).add(R.id.frame_content, to, tag).commit();
            } else {
                ft.hide(from).show(to).commit();
            }
        }
    }
    @Override
    public void onTabRequested(int tabIndex, Bundle args) {
        super.onTabRequested(tabIndex, args);
        // Only indices 3 and 4 are mapped. setSelectedItemId runs the selection listener, so the
        // fragment switch, icons and stats follow. Other indices do nothing here.
        switch (tabIndex) {
            case 3:
                bottomNavigation.setSelectedItemId(R.id.navigation_trip);
                break;
            case 4:
                bottomNavigation.setSelectedItemId(R.id.navigation_nav);
                break;
        }
    }

}
