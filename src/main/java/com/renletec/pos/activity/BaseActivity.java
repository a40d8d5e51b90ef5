/*
 * Gives every screen a shared base: onCreate tints the status bar and takes the AuthContext
 * singleton. Subclasses call initBase after setContentView, so the five empty hooks run in a fixed
 * order against a loaded layout. A subclass that wants a toolbar calls setToolBar from its
 * initToolbar hook. The icon and title setters then forward to the wrapper, and toolbar clicks
 * come back through overridable methods whose left-button default is going back. EventBus
 * registration is left to subclasses through paired register and unregister helpers.
 */
package com.renletec.pos.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renletec.pos.R;
import com.renletec.pos.app.AuthContext;
import com.renletec.pos.intel.InitListener;
import com.renletec.pos.wrapper.ToolBarWrapper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.simple.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity implements InitListener {
    private ToolBarWrapper mToolBarWrapper;

    /**
     * Shared session holder; subclasses read the token from it when starting tasks.
     */
    public AuthContext mAuthContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucentStatus(this, true, getStatusBarColor());
        mAuthContext = AuthContext.getInstance();
    }

    /**
     * Subclasses call this after setContentView. findViews runs first because the later hooks use
     * the view fields it fills, and initData runs last, after the views and click listeners are in
     * place.
     */
    protected void initBase() {
        findViews();
        initToolbar();
        initViews();
        clickEvents();
        initData();
    }

    @Override
    public void findViews() {

    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void clickEvents() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }


    /**
     * The return type is inferred from the assignment target, so this cast is unchecked here. A
     * mismatched view type fails with ClassCastException where the result is assigned.
     */
    protected <T> T queryViewById(@IdRes int id) {
        return (T) findViewById(id);
    }

    protected void registerEventListener() {
        EventBus.getDefault().register(this);
    }

    protected void unregisterEventListener() {
        EventBus.getDefault().unregister(this);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(Activity activity, boolean on, int colorPrimary) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The flag is set only when on is true and the device runs above API 23 (M). On KitKat
            // through M, or with on false, it is cleared. Either way the tint manager then colours
            // the status bar.
            if (on && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);

            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(false);
            // getColor takes a color resource id, so callers pass an id such as
            // R.color.colorPrimary, not a packed ARGB value.
            tintManager.setStatusBarTintColor(activity.getResources().getColor(colorPrimary));
        }
    }

    /**
     * Subclasses override this to return another color resource id; it is read once, in onCreate.
     */
    protected int getStatusBarColor() {
        return R.color.colorPrimary;
    }

    /**
     * Each call replaces the wrapper. The listener forwards clicks to the three overridable hooks,
     * so subclasses never deal with the wrapper's listener.
     */
    protected void setToolBar(View view) {
        mToolBarWrapper = new ToolBarWrapper(this, view, new ToolBarWrapper.OnToolBarListener() {
            @Override
            public void onLeftButtonClicked() {
                BaseActivity.this.onToolBarLeftButtonClicked();
            }

            @Override
            public void onTitleClicked() {
                BaseActivity.this.onToolBarTitleClicked();
            }

            @Override
            public void onRightButtonClicked() {
                BaseActivity.this.onToolBarRightButtonClicked();
            }
        });
    }

    /**
     * Before setToolBar has run the wrapper is null, and this and the other toolbar setters do
     * nothing.
     */
    protected void setLeftIcon(int res) {
        if (mToolBarWrapper != null) {
            mToolBarWrapper.setLeftIcon(res);
        }
    }

    protected void setRightIcon(int res) {
        if (mToolBarWrapper != null) {
            mToolBarWrapper.setRightIcon(res);
        }
    }

    protected void setToolBarTitle(int res) {
        if (mToolBarWrapper != null) {
            mToolBarWrapper.setToolBarTitle(res);
        }
    }

    protected void setToolBarTitle(String res) {
        if (mToolBarWrapper != null) {
            mToolBarWrapper.setToolBarTitle(res);
        }
    }

    protected void onToolBarLeftButtonClicked() {
        onBackPressed();
    }

    protected void onToolBarRightButtonClicked() {

    }

    protected void onToolBarTitleClicked() {

    }

    protected ToolBarWrapper getToolBar() {
        return mToolBarWrapper;
    }
}
