/*
 * A TextView that takes its font from the Fontify attribute when inflated from XML. Code can also
 * change the font by asset path or by string resource, all through FontManager's shared cache.
 */
package jp.garrevo.fuwapukacalc;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView that applies the custom font given by its attributes
 */
public class MTextView extends AppCompatTextView {

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the lookup is skipped, so previews show the default typeface.
        if (isInEditMode()) return;
        FontManager.getInstance().setFont(this, attrs);
    }

    public void setFont(String font) {
        FontManager.getInstance().setFont(this, font);
    }

    public void setFont(int fontId) {
        String font = getContext().getString(fontId);
        setFont(font);
    }
}
