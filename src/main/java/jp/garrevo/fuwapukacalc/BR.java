package jp.garrevo.fuwapukacalc;

/**
 * An utility that grants access to the generated fields of this module in Android Library.
 */
@SuppressWarnings("ALL")
public class BR {

    /**
     * Zero is the id that notifies all bindable properties at once. No other ids are declared.
     */
    public static final int _all = 0;
}
