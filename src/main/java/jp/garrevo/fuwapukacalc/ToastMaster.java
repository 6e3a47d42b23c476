/*
 * Shows a short toast whose only content is the over image. A static slot holds the most recent
 * ToastMaster, and showing a newer one cancels it; cancelToast empties the slot.
 */
package jp.garrevo.fuwapukacalc;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

public class ToastMaster extends Toast {
    private static Toast sToast;

    public ToastMaster(Context context) {
        super(context);
    }

    public static void setToast(Toast toast) {
        if (sToast != null) {
            sToast.cancel();
        }

        sToast = toast;
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = null;
    }

    /**
     * Registering in the slot before showing cancels any ToastMaster toast still on screen.
     */
    @Override
    public void show() {
        setToast(this);
        super.show();
    }

    /**
     * Each call builds a new Toast around an ImageView of the over drawable.
     */
    public static void showToast(Activity activity) {
        ImageView over = new ImageView(activity);
        over.setImageResource(R.drawable.over);

        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(over);
        toast.show();
    }
}
