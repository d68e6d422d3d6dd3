/*
 * Stand-in for Appnext banners (see BannerListener): a request carries nothing here.
 */
package com.appnext.banners;

public class BannerAdRequest {
}
