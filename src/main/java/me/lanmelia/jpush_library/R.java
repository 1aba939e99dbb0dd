package me.lanmelia.jpush_library;

public final class R {
    public static final class drawable {
        public static final int jpush_ic_richpush_actionbar_back=0x7f070070;
        public static final int jpush_ic_richpush_actionbar_divider=0x7f070071;
        public static final int jpush_richpush_btn_selector=0x7f070072;
        public static final int jpush_richpush_progressbar=0x7f070073;
    }
    public static final class id {
        public static final int actionbarLayoutId=0x7f080019;
        public static final int fullWebView=0x7f080054;
        public static final int imgRichpushBtnBack=0x7f080064;
        public static final int imgView=0x7f080065;
        public static final int popLayoutId=0x7f08009c;
        public static final int pushPrograssBar=0x7f0800a0;
        public static final int rlRichpushTitleBar=0x7f0800ab;
        public static final int tvRichpushTitle=0x7f0800e1;
        public static final int wvPopwin=0x7f080102;
    }
    public static final class layout {
        public static final int jpush_popwin_layout=0x7f0a0028;
        public static final int jpush_webview_layout=0x7f0a0029;
    }
    public static final class string {
        public static final int app_name=0x7f0c001f;
    }
    public static final class style {
        public static final int MyDialogStyle=0x7f0d00aa;
    }
}
