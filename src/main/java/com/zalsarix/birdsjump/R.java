package com.zalsarix.birdsjump;

public final class R {
    public static final class array {
        public static final int game_modes=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int app=0x7f020000;
        public static final int background=0x7f020001;
        public static final int bang=0x7f020002;
        public static final int bird=0x7f020003;
        public static final int block1=0x7f020004;
        public static final int block2=0x7f020005;
        public static final int block3=0x7f020006;
        public static final int block4=0x7f020007;
        public static final int bomb=0x7f020008;
        public static final int caution=0x7f020009;
        public static final int cloud1=0x7f02000a;
        public static final int cloud2=0x7f02000b;
        public static final int cloud3=0x7f02000c;
        public static final int coin1=0x7f02000d;
        public static final int enemy1=0x7f02000e;
        public static final int font=0x7f02000f;
        public static final int ground=0x7f020010;
        public static final int menuback=0x7f020011;
        public static final int menubutton=0x7f020012;
        public static final int rocket=0x7f020013;
        public static final int shield1=0x7f020014;
        public static final int shield2=0x7f020015;
        public static final int shot=0x7f020016;
        public static final int spring=0x7f020017;
        public static final int title=0x7f020018;
    }
    public static final class id {
        public static final int Name=0x7f070002;
        public static final int ad=0x7f070006;
        public static final int bannerView=0x7f070005;
        public static final int birdsjump=0x7f070003;
        public static final int checkbox01=0x7f070008;
        public static final int checkbox02=0x7f070009;
        public static final int go_button=0x7f070001;
        public static final int label=0x7f070000;
        public static final int text=0x7f070004;
        public static final int tv1=0x7f070007;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int hiscore=0x7f030001;
        public static final int main=0x7f030002;
        public static final int settings=0x7f030003;
    }
    public static final class raw {
        public static final int die=0x7f040000;
        public static final int gameover=0x7f040001;
        public static final int jump=0x7f040002;
        public static final int music2=0x7f040003;
        public static final int select=0x7f040004;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int moveleft=0x7f060001;
        public static final int moveright=0x7f060002;
        public static final int shoot=0x7f060003;
    }
}
