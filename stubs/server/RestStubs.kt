package com.dalrovel.student.stub
fun StandInServer.schoolRoutes() {}
fun StandInServer.studentRoutes() {}
fun StandInServer.profileRoutes() {}
fun StandInServer.reportRoutes() {}
fun StandInServer.payRoutes() {}
fun StandInServer.aiRoutes() {}
class AiSocket(val s: StandInServer) : okhttp3.WebSocketListener()
