/*
 * Popup for choosing a payment method and confirming an amount. The constructor stores the list
 * and selects index 0. initPopControl shows the amount, wires the close and pay buttons, and
 * inflates one row and a one-pixel divider for each payment. Tapping a row clears every status
 * icon, marks that row and records its entity, and the pay button hands the recorded entity to
 * OnPayListener. setAmount and setSelectedPosition must run before the first showPop, because the
 * rows and the amount are drawn from them when the popup is built.
 */
package com.renletec.pos.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.PaymentEntity;
import com.renletec.pos.utils.FormatUtils;
import com.renletec.pos.utils.StringUtils;
import com.renletec.pos.wrapper.ImageLoaderWrapper;

import java.util.List;

/**
 * 支付方式选择弹框
 */
public class PaymentPop extends BasePopupWindow {

    private ImageView mIvClose;
    private LinearLayout mLLPaymentContainer;
    private TextView mTvAmount;
    private Button mBtnPay;

    private List<PaymentEntity> mPayments;
    private OnPayListener mOnPayListener;

    private PaymentEntity mSelectedPayment;
    /**
     * Only decides which row starts checked: row taps change mSelectedPayment but not this index,
     * so a rebuild checks the original row again.
     */
    private int mSelectedIndex;

    /**
     * Shown until setAmount supplies a non-empty string.
     */
    private String mPayAmount = "0";

    public PaymentPop(Context context, List<PaymentEntity> payments) {
        super(context);
        this.mPayments = payments;
        setSelectedPosition(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_payment;
    }

    public void setSelectedPosition(int selectedPosition) {
        if (mPayments != null && mPayments.size() != 0) {
            // Out-of-range positions fall back to 0: with 3 payments, position 5 gives index 0 and
            // position 2 gives index 2. A null or empty list leaves the previous selection, which
            // is null at first.
            mSelectedIndex = selectedPosition < 0 || selectedPosition >= mPayments.size() ? 0 : selectedPosition;
            mSelectedPayment = mPayments.get(mSelectedIndex);
        }
    }

    @Override
    protected int getPopAnimation() {
        return R.style.pop_anim_style;
    }

    @Override
    protected void initPopView(View container) {
        mIvClose = container.findViewById(R.id.iv_close);
        mLLPaymentContainer = container.findViewById(R.id.ll_payment_container);
        mTvAmount = container.findViewById(R.id.tv_amount);
        mBtnPay = container.findViewById(R.id.btn_pay);
    }

    @Override
    protected void initPopControl() {
        // The first display shows the amount as given, while a row tap reformats it through
        // FormatUtils.formatAmount.
        setAmountValue(mPayAmount);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPayListener != null) {
                    mOnPayListener.onPayClick(mSelectedPayment);
                }
            }
        });

        for (int i = 0; i< mPayments.size(); ++i) {
            final PaymentEntity entity = mPayments.get(i);
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_pop_payment, null);
            LinearLayout mLLPayment = (LinearLayout)view.findViewById(R.id.ll_payment);
            ImageView mIvPaymentPic = (ImageView) view.findViewById(R.id.iv_payment_pic);
            TextView mTvPaymentTitle = (TextView) view.findViewById(R.id.tv_payment_title);
            final ImageView mIvPaymentStatus = (ImageView) view.findViewById(R.id.iv_payment_status);
            // Each row's icon reflects mSelectedIndex only at build time; after that, taps manage
            // the icons directly.
            mIvPaymentStatus.setImageResource(mSelectedIndex == i ? R.mipmap.icon_sm_radio_btn_selected : R.mipmap.icon_sm_radio_btn_unselected);
            mLLPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearOtherStatus();
                    mIvPaymentStatus.setImageResource(R.mipmap.icon_sm_radio_btn_selected);
                    mSelectedPayment = entity;
                    // A non-numeric amount makes Float.valueOf throw NumberFormatException here.
                    setAmountValue(FormatUtils.formatAmount(Float.valueOf(mPayAmount)));
                }
            });
            mTvPaymentTitle.setText(entity.getTitle());
            ImageLoaderWrapper.getInstance().displayImage(entity.getPicurl(), mIvPaymentPic);
            mLLPaymentContainer.addView(view);

            // add divider
            View divider = LayoutInflater.from(mContext).inflate(R.layout.divider, null);
            // Each divider spans the width and is 1 pixel high.
            mLLPaymentContainer.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

    }

    public void setAmount(String amount) {
        // A null or empty amount is ignored, so the last valid amount, or "0", stays.
        if (!StringUtils.isNullOrEmpty(amount)) {
            mPayAmount = amount;
        }
    }

    public void setPayListener(OnPayListener onPayListener) {
        mOnPayListener = onPayListener;
    }

    private void clearOtherStatus() {
        int count = mLLPaymentContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = mLLPaymentContainer.getChildAt(i);
            // The null check skips children that have no status icon.
            ImageView mIvPaymentStatus = (ImageView) child.findViewById(R.id.iv_payment_status);
            if (mIvPaymentStatus != null) {
                mIvPaymentStatus.setImageResource(R.mipmap.icon_sm_radio_btn_unselected);
            }
        }
    }

    private void setAmountValue(String amount) {
        // The unit string is appended directly after the amount, with no separator.
        mTvAmount.setText(amount + mContext.getString(R.string.unit));
    }

    public interface OnPayListener {
        void onPayClick(PaymentEntity payment);
    }
}
