/*
 * Holds one weighted part of the grade: its title, subtitle, proportion and config numbers. Only
 * the nested Proportion's value can be changed, so an edit rewrites the percentage string in place
 * while its key keeps identifying it. config may be null if it was never filled.
 */
package com.elnoren.mobile.fanya.model;

import java.util.List;

/**
 * A weighted part of the grade: its proportion ("30%") and the numbers in its subtitle.
 */
public class WeightItem {

    private String title;
    private String subtitle;
    private Proportion proportion;
    private List<Config> config;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Proportion getProportion() {
        return proportion;
    }

    public List<Config> getConfig() {
        return config;
    }

    public static class Proportion {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
