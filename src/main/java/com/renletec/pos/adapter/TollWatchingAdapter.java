/*
 * Lists toll collection figures per entry, each row of item_toll_watching showing the title, the
 * collected money, the scan and cash amounts formatted through string resources, and the unpaid
 * money. BaseListAdapter inflates rows and creates ViewHolder reflectively. showItem writes all
 * five views on each bind.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.TollWatchingEntity;

public class TollWatchingAdapter extends BaseListAdapter<TollWatchingEntity> {
    public TollWatchingAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_toll_watching;
    }

    @Override
    protected Class<?> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void showItem(BaseViewHolder baseViewHolder, TollWatchingEntity tollWatchingEntity, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        viewHolder.mTvAddress.setText(tollWatchingEntity.title);
        viewHolder.mTvRealTollMoney.setText(tollWatchingEntity.usemoney);
        // format_scan is used as a String.format pattern filled with online_money; its placeholder
        // must match that field's type, or String.format throws an
        // IllegalFormatConversionException.
        viewHolder.mTvScan.setText(String.format(mContext.getString(R.string.format_scan), tollWatchingEntity.online_money));
        // format_cash is filled the same way with offline_money. Both strings are resolved from
        // mContext on each bind, so a locale change shows in rows bound afterwards.
        viewHolder.mTvCash.setText(String.format(mContext.getString(R.string.format_cash), tollWatchingEntity.offline_money));
        viewHolder.mTvUnTollMoney.setText(tollWatchingEntity.unpaid_money);
    }

    static class ViewHolder extends BaseListAdapter.BaseViewHolder {
        private TextView mTvAddress;
        private TextView mTvRealTollMoney;
        private TextView mTvCash;
        private TextView mTvScan;
        private TextView mTvUnTollMoney;

        @Override
        void initView(View view) {
            mTvAddress = (TextView) view.findViewById(R.id.tv_address);
            mTvRealTollMoney = (TextView) view.findViewById(R.id.tv_real_toll_money);
            mTvCash = (TextView) view.findViewById(R.id.tv_cash);
            mTvScan = (TextView) view.findViewById(R.id.tv_scan);
            mTvUnTollMoney = (TextView) view.findViewById(R.id.tv_un_toll_money);
        }
    }
}
