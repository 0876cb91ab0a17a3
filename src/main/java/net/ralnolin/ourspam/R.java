package net.ralnolin.ourspam;

public final class R {
    public static final class drawable {
        public static int icon_close=0x7f020078;
        public static int transparent_image=0x7f02007c;
    }
    public static final class string {
        public static int app_name=0x7f060000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f070000;
        public static int AppTheme=0x7f070001;
        public static int CustomDialog=0x7f070002;
    }
    public static final class color {
        public static int black=0x7f050002;
        public static int blue=0x7f050005;
        public static int green=0x7f050006;
        public static int grey=0x7f050001;
        public static int orange=0x7f050007;
        public static int red=0x7f050004;
        public static int transparent=0x7f050003;
        public static int white=0x7f050000;
    }
    public static final class anim {
        public static int show=0x7f04000a;
    }
}
