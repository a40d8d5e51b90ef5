/*
 * Lists orders in the shared item_search_orders row. Each row shows the address, the entry time
 * and the amount, with a red top bar and a visible detail link. The checkbox and the exit-time
 * block are hidden on every row. BaseListAdapter inflates rows and creates ViewHolder
 * reflectively. showItem sets every view it touches on each bind, so recycled rows carry nothing
 * over.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.OrderEntity;

public class SearchOnParkingOrderAdapter extends BaseListAdapter<OrderEntity> {
    public SearchOnParkingOrderAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_search_orders;
    }

    @Override
    protected Class<?> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void showItem(BaseViewHolder baseViewHolder, OrderEntity orderEntity, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        viewHolder.mCbCheck.setVisibility(View.GONE);
        viewHolder.mTvAddress.setText(orderEntity.address);
        viewHolder.mTvInTime.setText(orderEntity.in_time);
        viewHolder.mLLOutTime.setVisibility(View.GONE);
        // Concatenating with an empty string renders the numeric amount as text, so a money value
        // of 12 shows as "12".
        viewHolder.mTvAmount.setText(orderEntity.money + "");
        // getColor resolves the color resource to an ARGB int, because setBackgroundColor expects
        // a color value, not a resource id.
        viewHolder.mTopBar.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        viewHolder.mLLGoDetail.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the same ids as the unpaid-order holder but adds the top bar and the detail link, with
     * no exit-time text or print button.
     */
    static class ViewHolder extends BaseViewHolder {
        private TextView mTvAmountTypeText;
        private LinearLayout mLLOutTime;
        private CheckBox mCbCheck;
        private TextView mTvAddress;
        private View mTopBar;
        private TextView mTvInTime;
        private TextView mTvAmount;
        private LinearLayout mLLGoDetail;

        @Override
        void initView(View view) {
            mTvAddress = (TextView) view.findViewById(R.id.tv_address);
            mCbCheck = (CheckBox) view.findViewById(R.id.cb_check);
            mTopBar = view.findViewById(R.id.top_bar);
            mTvInTime = (TextView) view.findViewById(R.id.tv_in_time);
            mTvAmountTypeText = (TextView) view.findViewById(R.id.tv_amount_type_text);
            mTvAmount = (TextView) view.findViewById(R.id.tv_amount);
            mLLOutTime = (LinearLayout) view.findViewById(R.id.ll_out_time);
            mLLGoDetail = (LinearLayout) view.findViewById(R.id.ll_go_detail);
        }
    }
}
