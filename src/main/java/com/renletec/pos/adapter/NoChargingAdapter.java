/*
 * Lists NoChargingEntity items, showing each title and a nickname. BaseListAdapter inflates
 * item_no_charging and creates ViewHolder by reflection, and showItem fills the two text views.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.NoChargingEntity;
import com.renletec.pos.utils.StringUtils;

public class NoChargingAdapter extends BaseListAdapter<NoChargingEntity> {
    public NoChargingAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_no_charging;
    }

    @Override
    protected Class<?> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void showItem(BaseViewHolder baseViewHolder, NoChargingEntity noChargingEntity, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        viewHolder.mTvAddress.setText(noChargingEntity.title);
        // A null or empty nickname falls back to the not_scheduled string. Because the text is
        // always set, a recycled row never keeps the previous row's user.
        viewHolder.mTvUser.setText(StringUtils.isNullOrEmpty(noChargingEntity.nickname) ? mContext.getString(R.string.not_scheduled) : noChargingEntity.nickname);
    }

    /**
     * Created through Class.newInstance by the base adapter, so it keeps the implicit no-argument
     * constructor.
     */
    static class ViewHolder extends BaseListAdapter.BaseViewHolder {
        private TextView mTvAddress;
        private TextView mTvUser;

        @Override
        void initView(View view) {
            mTvAddress = (TextView) view.findViewById(R.id.tv_address);
            mTvUser = (TextView) view.findViewById(R.id.tv_user);
        }
    }
}
