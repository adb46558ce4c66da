package de.brineRia.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.brineRia.app.Utils.CameraUtils;
import de.brineRia.app.Utils.FileUtils;
import de.brineRia.app.Utils.IntentUtils;
import de.brineRia.app.Utils.R;
import de.brineRia.app.adapter.FileStringArrayAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Die Activity verwaltet die Bild-Auswahl und sorgt dafür, dass der Dateiname in ein Bild-Object
 * geschrieben werden kann, sowie das Bild eine bestimmte, kleine Größe hat.
 */
public class GCImagePickActivity extends Activity implements View.OnClickListener {

    /**
     * RequestCode für die Kameraanwendung
     */
    private final static int REQUEST_CODE_CAMERA = 846518;

    /**
     * RequestCode für die Gallerie-Anwendung
     */
    private final static int REQUEST_CODE_GALLERY = 6548654;

    /**
     * Liste mit den Dateilocations der Bilder
     */
    ArrayList<File> fileList = new ArrayList<>();

    /**
     * Liste mit den Titeln für die Bilder
     */
    ArrayList<String> titleList = new ArrayList<>();

    /**
     * Liste der Bilder
     */
    private ListView lv;

    /**
     * Der Pfad des Bildes das von der Kamera aufgenommen werden soll
     */
    String takenImagePath = null;

    /**
     * Bildet das Activity Result der Gallerie oder der Kamera ab und erstellt einen Task welches das
     * Bild verkleinert und danach in die Bildliste hinzufügt
     *
     * @param requestCode Request Code
     * @param resultCode  Result Code
     * @param data        Intent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both requests add nothing unless the result is RESULT_OK, so a cancelled camera or
        // gallery leaves the lists as they were.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // takenImagePath was set in startCamera before the camera was launched, and
                    // the camera writes its picture to that file.
                    new GetCameraImageTask().execute(takenImagePath);
                }
                break;
            case REQUEST_CODE_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the chosen image as a URI in the result intent.
                    new GetGalleryImageTask().execute(data.getData());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller will not
        // receive it.
        setResultIntent();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (R.id.ac_anhang_bt_camera == v.getId()) {
            startCamera();
        } else if (R.id.ac_anhang_bt_gallery == v.getId()) {
            startGallery();
        } else if (R.id.ac_anhang_bt_back == v.getId()) {
            setResultIntent();

            // Activity beenden
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anhang);

        // Buttons registrieren
        findViewById(R.id.ac_anhang_bt_back).setOnClickListener(this);
        findViewById(R.id.ac_anhang_bt_camera).setOnClickListener(this);
        findViewById(R.id.ac_anhang_bt_gallery).setOnClickListener(this);

        // Liste initialisieren
        initListView();

        // Der Pfad des Kamerabildes übersteht eine Neuerstellung, während die Kamera offen ist
        if (savedInstanceState != null) {
            takenImagePath = savedInstanceState.getString("takenImagePath");
        }

        // Prüfe ob Intent Extras vorhanden sind (Speicherlocationen und Bildtitel)
        Bundle extras = getIntent().getExtras();

        // Without extras, both lists start empty.
        if (extras != null) {
            // Speicherlocationen der Bilder hinzufügen
            if (extras.getStringArray("paths") != null) {
                for (String path : extras.getStringArray("paths")) {
                    File f = new File(path);
                    // Bild wurde als Attribut übermittelt
                    if (f.isFile()) {
                        fileList.add(new File(path));
                    }
                }
            }

            // Bildtitel
            if (extras.getStringArray("titles") != null) {
                String[] paths = extras.getStringArray("paths");
                int i = 0;
                for (String titel : extras.getStringArray("titles")) {
                    // Der Titel eines übersprungenen Bildes wird ebenfalls übersprungen
                    if (paths == null || i >= paths.length || new File(paths[i]).isFile()) {
                        titleList.add(titel);
                    }
                    i++;
                }
            }

            // Refreshes the list so the files and titles loaded above are shown.
            addImageToListView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("takenImagePath", takenImagePath);
    }

    /**
     * Hinzufügen von Images in die List View
     */
    private void addImageToListView() {
        // Uses the adapter set in initListView and creates no new items.
        final FileStringArrayAdapter adapter = (FileStringArrayAdapter) lv.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Öffnet den Dialog, um einen Text zur Bildauswahl einzugeben
     */
    private void askForImageTitle() {
        final LinearLayout linLay = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_title, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.anhang_dialog_filename_title).setView(linLay).setNegativeButton(R.string.anhang_dialog_filename_negative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                titleList.add("");
            }
        }).setPositiveButton(R.string.anhang_dialog_filename_positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText et = linLay.findViewById(R.id.anhang_dialog_filename_text);
                titleList.add(et.getText().toString());
                addImageToListView();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Initlaisiert die Liste der Bilder (ListView)
     */
    private void initListView() {
        lv = findViewById(R.id.ac_anhang_list);

        // Liste mit Icons setzen
        FileStringArrayAdapter adapter = new FileStringArrayAdapter(this, R.layout.listitem_anhang, fileList);
        adapter.setFileList(fileList);
        adapter.setTitleList(titleList);
        lv.setAdapter(adapter);

        /**
         * Listener für Bild anklicken, richtiges Bild wird gelöscht
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(GCImagePickActivity.this);
                builder.setTitle(R.string.anhang_dialog_delete_title)
                        .setMessage(R.string.anhang_dialog_delete_message)
                        .setNegativeButton(R.string.anhang_dialog_delete_negative, null)
                        .setPositiveButton(R.string.anhang_dialog_delete_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file and its title are removed at the same index so the two
                                // lists stay aligned. The image file on disk is kept.
                                fileList.remove(position);
                                titleList.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        });
                builder.create().show();
            }
        });

    }


    /**
     * Speichert das Ergebnis in den extra Attribute und ermöglich im Anschluss
     * diese auszulesen
     */
    private void setResultIntent() {
        // titleList is read at every fileList index, so it must hold at least as many entries as
        // fileList.
        String[] paths = new String[fileList.size()];
        String[] titles = new String[fileList.size()];

        for (int i = 0; i < fileList.size(); i++) {
            paths[i] = fileList.get(i).getAbsolutePath();
            titles[i] = titleList.get(i);
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("paths", paths);
        resultIntent.putExtra("titles", titles);

        // The result is always RESULT_OK, even for an empty list, and the caller always gets two
        // arrays of equal length.
        setResult(RESULT_OK, resultIntent);
    }


    /**
     * Startet die Kamera-Anwendung, um ein Bild aufzunehmen
     */
    private void startCamera() {

        // Erstellt eine Datei für das Kamerabild
        File imageFile = FileUtils.createNewFileInAppDirectory(getString(R.string.app_name), getString(R.string.anhang_file_name, System.currentTimeMillis()));

        // Setzen Werte um danach ein verkleinertes Bild in das
        // richtige Verzeichnis zu speichern
        this.takenImagePath = imageFile.getAbsolutePath();

        // takenImagePath is already set here, even if no app can take the picture.
        Intent cameraIntent = IntentUtils.getCameraIntent(imageFile);

        // Prüfe ob der Intent durchgeführt werden kann
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        }
    }


    /**
     * Startet die Gallerie-Anwendung, um ein Bild auszuwählen
     */
    private void startGallery() {
        startActivityForResult(IntentUtils.getGalleryIntent(), REQUEST_CODE_GALLERY);
    }

    /**
     * Wird benötigt um den Dateipfade der Kamera-Bilder zu speichern um diese
     * Verkleinern zu können um Speicherplatz zu sparen
     */
    private class GetCameraImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            for (String imagePath : params) {
                try {
                    // The picture is decoded at a requested size of 800 by 600.
                    Bitmap b = CameraUtils.decodeSampledBitmapFromFile(imagePath, 800, 600);
                    // Ein nicht lesbares Bild (die Kamera hat nichts geschrieben) wird übersprungen
                    if (b == null) {
                        continue;
                    }

                    // Überschreibt das Kamerabild mit der verkleinerten Version
                    final File imageFile = new File(imagePath);
                    // Writing to the same path replaces the full-size capture with a JPEG at
                    // quality 70.
                    FileOutputStream out = new FileOutputStream(imageFile);
                    b.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();

                    // Setzt das Dokument um es in der Dokumentenliste darstellen zu können
                    // und zum anschauen; die Liste des Adapters ändert sich nur im UI-Thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fileList.add(imageFile);
                        }
                    });

                    // The method returns after the first path that succeeds. If a file cannot be
                    // read or written, the next path is tried, and null is returned when none work.
                    return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Fragt nach dem Titel für das hinzugefügte Bild; ohne Bild (null) nach keinem
            if (result != null) {
                askForImageTitle();
            }

            addImageToListView();
        }
    }

    /**
     * Wird benötigt um den Dateipfade der Gallerie-Bilder zu speichern um diese
     * zu verkleinern und anzuzeigen
     */
    private class GetGalleryImageTask extends AsyncTask<Uri, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Uri... params) {

            for (Uri selectedImage : params) {
                // A null URI is skipped.
                if (selectedImage != null) {
                    try {
                        // Erstelle das Bild
                        Bitmap b = CameraUtils.decodeSampledBitmapFromUri(GCImagePickActivity.this, selectedImage, 800, 600);
                        // Ein nicht lesbares Bild wird übersprungen
                        if (b == null) {
                            continue;
                        }

                        // Speichert ein neues Bild in das Verzeichnis, welches für die
                        // Anhänge genutzt wird
                        final File imageFile = FileUtils.createNewFileInAppDirectory(getString(R.string.app_name), getString(R.string.anhang_file_name, System.currentTimeMillis()));
                        // The scaled copy goes to a new timestamped file in the app directory, so
                        // the gallery original is left unchanged.
                        FileOutputStream out = new FileOutputStream(imageFile);
                        b.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.close();

                        // Setzt das Dokument um es in der Dokumentenliste darstellen zu können
                        // und zum anschauen; die Liste des Adapters ändert sich nur im UI-Thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fileList.add(imageFile);
                            }
                        });

                        // Only the first URI that succeeds is handled. null is returned when none
                        // succeed.
                        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Ohne Bild (null) wird nach keinem Titel gefragt
            if (result != null) {
                askForImageTitle();
            }

            // Liste mit Icon füllen
            addImageToListView();
        }

    }
}
