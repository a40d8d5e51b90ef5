/*
 * Shows parking places as grid cells using the same item_park_list layout as ParkListGridAdapter.
 * Each cell shows only the place title, on red when park_status is 1 and on green for any other
 * value.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.ParkPlaceEntity;

/**
 * @describe :稽查的查看余位适配器
 */
public class ParkingListCheckerAdapter extends BaseListAdapter<ParkPlaceEntity> {
    public ParkingListCheckerAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_park_list;
    }

    @Override
    protected Class<?> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void showItem(BaseViewHolder baseViewHolder, ParkPlaceEntity parkPlaceEntity, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        viewHolder.mLLBg.setBackground(mContext.getResources().getDrawable(parkPlaceEntity.park_status == 1 ? R.drawable.bg_item_grid_red : R.drawable.bg_item_grid_green));
        viewHolder.mTvPlater.setText(parkPlaceEntity.title);
        // The secondary text view of the shared layout is hidden on every bind, so a recycled cell
        // never shows a leftover line.
        viewHolder.mTvPlace.setVisibility(View.GONE);
    }

    /**
     * Looks up the same three views as the holder in ParkListGridAdapter, since both bind
     * item_park_list.
     */
    static class ViewHolder extends BaseListAdapter.BaseViewHolder {
        private TextView mTvPlater;
        private TextView mTvPlace;
        private LinearLayout mLLBg;

        @Override
        void initView(View view) {
            mTvPlater = (TextView) view.findViewById(R.id.tv_plater);
            mTvPlace = (TextView) view.findViewById(R.id.tv_place);
            mLLBg = (LinearLayout) view.findViewById(R.id.ll_bg);
        }
    }
}
