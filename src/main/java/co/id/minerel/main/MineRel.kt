package co.id.minerel.main

import android.os.Handler
import android.os.Looper

import co.id.minerel.services.ApiServices

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.io.InputStream
import java.net.URI
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The API clients: cars (services), motorbikes (servicesmotor) and payments (servicespayment).
 * Given the server certificate (res/raw/minerel), the client trusts that certificate. Replies
 * come back on the main thread.
 */
class MineRel(certificate: InputStream?) {

    constructor() : this(null)

    val okHttpClient: OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)

    init {
        certificate?.use { trust(it) }
    }

    @get:JvmName("services")
    val services: ApiServices = create(address("https://api.lelang.example/", "mobil/"))

    @get:JvmName("servicesmotor")
    val servicesmotor: ApiServices = create(address("https://apimotor.lelang.example/", "motor/"))

    @get:JvmName("servicespayment")
    val servicespayment: ApiServices = create(address("https://payment.lelang.example/", "payment/"))

    fun getServices(): ApiServices = services

    fun getServicesmotor(): ApiServices = servicesmotor

    private fun trust(stream: InputStream) {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        keyStore.setCertificateEntry("minerel", CertificateFactory.getInstance("X.509").generateCertificate(stream))
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagers.init(keyStore)
        val trustManager = trustManagers.trustManagers[0] as X509TrustManager
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(null, arrayOf(trustManager), null)
        okHttpClient.sslSocketFactory(ssl.socketFactory, trustManager)
    }

    private fun create(baseUrl: String): ApiServices = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient.build())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiServices::class.java)

    companion object {
        /** JVM system property that points every server address at one server, e.g. http://127.0.0.1:8080 */
        const val SERVER_PROPERTY = "minerel.server"

        private val server: String? get() = System.getProperty(SERVER_PROPERTY)

        private fun address(production: String, path: String) = server?.let { "$it/$path" } ?: production

        /** Host of the live-bid stream of the car auctions. */
        val streamHost: String get() = server?.let { URI(it).host } ?: "socket.lelang.example"
    }
}
