/*
 * Shows a dialog where the user picks Alipay or WeChat Pay for one product, then starts the
 * matching payment flow. newInstance puts the SKU and order parameters into the arguments, keeps
 * the callback in a field and retains the instance. initView reads the arguments, binds the views
 * and restores the last chosen channel. It then sizes the dialog for the current orientation,
 * which also rebuilds the channel rows. Tapping a row changes curSelectedPayType and logs the
 * choice. Confirm starts either the in-app flow or a QR-scan flow, depending on whether that app
 * is installed, and closing or going back reports code 1 "user cancel".
 */
package com.xd.intl.payment.ui

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.StringUtils
import com.xd.intl.common.utils.WeChatUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.impl.CNPaymentComponent
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.intl.payment.utils.AlipayApiHelper
import com.xd.intl.payment.wallet.XDGPaymentResult

class DialogCNNativeChoosePay : BaseDialogFragment() {
    override fun getLayoutResId(): Int = R.layout.dialog_cn_native_choose_pay

    /**
     * Set only through setPaymentCallback from newInstance, never from the arguments. When null, a
     * cancel reports nothing and the started payment flows get a null callback.
     */
    private var callback: XDGPaymentCallback<Any>? = null
    private var productSkuInfo: ProductSkuInfo? = null
    private var payDetailsParams: PayDetailsParams? = null

    /**
     * Reports the same cancel result as the close icon before the base class handles the back
     * press.
     */
    override fun onDialogBackPressed() {
        callback?.onPaymentCallbackReal(
            XDGPaymentResult(1, "user cancel"), null
        )
        super.onDialogBackPressed()
    }

    private var llContentContainer: LinearLayout? = null
    private var llPayChannelContainer: LinearLayout? = null
    private var ivClose: ImageView? = null
    private var tvProductName: TextView? = null
    private var tvPrice: TextView? = null
    private var btnPayConfirm: Button? = null

    /**
     * Read by the confirm button to choose the flow. It is overwritten in initView from the cache
     * and changed by row clicks, so the default only matters before initView runs.
     */
    private var curSelectedPayType: String = "WeChatPay"
    /**
     * The list order sets the on-screen row order: Alipay first, then WeChat Pay, with a spacer
     * between them.
     */
    private val payChannelList by lazy { arrayListOf("Alipay", "WeChatPay") }
    /**
     * Like the other lazy sizes, this needs an attached activity, so it is first read from
     * initView or later, never at construction.
     */
    private val payChannelSpaceSize by lazy { Res.dp2px(activity, 10f) }

    /**
     * These dp sizes come from Config and are converted to pixels once. The heights and widths act
     * as caps in updateDialogSizeByOrientation.
     */
    private val landscapeWid by lazy { Res.dp2px(activity, Config.DIALOG_CN_NATIVE_PAY_LANDSCAPE_WID) }
    private val landscapeHei by lazy { Res.dp2px(activity, Config.DIALOG_CN_NATIVE_PAY_LANDSCAPE_HEI) }
    private val portraitWid by lazy { Res.dp2px(activity, Config.DIALOG_CN_NATIVE_PAY_PORTRAIT_WID) }
    private val portraitHei by lazy { Res.dp2px(activity, Config.DIALOG_CN_NATIVE_PAY_PORTRAIT_HEI) }
    private val spaceSize4Screen by lazy { Res.dp2px(activity, Config.DIALOG_SPACE_SIZE_4_SCREEN) }
    /**
     * Both install checks run once per instance. Because the instance is retained, an app
     * installed or removed while the dialog exists is not noticed until a new dialog is created.
     */
    private val isWeChatAppInstalled by lazy { WeChatUtils.isWeChatAppInstalled(activity) }
    private val isAlipayAppInstalled by lazy { AlipayApiHelper.isAlipayInstalledNative(activity) }

    @SuppressLint("SetTextI18n")
    override fun initView(view: View) {
        // The safe cast leaves the field null if the key is missing or holds another type. The
        // text fields below then fall back to "" and 0.
        payDetailsParams = arguments?.getSerializable(EXTRA_PAY_DETAILS_PARAMS) as? PayDetailsParams
        productSkuInfo = arguments?.getSerializable(EXTRA_PRODUCT_SKU_INFO) as? ProductSkuInfo

        llContentContainer = view.findViewById(R.id.ll_content_container)
        llPayChannelContainer = view.findViewById(R.id.ll_pay_channel_container)

        // close
        ivClose = view.findViewById<ImageView>(R.id.iv_close).also {
            it.setOnClickListener {
                callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
                dismissAllowingStateLoss()
            }
        }
        // product name
        tvProductName = view.findViewById<TextView>(R.id.tv_product_name_title).apply {
            text = productSkuInfo?.productSkuName ?: ""
        }
        // price
        tvPrice = view.findViewById<TextView>(R.id.tv_price).apply {
            // A missing price shows as "¥ 0". The confirm label below uses the same fallback.
            text = "¥ ${productSkuInfo?.salePrice ?: 0}"
        }
        // confirm
        btnPayConfirm = view.findViewById<Button>(R.id.btn_pay_confirm).apply {
            text = "确认支付 ¥ ${productSkuInfo?.salePrice ?: 0}"
            setOnClickListener {
                // Only the two known channel names are handled here. A cached value matching
                // neither leaves no row selected, and confirm then starts nothing.
                when (curSelectedPayType) {
                    "WeChatPay" -> {
                        // Without the WeChat app, the QR-scan flow is used with sub-channel
                        // "wx_pub_qr". With the app, a WechatPayTaskImpl carries the purchase
                        // event data into the in-app flow.
                        if (!isWeChatAppInstalled) {
                            CNPaymentComponent.startScanQRCodePaymentProcess(
                                activity = activity,
                                inputData = payDetailsParams,
                                selectedSkuInfo = productSkuInfo,
                                payChannelTypeBean = PayChannelTypeBean(
                                    channelType = 13,
                                    channelName = "WeChatPay",
                                    subChannelCode = "wx_pub_qr"
                                ),
                                purchaseEventBean = XDGPurchaseEventParametersBean(
                                    purchaseOrderId = payDetailsParams?.gameOrderId,
                                    productID = payDetailsParams?.productId,
                                    purchaseMoneyAmount = StringUtils.toDouble(productSkuInfo?.salePrice),
                                    purchaseCurType = productSkuInfo?.currency,
                                    payType = "1"
                                ),
                                callback = callback
                            )
                        } else {
                            TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(
                                activity = activity,
                                mAbsPayTask = WechatPayTaskImpl().apply {
                                    setPurchaseEventParametersBean(
                                        ADPurchaseEventParamsBean(
                                            purchaseOrderId = payDetailsParams?.gameOrderId,
                                            productID = payDetailsParams?.productId,
                                            purchaseMoneyAmount = StringUtils.toDouble(productSkuInfo?.salePrice),
                                            purchaseCurType = productSkuInfo?.currency,
                                            payType = "1",
                                            productName = productSkuInfo?.productSkuName ?: "",
                                            "WeChatPay"
                                        )
                                    )
                                },
                                payDetailsParams = payDetailsParams,
                                productSkuInfo = productSkuInfo,
                                callback = callback
                            )
                        }

                        // The dialog closes once the flow has started. Results then reach the
                        // caller through the callback handed to that flow, not through this
                        // dialog.
                        dismissAllowingStateLoss()
                    }
                    "Alipay" -> {
                        // Mirrors the WeChat branch: the QR flow with "alipay_qr" when Alipay is
                        // missing, otherwise an AlipayTaskImpl passed to the in-app flow.
                        if (!isAlipayAppInstalled) {
                            CNPaymentComponent.startScanQRCodePaymentProcess(
                                activity = activity,
                                inputData = payDetailsParams,
                                selectedSkuInfo = productSkuInfo,
                                payChannelTypeBean = PayChannelTypeBean(
                                    channelType = 13,
                                    channelName = "Alipay",
                                    subChannelCode = "alipay_qr"
                                ),
                                purchaseEventBean = XDGPurchaseEventParametersBean(
                                    purchaseOrderId = payDetailsParams?.gameOrderId,
                                    productID = payDetailsParams?.productId,
                                    purchaseMoneyAmount = StringUtils.toDouble(productSkuInfo?.salePrice),
                                    purchaseCurType = productSkuInfo?.currency,
                                    payType = "1"
                                ),
                                callback = callback
                            )
                        } else {
                            TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(
                                activity = activity,
                                mAbsPayTask = AlipayTaskImpl().apply {
                                    setPurchaseEventParametersBean(
                                        ADPurchaseEventParamsBean(
                                            purchaseOrderId = payDetailsParams?.gameOrderId,
                                            productID = payDetailsParams?.productId,
                                            purchaseMoneyAmount = StringUtils.toDouble(productSkuInfo?.salePrice),
                                            purchaseCurType = productSkuInfo?.currency,
                                            payType = "1",
                                            productName = productSkuInfo?.productSkuName ?: "",
                                            "Alipay"
                                        )
                                    )
                                },
                                payDetailsParams = payDetailsParams,
                                productSkuInfo = productSkuInfo,
                                callback = callback
                            )
                        }

                        dismissAllowingStateLoss()
                    }
                }
            }
        }

        // Must be set before sizing, because updateDialogSizeByOrientation ends by calling
        // updatePayChannelView. That call marks the row that equals this value as selected.
        curSelectedPayType = LocalCacheManager.getLastUserSelectedPayType() ?: "WeChatPay"
        updateDialogSizeByOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Rebuilds the channel rows from scratch for the current orientation. It is called after every
     * resize, so it must leave the container in the same state however often it runs.
     */
    private fun updatePayChannelView() {
        // Clearing first keeps a second call, such as after rotation, from adding duplicate rows
        // and spacers.
        llPayChannelContainer?.removeAllViews()

        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llPayChannelContainer?.orientation = LinearLayout.HORIZONTAL
        } else {
            llPayChannelContainer?.orientation = LinearLayout.VERTICAL
        }

        // With two channels the container ends up with three children: row, Space, row.
        payChannelList.forEachIndexed { index, payChannel ->
            val payItemView =
                LayoutInflater.from(activity).inflate(R.layout.xdg_pay_item_cn_native_pay_channel, llPayChannelContainer, false)

            val ivPayChannelLogo = payItemView.findViewById<ImageView>(R.id.iv_pay_channel_logo)
            val tvPayChannelName = payItemView.findViewById<TextView>(R.id.tv_pay_channel_name)

            when (payChannel) {
                "WeChatPay" -> {
                    if (isWeChatAppInstalled) {
                        ivPayChannelLogo.setImageResource(R.drawable.icon_wxpay)
                        tvPayChannelName.text = "微信支付"
                    } else {
                        ivPayChannelLogo.setImageResource(R.drawable.icon_wechat_scan)
                        tvPayChannelName.text = "使用微信扫码"
                    }
                }

                "Alipay" -> {
                    if (isAlipayAppInstalled) {
                        ivPayChannelLogo.setImageResource(R.drawable.icon_alipay)
                        tvPayChannelName.text = "支付宝"
                    } else {
                        ivPayChannelLogo.setImageResource(R.drawable.icon_alipay_scan)
                        tvPayChannelName.text = "使用支付宝扫码"
                    }
                }
            }

            // The preselected row is logged as the chosen channel. When the app is missing, the
            // name gets a "_qr" suffix so the log matches the flow that confirm will start.
            if (payChannel == curSelectedPayType) {
                payItemView.isSelected = true
                if ("WeChatPay" == payChannel) {
                    PaymentLogger.getInstance()
                        .setPaymentProcessChooseChannel(if (isWeChatAppInstalled) payChannel else "WeChatPay_qr")
                } else if ("Alipay" == payChannel) {
                    PaymentLogger.getInstance()
                        .setPaymentProcessChooseChannel(if (isAlipayAppInstalled) payChannel else "Alipay_qr")
                }
            }

            payItemView.setOnClickListener {
                // Tapping the row that is already selected neither changes state nor logs again.
                if (it.isSelected) return@setOnClickListener
                llPayChannelContainer?.let { container ->
                    for (i in 0 until container.childCount) {
                        val child = container.getChildAt(i)
                        child.isSelected = child == it
                    }
                }
                curSelectedPayType = payChannel
                // Unlike the preselection above, a tap both sets the chosen channel and records a
                // change. Both use the "_qr" name when the app is missing.
                PaymentLogger.getInstance().apply {
                    if ("WeChatPay" == payChannel) {
                        if (!isWeChatAppInstalled) {
                            setPaymentProcessChooseChannel("WeChatPay_qr")
                            changePayChannel("WeChatPay_qr")
                        } else {
                            setPaymentProcessChooseChannel(payChannel)
                            changePayChannel(payChannel)
                        }
                    } else if ("Alipay" == payChannel) {
                        if (!isAlipayAppInstalled) {
                            setPaymentProcessChooseChannel("Alipay_qr")
                            changePayChannel("Alipay_qr")
                        } else {
                            setPaymentProcessChooseChannel(payChannel)
                            changePayChannel(payChannel)
                        }
                    }
                }
            }

            // Inflating with the container as parent and attach set to false gives the row layout
            // params from that container. The type checks guard the weight changes.
            payItemView.layoutParams.apply {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (this is LinearLayout.LayoutParams) {
                        // PayItem 平分宽度
                        width = 0
                        weight = 1f
                    }
                } else {
                    // PayItem 各占满一行
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    if (this is LinearLayout.LayoutParams) {
                        weight = 0f
                    }
                }
            }
            llPayChannelContainer?.addView(payItemView)
            // Spacers go only between rows, never after the last one. In a horizontal container
            // the 10dp square acts as a gap in width, in a vertical one as a gap in height.
            if (index != payChannelList.size - 1) {
                llPayChannelContainer?.addView(
                    Space(activity),
                    ViewGroup.LayoutParams(payChannelSpaceSize, payChannelSpaceSize)
                )
            }
        }
    }


    /**
     * The only place the callback is assigned. newInstance calls it right after setting the
     * arguments.
     */
    private fun setPaymentCallback(callback: XDGPaymentCallback<Any>?) {
        this.callback = callback
    }

    /** The retained dialog is only hidden here; its dismiss message would remove the fragment. */
    override fun onDestroyView() {
        dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    /**
     * This runs only when the host activity handles orientation changes itself. Otherwise the
     * retained fragment gets a new view and initView sizes it again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogSizeByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Landscape uses a fixed width and a height of min(screen height minus margin, cap). For
     * example, with a 100px margin and an 800px cap, a 1000px screen gives 800 and a 700px screen
     * gives 600. Portrait swaps the roles: width is min(screen width minus margin, cap) and height
     * is fixed.
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        llContentContainer?.layoutParams?.apply {
            if (isLandscape) {
                width = landscapeWid
                height = (Res.getScreenHeight(activity) - spaceSize4Screen).coerceAtMost(landscapeHei)
            } else {
                width = (Res.getScreenWidth(activity) - spaceSize4Screen).coerceAtMost(portraitWid)
                height = portraitHei
            }
        }?.let {
            llContentContainer?.layoutParams = it
        }
        (ivClose?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
            if (isLandscape) {
                removeRule(RelativeLayout.ALIGN_END)
                removeRule(RelativeLayout.ABOVE)
                llContentContainer?.id?.let { id ->
                    addRule(RelativeLayout.ALIGN_TOP, id)
                    addRule(RelativeLayout.END_OF, id)
                }
            } else {
                removeRule(RelativeLayout.ALIGN_TOP)
                removeRule(RelativeLayout.END_OF)
                llContentContainer?.id?.let { id ->
                    addRule(RelativeLayout.ALIGN_END, id)
                    addRule(RelativeLayout.ABOVE, id)
                }

            }
        }
        // Runs after the resize so the row container's direction and the row weights match the new
        // orientation.
        updatePayChannelView()
    }

    companion object {
        const val TAG = "DialogCNNativeChoosePay"
        private const val EXTRA_PAY_DETAILS_PARAMS = "extra_pay_details_params"
        private const val EXTRA_PRODUCT_SKU_INFO = "extra_product_sku_info"

        /**
         * The only factory shown. The SKU and order parameters travel in the arguments bundle,
         * while the callback is set directly on the instance.
         */
        @JvmStatic
        fun newInstance(
            params: PayDetailsParams,
            productSkuInfo: ProductSkuInfo,
            callback: XDGPaymentCallback<Any>?
        ): DialogCNNativeChoosePay {
            return DialogCNNativeChoosePay().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_PRODUCT_SKU_INFO, productSkuInfo)
                    putSerializable(EXTRA_PAY_DETAILS_PARAMS, params)
                }
                // The callback lives only in this field, not in the arguments bundle, so the
                // instance is retained and keeps it when the activity is recreated.
                @Suppress("DEPRECATION")
                retainInstance = true
                setPaymentCallback(callback)
            }
        }
    }

}
