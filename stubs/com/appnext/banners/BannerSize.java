/*
 * Stand-in for Appnext banners (see BannerListener): a banner's size.
 */
package com.appnext.banners;

public enum BannerSize {
    BANNER
}
