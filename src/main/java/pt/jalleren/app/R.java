package pt.jalleren.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int mtm_black = 2131100358;
        public static int mtm_gold = 2131100359;
        public static int mtm_gold_alpha = 2131100360;
        public static int nav_bg = 2131100416;
        public static int nav_item_color = 2131100417;
        public static int white = 2131100445;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_nav_glass = 2131230841;
        public static int ic_nav_chat = 2131230974;
        public static int ic_nav_feed = 2131230975;
        public static int ic_nav_live = 2131230976;
        public static int ic_nav_mais = 2131230977;
        public static int ic_nav_scanner = 2131230978;
        public static int ic_nav_t2t = 2131230979;
        public static int ic_notification = 2131230980;

        private drawable() {
        }
    }

    public static final class id {
        public static int bottomNav = 2131361890;
        public static int nav_chat = 2131362162;
        public static int nav_feed = 2131362163;
        public static int nav_live = 2131362164;
        public static int nav_mais = 2131362165;
        public static int nav_scanner = 2131362166;
        public static int nav_t2t = 2131362167;
        public static int swipeRefresh = 2131362301;
        public static int webView = 2131362364;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131689472;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_round = 2131755009;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131951644;
        public static int gcm_defaultSenderId = 2131951746;
        public static int google_api_key = 2131951747;
        public static int google_app_id = 2131951748;
        public static int google_crash_reporting_api_key = 2131951749;
        public static int google_storage_bucket = 2131951750;
        public static int project_id = 2131951921;

        private string() {
        }
    }

    public static final class style {
        public static int MTMNavIcon = 2132017484;
        public static int MTMNavItem = 2132017485;
        public static int MTMNavLabel = 2132017486;
        public static int Theme_MTMSystem = 2132017753;
        public static int Theme_MTMSystem_Splash = 2132017754;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132148225;

        private xml() {
        }
    }
}
