package com.galneza.vpn.data

// Состояние туннеля
enum class Conn { DISCONNECTED, CONNECTING, CONNECTED }
