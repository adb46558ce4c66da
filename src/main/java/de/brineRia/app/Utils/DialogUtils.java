package de.brineRia.app.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Dialoge für fehlende Standortbestimmung und fehlendes Netzwerk
 */
public class DialogUtils {

    /**
     * Dialog, der zu den Standort-Einstellungen führt oder geschlossen wird
     *
     * @param context Context
     * @return AlertDialog
     */
    public static AlertDialog createNoLocationProviderDialog(final Context context) {
        return new AlertDialog.Builder(context).setTitle(R.string.dialog_no_gps_title).setMessage(R.string.dialog_no_gps_message)
                .setPositiveButton(R.string.dialog_no_gps_posBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton(R.string.dialog_no_gps_negBtn_Close, null).create();
    }

    /**
     * Dialog, der zu den Netzwerk-Einstellungen führt oder die Activity beendet
     *
     * @param activity Activity, die beim Beenden geschlossen wird
     * @return AlertDialog
     */
    public static AlertDialog createNoNetworkDialogWithAppClose(final Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(R.string.dialog_no_network_title).setMessage(R.string.dialog_no_network_message)
                .setPositiveButton(R.string.dialog_no_network_posBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }).setNegativeButton(R.string.dialog_no_network_negBtn_CloseApp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        activity.finish();
                    }
                }).create();
    }
}
