/*
 * Shows the places of the LotWatchingEntity passed under "group" in a grid that uses
 * ParkingListCheckerAdapter. The title and the ParkTask.getPlaces request both come from that
 * extra in initData. The reply fills the adapter created in initViews. Failures show the error
 * text as a toast.
 */
package com.renletec.pos.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.GridView;

import com.renletec.pos.R;
import com.renletec.pos.adapter.ParkingListCheckerAdapter;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.LotWatchingEntity;
import com.renletec.pos.entity.ParkPlaceEntity;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.ParkTask;
import com.renletec.pos.utils.ToastUtils;

import java.util.List;

public class ParkingListCheckerActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener {

    private ParkTask mParkTask;

    private GridView mGvList;

    private ParkingListCheckerAdapter mParkingListCheckerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_list_checker);
        initBase();
    }

    @Override
    public void findViews() {
        mGvList = queryViewById(R.id.gv_list);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setLeftIcon(R.mipmap.icon_return);
    }

    @Override
    public void initViews() {
        mParkingListCheckerAdapter = new ParkingListCheckerAdapter(this);
        mGvList.setAdapter(mParkingListCheckerAdapter);
    }


    @Override
    public void initData() {

        // A local variable despite its field-style name. It is typed as LotWatchingEntity, not
        // ParkGroupEntity as in ParkingListActivity.
        LotWatchingEntity mGroup = (LotWatchingEntity) getIntent().getSerializableExtra("group");

        // Without the extra, no title is set, mParkTask stays null and the grid stays empty.
        if (mGroup != null) {
            setToolBarTitle(mGroup.title);
            mParkTask = new ParkTask();
            mParkTask.getPlaces(mAuthContext.getToken(), mGroup.id, this);
        }
    }


    @Override
    public void onSuccess(JsonResult jsonResult) {
        if (jsonResult != null) {
            // Unchecked cast of the reply data to a List of ParkPlaceEntity. The list is handed
            // over even if it is null.
            List<ParkPlaceEntity> list = (List<ParkPlaceEntity>) jsonResult.getData();
            mParkingListCheckerAdapter.addAllNew(list);
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

}
