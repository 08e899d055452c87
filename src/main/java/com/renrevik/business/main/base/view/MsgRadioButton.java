/*
 * Adds nothing to TabRadioButton beyond the two constructors used for code and XML inflation, so
 * it behaves exactly like its parent.
 */
package com.renrevik.business.main.base.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaaach.tabradiobutton.TabRadioButton;

/**
 * The message tab of main_activity (tabs_rg child 1).
 */
public class MsgRadioButton extends TabRadioButton {

    public MsgRadioButton(Context context) {
        super(context);
    }

    public MsgRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
