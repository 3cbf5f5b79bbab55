package app.audio.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.ItemState;
import com.ixtavik.audiorepairengine.gui.main.QueueTableModel;
import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pause, resume and stop as the main window's buttons call them on ProcessingManager: queue rows,
 * settings as MainFrame.buildSettings makes them with repair and the slow FIR filter on, one thread.
 */
class RunControlTest {

    private static final int RATE = 44100;
    private static final String OUT = " (FIR slow 44.1kHz).wav";

    @TempDir
    Path dir;

    private final ProcessingManager manager = ProcessingManager.getInstance();
    private final QueueTableModel queue = new QueueTableModel();

    @AfterEach
    void endLeftRun() {
        if (manager.getState() != ControllerState.STOPPED) {
            manager.resume();
            manager.stop();
        }
    }

    private static RepairJobSettings settings(String outputPath) throws Exception {
        Constructor<RepairJobSettings> c = RepairJobSettings.class.getDeclaredConstructor(boolean.class,
                boolean.class, boolean.class, boolean.class, boolean.class, String.class, String.class,
                FilterType.class, int.class, AudioFileType.class, int.class);
        c.setAccessible(true);
        return c.newInstance(true, true, outputPath != null, false, false, outputPath,
                "[Name] ([Filter] [SampleRate])", FilterType.FIRSLOW, 44100, AudioFileType.WAV, 5);
    }

    /** Queues a 16-bit stereo WAV of a half-scale 440 Hz tone. */
    private AudioFileItem row(String name, int seconds) throws Exception {
        int frames = seconds * RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(RATE)
                .putInt(RATE * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            short sample = (short) (16000 * Math.sin(2 * Math.PI * 440 * i / RATE));
            b.putShort(sample).putShort(sample);
        }
        AudioFileItem item = new AudioFileItem(dir.resolve(name).toFile(), Path.of(name));
        Files.write(dir.resolve(name), b.array());
        queue.addItem(item);
        return item;
    }

    private static void await(BooleanSupplier condition, String failure) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, failure);
            Thread.sleep(5);
        }
    }

    /** Pauses, checks that no row's progress moves over half a second, and resumes. */
    private void pauseHolds(AudioFileItem... rows) throws Exception {
        manager.pause();
        // A block taken before the pause may still finish.
        Thread.sleep(300);
        Supplier<int[]> progress = () -> Arrays.stream(rows).mapToInt(AudioFileItem::getTotalProgressValue)
                .toArray();
        int[] held = progress.get();
        Thread.sleep(500);
        assertArrayEquals(held, progress.get(), "progress moved while paused");
        assertEquals(ControllerState.PAUSED, manager.getState());
        manager.resume();
    }

    private static List<String> names(Path folder) throws Exception {
        try (var files = Files.list(folder)) {
            return files.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void pauseHoldsAnalysisAndRenderAndResumeFinishes() throws Exception {
        AudioFileItem[] rows = {row("a.wav", 20), row("b.wav", 20), row("c.wav", 20)};
        manager.setTableModel(queue);
        manager.start(settings(null), 1);

        await(() -> rows[0].getTotalProgressValue() > 0, "no progress");
        pauseHolds(rows);
        await(() -> rows[1].getState() == ItemState.POSTPROCESSING, "second row never rendered");
        pauseHolds(rows);

        await(() -> manager.getState() == ControllerState.STOPPED, "run did not end");
        for (AudioFileItem row : rows) {
            assertEquals(ItemState.FILTERED, row.getState());
            assertEquals(200, row.getTotalProgressValue());
        }
        assertTrue(names(dir).contains("c" + OUT));
    }

    @Test
    void stopStepsTheCutRowBackAndDeletesItsPartialOutput() throws Exception {
        Path out = Files.createDirectories(dir.resolve("out"));
        AudioFileItem done = row("short.wav", 1);
        AudioFileItem cut = row("long.wav", 20);
        AudioFileItem next = row("next.wav", 5);
        manager.setTableModel(queue);
        manager.start(settings(out.toString()), 1);
        await(() -> cut.getState() == ItemState.POSTPROCESSING, "second row never rendered");
        Path partial = out.resolve("long" + OUT);
        assertTrue(Files.isRegularFile(partial));

        manager.stop();
        await(() -> !Files.exists(partial), "partial output left");
        // Nothing steps the state or the rows on once stop has returned.
        Thread.sleep(200);
        assertEquals(ControllerState.STOPPED, manager.getState());
        assertEquals(List.of(ItemState.FILTERED, ItemState.WAITING, ItemState.PENDING),
                List.of(done.getState(), cut.getState(), next.getState()));
        assertEquals(List.of("short" + OUT), names(out));

        // The next start redoes the cut row and the rest, and leaves the finished one.
        manager.start(settings(out.toString()), 1);
        await(() -> manager.getState() == ControllerState.STOPPED, "second run did not end");
        assertEquals(List.of(ItemState.FILTERED, ItemState.FILTERED, ItemState.FILTERED),
                List.of(done.getState(), cut.getState(), next.getState()));
        assertEquals(List.of("long" + OUT, "next" + OUT, "short" + OUT), names(out));
    }
}
