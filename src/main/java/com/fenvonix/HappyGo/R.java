package com.fenvonix.HappyGo;

public final class R {
    public static final class array {
        public static final int colors=0x7f050000;
        public static final int grd=0x7f050001;
        public static final int zipic=0x7f050002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bar=0x7f020001;
        public static final int biao=0x7f020002;
        public static final int black=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int m2=0x7f020005;
        public static final int main=0x7f020006;
        public static final int spak0=0x7f020007;
        public static final int spak1=0x7f020008;
        public static final int white=0x7f020009;
    }
    public static final class id {
        public static final int adLayout2=0x7f070009;
        public static final int adview_ayout=0x7f08001b;
        public static final int bbm0=0x7f070008;
        public static final int btncancel=0x7f070007;
        public static final int btnok=0x7f070006;
        public static final int chkMusic=0x7f070010;
        public static final int chkVol=0x7f07000e;
        public static final int dj0=0x7f070001;
        public static final int dj1=0x7f070002;
        public static final int myGame=0x7f07000a;
        public static final int myHelp=0x7f07000c;
        public static final int myMain=0x7f07000d;
        public static final int myScr=0x7f07000b;
        public static final int rg1=0x7f070000;
        public static final int sekMusic=0x7f070011;
        public static final int sekVol=0x7f07000f;
        public static final int spinner1=0x7f070003;
        public static final int spinner2=0x7f070004;
        public static final int spinner3=0x7f070005;
    }
    public static final class layout {
        public static final int dlg=0x7f030000;
        public static final int game=0x7f030001;
        public static final int help=0x7f030002;
        public static final int main=0x7f030003;
        public static final int myset=0x7f030004;
    }
    public static final class raw {
        public static final int c9=0x7f040000;
        public static final int click=0x7f040001;
        public static final int menu=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
}
