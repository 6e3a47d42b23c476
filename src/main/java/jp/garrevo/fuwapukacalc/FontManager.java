/*
 * Loads Typeface objects from the app's assets by path and applies them to TextViews. Each face is
 * cached by path in a single shared instance, so an asset file is read once per process. The path
 * is passed in directly, or read from the Fontify attribute of a view's XML with fontifyStyle as
 * the default style.
 */
package jp.garrevo.fuwapukacalc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to tie to custom fonts.
 */
public class FontManager {

    private static FontManager sInstance;

    private Map<String, Typeface> mCache;

    private FontManager() {
        mCache = new HashMap<>();
    }

    public static FontManager getInstance() {
        // Created lazily on first call, with no locking.
        if (sInstance == null) sInstance = new FontManager();
        return sInstance;
    }

    public static String getFontName(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Fontify, R.attr.fontifyStyle, 0);
        // Index 0 is the first Fontify attribute. It is null when the attribute is absent, and
        // setFont then leaves the view unchanged.
        String fontPath = ta.getString(0);
        ta.recycle();

        return fontPath;
    }

    public void setFont(TextView textView, AttributeSet attrs) {
        String font = getFontName(textView.getContext(), attrs);
        setFont(textView, font);
    }

    /**
     * フォントを当てる
     *
     * @param textView テキストビュー
     * @param font フォント名
     */
    public void setFont(TextView textView, String font) {
        if (font == null) {
            return;
        }

        // A cache hit skips the asset read. A path with no asset makes createFromAsset throw
        // before anything is cached.
        Typeface typeface = mCache.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(textView.getContext().getAssets(), font);
            mCache.put(font, typeface);
        }
        textView.setTypeface(typeface);
    }
}
