package de.brineRia.app.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lädt Bilder verkleinert, damit sie wenig Speicher brauchen
 */
public class CameraUtils {

    /**
     * @param path      Pfad des Bildes
     * @param reqWidth  gewünschte Breite
     * @param reqHeight gewünschte Höhe
     * @return Bild, nicht kleiner als die gewünschte Größe
     */
    public static Bitmap decodeSampledBitmapFromFile(final String path, final int reqWidth, final int reqHeight) {
        // Erst nur die Größe lesen
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @param context   Context für den ContentResolver
     * @param uri       URI des Bildes
     * @param reqWidth  gewünschte Breite
     * @param reqHeight gewünschte Höhe
     * @return Bild, nicht kleiner als die gewünschte Größe
     * @throws IOException wenn die URI nicht geöffnet oder geschlossen werden kann
     */
    public static Bitmap decodeSampledBitmapFromUri(final Context context, final Uri uri, final int reqWidth, final int reqHeight) throws IOException {
        // Der Stream kann nur einmal gelesen werden, darum wird er für das Bild neu geöffnet
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        final InputStream boundsStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(boundsStream, null, options);
        boundsStream.close();

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        final InputStream imageStream = context.getContentResolver().openInputStream(uri);
        final Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        return bitmap;
    }

    /**
     * Größte Zweierpotenz, bei der Breite und Höhe noch mindestens so groß wie gewünscht bleiben
     */
    private static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
