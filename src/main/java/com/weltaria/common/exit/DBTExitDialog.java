/*
 * Shows a fixed-size, centred exit dialog built from the dbt_exit_dialog layout. The "no" button
 * always dismisses it. The "yes" button gets the listener from setPositiveListener, which is read
 * only in onCreate, so it must be set before the dialog is first shown.
 */
package com.weltaria.common.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weltaria.common.R;
import com.weltaria.common.utils.CommonUtil;

public class DBTExitDialog extends Dialog {
    private View.OnClickListener onPositiveClickListener;

    public DBTExitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DBTExitDialog(Context context, int theme) {
        super(context, theme);
    }

    public DBTExitDialog(Context context) {
        super(context);
    }

    /**
     * 设置确定按钮的回调
     */
    public void setPositiveListener(View.OnClickListener listener) {
        // A listener set after onCreate has run never reaches the button.
        onPositiveClickListener = listener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dbt_exit_dialog);
        setCancelable(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The sizes are given in dp and go through CommonUtil.dip2px before being set as window
        // pixels.
        lp.width = CommonUtil.dip2px(context, 280);
        lp.height = CommonUtil.dip2px(context, 170);
        // Strongly dims whatever is behind the dialog while it is shown.
        lp.dimAmount = 0.8f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        View btn = null;
        // With no listener set, the yes button gets no click handler here.
        if (onPositiveClickListener != null) {
            btn = findViewById(R.id.dbt_exit_submityes_btn);
            btn.setOnClickListener(onPositiveClickListener);
        }

        btn = findViewById(R.id.dbt_exit_submitno_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
