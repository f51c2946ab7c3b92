package com.galneza.vpn.data

// Язык интерфейса
enum class Lang { RU, EN }
