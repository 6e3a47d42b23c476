/*
 * Runs a four-function calculator screen with banner and interstitial ads. Digit, dot and back
 * presses edit the display, which holds the operand being typed. Operator and equals presses fold
 * that operand into the running BigDecimal total lhs using the pending op. The state field decides
 * how each press treats the display: INIT and INPUT_OP make the next digit replace it, INPUT_NUM
 * extends it, and RESULT starts over or reuses the last total. Totals are cut to fit eight digits,
 * and a total of ten or more characters shows the over toast instead of being kept.
 */
package jp.garrevo.fuwapukacalc;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hotchemi.android.rate.AppRate;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import jp.garrevo.fuwapukacalc.calc.CalcOp;
import jp.garrevo.fuwapukacalc.calc.CalcState;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

public class MainActivity extends AppCompatActivity {

    static final String TAG = "MainActivity";

    @BindView(R.id.result) TextView result;
    @BindView(R.id.text_memo) TextView memo;
    @BindView(R.id.text_before) TextView before;
    @BindView(R.id.layout_before) LinearLayout l_before;
    @BindView(R.id.img_top) ImageView top_f;

    /**
     * A digit's position in this list equals its value, so onClickNum turns a button id into a
     * digit with indexOf.
     */
    List<Integer> numIds = Arrays.asList(
            R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9);

    /**
     * state, lhs and op together form the pending calculation. lhs is the running total and op
     * waits for its right operand. init() resets all three and must run before curLog, which
     * dereferences lhs.
     */
    private CalcState state = CalcState.INIT;
    private BigDecimal lhs;
    private CalcOp op;

    private String ADFURIKUN_INTER_ID;

    @BindView(R.id.adfurikun)
    AdfurikunLayout adfurikunView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Bound fields stay null until this call, so it must come before the font and ad setup
        // below.
        ButterKnife.bind(this);

        // font
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "mfont.ttf");
        result.setTypeface(typeface);

        // AdFurikun インタースティシャル
        if (!AdfurikunSdk.isInitialize()) {
            // The SDK is initialised once per process, before addAppId and startLoading use it.
            AdfurikunSdk.initialize(this);
        }

        ADFURIKUN_INTER_ID = getString(R.string.adfurikun_interstitial_id);
        AdfurikunSdk.addAppId(ADFURIKUN_INTER_ID, AdfurikunMovieType.AdType.INTERSTITIAL);
        AdfurikunSdk.startLoading();

        // Adfurikun バナー
        adfurikunView.setAdfurikunAppKey(getString(R.string.adfurikun_banner_id));
        adfurikunView.startRotateAd();

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A load is requested again on each start and stop, so an interstitial can be ready for
        // onBackPressed.
        AdfurikunSdk.startLoading(ADFURIKUN_INTER_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwards the lifecycle to the banner. The pause and destroy calls below also reach the
        // banner before super.
        if (adfurikunView != null) {
            adfurikunView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (adfurikunView != null) {
            adfurikunView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        AdfurikunSdk.startLoading(ADFURIKUN_INTER_ID);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (adfurikunView != null) {
            adfurikunView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the rating dialog shows, the press is consumed and the activity stays open.
        // Otherwise a loaded interstitial plays and the activity finishes as usual.
        if(!AppRate.showRateDialogIfMeetsConditions(this)) {
            if (AdfurikunSdk.isPrepared(ADFURIKUN_INTER_ID)) {
                AdfurikunSdk.play(ADFURIKUN_INTER_ID);
            }
            super.onBackPressed();
        }
    }

    /**
     * Resets the calculation but not the display, which each caller sets itself.
     */
    private void init() {
        lhs = new BigDecimal(0);
        op = CalcOp.OP_NONE;
        state = CalcState.INIT;
    }

    @OnClick({R.id.text_before, R.id.text_memo})
    public void onClickMemoAria(View view) {
        // Tapping the memo or previous-value line makes its text the operand being typed. After a
        // result, the old total and operator are dropped first, so the copied value starts a fresh
        // calculation.
        switch (state) {
            case INIT:
            case INPUT_OP:
            case INPUT_NUM:
                state = CalcState.INPUT_NUM;
                break;
            case RESULT:
                init();
                state = CalcState.INPUT_NUM;
                break;
        }

        if (view.getId() == R.id.text_memo) {
            result.setText(memo.getText());
        } else if (view.getId() == R.id.text_before) {
            result.setText(before.getText());
        }
    }

    @OnClick(R.id.clear)
    public void onClickBtnClear(View view) {
        result.setText("0");
        init();
    }

    @OnClick(R.id.fuwapuka)
    public void onClickFuwapuka(View view) {
        int toolbarColor = getResources().getColor(R.color.colorAccent);
        new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(toolbarColor)
                .build()
                .launchUrl(this, Uri.parse("http://app-maker.example/"));
    }

    @OnClick(R.id.memo)
    public void onClickMemo(View view) {
        // Stores the display as the memo. An empty display hides the memo line rather than showing
        // a blank one.
        if (result.getText().length() > 0) {
            memo.setText(result.getText());
            memo.setVisibility(View.VISIBLE);
        } else {
            memo.setText("");
            memo.setVisibility(View.INVISIBLE);
        }
    }
    @OnClick(R.id.back)
    public void onClickBack(View view) {
        // After a result, erasing starts a fresh calculation but keeps the shown value as the
        // operand being edited.
        switch (state) {
            case RESULT:
                init();
                state = CalcState.INPUT_NUM;
                break;
        }
        result.setText(MyUtils.substringLast(result.getText().toString()));
    }
    @OnClick({R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9})
    public void onClickNum(View view) {
        // A digit after equals starts over, with display 0 and state INIT.
        if (state == CalcState.RESULT) {
            // クリアと同じ結果
            onClickBtnClear(null);
        }

        Log.d(TAG, "onClickNum: START: " + curLog());
        int id = numIds.indexOf(view.getId());
        int len = 10;
        // Outside INPUT_NUM the display holds a total rather than the operand, so it counts as 0
        // and the first digit replaces it.
        String text = "0";
        if (state == CalcState.INPUT_NUM) {
            text = result.getText().toString();
        }

        // 先頭の0を削除
        if (text.equals("0") && id == 0) {
            // In INIT or INPUT_OP, a 0 press returns here and leaves the display and state
            // unchanged.
            return;
        }

        if(text.equals("0") && id != 0) {
            result.setText(String.valueOf(id));
        } else {
            result.append(String.valueOf(id));
        }

        // The digit is appended before this check, so the toast only signals the length and the
        // tenth character stays.
        if (result.getText().length() >= len) {
            ToastMaster.showToast(this);
        }

        state = CalcState.INPUT_NUM;
        Log.d(TAG, "onClickNum: END: " + curLog());
    }

    @OnClick({R.id.sum})
    public void onClickEqual(View view) {
        Log.d(TAG, "onClickEqual: START: " + curLog());
        // Equals in INIT or RESULT leaves the numbers alone but still draws a new top image.
        switch (state) {
            case INPUT_NUM:
            case INPUT_OP:
                // saveBefore must copy the display before calc and setResultText overwrite it.
                saveBefore();
                calc();
                setResultText();
                // Clearing op makes a later operator or equals start from lhs alone rather than
                // repeat the last operation.
                op = CalcOp.OP_NONE;
                state = CalcState.RESULT;
                break;
            default:
                break;
        }
        setTopImage();
        Log.d(TAG, "onClickEqual: END: " + curLog());
    }

    @OnClick({R.id.add, R.id.sub, R.id.mul, R.id.div})
    public void onClickOp(View view) {
        Log.d(TAG, "onClickOp: START: " + curLog());
        // In INIT a leading operator does nothing. In INPUT_NUM the pending op is applied first,
        // so 5 + 3 × leaves lhs 8 and shows 8 before × waits. In INPUT_OP a second operator
        // replaces the first. After a result the total stays in lhs and the new operator waits for
        // its operand.
        switch (state) {
            case INIT:
                break;
            case INPUT_NUM:
                saveBefore();
                calc();
                setResultText();
                op = getOp(view.getId());
                state = CalcState.INPUT_OP;
                break;
            case INPUT_OP:
                op = getOp(view.getId());
                break;
            case RESULT:
                saveBefore();
                op = getOp(view.getId());
                state = CalcState.INPUT_OP;
                break;
        }
        Log.d(TAG, "onClickOp: END: " + curLog());
    }

    @OnClick({R.id.dot})
    public void onClickDot(View view) {
        // INIT and INPUT_OP start a new operand "0.". In RESULT the shown total itself becomes the
        // operand being edited, while lhs and op keep their values.
        switch (state) {
            case INIT:
            case INPUT_OP:
                result.setText("0.");
                break;
            case RESULT:
            case INPUT_NUM:
                String text = result.getText().toString();
                // . を複数そう入するのを防ぐ
                if (!text.contains(".")) {
                    result.append(".");
                }
                break;
        }
        state = CalcState.INPUT_NUM;
    }

    /**
     * Applies op to lhs and the display value and stores the outcome in lhs. OP_NONE has no case,
     * so the outcome is just the display value. In INPUT_OP the display still shows lhs, so 0 is
     * used instead: 5 + = gives 5, and 5 × = gives 0.
     */
    private void calc() {
        BigDecimal rhs;
        String val = "0";
        if (state == CalcState.INPUT_NUM) {
            val = result.getText().toString();
        }

        // "0." and ".3" parse, and a display without any digit ("", "-", "." or "-." after
        // erasing) counts as 0.
        rhs = new BigDecimal(val.matches(".*\\d.*") ? val : "0");
        Log.d(TAG, "rhs: " + rhs + " scale: " + rhs.scale());
        Log.d(TAG, "lhs: " + lhs + " scale: " + lhs.scale());

        BigDecimal result = rhs;

        switch (op) {
            case OP_ADD:
                result = lhs.add(rhs);
                break;
            case OP_SUB:
                result = lhs.subtract(rhs);
                break;
            case OP_MUL:
                result = lhs.multiply(rhs);
                break;
            case OP_DIV:
                // Dividing by zero leaves result as rhs, which is 0. Otherwise the quotient keeps
                // nine decimals rounded half up, so 10 / 3 gives 3.333333333 before scaleDown.
                if (rhs.signum() != 0) {
                    result = lhs.divide(rhs, 9, BigDecimal.ROUND_HALF_UP);
                }
                break;
        }
        Log.d(TAG, "lhs: " + result + " scale: " + result.scale());
        result = scaleDown(result);
        Log.d(TAG, "lhs: " + result + " scale: " + result.scale());

        // Example: 99999 × 99999 = 9999800001 has ten characters, so the toast shows and lhs keeps
        // 99999, which setResultText then displays.
        if (result.toPlainString().length() >= 10) {
            ToastMaster.showToast(this);
        } else {
            lhs = result;
        }
    }

    /**
     * Moves the value about to be replaced onto the previous-value line and makes that line
     * visible.
     */
    private void saveBefore() {
        before.setVisibility(View.VISIBLE);
        l_before.setVisibility(View.VISIBLE);
        before.setText(result.getText());
    }

    private void setTopImage() {
        // Index 0, 1 or 2 is picked at random, so the top array needs at least three drawables.
        // recycle releases the TypedArray after the read.
        TypedArray tops = getResources().obtainTypedArray(R.array.top);
        Drawable top = tops.getDrawable((int)Math.floor(Math.random()*3));
        tops.recycle();
        top_f.setImageDrawable(top);
    }

    /**
     * Any id other than the four operator buttons maps to OP_NONE.
     */
    private CalcOp getOp(int id) {
        switch (id) {
            case R.id.add:
                return CalcOp.OP_ADD;
            case R.id.sub:
                return CalcOp.OP_SUB;
            case R.id.mul:
                return CalcOp.OP_MUL;
            case R.id.div:
                return CalcOp.OP_DIV;
        }
        return CalcOp.OP_NONE;
    }

    private String curLog() {
        return state + " - " + lhs.toPlainString() + " - " + op;
    }

    private void setResultText() {
        // toPlainString keeps exponent notation such as 1E+3 off the display.
        result.setText(lhs.toPlainString());
    }

    /**
     * Drops trailing fractional zeros and cuts decimals so that the integer part plus the decimals
     * fit eight characters, rounding toward negative infinity. For 3.333333333: int_len is 1, cnt
     * is 0, scale0 is 9 and scale_short is 7, giving 3.3333333. For 1.500, scale0 is 1, giving
     * 1.5. Values without a point are returned unchanged.
     */
    private BigDecimal scaleDown(BigDecimal result) {
        String strVal = result.toPlainString();
        if (strVal.contains(".")) {
            String tmp[] = strVal.split("\\.");
            // A leading minus sign counts in int_len, so -1.25 allows only six decimals.
            int int_len = tmp[0].length();

            // 0の個数をカウント
            int cnt = 0;
            char[] charArry = result.toPlainString().toCharArray();
            // Zeros are counted from the end, and the point stops the loop, so only fractional
            // zeros are counted.
            for (int i = charArry.length - 1; i >= 0; --i) {
                if (charArry[i] == '0') {
                    ++cnt;
                } else {
                    break;
                }
            }

            Log.d(TAG, "cnt " + cnt + " scale " + result.scale() + " int_len " + int_len);
            // 0を除いたスケール
            int scale0 = result.scale() - cnt;
            int scale_short = 8 - int_len;

            result = result.setScale(Math.min(scale0, scale_short), BigDecimal.ROUND_FLOOR);
        }
        return result;
    }
}
