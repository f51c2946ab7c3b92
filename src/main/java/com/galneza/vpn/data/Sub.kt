package com.galneza.vpn.data

// Тарифы
enum class Sub { NONE, START, PLUS }
