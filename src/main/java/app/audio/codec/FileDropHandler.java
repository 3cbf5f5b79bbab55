/*
 * Accepts files dropped onto the queue table, screens each one through a chain of audio probes and
 * adds those that pass to the table model. Dropped files go to an ItemLoader over a FileQueue.
 * CreateItem decides for each file whether an item is made, and store puts an item into the table.
 * Only 16-bit audio at 44100 Hz passes. A disabled handler rejects drags on non-Mac systems and
 * ignores the content of drops.
 */
package app.audio.codec;

import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.QueueTableModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FileDropHandler implements CacheStorage<AudioFileItem>, LoadCallback<AudioFileItem>, DropTargetListener {

    /**
     * These are the allow-lists checked in createItem, and each holds the single entry added by
     * the static block.
     */
    private static final ArrayList<BitDepth> SUPPORTED_BIT_DEPTHS = new ArrayList<>(0);
    private static final ArrayList<Integer> SUPPORTED_SAMPLE_RATES = new ArrayList<>(0);

    static {
        SUPPORTED_BIT_DEPTHS.add(BitDepth.BIT_16);
        SUPPORTED_SAMPLE_RATES.add(44100);
    }

    private ItemLoader<AudioFileItem> fileLoader;
    private FileQueue fileQueue;
    private final AudioController processors;
    private final QueueTableModel tableModel;

    private boolean enabled = true;

    public FileDropHandler(QueueTableModel tableModel) {
        this.tableModel = tableModel;
        // file processors
        processors = new AudioController(new ProbeStep(), new SilenceDetector(), new Mp3Codec(), new ClipDetector(), new M4aDecoder(), new M4aSource());
        // The queue and the loader refer to each other, so the queue is built without a loader and
        // is given one right after.
        fileQueue = new FileQueue(null, true);
        // file loading queue
        fileLoader = new ItemLoader<>(this, fileQueue);
        fileQueue.setLoader(fileLoader);
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // nothing
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // On Mac nothing runs here, so this method neither accepts nor rejects the drag.
        if (!OsUtils.isMac()) {
            if (!enabled) {
                dtde.rejectDrag();
                return;
            }
            // The link action is accepted first, then withdrawn by rejectDrag unless the data is a
            // file list holding either one File or any other number of entries, including none.
            dtde.acceptDrag(DnDConstants.ACTION_LINK);
            Transferable transferable = dtde.getTransferable();
            boolean reject = true;
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                try {
                    Object object = transferable.getTransferData(DataFlavor.javaFileListFlavor);
                    if (object instanceof List) {
                        List<?> list = (List<?>) object;
                        if (list.size() == 1) {
                            for (Object entry : list) {
                                if (entry instanceof File) {
                                    reject = false;
                                    break;
                                }
                            }
                        } else {
                            // several entries are accepted without checking them
                            reject = false;
                        }
                    }
                } catch (UnsupportedFlavorException | IOException ex) {
                    // ignored
                }
            }
            if (reject) {
                dtde.rejectDrag();
            }
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        // nothing
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // nothing
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // The drop is accepted before the enabled check, so a disabled handler still takes the
        // drop but adds nothing.
        dtde.acceptDrop(DnDConstants.ACTION_MOVE);
        Transferable transferable = dtde.getTransferable();
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && enabled) {
            try {
                Object object = transferable.getTransferData(DataFlavor.javaFileListFlavor);
                if (object instanceof List && ((List<?>) object).size() > 0) {
                    List<?> list = (List<?>) object;
                    for (Object file : list) {
                        if (file instanceof File) {
                            addFile((File) file);
                        }
                    }
                }
            } catch (UnsupportedFlavorException | IOException ex) {
                // nothing
            }
        }
        // Refresh runs after every drop, including drops that added nothing.
        refresh();
    }

    public void refresh() {
        fileLoader.getQueue().clear();
        fileLoader.start();
    }

    // ADD FILE
    public void addFile(File file) {
        fileLoader.load(file, true, this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Adds to the table under the same lock that createItem holds.
     */
    public synchronized void store(AudioFileItem item) {
        tableModel.addItem(item);
    }

    /**
     * Returns null for hidden, unsupported or wrongly formatted files. It is synchronized because
     * the one shared controller carries state from isSupported to getAudioInfo, which takes no
     * file argument.
     */
    @Override
    public synchronized AudioFileItem createItem(File file, Path basePath) throws Exception {
        AudioFileItem item = null;
        // ignore hidden files
        if (file.isHidden()) {
            return item;
        }
        // is supported file
        if (processors.isSupported(file.getAbsolutePath())) {
            // The path is taken relative to the base path's parent, so the base folder's own name
            // is kept: base /music/album and file /music/album/cd1/a.mp3 give album/cd1/a.mp3.
            Path relativeOutputPath = basePath.getParent().relativize(file.toPath());
            // This comes from the controller's last probe and may be null, which the check below
            // treats as unsupported.
            AudioInfo metaData = processors.getAudioInfo();
            // check for supported data
            if (metaData != null && SUPPORTED_BIT_DEPTHS.contains(metaData.getBitDepth()) && SUPPORTED_SAMPLE_RATES.contains(metaData.getSampleRate())) {
                item = new AudioFileItem(file, relativeOutputPath);
            }
        }
        // ensure leaks are prevented
        processors.close();
        // By this point the controller has been closed, whether or not an item was made.
        return item;
    }
}
