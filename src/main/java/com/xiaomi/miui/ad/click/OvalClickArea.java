/*
 * Elliptical hit region inscribed in the scaled box and tested with the focal-distance rule; the
 * box's top-left corner is the view-relative origin.
 */
package com.xiaomi.miui.ad.click;

class OvalClickArea extends ClickArea {
    private final FullScreenAdView adView;

    OvalClickArea(FullScreenAdView view, float x, float y,float width, float height){
        super(view, x, y, width, height);
        this.adView = view;
    }

    // Inside when the summed distance to both focal points is at most the major axis
    @Override
    public Boolean contains(float x, float y){
        Boolean inside = false;
        float ax = x - getScaledX();
        float ay = y - getScaledY();
        // Points left of or above the box's corner are rejected before any distance is computed.
        if(Float.compare(ax, 0.0f) >= 0 && Float.compare(ay, 0.0f) >= 0){
            // Focal offset from the centre is sqrt(|a² − b²|) for half-width a and half-height b;
            // e.g. a 200 by 120 box gives 100 and 60, so the offset is 80.
            float minor = (float)Math.sqrt(Math.abs(Math.pow((getScaledWidth() / 2), 2) - Math.pow((getScaledHeight() / 2.0f), 2)));
            float sum_distance = 0.0f;
            // When the box is wider, the foci lie on the horizontal centre line; otherwise they
            // lie on the vertical one, and equal sides give offset 0, a circle.
            if( Float.compare(getScaledWidth(), getScaledHeight()) > 0){
                sum_distance = (float)((Math.sqrt(Math.pow((ax - ((getScaledWidth() / 2) - minor)), 2) + Math.pow(ay - (getScaledHeight() / 2), 2)))
                        + Math.sqrt(Math.pow((ax - (minor + (getScaledWidth() / 2))), 2) + Math.pow(ay - (getScaledHeight() / 2), 2)));
            }else{
                sum_distance = (float)((Math.sqrt(Math.pow(ay - ((getScaledHeight() / 2) - minor), 2) + Math.pow(ax - (getScaledWidth() / 2), 2)))
                        + Math.sqrt(Math.pow(ay - (minor + (getScaledHeight() / 2)), 2) + Math.pow(ax - (getScaledWidth() / 2), 2)));
            }
            // The longer side is the major axis; in the 200 by 120 example the centre (100, 60)
            // sums 80 + 80 = 160, which is within 200, so it is inside.
            if(Float.compare(sum_distance, Math.max(getScaledWidth(), getScaledHeight())) <= 0){
                inside = true;
            }
        }
        return inside;
    }
}
