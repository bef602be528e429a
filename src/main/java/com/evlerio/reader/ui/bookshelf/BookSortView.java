/*
 * A spinner whose title shows the shelf style and whose drop-down holds five rows: grid cover,
 * list by group, by name, by author, and a show-local toggle. Shelf state comes from the
 * BookshelfDragHost feature. showDropDown reads the style and sort type to preselect the matching
 * row and checks the show-local row before opening. A selection is wrapped with its position
 * before it goes to the base spinner. The row indexes 0 to 4 in showDropDown depend on the order
 * addItem runs in createDropDownView.
 */
package com.evlerio.reader.ui.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlerio.BaseR;
import com.evlerio.core.app.AppFeatureManager;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.ui.ReaderFeature2;
import com.evlerio.reader.ui.general.DropDownMenuView;
import com.evlerio.reader.ui.general.SpinnerView;

public class BookSortView extends SpinnerView {
	/**
	 * This initializer runs after the superclass constructor returns and before the constructor
	 * body. The constructor and showDropDown both expect a non-null host.
	 */
	BookshelfDragHost dragHost = (BookshelfDragHost) AppFeatureManager
			.from(getContext()).queryFeature(BookshelfDragHost.class);

	BookSortMenuView sortMenu;
	private ImageView styleView;
	View sortView;

	public BookSortView(Context context) {
		this(context, null);
	}
	
	public BookSortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final BookBrowserStyle style = dragHost.getBrowserStyle();

		// styleView and sortView have no initializers, so values set by createTitleView during
		// superclass construction survive. The icon is chosen only here, once.
		if (styleView != null) {
			styleView.setImageResource( style == BookBrowserStyle.Grid ?
					BaseR.drawable.bookshelf__book_sort_view__grid :
					BaseR.drawable.bookshelf__book_sort_view__list );
		 }
		 
		 setDropDownViewDissmissListener(new SortDropDownDismissListener(this));
	}

	@Override
	public View createTitleView(Context context) {
		// The title view is inflated once and reused on later calls.
		if (sortView == null) {
			sortView = LayoutInflater.from(context).inflate(
					BaseR.layout.bookshelf__book_sort_view, this, false);
			
			 styleView = (ImageView)sortView.findViewById(BaseR.id.bookshelf__book_sort_view__style);
		}
		return sortView;
	}

	@Override
	protected DropDownMenuView createDropDownView() {
		sortMenu = new BookSortMenuView(this, getContext());
		sortMenu.addItem(getResources().getString(
				BaseR.string.bookshelf__book_sort_view__grid_cover),
				createCheckIcon());
		sortMenu.addItem(getResources().getString(
				BaseR.string.bookshelf__book_sort_view__list_group),
				createCheckIcon());
		sortMenu.addItem(getResources().getString(
				BaseR.string.bookshelf__book_sort_view__list_name),
				createCheckIcon());
		sortMenu.addItem(getResources().getString(
				BaseR.string.bookshelf__book_sort_view__list_author),
				createCheckIcon());
		sortMenu.addItem(getResources().getString(
				BaseR.string.bookshelf__book_sort_view__show_local),
				createCheckIcon());
		FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		ReaderFeature2 feature = (ReaderFeature2)AppFeatureManager.from(getContext()).queryFeature(ReaderFeature2.class);
		
		// The right margin is 10dp. The bottom margin is the theme's page bottom padding when
		// ReaderFeature2 is present, otherwise 10dp.
		fullParams.setMargins(0,
				0,
				DisplayUtils.dipToPx(getContext(), 10f),
				feature == null ? DisplayUtils.dipToPx(getContext(), 10f) : feature.getTheme().getPagePaddingBottom()); 
		sortMenu.setLayoutParams(fullParams);
		return sortMenu;
	}

	@Override
	protected void onItemSelected(String text, int position, Runnable r) {
		// The selected position travels with the caller's runnable so the wrapper knows which row
		// was picked.
		super.onItemSelected(text, position, new SortItemSelectedRunnable(this, position, r));
	}

	@Override
	protected void showDropDown() {
		BookBrowserStyle browserStyle = dragHost.getBrowserStyle(); //取得显示风格  【表格、列表】
		BookSortType sortType = dragHost.getSortType(browserStyle);

		// Grid selects row 0 whatever the sort type. A list sorted by name selects row 2. A list
		// with any other type, such as GRID_SORT_BY_DEFAULT, selects no row.
		if (browserStyle == BookBrowserStyle.Grid)
			selectItem(0, false);
		else if (sortType == BookSortType.LIST_SORT_BY_GROUP)
			selectItem(1, false);
		else if (sortType == BookSortType.LIST_SORT_BY_NAME)
			selectItem(2, false);
		else if (sortType == BookSortType.LIST_SORT_BY_AUTHOR)
			selectItem(3, false);

		// Row 4 is a separate on/off check, set from the host's show-local flag.
		sortMenu.setItemChecked(4, dragHost.isShowLocal());
		
		sortMenu.refresh();
		
		// Marks the title selected while the menu is open.
		if ( sortView != null )
			sortView.setSelected(true);

		super.showDropDown();
		
		// An analytics event is logged on every open.
		UmengManager.get().onEvent("V3_SHELF_TOPBUTTON_CLICKED", "SortedBy");
	}

	private Drawable createCheckIcon() {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state that matches. The empty state set matches
		// everything, so it must be added after the selected state.
		drawable.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(
						BaseR.drawable.general__drop_list_item__check));
		drawable.addState(new int[0], new UncheckedIconDrawable(this, 0));
		return drawable;
	}
}
