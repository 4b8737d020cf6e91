package com.elnoren.mobile.activity;

import java.util.List;

/**
 * The start-up page's data: its ads.
 */
public class DoodleData {

    private List<Ad> ad;

    public List<Ad> getAd() {
        return ad;
    }
}
