/*
 * Replacement for the rating-prompt library's button listener, which no registry serves.
 */
package hotchemi.android.rate;

public interface OnClickButtonListener {
    /**
     * which is the DialogInterface button pressed: BUTTON_POSITIVE (rate), BUTTON_NEUTRAL (later)
     * or BUTTON_NEGATIVE (no).
     */
    void onClickButton(int which);
}
