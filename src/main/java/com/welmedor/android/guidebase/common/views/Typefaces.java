package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.welmedor.android.guidebase.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;

// Cached fonts from assets/fonts; the default typeface stands in for a missing font file
public class Typefaces {

    public static final String FONT_TEXT = "GothamBook.otf";
    public static final String FONT_ICONS = "GuidebaseIcons.ttf";
    /**
     * Access is under the map's lock. A failed load is cached as the default, so a missing file is
     * not retried.
     */
    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static Typeface get(Context context, String assetName) {
        synchronized (sCache) {
            if (!sCache.containsKey(assetName)) {
                Typeface typeface;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetName);
                } catch (RuntimeException e) {
                    Logger.doLog("Font " + assetName + " not found, using the default typeface");
                    typeface = Typeface.DEFAULT;
                }
                sCache.put(assetName, typeface);
            }
            return sCache.get(assetName);
        }
    }

    // Icon font glyphs sit in the private use area and need the icon font; while it doesn't ship, R.string.icon_font_* are symbols of the default typeface
    static void apply(TextView view, CharSequence text) {
        boolean icons = false;
        // Stops at the first private-use character. Null or plain text gets the text font.
        for (int i = 0; text != null && i < text.length() && !icons; i++) {
            icons = text.charAt(i) >= '\ue000' && text.charAt(i) <= '\uf8ff';
        }
        Typeface current = view.getTypeface();
        // The current style, such as bold or italic, is carried over to the new typeface.
        view.setTypeface(get(view.getContext(), icons ? FONT_ICONS : FONT_TEXT), current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
