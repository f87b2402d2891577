/*
 * Toolbar item shown as centered 16sp text. The text is kept in a field so it can be set before
 * the view exists. createView builds the `TextView` once and calls bindView, which applies the
 * stored color and click listener. Later setText, color and listener calls go straight to the
 * existing view.
 */
package com.normelia.maine.tfrepo.tf_views.tf_toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TextItem extends ToolbarItem {

    private TextView textView = null;
    private String text = "";

    public TextItem(String text) {
        // No view exists yet, so this only stores the text for createView.
        setText(text);
    }

    public void setText(String text) {
        this.text = text;

        if (textView != null) {
            textView.setText(this.text);
        }
    }

    @Override
    protected void applyColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    @Override
    protected void applyClickListener(View.OnClickListener clickListener) {
        if (textView != null) {
            textView.setOnClickListener(clickListener);
        }
    }

    @Override
    public View createView(Context context) {
        // Built once; later calls return the same view, so it can live in only one parent at a
        // time.
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setText(this.text);
            bindView(textView);
        }
        return textView;
    }
}
