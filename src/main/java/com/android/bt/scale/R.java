package com.android.bt.scale;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2131099768;
  }

  public static final class drawable {
    private drawable() {}

    public static int pages_componetsources_images_icon_goods_close = 2131230894;
    public static int pages_componetsources_images_icon_hud_error = 2131230895;
    public static int pages_componetsources_images_icon_hud_success = 2131230896;
    public static int pages_componetsources_images_icon_input_close = 2131230897;
    public static int pages_componetsources_images_icon_lunch_back = 2131230898;
    public static int pages_componetsources_images_icon_lunch_logo = 2131230899;
    public static int pages_componetsources_images_icon_lunch_text = 2131230900;
    public static int pages_componetsources_images_icon_message_error = 2131230901;
    public static int pages_devicessources_images_icon_aling_center = 2131230903;
    public static int pages_devicessources_images_icon_aling_center_sel = 2131230904;
    public static int pages_devicessources_images_icon_aling_left = 2131230905;
    public static int pages_devicessources_images_icon_aling_left_sel = 2131230906;
    public static int pages_devicessources_images_icon_aling_right = 2131230907;
    public static int pages_devicessources_images_icon_aling_right_sel = 2131230908;
    public static int pages_devicessources_images_icon_bt_def = 2131230909;
    public static int pages_devicessources_images_icon_bt_sel = 2131230910;
    public static int pages_devicessources_images_icon_device_btprint_def = 2131230911;
    public static int pages_devicessources_images_icon_device_btprint_sel = 2131230912;
    public static int pages_devicessources_images_icon_device_btscale_def = 2131230913;
    public static int pages_devicessources_images_icon_device_btscale_sel = 2131230914;
    public static int pages_devicessources_images_icon_device_clients = 2131230915;
    public static int pages_devicessources_images_icon_device_close = 2131230916;
    public static int pages_devicessources_images_icon_device_code = 2131230917;
    public static int pages_devicessources_images_icon_device_empty = 2131230918;
    public static int pages_devicessources_images_icon_device_goods = 2131230919;
    public static int pages_devicessources_images_icon_device_login = 2131230920;
    public static int pages_devicessources_images_icon_device_netscale_def = 2131230921;
    public static int pages_devicessources_images_icon_device_netscale_sel = 2131230922;
    public static int pages_devicessources_images_icon_device_set_br = 2131230923;
    public static int pages_devicessources_images_icon_device_set_print = 2131230924;
    public static int pages_devicessources_images_icon_device_set_wifi = 2131230925;
    public static int pages_devicessources_images_icon_device_title = 2131230926;
    public static int pages_devicessources_images_icon_device_wifiscale_sel = 2131230927;
    public static int pages_devicessources_images_icon_format_delete = 2131230928;
    public static int pages_devicessources_images_icon_format_edit = 2131230929;
    public static int pages_devicessources_images_icon_format_tips = 2131230930;
    public static int pages_devicessources_images_icon_home_set = 2131230931;
    public static int pages_devicessources_images_icon_print_add = 2131230932;
    public static int pages_devicessources_images_icon_search_bt = 2131230933;
    public static int pages_devicessources_images_icon_size_big = 2131230934;
    public static int pages_devicessources_images_icon_size_big_sel = 2131230935;
    public static int pages_devicessources_images_icon_size_mid = 2131230936;
    public static int pages_devicessources_images_icon_size_mid_sel = 2131230937;
    public static int pages_devicessources_images_icon_size_small = 2131230938;
    public static int pages_devicessources_images_icon_size_small_sel = 2131230939;
    public static int pages_devicessources_images_icon_wifi_close = 2131230940;
    public static int pages_devicessources_images_icon_wifi_def = 2131230941;
    public static int pages_devicessources_images_icon_wifi_sel = 2131230942;
    public static int pages_devicessources_images_icon_xz = 2131230943;
    public static int pages_devicessources_images_qr_image = 2131230944;
    public static int pages_devicessources_images_barcode = 2131230902;
    public static int pages_goodssources_images_icon_code_scan = 2131230945;
    public static int pages_goodssources_images_icon_def_goods = 2131230946;
    public static int pages_goodssources_images_icon_goods_add = 2131230947;
    public static int pages_goodssources_images_icon_goods_alert = 2131230948;
    public static int pages_goodssources_images_icon_goods_count = 2131230949;
    public static int pages_goodssources_images_icon_goods_def = 2131230950;
    public static int pages_goodssources_images_icon_goods_defimage = 2131230951;
    public static int pages_goodssources_images_icon_goods_delete = 2131230952;
    public static int pages_goodssources_images_icon_goods_empty = 2131230953;
    public static int pages_goodssources_images_icon_goods_kucun = 2131230954;
    public static int pages_goodssources_images_icon_home_add = 2131230955;
    public static int pages_goodssources_images_icon_home_change = 2131230956;
    public static int pages_goodssources_images_icon_home_goods = 2131230957;
    public static int pages_goodssources_images_icon_home_insert = 2131230958;
    public static int pages_goodssources_images_icon_home_shop = 2131230959;
    public static int pages_goodssources_images_icon_keywords_delete = 2131230960;
    public static int pages_goodssources_images_icon_quantity_set = 2131230961;
    public static int pages_goodssources_images_icon_recode_in = 2131230962;
    public static int pages_goodssources_images_icon_recode_out = 2131230963;
    public static int pages_goodssources_images_icon_record_delete = 2131230964;
    public static int pages_goodssources_images_icon_share_excel = 2131230965;
    public static int pages_goodssources_images_icon_share_goods = 2131230966;
    public static int pages_goodssources_images_icon_time = 2131230967;
    public static int pages_homesources_images_icon_home_back = 2131230968;
    public static int pages_homesources_images_icon_home_shop = 2131230969;
    public static int pages_homesources_images_icon_table_home_def = 2131230970;
    public static int pages_homesources_images_icon_table_home_sel = 2131230971;
    public static int pages_images_animated_ring = 2131230972;
    public static int pages_images_app_logo = 2131230973;
    public static int pages_images_icon_add = 2131230974;
    public static int pages_images_icon_bt_def = 2131230975;
    public static int pages_images_icon_bt_sel = 2131230976;
    public static int pages_images_icon_check_def = 2131230977;
    public static int pages_images_icon_check_sel = 2131230978;
    public static int pages_images_icon_close = 2131230979;
    public static int pages_images_icon_delete = 2131230980;
    public static int pages_images_icon_empty = 2131230981;
    public static int pages_images_icon_extent = 2131230982;
    public static int pages_images_icon_gou = 2131230983;
    public static int pages_images_icon_input_close = 2131230984;
    public static int pages_images_icon_left = 2131230985;
    public static int pages_images_icon_list_empty = 2131230986;
    public static int pages_images_icon_message_error = 2131230987;
    public static int pages_images_icon_nav_edit = 2131230988;
    public static int pages_images_icon_right = 2131230989;
    public static int pages_images_icon_search = 2131230990;
    public static int pages_images_login_logo = 2131230991;
    public static int pages_images_switch_off = 2131230992;
    public static int pages_images_switch_on = 2131230993;
    public static int pages_images_tabbar_device = 2131230994;
    public static int pages_images_tabbar_goods = 2131230995;
    public static int pages_images_tabbar_mine = 2131230996;
    public static int pages_images_tabbar_static = 2131230997;
    public static int pages_loginsources_images_appicon = 2131230998;
    public static int pages_loginsources_images_icon_account = 2131230999;
    public static int pages_loginsources_images_icon_code = 2131231000;
    public static int pages_loginsources_images_icon_pass = 2131231001;
    public static int pages_loginsources_images_icon_phone = 2131231002;
    public static int pages_loginsources_images_icon_secure_clear = 2131231003;
    public static int pages_loginsources_images_icon_secure_def = 2131231004;
    public static int pages_loginsources_images_local = 2131231005;
    public static int pages_loginsources_images_login_back = 2131231006;
    public static int pages_minesources_images_bank_1 = 2131231007;
    public static int pages_minesources_images_bank_10 = 2131231008;
    public static int pages_minesources_images_bank_11 = 2131231009;
    public static int pages_minesources_images_bank_12 = 2131231010;
    public static int pages_minesources_images_bank_13 = 2131231011;
    public static int pages_minesources_images_bank_14 = 2131231012;
    public static int pages_minesources_images_bank_15 = 2131231013;
    public static int pages_minesources_images_bank_16 = 2131231014;
    public static int pages_minesources_images_bank_17 = 2131231015;
    public static int pages_minesources_images_bank_18 = 2131231016;
    public static int pages_minesources_images_bank_19 = 2131231017;
    public static int pages_minesources_images_bank_2 = 2131231018;
    public static int pages_minesources_images_bank_20 = 2131231019;
    public static int pages_minesources_images_bank_21 = 2131231020;
    public static int pages_minesources_images_bank_22 = 2131231021;
    public static int pages_minesources_images_bank_23 = 2131231022;
    public static int pages_minesources_images_bank_24 = 2131231023;
    public static int pages_minesources_images_bank_25 = 2131231024;
    public static int pages_minesources_images_bank_26 = 2131231025;
    public static int pages_minesources_images_bank_3 = 2131231026;
    public static int pages_minesources_images_bank_4 = 2131231027;
    public static int pages_minesources_images_bank_5 = 2131231028;
    public static int pages_minesources_images_bank_6 = 2131231029;
    public static int pages_minesources_images_bank_7 = 2131231030;
    public static int pages_minesources_images_bank_8 = 2131231031;
    public static int pages_minesources_images_bank_9 = 2131231032;
    public static int pages_minesources_images_bank_bank_background1 = 2131231033;
    public static int pages_minesources_images_bank_bank_background2 = 2131231034;
    public static int pages_minesources_images_bank_bank_background3 = 2131231035;
    public static int pages_minesources_images_bank_bank_background4 = 2131231036;
    public static int pages_minesources_images_bank_bank_background5 = 2131231037;
    public static int pages_minesources_images_bank_bank_background6 = 2131231038;
    public static int pages_minesources_images_bank_bank_background7 = 2131231039;
    public static int pages_minesources_images_bank_bank_background8 = 2131231040;
    public static int pages_minesources_images_bank_bcs = 2131231041;
    public static int pages_minesources_images_icon_bank_add = 2131231042;
    public static int pages_minesources_images_icon_bank_check = 2131231043;
    public static int pages_minesources_images_icon_bank_tips = 2131231044;
    public static int pages_minesources_images_icon_bank_use = 2131231045;
    public static int pages_minesources_images_icon_camare = 2131231046;
    public static int pages_minesources_images_icon_check_default = 2131231047;
    public static int pages_minesources_images_icon_check_select = 2131231048;
    public static int pages_minesources_images_icon_client_avatar = 2131231049;
    public static int pages_minesources_images_icon_edit_color = 2131231050;
    public static int pages_minesources_images_icon_emp_reset = 2131231051;
    public static int pages_minesources_images_icon_emp_share = 2131231052;
    public static int pages_minesources_images_icon_employee_empty = 2131231053;
    public static int pages_minesources_images_icon_gps = 2131231054;
    public static int pages_minesources_images_icon_header_default = 2131231055;
    public static int pages_minesources_images_icon_header_default0 = 2131231056;
    public static int pages_minesources_images_icon_header_default1 = 2131231057;
    public static int pages_minesources_images_icon_header_default2 = 2131231058;
    public static int pages_minesources_images_icon_header_default3 = 2131231059;
    public static int pages_minesources_images_icon_list_about = 2131231060;
    public static int pages_minesources_images_icon_list_cache = 2131231061;
    public static int pages_minesources_images_icon_list_help = 2131231062;
    public static int pages_minesources_images_icon_list_message = 2131231063;
    public static int pages_minesources_images_icon_list_password = 2131231064;
    public static int pages_minesources_images_icon_mine_back = 2131231065;
    public static int pages_minesources_images_icon_mine_client = 2131231066;
    public static int pages_minesources_images_icon_mine_emp = 2131231067;
    public static int pages_minesources_images_icon_mine_right = 2131231068;
    public static int pages_minesources_images_icon_table_mine_def = 2131231069;
    public static int pages_minesources_images_icon_table_mine_sel = 2131231070;
    public static int pages_scalesources_images_easy_nav_bt_def = 2131231071;
    public static int pages_scalesources_images_easy_nav_bt_sel = 2131231072;
    public static int pages_scalesources_images_easy_nav_print_def = 2131231073;
    public static int pages_scalesources_images_easy_nav_print_sel = 2131231074;
    public static int pages_scalesources_images_home_nav_bt_def = 2131231075;
    public static int pages_scalesources_images_home_nav_bt_sel = 2131231076;
    public static int pages_scalesources_images_home_nav_print_def = 2131231077;
    public static int pages_scalesources_images_home_nav_print_sel = 2131231078;
    public static int pages_scalesources_images_icon_easymode = 2131231079;
    public static int pages_scalesources_images_icon_extent = 2131231080;
    public static int pages_scalesources_images_icon_goods_clear = 2131231081;
    public static int pages_scalesources_images_icon_goods_remove = 2131231082;
    public static int pages_scalesources_images_icon_home_money = 2131231083;
    public static int pages_scalesources_images_icon_home_weight = 2131231084;
    public static int pages_scalesources_images_icon_keyboard_a = 2131231085;
    public static int pages_scalesources_images_icon_keyboard_all = 2131231086;
    public static int pages_scalesources_images_icon_keyboard_back = 2131231087;
    public static int pages_scalesources_images_icon_keyboard_cash = 2131231088;
    public static int pages_scalesources_images_icon_keyboard_clear = 2131231089;
    public static int pages_scalesources_images_icon_keyboard_count = 2131231090;
    public static int pages_scalesources_images_icon_keyboard_peel = 2131231091;
    public static int pages_scalesources_images_icon_keyboard_refund = 2131231092;
    public static int pages_scalesources_images_icon_keyboard_sum = 2131231093;
    public static int pages_scalesources_images_icon_keyboard_unpay = 2131231094;
    public static int pages_scalesources_images_icon_keyboard_zero = 2131231095;
    public static int pages_scalesources_images_icon_nav_set = 2131231096;
    public static int pages_scalesources_images_icon_radio_qupi = 2131231097;
    public static int pages_scalesources_images_icon_radio_select = 2131231098;
    public static int pages_scalesources_images_icon_radio_unselect = 2131231099;
    public static int pages_scalesources_images_icon_select_client = 2131231100;
    public static int pages_scalesources_images_icon_shopcar = 2131231101;
    public static int pages_scalesources_images_icon_table_scale_def = 2131231102;
    public static int pages_scalesources_images_icon_table_scale_sel = 2131231103;
    public static int pages_scalesources_images_icon_unselet_goods = 2131231104;
    public static int pages_tongjisources_images_icon_call = 2131231105;
    public static int pages_tongjisources_images_icon_employee_bar = 2131231106;
    public static int pages_tongjisources_images_icon_employee_man = 2131231107;
    public static int pages_tongjisources_images_icon_employee_order = 2131231108;
    public static int pages_tongjisources_images_icon_employee_woman = 2131231109;
    public static int pages_tongjisources_images_icon_home_money = 2131231110;
    public static int pages_tongjisources_images_icon_home_week = 2131231111;
    public static int pages_tongjisources_images_icon_month_time = 2131231112;
    public static int pages_tongjisources_images_icon_order_count = 2131231113;
    public static int pages_tongjisources_images_icon_order_delete = 2131231114;
    public static int pages_tongjisources_images_icon_order_detail = 2131231115;
    public static int pages_tongjisources_images_icon_order_edit = 2131231116;
    public static int pages_tongjisources_images_icon_order_money = 2131231117;
    public static int pages_tongjisources_images_icon_order_offline = 2131231118;
    public static int pages_tongjisources_images_icon_order_online = 2131231119;
    public static int pages_tongjisources_images_icon_order_people = 2131231120;
    public static int pages_tongjisources_images_icon_order_pie = 2131231121;
    public static int pages_tongjisources_images_icon_order_profit = 2131231122;
    public static int pages_tongjisources_images_icon_order_time = 2131231123;
    public static int pages_tongjisources_images_icon_order_unpay = 2131231124;
    public static int pages_tongjisources_images_icon_time = 2131231125;
    public static int rn_edit_text_material = 2131231127;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131361812;
    public static int react_native_inspector_proxy_port = 2131361813;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;
    public static int ic_launcher_foreground = 2131558401;
    public static int ic_launcher_round = 2131558402;
    public static int splash_window = 2131558406;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689522;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131755018;
  }
}
