/*
 * Declares five setup hooks for a screen: toolbar, views, views' setup, clicks and data.
 */
package com.renletec.pos.intel;

/**
 * 初始化监听
 */

public interface InitListener {

    void initToolbar();

    void findViews();

    void initViews();

    void clickEvents();

    void initData();
}
