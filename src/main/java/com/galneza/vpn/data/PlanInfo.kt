package com.galneza.vpn.data

/** Тариф с бэка. trafficGb = 0 — без лимита. */
data class PlanInfo(
    val id: String,
    val sub: Sub,
    val title: String,
    val speedMbps: Int,
    val trafficGb: Float,
    val priceRub: Int,
)

/** Встроенные тарифы (пока бэк не ответил), по возрастанию скорости, как parseLocations. */
val DEFAULT_PLANS = listOf(
    PlanInfo("free", Sub.NONE, "Free", speedMbps = 50, trafficGb = 10f, priceRub = 0),
    PlanInfo("plus199", Sub.START, "Start", speedMbps = 200, trafficGb = 0f, priceRub = 199),
    PlanInfo("plus299", Sub.PLUS, "Plus", speedMbps = 1000, trafficGb = 0f, priceRub = 299),
)
