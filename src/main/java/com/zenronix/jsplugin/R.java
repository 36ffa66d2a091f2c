package com.zenronix.jsplugin;

public final class R {
    public static final class color {
        public static final int aliceblue=0x7f0e0006;
        public static final int antiquewhite=0x7f0e0007;
        public static final int aqua=0x7f0e0008;
        public static final int aquamarine=0x7f0e0009;
        public static final int azure=0x7f0e000c;
        public static final int beige=0x7f0e0012;
        public static final int bisque=0x7f0e0014;
        public static final int black=0x7f0e0015;
        public static final int blanchedalmond=0x7f0e0016;
        public static final int blue=0x7f0e0017;
        public static final int blueviolet=0x7f0e0018;
        public static final int brown=0x7f0e0020;
        public static final int burlywood=0x7f0e0023;
        public static final int cadetblue=0x7f0e0026;
        public static final int chartreuse=0x7f0e0027;
        public static final int chocolate=0x7f0e0028;
        public static final int coral=0x7f0e003b;
        public static final int cornflowerblue=0x7f0e003c;
        public static final int cornsilk=0x7f0e003d;
        public static final int crimson=0x7f0e003e;
        public static final int cyan=0x7f0e003f;
        public static final int darkblue=0x7f0e0040;
        public static final int darkcyan=0x7f0e0041;
        public static final int darkgoldenrod=0x7f0e0042;
        public static final int darkgray=0x7f0e0043;
        public static final int darkgreen=0x7f0e0044;
        public static final int darkgrey=0x7f0e0045;
        public static final int darkkhaki=0x7f0e0046;
        public static final int darkmagenta=0x7f0e0047;
        public static final int darkolivegreen=0x7f0e0048;
        public static final int darkorange=0x7f0e0049;
        public static final int darkorchid=0x7f0e004a;
        public static final int darkred=0x7f0e004b;
        public static final int darksalmon=0x7f0e004c;
        public static final int darkseagreen=0x7f0e004d;
        public static final int darkslateblue=0x7f0e004e;
        public static final int darkslategray=0x7f0e004f;
        public static final int darkslategrey=0x7f0e0050;
        public static final int darkturquoise=0x7f0e0051;
        public static final int darkviolet=0x7f0e0052;
        public static final int deeppink=0x7f0e0053;
        public static final int deepskyblue=0x7f0e0054;
        public static final int dimgray=0x7f0e0059;
        public static final int dimgrey=0x7f0e005a;
        public static final int dodgerblue=0x7f0e005b;
        public static final int firebrick=0x7f0e005c;
        public static final int floralwhite=0x7f0e005d;
        public static final int forestgreen=0x7f0e0060;
        public static final int fuchsia=0x7f0e0061;
        public static final int gainsboro=0x7f0e0062;
        public static final int ghostwhite=0x7f0e0063;
        public static final int gold=0x7f0e0064;
        public static final int goldenrod=0x7f0e0065;
        public static final int gray=0x7f0e0066;
        public static final int green=0x7f0e0068;
        public static final int greenyellow=0x7f0e0069;
        public static final int grey=0x7f0e006a;
        public static final int honeydew=0x7f0e0070;
        public static final int hotpink=0x7f0e0071;
        public static final int indianred=0x7f0e0072;
        public static final int indigo=0x7f0e0073;
        public static final int ivory=0x7f0e0074;
        public static final int khaki=0x7f0e0075;
        public static final int lavender=0x7f0e0076;
        public static final int lavenderblush=0x7f0e0077;
        public static final int lawngreen=0x7f0e0078;
        public static final int lemonchiffon=0x7f0e0079;
        public static final int lightblue=0x7f0e007b;
        public static final int lightcoral=0x7f0e007c;
        public static final int lightcyan=0x7f0e007d;
        public static final int lightgoldenrodyellow=0x7f0e007e;
        public static final int lightgray=0x7f0e007f;
        public static final int lightgreen=0x7f0e0080;
        public static final int lightgrey=0x7f0e0081;
        public static final int lightpink=0x7f0e0082;
        public static final int lightsalmon=0x7f0e0083;
        public static final int lightseagreen=0x7f0e0084;
        public static final int lightskyblue=0x7f0e0085;
        public static final int lightslategray=0x7f0e0086;
        public static final int lightslategrey=0x7f0e0087;
        public static final int lightsteelblue=0x7f0e0088;
        public static final int lightyellow=0x7f0e0089;
        public static final int lime=0x7f0e008a;
        public static final int limegreen=0x7f0e008b;
        public static final int linen=0x7f0e008e;
        public static final int magenta=0x7f0e0090;
        public static final int maroon=0x7f0e0092;
        public static final int mediumaquamarine=0x7f0e00a1;
        public static final int mediumblue=0x7f0e00a2;
        public static final int mediumorchid=0x7f0e00a3;
        public static final int mediumpurple=0x7f0e00a4;
        public static final int mediumseagreen=0x7f0e00a5;
        public static final int mediumslateblue=0x7f0e00a6;
        public static final int mediumspringgreen=0x7f0e00a7;
        public static final int mediumturquoise=0x7f0e00a8;
        public static final int mediumvioletred=0x7f0e00a9;
        public static final int midnightblue=0x7f0e00aa;
        public static final int mintcream=0x7f0e00ab;
        public static final int mistyrose=0x7f0e00ac;
        public static final int moccasin=0x7f0e00ad;
        public static final int navajowhite=0x7f0e00ae;
        public static final int navy=0x7f0e00af;
        public static final int oldlace=0x7f0e00b1;
        public static final int olive=0x7f0e00b2;
        public static final int olivedrab=0x7f0e00b3;
        public static final int orange=0x7f0e00b4;
        public static final int orangered=0x7f0e00b6;
        public static final int orchid=0x7f0e00b7;
        public static final int palegoldenrod=0x7f0e00b9;
        public static final int palegreen=0x7f0e00ba;
        public static final int paleturquoise=0x7f0e00bb;
        public static final int palevioletred=0x7f0e00bc;
        public static final int papayawhip=0x7f0e00bd;
        public static final int peachpuff=0x7f0e00be;
        public static final int peru=0x7f0e00bf;
        public static final int pink=0x7f0e00c0;
        public static final int plum=0x7f0e00c1;
        public static final int powderblue=0x7f0e00c3;
        public static final int purple=0x7f0e00cc;
        public static final int red=0x7f0e00cd;
        public static final int rosybrown=0x7f0e00d1;
        /**  rgb颜色  
         */
        public static final int round_color=0x7f0e00d2;
        public static final int royalblue=0x7f0e00d3;
        public static final int saddlebrown=0x7f0e00d4;
        public static final int salmon=0x7f0e00d5;
        public static final int sandybrown=0x7f0e00d6;
        public static final int seaShell=0x7f0e00d7;
        public static final int seagreen=0x7f0e00d8;
        /** 底部tabbar选择器文字颜色
         */
        public static final int selector_pressed_text=0x7f0e0114;
        public static final int selector_tabbar_text=0x7f0e0115;
        public static final int sienna=0x7f0e00dd;
        public static final int silver=0x7f0e00de;
        public static final int skyblue=0x7f0e00df;
        public static final int slateblue=0x7f0e00e0;
        public static final int slategray=0x7f0e00e1;
        public static final int slategrey=0x7f0e00e2;
        public static final int snow=0x7f0e00e3;
        public static final int springgreen=0x7f0e00e4;
        public static final int steelblue=0x7f0e00e5;
        public static final int tan=0x7f0e00ea;
        public static final int teal=0x7f0e00eb;
        public static final int thistle=0x7f0e00f0;
        public static final int tomato=0x7f0e00f4;
        public static final int turquoise=0x7f0e00f7;
        public static final int violet=0x7f0e0105;
        public static final int wheat=0x7f0e0106;
        public static final int white=0x7f0e0107;
        public static final int whitesmoke=0x7f0e0108;
        public static final int yellow=0x7f0e0109;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0011;
        public static final int activity_vertical_margin=0x7f0a0044;
    }
    public static final class drawable {
        public static final int nj_ic_back=0x7f02014d;
        /**  状态二： normal，pressed,select 
         */
        public static final int selector_tabbar_left=0x7f02018c;
        public static final int selector_tabbar_right=0x7f02018d;
    }
    public static final class id {
        public static final int pb_web_progress=0x7f0f01b0;
        public static final int rb_tab1=0x7f0f01ac;
        public static final int rb_tab2=0x7f0f01ad;
        public static final int rg_tab=0x7f0f01ab;
        public static final int rl_web_toolbar=0x7f0f01a8;
        public static final int tv_web_back=0x7f0f01a9;
        public static final int tv_web_rightButton1=0x7f0f01ae;
        public static final int tv_web_rightButton2=0x7f0f01af;
        public static final int tv_web_title=0x7f0f01aa;
        public static final int wv_web_webView=0x7f0f01b1;
    }
    public static final class layout {
        public static final int activity_tool=0x7f040053;
    }
    public static final class string {
        public static final int app_name=0x7f080016;
    }
    public static final class style {
        public static final int tabbar_button=0x7f0b019a;
        public static final int web_text_style=0x7f0b01b1;
    }
}
