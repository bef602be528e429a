package com.evlerio.reader.ui.store;

/**
 * How a fiction purchase is made: a batch of chapters, one chapter, or the whole book.
 */
enum FictionPurchaseHelper$FictionBuyMode {
    BATCH_CHAPTER,
    CHAPTER,
    ENTIRE_BOOK
}
