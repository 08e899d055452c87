// Stand-in for com.zaaach.tabradiobutton.TabRadioButton (served only from JCenter, which is gone): a RadioButton
// used as a bottom tab. The layouts give it only standard android: attributes.
package com.zaaach.tabradiobutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class TabRadioButton extends AppCompatRadioButton {

    public TabRadioButton(Context context) {
        super(context);
    }

    public TabRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
