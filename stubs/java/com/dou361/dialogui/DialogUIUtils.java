/*
 * Stand-in for the dialog library com.dou361.dialogui (not served by any registry): the custom
 * alert the app's code shows, written from its calls.
 */
package com.dou361.dialogui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class DialogUIUtils {

    /**
     * A builder for a dialog holding contentView; its show() shows and returns the Dialog.
     */
    public static Builder showCustomAlert(Context context, View contentView, int gravity,
                                          boolean cancelable, boolean outsideTouchCancelable) {
        return new Builder(context, contentView, gravity, cancelable, outsideTouchCancelable);
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private int gravity;
        private boolean cancelable;
        private boolean outsideTouchCancelable;

        Builder(Context context, View contentView, int gravity, boolean cancelable,
                boolean outsideTouchCancelable) {
            this.context = context;
            this.contentView = contentView;
            this.gravity = gravity;
            this.cancelable = cancelable;
            this.outsideTouchCancelable = outsideTouchCancelable;
        }

        public Dialog show() {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(outsideTouchCancelable);
            dialog.getWindow().setGravity(gravity);
            dialog.show();
            return dialog;
        }
    }
}
