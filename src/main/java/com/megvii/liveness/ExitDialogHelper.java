/*
 * Builds and shows the exit confirmation dialog: a custom layout with two titles and two buttons,
 * whose texts and colours are looked up by key through the resource helper. The dialog is already
 * showing when returned, and nothing here dismisses it, so the listener or the caller must.
 */
package com.megvii.liveness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.megvii.lv5.sdk.R;

public class ExitDialogHelper {
    public Activity activity;

    /**
     * showFullTip picks a width of 3/4 of the display instead of 4/9. Both buttons share one
     * listener, which has to tell them apart by view.
     */
    public AlertDialog createDialog(boolean showFullTip, View.OnClickListener listener){
        View dialogView = View.inflate(activity, R.layout.megvii_liveness_dialog3, null);
        TextView title0 = dialogView.findViewById(R.id.tv_megvii_dialog_title0);
        TextView title = dialogView.findViewById(R.id.tv_megvii_dialog_title);
        TextView left = dialogView.findViewById(R.id.tv_megvii_dialog_left);
        left.setOnClickListener(listener);
        TextView right = dialogView.findViewById(R.id.tv_megvii_dialog_right);
        right.setOnClickListener(listener);
        // Each text and colour takes two lookups: the string resource holds a key name, and the
        // resource helper maps that name to the resource id actually used.
        title0.setText(activity.getResources().getString(AppContextHolder.getResHelper(activity).getStringId(activity.getResources().getString(R.string.key_liveness_exit_titlePrompt_text0))));
        title0.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.meglive_liveness_exit_titlePrompt_size0));
        title.setText(activity.getResources().getString(AppContextHolder.getResHelper(activity).getStringId(activity.getResources().getString(R.string.key_liveness_exit_titlePrompt_text))));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.meglive_liveness_exit_titlePrompt_size));
        left.setTextColor(activity.getResources().getColor(AppContextHolder.getResHelper(activity).getColorId(activity.getResources().getString(R.string.key_liveness_exit_leftPrompt_color))));
        right.setTextColor(activity.getResources().getColor(AppContextHolder.getResHelper(activity).getColorId(activity.getResources().getString(R.string.key_liveness_exit_rightPrompt_color))));
        int cancelTextId = AppContextHolder.getResHelper(activity).getStringId(activity.getResources().getString(R.string.key_liveness_home_exit_popupwindow_cancel_text));
        int sureTextId = AppContextHolder.getResHelper(activity).getStringId(activity.getResources().getString(R.string.key_liveness_home_exit_popupwindow_sure_text));
        left.setText(activity.getResources().getString(cancelTextId));
        right.setText(activity.getResources().getString(sureTextId));
        // Because the dialog isn't cancelable, back presses and outside taps leave it open.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).setCancelable(false).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The content view is set after show(), since AlertDialog installs its own layout when
        // first shown and would replace this one.
        window.setContentView(dialogView);
        // The transparent window background lets the layout's own background show without the
        // default frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //获取window的LayoutParams
        WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        //设置dialog的宽高
        attributes.width = showFullTip ? wm.getDefaultDisplay().getWidth() * 3 / 4 : wm.getDefaultDisplay().getWidth() * 4 / 9;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给window
        alertDialog.getWindow().setAttributes(attributes);
        return alertDialog;
    }

    public ExitDialogHelper(Activity activity) {
        this.activity = activity;
    }
}
