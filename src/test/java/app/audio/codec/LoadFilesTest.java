/*
 * Builds a folder of acceptable and unacceptable files, loads it through FileDropHandler, drops an
 * ffmpeg-made FLAC, and checks which rows reach the QueueTableModel. The handler's progress dialog
 * is found by comparing the open windows before and after the handler is created. runBatch waits
 * for that dialog to hide before the model is inspected. Drops use a DropTargetDropEvent built
 * here, whose transferable yields one file as a Java file list. A final drop while the handler is
 * disabled must leave the row count unchanged.
 */
package app.audio.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavik.audiorepairengine.gui.main.ItemState;
import com.ixtavik.audiorepairengine.gui.main.QueueTableModel;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Load and drag-and-drop through FileDropHandler as MainFrame builds it: one row per 16-bit,
 * 44100 Hz file, nothing for anything else.
 */
class LoadFilesTest {

    /**
     * A fresh folder for each test, holding the album tree and the FLAC.
     */
    @TempDir
    Path dir;

    @Test
    void loadAndDropAddOneRowPerSupportedFile() throws Exception {
        // a.wav and sub/d.aif are the two album files expected to load. The subfolder checks that
        // loading recurses and keeps the path relative to the chosen folder.
        Path album = dir.resolve("album");
        Files.createDirectories(album.resolve("sub"));
        Files.write(album.resolve("a.wav"), wav(16, 44100));
        Files.write(album.resolve("sub/d.aif"), aiff());
        // rejects: 24-bit, 48 kHz, unknown extension, hidden, unreadable
        Files.write(album.resolve("b.wav"), wav(24, 44100));
        Files.write(album.resolve("c.wav"), wav(16, 48000));
        Files.writeString(album.resolve("notes.txt"), "notes");
        Files.write(album.resolve(".hidden.wav"), wav(16, 44100));
        // A RIFF/WAVE header with zero size and no fmt chunk.
        Files.write(album.resolve("broken.wav"), "RIFF\0\0\0\0WAVEjunk".getBytes("ISO-8859-1"));
        Path flac = dir.resolve("e.flac");
        // A 0.2 s stereo 16-bit 44.1 kHz sine written as FLAC outside the album, used for the
        // drop.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=0.2:sample_rate=44100",
                "-ac", "2", "-sample_fmt", "s16", "-y", flac.toString()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());

        QueueTableModel model = new QueueTableModel();
        Set<Window> before = Set.of(Window.getWindows());
        FileDropHandler handler = new FileDropHandler(model);
        // The dialog is the FileQueue window that appeared when the handler was constructed; get()
        // fails the test if none did.
        Window dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof FileQueue && !before.contains(w)).findFirst().get();

        // Load: every chosen entry through addFile, then refresh once
        runBatch(dialog, () -> {
            handler.addFile(album.toFile());
            handler.refresh();
        });
        JProgressBar bar = ActivationTest.all(dialog, JProgressBar.class).get(0);
        // 7 = the six files directly in album plus sub/d.aif, rejected files included.
        assertEquals(7, bar.getMaximum(), "every file in the folder is a step");
        assertEquals(7, bar.getValue());

        runBatch(dialog, () -> handler.drop(dropOf(flac.toFile())));

        // Column 0 is the file name, column 1 the state label and column 2 a progress bar. Every
        // new row must be pending at 0.
        Map<String, String> rows = new TreeMap<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            assertEquals(ItemState.PENDING.getLabel(), model.getValueAt(row, 1));
            assertEquals(0, ((JProgressBar) model.getValueAt(row, 2)).getValue());
            rows.put((String) model.getValueAt(row, 0), model.getItem(row).getRelativeOutputPath().toString());
        }
        // Loaded files keep the chosen folder's name in their output path (album/...). The dropped
        // single file keeps only its own name.
        assertEquals(Map.of("a.wav", "album/a.wav", "d.aif", "album/sub/d.aif", "e.flac", "e.flac"), rows);

        // while a run goes on, drops add nothing
        handler.setEnabled(false);
        handler.drop(dropOf(album.resolve("a.wav").toFile()));
        // Flushes the event queue and then waits 300 ms, giving any background load time to add a
        // row before the count is checked.
        EventQueue.invokeAndWait(() -> { });
        Thread.sleep(300);
        // Still the three rows: a.wav, d.aif and e.flac.
        assertEquals(3, model.getRowCount());
    }

    /** Runs the action and waits until the loader has hidden its progress dialog. */
    private static void runBatch(Window dialog, Runnable action) throws Exception {
        // The listener is attached before the action runs, so a hide that happens quickly is not
        // missed. It is removed in finally, so the next batch starts with a fresh latch.
        CountDownLatch hidden = new CountDownLatch(1);
        ComponentAdapter listener = new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                hidden.countDown();
            }
        };
        dialog.addComponentListener(listener);
        action.run();
        try {
            assertEquals(true, hidden.await(30, TimeUnit.SECONDS), "loading ends");
        } finally {
            dialog.removeComponentListener(listener);
        }
        // Lets model updates already queued on the event thread land before the caller reads the
        // model.
        EventQueue.invokeAndWait(() -> { });
    }

    private static DropTargetDropEvent dropOf(File file) {
        Transferable files = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) {
                return List.of(file);
            }
        };
        // The DropTarget on a throwaway panel supplies the context the event constructor needs.
        // The subclass hands the handler the file list without a real drag.
        DropTarget target = new DropTarget(new JPanel(), null);
        return new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
            private static final long serialVersionUID = 1L;

            @Override
            public Transferable getTransferable() {
                return files;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return files.isDataFlavorSupported(flavor);
            }
        };
    }

    /** Stereo PCM WAV, 0.1 s of a rising ramp. */
    private static byte[] wav(int bits, int rate) {
        // frames is one tenth of the rate (4410 at 44100 Hz), and bytes is 2 for 16-bit or 3 for
        // 24-bit. The header is 44 bytes, with a RIFF size of 36 plus the data.
        int frames = rate / 10;
        int bytes = bits / 8;
        ByteBuffer buffer = ByteBuffer.allocate(44 + frames * 2 * bytes).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes()).putInt(36 + frames * 2 * bytes).put("WAVE".getBytes());
        buffer.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(rate)
                .putInt(rate * 2 * bytes).putShort((short) (2 * bytes)).putShort((short) bits);
        buffer.put("data".getBytes()).putInt(frames * 2 * bytes);
        for (int i = 0; i < frames * 2; i++) {
            for (int b = 0; b < bytes; b++) {
                // Only the most significant byte of each little-endian sample is set, to i % 64,
                // which gives a repeating ramp; the lower bytes are zero.
                buffer.put((byte) (b == bytes - 1 ? i % 64 : 0));
            }
        }
        return buffer.array();
    }

    /** Stereo 16-bit 44100 Hz AIFF, 0.1 s of a rising ramp. */
    private static byte[] aiff() {
        // 54 header bytes: 12 for FORM, 26 for COMM and 16 for SSND with offset and block size 0,
        // followed by 4410 frames × 4 bytes.
        int frames = 4410;
        ByteBuffer buffer = ByteBuffer.allocate(54 + frames * 4).order(ByteOrder.BIG_ENDIAN);
        buffer.put("FORM".getBytes()).putInt(46 + frames * 4).put("AIFF".getBytes());
        buffer.put("COMM".getBytes()).putInt(18).putShort((short) 2).putInt(frames).putShort((short) 16);
        // 44100 as an 80-bit extended float
        buffer.putShort((short) 0x400E).putLong(0xAC44000000000000L);
        buffer.put("SSND".getBytes()).putInt(8 + frames * 4).putInt(0).putInt(0);
        for (int i = 0; i < frames * 2; i++) {
            // % binds tighter than <<, so the ramp value 0 to 63 lands in the high byte, as in the
            // WAV ramp.
            buffer.putShort((short) (i % 64 << 8));
        }
        return buffer.array();
    }
}
