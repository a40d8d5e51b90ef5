/*
 * Lists received push messages, one row per PushReceiveDataEntity, writing the text from getMsg
 * into the status view of item_notify_list. The base adapter inflates each row and builds
 * ViewHolder by reflection before showItem runs.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.PushReceiveDataEntity;

public class NotifyListAdapter extends BaseListAdapter<PushReceiveDataEntity> {
    public NotifyListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_notify_list;
    }

    @Override
    protected Class<?> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void showItem(BaseViewHolder baseViewHolder, PushReceiveDataEntity pushReceiveDataEntity, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        // Only the status view is written for each row; every bind overwrites it, so a recycled
        // row shows the current message.
        viewHolder.mTvStatus.setText(pushReceiveDataEntity.getMsg());
    }

    static class ViewHolder extends BaseListAdapter.BaseViewHolder {
        private TextView mTvParkingNo;
        private TextView mTvStatus;

        @Override
        void initView(View view) {
            mTvParkingNo = (TextView) view.findViewById(R.id.tv_parking_no);
            mTvStatus = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
