/*
 * Builds the application's main window and routes every user action to a private handler that
 * drives the shared ProcessingManager. initComponents must run first in the constructor, because
 * every component field is null until it does. The settings panel is read on demand by
 * buildSettings into a RepairJobSettings. That object feeds both the file-name preview and
 * ProcessingManager.start, which also gets the selected thread count. Tracks reach the
 * QueueTableModel through the drop handler or the load dialog, and the manager works on that same
 * model. State and progress come back through onProcessingStateChanged and tableChanged: the
 * recorded state decides what the single start button does next, and table changes refresh the
 * progress bar and the drop hint.
 */
package com.ixtavik.audiorepairengine.gui.main;

import app.audio.codec.ActivationListener;
import app.audio.codec.ActivationManager;
import app.audio.codec.AudioFileType;
import core.FileChooserOptions;
import app.audio.codec.FileDialogMode;
import app.audio.codec.FileDialogService;
import app.audio.codec.FileDropHandler;
import app.audio.codec.FileListListener;
import app.audio.codec.FileSelectionMode;
import app.audio.codec.FilterType;
import app.audio.codec.FlacCompressionLevel;
import app.audio.codec.Marker;
import app.audio.codec.Mp3Codec;
import app.audio.codec.OsUtils;
import app.audio.codec.ProcessingInfo;
import app.audio.codec.ProcessingManager;
import app.audio.codec.ProcessingStateListener;
import app.audio.codec.ControllerState;
import app.audio.codec.SlotState;
import app.audio.codec.ThreadCountItem;

import com.ixtavik.audiorepairengine.AudioRepairEngine;
import com.ixtavik.audiorepairengine.icons.Icons;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * MainFrame.java
 *
 * Main GUI of the application. Supports drag & drop, options input, controls
 * and table display and management.
 */

public class MainFrame extends javax.swing.JFrame implements Marker, ProcessingStateListener, TableModelListener {

    private static final long serialVersionUID = 1L;

    /**
     * The ProcessingManager singleton. The constructor hands it the table model, and
     * registerListeners adds this frame as its progress listener and its state listener. The
     * button handlers send it start, stop, pause and resume.
     */
    private final ProcessingManager processingController;
    /**
     * Built over trackTableModel, so dropped files and files picked in the load dialog land in the
     * same queue. setControlsEnabled switches it together with the load button during a run.
     */
    private final FileDropHandler fileDropHandler;
    /**
     * Characters that filterForbiddenKeys refuses while the user types into the name grammar
     * field.
     */
    private final char forbiddenChars[] = new char[] {'/', '\\', ':', '*', '?', '<', '>', '|'};
    /**
     * Filled once in the constructor from getThreadCounts. onStartStopClicked reads the element at
     * the combo's selected index and passes its value to the manager.
     */
    private DefaultComboBoxModel<ThreadCountItem> threadCountModel = new DefaultComboBoxModel<ThreadCountItem>();
    /**
     * Last state reported through onProcessingStateChanged. It starts at STOPPED, so the first
     * click on the start button begins a run.
     */
    private ControllerState processingState = ControllerState.STOPPED;
    /**
     * Directory used when the output path option is on. The browse dialog or each key release in
     * outputPathField sets it, whichever happened last. It stays null until one of them does, and
     * buildSettings passes it on as it is.
     */
    private String outputPath;
    /**
     * Row under the pointer at the last right click, or -1 before any. JTable.rowAtPoint also
     * yields -1 for a click below the last row, and onDeleteTrack passes the value unchanged to
     * removeItem.
     */
    private int selectedRow = -1;
    /**
     * Set when a run starts and cleared when the run reports STOPPED; it gates the table popup's
     * delete items.
     */
    private boolean processing;

    /**
     * Identity keys that tie each dialog's settings in FileDialogService to later show calls. A
     * plain Object equals only itself, so the two keys never collide.
     */
    private static final Object inputChooserKey = new Object();
    private static final Object outputChooserKey = new Object();

    /**
     * Creates new form MainFrame
     */
    public MainFrame() {
        // Must come first: every component field, trackTableModel included, is created inside
        // initComponents, and each step below uses them.
        initComponents();

        // On macOS the drop hint gets a white background, and the window is resized to 850 by 850,
        // replacing the size pack chose.
        if (OsUtils.isMac()) {
            dragAndDropPanel.setBackground(Color.white);
            setSize(new Dimension(850, 850));
        }

        // Setup Input File Chooser
        fileChooser = new JFileChooser();

        // Initialize drag and drop
        fileDropHandler = new FileDropHandler(trackTableModel);
        // The drop target sits on the frame itself, so files dropped anywhere on the window reach
        // the handler.
        registerDropTarget(fileDropHandler);

        // Get processing manager singleton instance
        processingController = ProcessingManager.getInstance();
        // Gives the manager the same model the table shows, so queued rows and their progress are
        // one shared list.
        processingController.setTableModel(trackTableModel);

        // From here on, each model change calls tableChanged, which updates the progress bar and
        // hides the drop hint once rows exist.
        trackTableModel.addTableModelListener(this);

        // Setup thread count combo box
        for (Integer threadCount : processingController.getThreadCounts()) {
            // Each count is wrapped so the combo can show it. onStartStopClicked unwraps it again
            // with getValue.
            threadCountModel.addElement(new ThreadCountItem(threadCount));
        }
        threadCountCombo.setModel(threadCountModel);
        // Preselects the second-to-last thread count. For example, if getThreadCounts gave 1, 2,
        // 4, 8, the default would be 4; a single count is chosen itself.
        // onStartStopClicked reads this selected index.
        threadCountCombo.setSelectedIndex(Math.max(threadCountModel.getSize() - 2, 0));

        // Setup FLAC compression level combo box
        for (FlacCompressionLevel item: FlacCompressionLevel.values()) {
            // Every level the enum defines is offered, in declaration order.
            compressionLevelCombo.addItem(item);
        }
        // setSelectedItem fires the combo's action listeners, so onCompressionChanged already runs
        // here. It resets the track states over a table that is still empty.
        compressionLevelCombo.setSelectedItem(FlacCompressionLevel.FLAC_5);
        // Starts disabled because the format combo starts on WAV. From then on onFileFormatChanged
        // enables it only while FLAC is selected.
        compressionLevelCombo.setEnabled(false);

        // Setup file format combo box
        fileFormatCombo.addItem(AudioFileType.WAV);
        fileFormatCombo.addItem(AudioFileType.AIFF);
        fileFormatCombo.addItem(AudioFileType.FLAC);

        // Collects the window icons in several sizes for setIconImages.
        ArrayList<Image> images = new ArrayList<>(0);
        // i doubles each pass: 16, 32, 64, 128. The next value, 256, fails the test, so exactly
        // four icons load.
        for (int i = 16; i <= 128; i *= 2) {
            // Class.getResource resolves the bare name relative to the Icons class's package.
            images.add(new ImageIcon(Icons.class.getResource("icon" + i + ".png")).getImage());
        }

        // Enable replace option only when active
        ActivationManager.getInstance().setListener(new ActivationListener() {
            @Override
            public void onActivationChanged(ActivationManager manager) {
                switch (manager.getState()) {
                    case FREE:
                        // Cleared before disabling because buildSettings reads isSelected whatever
                        // the enabled state. A box left ticked would still send overrideFile as
                        // true.
                        replaceFileCheckBox.setSelected(false);
                        replaceFileCheckBox.setEnabled(false);
                        break;
                    case ACTIVE:
                        // Only enabled, never ticked, so the user still has to opt in after
                        // activation.
                        replaceFileCheckBox.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        });

        // Passing several sizes lets the platform pick the one that fits each place an icon
        // appears.
        setIconImages(images);
        // A null argument centres the window on the screen. It runs after pack, and after the
        // macOS resize, so the final size is used.
        setLocationRelativeTo(null);

        // Hooks this frame into the manager only after every component exists, because the
        // callbacks touch the progress bar and buttons at once.
        registerListeners();
        // Must run before the load and browse buttons are used, because their handlers only show
        // what was configured under each key.
        setupFileChoosers();
        // Fills the preview for the default grammar. It has to follow the combo setup, because
        // buildSettings casts the selected compression level and would fail on an empty combo.
        updateOutputPreview();
    }

    /**
     * Setup listeners for processing status updates
     */
    private void registerListeners() {
        // The manager reports progress back to this frame, which implements
        // ProcessingStateListener.
        processingController.setProgressListener(this);
        // State changes arrive in onProcessingStateChanged, which drives the start button's label
        // and the control locking.
        processingController.addStateListener(this);
    }

    /**
     * Setup input/output file choosers
     */
    private void setupFileChoosers() {

        // Setup input file dialog
        FileChooserOptions fileChooserSettings = new FileChooserOptions();

        // Opens for reading with files and folders and multi-selection allowed. onLoadClicked
        // feeds each returned entry to the drop handler.
        fileChooserSettings.setMode(FileDialogMode.OPEN);
        fileChooserSettings.setSelectionMode(FileSelectionMode.FILES_AND_DIRECTORIES);
        fileChooserSettings.setMultiSelectionEnabled(true);
        fileChooserSettings.setParent(this);

        // Stores these options under inputChooserKey. Later show calls with that key get this
        // dialog.
        FileDialogService.getInstance().configure(inputChooserKey, fileChooserSettings);

        // Setup output file dialog
        FileChooserOptions outputChooserSettings = new FileChooserOptions();

        // A save-mode dialog limited to one directory. onBrowseOutputPath relies on that and reads
        // only the first returned file.
        outputChooserSettings.setMode(FileDialogMode.SAVE);
        outputChooserSettings.setSelectionMode(FileSelectionMode.DIRECTORIES_ONLY);
        outputChooserSettings.setMultiSelectionEnabled(false);
        outputChooserSettings.setParent(this);

        FileDialogService.getInstance().configure(outputChooserKey, outputChooserSettings);
    }

    /**
     * Set active row index of selected row
     *
     * @param listIndex Index of selected row
     */
    private void setSelectedRow(int listIndex) {
        selectedRow = listIndex;
    }

    /**
     * Create new repair job settings based on parameters in settings panel
     *
     * @return RepairJobSettings object
     */
    public RepairJobSettings buildSettings() {

        // Fallback values. They survive only if no radio button in the matching group is selected.
        int sampleRate = 44100;
        FilterType filterType = FilterType.FIR;
        AudioFileType fileType = AudioFileType.WAV;

        String nameGrammar = nameGrammarField.getText();
        boolean outputFolderActive = outputPathCheckBox.isSelected();
        boolean sampleRepairActive = interSampleCheckBox.isSelected();
        boolean overrideFile = replaceFileCheckBox.isSelected();
        boolean filterActive = filterCheckBox.isSelected();
        boolean deEmphasisActive = deEmphasisCheckBox.isSelected();

        // Each line replaces filterType only when its own button is selected and keeps the earlier
        // value otherwise. With the slow button chosen, the first line keeps FIR and the second
        // turns it into FIRSLOW.
        filterType = filterButtonGroup.isSelected(firRadioButton.getModel()) ? FilterType.FIR : filterType;
        filterType = filterButtonGroup.isSelected(firSlowRadioButton.getModel()) ? FilterType.FIRSLOW : filterType;

        // Same pattern as the filter lines. With the second rate button selected, the result is
        // 88200; with neither selected it stays 44100.
        sampleRate = sampleRateButtonGroup.isSelected(sampleRate44RadioButton.getModel()) ? 44100 : sampleRate;
        sampleRate = sampleRateButtonGroup.isSelected(sampleRate88RadioButton.getModel()) ? 88200 : sampleRate;

        // Overrides the WAV fallback with whatever the combo holds. The combo is raw, so a cast is
        // needed.
        fileType = (AudioFileType) fileFormatCombo.getSelectedItem();

        // Read for every format, not only FLAC, so a level is always passed along. The constructor
        // preselects FLAC_5.
        int compressionLevel = ((FlacCompressionLevel) compressionLevelCombo.getSelectedItem()).getLevel();

        // The constructor is positional, so the order here must match RepairJobSettings.
        // outputPath is passed even when the output folder option is off.
        return new RepairJobSettings(sampleRepairActive, filterActive, outputFolderActive, overrideFile, deEmphasisActive, outputPath, nameGrammar, filterType, sampleRate, fileType, compressionLevel);
    }

    /**
     * Register drop listener to main window panel
     *
     * @param dropTargetListener Active droptarget listener
     */
    private void registerDropTarget(DropTargetListener dropTargetListener) {
        // The DropTarget constructor registers the listener for this frame, so every drop event on
        // the window goes to the given listener.
        this.setDropTarget(new DropTarget(this, dropTargetListener));
    }

    /**
     * Builds and lays out all form components
     */
    private void initComponents() {
        filterButtonGroup = new ButtonGroup();
        sampleRateButtonGroup = new ButtonGroup();
        // Created here rather than at declaration, because the table's column setup further down
        // needs the model already set.
        trackTableModel = new QueueTableModel();
        spareButtonGroup = new ButtonGroup();
        tableMenu = new JMenu();
        deleteMenuItem = new JMenuItem();
        deleteFinishedMenuItem = new JMenuItem();
        menuSeparator = new JPopupMenu.Separator();
        deleteAllMenuItem = new JMenuItem();
        fileChooser = new JFileChooser();
        basePanel = new JPanel();
        leftMenuPanel = new JPanel();
        loadButton = new JButton();
        controlPanel = new JPanel();
        threadCountCombo = new JComboBox<>();
        leftControlSpacer = new Box.Filler(new Dimension(7, 0), new Dimension(7, 0), new Dimension(7, 32767));
        startButton = new JButton();
        rightControlSpacer = new Box.Filler(new Dimension(7, 0), new Dimension(7, 0), new Dimension(7, 32767));
        pauseButton = new JButton();
        rightMenuPanel = new JPanel();
        clearTableButton = new JButton();
        rightMenuSpacer = new Box.Filler(new Dimension(100, 0), new Dimension(100, 0), new Dimension(100, 32767));
        aboutButton = new JButton();
        topSeparator = new JSeparator();
        splitPane = new JSplitPane();
        settingsContainer = new JPanel();
        settingsScrollPane = new JScrollPane();
        settingsPanel = new JPanel();
        sampleRepairPanel = new JPanel();
        interSampleCheckBox = new JCheckBox();
        sampleRepairSeparator = new JSeparator();
        filterPanel = new JPanel();
        filterOptionsPanel = new JPanel();
        firRadioButton = new JRadioButton();
        firSlowRadioButton = new JRadioButton();
        sampleRate44RadioButton = new JRadioButton();
        sampleRate88RadioButton = new JRadioButton();
        filterCheckBox = new JCheckBox();
        filterSeparator = new JSeparator();
        outputOptionsPanel = new JPanel();
        fileFormatLabel = new JLabel();
        fileFormatCombo = new JComboBox<>();
        compressionLevelLabel = new JLabel();
        compressionLevelCombo = new JComboBox<>();
        formatSeparator = new JSeparator();
        namingPanel = new JPanel();
        filenameCheckPanel = new JPanel();
        filenameCheckLabel = new JLabel();
        filenameCheckSpacer = new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(5, 32767));
        filenamePreviewField = new JTextField();
        nameGrammarField = new JTextField();
        tokenPanel = new JPanel();
        nameTokenPanel = new JPanel();
        nameTokenNameLabel = new JLabel();
        nameTokenSeparatorLabel = new JLabel();
        nameTokenDescriptionLabel = new JLabel();
        dateTokenPanel = new JPanel();
        dateTokenNameLabel = new JLabel();
        dateTokenSeparatorLabel = new JLabel();
        dateTokenDescriptionLabel = new JLabel();
        filterTokenPanel = new JPanel();
        filterTokenNameLabel = new JLabel();
        filterTokenSeparatorLabel = new JLabel();
        filterTokenDescriptionLabel = new JLabel();
        sampleRateTokenPanel = new JPanel();
        sampleRateTokenNameLabel = new JLabel();
        sampleRateTokenSeparatorLabel = new JLabel();
        sampleRateTokenDescriptionLabel = new JLabel();
        ispcTokenPanel = new JPanel();
        ispcTokenNameLabel = new JLabel();
        ispcTokenSeparatorLabel = new JLabel();
        ispcTokenDescriptionLabel = new JLabel();
        ispcAltTokenPanel = new JPanel();
        ispcAltTokenNameLabel = new JLabel();
        ispcAltTokenSeparatorLabel = new JLabel();
        ispcAltTokenDescriptionLabel = new JLabel();
        placeholderLabel = new JLabel();
        outputSeparator = new JSeparator();
        outputPathCheckBox = new JCheckBox();
        outputPathField = new JTextField();
        openPathButton = new JButton();
        replaceFileCheckBox = new JCheckBox();
        deEmphasisSeparator = new JSeparator();
        deEmphasisPanel = new JPanel();
        deEmphasisCheckBox = new JCheckBox();
        trackListPanel = new JPanel();
        trackPanelContainer = new JPanel();
        dragAndDropPanel = new JPanel();
        dragAndDropLabel = new JLabel();
        dragAndDropSubLabelA = new JLabel();
        dragAndDropSubLabelB = new JLabel();
        trackTablePanel = new JPanel();
        trackTableScrollPane = new JScrollPane();
        trackTable = new JTable();
        bottomSeparator = new JSeparator();
        progressBar = new JProgressBar();
        // Every visible string below comes from this bundle. A missing key makes getString throw
        // MissingResourceException, which would abort the window's construction.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/main/Bundle");
        tableMenu.setText(bundle.getString("MainFrame.tableMenu.text"));
        tableMenu.setPreferredSize(new Dimension(100, 22));
        // Delete with no modifier. The item removes the single row last right-clicked.
        deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteMenuItem.setText(bundle.getString("MainFrame.deleteMenuItem.text"));
        deleteMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Each listener only forwards to a named handler, so the behaviour lives in the
                // handler methods further down.
                MainFrame.this.onDeleteTrack(evt);
            }
        });
        tableMenu.add(deleteMenuItem);
        // Ctrl+F: removes every row whose item reached PASS.
        deleteFinishedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        deleteFinishedMenuItem.setText(bundle.getString("MainFrame.deleteFinishedMenuItem.text"));
        deleteFinishedMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onDeleteFinishedTracks(evt);
            }
        });
        tableMenu.add(deleteFinishedMenuItem);
        tableMenu.add(menuSeparator);
        // Ctrl+Delete: empties the whole queue.
        deleteAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ActionEvent.CTRL_MASK));
        deleteAllMenuItem.setText(bundle.getString("MainFrame.deleteAllMenuItem.text"));
        deleteAllMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onDeleteAllTracks(evt);
            }
        });
        tableMenu.add(deleteAllMenuItem);
        fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        fileChooser.setApproveButtonText(bundle.getString("MainFrame.fileChooser.approveButtonText"));
        fileChooser.setControlButtonsAreShown(false);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The windowClosing listener registered below still runs before the exit.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setTitle(bundle.getString("MainFrame.title"));
        // Keeps the split pane's settings and track columns from collapsing below a usable width.
        setMinimumSize(new Dimension(900, 400));
        // onWindowClosing removes the data directory before EXIT_ON_CLOSE ends the process.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                MainFrame.this.onWindowClosing(evt);
            }
        });
        leftMenuPanel.setMaximumSize(new Dimension(32767, 23));
        leftMenuPanel.setMinimumSize(new Dimension(0, 0));
        loadButton.setText(bundle.getString("MainFrame.loadButton.text"));
        loadButton.setFocusable(false);
        loadButton.setMaximumSize(new Dimension(100, 23));
        loadButton.setPreferredSize(new Dimension(100, 24));
        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onLoadClicked(evt);
            }
        });
        // Lets the control group stretch sideways while keeping the height to one row of 24
        // pixels.
        controlPanel.setMaximumSize(new Dimension(32867, 24));
        controlPanel.setMinimumSize(new Dimension(57, 24));
        // The combo, spacers and buttons run left to right in the order they are added.
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.LINE_AXIS));
        threadCountCombo.setFocusable(false);
        threadCountCombo.setMaximumSize(new Dimension(32767, 22));
        threadCountCombo.setMinimumSize(new Dimension(28, 22));
        threadCountCombo.setPreferredSize(new Dimension(175, 22));
        // onThreadCountChanged does nothing. The selection is read only when a run starts.
        threadCountCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onThreadCountChanged(evt);
            }
        });
        controlPanel.add(threadCountCombo);
        controlPanel.add(leftControlSpacer);
        // Start and pause copy the base panel's colours so they blend with the toolbar.
        startButton.setBackground(basePanel.getBackground());
        startButton.setForeground(basePanel.getForeground());
        startButton.setText(bundle.getString("MainFrame.startButton.text"));
        startButton.setFocusable(false);
        startButton.setMargin(new Insets(2, 0, 2, 0));
        startButton.setMaximumSize(new Dimension(70, 24));
        startButton.setMinimumSize(new Dimension(70, 24));
        startButton.setPreferredSize(new Dimension(70, 24));
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onStartStopClicked(evt);
            }
        });
        controlPanel.add(startButton);
        controlPanel.add(rightControlSpacer);
        pauseButton.setBackground(basePanel.getBackground());
        pauseButton.setForeground(basePanel.getForeground());
        pauseButton.setText(bundle.getString("MainFrame.pauseButton.text"));
        // Stays disabled until a RUNNING state is reported. onProcessingStateChanged and
        // setControlsEnabled then manage it.
        pauseButton.setEnabled(false);
        pauseButton.setFocusable(false);
        pauseButton.setMargin(new Insets(2, 0, 2, 0));
        pauseButton.setMaximumSize(new Dimension(70, 24));
        pauseButton.setMinimumSize(new Dimension(70, 24));
        pauseButton.setPreferredSize(new Dimension(70, 24));
        pauseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onPauseClicked(evt);
            }
        });
        controlPanel.add(pauseButton);
        GroupLayout leftMenuPanelLayout = new GroupLayout(leftMenuPanel);
        leftMenuPanel.setLayout(leftMenuPanelLayout);
        // Horizontally: the load button, an 18-pixel gap, then the thread and start/pause group.
        leftMenuPanelLayout.setHorizontalGroup(leftMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(leftMenuPanelLayout.createSequentialGroup().addComponent(loadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18).addComponent(controlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        leftMenuPanelLayout.setVerticalGroup(leftMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(loadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(controlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        clearTableButton.setText(bundle.getString("MainFrame.tabelClearButton.text"));
        clearTableButton.setFocusable(false);
        clearTableButton.setMaximumSize(new Dimension(100, 23));
        clearTableButton.setPreferredSize(new Dimension(100, 24));
        clearTableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onClearTableClicked(evt);
            }
        });
        aboutButton.setText(bundle.getString("MainFrame.aboutButton.text"));
        aboutButton.setFocusable(false);
        aboutButton.setMaximumSize(new Dimension(100, 23));
        aboutButton.setPreferredSize(new Dimension(100, 24));
        aboutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onAboutClicked(evt);
            }
        });
        GroupLayout rightMenuPanelLayout = new GroupLayout(rightMenuPanel);
        rightMenuPanel.setLayout(rightMenuPanelLayout);
        // Clear button, a fixed 100-pixel spacer, then the about button, with no gaps between
        // them.
        rightMenuPanelLayout.setHorizontalGroup(rightMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(rightMenuPanelLayout.createSequentialGroup().addComponent(clearTableButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0).addComponent(rightMenuSpacer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0)
                .addComponent(aboutButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        rightMenuPanelLayout.setVerticalGroup(rightMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(clearTableButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(rightMenuPanelLayout.createSequentialGroup().addGap(12, 12, 12)
                .addComponent(rightMenuSpacer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(aboutButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        topSeparator.setForeground(new Color(102, 102, 102));
        splitPane.setBackground(new Color(230, 230, 230));
        splitPane.setBorder(null);
        // The divider starts at 350, the same width as the settings column's minimum size.
        splitPane.setDividerLocation(350);
        splitPane.setAutoscrolls(true);
        splitPane.setDoubleBuffered(true);
        splitPane.setFocusable(false);
        splitPane.setMinimumSize(new Dimension(755, 0));
        settingsContainer.setBackground(basePanel.getBackground());
        settingsContainer.setForeground(basePanel.getForeground());
        settingsContainer.setMinimumSize(new Dimension(350, 0));
        settingsScrollPane.setBorder(null);
        sampleRepairPanel.setBackground(basePanel.getBackground());
        sampleRepairPanel.setForeground(basePanel.getForeground());
        interSampleCheckBox.setBackground(basePanel.getBackground());
        interSampleCheckBox.setForeground(basePanel.getForeground());
        // Sample repair starts on. buildSettings reads it as sampleRepairActive, and the filter
        // option depends on it.
        interSampleCheckBox.setSelected(true);
        interSampleCheckBox.setText(bundle.getString("MainFrame.interSampleCheckBox.text"));
        interSampleCheckBox.setFocusable(false);
        interSampleCheckBox.setMargin(new Insets(2, -2, 2, 2));
        interSampleCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onInterSampleToggled(evt);
            }
        });
        GroupLayout sampleRepairPanelLayout = new GroupLayout(sampleRepairPanel);
        sampleRepairPanel.setLayout(sampleRepairPanelLayout);
        sampleRepairPanelLayout.setHorizontalGroup(sampleRepairPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(interSampleCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        sampleRepairPanelLayout.setVerticalGroup(sampleRepairPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(interSampleCheckBox));
        sampleRepairSeparator.setBackground(basePanel.getBackground());
        sampleRepairSeparator.setForeground(new Color(102, 102, 102));
        filterPanel.setBackground(basePanel.getBackground());
        filterPanel.setForeground(basePanel.getForeground());
        filterOptionsPanel.setBackground(basePanel.getBackground());
        filterOptionsPanel.setForeground(basePanel.getForeground());
        // Runs before filterCheckBox is ticked further down, so the panel is created disabled. The
        // enabled flags that onFilterToggled changes are the radio buttons' own.
        filterOptionsPanel.setEnabled(filterCheckBox.isSelected());
        // A two-by-two grid fills row by row: the two filter buttons on top, the two sample-rate
        // buttons below.
        filterOptionsPanel.setLayout(new GridLayout(2, 2));
        firRadioButton.setBackground(basePanel.getBackground());
        // Putting both filter buttons in one group makes them exclusive. buildSettings checks
        // which of them the group marks as selected.
        filterButtonGroup.add(firRadioButton);
        firRadioButton.setForeground(basePanel.getForeground());
        firRadioButton.setMnemonic('1');
        // FIR is the starting filter, matching the fallback in buildSettings.
        firRadioButton.setSelected(true);
        firRadioButton.setText(bundle.getString("MainFrame.firRadioButton.text"));
        firRadioButton.setFocusable(false);
        firRadioButton.setMargin(new Insets(2, -2, 2, 2));
        firRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onFirSelected(evt);
            }
        });
        filterOptionsPanel.add(firRadioButton);
        firSlowRadioButton.setBackground(basePanel.getBackground());
        filterButtonGroup.add(firSlowRadioButton);
        firSlowRadioButton.setForeground(basePanel.getForeground());
        firSlowRadioButton.setMnemonic('2');
        firSlowRadioButton.setText(bundle.getString("MainFrame.firslowRadioButton.text"));
        firSlowRadioButton.setFocusable(false);
        firSlowRadioButton.setMargin(new Insets(2, -2, 2, 2));
        firSlowRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onFirSlowSelected(evt);
            }
        });
        filterOptionsPanel.add(firSlowRadioButton);
        sampleRate44RadioButton.setBackground(basePanel.getBackground());
        sampleRateButtonGroup.add(sampleRate44RadioButton);
        sampleRate44RadioButton.setForeground(basePanel.getForeground());
        sampleRate44RadioButton.setMnemonic('1');
        // 44.1 kHz is the starting rate, matching the fallback in buildSettings.
        sampleRate44RadioButton.setSelected(true);
        sampleRate44RadioButton.setText(bundle.getString("MainFrame.sampleRadioButton1.text"));
        sampleRate44RadioButton.setFocusable(false);
        sampleRate44RadioButton.setMargin(new Insets(2, -2, 2, 2));
        sampleRate44RadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onSampleRate44Selected(evt);
            }
        });
        filterOptionsPanel.add(sampleRate44RadioButton);
        sampleRate88RadioButton.setBackground(basePanel.getBackground());
        sampleRateButtonGroup.add(sampleRate88RadioButton);
        sampleRate88RadioButton.setForeground(basePanel.getForeground());
        sampleRate88RadioButton.setMnemonic('2');
        sampleRate88RadioButton.setText(bundle.getString("MainFrame.sampleRadioButton2.text"));
        sampleRate88RadioButton.setFocusable(false);
        sampleRate88RadioButton.setMargin(new Insets(2, -2, 2, 2));
        sampleRate88RadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onSampleRate88Selected(evt);
            }
        });
        filterOptionsPanel.add(sampleRate88RadioButton);
        filterCheckBox.setBackground(basePanel.getBackground());
        filterCheckBox.setForeground(basePanel.getForeground());
        // The filter starts on, so the radio buttons, enabled by default, are usable from the
        // start.
        filterCheckBox.setSelected(true);
        filterCheckBox.setText(bundle.getString("MainFrame.filterCheckBox.text"));
        filterCheckBox.setFocusable(false);
        filterCheckBox.setMargin(new Insets(2, -2, 2, 2));
        filterCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onFilterToggled(evt);
            }
        });
        GroupLayout filterPanelLayout = new GroupLayout(filterPanel);
        filterPanel.setLayout(filterPanelLayout);
        filterPanelLayout.setHorizontalGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(filterOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(filterPanelLayout.createSequentialGroup().addComponent(filterCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()));
        filterPanelLayout.setVerticalGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(filterPanelLayout.createSequentialGroup().addComponent(filterCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(filterOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        filterSeparator.setBackground(basePanel.getBackground());
        filterSeparator.setForeground(new Color(102, 102, 102));
        outputOptionsPanel.setBackground(basePanel.getBackground());
        outputOptionsPanel.setForeground(basePanel.getForeground());
        // Four rows with a 5-pixel gap between them: format label, format combo, compression
        // label, compression combo.
        outputOptionsPanel.setLayout(new GridLayout(4, 1, 0, 5));
        fileFormatLabel.setText(bundle.getString("MainFrame.fileFormatLabel.text"));
        outputOptionsPanel.add(fileFormatLabel);
        fileFormatCombo.setFocusable(false);
        fileFormatCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onFileFormatChanged(evt);
            }
        });
        outputOptionsPanel.add(fileFormatCombo);
        compressionLevelLabel.setText(bundle.getString("MainFrame.compressionLevelLabel.text"));
        outputOptionsPanel.add(compressionLevelLabel);
        // Shows up to ten levels in the open list before a scroll bar appears.
        compressionLevelCombo.setMaximumRowCount(10);
        compressionLevelCombo.setFocusable(false);
        compressionLevelCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onCompressionChanged(evt);
            }
        });
        outputOptionsPanel.add(compressionLevelCombo);
        formatSeparator.setBackground(basePanel.getBackground());
        formatSeparator.setForeground(new Color(102, 102, 102));
        namingPanel.setBackground(basePanel.getBackground());
        filenameCheckPanel.setBackground(basePanel.getBackground());
        // Lays out the preview label, a 5-pixel spacer and the read-only preview on one line.
        filenameCheckPanel.setLayout(new BoxLayout(filenameCheckPanel, BoxLayout.LINE_AXIS));
        filenameCheckLabel.setText(bundle.getString("MainFrame.filenameCheckLabel.text"));
        filenameCheckPanel.add(filenameCheckLabel);
        filenameCheckPanel.add(filenameCheckSpacer);
        // Read-only and borderless, so it looks like text; only updateOutputPreview writes to it.
        filenamePreviewField.setEditable(false);
        filenamePreviewField.setBackground(basePanel.getBackground());
        filenamePreviewField.setHorizontalAlignment(SwingConstants.LEFT);
        filenamePreviewField.setBorder(null);
        filenameCheckPanel.add(filenamePreviewField);
        // The default grammar comes from the bundle and is expanded into the first preview in the
        // constructor.
        nameGrammarField.setText(bundle.getString("MainFrame.nameGrammarField.text"));
        nameGrammarField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onNameGrammarAction(evt);
            }
        });
        // Two hooks are needed. keyTyped fires before the character is inserted, so consuming it
        // there keeps it out of the field. keyReleased fires after the text has changed, so the
        // preview and start button see the new value.
        nameGrammarField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                MainFrame.this.onNameGrammarKeyReleased(evt);
            }

            @Override
            public void keyTyped(KeyEvent evt) {
                MainFrame.this.filterForbiddenKeys(evt);
            }
        });
        tokenPanel.setBackground(basePanel.getBackground());
        // Zero columns with six rows makes GridLayout size columns from the component count, so
        // the six token rows stack one above the other.
        tokenPanel.setLayout(new GridLayout(6, 0, 5, 6));
        nameTokenPanel.setBackground(basePanel.getBackground());
        nameTokenPanel.setLayout(new BoxLayout(nameTokenPanel, BoxLayout.LINE_AXIS));
        nameTokenNameLabel.setText(bundle.getString("MainFrame.nameTokenNameLabel.text"));
        // Every token row caps its name label at 100 pixels and its separator at 25, so the
        // descriptions line up in one column.
        nameTokenNameLabel.setMaximumSize(new Dimension(100, 14));
        nameTokenPanel.add(nameTokenNameLabel);
        nameTokenSeparatorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameTokenSeparatorLabel.setText(bundle.getString("MainFrame.nameTokenSeparatorLabel.text"));
        nameTokenSeparatorLabel.setMaximumSize(new Dimension(25, 14));
        nameTokenPanel.add(nameTokenSeparatorLabel);
        nameTokenDescriptionLabel.setText(bundle.getString("MainFrame.nameTokenDescriptionLabel.text"));
        nameTokenPanel.add(nameTokenDescriptionLabel);
        tokenPanel.add(nameTokenPanel);
        dateTokenPanel.setBackground(basePanel.getBackground());
        dateTokenPanel.setLayout(new BoxLayout(dateTokenPanel, BoxLayout.LINE_AXIS));
        dateTokenNameLabel.setText(bundle.getString("MainFrame.dateTokenNameLabel.text"));
        dateTokenNameLabel.setMaximumSize(new Dimension(100, 14));
        dateTokenPanel.add(dateTokenNameLabel);
        dateTokenSeparatorLabel.setText(bundle.getString("MainFrame.dateTokenSeparatorLabel.text"));
        dateTokenSeparatorLabel.setMaximumSize(new Dimension(25, 14));
        dateTokenPanel.add(dateTokenSeparatorLabel);
        dateTokenDescriptionLabel.setText(bundle.getString("MainFrame.dateTokenDescriptionLabel.text"));
        dateTokenPanel.add(dateTokenDescriptionLabel);
        tokenPanel.add(dateTokenPanel);
        filterTokenPanel.setBackground(basePanel.getBackground());
        filterTokenPanel.setLayout(new BoxLayout(filterTokenPanel, BoxLayout.LINE_AXIS));
        filterTokenNameLabel.setText(bundle.getString("MainFrame.filterTokenNameLabel.text"));
        filterTokenNameLabel.setMaximumSize(new Dimension(100, 14));
        filterTokenPanel.add(filterTokenNameLabel);
        filterTokenSeparatorLabel.setText(bundle.getString("MainFrame.filterTokenSeparatorLabel.text"));
        filterTokenSeparatorLabel.setMaximumSize(new Dimension(25, 14));
        filterTokenPanel.add(filterTokenSeparatorLabel);
        filterTokenDescriptionLabel.setText(bundle.getString("MainFrame.filterTokenDescriptionLabel.text"));
        filterTokenPanel.add(filterTokenDescriptionLabel);
        tokenPanel.add(filterTokenPanel);
        sampleRateTokenPanel.setBackground(basePanel.getBackground());
        sampleRateTokenPanel.setLayout(new BoxLayout(sampleRateTokenPanel, BoxLayout.LINE_AXIS));
        sampleRateTokenNameLabel.setText(bundle.getString("MainFrame.sampleRateTokenNameLabel.text"));
        sampleRateTokenNameLabel.setMaximumSize(new Dimension(100, 14));
        sampleRateTokenPanel.add(sampleRateTokenNameLabel);
        sampleRateTokenSeparatorLabel.setText(bundle.getString("MainFrame.sampleRateTokenSeparatorLabel.text"));
        sampleRateTokenSeparatorLabel.setMaximumSize(new Dimension(25, 14));
        sampleRateTokenPanel.add(sampleRateTokenSeparatorLabel);
        sampleRateTokenDescriptionLabel.setText(bundle.getString("MainFrame.sampleRateTokenDescriptionLabel.text"));
        sampleRateTokenPanel.add(sampleRateTokenDescriptionLabel);
        tokenPanel.add(sampleRateTokenPanel);
        ispcTokenPanel.setBackground(basePanel.getBackground());
        ispcTokenPanel.setLayout(new BoxLayout(ispcTokenPanel, BoxLayout.LINE_AXIS));
        ispcTokenNameLabel.setText(bundle.getString("MainFrame.ispcTokenNameLabel.text"));
        ispcTokenNameLabel.setMaximumSize(new Dimension(100, 14));
        ispcTokenPanel.add(ispcTokenNameLabel);
        ispcTokenSeparatorLabel.setText(bundle.getString("MainFrame.ispcTokenSeparatorLabel.text"));
        ispcTokenSeparatorLabel.setMaximumSize(new Dimension(25, 14));
        ispcTokenPanel.add(ispcTokenSeparatorLabel);
        ispcTokenDescriptionLabel.setText(bundle.getString("MainFrame.ispcTokenDescriptionLabel.text"));
        ispcTokenPanel.add(ispcTokenDescriptionLabel);
        tokenPanel.add(ispcTokenPanel);
        ispcAltTokenPanel.setBackground(basePanel.getBackground());
        ispcAltTokenPanel.setLayout(new BoxLayout(ispcAltTokenPanel, BoxLayout.LINE_AXIS));
        ispcAltTokenNameLabel.setText(bundle.getString("MainFrame.ispcTokenNameLabel1.text"));
        ispcAltTokenNameLabel.setMaximumSize(new Dimension(100, 14));
        ispcAltTokenPanel.add(ispcAltTokenNameLabel);
        ispcAltTokenSeparatorLabel.setText(bundle.getString("MainFrame.ispcTokenSeparatorLabel1.text"));
        ispcAltTokenSeparatorLabel.setMaximumSize(new Dimension(25, 14));
        ispcAltTokenPanel.add(ispcAltTokenSeparatorLabel);
        ispcAltTokenDescriptionLabel.setText(bundle.getString("MainFrame.ispcTokenDescriptionLabel1.text"));
        ispcAltTokenPanel.add(ispcAltTokenDescriptionLabel);
        tokenPanel.add(ispcAltTokenPanel);
        placeholderLabel.setText(bundle.getString("MainFrame.placeholderLabel.text"));
        GroupLayout namingPanelLayout = new GroupLayout(namingPanel);
        namingPanel.setLayout(namingPanelLayout);
        namingPanelLayout.setHorizontalGroup(namingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(nameGrammarField, GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE).addComponent(filenameCheckPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(tokenPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(placeholderLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Top to bottom: preview line, grammar field, placeholder text, then the token list, which
        // takes the spare height.
        namingPanelLayout.setVerticalGroup(namingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                namingPanelLayout.createSequentialGroup().addGap(0, 0, 0).addComponent(filenameCheckPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(nameGrammarField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(placeholderLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tokenPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        outputSeparator.setBackground(basePanel.getBackground());
        outputSeparator.setForeground(new Color(102, 102, 102));
        outputPathCheckBox.setBackground(basePanel.getBackground());
        outputPathCheckBox.setText(bundle.getString("MainFrame.outputPathActive.text"));
        outputPathCheckBox.setFocusable(false);
        outputPathCheckBox.setMargin(new Insets(2, -2, 2, 2));
        outputPathCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onOutputPathToggled(evt);
            }
        });
        // Disabled until the output path box is ticked. onOutputPathToggled then switches the
        // field and the browse button together.
        outputPathField.setEnabled(false);
        outputPathField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                MainFrame.this.onOutputPathKeyReleased(evt);
            }
        });
        openPathButton.setText(bundle.getString("MainFrame.openPathBoxButton.text"));
        openPathButton.setEnabled(false);
        openPathButton.setFocusable(false);
        openPathButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onBrowseOutputPath(evt);
            }
        });
        // This box has no listener of its own. It is read only by buildSettings, and the
        // activation listener and setControlsEnabled set its enabled state.
        replaceFileCheckBox.setBackground(basePanel.getBackground());
        replaceFileCheckBox.setText(bundle.getString("MainFrame.replaceFileBox.text"));
        replaceFileCheckBox.setFocusable(false);
        replaceFileCheckBox.setMargin(new Insets(2, -2, 2, 2));
        deEmphasisSeparator.setBackground(basePanel.getBackground());
        deEmphasisSeparator.setForeground(new Color(102, 102, 102));
        deEmphasisPanel.setPreferredSize(new Dimension(100, 23));
        deEmphasisCheckBox.setBackground(basePanel.getBackground());
        deEmphasisCheckBox.setForeground(basePanel.getForeground());
        deEmphasisCheckBox.setText(bundle.getString("MainFrame.deEmphasisCheckBox.text"));
        deEmphasisCheckBox.setFocusable(false);
        deEmphasisCheckBox.setMargin(new Insets(2, -2, 2, 2));
        deEmphasisCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MainFrame.this.onDeEmphasisToggled(evt);
            }
        });
        GroupLayout deEmphasisPanelLayout = new GroupLayout(deEmphasisPanel);
        deEmphasisPanel.setLayout(deEmphasisPanelLayout);
        deEmphasisPanelLayout.setHorizontalGroup(deEmphasisPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(deEmphasisCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        deEmphasisPanelLayout.setVerticalGroup(deEmphasisPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(deEmphasisCheckBox));
        GroupLayout settingsPanelLayout = new GroupLayout(settingsPanel);
        settingsPanel.setLayout(settingsPanelLayout);
        // Most sections share one left-aligned column with a 7-pixel right gap. The de-emphasis
        // panel sits in its own trailing group.
        settingsPanelLayout.setHorizontalGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsPanelLayout.createSequentialGroup()
                .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(filterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(sampleRepairPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(sampleRepairSeparator).addComponent(filterSeparator)
                .addComponent(outputOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(namingPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(formatSeparator).addComponent(outputSeparator)
                .addGroup(settingsPanelLayout.createSequentialGroup()
                .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(outputPathCheckBox).addComponent(replaceFileCheckBox)).addGap(0, 0, Short.MAX_VALUE))
                .addGroup(settingsPanelLayout.createSequentialGroup().addComponent(outputPathField)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(openPathButton, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE))
                .addComponent(deEmphasisSeparator)).addGap(7, 7, 7))
                .addGroup(GroupLayout.Alignment.TRAILING,
                settingsPanelLayout.createSequentialGroup().addComponent(deEmphasisPanel, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                .addContainerGap()));
        // Vertical order: sample repair, filter, de-emphasis, output format, naming, replace
        // option, output path.
        settingsPanelLayout.setVerticalGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsPanelLayout.createSequentialGroup().addGap(0, 0, 0)
                .addComponent(sampleRepairPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sampleRepairSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(5, 5, 5)
                .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deEmphasisPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deEmphasisSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(3, 3, 3)
                .addComponent(outputOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(formatSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(namingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(replaceFileCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(outputSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(outputPathCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(outputPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(openPathButton, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0)));
        // The settings column sits in a scroll pane, so it scrolls when the window is shorter than
        // the panel.
        settingsScrollPane.setViewportView(settingsPanel);
        GroupLayout settingsContainerLayout = new GroupLayout(settingsContainer);
        settingsContainer.setLayout(settingsContainerLayout);
        settingsContainerLayout.setHorizontalGroup(settingsContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(settingsScrollPane, GroupLayout.Alignment.TRAILING));
        settingsContainerLayout.setVerticalGroup(settingsContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(settingsScrollPane, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE));
        splitPane.setLeftComponent(settingsContainer);
        trackListPanel.setBackground(basePanel.getBackground());
        trackListPanel.setMinimumSize(new Dimension(450, 0));
        // OverlayLayout stacks the drop hint on top of the table panel. tableChanged shows the
        // hint only while the queue is empty.
        trackPanelContainer.setLayout(new OverlayLayout(trackPanelContainer));
        // Capped at 400 by 100, so the overlay centres the hint instead of stretching it over the
        // table.
        dragAndDropPanel.setMaximumSize(new Dimension(400, 100));
        dragAndDropPanel.setLayout(new GridLayout(3, 0));
        dragAndDropLabel.setBackground(basePanel.getBackground());
        dragAndDropLabel.setFont(new Font("Tahoma", Font.PLAIN, 24));
        dragAndDropLabel.setForeground(new Color(102, 102, 102));
        dragAndDropLabel.setHorizontalAlignment(SwingConstants.CENTER);
        dragAndDropLabel.setText(bundle.getString("MainFrame.dragAndDropLabel.text"));
        dragAndDropPanel.add(dragAndDropLabel);
        dragAndDropSubLabelA.setBackground(basePanel.getBackground());
        dragAndDropSubLabelA.setFont(new Font("Tahoma", Font.PLAIN, 16));
        dragAndDropSubLabelA.setForeground(new Color(102, 102, 102));
        dragAndDropSubLabelA.setHorizontalAlignment(SwingConstants.CENTER);
        dragAndDropSubLabelA.setText(bundle.getString("MainFrame.dragAndDropSubLabelA.text"));
        dragAndDropPanel.add(dragAndDropSubLabelA);
        dragAndDropSubLabelB.setBackground(basePanel.getBackground());
        dragAndDropSubLabelB.setFont(new Font("Tahoma", Font.PLAIN, 16));
        dragAndDropSubLabelB.setForeground(new Color(102, 102, 102));
        dragAndDropSubLabelB.setHorizontalAlignment(SwingConstants.CENTER);
        dragAndDropSubLabelB.setText(bundle.getString("MainFrame.dragAndDropSubLabelB.text"));
        dragAndDropPanel.add(dragAndDropSubLabelB);
        trackPanelContainer.add(dragAndDropPanel);
        trackTableScrollPane.setBackground(basePanel.getBackground());
        trackTableScrollPane.setBorder(null);
        trackTableScrollPane.setForeground(basePanel.getForeground());
        trackTable.setBackground(basePanel.getBackground());
        trackTable.setForeground(basePanel.getForeground());
        trackTable.setModel(trackTableModel);
        // Column 2 draws each item's progress through ProgressCellRenderer instead of the default
        // text renderer.
        trackTable.getColumnModel().getColumn(2).setCellRenderer(new ProgressCellRenderer());
        trackTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        trackTable.setGridColor(basePanel.getBackground());
        trackTable.setIntercellSpacing(new Dimension(4, 2));
        // Only mouse clicks are handled. onTableMouseClicked reacts to the right button alone.
        trackTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                MainFrame.this.onTableMouseClicked(evt);
            }
        });
        trackTableScrollPane.setViewportView(trackTable);
        // The header and width setup runs only if the model reports columns.
        if (trackTable.getColumnModel().getColumnCount() > 0) {
            trackTable.getColumnModel().getColumn(0)
                    .setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title0"));
            // TableColumn clamps the preferred width into the min to max range, so the preferred
            // 80 becomes 100. The column can vary from 100 to 200.
            trackTable.getColumnModel().getColumn(1).setMinWidth(100);
            trackTable.getColumnModel().getColumn(1).setPreferredWidth(80);
            trackTable.getColumnModel().getColumn(1).setMaxWidth(200);
            trackTable.getColumnModel().getColumn(1)
                    .setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title1"));
            trackTable.getColumnModel().getColumn(2)
                    .setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title2"));
        }
        GroupLayout trackTablePanelLayout = new GroupLayout(trackTablePanel);
        trackTablePanel.setLayout(trackTablePanelLayout);
        trackTablePanelLayout.setHorizontalGroup(trackTablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(trackTablePanelLayout.createSequentialGroup().addContainerGap()
                .addComponent(trackTableScrollPane, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE).addContainerGap()));
        trackTablePanelLayout.setVerticalGroup(trackTablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(trackTablePanelLayout.createSequentialGroup().addComponent(trackTableScrollPane, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE)
                .addGap(0, 0, 0)));
        trackPanelContainer.add(trackTablePanel);
        GroupLayout trackListPanelLayout = new GroupLayout(trackListPanel);
        trackListPanel.setLayout(trackListPanelLayout);
        trackListPanelLayout.setHorizontalGroup(trackListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(trackListPanelLayout.createSequentialGroup().addGap(2, 2, 2)
                .addComponent(trackPanelContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        trackListPanelLayout.setVerticalGroup(trackListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(trackPanelContainer, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        splitPane.setRightComponent(trackListPanel);
        bottomSeparator.setBackground(basePanel.getBackground());
        bottomSeparator.setForeground(new Color(102, 102, 102));
        progressBar.setBackground(basePanel.getBackground());
        progressBar.setAutoscrolls(true);
        progressBar.setFocusable(false);
        progressBar.setRequestFocusEnabled(false);
        progressBar.setStringPainted(true);
        GroupLayout basePanelLayout = new GroupLayout(basePanel);
        basePanel.setLayout(basePanelLayout);
        // Horizontally, the split pane, separator and progress bar span the width, and the two
        // menu panels sit at opposite ends of one row.
        basePanelLayout.setHorizontalGroup(basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(basePanelLayout.createSequentialGroup().addGap(10, 10, 10)
                .addComponent(splitPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(basePanelLayout.createSequentialGroup().addContainerGap()
                .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(10, 10, 10))
                .addGroup(basePanelLayout.createSequentialGroup().addContainerGap().addComponent(bottomSeparator)
                .addGap(10, 10, 10))
                .addGroup(basePanelLayout.createSequentialGroup().addContainerGap()
                .addGroup(basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(topSeparator)
                .addGroup(basePanelLayout.createSequentialGroup().addComponent(leftMenuPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(rightMenuPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        // Vertically: menu row, top separator, split pane taking the spare height, bottom
        // separator, then the progress bar fixed at 23 pixels.
        basePanelLayout.setVerticalGroup(basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(basePanelLayout.createSequentialGroup().addGap(6, 6, 6)
                .addGroup(basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(leftMenuPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(rightMenuPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(topSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(bottomSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(basePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(basePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Sizes the frame to its preferred layout, so the constructor's later location and size
        // calls work from real dimensions.
        pack();
    }

    // Variables declaration - do not modify
    private ButtonGroup filterButtonGroup;
    private ButtonGroup sampleRateButtonGroup;
    private JButton loadButton;
    private JPopupMenu.Separator menuSeparator;
    private JSplitPane splitPane;
    private JPanel settingsContainer;
    private JScrollPane trackTableScrollPane;
    private JMenuItem deleteMenuItem;
    private JProgressBar progressBar;
    private JMenuItem deleteFinishedMenuItem;
    private JPanel sampleRepairPanel;
    private JPanel dragAndDropPanel;
    private JPanel deEmphasisPanel;
    private JFileChooser fileChooser;
    private JTable trackTable;
    private JLabel dragAndDropLabel;
    private JPanel trackTablePanel;
    private JMenuItem deleteAllMenuItem;
    private JPanel tokenPanel;
    /**
     * Holds AudioFileType values: the constructor adds WAV, AIFF and FLAC, and buildSettings casts
     * the selection back.
     */
    private JComboBox fileFormatCombo;
    private JPanel outputOptionsPanel;
    private JCheckBox replaceFileCheckBox;
    private JCheckBox deEmphasisCheckBox;
    private JCheckBox outputPathCheckBox;
    private JMenu tableMenu;
    private JButton startButton;
    private JSeparator topSeparator;
    private JPanel controlPanel;
    private JPanel filenameCheckPanel;
    private JSeparator bottomSeparator;
    private ButtonGroup spareButtonGroup;
    private JPanel filterPanel;
    private JPanel filterOptionsPanel;
    private JButton openPathButton;
    private JPanel nameTokenPanel;
    private JLabel dragAndDropSubLabelB;
    private JRadioButton sampleRate88RadioButton;
    private JLabel nameTokenSeparatorLabel;
    private JLabel fileFormatLabel;
    private JPanel rightMenuPanel;
    private JLabel ispcTokenNameLabel;
    private JButton clearTableButton;
    private JButton aboutButton;
    private JLabel dragAndDropSubLabelA;
    private JLabel placeholderLabel;
    private JLabel dateTokenNameLabel;
    private JCheckBox filterCheckBox;
    private JTextField nameGrammarField;
    private JLabel compressionLevelLabel;
    private JTextField filenamePreviewField;
    private JPanel ispcAltTokenPanel;
    private JLabel filterTokenNameLabel;
    private JPanel trackPanelContainer;
    private JLabel ispcTokenSeparatorLabel;
    private JSeparator outputSeparator;
    private JSeparator filterSeparator;
    private JSeparator deEmphasisSeparator;
    private JRadioButton firRadioButton;
    private JCheckBox interSampleCheckBox;
    private JLabel sampleRateTokenDescriptionLabel;
    private JLabel filenameCheckLabel;
    private JLabel dateTokenDescriptionLabel;
    private JTextField outputPathField;
    private JSeparator formatSeparator;
    private Box.Filler rightMenuSpacer;
    private Box.Filler leftControlSpacer;
    private Box.Filler filenameCheckSpacer;
    private Box.Filler rightControlSpacer;
    private JRadioButton sampleRate44RadioButton;
    private JLabel filterTokenDescriptionLabel;
    private JPanel ispcTokenPanel;
    private JPanel basePanel;
    private JPanel leftMenuPanel;
    private JLabel sampleRateTokenNameLabel;
    /**
     * Holds FlacCompressionLevel values. buildSettings unwraps the selection with getLevel.
     */
    private JComboBox compressionLevelCombo;
    private JLabel ispcAltTokenNameLabel;
    private JPanel sampleRateTokenPanel;
    private JLabel nameTokenNameLabel;
    private JLabel sampleRateTokenSeparatorLabel;
    private JSeparator sampleRepairSeparator;
    /**
     * Queue shared with the manager and drop handler. This frame listens to it through
     * tableChanged.
     */
    private QueueTableModel trackTableModel;
    private JLabel filterTokenSeparatorLabel;
    private JButton pauseButton;
    private JLabel ispcAltTokenDescriptionLabel;
    private JRadioButton firSlowRadioButton;
    private JLabel nameTokenDescriptionLabel;
    private JPanel namingPanel;
    private JLabel dateTokenSeparatorLabel;
    private JPanel filterTokenPanel;
    private JLabel ispcTokenDescriptionLabel;
    private JPanel dateTokenPanel;
    private JLabel ispcAltTokenSeparatorLabel;
    private JPanel trackListPanel;
    /**
     * Holds ThreadCountItem values from threadCountModel.
     */
    private JComboBox threadCountCombo;
    private JScrollPane settingsScrollPane;
    private JPanel settingsPanel;
    // End of variables declaration

    /**
     * Start button listener for processing start/stop/resume events
     *
     * @param evt The StartButton's ActionEvent
     */
    private void onStartStopClicked(java.awt.event.ActionEvent evt) {

        // Branches on the last state the manager reported, not on a fresh query, so one button can
        // stop, resume or start.
        switch (processingState) {
            case RUNNING:
                // The flag is cleared at once, but the controls stay locked until the run reports
                // STOPPED, which clears it again.
                processingController.stop();
                processing = false;
                break;

            case PAUSED:
                // Only asks the manager to resume. The button's label and the pause button change
                // when the new state is reported.
                processingController.resume();
                break;

            case STOPPED:

                // The processing flag gates the table popup's delete items until the run reports
                // STOPPED.
                processing = true;

                // The controls are disabled before the run starts, so a run that ends at once
                // re-enables them through its STOPPED report. Compression is disabled whatever the
                // format, while setControlsEnabled covers the rest.
                compressionLevelCombo.setEnabled(false);
                setControlsEnabled(false);

                // buildSettings still reads the controls just disabled, because disabling does not
                // change their values. The thread count comes from the combo's selected index.
                processingController.start(buildSettings(), threadCountModel.getElementAt(threadCountCombo.getSelectedIndex()).getValue());

                break;

            // Any other state, such as STOPPING, ignores the click. onProcessingStateChanged
            // disables the button during STOPPING anyway.
            default:
                break;
        }
    }

    private void onBrowseOutputPath(java.awt.event.ActionEvent evt) {

        // The output dialog is limited to one directory, so the listener only needs the first file
        // returned.
        FileDialogService.getInstance().show(outputChooserKey, new FileListListener() {
            @Override
            public void onFilesAdded(FileDialogMode mode, List<File> files) {
                // The absolute path is stored for buildSettings and mirrored in the field, so the
                // field and outputPath agree until the user types in it.
                outputPath = files.get(0).getAbsolutePath();
                outputPathField.setText(outputPath);
            }
        });

        // Rechecks the start button against the grammar and output field.
        updateStartButtonState();
    }

    /**
     * Listener for Output Path CheckBox
     *
     * @param evt ActionEvent from Output Path CheckBox
     */
    private void onOutputPathToggled(java.awt.event.ActionEvent evt) {
        // The browse button and the path field follow the box together. The start button then
        // checks whether a valid directory is needed.
        openPathButton.setEnabled(outputPathCheckBox.isSelected());
        outputPathField.setEnabled(outputPathCheckBox.isSelected());
        updateStartButtonState();
    }

    /**
     * Pressing Enter in the grammar field does nothing extra; key releases handle all updates.
     */
    private void onNameGrammarAction(java.awt.event.ActionEvent evt) {
    }

    /**
     * Update preview and start button when name grammar input changes
     *
     * @param evt Name field's KeyEvent
     */
    private void onNameGrammarKeyReleased(java.awt.event.KeyEvent evt) {
        // Update filename preview when string changes
        updateOutputPreview();
        // A grammar that fails hasEntry or is empty disables the start button at once.
        updateStartButtonState();
    }

    /**
     * Unticking sample repair also unticks the filter and disables its options. Ticking it again
     * leaves the filter off until the user turns it back on.
     */
    private void onInterSampleToggled(java.awt.event.ActionEvent evt) {

        // The cast holds because only interSampleCheckBox registers this handler.
        JCheckBox box = (JCheckBox) evt.getSource();
        if (!box.isSelected()) {
            filterCheckBox.setSelected(false);
            firRadioButton.setEnabled(false);
            firSlowRadioButton.setEnabled(false);
            sampleRate44RadioButton.setEnabled(false);
            sampleRate88RadioButton.setEnabled(false);
        }

        updateOutputPreview();
    }

    /**
     * Keeps filter on implies sample repair on: ticking the filter re-ticks sample repair, and the
     * four radio buttons follow the filter box.
     */
    private void onFilterToggled(java.awt.event.ActionEvent evt) {

        JCheckBox box = (JCheckBox) evt.getSource();
        if (box.isSelected()) {
            interSampleCheckBox.setSelected(true);
        }

        firRadioButton.setEnabled(box.isSelected());
        firSlowRadioButton.setEnabled(box.isSelected());
        sampleRate44RadioButton.setEnabled(box.isSelected());
        sampleRate88RadioButton.setEnabled(box.isSelected());

        updateOutputPreview();
    }

    /**
     * The preview reflects the sample rate, so it is rebuilt; updateOutputPreview also resets
     * every track's state.
     */
    private void onSampleRate44Selected(java.awt.event.ActionEvent evt) {

        updateOutputPreview();
    }

    /**
     * Same as the other radio handlers: rebuild the preview and reset track states.
     */
    private void onFirSelected(java.awt.event.ActionEvent evt) {

        updateOutputPreview();
    }

    private void onFirSlowSelected(java.awt.event.ActionEvent evt) {

        updateOutputPreview();
    }

    private void onSampleRate88Selected(java.awt.event.ActionEvent evt) {

        updateOutputPreview();
    }

    /**
     * BUTTON3 is the right mouse button. Other clicks fall through to the table's normal handling.
     */
    private void onTableMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getButton() == MouseEvent.BUTTON3) {

            // While a run is active the menu and all three delete items are greyed out, so rows
            // cannot be removed during processing.
            tableMenu.setEnabled(!processing);
            deleteAllMenuItem.setEnabled(!processing);
            deleteFinishedMenuItem.setEnabled(!processing);
            deleteMenuItem.setEnabled(!processing);

            JTable table = (JTable) evt.getSource();
            JPopupMenu popupMenu = tableMenu.getPopupMenu();
            // Records the clicked row for onDeleteTrack. A click below the last row stores -1.
            setSelectedRow(table.rowAtPoint(evt.getPoint()));
            // Shows the popup at the click point, given in the table's own coordinates.
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void onDeleteTrack(java.awt.event.ActionEvent evt) {
        // Removes the row from the last right click; the popup is its only trigger besides its
        // accelerator.
        trackTableModel.removeItem(selectedRow);
    }

    private void onDeleteFinishedTracks(java.awt.event.ActionEvent evt) {

        // The index advances only when no row was removed, because each removal shifts later rows
        // up. With PASS, PASS, other: i=0 removes, i=0 removes again, i=0 keeps the last row, i
        // becomes 1 and the loop ends.
        int i = 0;
        while (i < trackTableModel.getRowCount()) {
            AudioFileItem tableItem = trackTableModel.getItem(i);
            if (tableItem.getState() == ItemState.PASS) {
                trackTableModel.removeItem(i);
            } else {
                i++;
            }
        }
    }

    private void onDeleteAllTracks(java.awt.event.ActionEvent evt) {
        // Empties the queue without touching the cache or the loader pool, unlike the clear
        // button.
        trackTableModel.clearItems();
    }

    private void onAboutClicked(java.awt.event.ActionEvent evt) {
        AudioRepairEngine.showAbout();
    }

    private void onClearTableClicked(java.awt.event.ActionEvent evt) {
        // The clear button also drops cached data and shuts down the MP3 loader pool before
        // emptying the table.
        AudioRepairEngine.getInstance().clearCache();
        Mp3Codec.shutdownLoaderPool();
        trackTableModel.clearItems();
    }

    private void onLoadClicked(java.awt.event.ActionEvent evt) {

        // The dialog's settings come from inputChooserKey, set up in setupFileChoosers.
        FileDialogService.getInstance().show(inputChooserKey, new FileListListener() {
            @Override
            public void onFilesAdded(FileDialogMode mode, List<File> files) {
                // A null list is skipped, so the queue stays as it was.
                if(files != null) {
                    for(File file: files) {
                        fileDropHandler.addFile(file);
                    }

                    // refresh runs once after all files are added, not once per file.
                    fileDropHandler.refresh();
                }
            }
        });
    }

    /**
     * Forbids the user to type any character from the list "forbiddenChars" into the field.
     *
     * @param evt Name field's KeyEvent
     */
    private void filterForbiddenKeys(java.awt.event.KeyEvent evt) {
        // Compares the typed character with each forbidden one and consumes the event on a match,
        // so the field never inserts it. For example ':' or '?' never appears.
        for (char cs : this.forbiddenChars) {
            if (cs == evt.getKeyChar()) {
                evt.consume();
            }
        }
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        // Removes the application's data directory and all its contents when the window closes.
        // The boolean result is ignored.
        deleteRecursively(AudioRepairEngine.getDataDirectory().toFile());
    }

    private void onFileFormatChanged(java.awt.event.ActionEvent evt) {

        // Compression can be picked only while FLAC is the output format.
        compressionLevelCombo.setEnabled(fileFormatCombo.getSelectedItem() == AudioFileType.FLAC);
        // Any change of output format resets every queued item and zeroes the progress bar.
        refreshTrackStates();
    }

    private void onCompressionChanged(java.awt.event.ActionEvent evt) {
        // A new compression level also resets the queued items, as a format change does.
        refreshTrackStates();
    }

    private void onOutputPathKeyReleased(java.awt.event.KeyEvent evt) {
        // Each key release copies the typed text into outputPath, replacing a path picked in the
        // browse dialog.
        this.outputPath = outputPathField.getText();
        updateStartButtonState();
    }

    private void onThreadCountChanged(java.awt.event.ActionEvent evt) {
    }

    private void onDeEmphasisToggled(java.awt.event.ActionEvent evt) {
        updateOutputPreview();
    }

    private void onPauseClicked(java.awt.event.ActionEvent evt) {
        // Only asks the manager to pause. The label and button changes come from the PAUSED report
        // through onProcessingStateChanged.
        processingController.pause();
    }

    /**
     * Generate a previewed filename based on current parameters in settings panel
     *
     */
    private void updateOutputPreview() {
        // Expands the current grammar against the current settings, using "AudioFile" as the
        // example input name.
        ProcessingInfo parser = new ProcessingInfo(this.buildSettings(), "AudioFile");
        filenamePreviewField.setText(parser.expand(nameGrammarField.getText()));

        // Every change that rebuilds the preview also resets all items, because the new settings
        // apply to the whole queue.
        refreshTrackStates();
    }

    private void refreshTrackStates() {
        for(int i = 0; i < trackTableModel.getRowCount(); i++) {
            // Each item is told to reset itself. The model's row count is read each pass.
            trackTableModel.getItem(i).reset();
        }

        // Resets the bar to 0 of 100, whatever the queue holds.
        updateProgress(0, 100);
    }

    /**
     * Enable or disable all controls
     *
     * @param enabled Enabled state
     */
    private void setControlsEnabled(boolean enabled) {

        // Toggles every setting that a run reads, the table and both file sources together. Both
        // the start press and the STOPPED report call it.
        trackTable.setEnabled(enabled);

        interSampleCheckBox.setEnabled(enabled);
        filterCheckBox.setEnabled(enabled);
        firRadioButton.setEnabled(enabled);
        firSlowRadioButton.setEnabled(enabled);
        sampleRate44RadioButton.setEnabled(enabled);
        sampleRate88RadioButton.setEnabled(enabled);
        nameGrammarField.setEnabled(enabled);
        outputPathCheckBox.setEnabled(enabled);
        outputPathField.setEnabled(enabled);
        // The drop handler is switched with the load button, the other route by which files enter
        // the table.
        fileDropHandler.setEnabled(enabled);
        clearTableButton.setEnabled(enabled);
        loadButton.setEnabled(enabled);
        fileFormatCombo.setEnabled(enabled);
        threadCountCombo.setEnabled(enabled);
        deEmphasisCheckBox.setEnabled(enabled);

        // The replace box is touched only while activation is ACTIVE. Otherwise the activation
        // listener keeps it disabled.
        if(ActivationManager.getInstance().getState() == SlotState.ACTIVE) {
            replaceFileCheckBox.setEnabled(enabled);
        }

        // Compression follows only for FLAC; onStartStopClicked disables it for every format
        // before a run.
        if(fileFormatCombo.getSelectedItem() == AudioFileType.FLAC) {
            compressionLevelCombo.setEnabled(enabled);
        }

        // The start button is never disabled here, so the user can still stop a run. On enabling,
        // pause is re-enabled only if the manager is still RUNNING.
        if (enabled) {
            startButton.setEnabled(enabled);
            pauseButton.setEnabled(processingController.getState() == ControllerState.RUNNING);
        }
    }

    /**
     * Update state of start button depending on name grammar and provided path for output
     *
     */
    private void updateStartButtonState() {
        // Starts true and ANDs in each check, so any single failing check leaves the button
        // disabled.
        boolean enable = true;

        // The grammar must pass ProcessingInfo.hasEntry before a run can start.
        enable &= new ProcessingInfo().hasEntry(nameGrammarField.getText());

        // Filename must not be empty
        enable &= !nameGrammarField.getText().isEmpty();

        // Output path override option
        if(outputPathCheckBox.isSelected()) {
            // Output path must not be empty in override mode
            enable &= !outputPathField.getText().isEmpty();
            // Output path must point to a directory when set
            enable &= (new File(outputPathField.getText()).isDirectory());
        }

        // With the output path box ticked and the field naming something that is not an existing
        // directory, isDirectory is false and the button stays off.
        startButton.setEnabled(enable);
    }

    /**
     * Main entry point
     *
     * @param args The command line arguments
     */
    public static void main(String args[]) {

        /* Set the Nimbus look and feel */
        // <editor-fold defaultstate="collapsed" desc=" Look and Feel ">
        try {
            // Picks the look and feel named Nimbus if it is installed; otherwise the default
            // stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
            // A failure to apply it is only logged, and the default look and feel stays in use.
            java.util.logging.Logger.getLogger(MainFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Built inside invokeLater, so the window is created on the Swing event thread.
                MainFrame frame = new MainFrame();
                frame.setVisible(true);
                // Registers the activation dialog and asks for activation while the program is free.
                ActivationManager.getInstance().setDialog(new app.audio.codec.ActivationDialog(frame));
                ActivationManager.getInstance().promptIfFree();
            }
        });
    }

    public void updateProgress(long currentValue, long maxValue) {
        // The maximum is set before the value because the progress model clamps the value into its
        // range. Showing 300 of 600 after a 0-to-100 bar would otherwise stop at 100. The long
        // arguments are narrowed to int.
        progressBar.setMaximum((int) maxValue);
        progressBar.setValue((int) currentValue);
    }

    @Override
    public void onProcessingStateChanged(ControllerState state) {

        // STOPPING disables the start button so no second stop is sent. STOPPED clears the
        // processing flag, refreshes progress and unlocks the controls.
        switch (state) {
            case STOPPING:
                startButton.setEnabled(false);
                break;
            case STOPPED:
                processing = false;
                updateProgressFromTable();
                setControlsEnabled(true);
                break;
            default:
                break;
        }

        // The state is recorded after the switch. onStartStopClicked branches on it, and the
        // start button's text comes from the state's label, so one button serves every transition.
        this.processingState = state;
        startButton.setText(state.getLabel());
        // Pause is usable only while the run is RUNNING.
        pauseButton.setEnabled(state == ControllerState.RUNNING);

        // Progress is recomputed on every state change; for STOPPED this repeats the call inside
        // the switch.
        updateProgressFromTable();
    }

    public void updateProgressFromTable() {
        // Each row adds 200 to the maximum and its getTotalProgressValue to the current value.
        // Rows at 200, 100 and 0 give 300 of 600, a half-full bar; an empty table shows 0 of 100.
        if (trackTableModel.getRowCount() > 0) {
            int current = 0, max = 0;
            for (int i = 0; i < trackTableModel.getRowCount(); i++) {
                current += trackTableModel.getItem(i).getTotalProgressValue();
                max += 200;
            }
            updateProgress(current, max);
        } else {
            updateProgress(0, 100);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Each model change refreshes the bar from the rows.
        updateProgressFromTable();
        // The drop hint shows only while the queue is empty; otherwise the table under it in the
        // overlay is visible.
        dragAndDropPanel.setVisible(trackTableModel.getRowCount() == 0);
    }

    /**
     * Deletes depth first, emptying subdirectories before the directory itself. The return value
     * only reports whether the outermost delete succeeded.
     */
    private boolean deleteRecursively(File directory) {

        if(directory.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read. The loop
            // is then skipped and only the final delete runs.
            File[] files = directory.listFiles();

            if(null != files){
                for(File file: files) {
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    }
                    else {
                        // The results of deleting single files are not checked. A file that stays
                        // makes its directory's delete return false.
                        file.delete();
                    }
                }
            }
        }

        // Also runs when the directory does not exist, in which case File.delete returns false.
        return directory.delete();
    }

}
