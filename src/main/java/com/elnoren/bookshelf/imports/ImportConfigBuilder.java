/*
 * Produces an ImportConfig that copies the builder's showHidden flag, which starts false. Later
 * changes to the builder do not alter configs already built.
 */
package com.elnoren.bookshelf.imports;

/**
 * Builds the settings of a file scan.
 */
public class ImportConfigBuilder {

    private boolean showHidden;

    public ImportConfig build() {
        return new ImportConfig(showHidden);
    }

    public static class ImportConfig {
        public final boolean showHidden;

        ImportConfig(boolean showHidden) {
            this.showHidden = showHidden;
        }
    }
}
