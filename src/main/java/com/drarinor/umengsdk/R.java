package com.drarinor.umengsdk;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131886482;

        public static final int umeng_socialize_popup_dialog = 2131886702;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131821041;

        private string() {
        }
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131493111;

        public static final int umeng_socialize_oauth_dialog = 2131493117;

        private layout() {
        }
    }

    public static final class id {
        public static final int progress_bar_parent = 2131296766;

        public static final int socialize_image_view = 2131296867;

        public static final int socialize_text_view = 2131296868;

        public static final int umeng_back = 2131297128;

        public static final int umeng_share_btn = 2131297137;

        public static final int umeng_socialize_follow = 2131297138;

        public static final int umeng_socialize_follow_check = 2131297139;

        public static final int umeng_socialize_titlebar = 2131297140;

        public static final int umeng_title = 2131297141;

        public static final int webView = 2131297196;

        private id() {
        }
    }

    public static final class drawable {
        public static final int umeng_socialize_alipay = 2131231782;

        public static final int umeng_socialize_back_icon = 2131231783;

        public static final int umeng_socialize_btn_bg = 2131231784;

        public static final int umeng_socialize_copy = 2131231785;

        public static final int umeng_socialize_copyurl = 2131231786;

        public static final int umeng_socialize_delete = 2131231787;

        public static final int umeng_socialize_edit_bg = 2131231788;

        public static final int umeng_socialize_fav = 2131231789;

        public static final int umeng_socialize_menu_default = 2131231790;

        public static final int umeng_socialize_more = 2131231791;

        public static final int umeng_socialize_qq = 2131231792;

        public static final int umeng_socialize_qzone = 2131231793;

        public static final int umeng_socialize_share_music = 2131231794;

        public static final int umeng_socialize_share_video = 2131231795;

        public static final int umeng_socialize_share_web = 2131231796;

        public static final int umeng_socialize_sina = 2131231797;

        public static final int umeng_socialize_wechat = 2131231798;

        public static final int umeng_socialize_wxcircle = 2131231799;

        private drawable() {
        }
    }
}
