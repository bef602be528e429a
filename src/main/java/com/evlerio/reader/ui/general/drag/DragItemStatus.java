/*
 * Drag state of one cell, read when rendering views and choosing drops.
 */
package com.evlerio.reader.ui.general.drag;

public enum DragItemStatus {
    Normal, Draged, Actived
}
