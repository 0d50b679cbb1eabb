/*
 * Stand-in for the indoor-map SDK's helpers (tw.perfect.utils.Utils), which no registry serves:
 * one progress dialog at a time, on a plain android ProgressDialog.
 */
package tw.perfect.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Utils {

    public static class mProgressDialog {

        private static ProgressDialog dialog;

        public static void showWithProgress(Context context, String title, String message, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.show();
        }

        public static void setProgress(int progress, int max) {
            dialog.setMax(max);
            dialog.setProgress(progress);
        }

        public static void dismiss() {
            dialog.dismiss();
        }
    }
}
