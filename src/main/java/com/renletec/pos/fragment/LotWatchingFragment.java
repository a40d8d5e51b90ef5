/*
 * Shows a grid of lot monitoring entries loaded with the current auth token, and opens
 * ParkingListCheckerActivity for a tapped entry. onCreateView inflates the layout and then runs
 * findViews, initView and initData in that order. The adapter must exist before initData starts
 * the request, because onSuccess writes the result straight into it. UserTask.placeMonitor reports
 * back through onSuccess or onFailed on this fragment. Each call of onCreateView builds a new
 * adapter and sends a new request.
 */
package com.renletec.pos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renletec.pos.R;
import com.renletec.pos.activity.ParkingListCheckerActivity;
import com.renletec.pos.adapter.LotWatchingAdapter;
import com.renletec.pos.app.AuthContext;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.LotWatchingEntity;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.UserTask;
import com.renletec.pos.utils.ToastUtils;

import java.util.List;

public class LotWatchingFragment extends CheckFragment implements BaseTask.OnCallBackParamsListener {
    private GridView mGvList;

    private LotWatchingAdapter mLotWatchingAdapter;

    private UserTask mUserTask;


    public static LotWatchingFragment newInstance() {
        return new LotWatchingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the layout's root are not applied; the
        // view gets its params when the fragment container adds it.
        View view = inflater.inflate(R.layout.fragment_lot_watching, null);

        findViews(view);
        initView();
        initData();

        return view;
    }

    private void findViews(View view) {
        mGvList = view.findViewById(R.id.gv_list);
    }

    private void initView() {
        mLotWatchingAdapter = new LotWatchingAdapter(getActivity());
        mGvList.setAdapter(mLotWatchingAdapter);

        mGvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entity comes from the clicked grid's own adapter and is sent under the
                // "group" key, so the receiving activity must read that same key.
                LotWatchingEntity entity = (LotWatchingEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ParkingListCheckerActivity.class);
                intent.putExtra("group", entity);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        String token = AuthContext.getInstance().getToken();

        mUserTask = new UserTask();

        mUserTask.placeMonitor(token, this);

    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        // A null result is ignored, and the grid keeps whatever it showed before.
        if (jsonResult != null) {
            // Unchecked cast: the response data is assumed to be a list of LotWatchingEntity, and
            // a wrong element type only fails later, when an element is read.
            List<LotWatchingEntity> list = (List<LotWatchingEntity>) jsonResult.getData();
            mLotWatchingAdapter.addAllNew(list);
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        // Failure messages from the task are shown as a short toast, and the list is left
        // unchanged.
        ToastUtils.showShort(errorMsg);
    }
}
