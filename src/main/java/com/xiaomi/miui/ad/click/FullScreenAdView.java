/*
 * ImageView that shows an ad image decoded from a file and turns a short single-finger tap inside
 * a configured region into a click. Construction reads the region from the content's JSON as
 * fractions and loads the bitmap. onTouchEvent keeps a copy of the accepted down event and checks
 * later events against it for elapsed time and distance. On an up that passes both checks it
 * discards the ad's cells, queues a CLICK tracking event, stamps clickTime and hands the redirect
 * URL to the listener. Detaching from the window recycles the bitmap.
 */
package com.xiaomi.miui.ad.click;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.xiaomi.miui.ad.blocker.AdManager;
import com.xiaomi.miui.ad.stats.AdEvent;
import com.xiaomi.miui.ad.listener.UrlClickListener;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.ClientInfo;
import com.xiaomi.miui.ad.task.TrackingExecutor;
import com.xiaomi.miui.ad.track.HttpDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class FullScreenAdView extends ImageView {

    private final AdCell.EvlerioFullScreenAdContent content; // 广告消息的数据信息
    private final ClientInfo.BookInfo bookInfo; // 书籍信息

    /**
     * Region as fractions of the view size, e.g. 25 in the JSON becomes 0.25; all zero when no
     * restriction is given or parsing fails.
     */
    private float clickWidth = 0;
    private float clickHeight = 0;
    private float clickX = 0;
    private float clickY = 0;

    /**
     * Copy of the down event that began a pending tap, owned by this view and recycled through
     * setFirstMotion.
     */
    private MotionEvent firstMotion = null;

    private Bitmap bitmap = null;

    /**
     * Wall-clock time of the last accepted click, 0 until one happens; getClickId returns it.
     */
    private long clickTime = 0;

    private final UrlClickListener listener;

    public FullScreenAdView(Context context, AdCell.EvlerioFullScreenAdContent cellContent, ClientInfo.BookInfo bookInfo, UrlClickListener urlClickListener) {
        super(context);
        content = cellContent;
        listener = urlClickListener;
        this.bookInfo = bookInfo;

        try{
            loadConfig();
        }catch (JSONException e){
            e.printStackTrace();
        }
        // FIT_XY stretches the bitmap to the view bounds, so fractions of the view size line up
        // with the same fractions of the image.
        setScaleType(ScaleType.FIT_XY);
    }

    public AdCell.EvlerioFullScreenAdContent getEvlerioFullScreenAdContent(){
        return this.content;
    }

    public long getClickId(){
        return this.clickTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the decoded bitmap's memory when the view leaves the window.
        recycleBitmap();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果是多点触控，此时肯定不是想要点击
        if(event.getPointerCount() > 1){
            setFirstMotion(null);
            return false;
        }


        // A new down drops a leftover pending tap so the region test below starts fresh.
        if(event.getAction() == MotionEvent.ACTION_DOWN && this.firstMotion != null ){
            setFirstMotion(null);
        }

        //如果是点击操作，就先进行可点击区域的判断，防止误触导致页面跳转
        if(event.getAction() == MotionEvent.ACTION_DOWN && firstMotion == null && event.getPointerCount() == 1){
            ClickArea area;
            // The area is rebuilt on each down so its pixel bounds use the current view size.
            switch (content.getClickAreaType()){
                case Rect:
                    area = new RectClickArea(this, clickX, clickY, clickWidth, clickHeight);
                    break;
                case Oval:
                    area = new OvalClickArea(this, clickX, clickY, clickWidth, clickHeight);
                    break;
                case None:
                default:
                    area = new ClickArea(this, clickX, clickY, clickWidth, clickHeight);
            }
            // Only a down inside the region is consumed; any other down goes to the ImageView
            // handling at the end.
            if(area.contains(event.getX(), event.getY())){
                setFirstMotion(event);
                return true;
            }
        }

        if(firstMotion != null){
            //判断是否是短快的点击操作
            if((event.getEventTime() - firstMotion.getEventTime()) > ViewConfiguration.getJumpTapTimeout()){
                setFirstMotion(null);
                return false;
            }

            //判断down与up之间的位置差，如果超过系统大小，则不做为点击处理
            PointF prevPos = new PointF(firstMotion.getX(), firstMotion.getY());
            PointF currentPos = new PointF(event.getX(), event.getY());

            // Straight-line distance from the stored down; e.g. a move of 3 by 4 pixels gives 5,
            // which is compared with the scaled touch slop.
            double distance = Math.sqrt(Math.pow((prevPos.x - currentPos.x), 2.0) + Math.pow((prevPos.y - currentPos.y), 2.0));
            if(distance > ViewConfiguration.get(getContext()).getScaledTouchSlop()){
                setFirstMotion(null);
                return false;
            }

            if(event.getAction() == MotionEvent.ACTION_UP){
                // On up the order is: the ad's cells are discarded, the click is tracked,
                // clickTime is stamped, and then the listener receives the redirect URL.
                AdManager.getInstance().discardCells(content.getAdId(), content.getAdType());

                // tracking
                TrackingExecutor.getInstance().trackEvent(
                        System.currentTimeMillis(),
                        AdEvent.CLICK,
                        HttpDownloader.getNetworkType(),
                        content.getAdId(), content.getAdType(), content.getSessionTag(),
                        bookInfo
                );
                clickTime = System.currentTimeMillis();

                // action
                listener.onUrlClick(content.getRedirectUrl());

                return true;
            }
        }

        // A non-up event within slop and time also reaches here and leaves the pending tap in
        // place.
        return super.onTouchEvent(event);
    }

    private void loadConfig() throws JSONException {
        // The region is read only when a type other than None is set and a restriction string
        // exists; otherwise the fractions stay 0.
        if(content.getClickAreaType() != null && !content.getClickAreaType().equals(AdCell.ClickAreaType.None)
                && content.hasClickAreaRestrict()){
            try {
                JSONObject obj = new JSONObject(content.getClickAreaRestrict());
                clickWidth = (float) obj.getDouble("clickAreaWidth") / 100;
                clickHeight = (float) obj.getDouble("clickAreaHeight") / 100;
                clickX = (float) obj.getDouble("clickAreaX") / 100;
                clickY = (float) obj.getDouble("clickAreaY") / 100;
            } catch (JSONException e) {
                e.printStackTrace();
                clickWidth = clickHeight = clickX = clickY = 0;
            }
        }

        try {
            // Any Throwable while decoding, including an Error, leaves bitmap null, and then no
            // image is set.
            bitmap = BitmapFactory.decodeFile(content.getPicPath());
        } catch (Throwable ignored) {
        }
        if (null != bitmap) {
            setImageBitmap(bitmap);
        }
    }

    private void setFirstMotion(MotionEvent e){
        // The previous copy is recycled before it is replaced; MotionEvent.obtain makes a separate
        // copy because the framework may reuse the event it passes in.
        if(firstMotion != null){
            firstMotion.recycle();
            firstMotion = null;
        }

        if(e != null)
            firstMotion = MotionEvent.obtain(e);
    }

    private void recycleBitmap() {
        // The isRecycled check makes a repeated call harmless.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
