/*
 * Shows parking groups fetched by ParkTask in a grid, and what a tap does depends on the "tag"
 * extra from the launching intent: open ParkingListActivity just to browse, open it for a result,
 * or hand the chosen group back to the caller. initData reads the tag into mTag and requests the
 * groups with the auth token, and onSuccess fills the adapter. The click handler and
 * onActivityResult both branch on mTag. A parking place returned from the list under
 * "extra_select_plater" is passed on to this screen's own caller, and a PAYED_SUCCESS event closes
 * the screen.
 */
package com.renletec.pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.constants.EventTags;
import com.renletec.pos.adapter.GroupGridAdapter;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.ParkGroupEntity;
import com.renletec.pos.entity.ParkPlaceEntity;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.ParkTask;
import com.renletec.pos.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class ParksGroupActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener {

    private TextView mTvTips;
    private GridView mGvList;

    /**
     * TAG_GET_PARK means the caller wants a parking place back, and the value also serves as the
     * request code for the list screen.
     */
    public static final int TAG_GET_PARK = 1;
    /**
     * TAG_GET_GROUP means the caller wants the tapped group itself returned with RESULT_OK.
     */
    public static final int TAG_GET_GROUP = 2;

    public static final int TAG_DEFAULT = 0;

    /**
     * Stays TAG_DEFAULT until initData reads the extra, and any value other than 1 or 2 takes the
     * browse-only branch of the click handler.
     */
    private int mTag = TAG_DEFAULT;

    private GroupGridAdapter mGroupGridAdapter;
    private ParkTask mParkTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parks_group);
        registerEventListener();
        initBase();
    }

    @Override
    public void findViews() {
        mTvTips = queryViewById(R.id.tv_tips);
        mGvList = queryViewById(R.id.gv_list);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setLeftIcon(R.mipmap.icon_return);
        setToolBarTitle(R.string.parking_check);
    }

    @Override
    public void initViews() {
        mGroupGridAdapter = new GroupGridAdapter(this);
        mGvList.setAdapter(mGroupGridAdapter);
        mGvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent();
                // Every branch stores the tapped group under "group", so ParkingListActivity and a
                // caller receiving the result read it from the same key; the cast requires the
                // adapter's items to be Serializable.
                intent.putExtra("group", (Serializable) mGroupGridAdapter.getItem(position));
                switch (mTag) {
                    case TAG_GET_PARK:
                        intent.setClass(ParksGroupActivity.this, ParkingListActivity.class);
                        // Only this branch passes the tag on, and the request code equals mTag
                        // (1), which is what onActivityResult checks before forwarding a
                        // selection.
                        intent.putExtra("tag", mTag);
                        startActivityForResult(intent, mTag);
                        break;
                    case TAG_GET_GROUP:
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        intent.setClass(ParksGroupActivity.this, ParkingListActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        mTag = getIntent().getIntExtra("tag", TAG_DEFAULT);
        mParkTask = new ParkTask();
        // This activity is the callback, so the response ends in onSuccess (grid filled) or
        // onFailed (toast).
        mParkTask.getGroup(mAuthContext.getToken(), this);
    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        // A response with null data leaves the grid as it was.
        if (jsonResult.getData() != null) {
            List<ParkGroupEntity> list = (List<ParkGroupEntity>) jsonResult.getData();
            mGroupGridAdapter.addAllNew(list);
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

    @Override
    protected void onDestroy() {
        unregisterEventListener();
        super.onDestroy();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the int payload is ignored and any
     * payment-success event just closes this screen.
     */
    @Subscriber(tag = EventTags.PAYED_SUCCESS)
    public void close(int event) {
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK whose request code matches mTag is forwarded, and with null data the
        // screen stays open; the place is passed on under the same "extra_select_plater" key.
        if (resultCode == Activity.RESULT_OK && requestCode == mTag) {
            if (data != null) {

                ParkPlaceEntity parkPlaceEntity = (ParkPlaceEntity) data.getSerializableExtra("extra_select_plater");
                Intent intent = new Intent();
                intent.putExtra("extra_select_plater", parkPlaceEntity);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
