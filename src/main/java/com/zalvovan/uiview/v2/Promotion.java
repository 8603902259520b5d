package com.zalvovan.uiview.v2;

/**
 * The configuration the web view shows its pages with.
 */
public class Promotion {
    private static PromotionViewConfiguration configuration = new PromotionViewConfiguration.Builder().build();

    public static void setViewConfiguration(PromotionViewConfiguration viewConfiguration) {
        configuration = viewConfiguration;
    }

    public static PromotionViewConfiguration getViewConfiguration() {
        return configuration;
    }
}
