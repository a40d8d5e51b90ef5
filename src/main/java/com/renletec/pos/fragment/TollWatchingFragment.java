/*
 * Shows a list of toll monitoring entries loaded with the current auth token. onCreateView runs
 * findViews, initView and initData in order, so the adapter exists before UserTask.moneyMonitor
 * can answer through onSuccess or onFailed on this fragment. Each new view builds a new adapter
 * and sends a new request.
 */
package com.renletec.pos.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renletec.pos.R;
import com.renletec.pos.adapter.TollWatchingAdapter;
import com.renletec.pos.app.AuthContext;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.TollWatchingEntity;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.UserTask;
import com.renletec.pos.utils.ToastUtils;

import java.util.List;

public class TollWatchingFragment extends CheckFragment implements BaseTask.OnCallBackParamsListener {
    private ListView mLvList;

    private TollWatchingAdapter mTollWatchingAdapter;

    private UserTask mUserTask;

    public static TollWatchingFragment newInstance() {
        return new TollWatchingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's layout_* attributes are ignored until the fragment
        // container adds the view.
        View view = inflater.inflate(R.layout.fragment_toll_watching, null);

        findViews(view);
        initView();
        initData();

        return view;
    }

    private void findViews(View view) {
        mLvList = view.findViewById(R.id.lv_list);
    }

    private void initView() {
        mTollWatchingAdapter = new TollWatchingAdapter(getActivity());
        mLvList.setAdapter(mTollWatchingAdapter);
    }

    private void initData() {
        String token = AuthContext.getInstance().getToken();

        mUserTask = new UserTask();

        // The token is read at request time, so a request sent before login is done goes out with
        // whatever token AuthContext holds then.
        mUserTask.moneyMonitor(token, this);
    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        // A null result leaves the list as it was.
        if (jsonResult != null) {
            // Unchecked cast: the data must be a list of TollWatchingEntity, or reading an element
            // throws later.
            List<TollWatchingEntity> list = (List<TollWatchingEntity>) jsonResult.getData();
            mTollWatchingAdapter.addAllNew(list);
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }
}
