/*
 * A course's settings, Serializable so that Course can write the whole object into a parcel.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * A course's settings as the course reply nests them ({"data":[{...}]}).
 */
public class CourseSetting implements Serializable {

    private List<Setting> data;

    public List<Setting> getData() {
        return data;
    }

    /**
     * Serializable too, because the list is serialized together with its outer object.
     */
    public static class Setting implements Serializable {
        private int hiddencoursecover;

        public int getHiddencoursecover() {
            return hiddencoursecover;
        }

        public void setHiddencoursecover(int hiddencoursecover) {
            this.hiddencoursecover = hiddencoursecover;
        }
    }
}
