package com.tortevia.holidayframeitlite;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int buy=0x7f020000;
        public static final int buy2=0x7f020001;
        public static final int fd=0x7f020002;
        public static final int fh=0x7f020003;
        public static final int flipdone=0x7f020004;
        public static final int flipdone2=0x7f020005;
        public static final int flipdxml=0x7f020006;
        public static final int fliphxml=0x7f020007;
        public static final int flipvxml=0x7f020008;
        public static final int frame0=0x7f020009;
        public static final int frame1=0x7f02000a;
        public static final int frame2=0x7f02000b;
        public static final int frame28=0x7f02000c;
        public static final int frame3=0x7f02000d;
        public static final int frame30=0x7f02000e;
        public static final int frame4=0x7f02000f;
        public static final int fv=0x7f020010;
        public static final int horizontal=0x7f020011;
        public static final int horizontal2=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int image0=0x7f020014;
        public static final int image1=0x7f020015;
        public static final int image10=0x7f020016;
        public static final int image11=0x7f020017;
        public static final int image2=0x7f020018;
        public static final int image3=0x7f020019;
        public static final int image4=0x7f02001a;
        public static final int image5=0x7f02001b;
        public static final int image6=0x7f02001c;
        public static final int image7=0x7f02001d;
        public static final int image8=0x7f02001e;
        public static final int image9=0x7f02001f;
        public static final int logo=0x7f020020;
        public static final int logo2=0x7f020021;
        public static final int logo3=0x7f020022;
        public static final int logo4=0x7f020023;
        public static final int new_blank=0x7f020024;
        public static final int new_buy=0x7f020025;
        public static final int new_ch_frame=0x7f020026;
        public static final int new_ch_frame2=0x7f020027;
        public static final int new_ch_frameb=0x7f020028;
        public static final int new_ch_framel=0x7f020029;
        public static final int new_ch_pic=0x7f02002a;
        public static final int new_ch_pic2=0x7f02002b;
        public static final int new_ch_picb=0x7f02002c;
        public static final int new_ch_picl=0x7f02002d;
        public static final int new_load=0x7f02002e;
        public static final int new_load2=0x7f02002f;
        public static final int new_loadb=0x7f020030;
        public static final int new_loadl=0x7f020031;
        public static final int new_next=0x7f020032;
        public static final int new_next2=0x7f020033;
        public static final int new_nextb=0x7f020034;
        public static final int new_nextl=0x7f020035;
        public static final int new_place=0x7f020036;
        public static final int new_place2=0x7f020037;
        public static final int new_placeb=0x7f020038;
        public static final int new_placel=0x7f020039;
        public static final int new_prev=0x7f02003a;
        public static final int new_prev2=0x7f02003b;
        public static final int new_prevb=0x7f02003c;
        public static final int new_prevl=0x7f02003d;
        public static final int new_rot=0x7f02003e;
        public static final int new_rot2=0x7f02003f;
        public static final int new_rotb=0x7f020040;
        public static final int new_rotl=0x7f020041;
        public static final int new_save=0x7f020042;
        public static final int new_save2=0x7f020043;
        public static final int new_saveb=0x7f020044;
        public static final int new_savel=0x7f020045;
        public static final int new_size=0x7f020046;
        public static final int new_size2=0x7f020047;
        public static final int new_sizeb=0x7f020048;
        public static final int new_sizel=0x7f020049;
        public static final int new_undo=0x7f02004a;
        public static final int new_undo2=0x7f02004b;
        public static final int new_undob=0x7f02004c;
        public static final int new_undol=0x7f02004d;
        public static final int picart=0x7f02004e;
        public static final int picframe=0x7f02004f;
        public static final int place=0x7f020050;
        public static final int rot=0x7f020051;
        public static final int size=0x7f020052;
        public static final int vertical=0x7f020053;
        public static final int vertical2=0x7f020054;
        public static final int zip=0x7f020055;
    }
    public static final class id {
        public static final int Timage=0x7f050003;
        public static final int buy=0x7f050002;
        public static final int flipdone=0x7f050013;
        public static final int fliph=0x7f050011;
        public static final int flipv=0x7f050012;
        public static final int frameal=0x7f050000;
        public static final int frimage=0x7f050004;
        public static final int imimage=0x7f050005;
        public static final int next=0x7f050007;
        public static final int pickart=0x7f050009;
        public static final int pickframe=0x7f05000a;
        public static final int plop=0x7f05000e;
        public static final int prev=0x7f050006;
        public static final int putd=0x7f050008;
        public static final int resize=0x7f050010;
        public static final int rotate=0x7f05000f;
        public static final int thead=0x7f050001;
        public static final int undo=0x7f05000b;
        public static final int zoomin=0x7f05000c;
        public static final int zoomout=0x7f05000d;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int beep=0x7f040000;
    }
}
