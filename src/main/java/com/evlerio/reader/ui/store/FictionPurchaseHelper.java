/*
 * Builds the chapter-purchase dialog for serialized fiction and opens bought books. Both dialog
 * entry points make a single-chapter group for the chosen chapter. They then fill batch groups of
 * increasing size with the chargeable chapters from that chapter onward, trim them with
 * rebalanceGroups, price them, and pass everything to PurchaseDialog with a buy callback. One path
 * reads chapters from a store detail's table of contents, the other from an open
 * ReadingController. getPaidChapterIndexes reports which chapter positions a reader may already
 * open, and the open methods either reuse a shelf entry or add the book before opening it.
 */
package com.evlerio.reader.ui.store;

import android.text.TextUtils;
import android.util.Pair;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppFeatureManager;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.common.webservices.evlerio.BookUuidInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreFictionDiscountInfo;
import com.evlerio.reader.domain.bookshelf.BookItem;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.domain.cloud.DkCloudFictionChapter;
import com.evlerio.reader.domain.cloud.DkCloudFictionChapter$ChapterState;
import com.evlerio.reader.domain.cloud.DkCloudPurchasedFiction;
import com.evlerio.reader.domain.cloud.DkUserPurchasedFictionsManager;
import com.evlerio.reader.domain.cloud.ReadingPrivilegeManager;
import com.evlerio.reader.domain.document.PageAnchor;
import com.evlerio.reader.domain.document.epub.EpubAnchors;
import com.evlerio.reader.domain.store.DkStoreFictionDetail;
import com.evlerio.reader.domain.store.PurchaseListener;
import com.evlerio.reader.ui.general.ProgressDialogBox;
import com.evlerio.reader.ui.reading.ReadingController;
import com.evlerio.resources.Strings;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public abstract class FictionPurchaseHelper {
    /**
     * Default batch sizes in chapters, in ascending order; the Integer.MAX_VALUE entry is the
     * group that can take every remaining chapter. Discount sizes get the same MAX_VALUE entry
     * appended, and rebalanceGroups reads the last two entries, so a sizes array needs at least
     * two.
     */
    private final static int[] batchSizes = new int[]{20, 50, 100, Integer.MAX_VALUE};

    /**
     * Returns chapter positions in ascending order: every position when the privilege check passes
     * or the whole book is paid, the positions whose chapter id appears in the paid id list
     * otherwise, and an empty array when there is no purchase record. The privilege branch is
     * checked first, so it wins even over a partial purchase.
     */
    protected static Integer[] getPaidChapterIndexes(String bookId, boolean allowPrivilege, ChapterList chapterList) {
        int i = 0;
        DkCloudPurchasedFiction purchasedFiction = DkUserPurchasedFictionsManager.get().getPurchasedFiction(bookId);
        Integer[] indexes;
        if (ReadingPrivilegeManager.get().getExpireTime() > System.currentTimeMillis() && allowPrivilege && new BookUuidInfo(bookId).getType() == 0) {
            // an active privilege makes every chapter readable
            indexes = new Integer[chapterList.getChapterCount()];
            while (i < indexes.length) {
                indexes[i] = Integer.valueOf(i);
                i++;
            }
            return indexes;
        } else if (purchasedFiction != null) {
            if (purchasedFiction.isEntirePaid()) {
                indexes = new Integer[chapterList.getChapterCount()];
                while (i < indexes.length) {
                    indexes[i] = Integer.valueOf(i);
                    i++;
                }
                return indexes;
            }
            // Each chapter is checked with a linear scan over the paid ids, so the cost is
            // chapters times paid ids. The break keeps an id listed twice from adding its chapter
            // twice, and the positions come out in chapter order.
            List linkedList = new LinkedList();
            for (int chapterIndex = 0; chapterIndex < chapterList.getChapterCount(); chapterIndex++) {
                int paidIndex = 0;
                while (paidIndex < purchasedFiction.getPaidChaptersId().length) {
                    if (TextUtils.equals(chapterList.getChapterId(chapterIndex), purchasedFiction.getPaidChaptersId()[paidIndex])) {
                        linkedList.add(Integer.valueOf(chapterIndex));
                        break;
                    }
                    paidIndex++;
                }
            }
            return (Integer[]) linkedList.toArray(new Integer[0]);
        } else {
            return new Integer[0];
        }
    }

    /**
     * chapterIndex must be a valid position in the table of contents; the chapter there forms the
     * single-chapter option, and batches start from it and take only NORMAL chapters. Pricing
     * happens inside buildChapterGroups, before rebalanceGroups, which moves whole group objects,
     * so each moved group keeps its price.
     */
    public static void showChapterPurchaseDialog(AppFeatureManager featureManager, ReaderFeature readerFeature, DkStoreFictionDetail dkStoreFictionDetail, long chapterIndex, PurchaseListener listener) {
        DkCloudFictionChapter dkCloudFictionChapter = dkStoreFictionDetail.getToc()[(int) chapterIndex];
        ChapterGroup chapterGroup = new ChapterGroup();
        chapterGroup.title = dkCloudFictionChapter.getTitle();
        chapterGroup.chapterIds.add(dkCloudFictionChapter.getCloudId());
        chapterGroup.cents = (float) dkCloudFictionChapter.getCent();
        int[] groupSizes;
        // Discount tiers replace the defaults; for example, sizes {10, 30} become {10, 30,
        // MAX_VALUE}.
        if (dkStoreFictionDetail.getDiscount() == null || dkStoreFictionDetail.getDiscount().isEmpty()) {
            groupSizes = batchSizes;
        } else {
            groupSizes = new int[(dkStoreFictionDetail.getDiscount().getSize().length + 1)];
            int i;
            for (i = 0; i < dkStoreFictionDetail.getDiscount().getSize().length; i++) {
                groupSizes[i] = dkStoreFictionDetail.getDiscount().getSize()[i];
            }
            groupSizes[i] = Integer.MAX_VALUE;
        }
        ChapterGroup[] chapterGroups = buildChapterGroups(groupSizes, dkStoreFictionDetail.getToc(), chapterIndex, dkStoreFictionDetail.getDiscount());
        rebalanceGroups(groupSizes, chapterGroups);
        DkCloudFictionChapter[] toc = dkStoreFictionDetail.getToc();
        // The whole-book total counts every NORMAL chapter from the first one, not only those from
        // chapterIndex, and is shown after dividing cents by 100, so 2550 cents shows as 25.5.
        int totalCents = 0;
        for (int index = 0; index < toc.length; index++) {
            if (toc[index].getChapterState() == DkCloudFictionChapter$ChapterState.NORMAL) {
                totalCents += toc[index].getCent();
            }
        }
        // The reporter is constructed without keeping a reference; only its constructor runs here.
        new BuyStatsReporter(readerFeature, dkStoreFictionDetail, listener);
        // The fiction's price and special price are passed as stored, while the chapter total is
        // converted from cents.
        new PurchaseDialog(featureManager, dkStoreFictionDetail.getFiction().getBookUuid(), chapterGroup, chapterGroups, dkStoreFictionDetail.getFiction().getPrice(), ((float) totalCents) / 100.0f, dkStoreFictionDetail.getFiction().getSpecialPrice(), dkStoreFictionDetail.getFeeDescription(), new ChapterBuyCallback(featureManager, dkStoreFictionDetail, readerFeature, listener, chapterIndex)).show();
    }

    /**
     * A chapter is chargeable when queryChapterPayable resolves true (with false as the fallback
     * value), it is not purchased and its price is non-zero. A discount JSON that fails to parse
     * leaves discountInfo null, which selects the default sizes and plain cents/100 prices.
     */
    public static void showBatchPurchaseDialog(AppFeatureManager featureManager, ReadingController controller, long chapterIndex, JSONObject discountJson, PurchaseListener listener) {
        BookItem book = controller.getBook();
        ChapterGroup chapterGroup = new ChapterGroup();
        chapterGroup.chapterIds.add(controller.getChapterIdsAndTitles()[((int) chapterIndex) * 2]);
        chapterGroup.cents += ((float) controller.getChapterPrices()[(int) chapterIndex]);
        chapterGroup.title = controller.getChapterIdsAndTitles()[(((int) chapterIndex) * 2) + 1];
        DkStoreFictionDiscountInfo discountInfo = null;
        try {
            discountInfo = new DkStoreFictionDiscountInfo(discountJson);
        } catch (Exception e) {
            // no usable discount; fall back to the default batch sizes
        }
        int[] groupSizes;
        if (discountInfo == null || discountInfo.isEmpty()) {
            groupSizes = batchSizes;
        } else {
            groupSizes = new int[(discountInfo.getSize().length + 1)];
            int i;
            for (i = 0; i < discountInfo.getSize().length; i++) {
                groupSizes[i] = discountInfo.getSize()[i];
            }
            groupSizes[i] = Integer.MAX_VALUE;
        }
        ChapterGroup[] groups = new ChapterGroup[groupSizes.length];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new ChapterGroup();
        }
        // chapter ids and titles are stored as pairs
        int chapterCount = controller.getChapterIdsAndTitles().length / 2;
        // A negative chapterIndex starts from chapter 0. Filling runs from the largest group down
        // and stops at the first full one, so with ascending sizes each group ends with the first
        // min(size, N) chargeable chapters. With the defaults and 30 chargeable chapters, the
        // groups hold 20, 30, 30 and 30.
        for (int index = chapterIndex >= 0 ? (int) chapterIndex : 0; index < chapterCount; index++) {
            if (controller.queryChapterPayable((long) index).getValue(Boolean.valueOf(false)) && !controller.isChapterPurchased((long) index) && controller.getChapterPrices()[index] != 0) {
                for (int group = groups.length - 1; group >= 0 && groups[group].chapterIds.size() < groupSizes[group]; group--) {
                    groups[group].chapterIds.add(controller.getChapterIdsAndTitles()[(index * 2)]);
                    groups[group].cents += (float) controller.getChapterPrices()[index];
                    // The first chapter added sets firstTitle and each later one overwrites
                    // lastTitle, so a one-chapter group has no lastTitle.
                    if (TextUtils.isEmpty(groups[group].firstTitle)) {
                        groups[group].firstTitle = controller.getChapterIdsAndTitles()[(index * 2) + 1];
                    } else {
                        groups[group].lastTitle = controller.getChapterIdsAndTitles()[(index * 2) + 1];
                    }
                }
            }
        }
        // Here rebalancing happens before pricing, so moved and emptied groups are priced after
        // the move.
        rebalanceGroups(groupSizes, groups);
        for (int i = 0; i < groups.length; i++) {
            // Unlike buildChapterGroups, this path treats an empty discount like no discount and
            // does not call calcPrice.
            if (discountInfo == null || discountInfo.isEmpty()) {
                groups[i].price = groups[i].cents / 100.0f;
            } else {
                Pair calcPrice = discountInfo.calcPrice(groups[i].chapterIds.size(), groups[i].cents);
                groups[i].price = ((Float) calcPrice.first).floatValue();
                groups[i].discount = ((Integer) calcPrice.second).intValue();
            }
        }
        // The total covers all chargeable chapters in the book, counted from chapter 0 whatever
        // chapterIndex is.
        int totalCents = 0;
        for (int index = 0; index < chapterCount; index++) {
            if (controller.queryChapterPayable((long) index).getValue(Boolean.valueOf(false)) && !controller.isChapterPurchased((long) index)) {
                if (controller.getChapterPrices()[index] != 0) {
                    totalCents += controller.getChapterPrices()[index];
                }
            }
        }
        // The book's price is stored in cents and converted here, whereas the store path passes
        // the fiction price unchanged.
        new PurchaseDialog(featureManager, book.getBookUuid(), chapterGroup, groups, ((float) book.getPrice()) / 100.0f, ((float) totalCents) / 100.0f, book.getSpecialPrice(), book.getFeeDescription(), new BatchBuyCallback(featureManager, book, listener, chapterIndex, controller)).show();
    }

    public static void openFictionBook(ReaderFeature readerFeature, DkStoreFictionDetail dkStoreFictionDetail) {
        openBookOrAddToShelf(readerFeature, dkStoreFictionDetail, null);
    }

    public static void openFictionBookAt(ReaderFeature readerFeature, DkStoreFictionDetail dkStoreFictionDetail, long chapterIndex) {
        // The anchor points at the given chapter with both other coordinates 0.
        openBookOrAddToShelf(readerFeature, dkStoreFictionDetail, EpubAnchors.createAnchor(chapterIndex, 0L, 0L));
    }

    /**
     * A book already known by uuid is refreshed and saved only when needsUpdate reports a change,
     * put back on the shelf if it is missing, and opened at pageAnchor (null when called from
     * openFictionBook). Unknown books go through the asynchronous add path.
     */
    public static void openBookOrAddToShelf(ReaderFeature readerFeature, DkStoreFictionDetail dkStoreFictionDetail, PageAnchor pageAnchor) {
        BookItem bookByUuid = BookshelfManager.getInstance().getBookByUuid(dkStoreFictionDetail.getFiction().getBookUuid());
        if (bookByUuid != null) {
            if (bookByUuid.needsUpdate(dkStoreFictionDetail)) {
                bookByUuid.updateFrom(dkStoreFictionDetail);
                bookByUuid.save();
            }
            if (!bookByUuid.isInShelf()) {
                BookshelfManager.getInstance().addToShelf(bookByUuid);
            }
            readerFeature.openBook(bookByUuid, pageAnchor);
            return;
        }
        addToShelfAndOpen(readerFeature, dkStoreFictionDetail, pageAnchor);
    }

    /**
     * Shows a progress dialog over the current top activity, then asks BookshelfManager to add the
     * fiction. The dialog and anchor go to AddToShelfCallback; nothing in this method dismisses
     * the dialog or opens the book.
     */
    private static void addToShelfAndOpen(ReaderFeature readerFeature, DkStoreFictionDetail dkStoreFictionDetail, PageAnchor pageAnchor) {
        ProgressDialogBox dialogBox = new ProgressDialogBox(DkApp.get().getTopActivity());
        dialogBox.setMessage(DkApp.get().getApplicationContext().getResources().getString(Strings.store__shared__add_2_bookshelf));
        dialogBox.show();
        BookshelfManager.getInstance().addFictionToShelf(dkStoreFictionDetail, new AddToShelfCallback(dialogBox, readerFeature, pageAnchor));
    }

    static void showPurchaseDialog(AppContext context, DkStoreFictionDetail dkStoreFictionDetail, boolean entireBook, String[] chapterIds, float price, PurchaseListener listener) {
        PurchaseDialogManager.getInstance().show(context, dkStoreFictionDetail, entireBook, chapterIds, price, listener);
    }

    /**
     * Creates one empty group per size and fills them from startIndex with NORMAL chapters, using
     * the same largest-first filling as showBatchPurchaseDialog. It then prices every group. Any
     * non-null discountInfo, even an empty one, prices through calcPrice, which returns the price
     * as a Float and the discount as an Integer; otherwise the price is cents/100, so 300 cents
     * gives 3.0.
     */
    private static ChapterGroup[] buildChapterGroups(int[] groupSizes, DkCloudFictionChapter[] chapters, long startIndex, DkStoreFictionDiscountInfo discountInfo) {
        ChapterGroup[] groups = new ChapterGroup[groupSizes.length];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new ChapterGroup();
        }
        for (int index = startIndex >= 0 ? (int) startIndex : 0; index < chapters.length; index++) {
            DkCloudFictionChapter dkCloudFictionChapter = chapters[index];
            if (dkCloudFictionChapter.getChapterState() == DkCloudFictionChapter$ChapterState.NORMAL) {
                for (int group = groups.length - 1; group >= 0 && groups[group].chapterIds.size() < groupSizes[group]; group--) {
                    groups[group].chapterIds.add(dkCloudFictionChapter.getCloudId());
                    groups[group].cents += (float) dkCloudFictionChapter.getCent();
                    if (TextUtils.isEmpty(groups[group].firstTitle)) {
                        groups[group].firstTitle = dkCloudFictionChapter.getTitle();
                    } else {
                        groups[group].lastTitle = dkCloudFictionChapter.getTitle();
                    }
                }
            }
        }
        for (int i = 0; i < groups.length; i++) {
            if (discountInfo != null) {
                Pair calcPrice = discountInfo.calcPrice(groups[i].chapterIds.size(), groups[i].cents);
                groups[i].price = ((Float) calcPrice.first).floatValue();
                groups[i].discount = ((Integer) calcPrice.second).intValue();
            } else {
                groups[i].price = groups[i].cents / 100.0f;
            }
        }
        return groups;
    }

    /**
     * Trims the filled groups in place; the checks assume ascending sizes ending in MAX_VALUE.
     * When the last group holds fewer chapters than the largest finite size, every chapter fitted
     * in the first non-full group, and the later groups, which repeat it, are cleared. Otherwise
     * the all-chapters group replaces the largest finite group when it is fewer than 10 chapters
     * bigger, and is dropped when it is not.
     */
    private static void rebalanceGroups(int[] groupSizes, ChapterGroup[] groups) {
        int i;
        // With default sizes and 25 chargeable chapters, groups of 20, 25, 25, 25 become 20, 25,
        // empty, empty. The 25-chapter group then replaces the 20 one because 25 < 20 + 10,
        // leaving a single option. With 30 chapters the test 30 < 30 fails, so both 20 and 30
        // stay. With no chapters, every group ends empty.
        if (groups[groupSizes.length - 1].chapterIds.size() < groupSizes[groupSizes.length - 2]) {
            // clear every group after the first one that is not full
            for (i = 0; i < groups.length - 1; i++) {
                if (!(groups[i].chapterIds.size() >= groupSizes[i])) {
                    // Stepping past the partial group keeps it and clears only the groups after
                    // it, including the MAX_VALUE group.
                    i++;
                    while (i < groups.length) {
                        groups[i] = new ChapterGroup();
                        i++;
                    }
                    break;
                }
            }
            for (i = groups.length - 2; i >= 0; i--) {
                if (groups[i].chapterIds.size() > 0 && groups[i].chapterIds.size() < groupSizes[i]) {
                    // a partial group barely larger than the previous one replaces it
                    if (i >= 1 && groups[i].chapterIds.size() < groups[i - 1].chapterIds.size() + 10) {
                        groups[i - 1] = groups[i];
                        groups[i] = new ChapterGroup();
                    }
                    return;
                }
            }
        } else if (groups[groupSizes.length - 1].chapterIds.size() < groups[groupSizes.length - 2].chapterIds.size() + 10) {
            // With default sizes, 105 chapters give groups of 100 and 105, so the 105 group takes
            // the 100 slot and the last slot empties. 150 chapters give 150 ≥ 110, so the last
            // group is cleared and 100 remains the largest option.
            groups[groupSizes.length - 2] = groups[groupSizes.length - 1];
            groups[groupSizes.length - 1] = new ChapterGroup();
        } else {
            groups[groupSizes.length - 1] = new ChapterGroup();
        }
    }

    enum FictionBuyMode {
        BATCH_CHAPTER,
        CHAPTER,
        ENTIRE_BOOK
    }
}
