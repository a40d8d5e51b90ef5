/*
 * Lists parking lots for monitoring, each row showing the lot title and the two counts work_place
 * and fee_place. BaseListAdapter inflates item_lot_watching and creates ViewHolder reflectively.
 * showItem then writes the entity's fields into the cached text views.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.LotWatchingEntity;

public class LotWatchingAdapter extends BaseListAdapter<LotWatchingEntity> {

    public LotWatchingAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_lot_watching;
    }

    @Override
    protected Class<?> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void showItem(BaseViewHolder baseViewHolder, LotWatchingEntity lotWatchingEntity, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        viewHolder.mTvAddress.setText(lotWatchingEntity.title);
        // Concatenating with an empty string turns the count into text, so a count of 12 shows as
        // "12"; a bare int passed to setText would be looked up as a string resource id.
        viewHolder.mTvInParkingNum.setText(lotWatchingEntity.work_place + "");
        viewHolder.mTvNoParkingNum.setText(lotWatchingEntity.fee_place + "");
    }

    static class ViewHolder extends BaseListAdapter.BaseViewHolder {
        private TextView mTvInParkingNum;
        private TextView mTvNoParkingNum;
        private TextView mTvAddress;

        @Override
        void initView(View view) {
            mTvInParkingNum = (TextView) view.findViewById(R.id.tv_in_parking_num);
            mTvNoParkingNum = (TextView) view.findViewById(R.id.tv_no_parking_num);
            mTvAddress = (TextView) view.findViewById(R.id.tv_address);
        }
    }
}
