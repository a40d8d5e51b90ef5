/*
 * Shows one parking place and runs either the car-in flow or the pay or unpaid-out flow for it.
 * initData reads the intent and asks the server for the order by order id, or for the place by
 * place id; onSuccess then shows the parked group when park_status is in, else the entry group.
 * Entry needs a plate, a photo and a place before order in is sent. In parked mode the payment
 * methods load first; the pay button then fetches the fee and opens PaymentPop, and onPayClick
 * posts cash at once or scans a code first. Each successful in, out or pay posts the place id on
 * an EventBus tag and finishes the screen.
 */
package com.renletec.pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.constants.EventTags;
import com.renletec.pos.constants.PayScenes;
import com.renletec.pos.constants.Payment;
import com.renletec.pos.entity.CarFeeEntity;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.OrderEntity;
import com.renletec.pos.entity.ParkPlaceEntity;
import com.renletec.pos.entity.PayResultEntity;
import com.renletec.pos.entity.PaymentEntity;
import com.renletec.pos.entity.PrinterEntity;
import com.renletec.pos.pop.PaymentPop;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.OrderTask;
import com.renletec.pos.task.PaymentTask;
import com.renletec.pos.utils.IntegerFormatUtils;
import com.renletec.pos.utils.StringUtils;
import com.renletec.pos.utils.ToastUtils;
import com.renletec.pos.wrapper.ImageLoaderWrapper;
import com.renletec.pos.zxing.android.CaptureActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A place and its order. An empty place (or none known) lets a car in; a parked car is paid for or
 * let out unpaid.
 */
public class ParkingInfoActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener, PaymentPop.OnPayListener {

    private TextView mTvPlace;
    /**
     * Entry group with the plate input, the photo and the in button; once an order reply arrives,
     * only this or mLLParked is made visible.
     */
    private LinearLayout mLLIn;
    private EditText mEtPlater;
    private TextView mTvTakePhoto;
    private ImageView mIvPhoto;
    private Button mBtnIn;
    private LinearLayout mLLParked;
    private TextView mTvPlater;
    private TextView mTvInTime;
    private TextView mTvAmount;
    private TextView mTvNoPayCount;
    private TextView mTvNoPayMoney;
    private Button mBtnPay;
    private Button mBtnOut;

    /**
     * The request codes only need to differ from each other, so that onActivityResult can tell the
     * picker, place chooser and scanner replies apart.
     */
    private static final int IMAGE_PICKER = 1630;
    private static final int GET_PLACE = 0x32;
    private static final int SCAN_PAY_CODE = 0x33e;

    private OrderTask mOrderTask;
    private PaymentTask mPaymentTask;
    private PaymentPop mPaymentPop;
    /**
     * Filled by PaymentListener when parked mode starts; it stays null if that request fails, and
     * FeeListener treats that as no payment method.
     */
    private List<PaymentEntity> mPayments;

    /**
     * Set by onSuccess; the pay and out buttons read its order_id and amounts, so they need the
     * order reply to have arrived.
     */
    private OrderEntity mOrder;
    /**
     * Taken from the intent, then replaced by the order's place or by the chosen place; 0 or less
     * means no place is known yet.
     */
    private int mPlaceId;
    /**
     * Local path of the car photo, from the intent or the picker; carIn refuses to send the order
     * without it.
     */
    private String mImgPath;
    /**
     * The fee as two-decimal text, set when the fee reply arrives and reused for the pop amount
     * and the result screen.
     */
    private String mFee = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_info);
        initBase();
    }

    @Override
    public void findViews() {
        mTvPlace = queryViewById(R.id.tv_place);
        mLLIn = queryViewById(R.id.ll_in);
        mEtPlater = queryViewById(R.id.et_plater);
        mTvTakePhoto = queryViewById(R.id.tv_take_photo);
        mIvPhoto = queryViewById(R.id.iv_photo);
        mBtnIn = queryViewById(R.id.btn_in);
        mLLParked = queryViewById(R.id.ll_parked);
        mTvPlater = queryViewById(R.id.tv_plater);
        mTvInTime = queryViewById(R.id.tv_in_time);
        mTvAmount = queryViewById(R.id.tv_amount);
        mTvNoPayCount = queryViewById(R.id.tv_no_pay_count);
        mTvNoPayMoney = queryViewById(R.id.tv_no_pay_money);
        mBtnPay = queryViewById(R.id.btn_pay);
        mBtnOut = queryViewById(R.id.btn_out);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setLeftIcon(R.mipmap.icon_return);
        setToolBarTitle(R.string.parking_info_title);
    }

    @Override
    public void clickEvents() {
        mTvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkingInfoActivity.this, ImageGridActivity.class);
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, IMAGE_PICKER);
            }
        });
        mBtnIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carIn();
            }
        });
        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fee is asked for again on each tap, with the order's unpaid total passed
                // along; FeeListener opens the pop from the reply.
                mPaymentTask.getPaymentFee(mAuthContext.getToken(), "" + mOrder.order_id, mOrder.no_pay_money, new FeeListener());
            }
        });
        mBtnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Out sends only the order id; on success PrintListener shows the voucher and
                // posts PARKING_OUT.
                mOrderTask.out(mAuthContext.getToken(), "" + mOrder.order_id, new PrintListener(EventTags.PARKING_OUT));
            }
        });
    }

    @Override
    public void initData() {
        mOrderTask = new OrderTask();
        mPaymentTask = new PaymentTask();
        Intent intent = getIntent();
        // A missing extra reads as 0, which the checks below treat as unknown.
        mPlaceId = intent.getIntExtra("parkingId", 0);
        int orderId = intent.getIntExtra("orderId", 0);
        mImgPath = intent.getStringExtra("imgPath");
        String plater = intent.getStringExtra("platerNo");
        // A plate and a photo passed in fill the entry group in advance, in case that group is
        // shown.
        if (!StringUtils.isNullOrEmpty(plater)) {
            mEtPlater.setText(plater);
        }
        if (!StringUtils.isNullOrEmpty(mImgPath)) {
            showPhoto();
        }
        // Both groups stay hidden until the order tells which mode applies.
        if (orderId > 0) {
            // An order id wins over a place id when both are given; either reply lands in
            // onSuccess.
            mOrderTask.getParkOrder(mAuthContext.getToken(), orderId, this);
        } else if (mPlaceId > 0) {
            mOrderTask.getPlaceInfo(mAuthContext.getToken(), mPlaceId, this);
        } else {
            showInMode();
        }
    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        // An empty reply leaves mOrder as it was and makes neither group visible.
        if (jsonResult.getData() == null) {
            return;
        }
        mOrder = (OrderEntity) jsonResult.getData();
        // Only a positive place id replaces the one from the intent, so an order without a place
        // keeps the place the screen was opened for.
        if (mOrder.park_place_id > 0) {
            mPlaceId = mOrder.park_place_id;
        }
        // The address is shown when present, else the title.
        mTvPlace.setText(StringUtils.isNullOrEmpty(mOrder.address) ? mOrder.title : mOrder.address);
        if (mOrder.park_status == OrderEntity.PARK_STATUS_IN_ED) {
            mTvPlater.setText(mOrder.plateber);
            mTvInTime.setText(mOrder.in_time);
            mTvAmount.setText(IntegerFormatUtils.get2PointFormat(mOrder.money) + getString(R.string.unit));
            // Concatenating with "" makes a String; passing the int alone to setText would be read
            // as a string resource id.
            mTvNoPayCount.setText("" + mOrder.no_pay_count);
            mTvNoPayMoney.setText(IntegerFormatUtils.get2PointFormat(mOrder.no_pay_money) + getString(R.string.unit));
            mLLParked.setVisibility(View.VISIBLE);
            mLLIn.setVisibility(View.GONE);
            // Payment methods load once, for this car's plate.
            mPaymentTask.getPayment(mOrder.plateber == null ? "" : mOrder.plateber, new PaymentListener());
        } else {
            showInMode();
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

    /**
     * Entry mode. When a place is already known, the place text stays as it was and no chooser is
     * attached to it.
     */
    private void showInMode() {
        mLLIn.setVisibility(View.VISIBLE);
        mLLParked.setVisibility(View.GONE);
        // The place is picked only when none is known.
        if (mPlaceId <= 0) {
            mTvPlace.setText(R.string.parking_info_choose_place);
            mTvPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParkingInfoActivity.this, ParksGroupActivity.class);
                    intent.putExtra("tag", ParksGroupActivity.TAG_GET_PARK);
                    // The chooser answers in onActivityResult under GET_PLACE with the picked
                    // place.
                    startActivityForResult(intent, GET_PLACE);
                }
            });
        }
    }

    private void showPhoto() {
        mTvTakePhoto.setText(R.string.parking_info_photo_taken);
        mIvPhoto.setVisibility(View.VISIBLE);
        ImageLoaderWrapper.getInstance().displayImage(mImgPath, mIvPhoto);
    }

    private void carIn() {
        // Surrounding spaces are dropped, so a plate made only of spaces counts as empty.
        String plater = mEtPlater.getText().toString().trim();
        // The checks run in the order plate, photo, place, and only the first missing one is
        // reported.
        if (StringUtils.isNullOrEmpty(plater)) {
            showErrorMsg(R.string.parking_info_plater);
        } else if (StringUtils.isNullOrEmpty(mImgPath)) {
            showErrorMsg(R.string.parking_info_photo);
        } else if (mPlaceId <= 0) {
            showErrorMsg(R.string.parking_info_place);
        } else {
            // The request carries the photo path, the place and the plate; PrintListener handles
            // the reply with the PARKING_IN tag.
            mOrderTask.in(mAuthContext.getToken(), mImgPath, mPlaceId, plater, new PrintListener(EventTags.PARKING_IN));
        }
    }

    private void showErrorMsg(int res) {
        // The missing field's name is filled into the shared error format, giving one message per
        // missing field.
        ToastUtils.showShort(String.format(getString(R.string.format_common_error), getString(res)));
    }

    @Override
    public void onPayClick(PaymentEntity payment) {
        // Cash is posted at once; every other method scans the customer's code first.
        if (payment != null && payment.getId() == Payment.CASH) {
            payPost(Payment.CASH, "");
        } else {
            // A null payment also goes to the scanner; the scanned code comes back through
            // onActivityResult under SCAN_PAY_CODE.
            startActivityForResult(new Intent(this, CaptureActivity.class), SCAN_PAY_CODE);
        }
    }

    /**
     * Pays mOrder with the chosen method and the scanned code, which is "" for cash. On success it
     * closes the pop, opens the result screen with mFee and the paid order ids, posts the place id
     * on PAYED_SUCCESS and finishes. The last argument is 1 when the car has unpaid orders, else
     * 0.
     */
    private void payPost(int payment, String payCode) {
        mPaymentTask.pay(new BaseTask.OnCallBackParamsListener() {
            @Override
            public void onSuccess(JsonResult jsonResult) {
                // A success reply without data leaves the pop open and does nothing.
                if (jsonResult.getData() != null) {
                    PayResultEntity entity = (PayResultEntity) jsonResult.getData();
                    // mPaymentPop was built by FeeListener, and every pay starts from that pop's
                    // onPayClick.
                    mPaymentPop.dismiss();
                    Intent intent = new Intent(ParkingInfoActivity.this, PayResultActivity.class);
                    intent.putExtra("totalMoney", mFee);
                    intent.putExtra("orderIds", entity.order_ids);
                    startActivity(intent);
                    EventBus.getDefault().post(mPlaceId, EventTags.PAYED_SUCCESS);
                    finish();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                ToastUtils.showShort(errorMsg);
            }
        }, mAuthContext.getToken(), "", payCode, PayScenes.ON_PARKING, payment, mOrder.order_id, mOrder.no_pay_count > 0 ? 1 : 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs its own request code, an accepted result code and data; a cancelled
        // screen matches no branch and changes nothing.
        if (requestCode == IMAGE_PICKER && resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
            // Only the first picked image is used, and only if it has a path.
            if (images != null && images.size() > 0 && !StringUtils.isNullOrEmpty(images.get(0).path)) {
                mImgPath = images.get(0).path;
                showPhoto();
            }
        } else if (requestCode == GET_PLACE && resultCode == Activity.RESULT_OK && data != null) {
            ParkPlaceEntity place = (ParkPlaceEntity) data.getSerializableExtra("extra_select_plater");
            if (place != null) {
                // The chosen place replaces any earlier one, and its title is shown.
                mPlaceId = place.id;
                mTvPlace.setText(place.title);
            }
        } else if (requestCode == SCAN_PAY_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // CaptureActivity returns the decoded text under codedContent, and it is posted as a
            // scan payment.
            payPost(Payment.SCAN, data.getStringExtra("codedContent"));
        }
        // super runs after this screen's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the fee reply into the payment pop; it relies on PaymentListener having filled
     * mPayments before the reply arrives.
     */
    class FeeListener implements BaseTask.OnCallBackParamsListener {

        @Override
        public void onSuccess(JsonResult jsonResult) {
            if (jsonResult.getData() == null) {
                return;
            }
            // mFee is kept for payPost, which hands it to the result screen.
            mFee = IntegerFormatUtils.get2PointFormat(((CarFeeEntity) jsonResult.getData()).fee);
            // If PaymentListener has not answered yet, or has failed, the collector sees
            // no_payment and no pop opens.
            if (mPayments == null || mPayments.size() == 0) {
                ToastUtils.showShort(R.string.no_payment);
            } else {
                // A new pop is built on each fee reply and replaces the previous one in
                // mPaymentPop.
                mPaymentPop = new PaymentPop(ParkingInfoActivity.this, mPayments);
                mPaymentPop.setPayListener(ParkingInfoActivity.this);
                mPaymentPop.setAmount(mFee);
                mPaymentPop.showPop(null, Gravity.BOTTOM, 0, 0);
            }
        }

        @Override
        public void onFailed(String errorMsg) {
            ToastUtils.showShort(errorMsg);
        }
    }

    /**
     * Stores the methods for FeeListener; a failed request is ignored here and later shows up as
     * no_payment.
     */
    class PaymentListener implements BaseTask.OnCallBackParamsListener {

        @Override
        public void onSuccess(JsonResult jsonResult) {
            if (jsonResult.getData() != null) {
                mPayments = (List<PaymentEntity>) jsonResult.getData();
            }
        }

        @Override
        public void onFailed(String errorMsg) {

        }
    }

    /**
     * order/in and order/out both answer a voucher: it is shown for printing and the place's event
     * is posted.
     */
    class PrintListener implements BaseTask.OnCallBackParamsListener {

        /**
         * Tag posted with the place id, which tells listeners whether a car came in or went out.
         */
        private String mEventTag;

        PrintListener(String eventTag) {
            mEventTag = eventTag;
        }

        @Override
        public void onSuccess(JsonResult jsonResult) {
            // The reply's data is passed on as the printerEntity extra for the print screen.
            Intent intent = new Intent(ParkingInfoActivity.this, InParkingPrintActivity.class);
            intent.putExtra("printerEntity", (PrinterEntity) jsonResult.getData());
            startActivity(intent);
            EventBus.getDefault().post(mPlaceId, mEventTag);
            // This screen closes after the print screen starts, so going back from printing skips
            // it.
            finish();
        }

        @Override
        public void onFailed(String errorMsg) {
            ToastUtils.showShort(errorMsg);
        }
    }
}
