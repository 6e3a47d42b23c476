package jp.garrevo.fuwapukacalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String display() {
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void startsAndAddsWithTheRealButtons() {
        assertEquals(AppApplication.class, activity.getApplication().getClass());
        assertEquals("0", display());
        click(R.id.num_1, R.id.num_2, R.id.add, R.id.num_3, R.id.sum);
        assertEquals("15", display());
    }
}
