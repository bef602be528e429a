/*
 * Chooses whether the bookshelf shows books as a list or a grid.
 */
package com.evlerio.reader.ui.bookshelf;

public enum BookBrowserStyle {
	List, Grid;
}
