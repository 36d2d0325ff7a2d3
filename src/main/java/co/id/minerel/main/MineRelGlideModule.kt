package co.id.minerel.main

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.Excludes
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import java.io.InputStream

/**
 * Lets Glide's annotation processor generate GlideApp. With the server setting (MineRel.SERVER_PROPERTY),
 * every image address goes to that server's scheme, host and port, with the same path and query.
 */
@GlideModule
@Excludes(OkHttpLibraryGlideModule::class)
class MineRelGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val server = System.getProperty(MineRel.SERVER_PROPERTY)?.let { HttpUrl.get(it) } ?: return
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
            chain.proceed(request.newBuilder().url(url).build())
        }.build()
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }
}
