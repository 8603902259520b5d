package com.zalvovan.uiview;

/** The customer support pages of the maker's UI views. */
public class CustomerSupport {
    public static final int HOME = 6001;
    public static final int GUIDE = 6002;
}
