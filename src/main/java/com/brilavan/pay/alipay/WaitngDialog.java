/*
 * Shows only a progress spinner, with no title, that back cannot dismiss, so whoever shows it must
 * also dismiss it.
 */
package com.brilavan.pay.alipay;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

// 页面加载时的等待框
public class WaitngDialog extends Dialog {
    public WaitngDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
