package com.evlerio.reader.ui.bookshelf;

/**
 * 设置图书显示的效果(书架上)
 */
public enum BookSortType {
	
	/** 按名称排序(列表显示效果) */
	LIST_SORT_BY_NAME, 
	/** 按作者排序(列表显示效果) */
	LIST_SORT_BY_AUTHOR, 
	/** 按分组排序(列表显示效果) */
	LIST_SORT_BY_GROUP, 
	
	/** 默认排序(表格显示效果)  */
	GRID_SORT_BY_DEFAULT;
}
