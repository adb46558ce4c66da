package de.brineRia.app.Utils;

import android.os.Environment;

import java.io.File;

/**
 * Dateien im Verzeichnis der App auf dem externen Speicher
 */
public class FileUtils {

    /**
     * Legt das Verzeichnis an, wenn es fehlt
     *
     * @param directoryName Name des Verzeichnisses (Name der App)
     * @param fileName      Dateiname
     * @return neue Datei im Verzeichnis
     */
    public static File createNewFileInAppDirectory(final String directoryName, final String fileName) {
        final File directory = new File(Environment.getExternalStorageDirectory(), directoryName);
        directory.mkdirs();
        return new File(directory, fileName);
    }
}
