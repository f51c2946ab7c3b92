package com.galneza.vpn.data

/** Пресет: российские сайты и сервисы — идут мимо туннеля напрямую (geosite-lite, без файла). */
val RU_BYPASS_DOMAINS = listOf(
    "regexp:\\.ru\$", "regexp:\\.su\$", "regexp:\\.by\$",
    "regexp:\\.xn--p1ai\$", "regexp:\\.xn--90a3ac\$",
    "domain:sberbank.com", "domain:sber.ru", "domain:sbrf.ru", "domain:tbank.ru", "domain:tinkoff.com",
    "domain:vtb.com", "domain:alfabank.com", "domain:gazprombank.com", "domain:raiffeisen.ru",
    "domain:open.ru", "domain:psbank.ru", "domain:rshb.ru", "domain:mkb.ru", "domain:sovcombank.ru",
    "domain:mironline.ru", "domain:nspk.ru", "domain:qiwi.com", "domain:yoomoney.ru", "domain:cbr.ru",
    "domain:gosuslugi.ru", "domain:nalog.gov.ru", "domain:pfr.gov.ru", "domain:mos.ru", "domain:gov.ru",
    "domain:esia.gosuslugi.ru",
    "domain:yandex.net", "domain:yandex.com", "domain:ya.ru", "domain:mail.ru", "domain:vk.com",
    "domain:vk.me", "domain:vkuser.net", "domain:userapi.com", "domain:ozon.ru", "domain:wildberries.ru",
    "domain:wbbasket.ru", "domain:avito.st", "domain:dns-shop.ru", "domain:mvideo.ru",
    "domain:citilink.ru", "domain:kinopoisk.ru", "domain:2gis.com", "domain:gismeteo.ru",
    "domain:mts.ru", "domain:beeline.ru", "domain:megafon.ru", "domain:tele2.ru", "domain:rt.ru",
    "domain:yota.ru"
)
