package com.quabevik.libmarsview;

/**
 * 自动生成
 */
public final class R {

    public static final class layout {
        public static final int activity_mars = 0x7f040000;
        public static final int dialog_credit_promote = 0x7f040001;
        public static final int dialog_photo_pick = 0x7f040002;
        public static final int fragment_h5 = 0x7f040003;
        public static final int fw__dialog_custom = 0x7f040004;
        public static final int include_activity_title_bar = 0x7f040010;
        public static final int mars_webview = 0x7f040013;
    }

    public static final class mipmap {
        public static final int ic_title_bar_back = 0x7f030000;
    }

    public static final class id {
        public static final int btn_browser_option = 0x7f0d003b;
        public static final int img_title_bar_more = 0x7f0d003d;
        public static final int mars_content = 0x7f0d0013;
        public static final int mars_web_view_content = 0x7f0d0049;
        public static final int mars_web_view_group = 0x7f0d0048;
        public static final int msg_content = 0x7f0d001b;
        public static final int msg_line = 0x7f0d001e;
        public static final int msg_message = 0x7f0d001c;
        public static final int msg_negative = 0x7f0d001d;
        public static final int msg_positive = 0x7f0d001f;
        public static final int msg_title = 0x7f0d001a;
        public static final int rl_title_bar_prent = 0x7f0d0038;
        public static final int statusbarutil_fake_status_bar_view = 0x7f0d0002;
        public static final int statusbarutil_translucent_view = 0x7f0d0003;
        public static final int tv_cancel = 0x7f0d0016;
        public static final int tv_choose_photo = 0x7f0d0019;
        public static final int tv_content = 0x7f0d0015;
        public static final int tv_sure = 0x7f0d0017;
        public static final int tv_take_photo = 0x7f0d0018;
        public static final int tv_title = 0x7f0d0014;
        public static final int tv_title_bar_back = 0x7f0d0039;
        public static final int tv_title_bar_close = 0x7f0d003a;
        public static final int tv_title_bar_more = 0x7f0d003e;
        public static final int tv_title_bar_title = 0x7f0d003c;
    }

    public static final class drawable {
        public static final int rectangle_btn = 0x7f020023;
        public static final int rectangle_btn_disable = 0x7f020024;
        public static final int rectangle_btn_normal = 0x7f020025;
        public static final int rectangle_btn_pressed = 0x7f020026;
        public static final int shape_solid_bottom_radius = 0x7f020027;
    }

    public static final class color {
        public static final int fw_btn_disable_color = 0x7f0b0001;
        public static final int fw_btn_pressed_color = 0x7f0b0002;
        public static final int fw_btn_white_color = 0x7f0b0003;
        public static final int fw_default_divider_color = 0x7f0b0004;
        public static final int fw_divider_text = 0x7f0b0005;
        public static final int fw_grey_bg = 0x7f0b0006;
        public static final int text_important_color = 0x7f0b000d;
        public static final int title_bar_bg = 0x7f0b000e;
        public static final int title_bar_important_text_color = 0x7f0b000f;
        public static final int title_bar_text_color = 0x7f0b0010;
    }

    public static final class string {
        public static final int android_auto_update_dialog_btn_cancel = 0x7f080037;
        public static final int android_auto_update_dialog_btn_download = 0x7f080038;
        public static final int android_auto_update_dialog_checking = 0x7f080039;
        public static final int android_auto_update_dialog_exit = 0x7f08003a;
        public static final int android_auto_update_dialog_title = 0x7f08003b;
        public static final int android_auto_update_download_progress = 0x7f08003c;
        public static final int android_auto_update_notify_content = 0x7f08003d;
        public static final int android_auto_update_notify_ticker = 0x7f08003e;
        public static final int android_auto_update_toast_no_new_update = 0x7f08003f;
        public static final int app_crash = 0x7f080040;
        public static final int app_exit = 0x7f080041;
        public static final int app_name = 0x7f080042;
        public static final int app_network_error = 0x7f080043;
        public static final int apr_percent = 0x7f080044;
        public static final int build_type = 0x7f080046;
        public static final int cancel = 0x7f080047;
        public static final int close = 0x7f080048;
        public static final int commit = 0x7f080049;
        public static final int confirm = 0x7f08004a;
        public static final int count = 0x7f08004b;
        public static final int credit_promote_dialog_cancel = 0x7f08004c;
        public static final int credit_promote_dialog_make_sure = 0x7f08004d;
        public static final int credit_promote_dialog_title = 0x7f08004e;
        public static final int day = 0x7f08004f;
        public static final int days = 0x7f080050;
        public static final int default_money = 0x7f080051;
        public static final int delete = 0x7f080052;
        public static final int dialog_area = 0x7f080053;
        public static final int dialog_bindbank = 0x7f080054;
        public static final int dialog_calculate_income = 0x7f080055;
        public static final int dialog_calculate_title = 0x7f080056;
        public static final int dialog_cancel = 0x7f080057;
        public static final int dialog_confirm = 0x7f080058;
        public static final int dialog_title = 0x7f080059;
        public static final int empty = 0x7f08005a;
        public static final int empty_activity = 0x7f08005b;
        public static final int empty_bank_card = 0x7f08005c;
        public static final int empty_coupon = 0x7f08005d;
        public static final int empty_experience = 0x7f08005e;
        public static final int empty_invest = 0x7f08005f;
        public static final int empty_loading_error = 0x7f080060;
        public static final int empty_message = 0x7f080061;
        public static final int empty_network = 0x7f080062;
        public static final int empty_no_data = 0x7f080063;
        public static final int empty_notice = 0x7f080064;
        public static final int empty_product = 0x7f080065;
        public static final int empty_recharge = 0x7f080066;
        public static final int empty_record = 0x7f080067;
        public static final int empty_redenvelope = 0x7f080068;
        public static final int empty_repayment = 0x7f080069;
        public static final int empty_repaymentlog = 0x7f08006a;
        public static final int empty_stay_tuned = 0x7f08006b;
        public static final int empty_transaction = 0x7f08006c;
        public static final int empty_uprate = 0x7f08006d;
        public static final int empty_withdraw = 0x7f08006e;
        public static final int empty_zero = 0x7f08006f;
        public static final int fen = 0x7f080070;
        public static final int line = 0x7f080072;
        public static final int mars_version = 0x7f080073;
        public static final int month = 0x7f080074;
        public static final int month2 = 0x7f080075;
        public static final int months = 0x7f080076;
        public static final int msg_net_error = 0x7f080077;
        public static final int msg_system_error = 0x7f080078;
        public static final int msg_toast_title = 0x7f080079;
        public static final int next = 0x7f08007a;
        public static final int num = 0x7f08007b;
        public static final int page_loading = 0x7f08007c;
        public static final int permission_context = 0x7f08007d;
        public static final int permission_settings = 0x7f08007e;
        public static final int pgy_update_have_new = 0x7f08007f;
        public static final int pgy_update_no = 0x7f080080;
        public static final int pgy_update_update = 0x7f080081;
        public static final int pgy_update_update_after = 0x7f080082;
        public static final int pgy_update_update_now = 0x7f080083;
        public static final int previous = 0x7f080084;
        public static final int product = 0x7f080085;
        public static final int product_category = 0x7f080086;
        public static final int record = 0x7f080088;
        public static final int scrollview_sticky = 0x7f080089;
        public static final int share_sina = 0x7f08008a;
        public static final int share_title = 0x7f08008b;
        public static final int share_wechat = 0x7f08008c;
        public static final int share_wxcircle = 0x7f08008d;
        public static final int umeng_share_content = 0x7f08008e;
        public static final int umeng_share_failed = 0x7f08008f;
        public static final int umeng_share_hy_content = 0x7f080090;
        public static final int umeng_share_pyq_content = 0x7f080091;
        public static final int umeng_share_success = 0x7f080092;
        public static final int unit_percent = 0x7f080093;
        public static final int unit_yuan = 0x7f080094;
        public static final int unlimit = 0x7f080095;
        public static final int year = 0x7f080096;
        public static final int years = 0x7f080097;
        public static final int yuan = 0x7f080098;
    }

    public static final class style {
        public static final int creditPromoteDialog = 0x7f0c000d;
        public static final int hLineStyle = 0x7f0c000e;
        public static final int vLineStyle = 0x7f0c0011;
    }

    public static final class xml {
        public static final int mars_file_paths = 0x7f060000;
    }
}
