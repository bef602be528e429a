/*
 * Lets a page exist either on top of a native page handle or, with a handle of 0, as a "stuffing"
 * page that only records a start and end flow position. Every override checks isStuffing() first.
 * A real page passes the call to DkePage. A stuffing page answers with a neutral value: 0, false,
 * -1, null, an empty string, an empty array or an empty DkBox. The two exceptions are the position
 * queries, which copy the stored chapter, paragraph and atom indices into the caller's object.
 */
package com.evlerio.kernel.epublib;

import com.evlerio.kernel.DkBox;
import com.evlerio.kernel.DkFlowPosition;
import com.evlerio.kernel.DkFlowRenderOption;
import com.evlerio.kernel.DkPos;

public class DkePageEx extends DkePage {
    /**
     * Owned copies of the range of a stuffing page. With the handle constructor they stay
     * default-constructed, because position queries on a real page go to the native page.
     */
    private final DkFlowPosition mDkStartPos;
    private final DkFlowPosition mDkEndPos;

    /**
     * A handle of 0 passed here also makes a stuffing page, but its begin and end positions are
     * then the default DkFlowPosition values.
     */
    public DkePageEx(long handle) {
        super(handle);
        mDkStartPos = new DkFlowPosition();
        mDkEndPos = new DkFlowPosition();
    }

    // Placeholder page without a native handle that only spans the given range.
    public DkePageEx(DkFlowPosition startPos, DkFlowPosition endPos) {
        // Handle 0 is the only marker isStuffing() tests, so every override on this instance takes
        // its neutral branch.
        super(0);
        mDkStartPos = new DkFlowPosition();
        mDkEndPos = new DkFlowPosition();
        // Copied field by field into objects this page owns, so the page keeps its range rather
        // than holding the caller's position objects.
        mDkStartPos.mChapterIndex = startPos.mChapterIndex;
        mDkStartPos.mParaIndex = startPos.mParaIndex;
        mDkStartPos.mAtomIndex = startPos.mAtomIndex;
        mDkEndPos.mChapterIndex = endPos.mChapterIndex;
        mDkEndPos.mParaIndex = endPos.mParaIndex;
        mDkEndPos.mAtomIndex = endPos.mAtomIndex;
    }

    /**
     * Every override below branches on this test, so a non-zero handle is assumed to be usable by
     * DkePage.
     */
    public boolean isStuffing() {
        return mDkeHandle == 0;
    }

    @Override
    public long render(DkFlowRenderOption option) {
        // A stuffing page renders nothing and returns 0.
        return isStuffing() ? 0 : super.render(option);
    }

    @Override
    public long checkRenderStatus() {
        return isStuffing() ? 0 : super.checkRenderStatus();
    }

    @Override
    public void setInvisible(int invisible) {
        // Visibility changes are dropped for a stuffing page.
        if (!isStuffing()) {
            super.setInvisible(invisible);
        }
    }

    @Override
    public void getBeginPosition(DkFlowPosition pos) {
        // pos is an out-parameter filled in place and must be non-null in the stuffing branch. For
        // example, a stuffing page built from chapter 3, paragraph 0, atom 0 writes exactly those
        // three indices.
        if (!isStuffing()) {
            super.getBeginPosition(pos);
        } else {
            pos.mChapterIndex = mDkStartPos.mChapterIndex;
            pos.mParaIndex = mDkStartPos.mParaIndex;
            pos.mAtomIndex = mDkStartPos.mAtomIndex;
        }
    }

    @Override
    public void getEndPosition(DkFlowPosition pos) {
        if (!isStuffing()) {
            super.getEndPosition(pos);
        } else {
            pos.mChapterIndex = mDkEndPos.mChapterIndex;
            pos.mParaIndex = mDkEndPos.mParaIndex;
            pos.mAtomIndex = mDkEndPos.mAtomIndex;
        }
    }

    @Override
    public String getTextContent() {
        // Text queries yield "" rather than null on a stuffing page.
        return isStuffing() ? "" : super.getTextContent();
    }

    @Override
    public String getTextContentOfRange(DkFlowPosition from, DkFlowPosition to) {
        return isStuffing() ? "" : super.getTextContentOfRange(from, to);
    }

    @Override
    public DkBox[] getTextRects(DkFlowPosition from, DkFlowPosition to) {
        // Array queries on a stuffing page return a new zero-length array, so callers can loop
        // over the result without a null check.
        return isStuffing() ? new DkBox[0] : super.getTextRects(from, to);
    }

    @Override
    public DkFlowPosition[] getSelectionRange(DkPos from, DkPos to) {
        return isStuffing() ? new DkFlowPosition[0] : super.getSelectionRange(from, to);
    }

    @Override
    public DkeHitTestInfo hitTestObject(DkPos pos) {
        // Unlike the array queries, single hit-test results are null on a stuffing page, so
        // callers must check for null.
        return isStuffing() ? null : super.hitTestObject(pos);
    }

    @Override
    public DkFlowPosition[] hitTestTextRange(DkPos pos) {
        return isStuffing() ? new DkFlowPosition[0] : super.hitTestTextRange(pos);
    }

    @Override
    public DkFlowPosition[] hitTestTextRangeByMode(DkPos pos, int mode) {
        return isStuffing() ? new DkFlowPosition[0] : super.hitTestTextRangeByMode(pos, mode);
    }

    @Override
    public DkeLinkInfo hitTestLink(DkPos pos) {
        return isStuffing() ? null : super.hitTestLink(pos);
    }

    @Override
    public DkeHitTestInfo[] getFootnotes() {
        return isStuffing() ? new DkeHitTestInfo[0] : super.getFootnotes();
    }

    @Override
    public DkeHitTestInfo[] getInteractiveImages() {
        return isStuffing() ? new DkeHitTestInfo[0] : super.getInteractiveImages();
    }

    @Override
    public DkeHitTestInfo[] getImages() {
        return isStuffing() ? new DkeHitTestInfo[0] : super.getImages();
    }

    @Override
    public DkeHitTestInfo[] getMedias() {
        return isStuffing() ? new DkeHitTestInfo[0] : super.getMedias();
    }

    @Override
    public DkeGallery[] getGalleries() {
        return isStuffing() ? new DkeGallery[0] : super.getGalleries();
    }

    @Override
    public DkePreText[] getPreTexts() {
        return isStuffing() ? new DkePreText[0] : super.getPreTexts();
    }

    @Override
    public DkeMultiCallout[] getMultiCallouts() {
        return isStuffing() ? new DkeMultiCallout[0] : super.getMultiCallouts();
    }

    @Override
    public DkeInteractiveGifImage[] getInteractiveGifImages() {
        return isStuffing() ? new DkeInteractiveGifImage[0] : super.getInteractiveGifImages();
    }

    @Override
    public DkeFormula[] getFormulas() {
        return isStuffing() ? new DkeFormula[0] : super.getFormulas();
    }

    @Override
    public DkeInteractiveTable[] getInteractiveTables() {
        return isStuffing() ? new DkeInteractiveTable[0] : super.getInteractiveTables();
    }

    @Override
    public DkeInputInfo[] getInputs() {
        return isStuffing() ? new DkeInputInfo[0] : super.getInputs();
    }

    @Override
    public DkeExercise[] getExercise() {
        return isStuffing() ? new DkeExercise[0] : super.getExercise();
    }

    @Override
    public void buildPageElements() {
        // No page elements are built for a stuffing page, and checkPageElements below reports
        // false.
        if (!isStuffing()) {
            super.buildPageElements();
        }
    }

    @Override
    public boolean checkPageElements() {
        return isStuffing() ? false : super.checkPageElements();
    }

    @Override
    public long getFrameCount() {
        // A frame count of 0 means frame loops never call the per-frame getters on a stuffing
        // page. If they are called anyway, they return an empty DkBox for any index.
        return isStuffing() ? 0 : super.getFrameCount();
    }

    @Override
    public DkBox getFrameBoundary(long frameIndex) {
        return isStuffing() ? new DkBox() : super.getFrameBoundary(frameIndex);
    }

    @Override
    public DkBox getFrameBoxOnPage(long frameIndex) {
        return isStuffing() ? new DkBox() : super.getFrameBoxOnPage(frameIndex);
    }

    @Override
    public long getGlobalFrameIndex(long frameIndex) {
        // -1 is what a stuffing page returns for any frame index.
        return isStuffing() ? -1 : super.getGlobalFrameIndex(frameIndex);
    }
}
