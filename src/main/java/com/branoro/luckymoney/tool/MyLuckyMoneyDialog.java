/*
 * A dialog that forwards clicks to the ButtonListener given at construction: any view whose click
 * listener is this dialog has the click passed straight through. onCreate adds nothing beyond the
 * default Dialog setup.
 */
package com.branoro.luckymoney.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MyLuckyMoneyDialog extends Dialog implements View.OnClickListener {

    public interface ButtonListener {
        void onClick(View btn);
    }

    private final Context context;
    private ButtonListener listener;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    public MyLuckyMoneyDialog(Context context, ButtonListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        listener.onClick(v);

    }
}
