/*
 * Groups the entries of a web page's drop-down menu, each with a shown text, a name, an id, an
 * option value and a selected flag.
 */
package com.elnoren.mobile.webapp.jsprotocal;

/**
 * A drop-down menu of a web page; its entries are SpinnerChild.
 */
public class SpinnerMenu {

    /**
     * One drop-down entry; only its menu text and option value can be read back, the other fields
     * are set only.
     */
    public static class SpinnerChild {
        private String menu;
        private String bName;
        private boolean select;
        private int bId;
        private String option;

        public String getMenu() {
            return menu;
        }

        public void setMenu(String menu) {
            this.menu = menu;
        }

        public void setbName(String bName) {
            this.bName = bName;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public void setbId(int bId) {
            this.bId = bId;
        }

        public String getOption() {
            return option;
        }

        public void setOption(String option) {
            this.option = option;
        }

        /**
         * Returns the menu text, so anything that shows entries by their string form shows that
         * text.
         */
        @Override
        public String toString() {
            return menu;
        }
    }
}
