// Stands in for the app's remote server: starts the stand-in (StandInServer) for manual local runs
// and prints its base URL; stops on Enter or end of input.
package com.dalrovel.student.stub

fun main() {
    val server = StandInServer()
    val url = server.start()
    println(url)
    println("[stand-in] serving $url (AI socket ${url.replace("http://", "ws://")}/websocket/ai); press Enter to stop")
    readLine()
    server.close()
}
