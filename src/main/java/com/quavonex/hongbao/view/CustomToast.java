/*
 * Shows a long toast with a title and a description. One static Toast is created on the first
 * call, with its custom view inflated then. Later calls only replace the two texts and show it
 * again. The toast is built on the application context, so it outlives the caller. hide cancels it
 * when one exists.
 */
package com.quavonex.hongbao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonex.hongbao.R;

/**
 * 带标题和描述的长时提示，可重复显示
 */
public class CustomToast {
    private static Toast toast;

    public static void show(Context context, String title, String des) {
        if (toast == null) {
            // The application context keeps the cached Toast from holding on to the Activity that
            // first called show.
            toast = new Toast(context.getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(LayoutInflater.from(context).inflate(R.layout.custom_toast, null));
        }
        View view = toast.getView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_des)).setText(des);
        toast.show();
    }

    public static void hide(Context context) {
        if (toast != null) {
            toast.cancel();
        }
    }
}
