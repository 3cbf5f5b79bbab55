/*
 * Builds MainFrame on the event thread before each test and disposes of it after, reading its
 * private fields by reflection through get. Each test drives the window's buttons, check boxes,
 * combo boxes and table as a user would. It checks the starting state, a run started from Start
 * and how later option changes reset the row, the rules that tie options together, the queue's
 * popup menu and Clear. Runs go through the ProcessingManager singleton, and waitUntilStopped
 * waits for its state, its lock and two passes of the event queue before the window is checked.
 * Every Swing change is made inside invokeAndWait, so it runs on the event thread and is done when
 * the call returns.
 */
package com.ixtavik.audiorepairengine.gui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.audio.codec.AudioFileType;
import app.audio.codec.ControllerState;
import app.audio.codec.FileDropHandler;
import app.audio.codec.FlacCompressionLevel;
import app.audio.codec.ProcessingManager;
import app.audio.codec.RepairRunTest;
import app.audio.codec.RunControlTest;
import app.audio.codec.ThreadCountItem;

import com.ixtavik.audiorepairengine.AudioRepairEngine;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntToDoubleFunction;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Builds the main window as MainFrame.main does and drives it: what it shows at the start, a run
 * started from it, the option rules, the queue's menu and the Clear button. Needs a display
 * (xvfb-run).
 */
class MainFrameTest {

    /** A full-scale tone at a quarter of 44.1 kHz. */
    private static final IntToDoubleFunction TONE = i -> (i & 2) == 0 ? 32000 / 32767.0 : -32000 / 32767.0;

    /**
     * Set inside invokeAndWait, which returns only after the constructor has finished, so every
     * test sees a fully built window.
     */
    private MainFrame frame;

    @BeforeEach
    void build() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame = new MainFrame());
    }

    @AfterEach
    void dispose() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    @Test
    void showsTheSettingsQueueAndControlsOfTheStart() throws Exception {
        // The preview uses the placeholder name AudioFile with the default pattern, filter and
        // rate.
        assertEquals("AudioFile (FIR 44.1kHz)", this.<JTextField>get("filenamePreviewField").getText());

        JComboBox<?> threads = get("threadCountCombo");
        // The thread-count list is checked against this machine's core count rather than a fixed
        // number.
        int cores = Runtime.getRuntime().availableProcessors();
        List<Integer> counts = new ArrayList<>();
        for (Object item : items(threads)) {
            counts.add(((ThreadCountItem) item).getValue());
        }
        assertEquals(cores, counts.size());
        assertEquals(1, counts.get(0));
        assertEquals(cores, counts.get(cores - 1));
        // The default is the second-highest count; with 8 cores there are 8 entries, the first 1
        // and the last 8, and index 6 is selected, while Math.max keeps index 0 on a single core.
        assertEquals(Math.max(cores - 2, 0), threads.getSelectedIndex());

        JComboBox<?> formats = get("fileFormatCombo");
        assertEquals(List.of(AudioFileType.WAV, AudioFileType.AIFF, AudioFileType.FLAC), items(formats));
        assertEquals(AudioFileType.WAV, formats.getSelectedItem());
        JComboBox<?> levels = get("compressionLevelCombo");
        assertEquals(Arrays.asList(FlacCompressionLevel.values()), items(levels));
        assertEquals("5 - recommended", levels.getSelectedItem().toString());
        // Compression levels are enabled only while FLAC is the format, as the option-rule test
        // shows.
        assertFalse(levels.isEnabled());

        // The drop panel shows while the queue is empty; adding a row hides it.
        assertTrue(this.<javax.swing.JPanel>get("dragAndDropPanel").isVisible());
        assertEquals("Start", this.<JButton>get("startButton").getText());
        assertFalse(this.<JButton>get("pauseButton").isEnabled());
    }

    @Test
    void startRunsTheQueueAndAnOptionChangeMakesTheRowPendingAgain(@TempDir Path dir) throws Exception {
        File input = RepairRunTest.wav(dir, "tone.wav", 44100, TONE, TONE);
        QueueTableModel queue = get("trackTableModel");
        // Relative to dir, the input's display path is just "tone.wav".
        SwingUtilities.invokeAndWait(() -> queue.addItem(new AudioFileItem(input, dir.relativize(input.toPath()))));
        assertFalse(this.<javax.swing.JPanel>get("dragAndDropPanel").isVisible());

        SwingUtilities.invokeAndWait(() -> this.<JButton>get("startButton").doClick());
        waitUntilStopped();

        AudioFileItem row = queue.getItem(0);
        // Checks only that the row was processed and did not fail, not which end state it reached.
        assertNotEquals(ItemState.PENDING, row.getState());
        assertNotEquals(ItemState.ERROR, row.getState());
        // With no output folder chosen, the output lands next to the input, named by the preview
        // pattern with "tone" for the name.
        assertTrue(new File(dir.toFile(), "tone (FIR 44.1kHz).wav").isFile());
        assertEquals("Start", this.<JButton>get("startButton").getText());
        assertTrue(this.<JButton>get("loadButton").isEnabled());

        // After a finished run the queue menu works again.
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        rightClickTable();
        assertTrue(this.<JMenuItem>get("deleteFinishedMenuItem").isEnabled());

        // Changing a repair option marks the processed row PENDING again, so the next Start redoes
        // it; the preview name does not include this option.
        SwingUtilities.invokeAndWait(() -> this.<JCheckBox>get("deEmphasisCheckBox").doClick());
        assertEquals(ItemState.PENDING, row.getState());
        assertEquals("AudioFile (FIR 44.1kHz)", this.<JTextField>get("filenamePreviewField").getText());
    }

    @Test
    void startWithNothingPendingLeavesTheWindowUsable(@TempDir Path dir) throws Exception {
        File input = RepairRunTest.wav(dir, "tone.wav", 44100, TONE, TONE);
        QueueTableModel queue = get("trackTableModel");
        // The three presses meet an empty queue, then one pending row, then only the finished row.
        for (int run = 0; run < 3; run++) {
            // The first press finds an empty queue, the third only a finished row. Such a run may
            // end before the event thread is free again, as it does in a busy window.
            SwingUtilities.invokeAndWait(() -> {
                // The event thread is held until the run stops or 2 seconds pass, so a run that
                // ends at once finishes while its window updates still wait in the event queue.
                this.<JButton>get("startButton").doClick();
                long end = System.currentTimeMillis() + 2_000;
                while (ProcessingManager.getInstance().getState() != ControllerState.STOPPED
                        && System.currentTimeMillis() < end) {
                    Thread.onSpinWait();
                }
            });
            waitUntilStopped();
            // After each of the three runs, these controls must be usable again.
            for (String control : new String[] {"loadButton", "clearTableButton", "interSampleCheckBox", "fileFormatCombo"}) {
                assertTrue(this.<javax.swing.JComponent>get(control).isEnabled(), control + " after run " + run);
            }
            if (run == 0) {
                FileDropHandler loader = get("fileDropHandler");
                SwingUtilities.invokeAndWait(() -> {
                    // The file is added and then taken into the queue by refresh; the row may
                    // appear only later, so the test polls the row count.
                    loader.addFile(input);
                    loader.refresh();
                });
                RunControlTest.await(() -> queue.getRowCount() > 0, "file not loaded");
            }
        }
        // The third press found nothing pending and left the row as the second run finished it.
        assertEquals(ItemState.FILTERED_ISP_CORRECTED, queue.getItem(0).getState());
        assertTrue(new File(dir.toFile(), "tone (FIR 44.1kHz).wav").isFile());
    }

    @Test
    void optionRulesFollowFormatPatternAndRepairChoice() throws Exception {
        JComboBox<?> formats = get("fileFormatCombo");
        JComboBox<?> levels = get("compressionLevelCombo");
        // FLAC enables the compression levels, and switching to AIFF disables them again.
        SwingUtilities.invokeAndWait(() -> formats.setSelectedItem(AudioFileType.FLAC));
        assertTrue(levels.isEnabled());
        SwingUtilities.invokeAndWait(() -> formats.setSelectedItem(AudioFileType.AIFF));
        assertFalse(levels.isEnabled());

        // A pattern without [Name] cannot start a run.
        JTextField pattern = get("nameGrammarField");
        SwingUtilities.invokeAndWait(() -> {
            pattern.setText("[Date] out");
            // setText fires no key events, so the field's key listeners are called directly with a
            // KEY_RELEASED of 't' to run its pattern check.
            KeyEvent typed = new KeyEvent(pattern, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 't');
            for (KeyListener listener : pattern.getKeyListeners()) {
                listener.keyReleased(typed);
            }
        });
        // Start stays disabled because the new pattern lacks [Name].
        assertFalse(this.<JButton>get("startButton").isEnabled());

        // Turning inter-sample repair off turns the filter off; the filter back on needs it on.
        SwingUtilities.invokeAndWait(() -> this.<JCheckBox>get("interSampleCheckBox").doClick());
        // Clearing inter-sample repair also clears the filter box, and ticking the filter box
        // again ticks inter-sample repair with it.
        assertFalse(this.<JCheckBox>get("filterCheckBox").isSelected());
        SwingUtilities.invokeAndWait(() -> this.<JCheckBox>get("filterCheckBox").doClick());
        assertTrue(this.<JCheckBox>get("interSampleCheckBox").isSelected());
    }

    @Test
    void queueMenuDeletesAndClearEmptiesQueueAndTempFiles(@TempDir Path dir) throws Exception {
        QueueTableModel queue = get("trackTableModel");
        SwingUtilities.invokeAndWait(() -> {
            for (String name : new String[] {"a.wav", "b.wav", "c.wav", "d.wav"}) {
                // The files need not exist; rows are built from their paths only.
                queue.addItem(new AudioFileItem(dir.resolve(name).toFile(), Path.of(name)));
            }
            // Rows a and c are marked PASS, which counts as finished for the delete-finished menu
            // item.
            queue.getItem(0).setState(ItemState.PASS);
            queue.getItem(2).setState(ItemState.PASS);
            frame.setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> this.<JMenuItem>get("deleteFinishedMenuItem").doClick());
        assertEquals(List.of("b.wav", "d.wav"), names(queue));

        // After a.wav and c.wav are gone, the right-click selects b.wav in the first row, so
        // Delete leaves only d.wav.
        rightClickTable();
        SwingUtilities.invokeAndWait(() -> this.<JMenuItem>get("deleteMenuItem").doClick());
        assertEquals(List.of("d.wav"), names(queue));

        // The temp file goes into the program's data directory with a .tmp suffix, and Clear must
        // delete it as well as empty the queue.
        File temp = AudioRepairEngine.getInstance().createTempFile();
        assertTrue(temp.getName().endsWith(".tmp"));
        assertEquals(AudioRepairEngine.getDataDirectory().toFile(), temp.getParentFile());
        SwingUtilities.invokeAndWait(() -> this.<JButton>get("clearTableButton").doClick());
        assertEquals(0, queue.getRowCount());
        assertFalse(temp.exists());
    }

    /** Right-clicks the first row of the queue table, which opens the queue menu for that row. */
    private void rightClickTable() throws Exception {
        JTable table = get("trackTable");
        // A single MOUSE_CLICKED at (5, 5) with the right button and the popup-trigger flag set, a
        // point inside the first row.
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
    }

    private void waitUntilStopped() throws Exception {
        RunControlTest.await(() -> ProcessingManager.getInstance().getState() == ControllerState.STOPPED,
                "run did not end");
        // The state listeners run under the manager's lock; taking it waits until they return.
        synchronized (ProcessingManager.getInstance()) {
        }
        // Lets the row and window updates queued by the run reach the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        // A second pass also runs updates that were posted while the first pass was being handled.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static List<Object> items(JComboBox<?> combo) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
    }

    private static List<String> names(QueueTableModel queue) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < queue.getRowCount(); i++) {
            names.add(queue.getItem(i).getFile().getName());
        }
        return names;
    }

    /**
     * The unchecked cast means a field of the wrong type fails at the call site with a
     * ClassCastException, and a field name that does not exist fails the test as an
     * AssertionError.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String field) {
        try {
            Field f = MainFrame.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(frame);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }
}
