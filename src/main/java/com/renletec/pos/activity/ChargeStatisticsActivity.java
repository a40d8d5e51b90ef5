/*
 * Shows the signed-in user's charge totals. initData calls UserTask.fee with the session token,
 * and the callback fills three text views with the online, offline and total amounts, each
 * followed by the unit string.
 */
package com.renletec.pos.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.ChargeStatisticsEntity;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.UserTask;
import com.renletec.pos.utils.ToastUtils;

public class ChargeStatisticsActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener {
    private TextView mTvScanCharge;
    private TextView mTvCashCharge;
    private TextView mTvTotalCharge;

    private UserTask mUserTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_statistics);

        initBase();
    }

    @Override
    public void findViews() {
        mTvScanCharge = queryViewById(R.id.tv_scan_charge);
        mTvCashCharge = queryViewById(R.id.tv_cash_charge);
        mTvTotalCharge = queryViewById(R.id.tv_total_charge);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setToolBarTitle(R.string.charge_statistics);
        setLeftIcon(R.mipmap.icon_return);
    }

    @Override
    public void initData() {
        mUserTask = new UserTask();
        // This screen is the callback, so results arrive in onSuccess or onFailed below.
        mUserTask.fee(mAuthContext.getToken(), this);
    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        // With no data the three views keep their layout text. Otherwise the payload is cast to
        // ChargeStatisticsEntity.
        if (jsonResult.getData() != null) {
            ChargeStatisticsEntity chargeStatisticsEntity = (ChargeStatisticsEntity) jsonResult.getData();
            // Each amount is concatenated with the unit string as-is, with no number formatting.
            mTvScanCharge.setText(chargeStatisticsEntity.online_money + getString(R.string.unit));
            mTvCashCharge.setText(chargeStatisticsEntity.offline_money + getString(R.string.unit));
            mTvTotalCharge.setText(chargeStatisticsEntity.usemoney + getString(R.string.unit));
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        // Failures only show the message; the views are left unchanged.
        ToastUtils.showShort(errorMsg);
    }
}
