/*
 * Exercises the debug tab's console and its firmware upgrade against a scripted Bluetooth
 * receiver. connect() prepares the receiver, starts MainActivity, waits for the link and keeps the
 * MessageFragment's view in page. pick() answers the file picker with a Uri. The upgrade tests
 * check the bytes the receiver got: a 16-byte header as built by header(), then the file, either
 * whole or in packets. sent() keeps only the writes of the thread that wrote the header, so other
 * traffic on the link does not mix in.
 */
package com.quabetia.gboxtools.fragment;

import static com.quabetia.gboxtools.BluetoothReceiver.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.Host;
import com.quabetia.gboxtools.MainActivity;
import com.quabetia.gboxtools.BluetoothReceiver;
import com.quabetia.gboxtools.base.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** The debug console and the firmware upgrade on the debug tab, with a receiver on Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    /**
     * Files made by file() live here and are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private View page;

    @Before
    public void freshProcess() {
        // Both are static on App; connect() waits for connectMode 2, and the large-file test waits
        // for uploadState to return to 0.
        App.connectMode = 0;
        App.uploadState = 0;
    }

    @After
    public void close() {
        if (controller != null) stop();
    }

    @Test
    public void consoleShowsPausesClearsAndSends() throws Exception {
        BluetoothReceiver receiver = connect();
        ((ViewPager) controller.get().findViewById(R.id.vp_tab)).setCurrentItem(1); // the debug tab is shown
        ShadowLooper.idleMainLooper();
        receiver.send("$GNTXT,hello*00\r\n");
        await("console text", 3000, () -> console().contains("$GNTXT,hello"));

        // In hex mode each byte shows as two hex digits and a space, so A and B become 41 42.
        click(R.id.btnHexadecimal);
        receiver.send("AB");
        await("hex text", 3000, () -> console().endsWith("41 42 "));
        click(R.id.btnHexadecimal);

        click(R.id.btnPause);
        assertEquals("Resume", ((TextView) page.findViewById(R.id.btnPause)).getText().toString());
        // While paused, the received text must not reach the console.
        receiver.sendRead("paused-line\r\n");
        assertFalse(console().contains("paused-line"));
        click(R.id.btnPause);
        receiver.send("resumed-line");
        await("text after resume", 3000, () -> console().contains("resumed-line"));

        click(R.id.btnClear);
        assertEquals("", console());

        // Send: the typed text, with CRLF only while the box is checked; the preset list fills the field.
        CheckBox crlf = page.findViewById(R.id.cb_crlf);
        EditText field = page.findViewById(R.id.etMessage);
        // The box starts unchecked; the first click turns CRLF on.
        click(R.id.cb_crlf);
        assertTrue(crlf.isChecked());
        field.setText("AT+DEVICE=SW_RESET");
        click(R.id.btnSend1);
        assertTrue(receiver.received().contains("AT+DEVICE=SW_RESET\r\n"));
        click(R.id.cb_crlf);
        field.setText("AT+BT_VERSION=GET");
        click(R.id.btnSend1);
        assertTrue(receiver.received().contains("AT+BT_VERSION=GET"));
        assertFalse(receiver.received().contains("AT+BT_VERSION=GET\r\n"));

        // Preset item 2 puts its command, CRLF included, into the field.
        click(R.id.btnCmd);
        AlertDialog presets = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(presets).clickOnItem(2);
        assertEquals("AT+DEVICESN=GET\r\n", field.getText().toString());

        field.setText("");
        click(R.id.btnSend1);
        assertEquals("The command is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedFileIsKeptAndASmallFileGoesOutAtOnce() throws Exception {
        byte[] bin = bytes(20000);
        File file = file("small.bin", bin);
        controller = Host.startMain(); // no receiver: Send and Update ask for a connection
        page = fragment().getView();
        ((EditText) page.findViewById(R.id.etMessage)).setText("AT+DEVINFO=GET");
        click(R.id.btnSend1);
        assertEquals("Connect to the receiver first", ShadowToast.getTextOfLatestToast());
        // Cleared so that the second toast must come from the Update click.
        ShadowToast.reset();
        click(R.id.btn_update);
        assertEquals("Connect to the receiver first", ShadowToast.getTextOfLatestToast());

        pick(file);
        assertEquals(file.getPath(), ((TextView) page.findViewById(R.id.tv_file)).getText().toString());
        // Stopping here checks that the chosen path outlives the activity.
        stop();

        BluetoothReceiver receiver = connect(); // the next start shows the stored path and upgrades from it
        assertEquals(file.getPath(), ((TextView) page.findViewById(R.id.tv_file)).getText().toString());
        click(R.id.btn_update);
        // Update asks the receiver to take a file; the data goes out only after the receiver's
        // prompt.
        assertTrue(receiver.received().contains("AT+UPDATEBIN=BT\r\n"));
        receiver.send("Pls send bin file\r\n");
        await("file sent", 3000, () -> receiver.received().contains("$head"));
        List<BluetoothReceiver.Write> writes = receiver.writesSnapshot();
        int h = headerIndex(writes);
        // A 20000-byte file goes out as one write right after the header.
        assertArrayEquals(header(bin), writes.get(h).bytes);
        assertArrayEquals(bin, writes.get(h + 1).bytes);
    }

    @Test
    public void aLargeFileGoesOutInPacketsThroughMainActivity() throws Exception {
        byte[] bin = bytes(30 * 1024 + 1);
        BluetoothReceiver receiver = connect();
        pick(file("large.bin", bin));
        click(R.id.btn_update);
        receiver.send("wait for bin file\r\n");
        // uploadState back at 0 marks the end; 32 writes are the header and 31 packets.
        await("packets sent", 30000, () -> App.uploadState == 0 && receiver.received().contains("$head")
                && sent(receiver).size() == 32);
        List<byte[]> packets = sent(receiver);
        assertArrayEquals(header(bin), packets.get(0));
        List<Integer> sizes = new ArrayList<>();
        byte[] body = new byte[0];
        // Sizes are collected in order and the packets joined, so both the split and the content
        // are checked.
        for (byte[] p : packets.subList(1, packets.size())) {
            sizes.add(p.length);
            body = concat(body, p);
        }
        List<Integer> expected = new ArrayList<>(Collections.nCopies(29, 1024)); // 30721 = 1008 + 29 * 1024 + 17
        expected.add(0, 1008);
        expected.add(17);
        assertEquals(expected, sizes);
        assertArrayEquals(bin, body);
    }

    @Test
    public void anUpgradeGoesOnWhileTheConsoleIsPausedInHex() throws Exception {
        // A paused console in hex mode must not keep the receiver's prompt from starting the
        // upgrade.
        BluetoothReceiver receiver = connect();
        ((ViewPager) controller.get().findViewById(R.id.vp_tab)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        click(R.id.btnPause);
        click(R.id.btnHexadecimal);
        pick(file("paused.bin", bytes(100)));
        click(R.id.btn_update);
        receiver.send("Pls send bin file\r\n");
        await("file sent", 3000, () -> receiver.received().contains("$head"));
    }

    @Test
    public void aFileFromDownloadsIsPicked() throws Exception {
        File f = file("dl.bin", bytes(100));
        controller = Host.startMain();
        page = fragment().getView();
        String authority = "com.android.providers.downloads.documents";
        // A downloads provider is registered under that authority so the picked document Uri,
        // whose id is raw: followed by the file path, can be resolved; the page must then show
        // that path.
        ComponentName provider = new ComponentName(controller.get().getPackageName(), "DownloadsProvider");
        shadowOf(controller.get().getPackageManager()).addProviderIfNotPresent(provider).authority = authority;
        shadowOf(controller.get().getPackageManager()).addIntentFilterForProvider(provider,
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        pick(DocumentsContract.buildDocumentUri(authority, "raw:" + f.getPath()));
        assertEquals(f.getPath(), ((TextView) page.findViewById(R.id.tv_file)).getText().toString());
    }

    @Test
    public void refusals() throws Exception {
        BluetoothReceiver receiver = connect();
        pick(file("huge.bin", bytes(262500))); // 256 KiB and a few hundred bytes
        click(R.id.btn_update);
        receiver.send("Pls send bin file\r\n");
        // 262500 is 356 bytes over 262144, so the size toast is expected.
        await("size toast", 3000, () -> "文件大于256kB，无效".equals(ShadowToast.getTextOfLatestToast()));
        // The refused upgrade still waits; 5 s after Update it times out, and a late prompt sends nothing.
        await("timeout toast", 8000, () -> "固件升级超时".equals(ShadowToast.getTextOfLatestToast()));
        // A prompt after the timeout must not start sending.
        receiver.sendRead("Pls send bin file\r\n");
        assertFalse(receiver.received().contains("$head"));

        File gone = file("gone.bin", bytes(100));
        pick(gone);
        // Deleting the file after the pick leaves a stored path that no longer exists when the
        // prompt comes.
        assertTrue(gone.delete());
        click(R.id.btn_update);
        receiver.send("Pls send bin file\r\n");
        await("missing file toast", 3000, () -> "文件已经不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    // --- helpers

    private BluetoothReceiver connect() throws Exception {
        BluetoothReceiver receiver = BluetoothReceiver.prepare();
        controller = Host.startMain();
        await("receiver connected", 5000, () -> App.connectMode == 2);
        page = fragment().getView();
        return receiver;
    }

    private void pick(File f) {
        pick(Uri.fromFile(f));
    }

    /**
     * The click starts the picker for a result; the shadow answers it with RESULT_OK and the Uri,
     * as a user choosing a file would.
     */
    private void pick(Uri uri) {
        click(R.id.btn_pickFile);
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    private File file(String name, byte[] content) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    /**
     * Seeded with n, so for a given length the content is the same on every run.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    /** $head, the length little-endian, the XOR of the bytes, zeros, '*' at 15. */
    private static byte[] header(byte[] bin) {
        byte xor = 0;
        for (byte b : bin) xor ^= b;
        // For 20000 bytes (0x4E20) the length bytes are 0x20, 0x4E, 0, 0; then come the XOR, five
        // zeros and '*', 16 bytes in all.
        byte[] h = {'$', 'h', 'e', 'a', 'd', (byte) bin.length, (byte) (bin.length >> 8), (byte) (bin.length >> 16),
                (byte) (bin.length >> 24), xor, 0, 0, 0, 0, 0, '*'};
        return h;
    }

    /**
     * Index of the first 16-byte write that starts with $head; fails the test when there is none.
     */
    private static int headerIndex(List<BluetoothReceiver.Write> writes) {
        for (int i = 0; i < writes.size(); i++) {
            if (writes.get(i).bytes.length == 16 && new String(writes.get(i).bytes, 0, 5).equals("$head")) return i;
        }
        throw new AssertionError("no header sent");
    }

    /** The writes of the thread that sent the header, from the header on. */
    private static List<byte[]> sent(BluetoothReceiver receiver) {
        List<BluetoothReceiver.Write> writes = receiver.writesSnapshot();
        List<byte[]> out = new ArrayList<>();
        int h;
        // With no header yet it returns an empty list instead of an error, so an await can poll
        // it.
        try {
            h = headerIndex(writes);
        } catch (AssertionError e) {
            return out;
        }
        for (BluetoothReceiver.Write w : writes.subList(h, writes.size())) {
            // Compared by thread identity, so writes from other threads after the header are left
            // out.
            if (w.thread == writes.get(h).thread) out.add(w.bytes);
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * The debug tab's fragment; fails when it is not among the activity's fragments.
     */
    private MessageFragment fragment() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return (MessageFragment) f;
        }
        throw new AssertionError("no debug tab");
    }

    private String console() {
        return ((com.quabetia.gboxtools.ui.ConsoleView) page.findViewById(R.id.etMultDebug)).getText().toString();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The service's onDestroy is called by hand after the activity stops; nulling controller tells
     * close() that nothing is left.
     */
    private void stop() {
        controller.pause().stop().destroy();
        Host.service.onDestroy();
        controller = null;
    }
}
