/*
 * Fetches a list of NoChargingEntity rows through UserTask.noCharge with the auth token and shows
 * them in a grid. The request starts in initData and answers arrive on this activity's own
 * callbacks. onSuccess writes into the adapter created in initViews, so that adapter must exist
 * before a reply comes back. A failure shows the error text as a toast.
 */
package com.renletec.pos.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.GridView;

import com.renletec.pos.R;
import com.renletec.pos.adapter.NoChargingAdapter;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.NoChargingEntity;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.UserTask;
import com.renletec.pos.utils.ToastUtils;

import java.util.List;

public class NoChargingActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener {

    private NoChargingAdapter mNoChargingAdapter;
    private UserTask mUserTask;

    private GridView mGvList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_charging);
        initBase();
    }

    @Override
    public void findViews() {
        mGvList = queryViewById(R.id.gv_list);
    }

    @Override
    public void initViews() {
        mNoChargingAdapter = new NoChargingAdapter(this);
        mGvList.setAdapter(mNoChargingAdapter);
    }

    @Override
    public void initData() {
        mUserTask = new UserTask();
        // This activity is the listener, so the reply lands in onSuccess or onFailed below.
        mUserTask.noCharge(mAuthContext.getToken(), this);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setLeftIcon(R.mipmap.icon_return);
        setToolBarTitle(R.string.no_charging);
    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        if (jsonResult != null) {
            // Unchecked cast: the reply's data is assumed to be a List of NoChargingEntity. A
            // non-null result is handed to the adapter even when its data is null.
            List<NoChargingEntity> list = (List<NoChargingEntity>) jsonResult.getData();
            mNoChargingAdapter.addAllNew(list);
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

}
