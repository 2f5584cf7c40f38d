package com.lzx.distort;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int popup_enter=0x7f040000;
        public static final int popup_exit=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bigchin=0x7f020000;
        public static final int bigeye=0x7f020001;
        public static final int bigforehead=0x7f020002;
        public static final int bkgd=0x7f020003;
        public static final int blue_striped_bg=0x7f020004;
        public static final int channelgallery_bg=0x7f020005;
        public static final int delete=0x7f020006;
        public static final int display=0x7f020007;
        public static final int displaypress=0x7f020008;
        public static final int effect=0x7f020009;
        public static final int exit=0x7f02000a;
        public static final int fatface=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int image=0x7f02000d;
        public static final int longchin=0x7f02000e;
        public static final int longface=0x7f02000f;
        public static final int makegif=0x7f020010;
        public static final int moreapp=0x7f020011;
        public static final int moreapppress=0x7f020012;
        public static final int open=0x7f020013;
        public static final int openpress=0x7f020014;
        public static final int progress=0x7f020015;
        public static final int save=0x7f020016;
        public static final int shortface=0x7f020017;
        public static final int takepic=0x7f020018;
        public static final int takepicpress=0x7f020019;
        public static final int takepicture=0x7f02001a;
        public static final int thineye=0x7f02001b;
        public static final int thinface=0x7f02001c;
        public static final int thumb=0x7f02001d;
        public static final int upload=0x7f02001e;
        public static final int volumecontrol=0x7f02001f;
        public static final int volumecontrolover=0x7f020020;
    }
    public static final class id {
        public static final int RelativeLayout_Item=0x7f050000;
        public static final int item_image=0x7f050001;
        public static final int item_text=0x7f050002;
        public static final int seekBar1=0x7f050003;
        public static final int item_popup=0x7f050004;
    }
    public static final class layout {
        public static final int effect_item=0x7f030000;
        public static final int item_menu=0x7f030001;
        public static final int main=0x7f030002;
        public static final int popup_item=0x7f030003;
        public static final int progress=0x7f030004;
        public static final int thumb=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class style {
        public static final int PopupAnimation=0x7f070000;
    }
}
