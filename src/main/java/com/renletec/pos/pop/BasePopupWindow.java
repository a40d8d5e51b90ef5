/*
 * Base for popups that span the host window's width, dim the host activity while shown and restore
 * its alpha when dismissed. Subclasses supply a layout and an animation and fill in initPopView
 * and initPopControl. showPop builds the PopupWindow lazily through initPop, which inflates the
 * layout once and then calls initPopView before initPopControl. mAlpha holds the window alpha read
 * at build time, and onDismiss puts it back. The context must be a BaseActivity, because the
 * dimming casts it.
 */
package com.renletec.pos.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renletec.pos.activity.BaseActivity;

import org.simple.eventbus.EventBus;

public abstract class BasePopupWindow implements PopupWindow.OnDismissListener {
    protected PopupWindow mPop;
    protected float mAlpha = 1.0f;
    /**
     * Zero means "not set": initPop replaces it with WRAP_CONTENT, and setCustomerHeight only has
     * effect if it is called before the window is built.
     */
    protected int mCustomerHeight = 0;
    /**
     * Set on the first build and never cleared, so it stays true even after resetPop.
     */
    protected boolean isInit = false;

    protected Context mContext;
    protected View mContainer;

    public BasePopupWindow(Context context) {
        mContext = context;
    }

    /**
     * 实现此方法,获取弹窗的布局
     *
     * @return 布局资源id
     */
    abstract protected int getLayoutId();

    /**
     * 实现此方法,获取弹窗动画
     *
     * @return 动画样式资源id
     */
    abstract protected int getPopAnimation();

    /**
     * 初始化
     */
    private void initPop() {
        // The inflated content view survives resetPop, so a rebuild wraps the same views and runs
        // initPopView on them again.
        if (mContainer == null) {
            mContainer = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        }
        if (mCustomerHeight == 0) {
            mCustomerHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        // The window is built as not focusable and then made focusable below, so that it takes key
        // input and back presses.
        mPop = new PopupWindow(mContainer, WindowManager.LayoutParams.MATCH_PARENT, mCustomerHeight, false);

        // 保存窗口当前透明度
        getWindowsAlpha();

        // A non-null background drawable is what lets outside touches and the back key dismiss a
        // PopupWindow on older platforms.
        mPop.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹窗动画
        mPop.setAnimationStyle(getPopAnimation());

        mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPop.setFocusable(true);
        mPop.setTouchable(true);
        mPop.setOutsideTouchable(true);
        // 设置pop关闭监听，用于恢复背景透明度
        mPop.setOnDismissListener(this);

        initPopView(mContainer);
        initPopControl();
    }

    /**
     * 初始化弹窗控件
     */
    protected void initPopView(View view) {
    }

    /**
     * 初始化控件后 执行其他控制控件的操作
     */
    protected void initPopControl() {
    }

    /**
     * @param parent     anchor view
     * @param gravity    弹窗位置
     * @param x, y 偏移量
     */
    public void showPop(View parent, int gravity, int x, int y) {
        if (mPop == null) {
            initPop();
            isInit = true;
        }

        // Showing again while already visible dismisses first, which fires onDismiss and restores
        // the alpha before it is dimmed again.
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
        }
        if (parent == null) {
            parent = mContainer;
        }
        // The dim is relative to the alpha saved at build time: a host at 1.0 drops to 0.5, and a
        // host at 0.8 drops to 0.4.
        setBackground(0.5f * mAlpha);
        mPop.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 重新创建pop
     */
    protected void resetPop() {
        // The next showPop rebuilds the window and reruns both init hooks; a window already on
        // screen is not dismissed here.
        mPop = null;
    }

    protected <T> T findView(int id) {
        // Unchecked cast to the caller's type, and it only works after initPop has inflated
        // mContainer.
        return (T) mContainer.findViewById(id);
    }

    public void dismiss() {
        if (mPop != null) {
            mPop.dismiss();
        }
    }

    /**
     * 设置窗口背景透明度
     *
     * @param num 透明度
     */
    protected void setBackground(float num) {
        WindowManager.LayoutParams params = ((BaseActivity) mContext).getWindow().getAttributes();
        params.alpha = num;
        ((BaseActivity) mContext).getWindow().setAttributes(params);
    }

    /**
     * 获取窗口透明度
     */
    protected void getWindowsAlpha() {
        WindowManager.LayoutParams params = ((BaseActivity) mContext).getWindow().getAttributes();
        mAlpha = params.alpha;
    }


    @Override
    public void onDismiss() {
        setBackground(mAlpha);
    }

    public void setCustomerHeight(int height) {
        mCustomerHeight = height;
    }

    protected void registerEventListener() {
        EventBus.getDefault().register(this);
    }

    protected void unRegisterEventListener() {
        EventBus.getDefault().unregister(this);
    }

    public void notifyDataChange() {
        // Refreshing only reruns initPopControl while the popup is visible; otherwise the next
        // build picks the changes up.
        if (mPop != null && mPop.isShowing()) {
            initPopControl();
        }
    }

    public boolean isInit() {
        return isInit;
    }
}
