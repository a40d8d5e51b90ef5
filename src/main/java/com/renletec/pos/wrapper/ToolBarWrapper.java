/*
 * Wraps an inflated toolbar layout. The constructor pads it below the status bar on API 23 and
 * later. The setters fill the left icon, right icon and title found by id, and forward their
 * clicks to the OnToolBarListener given at construction. Each setter looks its view up again, so
 * setters can be called in any order, and repeated calls just replace the image, text or click
 * listener.
 */
package com.renletec.pos.wrapper;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.pos.R;

/**
 * Toolbar的封装类
 */
public class ToolBarWrapper {
    /**
     * Root of the toolbar layout; every lookup below searches under it.
     */
    private View mView;
    private OnToolBarListener mOnToolBarListener;
    private ImageView mLeftButtonView;
    private ImageView mRightButtonView;
    private TextView mTitleView;

    /**
     * mContext is used only to read the status bar height, and onToolBarListener receives every
     * click wired by the setters.
     */
    public ToolBarWrapper(Context mContext, View view, OnToolBarListener onToolBarListener) {
        mView = view;
        mOnToolBarListener = onToolBarListener;
        // On API 23+ leave room for the status bar above the toolbar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23, any padding from the layout is cleared on all four sides.
            mView.setPadding(0, 0, 0, 0);
        } else {
            // Looks up the platform's own status_bar_height dimension; getIdentifier returns 0
            // when it is absent, and then the layout's padding stays as it was.
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                // Converted to whole pixels for the screen density, e.g. 24dp on a 3x screen gives
                // 72.
                int statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
                mView.setPadding(0, statusBarHeight, 0, 0);
            }
        }
    }

    /**
     * 设置左侧图标icon
     *
     * @param res
     */
    public void setLeftIcon(int res) {
        if (mView != null) {
            mLeftButtonView = (ImageView) mView.findViewById(R.id.left_icon);
            // A second call replaces both the image and the click listener, so only one
            // left-button callback is active.
            mLeftButtonView.setImageResource(res);
            mLeftButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnToolBarListener.onLeftButtonClicked();
                }
            });
        }
    }

    /**
     * 设置右侧图片icon
     *
     * @param res
     */
    public void setRightIcon(int res) {
        if (mView != null) {
            mRightButtonView = (ImageView) mView.findViewById(R.id.right_icon);
            mRightButtonView.setImageResource(res);
            mRightButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    mOnToolBarListener.onRightButtonClicked();
                }
            });
        }
    }

    /**
     * 设置toolbar 标题
     *
     * @param text
     */
    public void setToolBarTitle(String text) {
        if (mView != null) {
            mTitleView = (TextView) mView.findViewById(R.id.title);
            mTitleView.setText(text);
            mTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnToolBarListener.onTitleClicked();
                }
            });
        }
    }

    /**
     * 设置toolbar 标题
     *
     * @param res
     */
    public void setToolBarTitle(int res) {
        if (mView != null) {
            mTitleView = (TextView) mView.findViewById(R.id.title);
            // Here res is a string resource id, resolved by setText.
            mTitleView.setText(res);
            mTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnToolBarListener.onTitleClicked();
                }
            });
        }
    }

    /**
     * 设置toolbar标题颜色
     *
     * @param res
     */
    public void setToolBarTitleColor(int res) {
        if (mView != null) {
            mTitleView = (TextView) mView.findViewById(R.id.title);
            // setTextColor takes a color value, not a resource id, so res must already be
            // resolved, e.g. 0xFFFFFFFF for opaque white.
            mTitleView.setTextColor(res);
        }
    }

    /**
     * 获得整个toolbar的view
     *
     * @return
     */
    public View getBar() {
        return mView;
    }

    /**
     * 设置背景颜色
     *
     * @param color
     */
    public void setBackgroundColor(int color) {
        if (mView != null) {
            mView.setBackgroundColor(color);
        }
    }

    public void showRightTag() {
        if (mView != null) {
            // right_tag is looked up on each call and not cached; hideRightTag uses GONE, which
            // also removes its space.
            mView.findViewById(R.id.right_tag).setVisibility(View.VISIBLE);
        }
    }

    public void hideRightTag() {
        if (mView != null) {
            mView.findViewById(R.id.right_tag).setVisibility(View.GONE);
        }
    }


    /**
     * Callbacks for the three clickable parts; an implementation must provide all three even if
     * only some are wired.
     */
    public interface OnToolBarListener {
        void onLeftButtonClicked();

        void onRightButtonClicked();

        void onTitleClicked();
    }
}
