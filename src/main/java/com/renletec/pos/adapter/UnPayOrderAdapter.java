/*
 * Binds OrderEntity rows into R.layout.item_orders in one of two modes chosen by mTag. showItem
 * fills in the plate, times, address and amount, picks the amount label, and shows the print
 * button only in TAG_HISTORY mode. A print click hands that row's entity to the OnButtonListener
 * given to the constructor. ViewHolder looks up the row's views once, so showItem only has to set
 * values on them.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.activity.ParkingOrderActivity;
import com.renletec.pos.entity.OrderEntity;

/**
 * Renders order rows for two list modes. TAG_HISTORY is the paid view, which shows the paid label
 * and a print button. Any other value is the owed view.
 */
public class UnPayOrderAdapter extends BaseListAdapter<OrderEntity> {

    /**
     * Defaults to TAG_UNPAY, so rows show the owed amount and no print button until
     * setTag(TAG_HISTORY) is called.
     */
    private int mTag = ParkingOrderActivity.TAG_UNPAY;
    /**
     * May be null, in which case the check in showItem ignores print clicks.
     */
    private OnButtonListener mOnButtonListener;

    public UnPayOrderAdapter(Context context, OnButtonListener onButtonListener) {
        super(context);

        mOnButtonListener = onButtonListener;
    }

    /**
     * Only stores the mode, so rows that are already bound keep their label and button until they
     * are bound again.
     */
    public void setTag(int tag) {
        mTag = tag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_orders;
    }

    @Override
    protected Class<?> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void showItem(final BaseViewHolder baseViewHolder, final OrderEntity itemData, final int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;

        viewHolder.mTvPlaterNO.setText(itemData.plateber);
        viewHolder.mTvInTime.setText(itemData.in_time);
        viewHolder.mTvOutTime.setText(itemData.out_time);
        viewHolder.mTvAddress.setText(itemData.address);
        viewHolder.mTvAmountTypeText.setText(mTag == ParkingOrderActivity.TAG_HISTORY ? R.string.paid_account_ : R.string.amount_owed_);
        // money is a float, so 12.5 shows as ￥12.5 and 10 shows as ￥10.0.
        viewHolder.mTvAmount.setText("￥" + itemData.money);

        viewHolder.mBtnPrint.setVisibility(mTag == ParkingOrderActivity.TAG_HISTORY ? View.VISIBLE : View.GONE);

        // Each bind sets a new listener that replaces any listener left on a recycled row, so a
        // click reports the entity that row shows now.
        viewHolder.mBtnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButtonListener != null) {
                    mOnButtonListener.printClicked(itemData);
                }
            }
        });
    }


    static class ViewHolder extends BaseViewHolder {
        public TextView mTvPlaterNO;
        public Button mBtnPrint;
        public TextView mTvInTime;
        public TextView mTvOutTime;
        public TextView mTvAddress;
        public TextView mTvAmountTypeText;
        public TextView mTvAmount;

        @Override
        void initView(View rootView) {
            mTvPlaterNO = (TextView) rootView.findViewById(R.id.tv_platerNo);
            mBtnPrint = (Button) rootView.findViewById(R.id.btn_print);
            mTvInTime = (TextView) rootView.findViewById(R.id.tv_in_time);
            mTvOutTime = (TextView) rootView.findViewById(R.id.tv_out_time);
            mTvAddress = (TextView) rootView.findViewById(R.id.tv_address);
            mTvAmountTypeText = (TextView) rootView.findViewById(R.id.tv_amount_type_text);
            mTvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
        }
    }

    /**
     * Receives the entity of the row whose print button was clicked.
     */
    public interface OnButtonListener {
        void printClicked(OrderEntity itemData);
    }
}
