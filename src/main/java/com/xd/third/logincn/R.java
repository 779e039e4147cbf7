package com.xd.third.logincn;

@SuppressWarnings("ALL")
public final class R {
    private R() {
    }

    public static final class anim {
        
        public static final int in_activity = 0x7f01001d;
        
        public static final int out_activity = 0x7f01001e;

        private anim() {
        }
    }

    public static final class dimen {
        
        public static final int tds_webview_padding_horizontal = 0x7f0600c0;
        
        public static final int tds_webview_padding_vertical = 0x7f0600c1;

        private dimen() {
        }
    }

    public static final class drawable {
        
        public static final int icon_one_key_switch_phone_normal = 0x7f070098;
        
        public static final int icon_one_key_switch_phone_pressed = 0x7f070099;
        
        public static final int selector_icon_one_key_switch_phone_button = 0x7f0700c8;

        private drawable() {
        }
    }

    public static final class id {
        
        public static final int containerWebView = 0x7f080089;
        
        public static final int fl_content_container = 0x7f0800bc;
        
        public static final int iv_close = 0x7f0800e0;
        
        public static final int iv_error_icon = 0x7f0800e7;
        
        public static final int iv_logo = 0x7f0800ef;
        
        public static final int ll_error_view = 0x7f080107;
        
        public static final int ll_root_container = 0x7f080118;
        
        public static final int title_bar = 0x7f0801c1;
        
        public static final int tv_error_tips = 0x7f0801ef;
        
        public static final int tv_phone_sign_in_title = 0x7f080208;

        private id() {
        }
    }

    public static final class layout {
        
        public static final int activity_custom_protocol_web = 0x7f0b001c;
        
        public static final int custom_phone_sign_in_action_bar = 0x7f0b002e;

        private layout() {
        }
    }

    public static final class style {
        
        public static final int authsdk_activity_dialog = 0x7f0f0175;
        
        public static final int custom_authsdk_activity_dialog = 0x7f0f017a;

        private style() {
        }
    }
}
