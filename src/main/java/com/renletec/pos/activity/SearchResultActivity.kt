/*
 * Shows the orders found for the plate text passed as "platerNo": one list holds the current
 * parking order and another the unpaid or past orders, switched by two tab headers. initData
 * requests the orders and the payment methods, and onSuccess fills both adapters from the reply.
 * Ticking rows fills mSelected, and setTotalMoney writes the sum into mTvTotalAmount; that text is
 * later read back for the payment pop, the pay result and the back result. Paying goes onPayClick,
 * then either straight to payPost or through the scanner and onActivityResult; success opens
 * PayResultActivity and finishes this screen.
 */
package com.renletec.pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.renletec.pos.R
import com.renletec.pos.constants.EventTags
import com.renletec.pos.constants.PayScenes
import com.renletec.pos.constants.Payment
import com.renletec.pos.adapter.SearchOnParkingOrderAdapter
import com.renletec.pos.adapter.SearchUnPayOrderAdapter
import com.renletec.pos.entity.JsonResult
import com.renletec.pos.entity.OrderEntity
import com.renletec.pos.entity.OrderPayEntity
import com.renletec.pos.entity.PayResultEntity
import com.renletec.pos.entity.PaymentEntity
import com.renletec.pos.entity.PrinterEntity
import com.renletec.pos.pop.PaymentPop
import com.renletec.pos.printer.device.BtDeviceManager
import com.renletec.pos.task.BaseTask
import com.renletec.pos.task.OrderTask
import com.renletec.pos.task.PaymentTask
import com.renletec.pos.utils.IntegerFormatUtils
import com.renletec.pos.utils.StringUtils
import com.renletec.pos.utils.ToastUtils
import com.renletec.pos.zxing.android.CaptureActivity

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class SearchResultActivity : BaseActivity(), BaseTask.OnCallBackParamsListener,View.OnClickListener,
        PaymentPop.OnPayListener {

    /**
     * TAG is the intent extra key for the display mode. TAG_SEARCH is the default, TAG_SHOW hides
     * the parking list and header, and TAG_OUT hides only the header. TAB_UNPAY and TAB_HISTORY
     * are the values of mTab sent with each order request.
     */
    companion object {
        const val TAG_SEARCH = 0xef
        const val TAG = "tag"
        const val TAG_OUT = 0xfe
        const val TAG_SHOW = 0xff
        const val TAB_UNPAY = 1
        const val TAB_HISTORY = 2
    }

    /**
     * Number of unpaid orders in the last reply; the select-all box is ticked when mSelected holds
     * exactly this many.
     */
    private var mListCount = 0
    private var mPaymentPop: PaymentPop? = null
    /**
     * Payment methods from getPayment; when this is null or empty, openPayment only shows a toast.
     */
    private var mPayments: List<PaymentEntity>? = null
    private var mUnPayOrderAdapter: SearchUnPayOrderAdapter? = null
    private val mOrderTask = OrderTask()
    private val mOnParkingAdapter = SearchOnParkingOrderAdapter(this)
    /**
     * Read from the intent in initViews; it decides which parts of the screen show and is handed
     * to the unpaid adapter.
     */
    private var tag = TAG_SEARCH
    /**
     * Orders ticked now; both the total and the comma-joined ids are built from this list.
     */
    private var mSelected = ArrayList<OrderEntity>()
    private val mPaymentTask = PaymentTask()
    /**
     * Comma-joined order ids made by getOrderIds, used as the pay request's orders and as the back
     * result.
     */
    private var mOrders = ""
    private var page = 1
    private var mTab = TAB_UNPAY
    private var mSearchText = ""
    private val mBtDeviceManager: BtDeviceManager = BtDeviceManager.getInstance()

    /**
     * Request code that lets onActivityResult tell a scanner result apart from other results.
     */
    val SCAN_PAY_CODE = 0x33e
    /**
     * Takes the print data for one order and sends it to the Bluetooth printer. Literal
     * backslash-n pairs in bottom become real line breaks first, so "a\\nb" prints on two lines. A
     * reply without data is dropped silently.
     */
    inner class OnPrintCallBack : BaseTask.OnCallBackParamsListener {
        override fun onFailed(errorMsg: String?) {
            ToastUtils.showShort(errorMsg)
        }

        override fun onSuccess(jsonResult: JsonResult<*>?) {
            if (jsonResult!!.data != null) {
                val printerEntity = jsonResult.data as PrinterEntity
                printerEntity.bottom = printerEntity.bottom.replace("\\n", "\n")
                mBtDeviceManager.sendParkData(printerEntity)
            }
        }
    }

    private val mOnPrintCallBack = OnPrintCallBack()

    override fun onPayClick(payment: PaymentEntity?) {
        // CASH is posted straight away with an empty pay code; every other method first scans a
        // code, and onActivityResult then pays with SCAN.
        if(payment?.id == Payment.CASH){
            payPost(Payment.CASH, "")
        }else{
            scan()
        }
    }

    /**
     * Both tab headers lead here. After the tab is set, the header colours are redrawn and the
     * orders are requested again for that tab.
     */
    override fun onClick(v: View?) {
       when(v!!.id){
        R.id.mLLOrdersUnpay ->{
            mTab = TAB_UNPAY
        }
        R.id.mLLOrdersHistory ->{
            mTab = TAB_HISTORY
        }
    }
        resetTagView()
        getOrderData()
    }

    /**
     * Handles the getNoPayOrder reply. With no data, only the no-data text shows. Otherwise the
     * parking list gets a list of at most one order (the reply's pay field), and the unpaid list
     * gets nopay.
     */
    override fun onSuccess(jsonResult: JsonResult<*>?) {
        findViewById<TextView>(R.id.mTvNoData).visibility = if(jsonResult!!.data == null) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.mLLSearchView).visibility = if(jsonResult!!.data == null) View.GONE else View.VISIBLE
        if (jsonResult != null && jsonResult.data != null) {
            val orderPayEntity: OrderPayEntity = jsonResult!!.data as OrderPayEntity
            val listCur: ArrayList<OrderEntity> = ArrayList()
            if (orderPayEntity.pay != null) {
                listCur.add(orderPayEntity.pay!!)
            }
            mOnParkingAdapter.addAllNew(listCur)

            // The history tab hides the parking list and both headings; the unpaid tab shows them
            // again unless the mode is TAG_SHOW, which initViews hid for good.
            if(mTab == TAB_HISTORY){
                findViewById<ListView>(R.id.mLvUnEndOrder).visibility = View.GONE
                findViewById<TextView>(R.id.mTvUnPayOrder).visibility = View.GONE
                findViewById<TextView>(R.id.mTvUnEndOrder).visibility = View.GONE
            }else{
                if(tag != TAG_SHOW){
                    findViewById<ListView>(R.id.mLvUnEndOrder).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mTvUnPayOrder).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mTvUnEndOrder).visibility = View.VISIBLE
                }


            }


            if (mUnPayOrderAdapter != null) {
                mUnPayOrderAdapter!!.setTab(mTab)
                mUnPayOrderAdapter!!.addAllNew(orderPayEntity.nopay)
                // The reloaded orders come unticked, so the selection starts anew.
                mSelected.clear()
                setTotalMoney()
                findViewById<CheckBox>(R.id.mSelectAll).isChecked = false
                // When nopay is null, mListCount keeps its previous value.
                orderPayEntity.nopay?.let { mListCount = it.size }
            }
            // The bar with select-all, total and pay shows only with at least one order, mode
            // TAG_SEARCH or TAG_OUT, and the unpaid tab; for example, TAG_SHOW with three orders
            // keeps it hidden.
            orderPayEntity.nopay?.let {
                findViewById<RelativeLayout>(R.id.mRLOperation).visibility = if(it.size > 0 && (tag == TAG_SEARCH|| tag == TAG_OUT) && mTab == TAB_UNPAY) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onFailed(errorMsg: String?) {
        ToastUtils.showShort(errorMsg)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        registerEventListener()
        initBase()
    }
    override fun findViews() {

        findViewById<TextView>(R.id.mTvUnEndOrder).visibility = View.VISIBLE
    }

    override fun initToolbar() {
        setToolBar(findViewById(R.id.bar))
        setLeftIcon(R.mipmap.icon_return)
    }

    override fun initData() {
        mTab = TAB_UNPAY
        mSearchText = intent.getStringExtra("platerNo")
        mSearchText?.let { setToolBarTitle(mSearchText) }
        mSearchText?.let {  getOrderData() }
        // Payment methods are fetched once per screen, with the plate text as the first argument.
        mPaymentTask.getPayment(mSearchText,mOnPaymentCallBack)

    }

    override fun initViews() {
        // tag must be set before the adapter below is built, because the adapter receives it.
        tag = intent.getIntExtra(TAG, TAG_SEARCH)
        if (tag == TAG_SHOW) {
            findViewById<ListView>(R.id.mLvUnEndOrder).visibility = View.GONE
            findViewById<TextView>(R.id.mTvUnEndOrder).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mLLHeader).visibility = View.GONE
        }else if(tag == TAG_OUT){
            findViewById<LinearLayout>(R.id.mLLHeader).visibility = View.GONE
        }
        mUnPayOrderAdapter = SearchUnPayOrderAdapter(this,tag,object :SearchUnPayOrderAdapter.OnButtonListener{
            override fun printClicked(orderEntity: OrderEntity) {
                // A ticket is requested only while a printer is connected; otherwise only a toast
                // shows.
                if(mBtDeviceManager.isDeviceConnected()){
                    mOrderTask.printer(mAuthContext.token, orderEntity.order_id.toString(),mOnPrintCallBack)
                }else{
                    ToastUtils.showShort(R.string.printer_disconnect)
                }
            }
        })
        findViewById<ListView>(R.id.mLvUnEndOrder).adapter = mOnParkingAdapter
        findViewById<ListView>(R.id.mLvUnPayOrder).adapter = mUnPayOrderAdapter
        if (mUnPayOrderAdapter != null) {
            mUnPayOrderAdapter!!.setCheckListener(object : SearchUnPayOrderAdapter.UnPayCheckChangeListener {
                // Keeps the order's isChecked flag and mSelected in step, then recomputes the
                // total. With 2 of 3 ticked the select-all box is cleared; with 3 of 3 it is
                // ticked.
                override fun OnUnPayCheckedChange(orderEntity: OrderEntity, isChecked: Boolean) {
                    orderEntity.isChecked = isChecked
                    if (isChecked) {
                        mSelected.add(orderEntity)
                    } else {
                        mSelected.remove(orderEntity)
                    }
                    setTotalMoney()
                    findViewById<CheckBox>(R.id.mSelectAll).isChecked = mSelected.size == mListCount
                }
            })
        }
    }

    override fun clickEvents() {
        // Tapping the parking order opens ParkingInfoActivity for its park_place_id.
        findViewById<ListView>(R.id.mLvUnEndOrder).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val order = mOnParkingAdapter.getItem(position) as OrderEntity

                val intent = Intent(this@SearchResultActivity, ParkingInfoActivity::class.java)
                intent.putExtra("parkingId", order.park_place_id)
                startActivity(intent)

            }
        }

        // A click listener rather than a check-change listener, so setting isChecked in code (in
        // onSuccess and the row listener) does not run it.
        findViewById<CheckBox>(R.id.mSelectAll).setOnClickListener(object: View.OnClickListener {
            override fun onClick(buttonView: View?) {

                (mUnPayOrderAdapter?.dataList as List<OrderEntity>).map {
                    it.isChecked = findViewById<CheckBox>(R.id.mSelectAll).isChecked
                }
                // Every order of the list counts, also those whose rows are not drawn.
                mSelected.clear()
                mSelected.addAll(mUnPayOrderAdapter!!.dataList.filter { it.isChecked })
                setTotalMoney()
                mUnPayOrderAdapter?.notifyDataSetChanged()
            }

        })
        // Rebuilds mOrders from the selection; with nothing selected the tap does nothing.
        findViewById<TextView>(R.id.mOneBuy).setOnClickListener(object :View.OnClickListener {
            override fun onClick(view: View?) {
                getOrderIds()
                if (StringUtils.isNullOrEmpty(mOrders)) {
                    return
                }
                openPayment()
            }

        })


        findViewById<LinearLayout>(R.id.mLLOrdersUnpay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mLLOrdersHistory).setOnClickListener(this)
    }

    override fun onDestroy() {
        unregisterEventListener()

        super.onDestroy()
    }

    /**
     * Closes this screen when any payment success is posted, including the posts payPost itself
     * makes.
     */
    @Subscriber(tag = EventTags.PAYED_SUCCESS)
    fun out(type: Int) {

        this.finish()
    }
    /**
     * Closes this screen when a parking exit is posted.
     */
    @Subscriber(tag = EventTags.PARKING_OUT)
    fun out1(type: Int) {
        this.finish()
    }
    /**
     * Sums money as Float over the selection; an empty selection gives 0. For example, 3.5 and 2
     * give 5.5, which get2PointFormat turns into the shown text.
     */
    fun setTotalMoney() {
        var total: Float = 0f
        mSelected.map {
            println(it.money)
            total += it.money
        }
        findViewById<TextView>(R.id.mTvTotalAmount).text = IntegerFormatUtils.get2PointFormat(total)
    }

    /**
     * Pays the orders in mOrders with the given method and code, in the UN_PAY scene. On success
     * it passes the shown total and the returned order ids to PayResultActivity. It posts
     * PAYED_SUCCESS once per selected order with its park_place_id, then finishes. A reply without
     * data does nothing.
     */
    private fun payPost(payment:Int,mPayCode:String) {
        mPaymentTask.pay(object : BaseTask.OnCallBackParamsListener {
            override fun onSuccess(jsonResult: JsonResult<*>) {

                if(jsonResult.data != null) {
                    val entity= jsonResult.data as PayResultEntity
                    val money = findViewById<TextView>(R.id.mTvTotalAmount).text.toString()
                    val intent = Intent(this@SearchResultActivity, PayResultActivity::class.java)
                    intent.putExtra("totalMoney", money)
                    intent.putExtra("orderIds", entity.order_ids)
                    startActivity(intent)
                    if(mSelected.size>0) mSelected.map {
                        EventBus.getDefault().post(it.park_place_id, EventTags.PAYED_SUCCESS)
                    }
                    finish()
                }
            }

            override fun onFailed(errorMsg: String) {
                ToastUtils.showShort(errorMsg)
            }
        },mAuthContext.token,mOrders,mPayCode,PayScenes.UN_PAY,payment,0,0)
    }
    private fun scan() {
        // The scanner's result comes back to onActivityResult under SCAN_PAY_CODE.
        val intent = Intent(this, CaptureActivity::class.java)
        startActivityForResult(intent, SCAN_PAY_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled scan, or a result without data, is ignored and nothing is paid.
        if (requestCode ==SCAN_PAY_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val mPayCode: String = data.getStringExtra("codedContent")
            payPost(Payment.SCAN, mPayCode)
        }

    }

    /**
     * The active tab gets the primary colour and a visible underline. The other tab turns grey,
     * and its underline is INVISIBLE, so it still takes up its space and the header does not
     * shift.
     */
    private fun resetTagView() {
        findViewById<TextView>(R.id.mTvOrdersUnpay).setTextColor(resources.getColor(if (mTab == TAB_UNPAY) R.color.colorPrimary else R.color.grey_8))
        findViewById<TextView>(R.id.mTvOrdersHistory).setTextColor(resources.getColor(if (mTab == TAB_HISTORY) R.color.colorPrimary else R.color.grey_8))
        findViewById<View>(R.id.mOrdersUnpayLine).visibility = if (mTab == TAB_UNPAY) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.mOrdersHistoryLine).visibility = if (mTab == TAB_HISTORY) View.VISIBLE else View.INVISIBLE
    }

    private fun getOrderData() {
        // Requests orders for the current plate text, tab and page; the reply goes to this
        // activity's onSuccess or onFailed.
        mOrderTask.getNoPayOrder(mAuthContext.mToken, mSearchText, mTab, page, this)
    }
    private val mOnPaymentCallBack = OnPaymentCallBack()

    /**
     * Stores the payment methods from getPayment. The pop built here has no listener or amount;
     * openPayment builds a new one each time it opens.
     */
    inner class OnPaymentCallBack : BaseTask.OnCallBackParamsListener {
        override fun onSuccess(jsonResult: JsonResult<*>?) {
            if (jsonResult!!.data != null) {
                mPayments = jsonResult.data as List<PaymentEntity>
                mPaymentPop = PaymentPop(this@SearchResultActivity, mPayments)
            }
        }

        override fun onFailed(errorMsg: String?) {
            ToastUtils.showShort(errorMsg)
        }
    }

    /**
     * Each opening gets a new pop, with this activity as the pay listener and the total as
     * currently shown.
     */
    private fun openPayment() {
        if (mPayments == null || mPayments?.size == 0) {
            ToastUtils.showShort(R.string.no_payment)
        } else {
            mPaymentPop = PaymentPop(this, mPayments)
            mPaymentPop?.setPayListener(this)
            mPaymentPop?.setAmount(findViewById<TextView>(R.id.mTvTotalAmount).text.toString())
            mPaymentPop?.showPop(null, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Joins the selected ids with commas and no leading comma, so ids 12 and 15 give "12,15"; an
     * empty selection gives "".
     */
    private fun getOrderIds() {
        if (mSelected.size > 0) {
            var buffer = StringBuffer()
            var i=0
            mSelected.map {
                buffer.append(if(i==0) "${it.order_id}" else ",${it.order_id}")
                i++
            }

            mOrders = buffer.toString()

        } else {
            mOrders = ""
        }
    }
    /**
     * Returns RESULT_OK with the selected ids and the shown total to the caller, even when nothing
     * is selected (ids is then "").
     */
    override fun onBackPressed() {
        getOrderIds()
        val intent = Intent()
        intent.putExtra("ids", mOrders)
        intent.putExtra("money", findViewById<TextView>(R.id.mTvTotalAmount).text)
        setResult(Activity.RESULT_OK, intent)

        super.onBackPressed()
    }


}
