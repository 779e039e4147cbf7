package com.xd.intl.payment.utils

import com.xd.intl.common.net.Api
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.OrderStatus
import com.xd.intl.payment.entities.RefundDetailsWrapper
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams
import io.reactivex.Observable
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PaymentApiService {
    @POST("payment/order")
    fun createOrder(@Body params: ScanQRCodeCheckPayParams): Observable<Response<CheckPayResult>>

    @GET("payment/order/status")
    fun queryOrderStatus(@Query("trade_no") tradeNo: String): Observable<OrderStatus>

    @GET("payment/repay-orders")
    fun queryRepayOrders(): Observable<Response<RefundDetailsWrapper>>
}

/**
 * The payment requests to the SDK's backend.
 */
object PaymentApiManager {
    private fun service(): PaymentApiService = Api.getInstance().getRetrofit().create(PaymentApiService::class.java)

    /**
     * A refusal (non-2xx) fails with its HttpException, which the observer turns into the
     * backend's error code and data; a created order comes with its response for the server date.
     */
    @JvmStatic
    fun createOrder(params: ScanQRCodeCheckPayParams): Observable<Response<CheckPayResult>> =
        service().createOrder(params).map { if (it.isSuccessful) it else throw HttpException(it) }

    @JvmStatic
    fun queryOrderStatus(tradeNo: String): Observable<OrderStatus> = service().queryOrderStatus(tradeNo)

    @JvmStatic
    fun queryRepayOrders(): Observable<Response<RefundDetailsWrapper>> = service().queryRepayOrders()
}
