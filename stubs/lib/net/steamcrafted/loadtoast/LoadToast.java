/*
 * Stand-in for the LoadToast library (not served by the registries here): a plain text view laid
 * over the activity, near its top, that shows its text while shown.
 */
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadToast {
    private final TextView view;

    public LoadToast(Context context) {
        view = new TextView(context);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        view.setPadding(40, 20, 40, 20);
        view.setVisibility(View.GONE);
        ((Activity) context).addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    public LoadToast setText(String text) {
        view.setText(text);
        return this;
    }

    public LoadToast setTranslationY(int y) {
        view.setTranslationY(y);
        return this;
    }

    public LoadToast show() {
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        return this;
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}
