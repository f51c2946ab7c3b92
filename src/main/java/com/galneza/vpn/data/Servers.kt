package com.galneza.vpn.data

/** Встроенные серверы (пока бэк не ответил). Параметры VLESS приходят только с бэка. */
val SERVERS = listOf(
    ServerItem(id = "de", code = "DE", nodes = 3, nameRu = "Германия", nameEn = "Germany", cityRu = "Франкфурт", cityEn = "Frankfurt"),
    ServerItem(id = "nl", code = "NL", nodes = 2, nameRu = "Нидерланды", nameEn = "Netherlands", cityRu = "Амстердам", cityEn = "Amsterdam"),
    ServerItem(id = "se", code = "SE", nodes = 1, nameRu = "Швеция", nameEn = "Sweden", cityRu = "Стокгольм", cityEn = "Stockholm"),
    ServerItem(id = "fi", code = "FI", nodes = 2, nameRu = "Финляндия", nameEn = "Finland", cityRu = "Хельсинки", cityEn = "Helsinki"),
)
