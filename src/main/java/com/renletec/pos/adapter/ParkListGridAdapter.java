/*
 * Shows parking places as grid cells colored by nb_status. The plate number is the main text when
 * plateber is set, and the place title otherwise. BaseListAdapter inflates item_park_list and
 * creates ViewHolder reflectively. showItem picks the background through getDrawable and switches
 * between one line and two lines of text.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.ParkPlaceEntity;
import com.renletec.pos.utils.StringUtils;

public class ParkListGridAdapter extends BaseListAdapter<ParkPlaceEntity> {
    public ParkListGridAdapter(Context mContext) {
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
        // getDrawable here is this class's method, which maps the status to a drawable id that
        // Resources.getDrawable then loads.
        viewHolder.mLLBg.setBackground(mContext.getResources().getDrawable(getDrawable(parkPlaceEntity.nb_status)));
        // With a plate, e.g. title A12 and plate X, the small view shows A12 and the main view
        // shows X; without one, the main view shows A12 and the small view is hidden.
        if (!StringUtils.isNullOrEmpty(parkPlaceEntity.plateber)) {
            viewHolder.mTvPlace.setVisibility(View.VISIBLE);
            viewHolder.mTvPlace.setText(parkPlaceEntity.title);
            viewHolder.mTvPlater.setText(parkPlaceEntity.plateber);
        } else {
            viewHolder.mTvPlater.setText(parkPlaceEntity.title);
            viewHolder.mTvPlace.setVisibility(View.GONE);
        }
    }

    /**
     * Maps 0 to green, 1 to orange and 2 to red; any other value also gives green.
     */
    public int getDrawable(int state) {
        int drawable;
        switch (state) {
            case 0:
                drawable = R.drawable.bg_item_grid_green;
                break;
            case 1:
                drawable = R.drawable.bg_item_grid_orange;
                break;
            case 2:
                drawable = R.drawable.bg_item_grid_red;
                break;
            default:
                drawable = R.drawable.bg_item_grid_green;
                break;
        }
        return drawable;
    }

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
