/*
 * Stand-in for the AdGeneration ad view, which no registry serves; the ad service is not rebuilt.
 * Once started it shows a plain placeholder: a grey box that names its location id.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ADG extends TextView {
    private String locationId;

    public ADG(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void start() {
        setBackgroundColor(Color.rgb(0x55, 0x55, 0x55));
        setTextColor(Color.WHITE);
        setText("AD " + locationId);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setText("");
        setBackgroundColor(Color.TRANSPARENT);
    }
}
