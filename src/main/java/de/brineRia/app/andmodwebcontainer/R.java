package de.brineRia.app.andmodwebcontainer;

public final class R {
    public static final class array {
        public static final int mod_webcontainer_permitted_hosts=0x7f0a0000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070010;
        public static final int activity_vertical_margin=0x7f070044;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020046;
    }
    public static final class id {
        public static final int ac_anhang_bt_back=0x7f0c0057;
        public static final int ac_anhang_bt_camera=0x7f0c0055;
        public static final int ac_anhang_bt_gallery=0x7f0c0056;
        public static final int ac_anhang_linLayBack=0x7f0c0052;
        public static final int ac_anhang_linLayBtn=0x7f0c0053;
        public static final int ac_anhang_list=0x7f0c0051;
        public static final int ac_anhang_listitem_image=0x7f0c005c;
        public static final int ac_anhang_listitem_name=0x7f0c005d;
        public static final int ac_anhang_txt_hint=0x7f0c0054;
        public static final int anhang_dialog_filename_text=0x7f0c005b;
        public static final int mod_webcontainer_ac_webcontainer_progress=0x7f0c0059;
        public static final int mod_webcontainer_ac_webcontainer_webView=0x7f0c0058;
        public static final int progressBar1=0x7f0c005a;
        public static final int RelativeLayout1=0x7f0c0050;
    }
    public static final class layout {
        public static final int activity_anhang=0x7f030019;
        public static final int activity_webcontainer=0x7f03001a;
        public static final int dialog_sending=0x7f03001b;
        public static final int dialog_title=0x7f03001c;
        public static final int listitem_anhang=0x7f03001d;
    }
    public static final class string {
        public static final int anhang_btn_back=0x7f050016;
        public static final int anhang_btn_galerie=0x7f050017;
        public static final int anhang_btn_kamera=0x7f050018;
        public static final int anhang_dialog_delete_message=0x7f050019;
        public static final int anhang_dialog_delete_negative=0x7f05001a;
        public static final int anhang_dialog_delete_positive=0x7f05001b;
        public static final int anhang_dialog_delete_title=0x7f05001c;
        public static final int anhang_dialog_filename_negative=0x7f05001d;
        public static final int anhang_dialog_filename_positive=0x7f05001e;
        public static final int anhang_dialog_filename_title=0x7f05001f;
        public static final int anhang_file_name=0x7f050020;
        public static final int anhang_hint=0x7f050021;
        public static final int app_name=0x7f050022;
        public static final int basicAuth_pass=0x7f050023;
        public static final int basicAuth_user=0x7f050024;
        public static final int dialog_no_gps_message=0x7f050025;
        public static final int dialog_no_gps_negBtn_Close=0x7f050026;
        public static final int dialog_no_gps_negBtn_CloseApp=0x7f050027;
        public static final int dialog_no_gps_posBtn=0x7f050028;
        public static final int dialog_no_gps_title=0x7f050029;
        public static final int dialog_no_network_message=0x7f05002a;
        public static final int dialog_no_network_negBtn_Close=0x7f05002b;
        public static final int dialog_no_network_negBtn_CloseApp=0x7f05002c;
        public static final int dialog_no_network_posBtn=0x7f05002d;
        public static final int dialog_no_network_title=0x7f05002e;
        public static final int mod_webconainer_dialog_buergermelder_btn_negative=0x7f05002f;
        public static final int mod_webconainer_dialog_buergermelder_btn_positive=0x7f050030;
        public static final int mod_webconainer_dialog_buergermelder_message=0x7f050031;
        public static final int mod_webconainer_dialog_buergermelder_title=0x7f050032;
        public static final int mod_webcontainer_app_name=0x7f050033;
        public static final int mod_webcontainer_base_url=0x7f050034;
        public static final int mod_webcontainer_error_url=0x7f050035;
        public static final int mod_webcontainer_start_url=0x7f050036;
        public static final int mod_webcontainer_toast_error_webview_loading=0x7f050014;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080004;

        public static final int AppTheme=0x7f080082;
    }
}
