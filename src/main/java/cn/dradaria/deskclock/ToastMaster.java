package cn.dradaria.deskclock;

import android.widget.Toast;

/**
 * Keeps the last toast shown, so a new one cancels the one still on screen.
 */
public class ToastMaster {

    private static Toast sToast = null;

    private ToastMaster() {
    }

    public static void setToast(Toast toast) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = toast;
    }
}
