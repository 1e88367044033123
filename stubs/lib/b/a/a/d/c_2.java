/*
 * Stand-in for the single-item wheel picker of a picker library, known here only by the
 * obfuscated name the app imports (b.a.a.d.c_2). It hands the choice to a platform single-choice
 * AlertDialog: M(index) preselects an item, L(listener) takes the callback, l() shows the dialog,
 * and a tap reports the item and closes it. The members that only style the wheel (v, x, A: flags;
 * y: text size; w, c, k, J: colours) are kept but unused.
 */
package b.a.a.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

import b.a.a.b.a_2;

public class c_2<T> {
    private final Activity activity;
    private final List<T> items;
    private int selectedIndex;
    private int color;
    private a_2<T> listener;

    public c_2(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public void v(boolean flag) {
    }

    public void x(boolean flag) {
    }

    public void A(boolean flag) {
    }

    public void y(int textSize) {
    }

    public void w(int color) {
        this.color = color;
    }

    public int c() {
        return color;
    }

    public void k(int color) {
    }

    public void J(int color) {
    }

    public void M(int index) {
        selectedIndex = index;
    }

    public void L(a_2<T> listener) {
        this.listener = listener;
    }

    public void l() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(activity).setSingleChoiceItems(labels, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                dialog.dismiss();
                if (listener != null) {
                    listener.a(which, items.get(which));
                }
            }
        }).show();
    }
}
