/*
 * Holds one server's names in Russian and English and its VLESS-REALITY connection parameters,
 * defaulting to port 443, the chrome fingerprint and the xtls-rprx-vision flow.
 */
package com.galneza.vpn.data

data class ServerItem(
    val id: String,
    val code: String,          // код страны
    val nodes: Int = 1,        // число узлов
    val nameRu: String,
    val nameEn: String,
    val cityRu: String,
    val cityEn: String,
    // параметры VLESS-REALITY
    val host: String = "",
    val port: Int = 443,
    val sni: String = "",
    val publicKey: String = "",
    val shortId: String = "",
    val fingerprint: String = "chrome",
    val flow: String = "xtls-rprx-vision",
    val online: Boolean = true,
) {
    /**
     * Any Lang other than RU gets the English text.
     */
    fun name(lang: Lang) = if (lang == Lang.RU) nameRu else nameEn
    fun city(lang: Lang) = if (lang == Lang.RU) cityRu else cityEn
}
