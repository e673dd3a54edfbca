/*
 * Base for game activities: subclasses supply a save file name, an exit prompt, a shared name and
 * a signup hook, and the back key is routed through a confirmation dialog built from getExitTip.
 */
package com.uc108.mobile.gamecenter;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.uc108.mobile.common.CommonActivity;

public abstract class GameCenterActivity extends CommonActivity
{
    public abstract String getSaveFileName();

    public abstract String getExitTip();

    public abstract String getSharedName();

    public abstract void notifyWhenSignup();

    @Override
    public void onBackPressed()
    {
        // Only OK calls finish; Cancel has a null listener, so it just dismisses the dialog and
        // the activity keeps running.
        new AlertDialog.Builder(this).setMessage(getExitTip())
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setNegativeButton(android.R.string.cancel, null).show();
    }
}
