/*
 * Shows a short toast from either a text string or a string resource id.
 */
package com.meizu.lifekit.utils.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context,String content){
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int content){
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
