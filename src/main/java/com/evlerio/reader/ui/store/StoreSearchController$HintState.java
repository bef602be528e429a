package com.evlerio.reader.ui.store;

enum StoreSearchController$HintState {
    Unknown,
    HotWord,
    Ignore,
    Hint
}
