/*
 * Groups download-channel codes. Each constant carries a fixed string code that value() returns,
 * independent of where the constant is declared.
 */
package com.evlerio.reader.common.webservices.evlerio;

public class DkCollectConstans {
    public enum DownloadChannel {
        UNKNOWN("0"),
        SEARCH("1"),
        TRIAL("2"),
        REDEEM("3"),
        BOOK_RECOMMEND("101"),
        BOOK_SALES("201"),
        BOOK_RANKING("301"),
        BOOK_CATEGORY("401"),
        PERSONAL("1000"),
        BOOKSHELF("2000"),
        FICTION_RECOMMEND("5101"),
        FICTION_BOY("5201"),
        FICTION_GIRL("5202"),
        FICTION_RANKING("5301"),
        FICTION_CATEGORY("5401"),
        READING("4");

        private String mValue;

        /**
         * The code comes from the declaration, so reordering or adding constants does not change
         * any existing value().
         */
        private DownloadChannel(String value) {
            this.mValue = value;
        }

        public String value() {
            return this.mValue;
        }
    }
}
