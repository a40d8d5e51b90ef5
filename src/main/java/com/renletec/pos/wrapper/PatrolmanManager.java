/*
 * Configures an already inflated root layout. init looks up child views, then wires three of them
 * to open the no-charging, parks-group and feedback screens. It then hides unused sections and
 * relabels two texts. Extending ContextWrapper over the given context lets the click handlers call
 * startActivity directly. The steps must run in init's order, because clickEvents and initViews
 * use fields that only findViews fills.
 */
package com.renletec.pos.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.activity.FeedBackActivity;
import com.renletec.pos.activity.NoChargingActivity;
import com.renletec.pos.activity.TotalParksGroupActivity;
import com.renletec.pos.intel.InitListener;

/**
 * @explain  根布局管理类
 */
public class PatrolmanManager extends ContextWrapper implements InitListener {

    private View mView;

    private LinearLayout mLLSearch;//搜索框
    private LinearLayout mLLSign;
    private LinearLayout mLLConnectPrinter;

    private RelativeLayout mRLNotifyTitle;
    private RelativeLayout mRLNotifyContent;

    private LinearLayout mLLHomeTake; //今日统计
    private LinearLayout mLLCharging; //计费车辆

    private TextView mTvNoChargingText; //未计费车辆
    private TextView mTvParkingCheck;
    private LinearLayout mLLParkingCheck;
    private LinearLayout mLLOrdersUnpay;
    private TextView mTvBill;


    /**
     * view must be the root containing every id looked up in findViews. The context becomes the
     * base context that new screens are started from.
     */
    public PatrolmanManager(Context context, View view) {
        super(context);
        mView = view;
    }


    /**
     * Unchecked cast to whatever the receiving field expects: a view of the wrong type fails with
     * ClassCastException at the assignment, and an id not found leaves the field null.
     */
    protected <T> T queryViewById(@IdRes int id) {
        return (T) mView.findViewById(id);
    }

    public void init() {
        findViews();
        clickEvents();
        initViews();
        initData();
    }

    @Override
    public void findViews() {
        mLLSearch = queryViewById(R.id.ll_search);
        mLLSign = queryViewById(R.id.ll_sign);
        mLLConnectPrinter = queryViewById(R.id.ll_connect_printer);

        mRLNotifyTitle = queryViewById(R.id.rl_notify_title);
        mRLNotifyContent = queryViewById(R.id.rl_notify_content);

        mLLHomeTake = queryViewById(R.id.ll_home_take);
        mLLCharging = queryViewById(R.id.ll_charging);

        mTvNoChargingText = queryViewById(R.id.tv_no_charging_text);
        mTvParkingCheck = queryViewById(R.id.tv_parking_check);
        mLLParkingCheck =queryViewById(R.id.ll_parking_check);
        mLLOrdersUnpay = queryViewById(R.id.ll_orders_unpay);
        mTvBill = queryViewById(R.id.tv_bill);
    }


    /**
     * Required by InitListener; nothing is set up here.
     */
    @Override
    public void initToolbar() {

    }

    @Override
    public void clickEvents() {

        /**
         * 未计费车辆
         */
        mTvNoChargingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), NoChargingActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 停车场检查
         */
        mLLParkingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The whole row, not only mTvParkingCheck, takes the click and opens
               // TotalParksGroupActivity.
               Intent intent = new Intent(getBaseContext(), TotalParksGroupActivity.class);
               startActivity(intent);
            }
        });

        /**
         * 反馈
         */
        mLLOrdersUnpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping this row opens the feedback screen; initViews sets mTvBill's text to
                // patrol_feedback.
                Intent intent = new Intent(getBaseContext(), FeedBackActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initViews() {
        // Hides the search, sign, printer, notification and home-take sections and forces the
        // charging section visible; GONE also frees their layout space.
        mLLSearch.setVisibility(View.GONE);
        mLLCharging.setVisibility(View.VISIBLE);
        mLLSign.setVisibility(View.GONE);
        mLLConnectPrinter.setVisibility(View.GONE);
        mRLNotifyContent.setVisibility(View.GONE);
        mRLNotifyTitle.setVisibility(View.GONE);
        mLLHomeTake.setVisibility(View.GONE);
        // setFlags replaces every paint flag, so anti-aliasing has to be switched back on in the
        // next line; swapping the two calls would lose it.
        mTvNoChargingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvNoChargingText.getPaint().setAntiAlias(true);
        mTvParkingCheck.setText(R.string.total_parking_check);
        mTvBill.setText(R.string.patrol_feedback);
    }

    /**
     * Required by InitListener; no data is loaded here.
     */
    @Override
    public void initData() {

    }
}
