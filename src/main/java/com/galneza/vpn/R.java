package com.galneza.vpn;

/**
 * R для GigaBit VPN.
 */
public final class R {
    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f06001b;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        private mipmap() {}
    }
    public static final class color {
        public static int ic_launcher_background = 0x7f04000f;
        public static int window_bg              = 0x7f040014;
        private color() {}
    }
    public static final class string {
        public static int app_name = 0x7f0b0001;
        private string() {}
    }
    public static final class style {
        public static int Theme_GigabitVPN = 0x7f0c000a;
        private style() {}
    }
    private R() {}
}
