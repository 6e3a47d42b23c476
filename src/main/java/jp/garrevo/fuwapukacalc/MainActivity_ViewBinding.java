/*
 * Connects MainActivity to its layout. Each required view is looked up in the source, the ones
 * MainActivity keeps are assigned to its fields, and click listeners are attached that forward to
 * its handler methods. Every view given a listener is also held in a field here, so unbind can
 * detach it later. Lookups run against the current view tree, so construction follows
 * setContentView. unbind undoes the work once and rejects any later call.
 */
package jp.garrevo.fuwapukacalc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. Null afterwards marks the binding as released.
   */
  private MainActivity target;

  /**
   * This field and the clicked-view fields below are held only so unbind can remove their
   * listeners.
   */
  private View memoClickView;

  private View beforeClickView;

  private View clearView;

  private View fuwapukaView;

  private View memoButtonView;

  private View backView;

  private View num0View;

  private View num1View;

  private View num2View;

  private View num3View;

  private View num4View;

  private View num5View;

  private View num6View;

  private View num7View;

  private View num8View;

  private View num9View;

  private View sumView;

  private View addView;

  private View subView;

  private View mulView;

  private View divView;

  private View dotView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is absent or the view has another type, and the quoted text names the
    // field in that error.
    target.result = Utils.findRequiredViewAsType(source, R.id.result, "field 'result'", TextView.class);
    // text_memo is both the memo field and a click target. The view is looked up once, then cast
    // for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.text_memo, "field 'memo' and method 'onClickMemoAria'");
    target.memo = Utils.castView(view, R.id.text_memo, "field 'memo'", TextView.class);
    memoClickView = view;
    // The listener passes the clicked view on, and onClickMemoAria uses its id to tell the memo
    // line from the previous-value line.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMemoAria(p0);
      }
    });
    // Same pattern as text_memo: one lookup serves the before field and a second onClickMemoAria
    // listener.
    view = Utils.findRequiredView(source, R.id.text_before, "field 'before' and method 'onClickMemoAria'");
    target.before = Utils.castView(view, R.id.text_before, "field 'before'", TextView.class);
    beforeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMemoAria(p0);
      }
    });
    // These views are fields only, with no click listener.
    target.l_before = Utils.findRequiredViewAsType(source, R.id.layout_before, "field 'l_before'", LinearLayout.class);
    target.top_f = Utils.findRequiredViewAsType(source, R.id.img_top, "field 'top_f'", ImageView.class);
    // The banner view is bound like the others, and MainActivity sets its key and starts rotation
    // in onCreate.
    target.adfurikunView = Utils.findRequiredViewAsType(source, R.id.adfurikun, "field 'adfurikunView'", AdfurikunLayout.class);
    // From here on, buttons are bound only for clicks and are not stored in MainActivity.
    view = Utils.findRequiredView(source, R.id.clear, "method 'onClickBtnClear'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnClear(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fuwapuka, "method 'onClickFuwapuka'");
    fuwapukaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFuwapuka(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.memo, "method 'onClickMemo'");
    memoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMemo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onClickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
    // All ten digit buttons call onClickNum, which turns the view's id back into its digit by list
    // position. These ten blocks differ only in the id and the holding field.
    view = Utils.findRequiredView(source, R.id.num_0, "method 'onClickNum'");
    num0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_1, "method 'onClickNum'");
    num1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_2, "method 'onClickNum'");
    num2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_3, "method 'onClickNum'");
    num3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_4, "method 'onClickNum'");
    num4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_5, "method 'onClickNum'");
    num5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_6, "method 'onClickNum'");
    num6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_7, "method 'onClickNum'");
    num7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_8, "method 'onClickNum'");
    num8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_9, "method 'onClickNum'");
    num9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNum(p0);
      }
    });
    // The sum button drives onClickEqual, which applies the pending operator.
    view = Utils.findRequiredView(source, R.id.sum, "method 'onClickEqual'");
    sumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEqual(p0);
      }
    });
    // The four operator buttons share onClickOp, and getOp picks the operator from the id.
    view = Utils.findRequiredView(source, R.id.add, "method 'onClickOp'");
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOp(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sub, "method 'onClickOp'");
    subView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOp(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mul, "method 'onClickOp'");
    mulView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOp(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.div, "method 'onClickOp'");
    divView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOp(p0);
      }
    });
    // The decimal-point button goes to onClickDot, which allows at most one point per operand.
    view = Utils.findRequiredView(source, R.id.dot, "method 'onClickDot'");
    dotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDot(p0);
      }
    });
  }

  /**
   * Must be called once. A second call finds target already null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the rest, so any later call is reported as already cleared.
    this.target = null;

    // Nulls each field this binding set, so MainActivity no longer refers to the bound views.
    target.result = null;
    target.memo = null;
    target.before = null;
    target.l_before = null;
    target.top_f = null;
    target.adfurikunView = null;

    // Each listener refers to the activity through target, so removing the listeners breaks the
    // link from the views back to it.
    memoClickView.setOnClickListener(null);
    memoClickView = null;
    beforeClickView.setOnClickListener(null);
    beforeClickView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    fuwapukaView.setOnClickListener(null);
    fuwapukaView = null;
    memoButtonView.setOnClickListener(null);
    memoButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
    num0View.setOnClickListener(null);
    num0View = null;
    num1View.setOnClickListener(null);
    num1View = null;
    num2View.setOnClickListener(null);
    num2View = null;
    num3View.setOnClickListener(null);
    num3View = null;
    num4View.setOnClickListener(null);
    num4View = null;
    num5View.setOnClickListener(null);
    num5View = null;
    num6View.setOnClickListener(null);
    num6View = null;
    num7View.setOnClickListener(null);
    num7View = null;
    num8View.setOnClickListener(null);
    num8View = null;
    num9View.setOnClickListener(null);
    num9View = null;
    sumView.setOnClickListener(null);
    sumView = null;
    addView.setOnClickListener(null);
    addView = null;
    subView.setOnClickListener(null);
    subView = null;
    mulView.setOnClickListener(null);
    mulView = null;
    divView.setOnClickListener(null);
    divView = null;
    dotView.setOnClickListener(null);
    dotView = null;
  }
}
