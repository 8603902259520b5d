package com.zalvovan.uiview;

/** The coupon page of the maker's UI views. */
public class Coupon {
    public static final int COUPON = 5001;
}
