package com.hh.school;

public final class R {
    private R() {}

    public static final class color {

        public static int black = 2131034145;

        public static int ic_launcher_background = 2131034166;

        public static int purple_200 = 2131034190;

        public static int purple_500 = 2131034191;

        public static int purple_700 = 2131034192;

        public static int teal_200 = 2131034205;

        public static int teal_700 = 2131034206;

        public static int white = 2131034211;

        public static int white_200 = 2131034212;

        public static int white_800 = 2131034213;

        private color() {}
    }

    public static final class drawable {

        public static int avatar = 2131165276;

        public static int banner = 2131165277;

        public static int bar_icon_global = 2131165278;

        public static int bar_icon_home = 2131165279;

        public static int bar_icon_school = 2131165280;

        public static int bar_icon_user = 2131165281;

        public static int button_bg = 2131165290;

        public static int center_icon1 = 2131165291;

        public static int center_icon2 = 2131165292;

        public static int center_icon5 = 2131165293;

        public static int center_icon6 = 2131165294;

        public static int ic_launcher_background = 2131165302;

        public static int ic_launcher_foreground = 2131165303;

        public static int icon_check = 2131165305;

        public static int icon_left = 2131165306;

        public static int icon_lock = 2131165307;

        public static int icon_password = 2131165308;

        public static int icon_phone = 2131165309;

        public static int icon_right = 2131165310;

        public static int icon_search = 2131165311;

        public static int icon_uncheck = 2131165312;

        public static int lock_icon_cancel = 2131165313;

        public static int lock_icon_card = 2131165314;

        public static int lock_icon_fingerprint = 2131165315;

        public static int lock_icon_lock = 2131165316;

        public static int lock_icon_password = 2131165317;

        public static int lock_icon_phone = 2131165318;

        public static int lock_icon_sign = 2131165319;

        public static int login_bg = 2131165320;

        public static int login_bottom = 2131165321;

        public static int login_logo = 2131165322;

        public static int logo = 2131165323;

        public static int tab_bg = 2131165337;

        public static int title_bg = 2131165339;

        public static int user_center_bg = 2131165342;

        public static int no_data = 2131165324;

        public static int icon_empty_radio = 2131165325;

        public static int icon_radio = 2131165326;

        private drawable() {}
    }

    public static final class mipmap {

        public static int ic_launcher = 2131492864;

        public static int ic_launcher_foreground = 2131492865;

        public static int ic_launcher_round = 2131492866;

        private mipmap() {}
    }

    public static final class raw {

        public static int lock_card = 2131558400;

        private raw() {}
    }

    public static final class string {

        public static int app_name = 2131623970;

        public static int title_activity_launch = 2131624128;

        public static int title_activity_lock_list = 2131624129;

        public static int title_activity_login = 2131624130;

        public static int title_activity_main = 2131624131;

        public static int title_activity_user_center = 2131624132;

        public static int title_activity_user_info = 2131624133;

        public static int title_activity_web = 2131624134;

        private string() {}
    }

    public static final class style {

        public static int Theme_School = 2131689742;

        private style() {}
    }

    public static final class xml {

        public static int backup_rules = 2131820544;

        public static int data_extraction_rules = 2131820545;

        private xml() {}
    }
}
