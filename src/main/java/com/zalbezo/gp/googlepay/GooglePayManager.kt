/*
 * Runs in-app purchases through the Play Billing client for one activity. It checks for unconsumed
 * purchases, places an order through an SdkLauncher service, fetches product details, launches the
 * Play purchase screen, sends each finished purchase to that service for server checking, and
 * finally consumes the purchase token. Control moves in asynchronous steps: pay, payBack or prePay
 * query existing purchases, the service is handed this object as its callback, the product-details
 * callbacks launch the billing flow, and purchasesListener receives the outcome. The order id and
 * a 'currency$amount' pair travel inside the purchase's account and profile ids, and
 * handlePurchase and the replay path read them back. A shared-preferences flag, isGoogleRefund, is
 * written by the entry points and tells purchasesListener which path to take. initBillingClient
 * must run first, because every other method uses the lateinit billingClient.
 */
package com.zalbezo.gp.googlepay

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.googlepay.callback.ConsumeCallback
import com.zalbezo.gp.googlepay.callback.ExtendedPayInfo
import com.zalbezo.gp.googlepay.callback.LoginCallback
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener
import com.zalbezo.gp.google2.GooglePayment
import com.zalbezo.gp.google2.SdkLauncher
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

/**
 * Implements the callback interfaces so it can pass itself as the callback argument to every
 * payService call. The overrides further down are where those answers arrive. The constructor is
 * private, so the manager is obtained through the companion.
 */
class GooglePayManager private constructor(private val activity: Activity) : ExtendedPayInfo,
    OnRequestGoogleCallbackListener, ConsumeCallback,
    LoginCallback {
    /**
     * Created only in initBillingClient. Any method that touches it before that throws
     * UninitializedPropertyAccessException. Of the methods that access it inside a try, only those
     * whose access happens before any asynchronous step swallow that exception.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Places orders and checks or replays purchases. Each call gets this manager as its callback
     * receiver, so the results come back through the overridden interface methods below.
     */
    private var payService: SdkLauncher = GooglePayment()
    /**
     * Set by setGooglePayListener. notifyFailure and notifySuccess report to it, and they catch
     * the exception thrown if it was never set.
     */
    private lateinit var mOnGooglePayListener: OnGooglePayListener
    /**
     * Set only in pay. payBack calls its onclose directly when the sku is invalid, so that call
     * needs pay to have set it earlier.
     */
    private lateinit var mOnPayDialogListener: OnPayDialogListener
    /**
     * currency is read from the currency_code resource and sent to startExtendedPay. priceCurrencyCode
     * is the currency Play reports, and it is embedded in the purchase's profile id.
     */
    private var currency = ""
    /**
     * product, amount, cpOrderId and cText are filled by pay and forwarded to startExtendedPay.
     * amount is also set by payBack, and its product-details callbacks read it back from this
     * field when they launch.
     */
    private var product = ""
    private var sku = ""      //商品ID
    private var roleId = ""   //角色ID
    private var sdkUid = ""
    private var amount = ""   //商品金额
    private var cpOrderId = ""
    private var serverId = ""
    /**
     * Read from the zalbezo_id string resource at each entry point. In this class it appears only
     * in log lines.
     */
    private var gameId = ""

    /**
     * Extra text taken from PayParam.ctext. pay stores it, or an empty string when it is absent,
     * and forwards it to startExtendedPay.
     */
    private var cText = ""

    /**
     * Overwritten from Play's product details just before a launch, or from payBack's currency
     * argument. Both launch methods put it in front of the profile id. For example, 'USD' with
     * amount '6.99' gives 'USD$6.99'.
     */
    private var priceCurrencyCode: String = ""

    /**
     * Passed to startExtendedPay. consumeFlag marks an order placed while an unconsumed purchase of
     * another product exists, noConsumeFlag one placed with none.
     */
    private val noConsumeFlag = "0"
    private val consumeFlag = "1"

    /**
     * The private constructor reference is handed to SingletonHolder, so callers get the manager
     * through the companion by supplying an Activity. That Activity is kept in the activity field
     * and used for every toast, resource and billing call.
     */
    companion object : SingletonHolder<GooglePayManager, Activity>(::GooglePayManager)

    /**
     * 消耗onConsumeResponse回调接口
     */
    private val consumeListener = ConsumeResponseListener { billingResult: BillingResult,
                                                            _: String ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Consumption is the last step of every successful path, so this is where the overall
            // outcome reaches the listeners. OK means the token is spent and the item can be
            // bought again. Any other code reports failure and leaves the purchase unconsumed, so
            // the next purchase query finds it again.
            LogUtil.d("消费成功")
            notifySuccess()
        } else {
            LogUtil.d("返回")
            notifyFailure()
        }
    }


    /**
     * 购买结果更新回调接口
     */
    private val purchasesListener =
        PurchasesUpdatedListener { billingResult: BillingResult,
                                   purchases: List<Purchase>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                // Play delivers every purchase update from this client here, including those
                // started by pay and payBack. An OK code with a null list is not treated as
                // success: it falls through to the last branch and reports failure.
                LogUtil.d("正常购买成功")
                for (purchase in purchases) {
                    LogUtil.d("正常购买成功" + purchase.isAcknowledged)
                    // The flag was written by the entry point that started the flow: pay and
                    // prePay store '0', payBack stores '1'. A missing value reads as '0', so the
                    // normal path is the default.
                    val isGoogleRefund =
                        SpUtils.getSpValue(activity, "isGoogleRefund", "0").toString()
                    LogUtil.d("isGoogleRefund:$isGoogleRefund")
                    if (isGoogleRefund == "0") {
                        // On the normal path an unacknowledged purchase is acknowledged first. The
                        // acknowledge result is only logged, and handlePurchase runs at once
                        // without waiting for it.
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult: BillingResult ->
                                LogUtil.d(
                                    "billingResult" + billingResult.responseCode
                                )
                            }
                        }
                        // handlePurchase reads the order id and the currency/amount pair back out
                        // of this purchase's identifiers and sends them on for checking.
                        handlePurchase(purchase)
                    } else {
                        // On the replay path the purchase is not acknowledged here. Its account
                        // id, which the launch step filled with the order id, is sent together
                        // with the token to startLogin.
                        val accountIdentifiers = purchase.accountIdentifiers
                        val receiptToken = purchase.purchaseToken
                        val orderId = accountIdentifiers!!.obfuscatedAccountId.toString()
                        LogUtil.d("googlePayBack purchase:$purchase")
                        LogUtil.d("googlePayBack purchaseToken:$receiptToken")
                        LogUtil.d("googlePayBack orderId:$orderId")
                        payService.startLogin(
                            activity,
                            orderId,
                            purchase.packageName,
                            receiptToken,
                            this
                        )
                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // A cancel and any other error both close the dialog through notifyFailure. Only
                // the log text differs.
                LogUtil.d("用户取消")
                notifyFailure()
            } else {
                // Handle any other error codes.
                LogUtil.d("其他")
                notifyFailure()
            }
        }

    /**
     * Must be set before any result arrives, since every success and failure notification goes to
     * this listener.
     */
    fun setGooglePayListener(onGooglePayListener: OnGooglePayListener) {
        mOnGooglePayListener = onGooglePayListener
    }

    /**
     * 初始化并建立连接
     */
    fun initBillingClient() {
        LogUtil.d("GooglePay init")
        // Pending purchases are enabled on the builder, and purchasesListener is attached, so
        // every purchase update from this client reaches that listener.
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(purchasesListener)
            .build()
        // Connecting is asynchronous. isReady stays false until setup finishes, so an entry point
        // called straight after init can find the client not ready and stop in its not-ready
        // branch.
        if (!billingClient.isReady) {
            val billingClientStateListener = GooglePayManagerBillingListener()
            billingClient.startConnection(billingClientStateListener)
        }
    }

    /**
     * 查询已购买的同一商品并进行校验
     * @param payParam
     */
    fun prePay(
        payParam: PayParam
    ) {
        if (payParam.ctext == null) {
            cText = ""
        }
        // Only the identifiers that startSubscribe needs are stored. amount, currency, product and
        // cpOrderId keep whatever an earlier call left in them.
        gameId = activity.getString(R.string.zalbezo_id)
        roleId = payParam.roleid
        sdkUid = payParam.sdkuid
        serverId = payParam.serverId
        sku = payParam.googleSku
        LogUtil.d("GooglePrePay sku: $sku")
        LogUtil.d("GooglePrePay gameId: ${gameId}roleId:$roleId sdkUid:$sdkUid serverId:$serverId")
        // An sku of '0' is rejected the same way as an empty one. Unlike pay, no dialog listener
        // is closed here; only a toast is shown.
        if (StringUtils.isNullOrEmpty(sku) || sku == "0") {
            LogUtil.d("sku不能为0或空")
            activity.toastShort("sku不能为0或空")
            return
        }
        if (billingClient.isReady) {
            LogUtil.d("GooglePrePay Begin～")
            LogUtil.d("BillingClient 准备好开始支付")
            // Marks the normal path, so a purchase update arriving later is acknowledged and
            // checked through handlePurchase.
            SpUtils.putSpValue(activity, "isGoogleRefund", "0")
            //支付流程
            val billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_MESSAGING)
            // The IN_APP_MESSAGING support check gates the whole query. If that feature is not
            // reported as supported, nothing further happens and no listener is called.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val pluralSkuDetailsParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                billingClient.queryPurchasesAsync(pluralSkuDetailsParams)
                { _: BillingResult,
                  queryPurchases: List<Purchase?> ->
                    LogUtil.d("queryPurchasesAsync消耗商品数量:" + queryPurchases.size)
                    if (queryPurchases.size > 0) {
                        for (purchase in queryPurchases) {
                            LogUtil.d("purchase.skus:" + purchase!!.products[0])
                            // Only the first product of each unconsumed in-app purchase is
                            // compared with sku. A match goes to startSubscribe with that
                            // purchase's package, product and token. Purchases of other products,
                            // and an empty list, lead to no call, and no new order is placed in
                            // any case.
                            if (purchase.products[0] == sku) {
                                //未消耗该商品，进行消耗
                                payService.startSubscribe(
                                    activity,
                                    sdkUid,
                                    serverId,
                                    roleId,
                                    purchase.packageName,
                                    purchase.products[0],
                                    purchase.purchaseToken,
                                    this
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // Unlike pay, a client that is not ready gets only a log entry. There is no toast and
            // no listener call.
            LogUtil.d("BillingClient 还没有准备好支付")
        }
    }

    /**
     * 补单
     * @param sku
     */
    fun payBack(
        serverId: String,
        roleId: String,
        sdkUid: String,
        sku: String,
        orderId: String,
        amount: String,
        currency: String
    ) {
        // Replays an order for sku. Unlike pay, it reads no currency resource: the caller's
        // currency goes straight into priceCurrencyCode, and the legacy launch path then uses it
        // unchanged in the profile id.
        gameId = activity.getString(R.string.zalbezo_id)
        this.roleId = roleId
        this.sdkUid = sdkUid
        this.serverId = serverId
        this.sku = sku
        this.amount = amount
        this.priceCurrencyCode = currency
        LogUtil.d("GooglePayBack sku: $sku")
        LogUtil.d("GooglePayBack gameId: ${gameId}roleId:$roleId sdkUid:$sdkUid serverId:$serverId")
        LogUtil.d(
            "GooglePayBack cpOrderId:$cpOrderId amount:$amount product:$product" +
                    "coin:${this.currency}" + "cText:$cText"
        )
        if (StringUtils.isNullOrEmpty(sku) || sku == "0") {
            mOnPayDialogListener.onclose()
            LogUtil.d("sku不能为0或空")
            activity.toastShort("sku不能为0或空")
            return
        }
        //支付流程
        val billingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_MESSAGING)
        if (billingClient.isReady) {
            LogUtil.d("GooglePay Begin～")
            LogUtil.d("BillingClient 准备好开始支付")
            // Marks the replay path, so the next purchase update goes to startLogin instead of
            // being acknowledged and passed to handlePurchase.
            SpUtils.putSpValue(activity, "isGoogleRefund", "1")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val pluralSkuDetailsParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                billingClient.queryPurchasesAsync(pluralSkuDetailsParams)
                { _: BillingResult,
                  queryPurchases: List<Purchase?> ->

                    if (queryPurchases.size > 0) {
                        LogUtil.d("queryPurchasesAsync消耗商品数量:" + queryPurchases.size)
                        for (purchase in queryPurchases) {
                            LogUtil.d("purchase.skus:" + purchase!!.products)
                            LogUtil.d(purchase.products[0])
                            // An existing unconsumed purchase of the same sku is not bought again.
                            // Its account id, which is the order id written at launch, and its
                            // token go to startLogin.
                            if (purchase.products[0] == sku) {
                                //未消耗该商品，进行消耗
                                val accountIdentifiers = purchase.accountIdentifiers
                                val purchaseToken = purchase.purchaseToken
                                val purchaseOrderId = accountIdentifiers!!.obfuscatedAccountId.toString()
                                LogUtil.d("googlePayBack purchase:$purchase")
                                LogUtil.d("googlePayBack purchaseToken:$purchaseToken")
                                LogUtil.d("googlePayBack orderId:$purchaseOrderId")
                                payService.startLogin(
                                    activity,
                                    purchaseOrderId,
                                    purchase.packageName,
                                    purchaseToken,
                                    this
                                )
                            } else {
                                // Each purchase of another product starts a new launch for sku.
                                // Two unrelated unconsumed purchases therefore lead to two
                                // queryProductForPay calls for the same orderId.
                                queryProductForPay(sku, BillingClient.ProductType.INAPP, orderId)
                            }
                        }
                        // Returning here means the call below runs only when the purchase list is
                        // empty.
                        return@queryPurchasesAsync
                    }
                    queryProductForPay(sku, BillingClient.ProductType.INAPP, orderId)
                }
            }
        } else {
            LogUtil.d("BillingClient 还没有准备好支付")
            activity.toastShort(
                activity.getString(R.string.google_pay_error_text) + billingResult.responseCode
            )
        }
    }

    /**
     * Sku to ProductDetails
     */
    fun queryProductForPay(sku: String, skuType: String, cpOrderId: String) {
        // Picks the details API by feature support. FEATURE_NOT_SUPPORTED falls back to
        // querySkuDetailsAsync, OK uses queryProductDetailsAsync, and any other code fails at once
        // with notifyFailure and a toast. Both callbacks launch with the amount field set by
        // payBack, not with a parameter.
        val billingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                LogUtil.d("BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED")
                val skuList = arrayListOf<String>()
                skuList.add(sku)
                val paramsBuilder = SkuDetailsParams.newBuilder()
                paramsBuilder.setSkusList(skuList).setType(skuType)
                billingClient.querySkuDetailsAsync(paramsBuilder.build())
                { querySkuBillingResult: BillingResult,
                  skuDetailsList: List<SkuDetails>? ->
                    onSkuDetailsQueried(
                        this, cpOrderId,
                        querySkuBillingResult, skuDetailsList
                    )
                }
            }

            BillingClient.BillingResponseCode.OK -> {
                LogUtil.d("BillingClient.BillingResponseCode.OK")
                LogUtil.d("skuType:$skuType")
                val productList = arrayListOf<QueryProductDetailsParams.Product>()
                // This is a one-product query. Only the first entry of the result is used at
                // launch.
                val product: QueryProductDetailsParams.Product =
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(skuType)
                        .build()
                productList.add(product)
                val queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build()
                billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams
                )
                { productDetailsResult: BillingResult,
                  productDetailsList: List<ProductDetails> ->
                    onPayProductDetailsQueried(
                        this,
                        cpOrderId,
                        productDetailsResult,
                        productDetailsList
                    )
                }
            }

            else -> {
                notifyFailure()
                LogUtil.d("启动支付失败")
                activity.toastShort(
                    "BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + billingResult.responseCode
                )
            }
        }
    }

    /**
     * 补单时商品详情查询结果，用订单金额拉起支付
     */
    private fun onPayProductDetailsQueried(
        manager: GooglePayManager,
        cpOrderId: String,
        productDetailsResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
        // Play's currency for the product replaces priceCurrencyCode and is saved under
        // google_price_currency_code before the launch. The profile id therefore carries Play's
        // currency; for example, amount '5.49' with Play's 'EUR' gives 'EUR$5.49'.
        if (productDetailsResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (productDetailsList.size > 0) {
                manager.priceCurrencyCode =
                    productDetailsList[0].oneTimePurchaseOfferDetails!!.priceCurrencyCode
                LogUtil.d("priceCurrencyCode:" + manager.priceCurrencyCode)
                SpUtils.putSpValue(manager.activity, "google_price_currency_code", manager.priceCurrencyCode)
                // launchBillingFlow is called from the UI thread, as the Play Billing library
                // expects when it starts its purchase screen over the activity.
                manager.activity.runOnUiThread {
                    manager.launchProductBillingFlow(cpOrderId, productDetailsList, manager.amount)
                }
            } else {
                manager.notifyFailure()
                LogUtil.d("未找到对应商品，请联系客服")
                manager.activity.toastShort(manager.activity.getString(R.string.sku_not_found_text))
            }
        } else {
            manager.notifyFailure()
            LogUtil.d("启动支付失败")
            manager.activity.toastShort(
                "BillingFlowError:" + manager.activity.getString(R.string.google_pay_error_text) + productDetailsResult.responseCode
            )
        }
    }

    /**
     * 补单时旧版商品详情查询结果，用订单金额拉起支付
     */
    private fun onSkuDetailsQueried(
        manager: GooglePayManager,
        cpOrderId: String,
        querySkuBillingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
        // Unlike the product path, this neither refreshes priceCurrencyCode nor posts the launch
        // to the UI thread. The profile id therefore carries the currency that was given to
        // payBack.
        if (querySkuBillingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            if (skuDetailsList.size > 0) {
                manager.launchSkuBillingFlow(cpOrderId, skuDetailsList, manager.amount)
            } else {
                manager.notifyFailure()
                LogUtil.d("未找到对应商品，请联系客服")
                manager.activity.toastShort(manager.activity.getString(R.string.sku_not_found_text))
            }
        } else {
            manager.notifyFailure()
            LogUtil.d("启动支付失败")
            manager.activity.toastShort(
                "BillingFlowError:" + manager.activity.getString(R.string.google_pay_error_text) + querySkuBillingResult.responseCode
            )
        }
    }

    /**
     * 用ProductDetails拉起谷歌支付
     */
    private fun launchProductBillingFlow(
        orderId: String,
        productDetailsList: List<ProductDetails>,
        amount: String
    ) {
        LogUtil.d("orderId $orderId")
        // Only the first details entry is launched. The account id carries the order id and the
        // profile id carries 'currency$amount'; handlePurchase and the replay branch of
        // purchasesListener read both back from the finished purchase.
        val productDetails = productDetailsList[0]
        val productDetailsParamsList = arrayListOf<BillingFlowParams.ProductDetailsParams>()
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build()
        productDetailsParamsList.add(productDetailsParams)
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(orderId)
            .setObfuscatedProfileId(priceCurrencyCode + "\$" + amount)
            .build()
        // The synchronous launch result is only logged. What the user does on the purchase screen
        // arrives later in purchasesListener.
        val launchResult = billingClient.launchBillingFlow(activity, flowParams)
        LogUtil.d("billingResult responseCode:" + launchResult.responseCode)
        LogUtil.d("billingResult debugMessage:" + launchResult.debugMessage)
        LogUtil.d("billingResult priceCurrencyCode:$priceCurrencyCode")
    }

    /**
     * 用SkuDetails拉起谷歌支付
     */
    private fun launchSkuBillingFlow(
        orderId: String,
        skuDetailsList: List<SkuDetails>,
        amount: String
    ) {
        LogUtil.d("orderId $orderId")
        // Builds the same identifiers as the product launch, but from legacy SkuDetails.
        // priceCurrencyCode must already hold the intended currency, because this method does not
        // read it from the details.
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetailsList[0])
            .setObfuscatedAccountId(orderId)
            .setObfuscatedProfileId(priceCurrencyCode + "\$" + amount)
            .build()
        val launchResult = billingClient.launchBillingFlow(activity, flowParams)
        LogUtil.d("billingResult responseCode:" + launchResult.responseCode)
        LogUtil.d("billingResult debugMessage:" + launchResult.debugMessage)
        LogUtil.d("billingResult priceCurrencyCode:$priceCurrencyCode")
    }

    /**
     * 进行支付的接口
     * @param payParam
     */
    fun pay(
        payParam: PayParam, onPayDialogListener: OnPayDialogListener
    ) {
        // Entry point for a new purchase. Each value is copied into a field first, because the
        // asynchronous query callback and startExtendedPay read those fields rather than payParam.
        if (payParam.ctext == null) {
            cText = ""
        }
        mOnPayDialogListener = onPayDialogListener
        gameId = activity.getString(R.string.zalbezo_id)
        // This currency comes from the currency_code resource, not from Play. Play's own code is
        // fetched later into priceCurrencyCode.
        currency = activity.getString(R.string.currency_code)
        product = payParam.product
        roleId = payParam.roleid
        sdkUid = payParam.sdkuid
        amount = payParam.amount
        cpOrderId = payParam.cpOrderId
        serverId = payParam.serverId
        cText = payParam.ctext ?: ""
        sku = payParam.googleSku
        LogUtil.d("GooglePay sku: $sku")
        LogUtil.d(
            "GooglePay gameId: ${gameId}roleId:$roleId sdkUid:$sdkUid" +
                    " serverId:$serverId"
        )
        LogUtil.d(
            "GooglePay cpOrderId:$cpOrderId amount:$amount product:$product" +
                    "coin:${currency}cText:$cText"
        )
        // 参数校验
        if (StringUtils.isNullOrEmpty(sku) || sku == "0") {
            // Invalid input closes the dialog directly instead of going through notifyFailure, so
            // the pay listener gets no onFaile for it.
            mOnPayDialogListener.onclose()
            LogUtil.d("sku不能为0或空")
            activity.toastShort("sku不能为0或空")
            return
        }
        // All five identifiers must be non-empty. amount is only checked for emptiness; it is not
        // parsed as a number here.
        if (StringUtils.isNullOrEmpty(roleId) || StringUtils.isNullOrEmpty(sdkUid)
            || StringUtils.isNullOrEmpty(serverId)
            || StringUtils.isNullOrEmpty(cpOrderId) || StringUtils.isNullOrEmpty(amount)
        ) {
            mOnPayDialogListener.onclose()
            LogUtil.d("请检查参数类型是否正确")
            activity.toastShort("请检查参数类型是否正确")
            return
        }
        val billingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_MESSAGING)
        if (billingClient.isReady) {
            LogUtil.d("GooglePay Begin～")
            LogUtil.d("BillingClient 准备好开始支付")
            // Marks the normal path for purchasesListener before any order is placed.
            SpUtils.putSpValue(activity, "isGoogleRefund", "0")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val pluralSkuDetailsParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                billingClient.queryPurchasesAsync(pluralSkuDetailsParams)
                { _: BillingResult,
                  queryPurchases: List<Purchase?> ->
                    if (queryPurchases.size > 0) {
                        LogUtil.d("queryPurchasesAsync消耗商品数量:" + queryPurchases.size)
                        for (purchase in queryPurchases) {
                            LogUtil.d("purchase.skus:" + purchase!!.products)
                            LogUtil.d(purchase.products[0])
                            // A leftover purchase of the same sku is checked and then consumed
                            // through handlePurchase instead of being bought again. This branch
                            // places no new order.
                            if (purchase.products[0] == sku) {
                                //未消耗该商品，进行消耗
                                LogUtil.d("有未消耗的订单，进行消耗")
                                handlePurchase(purchase)
                            } else {
                                LogUtil.d("有未消耗的订单，进行新的订单支付")
                                // A leftover purchase of another product does not block the order:
                                // a new one is placed with consumeFlag. This happens once for each
                                // such purchase, so two leftovers give two startExtendedPay calls.
                                payService.startExtendedPay(
                                    activity, sdkUid, serverId, roleId,
                                    cpOrderId, sku, product, amount, currency,
                                    cText, BillingClient.ProductType.INAPP, consumeFlag, this
                                )
                            }
                        }
                    } else {
                        LogUtil.d("没有未消耗的订单，进行新的订单支付")
                        // With no leftover purchases, the order is placed with noConsumeFlag.
                        payService.startExtendedPay(
                            activity, sdkUid, serverId, roleId,
                            cpOrderId, sku, product, amount, currency,
                            cText, BillingClient.ProductType.INAPP, noConsumeFlag, this
                        )
                    }
                }
            } else {
                // Reached when IN_APP_MESSAGING is not reported as supported. The toast shows that
                // response code.
                LogUtil.d("BillingClient 还没有准备好支付")
                activity.toastShort(
                    activity.getString(R.string.google_pay_error_text) + billingResult.responseCode
                )
            }
        } else {
            LogUtil.d("BillingClient 还没有准备好支付")
            activity.toastShort(
                activity.getString(R.string.google_pay_error_text) + billingResult.responseCode
            )
        }
    }

    /**
     * Sku to ProductDetails
     */
    override fun onRequestGoogleOrderResult(
        orderId: String, sku: String, amount: String,
        skuType: String, isConsumeOrder: String
    ) {
        // Receives the created order through OnRequestGoogleCallbackListener. The orderId and
        // amount given here are passed to the launch, so this amount, not the field, ends up in
        // the profile id.
        try {
            val billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    LogUtil.d("BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED")
                    val skuList = arrayListOf<String>()
                    skuList.add(sku)
                    val paramsBuilder = SkuDetailsParams.newBuilder()
                    paramsBuilder.setSkusList(skuList).setType(skuType)
                    billingClient.querySkuDetailsAsync(paramsBuilder.build())
                    { querySkuBillingResult: BillingResult,
                      skuDetailsList: List<SkuDetails>? ->
                        onPaySkuFlowQueried(
                            this, billingResult,
                            orderId, amount,
                            querySkuBillingResult,
                            skuDetailsList
                        )
                    }
                }

                BillingClient.BillingResponseCode.OK -> {
                    LogUtil.d("BillingClient.BillingResponseCode.OK")
                    LogUtil.d("skuType:$skuType")
                    val productList = arrayListOf<QueryProductDetailsParams.Product>()
                    val product: QueryProductDetailsParams.Product =
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(skuType)
                            .build()
                    productList.add(product)
                    val queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build()
                    billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams
                    )
                    { productDetailsResult: BillingResult,
                      productDetailsList: List<ProductDetails> ->
                        onPayProductFlowQueried(
                            this,
                            billingResult,
                            orderId,
                            amount,
                            productDetailsResult,
                            productDetailsList
                        )
                    }
                }

                else -> {
                    notifyFailure()
                    LogUtil.d("启动支付失败")
                    activity.toastShort(
                        "BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + billingResult.responseCode
                    )
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown while setting up the query are only printed. Nothing is reported
            // to the listeners.
            e.printStackTrace()
        }
    }

    /**
     * 下单后商品详情查询结果，拉起支付
     */
    private fun onPayProductFlowQueried(
        manager: GooglePayManager,
        billingResult: BillingResult,
        orderId: String,
        amount: String,
        productDetailsResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
        // Follows the same steps as onPayProductDetailsQueried, except that orderId and amount
        // come from the created order rather than from payBack's fields.
        if (productDetailsResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (productDetailsList.size > 0) {
                manager.priceCurrencyCode =
                    productDetailsList[0].oneTimePurchaseOfferDetails!!.priceCurrencyCode
                LogUtil.d("priceCurrencyCode:" + manager.priceCurrencyCode)
                SpUtils.putSpValue(manager.activity, "google_price_currency_code", manager.priceCurrencyCode)
                manager.activity.runOnUiThread {
                    manager.launchProductBillingFlow(orderId, productDetailsList, amount)
                }
            } else {
                manager.notifyFailure()
                LogUtil.d("未找到对应商品，请联系客服")
                manager.activity.toastShort(manager.activity.getString(R.string.sku_not_found_text))
            }
        } else {
            manager.notifyFailure()
            LogUtil.d("启动支付失败")
            manager.activity.toastShort(
                "BillingFlowError:" + manager.activity.getString(R.string.google_pay_error_text) + productDetailsResult.responseCode
            )
        }
    }

    /**
     * 下单后旧版商品详情查询结果，拉起支付
     */
    private fun onPaySkuFlowQueried(
        manager: GooglePayManager,
        billingResult: BillingResult,
        orderId: String,
        amount: String,
        querySkuBillingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
        // Unlike the legacy payBack path, this one copies Play's currency into priceCurrencyCode,
        // saves it, and posts the launch to the UI thread.
        if (querySkuBillingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null && skuDetailsList.size > 0) {
                manager.priceCurrencyCode = skuDetailsList[0].priceCurrencyCode
                LogUtil.d("priceCurrencyCode:" + manager.priceCurrencyCode)
                SpUtils.putSpValue(manager.activity, "google_price_currency_code", manager.priceCurrencyCode)
                manager.activity.runOnUiThread {
                    manager.launchSkuBillingFlow(orderId, skuDetailsList, amount)
                }
            } else {
                manager.notifyFailure()
                LogUtil.d("未找到对应商品，请联系客服")
                manager.activity.toastShort(manager.activity.getString(R.string.sku_not_found_text))
            }
        } else {
            manager.notifyFailure()
            LogUtil.d("启动支付失败")
            manager.activity.toastShort(
                "BillingFlowError:" + manager.activity.getString(R.string.google_pay_error_text) + querySkuBillingResult.responseCode
            )
        }
    }

    /**
     * 上传订单时发送错误的回调接口
     * @param error
     */
    override fun onRequestGoogleOrderError(error: String) {
        // The error text from order creation is shown as it is, after the listeners are told of
        // the failure.
        notifyFailure()
        activity.toastShort(error)
    }

    /**
     * Consumes the token handed back to it. consumeListener then reports success or failure to the
     * listeners.
     */
    override fun onRequestConsumeCallbackResult(receiptToken: String) {
        LogUtil.d("开始消费预注册奖励")
        val params =
            ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
        billingClient.consumeAsync(params, consumeListener)
    }

    /**
     * 支付失败回调接口
     * @param error
     */
    override fun onRequestConsumeCallbackError(error: String) {
        notifyFailure()
        activity.toastShort(error)
    }

    override fun onRequestGoogleCallbackResult(receiptToken: String, payAccount: String) {
        try {
            //是否开启客户端AF打点
            val isOpenAF = SpUtils.getSpValue(activity, "af_report_topup", "0")
            if (isOpenAF == "1") {
                LogUtil.d("开启客户端AF打点")
                LaunchMonitor.getInstance(activity).payAfTrack(payAccount)
            }
            // payTrack, the success toast and the consume all run on the UI thread. payTrack uses
            // the currency_code resource, not priceCurrencyCode. The toast appears before
            // consumption finishes; consumeListener reports the final outcome later.
            activity.runOnUiThread {
                val instance = LaunchMonitor.getInstance(activity)
                instance.payTrack(activity.getString(R.string.currency_code), payAccount)
                activity.toastShort(activity.getString(R.string.payment_successful_text))
                LogUtil.d("开始消费谷歌支付")
                val params =
                    ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
                billingClient.consumeAsync(params, consumeListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 失败回调
     */
    override fun onRequestGoogleCallbackError(receiptToken: String, code: String) {
        // notifyFailure runs first for every code. Codes 409 and 466 also consume the token, so
        // consumeListener then calls notifySuccess or notifyFailure a second time. Any other code
        // leaves the purchase unconsumed, and the next pay or payBack query finds it again.
        notifyFailure()
        if (code == "409") {
            LogUtil.d("服务端已加过元宝")
            activity.toastShort(activity.getString(R.string.payment_fail_text) + ":409")
            val params =
                ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
            billingClient.consumeAsync(params, consumeListener)
        } else if (code == "466") {
            LogUtil.d("黑名单支付失败")
            val params =
                ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
            activity.toastShort(activity.getString(R.string.payment_fail_text) + ":466")
            billingClient.consumeAsync(params, consumeListener)
        } else {
            activity.toastShort(activity.getString(R.string.payment_fail_text) + ":$code")
        }
    }

    /**
     * Success result of LoginCallback. The token is consumed, and consumeListener reports the
     * outcome.
     */
    override fun onRequestLoginCallbackResult(receiptToken: String) {
        LogUtil.d("开始消费")
        val params =
            ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
        billingClient.consumeAsync(params, consumeListener)
    }

    /**
     * The raw code is shown as the toast text. Only 409 also consumes the token, and that
     * consumption then reports a second outcome through consumeListener.
     */
    override fun onRequestLoginCallbackError(receiptToken: String, code: String) {
        notifyFailure()
        activity.toastShort(code)
        if (code == "409") {
            LogUtil.d("服务端已加过元宝")
            val params =
                ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
            billingClient.consumeAsync(params, consumeListener)
        }
    }

    /**
     * 支付失败
     */
    fun notifyFailure() {
        // Both listeners share one try. If the pay listener was never set, the exception also
        // skips onclose, so the dialog is not closed from here.
        try {
            mOnGooglePayListener.onFaile()
            mOnPayDialogListener.onclose()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 支付成功
     */
    fun notifySuccess() {
        // Same shape as notifyFailure: an unset pay listener also skips closing the dialog.
        try {
            mOnGooglePayListener.onSuccess()
            mOnPayDialogListener.onclose()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 进行服务端的校验
     */
    fun handlePurchase(purchase: Purchase) {
        // Expects the identifiers written at launch: the account id is the order id and the
        // profile id is 'currency$amount'. For 'USD$6.99' the split gives ['USD','6.99'].
        // payCurrency is then 'USD', payAccount is '6.99', and payAccountRegion is whatever
        // StringUtils.getCurrencyCode returns for 'USD'.
        LogUtil.d("Google Pay CallBack purchase:$purchase")
        val accountIdentifiers = purchase.accountIdentifiers
        val orderId = accountIdentifiers!!.obfuscatedAccountId.toString()
        // The '$' is escaped because a bare '$' in a regex means end of input. dropLastWhile
        // removes trailing empty pieces from the split.
        val split = accountIdentifiers.obfuscatedProfileId!!.split("\\$".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        val packageName = purchase.packageName
        val receiptToken = purchase.purchaseToken
        val payAccountRegion = StringUtils.getCurrencyCode(split[0])
        val payAccount = split[1]
        val payCurrency = "${split[0]}"
        LogUtil.d("Google Pay CallBack Result")
        LogUtil.d("Google Pay CallBack receiptToken:$receiptToken")
        LogUtil.d("Google Pay CallBack orderId:$orderId")
        LogUtil.d("Google Pay CallBack payAccountRegion:$payAccountRegion")
        LogUtil.d("Google Pay CallBack payAccount:$payAccount")
        LogUtil.d("Google Pay CallBack payCurrency:$payCurrency")
        // The order id, package, token and parsed values go to startPay, with this manager as the
        // callback receiver.
        payService.startPay(
            activity, orderId,
            packageName, receiptToken, payAccountRegion,
            payAccount, payCurrency, this
        )
    }

    /**
     * 支持客户端多币种扩展
     */
    fun querySkuDetailsWithCurrency(
        skuList: ArrayList<String>,
        currencyCode: String, onMoreSkuDetailsListener: OnMoreSkuDetailsListener
    ) {
        try {
            // Always uses the legacy SkuDetails query, whatever PRODUCT_DETAILS support is, and
            // ignores the result code.
            val paramsBuilder = SkuDetailsParams.newBuilder()
            paramsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            billingClient.querySkuDetailsAsync(paramsBuilder.build())
            { _: BillingResult, skuDetailsList: List<SkuDetails>? ->
                LogUtil.d("queryMoreSkuDetailsAsync:$skuDetailsList")
                if (skuDetailsList!!.size > 0) {
                    // Only the first item's currency is compared with currencyCode. On a mismatch
                    // the listener receives null. On an empty list the listener is never called.
                    if (skuDetailsList[0].priceCurrencyCode == currencyCode) {
                        onMoreSkuDetailsListener.querySuccess(skuDetailsList)
                    } else {
                        onMoreSkuDetailsListener.querySuccess(null)
                    }
                } else {
                    LogUtil.d("queryMoreSkuDetailsAsync: sku is null")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 多条sku批量查询
     */
    fun querySkuDetails(
        skuList: ArrayList<String>,
        onMoreSkuDetailsListener: OnMoreSkuDetailsListener
    ) {
        // The list is passed on unfiltered, whatever the result code. The listener can therefore
        // receive null or an empty list.
        try {
            val paramsBuilder = SkuDetailsParams.newBuilder()
            paramsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            billingClient.querySkuDetailsAsync(paramsBuilder.build())
            { _: BillingResult, skuDetailsList: List<SkuDetails>? ->
                LogUtil.d("queryMoreSkuDetailsAsync:$skuDetailsList")
                onMoreSkuDetailsListener.querySuccess(skuDetailsList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 查询sku价格
     * @param sku
     */
    fun querySkuPrice(sku: String, onSkuDetailsListener: OnSkuDetailsListener) {
        // Makes the same feature-based choice as queryProductForPay. Any other code only shows a
        // toast, and the listener is never called.
        try {
            val billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    LogUtil.d("BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED")
                    val skuList = arrayListOf<String>()
                    skuList.add(sku)
                    val paramsBuilder = SkuDetailsParams.newBuilder()
                    paramsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                    billingClient.querySkuDetailsAsync(paramsBuilder.build())
                    { querySkuBillingResult: BillingResult,
                      skuDetailsList: List<SkuDetails>? ->
                        onSkuPriceFallbackQueried(
                            onSkuDetailsListener,
                            this,
                            billingResult,
                            querySkuBillingResult,
                            skuDetailsList
                        )
                    }
                }

                BillingClient.BillingResponseCode.OK -> {
                    val productList = arrayListOf<QueryProductDetailsParams.Product>()
                    val product: QueryProductDetailsParams.Product =
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    productList.add(product)
                    val queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build()
                    billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams
                    )
                    { productDetailsResult: BillingResult,
                      productDetailsList: List<ProductDetails> ->
                        onSkuPriceQueried(
                            onSkuDetailsListener,
                            this,
                            billingResult,
                            productDetailsResult,
                            productDetailsList
                        )
                    }
                }

                else -> {
                    activity.toastShort(
                        "querySkuDetailsAsyncError:${billingResult.responseCode}"
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 商品详情查询结果，返回格式化价格
     */
    private fun onSkuPriceQueried(
        onSkuDetailsListener: OnSkuDetailsListener,
        manager: GooglePayManager,
        billingResult: BillingResult,
        productDetailsResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
        // formattedPrice is the display string Play returns for the one-time offer. A failed query
        // only shows a toast, and the listener is not called.
        if (productDetailsResult.responseCode == BillingClient.BillingResponseCode.OK) {
            LogUtil.d("BillingClient.BillingResponseCode.OK")
            // An unknown sku gives an empty list: the listener is not called.
            if (productDetailsList.isEmpty()) {
                manager.activity.toastShort(manager.activity.getString(R.string.sku_not_found_text))
                return
            }
            // The first entry of an in-app product carries its one-time offer details.
            val formattedPrice =
                productDetailsList[0].oneTimePurchaseOfferDetails!!.formattedPrice
            LogUtil.d("querySkuDetailsAsync price$formattedPrice")
            onSkuDetailsListener.onSuccess(formattedPrice)
        } else {
            manager.activity.toastShort("querySkuDetailsAsyncError:" + productDetailsResult.responseCode)
        }
    }

    /**
     * 旧版商品详情查询结果，返回价格
     */
    private fun onSkuPriceFallbackQueried(
        onSkuDetailsListener: OnSkuDetailsListener,
        manager: GooglePayManager,
        billingResult: BillingResult,
        querySkuBillingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
        // Unlike the product path, this reads SkuDetails.price, the price text from the legacy
        // API. A failed query also only shows a toast.
        if (querySkuBillingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // With a null list this passes the text "null" to the listener.
            if (skuDetailsList?.isEmpty() == true) {
                manager.activity.toastShort(manager.activity.getString(R.string.sku_not_found_text))
                return
            }
            val price = skuDetailsList?.get(0)?.price.toString()
            LogUtil.d("querySkuDetailsAsync price$price")
            onSkuDetailsListener.onSuccess(price)
        } else {
            manager.activity.toastShort("querySkuDetailsAsyncError:" + querySkuBillingResult.responseCode)
        }
    }

    /**
     * 释放
     */
    fun endConnection() {
        // The isReady guard means that ending a client that never connected, or one already ended,
        // does nothing.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * 连接状态回调：记录连接结果，断开后重新连接
     */
    inner class GooglePayManagerBillingListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            // The setup result is only logged. Callers learn whether the client is ready only by
            // checking isReady.
            LogUtil.d("onBillingSetupFinished:" + billingResult.responseCode)
        }

        override fun onBillingServiceDisconnected() {
            LogUtil.d("onBillingServiceDisconnected")
            // Reconnects with this same listener object, so each later disconnect starts another
            // attempt.
            billingClient.startConnection(this)
        }
    }
}
