package com.eldato;

public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int bootsplash_background=0x7f05002c;
    public static int ic_launcher_background=0x7f0500c5;
    public static int icon_Color=0x7f0500c6;
    public static int white=0x7f0503be;
  }
  public static final class drawable {
    private drawable() {}
    public static int bootsplash=0x7f070085;
    public static int bootsplash_logo=0x7f070086;
    public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon=0x7f07010a;
    public static int node_modules_reactnavigation_elements_src_assets_backicon=0x7f07010b;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask=0x7f07010c;
    public static int src_assets_app_logo_arllogo=0x7f070123;
    public static int src_assets_app_logo_logowithname=0x7f070124;
    public static int src_assets_app_logo_peopledesklogo=0x7f070125;
    public static int src_assets_food_foodmeal=0x7f070126;
    public static int src_assets_gauge_gauge=0x7f070127;
    public static int src_assets_invoice_invoice=0x7f070128;
    public static int src_assets_kpi_akijcement=0x7f070129;
    public static int src_assets_kpi_kpi=0x7f07012a;
    public static int src_assets_kpi_performance=0x7f07012b;
    public static int src_assets_locationtime1_locationtime=0x7f07012c;
    public static int src_assets_map_map=0x7f07012d;
    public static int src_assets_medical_certificate=0x7f07012e;
    public static int src_assets_noimage_nodata=0x7f07012f;
    public static int src_assets_noimage_usernoimage=0x7f070130;
    public static int src_assets_notice_notice=0x7f070131;
    public static int src_assets_reward_bit=0x7f070132;
    public static int src_assets_reward_card=0x7f070133;
    public static int src_assets_reward_giftbox=0x7f070134;
    public static int src_assets_reward_illustrationsuccess=0x7f070135;
    public static int src_assets_reward_nobit=0x7f070136;
    public static int src_assets_reward_reward=0x7f070137;
    public static int src_assets_sharedesk_sharedesk=0x7f070138;
    public static int src_assets_slider_sliderimage=0x7f070139;
    public static int src_assets_supplier_box=0x7f07013a;
    public static int src_assets_supplier_expressdelivery=0x7f07013b;
    public static int src_assets_supplier_handshake=0x7f07013c;
    public static int src_assets_visitingcard_id_card=0x7f07013d;
    public static int src_assets_visitingcard_visitingcardback=0x7f07013e;
    public static int src_assets_visitingcard_visitingcardfont=0x7f07013f;
  }
  public static final class integer {
    private integer() {}
    public static int react_native_dev_server_port=0x7f090042;
    public static int react_native_inspector_proxy_port=0x7f090043;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int bootsplash_logo=0x7f0e0000;
    public static int ic_launcher=0x7f0e0001;
    public static int ic_launcher_foreground=0x7f0e0002;
    public static int ic_launcher_round=0x7f0e0003;
    public static int ic_notification=0x7f0e0004;
  }
  public static final class raw {
    private raw() {}
    public static int meet=0x7f100001;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign=0x7f100002;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo=0x7f100003;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather=0x7f100004;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome=0x7f100005;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands=0x7f100006;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular=0x7f100007;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid=0x7f100008;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto=0x7f100009;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation=0x7f10000a;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons=0x7f10000b;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons=0x7f10000c;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons=0x7f10000d;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons=0x7f10000e;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons=0x7f10000f;
  }
  public static final class string {
    private string() {}
    public static int app_name=0x7f11001d;
    public static int default_web_client_id=0x7f11005f;
    public static int gcm_defaultSenderId=0x7f11006f;
    public static int google_api_key=0x7f110070;
    public static int google_app_id=0x7f110071;
    public static int google_crash_reporting_api_key=0x7f110072;
    public static int google_storage_bucket=0x7f110073;
    public static int project_id=0x7f1100ff;
  }
  public static final class style {
    private style() {}
    public static int AppTheme=0x7f12000b;
    public static int BootTheme=0x7f12011e;
  }
}
