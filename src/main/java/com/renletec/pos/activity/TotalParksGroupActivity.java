/*
 * Two-tab screen that switches between a lot-watching and a toll-watching fragment, both
 * CheckFragment. initFragments removes fragments the system restored and creates one new instance
 * per tab in mFragments, indexed by the tab constants, and initData then shows the lot tab. A tab
 * click sets mTag, switches the fragment and recolours the labels and underlines. switchFragment
 * adds a fragment the first time it is shown and afterwards only hides and shows, so each tab
 * keeps its view state while the other is open. mFragments must be filled before initData or a
 * click reads it.
 */
package com.renletec.pos.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.fragment.CheckFragment;
import com.renletec.pos.fragment.LotWatchingFragment;
import com.renletec.pos.fragment.TollWatchingFragment;

import java.util.ArrayList;
import java.util.List;

public class TotalParksGroupActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLLLotWatching;
    private LinearLayout mLLTollWatching;
    private TextView mTvLotWatching;
    private TextView mTvTollWatching;
    private View mLotWatchingLine;
    private View mTollWatchingLine;

    /**
     * The tab constants are also the indexes into mFragments and must match the order of the adds
     * in initFragments: lot at 0, toll at 1.
     */
    public final static int TAG_LOT_WATCHING = 0;
    public final static int TAG_TOLL_WATCHING = 1;

    private int mTag = TAG_LOT_WATCHING;

    /**
     * The fragment now on screen; null before the first switch, and hidden when another tab is
     * chosen.
     */
    private CheckFragment mCurrentFragment;

    private List<CheckFragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_parks_group);
        initBase();
    }

    @Override
    public void findViews() {
        mLLLotWatching = queryViewById(R.id.ll_lot_watching);
        mLLTollWatching = queryViewById(R.id.ll_toll_watching);
        mTvLotWatching = queryViewById(R.id.tv_lot_watching);
        mTvTollWatching = queryViewById(R.id.tv_toll_watching);
        mLotWatchingLine = queryViewById(R.id.lot_watching_line);
        mTollWatchingLine = queryViewById(R.id.toll_watching_line);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setLeftIcon(R.mipmap.icon_return);
        setToolBarTitle(R.string.total_parking_check);
    }

    @Override
    public void clickEvents() {
        mLLLotWatching.setOnClickListener(this);
        mLLTollWatching.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        initFragments();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_lot_watching:
                mTag = TAG_LOT_WATCHING;
                switchFragment(mFragments.get(mTag));
                break;
            case R.id.ll_toll_watching:
                mTag = TAG_TOLL_WATCHING;
                switchFragment(mFragments.get(mTag));
                break;
            default:
                break;

        }
        // Runs for every click, including unknown ids, so the tab look always follows mTag.
        resetTagView();
    }

    private void resetTagView() {
        // With mTag 1 the toll label turns colorPrimary with its line visible, and the lot label
        // turns grey_8 with its line INVISIBLE, which keeps its space in the layout.
        mTvLotWatching.setTextColor(getResources().getColor(mTag == TAG_LOT_WATCHING ? R.color.colorPrimary : R.color.grey_8));
        mTvTollWatching.setTextColor(getResources().getColor(mTag == TAG_TOLL_WATCHING ? R.color.colorPrimary : R.color.grey_8));
        mLotWatchingLine.setVisibility(mTag == TAG_LOT_WATCHING ? View.VISIBLE : View.INVISIBLE);
        mTollWatchingLine.setVisibility(mTag == TAG_TOLL_WATCHING ? View.VISIBLE : View.INVISIBLE);
    }

    private void initFragments() {
        // Cleared first so a repeated call does not leave more than the two current tabs in the
        // list.
        mFragments.clear();
        // After a restart the system brings back the old tabs; they go, so the new ones are not
        // stacked on them.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        mFragments.add(LotWatchingFragment.newInstance());
        mFragments.add(TollWatchingFragment.newInstance());
    }

    private FragmentTransaction switchFragment(CheckFragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // First visit adds the target tagged with its class name and hides the current one if any,
        // while later visits hide the current and show the target; for example, opening toll first
        // hides lot and adds toll, and going back hides toll and shows lot.
        if (!targetFragment.isAdded()) {
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }

            transaction.add(R.id.fl_container, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction
                    .hide(mCurrentFragment)
                    .show(targetFragment);
        }
        mCurrentFragment = targetFragment;
        transaction.commitAllowingStateLoss();
        // The returned transaction is already committed, and the callers here ignore it.
        return transaction;
    }

    @Override
    public void initData() {
        // resetTagView is not called here, so the first look of the labels and lines comes from
        // the layout, while mTag already holds TAG_LOT_WATCHING.
        switchFragment(mFragments.get(TAG_LOT_WATCHING));
    }
}
