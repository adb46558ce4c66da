package de.brineRia.app.Utils;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents für externe Apps (Mail, Telefon, Kamera, Galerie)
 */
public class IntentUtils {

    /**
     * @param mailTo geparster mailto-Link
     * @return Intent für eine Mail-App mit Empfänger, CC, Betreff und Text
     */
    public static Intent getMailIntent(final MailTo mailTo) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
        if (mailTo.getCc() != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[] { mailTo.getCc() });
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        return intent;
    }

    /**
     * @param url tel-Link
     * @return Intent, der die Nummer im Telefon-Wähler öffnet
     */
    public static Intent getPhoneIntent(final String url) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    }

    /**
     * @param file Datei, in die die Kamera das Bild schreibt
     * @return Intent für die Kamera-App
     */
    public static Intent getCameraIntent(final File file) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * @return Intent, um ein Bild aus der Galerie zu wählen
     */
    public static Intent getGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
