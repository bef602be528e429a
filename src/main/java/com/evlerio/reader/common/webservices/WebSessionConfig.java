package com.evlerio.reader.common.webservices;

/**
 * Settings shared by the sessions of one kind; the tag names them in logs.
 */
public class WebSessionConfig {
    private final String tag;

    /**
     * Only Builder creates configs, and the tag is fixed once built.
     */
    private WebSessionConfig(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private String tag = "";

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each call makes a new config; later setTag calls do not change it.
         */
        public WebSessionConfig build() {
            return new WebSessionConfig(tag);
        }
    }
}
