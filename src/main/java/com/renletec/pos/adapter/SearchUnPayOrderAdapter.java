/*
 * Lists orders in the search-order row with a checkbox on each row, and reports check changes and
 * print taps to callbacks. mTab, set through setTab, decides whether rows show as paid history,
 * with a print button and a paid label, or as owed orders. showItem restores each checkbox from
 * OrderEntity.isChecked and passes taps to the listener set through setCheckListener. Print taps
 * go to the OnButtonListener given to the constructor, and either event is dropped while its
 * listener is null.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.activity.SearchResultActivity;
import com.renletec.pos.entity.OrderEntity;

/**
 * @describe :未缴费的订单列表adapter
 */
public class SearchUnPayOrderAdapter extends BaseListAdapter<OrderEntity> {
    private int mCurTag = SearchResultActivity.TAG_SEARCH;
    /**
     * Stays 0 until setTab is called. Only TAB_HISTORY changes the print button and the amount
     * label.
     */
    private int mTab;
    /**
     * Receives print taps; it may be null, and each click checks it before calling.
     */
    private OnButtonListener mOnButtonListener;

    public SearchUnPayOrderAdapter(Context mContext, int tag, OnButtonListener listener) {
        super(mContext);
        mCurTag = tag;
        mOnButtonListener = listener;
    }

    /**
     * Affects only rows bound after the change; call notifyDataSetChanged, or addAllNew, so rows
     * already on screen switch too.
     */
    public void setTab(int tab) {
        this.mTab = tab;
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
    protected void showItem(BaseViewHolder baseViewHolder, final OrderEntity orderEntity, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        viewHolder.mCbCheck.setVisibility(View.VISIBLE);
        // TAB_HISTORY is the paid orders tab
        viewHolder.mBtnPrint.setVisibility(mTab == SearchResultActivity.TAB_HISTORY ? View.VISIBLE : View.GONE);
        viewHolder.mTvAddress.setText(orderEntity.address);
        viewHolder.mTvInTime.setText(orderEntity.in_time);
        viewHolder.mTvOut_time.setText(orderEntity.out_time);
        // setText with a resource id resolves the string, so TAB_HISTORY shows paid_account_ and
        // every other tab shows amount_owed_.
        viewHolder.mTvAmountTypeText.setText(mTab == SearchResultActivity.TAB_HISTORY ? R.string.paid_account_ : R.string.amount_owed_);
        viewHolder.mTvAmount.setText(orderEntity.money + "");
        if (viewHolder.mCbCheck.getVisibility() == View.VISIBLE) {
            // Restores the stored state, because a recycled checkbox keeps the last row's check.
            // The listener is cleared first, so restoring reports no change; only a tap does.
            viewHolder.mCbCheck.setOnCheckedChangeListener(null);
            viewHolder.mCbCheck.setChecked(orderEntity.isChecked);
            // The listener captures this row's orderEntity and is replaced on each bind, so a
            // recycled checkbox reports the item it now shows, not an earlier one.
            viewHolder.mCbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (mUnPayCheckChangeListener != null) {
                        mUnPayCheckChangeListener.OnUnPayCheckedChange(orderEntity, b);
                    }
                }
            });
        }
        //点击打印
        viewHolder.mBtnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButtonListener != null) {
                    mOnButtonListener.printClicked(orderEntity);
                }
            }
        });
    }

    public interface OnButtonListener {
        void printClicked(OrderEntity orderEntity);
    }

    static class ViewHolder extends BaseViewHolder {
        private TextView mTvAmountTypeText;
        private LinearLayout mLLOutTime;
        private CheckBox mCbCheck;
        private TextView mTvAddress;
        private TextView mTvOut_time;
        private TextView mTvInTime;
        private TextView mTvAmount;
        private Button mBtnPrint;

        @Override
        void initView(View view) {
            mTvAddress = (TextView) view.findViewById(R.id.tv_address);
            mCbCheck = (CheckBox) view.findViewById(R.id.cb_check);
            mTvOut_time = (TextView) view.findViewById(R.id.tv_out_time);
            mTvInTime = (TextView) view.findViewById(R.id.tv_in_time);
            mTvAmountTypeText = (TextView) view.findViewById(R.id.tv_amount_type_text);
            mTvAmount = (TextView) view.findViewById(R.id.tv_amount);
            mLLOutTime = (LinearLayout) view.findViewById(R.id.ll_out_time);
            mBtnPrint = (Button) view.findViewById(R.id.btn_print);
        }
    }

    /**
     * Set through setCheckListener and null until then; the checkbox callback skips the call in
     * that case.
     */
    private UnPayCheckChangeListener mUnPayCheckChangeListener;

    /**
     * 设置勾选监听器
     * @param listener
     */
    public void setCheckListener(UnPayCheckChangeListener listener) {
        this.mUnPayCheckChangeListener = listener;
    }

    public interface UnPayCheckChangeListener {
        /**
         * Called with the tapped order and its new state. This adapter never writes isChecked
         * itself, so unless the receiver stores it, the next bind restores the old state.
         */
        void OnUnPayCheckedChange(OrderEntity orderEntity, boolean checked);
    }

}
