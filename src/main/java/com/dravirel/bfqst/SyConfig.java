package com.dravirel.bfqst;

public class SyConfig {
    /**
     * Channel identifier for this build.
     */
    public static String channel = "xm_eyou_br";//渠道号


    // 价格与商品ID对照表
    public static String[][] appstore_ids = new String[][]{
            {"0.49", "com.zalbezo.rzbr.39"},

            {"2.29", "com.zalbezo.rzbr.189"},
            {"6.89", "com.zalbezo.rzbr.549"},

            {"13.99", "com.zalbezo.rzbr.1129"},
            {"23.99", "com.zalbezo.rzbr.1899"},
            {"47.99", "com.zalbezo.rzbr.3799"},

            {"4.79", "com.zalbezo.rzbr.379"},
            {"29.9", "com.zalbezo.rzbr.299"},

            {"9.39", "com.zalbezo.rzbr.749"},

            {"59.9", "com.zalbezo.rzbr.599"},
            {"69.9", "com.zalbezo.rzbr.699"},
            {"79.9", "com.zalbezo.rzbr.799"},
            {"89.9", "com.zalbezo.rzbr.899"},
            {"99.9", "com.zalbezo.rzbr.999"},

            {"1.29", "com.zalbezo.rzbr.1099"},
            {"199.9", "com.zalbezo.rzbr.1999"},
            {"399.9", "com.zalbezo.rzbr.3999"},
            {"599.9", "com.zalbezo.rzbr.5999"},
            {"699.9", "com.zalbezo.rzbr.6999"},
            {"799.9", "com.zalbezo.rzbr.7999"},
            {"899.9", "com.zalbezo.rzbr.8999"},
    };
}
