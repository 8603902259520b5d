/*
 * An immutable set of five switches, made only through Builder. Each setter records one switch and
 * returns the same builder so calls chain, and build copies the builder's current values into a
 * new object. Because the values are copied, a builder can go on changing and building without
 * touching objects it already built. An untouched builder builds the defaults: title bar,
 * controller bar, rotation and progress bar on, "not today" off. Promotion holds exactly that
 * until setViewConfiguration replaces it.
 */
package com.zalvovan.uiview.v2;

/**
 * What the web view shows around a page: a title bar, a back/forward controller bar, a progress bar
 * while loading, a "not today" control; and whether the screen may rotate while it is open.
 */
public class PromotionViewConfiguration {
    private final boolean useTitleBar;
    private final boolean useControllerBar;
    private final boolean useRotation;
    private final boolean useProgressBar;
    private final boolean useNotShowToday;

    private PromotionViewConfiguration(Builder builder) {
        useTitleBar = builder.useTitleBar;
        useControllerBar = builder.useControllerBar;
        useRotation = builder.useRotation;
        useProgressBar = builder.useProgressBar;
        useNotShowToday = builder.useNotShowToday;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    public boolean isUseRotation() {
        return useRotation;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    public static class Builder {
        /**
         * With no setter called, build gives true for these four and false for useNotShowToday;
         * for example, new Builder().setUseRotation(false).build() turns off only rotation.
         */
        private boolean useTitleBar = true;
        private boolean useControllerBar = true;
        private boolean useRotation = true;
        private boolean useProgressBar = true;
        private boolean useNotShowToday = false;

        public Builder setUseTitleBar(boolean use) {
            useTitleBar = use;
            return this;
        }

        public Builder setUseControllerBar(boolean use) {
            useControllerBar = use;
            return this;
        }

        public Builder setUseRotation(boolean use) {
            useRotation = use;
            return this;
        }

        public Builder setUseProgressBar(boolean use) {
            useProgressBar = use;
            return this;
        }

        public Builder setUseNotShowToday(boolean use) {
            useNotShowToday = use;
            return this;
        }

        public PromotionViewConfiguration build() {
            return new PromotionViewConfiguration(this);
        }
    }
}
