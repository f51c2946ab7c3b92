/*
 * Holds every user-visible text of the app in two languages and builds the server-count label. T
 * has one String field per text. RU and EN each fill every field by name, and tr picks one of them
 * from a Lang value. nodesLabel does not use T: it builds its phrase from the number itself,
 * choosing the Russian noun form from the last digits. Two texts carry format placeholders (%d in
 * settingsPickSelected, %s in maxSpeed), so callers must fill them before showing the text.
 */
package com.galneza.vpn.data

/** Every text of the app in one language: RU and EN below fill it. */
class T(
    val home: String, val locations: String, val options: String, val profile: String,
    val protected: String, val connecting: String, val disconnected: String,
    val connectionTime: String, val locationLabel: String, val welcome: String, val authPrompt: String,
    val googleBtn: String, val standard: String, val planStart: String, val planPlus: String,
    val dataBalance: String, val unlimited: String, val subscription: String,
    val benefitsStartTitle: String, val benefitsPlusTitle: String, val unlimitedTitle: String,
    val unlimitedSub: String, val devicesTitle: String, val devicesSub: String,
    val speedStartTitle: String, val speedStartSub: String, val speedPlusTitle: String,
    val speedPlusSub: String, val settingsInterface: String, val settingsSplitTunnel: String,
    val settingsSplitOff: String, val settingsSplitApps: String, val settingsProxy: String,
    val settingsTelegram: String, val settingsMode: String, val settingsModeOff: String,
    val settingsModeTelegram: String, val settingsModeCustom: String, val settingsDirection: String,
    val settingsDirThrough: String, val settingsDirBypass: String, val settingsPickApps: String,
    val settingsPickSelected: String, val settingsPickSearch: String, val settingsPickEmpty: String,
    val settingsRestart: String, val settingsBypassRu: String, val settingsBypassRuSub: String,
    val settingsBypassRuProxy: String, val traffic: String, val days: String, val devices: String,
    val billingManagement: String, val accountId: String, val active: String, val inactive: String,
    val subManagement: String, val autoRenewal: String, val nextPayment: String, val cancelSub: String,
    val thisDevice: String, val inNetwork: String, val addDevice: String,
    val linkDeviceUnavailable: String, val linkDeviceDesc: String, val logout: String,
    val close: String, val month1: String, val month3: String, val activate: String, val demo: String,
    val gigabit: String, val maxSpeed: String,
)

/**
 * All arguments are named and T has no defaults, so adding a field to T stops compilation until
 * both RU and EN supply it. Argument order here does not matter. Some values, such as planStart,
 * planPlus and settingsProxy, stay in English on purpose of display and are identical in both
 * tables. Keep %d in settingsPickSelected and %s in maxSpeed, with the same letter, when editing a
 * translation. Otherwise a format call expecting a number or text would no longer match.
 */
val RU = T(
    home = "Главная",
    locations = "Локация",
    options = "Опции",
    profile = "Профиль",
    protected = "Защищено",
    connecting = "Синхронизация",
    disconnected = "Отключено",
    connectionTime = "Время соединения",
    locationLabel = "Локация",
    welcome = "Добро пожаловать",
    authPrompt = "Авторизуйтесь для управления счетом",
    googleBtn = "Войти через Google",
    standard = "Стандартный",
    planStart = "Start",
    planPlus = "Plus",
    dataBalance = "Баланс трафика",
    unlimited = "Безлимитный трафик",
    subscription = "Подписка",
    benefitsStartTitle = "Преимущества Start",
    benefitsPlusTitle = "Преимущества Plus",
    unlimitedTitle = "Безлимитный трафик",
    unlimitedSub = "Трафик больше не закончится",
    devicesTitle = "Без лимита устройств",
    devicesSub = "Подключай все свои устройства",
    speedStartTitle = "До 200 Мбит/с",
    speedStartSub = "Стабильный канал на каждый день",
    speedPlusTitle = "До 1000 Мбит/с",
    speedPlusSub = "Полный гигабит без компромиссов",

    // Settings
    settingsInterface = "Язык интерфейса",
    settingsSplitTunnel = "Раздельный трафик",
    settingsSplitOff = "Весь трафик через туннель",
    settingsSplitApps = "Выберите, что пойдёт через туннель",
    settingsProxy = "Website Proxy",
    settingsTelegram = "Telegram Proxy",
    settingsMode = "Отдельные приложения",
    settingsModeOff = "Только браузеры и веб-страницы",
    settingsModeTelegram = "Только Telegram",
    settingsModeCustom = "Выбранные вами приложения",
    settingsDirection = "Направление",
    settingsDirThrough = "Через туннель",
    settingsDirBypass = "В обход туннеля",
    settingsPickApps = "Выбрать приложения",
    settingsPickSelected = "Выбрано: %d",
    settingsPickSearch = "Поиск приложения",
    settingsPickEmpty = "Ничего не выбрано",
    settingsRestart = "Изменения применятся при следующем подключении",
    settingsBypassRu = "Обход русских сайтов",
    settingsBypassRuSub = "Банки и госуслуги идут напрямую",
    settingsBypassRuProxy = "Русские сайты тоже через туннель",

    // Profile
    traffic = "Трафик",
    days = "Дней",
    devices = "Устройства",
    billingManagement = "Подписка и счета",
    accountId = "ID: 842-991-002",
    active = "Активна",
    inactive = "Не активна",
    subManagement = "Управление подпиской",
    autoRenewal = "Автопродление",
    nextPayment = "Следующий платеж",
    cancelSub = "Отменить подписку",
    thisDevice = "Этот телефон",
    inNetwork = "В сети",
    addDevice = "Добавить устройство",
    linkDeviceUnavailable = "Связать устройство",
    linkDeviceDesc = "Отсканируйте код другим устройством для входа",
    logout = "Выйти",
    close = "Закрыть",

    // Pricing
    month1 = "1 месяц",
    month3 = "3 месяца",
    activate = "Активировать",

    // Server details
    demo = "Демо",
    gigabit = "Гигабит",
    maxSpeed = "До %s Мбит/с"
)

/**
 * This mirrors RU field for field. addDevice and linkDeviceUnavailable hold the same English text
 * here but differ in RU, so the two fields cannot be merged without changing Russian output. The
 * same placeholder rule applies: "Selected: %d" takes an integer and "Up to %s Mbit/s" takes a
 * string.
 */
val EN = T(
    home = "Home",
    locations = "Locations",
    options = "Options",
    profile = "Profile",
    protected = "Protected",
    connecting = "Syncing",
    disconnected = "Disconnected",
    connectionTime = "Connection Time",
    locationLabel = "Location",
    welcome = "Welcome Back",
    authPrompt = "Log in to manage your balance",
    googleBtn = "Login with Google",
    standard = "Standard Plan",
    planStart = "Start",
    planPlus = "Plus",
    dataBalance = "Data Balance",
    unlimited = "Unlimited Data",
    subscription = "Subscription",
    benefitsStartTitle = "Start Benefits",
    benefitsPlusTitle = "Plus Benefits",
    unlimitedTitle = "Unlimited Traffic",
    unlimitedSub = "Never worry about data caps",
    devicesTitle = "No Device Limit",
    devicesSub = "Connect all your devices",
    speedStartTitle = "Up to 200 Mbit/s",
    speedStartSub = "Stable channel for everyday tasks",
    speedPlusTitle = "Up to 1000 Mbit/s",
    speedPlusSub = "Full gigabit without compromise",

    // Settings
    settingsInterface = "Interface Language",
    settingsSplitTunnel = "Split Tunneling",
    settingsSplitOff = "All traffic through the tunnel",
    settingsSplitApps = "Pick what goes through the tunnel",
    settingsProxy = "Website Proxy",
    settingsTelegram = "Telegram Proxy",
    settingsMode = "Selected Apps",
    settingsModeOff = "Browsers and web pages only",
    settingsModeTelegram = "Telegram only",
    settingsModeCustom = "Apps you pick yourself",
    settingsDirection = "Direction",
    settingsDirThrough = "Through tunnel",
    settingsDirBypass = "Bypass tunnel",
    settingsPickApps = "Pick apps",
    settingsPickSelected = "Selected: %d",
    settingsPickSearch = "Search app",
    settingsPickEmpty = "Nothing selected",
    settingsRestart = "Changes apply on next connect",
    settingsBypassRu = "Bypass Russian sites",
    settingsBypassRuSub = "Banks and gov services go direct",
    settingsBypassRuProxy = "Russian sites go through the tunnel too",

    // Profile
    traffic = "Data",
    days = "Days",
    devices = "Devices",
    billingManagement = "Billing & Plan",
    accountId = "ID: 842-991-002",
    active = "Active",
    inactive = "Inactive",
    subManagement = "Subscription Management",
    autoRenewal = "Auto-renewal",
    nextPayment = "Next Payment",
    cancelSub = "Cancel Subscription",
    thisDevice = "This Phone",
    inNetwork = "Online",
    addDevice = "Link Device",
    linkDeviceUnavailable = "Link Device",
    linkDeviceDesc = "Scan code with another device to login",
    logout = "Logout",
    close = "Close",

    // Pricing
    month1 = "1 month",
    month3 = "3 months",
    activate = "Activate",

    // Server details
    demo = "Demo",
    gigabit = "Gigabit",
    maxSpeed = "Up to %s Mbit/s"
)

/**
 * Only Lang.RU selects the Russian table; every other Lang value gets EN. Both tables are
 * top-level vals, so each call returns the same shared instance rather than building a new one.
 */
fun tr(lang: Lang): T = if (lang == Lang.RU) RU else EN

/**
 * Server-list header that reads naturally in each language:
 * "servers" in English, the correct grammatical form in Russian.
 */
fun nodesLabel(lang: Lang, n: Int): String {
    // Outside Russian, only n == 1 is singular. For example, 0 gives "0 servers" and -1 gives "-1
    // servers".
    if (lang == Lang.RU) {
        // Russian plural forms.
        val mod100 = n % 100
        // Kotlin's % keeps the sign of the dividend, so a negative n gives negative remainders.
        // For example, n = -1 yields mod10 = -1, matches none of the ranges below and ends as "-1
        // серверов".
        val mod10 = n % 10
        // The branches are checked top to bottom, and the first match decides the word.
        val word = when {
            // This check must come before the last-digit checks. Numbers 11 to 14 end in 1 to 4
            // but take the genitive plural. For example, 11 has mod10 = 1 and would wrongly get
            // "сервер" without this branch; 112 has mod100 = 12 and also lands here.
            mod100 in 11..14 -> "серверов"
            // Numbers ending in 1 outside the teens take the singular: 1 → "сервер", 21 → "21
            // сервер", 101 → "101 сервер".
            mod10 == 1 -> "сервер"
            // Numbers ending in 2, 3 or 4 outside the teens take the genitive singular: 3 →
            // "сервера", 22 → "сервера". The remaining endings (0 and 5 to 9) fall to else, e.g. 0
            // → "серверов", 25 → "серверов".
            mod10 in 2..4 -> "сервера"
            else -> "серверов"
        }
        // The number is written in plain decimal with no digit grouping, e.g. 1500 → "1500
        // серверов".
        return "$n $word"
    }
    // English has no teen rule, so 11 and 21 both read "servers" here, while Russian would give
    // "серверов" and "сервер".
    return if (n == 1) "$n server" else "$n servers"
}
