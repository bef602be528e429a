package com.evlerio.reader.ui.general.drag;

public enum DragCtrlAssistant$Status {
    /**
     * Visual state of the floating view: plain, over a drop target, or dismissing.
     */
    Normal, Actived, Dissmiss
}
