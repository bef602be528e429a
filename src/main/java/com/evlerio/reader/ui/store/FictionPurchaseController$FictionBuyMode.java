package com.evlerio.reader.ui.store;

public enum FictionPurchaseController$FictionBuyMode {
    BATCH_CHAPTER,
    CHAPTER,
    ENTIRE_BOOK
}
