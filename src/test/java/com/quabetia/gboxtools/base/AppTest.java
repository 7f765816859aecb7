/*
 * Tests App's stream parsers and its export of received data to a folder picked through the
 * Storage Access Framework. Two App subclasses seed the preferences before App.onCreate reads
 * them. FolderProvider serves the picked tree from the app's files directory, so DocumentFile can
 * list, create and append to real files the tests then read back. The parser tests call App's
 * static parse methods directly with whole, split, malformed and ERROR inputs and check the static
 * fields they set or leave unchanged.
 */
package com.quabetia.gboxtools.base;

import static com.quabetia.gboxtools.DataReceiver.nmea;
import static com.quabetia.gboxtools.DataReceiver.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.quabetia.gboxtools.MainActivity;
import com.quabetia.gboxtools.SettingsActivity;
import com.quabetia.gboxtools.DataReceiver;
import com.quabetia.gboxtools.event.BytesEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Authority the fake provider is registered under and the one built into the stored tree Uri,
     * so the app's document calls reach FolderProvider.
     */
    private static final String AUTHORITY = "com.quabetia.gboxtools.test.documents";

    /** App as it starts after a run in which a folder was picked (the settings screen stores the picked tree Uri). */
    public static class FolderPickedApp extends App {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the value is stored before super.onCreate reads it;
            // the folder points at document "export" of the test authority.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("prefExportFolder", DocumentsContract.buildTreeDocumentUri(AUTHORITY, "export").toString())
                    .commit();
            super.onCreate();
        }
    }

    /** ... and both exports were switched on. */
    public static class ExportingApp extends FolderPickedApp {
        @Override
        public void onCreate() {
            // These switches are written first; super.onCreate then stores the folder before App
            // itself starts.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("prefExportTXT", true)
                    .putBoolean("prefSaveNtrip", true).commit();
            super.onCreate();
        }
    }

    /**
     * The device's storage provider behind the picked folder, as DocumentFile calls it: document
     * "export" is a folder under the files dir, "export/NAME" a file in it, created under the name
     * given; a file opened in "wa" mode is written at its end.
     */
    public static class FolderProvider extends ContentProvider {
        private File file(String documentId) {
            // A document id is a path relative to the files directory, so "export/NAME" is file
            // NAME inside the export folder.
            return new File(getContext().getFilesDir(), documentId);
        }

        private void addRow(MatrixCursor cursor, String documentId) {
            File f = file(documentId);
            // MatrixCursor ignores columns missing from the projection, so only the requested ones
            // are filled; every row reports that it accepts new children.
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                    .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String documentId = DocumentsContract.getDocumentId(uri);
            // A children Uri lists the folder's entries; list returns null for a missing
            // directory, so the tests create the folder first.
            if ("children".equals(uri.getLastPathSegment())) {
                for (String name : file(documentId).list()) addRow(cursor, documentId + "/" + name);
            } else if (file(documentId).exists()) {
                addRow(cursor, documentId);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call is handled as document creation: the new id is the parent's id plus the
            // display name as given, and the MIME type is ignored.
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String documentId = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
            try {
                // An existing file is kept and its Uri returned all the same; an I/O error returns
                // null, which the caller sees as a failed creation.
                file(documentId).createNewFile();
            } catch (IOException e) {
                return null;
            }
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, documentId));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File f = file(DocumentsContract.getDocumentId(uri));
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
            // For a mode with "a", such as "wa", the descriptor's offset is moved to the file's
            // current length, so writes land after existing bytes. With an 80-byte file, the next
            // write starts at byte 80.
            if (mode.contains("a")) {
                // Robolectric's descriptors leave MODE_APPEND out.
                try {
                    new FileOutputStream(fd.getFileDescriptor()).getChannel().position(f.length());
                } catch (IOException e) {
                    // openFile may throw only FileNotFoundException, so the I/O error is rethrown
                    // as one.
                    throw new FileNotFoundException(e.getMessage());
                }
            }
            return fd;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining provider operations are not used by the export path and do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Set by the export tests, so tearDown stops the DataReceiver only in tests that started one.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) DataReceiver.stop(controller);
    }

    /** The received stream and the NTRIP corrections are appended to one file each in the folder. */
    @Test
    @Config(application = ExportingApp.class)
    public void streamsAreAppendedToTheExportFiles() throws IOException {
        // The provider is registered before connecting, so the export files opened at connect time
        // resolve to it.
        Robolectric.setupContentProvider(FolderProvider.class, AUTHORITY);
        // The folder must exist before any data arrives, because the provider lists and creates
        // files inside it.
        File folder = new File(App.getInstance().getFilesDir(), "export");
        folder.mkdirs();
        controller = DataReceiver.start();
        DataReceiver.connect(controller.get());
        String first = nmea("GPGGA,023530.00,3150.7820,N,11711.9226,E,4,12,0.8,45.200,M,-3.100,M,1.5,0001");
        String second = "AT+APN=GET,1,cmnet,,\r\nOK\r\n";
        // Both chunks are expected in the NMEA file, so the whole received text is written,
        // including the AT reply, not just the NMEA sentences.
        send(first);
        send(second);
        byte[] rtcm1 = {(byte) 0xD3, 0x00, 0x13, 0x3E, (byte) 0xD0, 0x00, 0x03};
        byte[] rtcm2 = {(byte) 0xD3, 0x00, 0x04, 0x4C, (byte) 0xE0, 0x00, (byte) 0x80, (byte) 0xED};
        // The two byte arrays, posted as BytesEvents, are expected back in the NTRIP file, joined
        // in posting order.
        App.eventBus.post(new BytesEvent(rtcm1));
        App.eventBus.post(new BytesEvent(rtcm2));
        ShadowLooper.idleMainLooper();

        File[] files = folder.listFiles();
        // Sorting by name puts NMEA_ before NTRIP_, since "NM" sorts before "NT", so the indexes
        // below are fixed.
        Arrays.sort(files);
        assertEquals(2, files.length);
        // The file name holds 8 digits, an underscore and 6 digits between the prefix and the
        // extension.
        assertTrue(files[0].getName().matches("NMEA_\\d{8}_\\d{6}\\.txt"));
        assertEquals(first + second, new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.US_ASCII));
        assertTrue(files[1].getName().matches("NTRIP_\\d{8}_\\d{6}\\.bin"));
        // Builds the expected 15 bytes, 7 from rtcm1 followed by 8 from rtcm2.
        byte[] both = Arrays.copyOf(rtcm1, rtcm1.length + rtcm2.length);
        System.arraycopy(rtcm2, 0, both, rtcm1.length, rtcm2.length);
        assertArrayEquals(both, Files.readAllBytes(files[1].toPath()));
    }

    /** Export switched on in Settings during a run writes to a file named as at the start. */
    @Test
    @Config(application = FolderPickedApp.class)
    public void exportSwitchedOnDuringARunWritesANamedFile() throws IOException {
        App.nmeaFileName = ""; // as in a fresh process; an earlier test of this class may have set it
        Robolectric.setupContentProvider(FolderProvider.class, AUTHORITY);
        File folder = new File(App.getInstance().getFilesDir(), "export");
        folder.mkdirs();
        controller = DataReceiver.start();
        DataReceiver.connect(controller.get());
        // FolderPickedApp leaves prefExportTXT unset, so this click switches the text export on in
        // the middle of the run.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("prefExportTXT").performClick();
        ShadowLooper.idleMainLooper();
        settings.pause().stop().destroy();
        send(GGA_31);

        File[] files = folder.listFiles();
        // Exactly one file exists, because NTRIP export stays off in this configuration.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("NMEA_\\d{8}_\\d{6}\\.txt"));
        assertEquals(GGA_31, new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.US_ASCII));
    }

    /**
     * Latitude 3150.7820 in ddmm.mmmm gives 31 + 50.7820 / 60 = 31.846366667 degrees, the value
     * the parser tests expect.
     */
    private static final String GGA_31 = nmea("GPGGA,023530.00,3150.7820,N,11711.9226,E,4,12,0.8,45.200,M,-3.100,M,1.5,0001");

    /** A line is taken only when its checksum fits, and only from its last '$' (a joined read's tail). */
    @Test
    public void sentencesNeedAMatchingChecksum() {
        // Text before the last '$' is dropped, so the garbage prefix does not stop the sentence
        // from parsing.
        assertTrue(App.parseNmeaStream("garbage" + GGA_31));
        assertEquals(31.846366667, App.latitude, 1e-8);
        String at45 = nmea("GPGGA,023531.00,4500.0000,N,00000.0000,E,4,12,0.8,0.000,M,0.000,M,1.5,0001");
        // The two checksum digits after '*' are swapped for "00", or for "01" when the real
        // checksum is 00, so the result always mismatches.
        String wrong = at45.replace(at45.substring(at45.indexOf('*'), at45.indexOf('*') + 3), at45.endsWith("00\r\n") ? "*01" : "*00");
        assertFalse(App.parseNmeaStream(wrong));
        // The rejected sentence leaves the latitude set by the earlier valid one.
        assertEquals(31.846366667, App.latitude, 1e-8);
    }

    /** A sentence is found however the reads cut it: NMEA over three reads, #BESTPOSA over two. */
    @Test
    public void sentencesSplitOverReadsAreJoined() {
        String at45 = nmea("GPGGA,023531.00,4500.0000,N,00000.0000,E,4,12,0.8,0.000,M,0.000,M,1.5,0001");
        // The sentence is cut after 10 and after 40 characters; the first two reads return false
        // and the third completes the line, and 4500.0000 gives 45.0 degrees.
        assertFalse(App.parseNmeaStream(at45.substring(0, 10)));
        assertFalse(App.parseNmeaStream(at45.substring(10, 40)));
        assertTrue(App.parseNmeaStream(at45.substring(40)));
        assertEquals(45.0, App.latitude, 1e-9);

        App.parseDevModel("AT+DEVINFO=GET,1,G20,V1.0,2\r\nOK\r\n");
        App.parseBestPos("\r\n");
        // The BESTPOSA line is split after "SOL_COMPUTED,": the first read returns false, and the
        // second completes it and yields 30 satellites seen and 22 used.
        assertFalse(App.parseBestPos("#BESTPOSA,COM1,0,55.0,FINESTEERING,2167,318278.000,02000000,b1f6,16248;SOL_COMPUTED,"));
        assertTrue(App.parseBestPos("NARROW_INT,31.8,117.1,45.2,-3.1,WGS84,0.01,0.01,0.02,\"0\",1.0,0.0,30,22,22,22,00,21,3f,37*3d9fbd48\r\n"));
        assertEquals(22, App.gnssDecodedStars);
        assertEquals(30, App.totalViewStars);
    }

    /** Missing or bad fields leave the values as they were, except a no-fix GGA, which clears the fix. */
    @Test
    public void shortOrBadFieldsKeepTheLastValues() {
        // Sets the baseline: quality 4 from the GGA, and h_RMS from the GST errors 0.012 and
        // 0.016, since sqrt(0.012² + 0.016²) = 0.020.
        App.parseNmeaStream(GGA_31 + nmea("GPGST,023530.00,0.5,0.02,0.01,45.0,0.012,0.016,0.030"));
        // An empty latitude field rejects the whole sentence.
        assertFalse(App.parseGpGga("GPGGA,023532.00,,N,11711.9226,E,1,12,0.8,45.2,M,-3.1,M,,"));
        assertFalse(App.parseGst("GPGST,023532.00,0.5,0.02,0.01,45.0,,0.016,0.030"));
        assertFalse(App.parseGnPos("GNPOS,45.0,7.0,40.0,-3.0,1,0.9,0.5,0.6,14,21,2.5,83.7,12.1,80,5"));
        assertFalse(App.parseGnDat1("$GNDAT1,45.0,N,7.0,E,40.0,4,0,0.015,16*00"));
        // The non-numeric first field rejects the reply, so the IP it carries is not stored
        // either.
        assertFalse(App.parseUploadParm("AT+UPLOADDATA_PARM=GET,x,localhost,9000\r\nOK\r\n"));
        assertNotEquals("localhost", App.uploadIp);
        assertEquals(31.846366667, App.latitude, 1e-8);
        assertEquals(0.020, App.h_RMS, 1e-6);
        assertEquals(4, App.fix_type_mate);

        // Fix quality 0 clears the fix type and the ellipsoid height, even though most of its
        // fields are missing.
        assertFalse(App.parseGpGga("GPGGA,023533.00,,,,,0,00,99.99"));
        assertEquals(0, App.fix_type_mate);
        assertEquals(0.0, App.ellipsoidHeight, 0);
    }

    /** An ERROR reply ends the query where its parser takes ERROR as handled, not where it needs OK. */
    @Test
    public void errorRepliesAreHandledPerQuery() {
        // Device model, upload parameters and upload type accept ERROR as a finished reply; APN,
        // rover parameters and init state return false for it.
        assertTrue(App.parseDevModel("AT+DEVINFO=GET\r\nERROR\r\n"));
        assertTrue(App.parseUploadParm("AT+UPLOADDATA_PARM=GET\r\nERROR\r\n"));
        assertTrue(App.parseUploadType("AT+UPLOADDATA_TYPE=GET\r\nERROR\r\n"));
        assertFalse(App.parse4gApn("AT+APN=GET\r\nERROR\r\n"));
        assertFalse(App.parseRoverParm("AT+ROVER_PARM=GET\r\nERROR\r\n"));
        assertFalse(App.parseDevInitState("AT+DEV_INIT_STA=GET\r\nERROR\r\n"));
    }
}
