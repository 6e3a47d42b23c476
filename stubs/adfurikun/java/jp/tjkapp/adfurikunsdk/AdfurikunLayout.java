/*
 * Stand-in for the Adfurikun SDK's banner view, which no registry serves. It shows nothing: it keeps
 * the app key it is given and whether rotation runs, so the app's code can run.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdfurikunLayout extends FrameLayout {
    private String appKey;
    private boolean rotating;

    public AdfurikunLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdfurikunAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAdfurikunAppKey() {
        return appKey;
    }

    public void startRotateAd() {
        rotating = true;
    }

    public boolean isRotating() {
        return rotating;
    }

    public void onResume() {
        rotating = true;
    }

    public void onPause() {
        rotating = false;
    }

    public void onDestroy() {
        rotating = false;
    }
}
