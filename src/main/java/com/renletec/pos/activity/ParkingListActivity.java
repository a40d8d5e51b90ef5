/*
 * Loads the places of one group through ParkTask.getPlaces and shows them in a three-column grid.
 * The screen stays subscribed to event-bus tags between onCreate and onDestroy. PARKING_IN and
 * PARKING_OUT re-run the same query so the grid follows changes, and PAYED_SUCCESS closes the
 * screen. A tap either opens ParkingInfoActivity or returns the tapped place, depending on the
 * mode read in initData.
 */
package com.renletec.pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.constants.EventTags;
import com.renletec.pos.adapter.ParkListGridAdapter;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.ParkGroupEntity;
import com.renletec.pos.entity.ParkPlaceEntity;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.ParkTask;
import com.renletec.pos.utils.ToastUtils;

import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * Shows the places of the group passed in the "group" extra. The "tag" extra selects the mode:
 * TAG_DEFAULT opens a place's details, and any other value returns the tapped place to the caller.
 */
public class ParkingListActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener {

    private ParkTask mParkTask;
    private ParkListGridAdapter mParksListGridAdapter;

    private TextView mTvTips;
    private GridView mGvList;

    private ParkGroupEntity mGroup;
    /**
     * TAG_DEFAULT means browse mode. Any other value means selection mode, where the result is returned
     * under "extra_select_plater".
     */
    private int mTag = ParksGroupActivity.TAG_DEFAULT;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parks_group);
        // Registers before initBase so the subscriber methods below can receive events from the
        // start. onDestroy undoes this.
        registerEventListener();
        initBase();
    }

    @Override
    public void findViews() {
        mTvTips = queryViewById(R.id.tv_tips);
        mGvList = queryViewById(R.id.gv_list);
    }

    @Override
    public void initViews() {
        mParksListGridAdapter = new ParkListGridAdapter(this);
        mGvList.setAdapter(mParksListGridAdapter);
        // Set in code, so the grid uses three columns whatever the shared layout declares.
        mGvList.setNumColumns(3);

        mGvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into the adapter's items, which are
                // ParkPlaceEntity objects from the last successful reply.
                ParkPlaceEntity entity = (ParkPlaceEntity) mParksListGridAdapter.getItem(position);

                if (mTag == ParksGroupActivity.TAG_DEFAULT) {
                    Intent intent = new Intent(ParkingListActivity.this, ParkingInfoActivity.class);
                    // ParkingInfoActivity receives the place's id under the key "parkingId".
                    // ParkingOrderActivity uses the same key.
                    intent.putExtra("parkingId", entity.id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    // The whole ParkPlaceEntity goes into the result, so it must stay Serializable
                    // or Parcelable for putExtra to accept it.
                    intent.putExtra("extra_select_plater", entity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setLeftIcon(R.mipmap.icon_return);
    }

    @Override
    public void initData() {
        // The tips view from the shared layout is never shown on this screen.
        mTvTips.setVisibility(View.GONE);
        mParkTask = new ParkTask();
        // The caller must pass a ParkGroupEntity under "group". Both the toolbar title and the
        // request read it without a null check.
        mGroup = (ParkGroupEntity) getIntent().getSerializableExtra("group");
        mTag = getIntent().getIntExtra("tag", ParksGroupActivity.TAG_DEFAULT);
        setToolBarTitle(mGroup.title);
        mParkTask.getPlaces(mAuthContext.getToken(), mGroup.id, this);
    }


    @Override
    public void onSuccess(JsonResult jsonResult) {
        // Only non-null data reaches the adapter. On an empty reply the grid keeps whatever it
        // showed before.
        if (jsonResult.getData() != null) {
            List<ParkPlaceEntity> list = (List<ParkPlaceEntity>) jsonResult.getData();
            mParksListGridAdapter.addAllNew(list);
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

    @Subscriber(tag = EventTags.PAYED_SUCCESS)
    public void close(int type) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a screen that is being torn down.
        unregisterEventListener();
        super.onDestroy();
    }

    @Subscriber(tag = EventTags.PARKING_IN)
    public void in(int type) {
        // The null guard covers events that arrive before initData has set mGroup. The int payload
        // is not used.
        if (mGroup != null) {
            mParkTask.getPlaces(mAuthContext.getToken(), mGroup.id, this);
        }
    }


    @Subscriber(tag = EventTags.PARKING_OUT)
    public void out(int type) {
        // Same refresh as for PARKING_IN. Both tags re-query the current group.
        if (mGroup != null) {
            mParkTask.getPlaces(mAuthContext.getToken(), mGroup.id, this);
        }
    }

}
