/*
 * Builds three ApiServices clients on one OkHttp builder with 30-second timeouts and a trust store
 * holding only the given certificate. The constructor reads and closes the certificate stream.
 * Each base address can be redirected by the minerel.server system property, and callbacks are
 * posted to the main looper.
 */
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
class MineRel(certificate: InputStream) {

    val okHttpClient: OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)

    /**
     * Must stay above the three client properties, because initializers run in declaration order;
     * below them, the clients would be built before the socket factory is set.
     */
    init {
        certificate.use { trust(it) }
    }

    val services: ApiServices = create(address("https://api.lelang.example/", "mobil/"))

    val servicesmotor: ApiServices = create(address("https://apimotor.lelang.example/", "motor/"))

    val servicespayment: ApiServices = create(address("https://payment.lelang.example/", "payment/"))

    /**
     * Loads an empty key store, adds the one certificate, and gives the resulting X509 trust
     * manager to the shared builder.
     */
    private fun trust(stream: InputStream) {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        keyStore.setCertificateEntry("minerel", CertificateFactory.getInstance("X.509").generateCertificate(stream))
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)
        val trustManager = trustManagerFactory.trustManagers[0] as X509TrustManager
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        okHttpClient.sslSocketFactory(sslContext.socketFactory, trustManager)
    }

    /**
     * Callbacks go through Handler.post on the main looper, so callers may touch views directly.
     */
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

        // Read on every access, so a property set before a MineRel is constructed applies to that
        // instance.
        private val server: String? get() = System.getProperty(SERVER_PROPERTY)

        private fun address(production: String, path: String) = server?.let { "$it/$path" } ?: production

        /** Host of the live-bid stream of the car auctions. */
        val streamHost: String get() = server?.let { URI(it).host } ?: "socket.lelang.example"
    }
}
