package com.ralrolor.iptv.model;

/**
 * The remote panel config, read by Gson. The type and id fields are comma lists paired by
 * position; lists holds playlist URLs to import.
 */
public class PanelEntity {
    private boolean adsEnabled;
    private String bannerTypes;
    private String bannerIds;
    private String interstitialTypes;
    private String interstitialIds;
    private String[] lists;
    private String promoPackage = "";
    private String promoImage;

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public String getBannerTypes() {
        return bannerTypes;
    }

    public String getBannerIds() {
        return bannerIds;
    }

    public String getInterstitialTypes() {
        return interstitialTypes;
    }

    public String getInterstitialIds() {
        return interstitialIds;
    }

    public String[] getLists() {
        return lists;
    }

    public String getPromoPackage() {
        return promoPackage;
    }

    public String getPromoImage() {
        return promoImage;
    }
}
