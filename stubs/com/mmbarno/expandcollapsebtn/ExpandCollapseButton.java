// Stand-in for the ExpandCollapseButton widget: an arrow that toggles on click and tells its listener.
package com.mmbarno.expandcollapsebtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Gravity;
import android.widget.TextView;

public class ExpandCollapseButton extends TextView {
    private boolean checked;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChange(View toggle, boolean isChecked);
    }

    public ExpandCollapseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("\u25BC");
        setOnClickListener(v -> {
            setChecked(!checked);
            if (listener != null) listener.onCheckedChange(this, checked);
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setText(checked ? "\u25B2" : "\u25BC");
    }
}
