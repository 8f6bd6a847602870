package com.telnoza.ai;

/**
 * 本地资源常量类
 */
public final class R {
    private R() {}
    
    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }
    
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f020004;
    }
    
    public static final class style {
        private style() {}
        public static int Theme_QiLi = 0x7f0a0008;
    }
    
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080002;
        public static int ic_launcher_foreground = 0x7f080001;
    }
    
    public static final class xml {
        private xml() {}
        public static int network_security_config = 0x7f0c0000;
    }
}
