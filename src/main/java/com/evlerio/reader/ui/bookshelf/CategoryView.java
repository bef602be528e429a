/*
 * Bookshelf cell for a book category whose center view is a CategoryCoverView wrapped in a
 * shadow-padded frame; it always shows the fence and uses the count badge instead of a checkbox.
 * setBookCategory fills in the name, the item count line, the cover, the average download progress
 * and the total serial chapter count. The last two are gathered from the category's items through
 * the BookshelfDragHost feature. The cell accepts drops, taking the drop rectangle from the cover
 * view for the dragged book.
 */
package com.evlerio.reader.ui.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evlerio.R;
import com.evlerio.core.app.AppFeatureManager;
import com.evlerio.reader.common.bitmap.BitmapPool;
import com.evlerio.reader.domain.bookshelf.BookCategory;
import com.evlerio.reader.domain.bookshelf.BookItem;
import com.evlerio.reader.domain.bookshelf.BookType;
import com.evlerio.reader.domain.bookshelf.BookshelfItem;
import com.evlerio.reader.domain.downloadcenter.DownloadCenterTask;
import com.evlerio.reader.domain.micloud.CloudItem;
import com.evlerio.reader.ui.general.CategoryCoverView;
import com.evlerio.reader.ui.general.drag.DragInfo;

import java.util.List;

public class CategoryView extends BookshelfItemView {
    private CategoryCoverView coverView;
    private FrameLayout coverContainer;
    
    /**
     * Looked up once from the app feature manager; it supplies the category's items and whether
     * grouped items are subtracted from the count.
     */
    private final BookshelfDragHost bookshelfFeature;
    
    private BookCategory bookCategory;
    
    public CategoryView(Context context) {
        this(context, null);
    }
    
    public CategoryView(Context context, AttributeSet attrs) {
        super(context);
        setShowCenterViewFence(true);
        bookshelfFeature = (BookshelfDragHost) AppFeatureManager.getInstance(context).queryFeature(BookshelfDragHost.class);
    }
    
    @Override
    public View getCenterView() {
        // Built lazily because the base constructor calls this before this class's constructor
        // body runs; coverView and coverContainer have no initializers, so the values set then
        // survive.
        if (coverContainer == null) {
            coverView = new CategoryCoverView(getContext());
            
            coverContainer = new FrameLayout(getContext());
            coverContainer.addView(coverView);
            
            Rect shadowRect = getShadowRect();
            // Padding the frame by the shadow insets leaves room for the shadow around the cover.
            coverContainer.setPadding(
                    shadowRect.left, shadowRect.top,
                    shadowRect.right, shadowRect.bottom);
        }
        return coverContainer;
    }
    
    @Override
    protected Point getDefaultFenceSize() {
        // The fence matches the cover without its shadow padding, unlike the base default.
        Rect r = getShadowRect();

        return new Point(coverContainer.getWidth() - r.left - r.right, 
                coverContainer.getHeight() - r.top - r.bottom);
    }

    @Override
    public boolean isCenterViewBadged() {
        return true;
    }

    @Override
    public void onDownloadTaskChanged(DownloadCenterTask task, boolean force) {
        // Any non-null task triggers a recount of the average progress over the whole category
        // instead of using the task's own values.
        if (task != null) {
            coverView.setDownloadProgress(getDownlaodProgress());
        }
    }

    @Override
    public void onCloudItemChanged(CloudItem cloudItem, boolean force) {
    }

    public void setBookCategory(BookCategory bookCategory) {
        this.bookCategory = bookCategory;
            
        if (this.bookCategory != null) {
            setItemName(bookCategory.isUngrouped() ? 
                    this.getContext().getString(R.string.bookshelf__general_shared__ungrouped) : bookCategory.getCategoryName());
            
            // Ungrouped categories count their books array, others use the stored item count. With
            // subtraction on, 10 items of which 3 are grouped show 7.
            int itemCount = bookCategory.isUngrouped() ? 
                    bookCategory.getBooks().length : bookCategory.getItemCount();
            itemCount = bookshelfFeature.isSubtractGrouped() ? 
                    (itemCount - bookCategory.getGroupedItemCount()) : itemCount;
                    
            setItemSchedule(String.format(getContext().getString(R.string.bookshelf__general_shared__book_count), itemCount));
            coverView.setShowFenceRegion(false);
            setShowCenterViewFence(true);
            coverView.setBookCategory(bookCategory);
            coverView.setDownloadProgress(getDownlaodProgress());
            setLatestChapterCount(getLatestChapterCount());
        } 
    }
    
    public BookCategory getBookCategory() {
        return bookCategory;
    }
    
    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public boolean isNestable() {
        return false;
    }
    
    @Override
    public boolean isDropTarget() {
        return true;
    }
    
    @Override
    public boolean canActivate() {
        return true;
    }
    
    @Override
    public Rect getDropRect(DragInfo dragInfo) {
        return coverView.getCoverRect((BookItem) dragInfo.getItem());
    }
    
    @Override
    public Bitmap getDragViewBitmap() {
        // The cell is drawn with the cover frame hidden, then the frame is drawn alone at its own
        // offset, clipped to its bounds, on top of the rest.
        Bitmap bitmap = BitmapPool.obtain(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        coverContainer.setVisibility(View.INVISIBLE);
        this.draw(canvas);
        coverContainer.setVisibility(View.VISIBLE);
        
        canvas.translate(coverContainer.getLeft(), coverContainer.getTop());
        canvas.clipRect(0, 0, coverContainer.getWidth(), coverContainer.getHeight());
        coverContainer.draw(canvas);
        
        return bitmap;
    }

    private int getLatestChapterCount() {
        // Sums the chapter counts of serial books among the category's items; other items add
        // nothing.
        int count = 0;
        if (bookCategory != null) {
            List<BookshelfItem> items = (List<BookshelfItem>) bookshelfFeature.getBookItems(bookCategory);
            for (BookshelfItem item : items) {
                if (item instanceof BookItem) {
                    BookItem book = (BookItem) item;
                    if (BookType.SERIAL == book.getBookType()) {
                        count += book.getSerialInfo().chapterCount;
                    }
                }
            }
        }
        return count;
    }

    private float getDownlaodProgress() {
        // Averages progress over books still downloading and not yet complete; -1 means none are
        // downloading or the category is ungrouped. Two downloads at 0.2 and 0.6 give 0.4.
        float progress = -1f;
        if (bookCategory != null && !bookCategory.isUngrouped()) {
            List<BookshelfItem> books = (List<BookshelfItem>) bookshelfFeature.getBookItems(bookCategory);
            float totalProgress = 0f;
            int downloadingCounts = 0;
            for (BookshelfItem bookshelfItem : books) {
                BookItem book = (BookItem) bookshelfItem;
                if (book.isDownloading() && !book.isDownloadComplete()) {
                    totalProgress += book.getDownloadProgress();
                    ++downloadingCounts;
                }
            }
            
            progress = downloadingCounts == 0 ? -1f : totalProgress / downloadingCounts;
        }
        return progress;
    }
}
