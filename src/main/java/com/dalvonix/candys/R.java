package com.dalvonix.candys;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int dm_arrows=0x7f020020;
        public static final int dm_featured_game=0x7f020021;
        public static final int ic_launcher=0x7f020019;
    }
    public static final class layout {
        public static final int dm_admob_layout=0x7f030001;
        public static final int dm_featureview_layout=0x7f030002;
        public static final int dm_featureview_layout_icon=0x7f030003;
        public static final int my_featureview_layout=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f040020;
    }
    public static final class id {
        public static final int ad_view_start=0x7f060014;
        public static final int feature_companyname=0x7f060018;
        public static final int feature_gamename=0x7f060017;
        public static final int feature_image=0x7f060016;
        public static final int featurebar=0x7f060015;
        public static final int featureview=0x7f06001a;
        public static final int location=0x7f060019;
    }
}
