/*
 * Shows short toasts through one reused Toast built on the xUtils application context. A second
 * call replaces the text of the existing toast instead of queuing another one.
 */
package com.soldario.util;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtils {

	private static Toast toast;

	public static final void showToast(String text){
		if(toast == null) {
            toast = Toast.makeText(x.app(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
		toast.show();
	}
	
}
