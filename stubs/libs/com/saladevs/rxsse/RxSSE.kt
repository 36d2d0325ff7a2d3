// Stand-in for RxSSE (com.saladevs.rxsse): connectTo(url) opens a server-sent-event stream with
// okhttp-sse and gives its events as an RxJava 2 Flowable (buffered); the stream is cancelled when
// the subscription is disposed, and a failure or a non-2xx reply ends the Flowable with an error
// (stubs/, not the real library).
package com.saladevs.rxsse

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.io.IOException
import java.util.concurrent.TimeUnit

class RxSSE {

    fun connectTo(url: String): Flowable<ServerSentEvent> = Flowable.create({ emitter ->
        val request = Request.Builder()
            .url(url)
            .header("Accept", "text/event-stream")
            .build()
        val listener = object : EventSourceListener() {
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                emitter.onNext(ServerSentEvent(data))
            }

            override fun onClosed(eventSource: EventSource) {
                emitter.onComplete()
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                emitter.tryOnError(t ?: IOException("Event stream failed: HTTP ${response?.code()}"))
            }
        }
        val source = EventSources.createFactory(client).newEventSource(request, listener)
        emitter.setCancellable { source.cancel() }
    }, BackpressureStrategy.BUFFER)

    private companion object {
        // A stream stays open between events, so reads never time out.
        val client: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
    }
}
