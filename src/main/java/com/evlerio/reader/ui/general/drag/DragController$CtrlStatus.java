package com.evlerio.reader.ui.general.drag;

public enum DragController$CtrlStatus {
    /**
     * Dragging and Pausing count as active; Closing blocks further releases and messages.
     */
    Dragging, Pausing, Closing, Closed
}
