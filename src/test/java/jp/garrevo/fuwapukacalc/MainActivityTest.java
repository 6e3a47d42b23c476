/*
 * Drives MainActivity under Robolectric by clicking its real buttons and reading the result view.
 * The tests cover digit entry, left-to-right operators, the ten-character limit, backspace, the
 * memo and the maker link, and how the banner, interstitial and rating prompt follow back presses
 * and the lifecycle. launch builds a fresh resumed activity before each test. press turns a key
 * string into clicks through the parallel KEYS and IDS, and every click idles the main looper so
 * posted work has run before the display is read. In key strings C clears, < deletes one character
 * and M stores the memo.
 */
package jp.garrevo.fuwapukacalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hotchemi.android.rate.AppRate;
import java.util.concurrent.TimeUnit;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Character i of KEYS names the button IDS[i], so both must keep the same order and length:
     * '<' is index 17 and maps to R.id.back, 'M' is 18 and maps to R.id.memo.
     */
    private static final String KEYS = "0123456789.+-*/=C<M";
    private static final int[] IDS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.dot, R.id.add,
            R.id.sub, R.id.mul, R.id.div, R.id.sum, R.id.clear, R.id.back, R.id.memo};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // AppRate keeps the first application it was given: let it read this test's preferences.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        RuntimeEnvironment.getApplication().onCreate();
        // setup() takes the activity through create, start, resume and visible, so each test
        // starts from a resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Presses the buttons named by KEYS, letting the main looper run after each click. */
    private String press(String keys) {
        for (char key : keys.toCharArray()) {
            // A character not in KEYS gives index -1 and throws ArrayIndexOutOfBoundsException, so
            // the test fails instead of skipping the key.
            click(activity.findViewById(IDS[KEYS.indexOf(key)]));
        }
        return display();
    }

    private void click(View view) {
        view.performClick();
        // Without idling, work the click posts to the main looper would not have run when the
        // display is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String display() {
        return text(R.id.result);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String fontOf(TextView view) {
        Typeface typeface = view.getTypeface();
        // The legacy typeface shadow keeps the font description a typeface was created from, and
        // the font tests compare its family name.
        return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    @Test
    public void startsAndAddsWithTheRealButtons() {
        assertEquals(AppApplication.class, activity.getApplication().getClass());
        assertEquals("0", display());
        assertEquals("mfont.ttf", fontOf(activity.findViewById(R.id.result)));
        assertEquals("15", press("12+3="));
    }

    @Test
    public void layoutFontifyAttributeSetsTheMemoFonts() {
        assertEquals("mfont.ttf", fontOf(activity.findViewById(R.id.text_memo)));
        assertEquals("mfont.ttf", fontOf(activity.findViewById(R.id.text_before)));
    }

    @Test
    public void enteringNumbers() {
        assertEquals("0", press("0"));
        assertEquals("7", press("7"));
        assertEquals("70", press("0"));
        // From 70, '.5.' gives 70.5: the second dot adds nothing because the display already has
        // one.
        assertEquals("70.5", press(".5."));
        // After C the display is 0, so a dot appends to it and gives '0.'.
        assertEquals("0.", press("C."));
        assertNull(ShadowToast.getLatestToast());
        // The eight digits make 0.12345678, ten characters. A toast whose view is an ImageView has
        // appeared by then, where none had before.
        assertEquals("0.12345678", press("12345678"));
        assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView);
    }

    @Test
    public void operatorsApplyLeftToRight() {
        // Each operator first applies the pending one. 2+3 shows 5 when * is pressed, then 4=
        // gives 5*4 = 20, not 14, and text_before keeps the last operand 4.
        assertEquals("5", press("2+3*"));
        assertEquals("20", press("4="));
        assertEquals("4", text(R.id.text_before));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_before).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.img_top)).getDrawable());
    }

    @Test
    public void operatorRules() {
        assertEquals("5", press("+5="));
        // Two operators in a row still end at 5*2 = 10.
        assertEquals("10", press("C5+*2="));
        // Dividing by zero shows 0.
        assertEquals("0", press("C5/0="));
        // 2/3 is cut to nine characters, 0.6666666, not rounded up.
        assertEquals("0.6666666", press("C2/3="));
        assertEquals("-1", press("C2-3="));
    }

    @Test
    public void totalOfTenCharactersShowsTheToastAndKeepsTheOldTotal() {
        // 99999*99999 is 9999800001, ten characters. Pressing = shows one toast and the display
        // stays 99999.
        press("99999*99999");
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("99999", press("="));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void clearResetsDisplayTotalAndOperator() {
        // C also drops the pending 5+, so 3= gives 3, not 8.
        assertEquals("0", press("5+6C"));
        assertEquals("3", press("3="));
    }

    @Test
    public void backspace() {
        assertEquals("12", press("123<"));
        assertEquals("2.5", press("C1.5+1="));
        // Backspace on 2.5 leaves '2.', which still counts as 2, so +1= gives 3.
        assertEquals("2.", press("<"));
        assertEquals("3", press("+1="));
        assertEquals("0", press("C5<="));
        // Two backspaces on 5 leave an empty display rather than 0, and +4= from there gives 4.
        assertEquals("", press("C5<<"));
        assertEquals("4", press("+4="));
        // A display without any digit counts as 0.
        assertEquals("0", press("C2-7=<="));
        // A lone '.' also counts as 0, while '.3' counts as 0.3.
        assertEquals("0", press("C5<.="));
        assertEquals("0.3", press("C5<.3="));
        // 8-9= shows -1 and < leaves '-'; M and +2= then end at 2.
        assertEquals("2", press("C8-9=<M+2="));
    }

    @Test
    public void memoStoresAndTapsCopyIntoTheDisplay() {
        TextView memo = activity.findViewById(R.id.text_memo);
        // M copies the display into text_memo and makes it visible. Tapping the memo later copies
        // it back, and tapping text_before copies the last operand.
        press("7M");
        assertEquals("7", memo.getText().toString());
        assertEquals(View.VISIBLE, memo.getVisibility());
        press("1+2=");
        click(memo);
        assertEquals("7", display());
        assertEquals("8", press("+1="));
        click(activity.findViewById(R.id.text_before));
        assertEquals("1", display());
        // Deleting the 1 leaves an empty display, and storing that hides the memo as INVISIBLE.
        press("<M");
        assertEquals(View.INVISIBLE, memo.getVisibility());
    }

    @Test
    public void makerButtonOpensTheCustomTab() {
        click(activity.findViewById(R.id.fuwapuka));
        // The intent carries colorAccent under the support library's custom tabs toolbar-color
        // extra key.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://app-maker.example/", intent.getDataString());
        assertEquals(activity.getResources().getColor(R.color.colorAccent),
                intent.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
    }

    @Test
    public void backPlaysTheInterstitialAndFinishes() {
        String interstitial = activity.getString(R.string.adfurikun_interstitial_id);
        // The interstitial is prepared by launch. Back plays it, which in AdfurikunSdk removes it
        // from the prepared set, then finishes with no dialog.
        assertTrue(AdfurikunSdk.isPrepared(interstitial));
        activity.onBackPressed();
        assertFalse(AdfurikunSdk.isPrepared(interstitial));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsTheRatingPromptOnceItsConditionsHold() {
        // Ten launches and an install date ten days back, written to AppRate's own preference
        // file, meet the prompt's conditions, so back shows the dialog instead of finishing.
        activity.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putInt("android_rate_launch_times", 10)
                .putLong("android_rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10))
                .commit();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        // "later" asks again only after five days.
        activity.onBackPressed();
        // The second back skips the prompt, plays the interstitial and finishes.
        assertFalse(AdfurikunSdk.isPrepared(activity.getString(R.string.adfurikun_interstitial_id)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerAndInterstitialFollowTheActivity() {
        AdfurikunLayout banner = activity.findViewById(R.id.adfurikun);
        String interstitial = activity.getString(R.string.adfurikun_interstitial_id);
        assertEquals(activity.getString(R.string.adfurikun_banner_id), banner.getAdfurikunAppKey());
        // The banner rotates once resumed, stops on pause and rotates again on resume.
        assertTrue(banner.isRotating());
        controller.pause();
        assertFalse(banner.isRotating());
        controller.resume();
        assertTrue(banner.isRotating());
        AdfurikunSdk.play(interstitial);
        // play used the interstitial up; after pause and stop it is prepared again.
        controller.pause().stop();
        assertTrue(AdfurikunSdk.isPrepared(interstitial));
        // destroy stops the banner's rotation as well.
        controller.destroy();
        assertFalse(banner.isRotating());
    }
}
