package com.cydatra.yehuaquick;

import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    public static CustomDialog showDialog(Context context, String title, CharSequence confirmContent, String cancleText, DialogInterface.OnClickListener cancleCallBack, String okText, DialogInterface.OnClickListener okCallBack) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(confirmContent);
        builder.setNegativeButton(cancleText, cancleCallBack);
        builder.setPositiveButton(okText, okCallBack);
        CustomDialog customDialog = builder.create();
        customDialog.show();
        return customDialog;

    }


}
