/*
 * Base hit-test region for a FullScreenAdView, kept as fractions of the view's size and scaled to
 * pixels when queried; subclasses override contains.
 */
package com.xiaomi.miui.ad.click;

class ClickArea {
    final FullScreenAdView view;
    private float relWidth = 0;
    private float relHeight = 0;
    private float relX = 0;
    private float relY = 0;

    ClickArea(FullScreenAdView view, float x, float y, float width, float height){
        this.view = view;
        this.relX = x;
        this.relY = y;
        this.relWidth = width;
        this.relHeight = height;
    }

    /**
     * Scaling reads the view size on each call, so the region follows later layout changes.
     */
    protected float getScaledX(){
        return relX * view.getWidth();
    }
    protected float getScaledY(){
        return relY * view.getHeight();
    }
    protected float getScaledWidth(){
        return relWidth * view.getWidth();
    }
    protected float getScaledHeight(){ return relHeight * view.getHeight(); }

    /**
     * The base region matches no point, so with ClickAreaType None a touch never starts a click.
     */
    public Boolean contains(float x, float y){
        return false;
    }
}
