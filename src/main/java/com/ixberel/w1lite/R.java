package com.ixberel.w1lite;

public final class R {
    public static final class array {
        public static final int choose_image_action=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int divider_vertical_dark=0x7f020000;
        public static final int ic_aggregated=0x7f020001;
        public static final int ic_contact_picture=0x7f020002;
        public static final int ic_contact_picture_2=0x7f020003;
        public static final int ic_contact_picture_3=0x7f020004;
        public static final int ic_default_number=0x7f020005;
        public static final int ic_menu_back=0x7f020006;
        public static final int ic_menu_forward=0x7f020007;
        public static final int ic_menu_home=0x7f020008;
        public static final int ic_menu_refresh=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int quickcontact_badge=0x7f02000b;
        public static final int quickcontact_badge_pressed=0x7f02000c;
        public static final int quickcontact_badge_small=0x7f02000d;
        public static final int quickcontact_badge_small_pressed=0x7f02000e;
        public static final int quickcontact_badge_small_unpressed=0x7f02000f;
        public static final int quickcontact_badge_unpressed=0x7f020010;
        public static final int spashscreen=0x7f020011;
        public static final int sym_action_call=0x7f020012;
        public static final int sym_action_email=0x7f020013;
        public static final int title_bar_medium=0x7f020014;
    }
    public static final class menu {
        public static final int browser_menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int browser_back=0x7f050006;
        public static final int browser_forward=0x7f050007;
        public static final int browser_home=0x7f050008;
        public static final int browser_refresh=0x7f050009;
        public static final int choose_image_source=0x7f05000a;
        public static final int close=0x7f050005;
        public static final int description_star=0x7f05000b;
        public static final int emailTypeCustom=0x7f050025;
        public static final int emailTypeHome=0x7f050026;
        public static final int emailTypeMobile=0x7f050029;
        public static final int emailTypeOther=0x7f050028;
        public static final int emailTypeWork=0x7f050027;
        public static final int label_email=0x7f05000d;
        public static final int label_phone_num=0x7f05000c;
        public static final int loading=0x7f050003;
        public static final int network_error=0x7f050001;
        public static final int network_error_title=0x7f050002;
        public static final int no_contact_data=0x7f05000e;
        public static final int options=0x7f050004;
        public static final int phoneTypeAssistant=0x7f050023;
        public static final int phoneTypeCallback=0x7f050018;
        public static final int phoneTypeCar=0x7f050019;
        public static final int phoneTypeCompanyMain=0x7f05001a;
        public static final int phoneTypeCustom=0x7f050010;
        public static final int phoneTypeFaxHome=0x7f050015;
        public static final int phoneTypeFaxWork=0x7f050014;
        public static final int phoneTypeHome=0x7f050011;
        public static final int phoneTypeIsdn=0x7f05001b;
        public static final int phoneTypeMain=0x7f05001c;
        public static final int phoneTypeMms=0x7f050024;
        public static final int phoneTypeMobile=0x7f050012;
        public static final int phoneTypeOther=0x7f050017;
        public static final int phoneTypeOtherFax=0x7f05001d;
        public static final int phoneTypePager=0x7f050016;
        public static final int phoneTypeRadio=0x7f05001e;
        public static final int phoneTypeTelex=0x7f05001f;
        public static final int phoneTypeTtyTdd=0x7f050020;
        public static final int phoneTypeWork=0x7f050013;
        public static final int phoneTypeWorkMobile=0x7f050021;
        public static final int phoneTypeWorkPager=0x7f050022;
        public static final int retrieving_contacts=0x7f05000f;
    }
    public static final class id {
        public static final int action_icon=0x7f07000c;
        public static final int aggregate_badge=0x7f070006;
        public static final int back=0x7f07000e;
        public static final int banner=0x7f070004;
        public static final int card_root_view=0x7f070000;
        public static final int contact_data=0x7f070002;
        public static final int contact_header_widget=0x7f070001;
        public static final int emptyText=0x7f070003;
        public static final int footer=0x7f07000a;
        public static final int forward=0x7f07000f;
        public static final int home=0x7f070010;
        public static final int name=0x7f070007;
        public static final int photo=0x7f070005;
        public static final int presence_icon=0x7f07000b;
        public static final int primary_icon=0x7f070009;
        public static final int refresh=0x7f070011;
        public static final int star=0x7f070008;
        public static final int webview=0x7f07000d;
    }
    public static final class layout {
        public static final int contact_card_layout=0x7f030000;
        public static final int contact_header=0x7f030001;
        public static final int list_item_text_icons=0x7f030002;
        public static final int main=0x7f030003;
    }
}
