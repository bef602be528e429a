/*
 * Axis-aligned rectangular hit region, scaled from fractions of the view size.
 */
package com.xiaomi.miui.ad.click;

class RectClickArea extends ClickArea {
    private final FullScreenAdView adView;

    RectClickArea(FullScreenAdView view, float x, float y, float width, float height){
        super(view, x, y,width, height);
        this.adView = view;
    }

    @Override
    public Boolean contains(float x, float y){
        // All four edges are inclusive; e.g. with x 0.25 on a 1080-wide view, a touch at 270 gives
        // dx 0 and counts as inside.
        float dx = x - getScaledX();
        float dy = y - getScaledY();
        return Float.compare(dx, 0.0f) >= 0 && Float.compare(dx, getScaledWidth()) <= 0 &&
                Float.compare(dy, 0.0f) >= 0 && Float.compare(dy, getScaledHeight()) <= 0;
    }
}
