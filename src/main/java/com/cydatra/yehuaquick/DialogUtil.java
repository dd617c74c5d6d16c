/*
 * Builds and immediately shows a two-button CustomDialog in one call, returning the shown dialog.
 */
package com.cydatra.yehuaquick;

import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    /**
     * A null or empty button text hides that button. Each callback runs before the dialog
     * dismisses itself.
     */
    public static CustomDialog showDialog(Context context, String title, CharSequence confirmContent, String cancelText, DialogInterface.OnClickListener cancelCallBack, String okText, DialogInterface.OnClickListener okCallBack) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(confirmContent);
        builder.setNegativeButton(cancelText, cancelCallBack);
        builder.setPositiveButton(okText, okCallBack);
        CustomDialog customDialog = builder.create();
        customDialog.show();
        return customDialog;

    }


}
