// Stand-in for RxSSE's event (com.saladevs.rxsse): one server-sent event; the app reads only its
// data (stubs/, not the real library).
package com.saladevs.rxsse

class ServerSentEvent(val data: String)
