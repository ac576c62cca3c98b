package com.raldezo.triptracker.component;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: the app's text typeface and the date-time text stored with trips
 * and points.
 */
public class Common {
    Context oContext;
    Typeface oTF;

    public Common(Context oC) {
        oContext = oC;
    }

    /**
     * Sets the app's typeface on every TextView in the group, nested groups included. Views that
     * show glyphs get their own typeface after this call. The font is read once, on first use.
     */
    public void setFont(ViewGroup oVG) {
        if (oTF == null) {
            oTF = Typeface.createFromAsset(oContext.getAssets(), "DejaVuSans.ttf");
        }
        for (int i = 0; i < oVG.getChildCount(); i++) {
            if (oVG.getChildAt(i) instanceof ViewGroup) {
                setFont((ViewGroup) oVG.getChildAt(i));
            } else if (oVG.getChildAt(i) instanceof TextView) {
                ((TextView) oVG.getChildAt(i)).setTypeface(oTF);
            }
        }
    }

    public String getCurrentDateTimeWithoutMilli() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
