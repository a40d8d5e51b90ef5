/*
 * Shows park groups in a grid, each cell displaying only the group's title. The base adapter
 * inflates item_group_grid and creates ViewHolder by reflection, and showItem sets the text.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.ParkGroupEntity;

public class GroupGridAdapter extends BaseListAdapter<ParkGroupEntity> {
    public GroupGridAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_group_grid;
    }

    @Override
    protected Class<?> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void showItem(BaseViewHolder baseViewHolder, ParkGroupEntity parkGroupEntity, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        viewHolder.mTvName.setText(parkGroupEntity.title);
    }

    static class ViewHolder extends BaseListAdapter.BaseViewHolder {
        private TextView mTvName;

        @Override
        void initView(View view) {
            // Looked up once per inflated cell; recycled cells reuse this reference through the
            // view tag.
            mTvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
