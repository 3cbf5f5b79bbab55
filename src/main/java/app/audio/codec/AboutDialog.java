/*
 * Shows a fixed-size About dialog with a version line, an HTML about text and a row of buttons,
 * all labelled from one resource bundle. initComponents builds the panes and nested GroupLayouts.
 * The overridden setVisible then decides, each time the dialog is shown, whether the
 * buy-and-activate panel appears, based on the activation manager's state. A VERSION link in the
 * version pane starts a background thread that reads the latest version from a URL and posts the
 * result back to the pane on the event thread. Other links and the buy button open the system
 * browser, while the close, activate and deactivate buttons hide the dialog first.
 */
package app.audio.codec;

import com.ixtavik.audiorepairengine.AudioRepairEngine;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

/**
 * About box whose button row depends on the activation state; its own buttons hide it rather than
 * dispose it, so one instance can be shown again.
 */
public class AboutDialog extends javax.swing.JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Read once per dialog and shared by the constructor, the version-check thread and the link
     * handlers for every format string and for the store link.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/about/Bundle");
    /**
     * Last version-check thread, kept so that another click on the version link does not start a
     * second check while this one is still alive.
     */
    private Thread updateThread;

    /**
     * parent and modal go straight to JDialog; the version text can only be set after
     * initComponents, since the pane does not exist before it runs.
     */
    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // set version
        versionTextPane.setText(String.format(bundle.getString("AboutBox.jTextPaneVersion.check"), AudioRepairEngine.currentVersion.toVersionString(2)));
        // center dialog on screen
        setLocationRelativeTo(null);
    }

    private void initComponents() {

    	// Every component is created before any listener or layout refers to it.
    	mainPanel = new JPanel();
        closeButton = new JButton();
        versionScrollPane = new JScrollPane();
        versionTextPane = new JTextPane();
        aboutScrollPane = new JScrollPane();
        aboutTextPane = new JTextPane();
        buttonPanel = new JPanel();
        deactivationPanel = new JPanel();
        deactivateButton = new JButton();
        activationPanel = new JPanel();
        activateButton = new JButton();
        buyButton = new JButton();

        // The window's close box disposes the dialog, while the close button only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/about/Bundle"); 
        setTitle(bundle.getString("AboutBox.title"));
        // 558 px matches the main horizontal layout: the 16 px left gap, the 528 px about pane and
        // the 14 px right gap, 16 + 528 + 14 = 558.
        setMinimumSize(new java.awt.Dimension(558, 303));
        setResizable(false);

        closeButton.setText(bundle.getString("AboutBox.jButtonClose.text"));
        // Keeps keyboard focus off the button; the other buttons and the about pane are set the
        // same way.
        closeButton.setFocusable(false);
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeAction(evt);
            }
        });

        versionScrollPane.setBorder(null);
        versionScrollPane.setHorizontalScrollBarPolicy(
                javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        versionScrollPane.setVerticalScrollBarPolicy(
                javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        versionTextPane.setEditable(false);
        // Same fixed grey as the about pane.
        versionTextPane.setBackground(new java.awt.Color(240, 240, 240));
        versionTextPane.setBorder(null);
        // Swing delivers hyperlink events only for HTML content in a non-editable pane, which this
        // line and setEditable(false) set up.
        versionTextPane.setContentType("text/html");
        // Clicks here go through checkVersionLink, which tells the VERSION link apart from
        // ordinary URLs.
        versionTextPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                checkVersionLink(evt);
            }
        });
        versionScrollPane.setViewportView(versionTextPane);

        aboutScrollPane.setBorder(null);
        aboutScrollPane.setHorizontalScrollBarPolicy(
                javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        aboutScrollPane.setVerticalScrollBarPolicy(
                javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        aboutTextPane.setEditable(false);
        aboutTextPane.setBackground(new java.awt.Color(240, 240, 240));
        aboutTextPane.setBorder(null);
        aboutTextPane.setContentType("text/html");
        // The about text is set once here; unlike the version pane, it is never changed
        // afterwards.
        aboutTextPane.setText(bundle.getString("AboutBox.jTextAbout.text"));
        aboutTextPane.setFocusable(false);
        aboutTextPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                openLink(evt);
            }
        });
        aboutScrollPane.setViewportView(aboutTextPane);

        // OverlayLayout stacks the deactivation and activation panels on the same area. setVisible
        // shows at most one of them, so the row reads as a single set of buttons.
        buttonPanel.setLayout(new OverlayLayout(buttonPanel));

        deactivateButton.setText(bundle.getString("AboutBox.jButtonDeactivate.text"));
        deactivateButton.setFocusable(false);
        deactivateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Deactivate leads to the activation manager's dialog by way of
                // openActivationDialog.
                openActivationDialog(evt);
            }
        });

        javax.swing.GroupLayout deactivationPanelLayout = new javax.swing.GroupLayout(deactivationPanel);
        deactivationPanel.setLayout(deactivationPanelLayout);
        // Deactivate button is fixed at 118 px, followed by a gap of 121 px that may shrink to 0
        // or grow.
        deactivationPanelLayout.setHorizontalGroup(
            deactivationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(deactivationPanelLayout.createSequentialGroup()
                .addComponent(deactivateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 121, Short.MAX_VALUE))
        );
        // Zero gaps make the panel exactly as tall as the button.
        deactivationPanelLayout.setVerticalGroup(
            deactivationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(deactivationPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(deactivateButton)
                .addGap(0, 0, 0))
        );

        buttonPanel.add(deactivationPanel);

        activateButton.setText(bundle.getString("AboutBox.jButtonActivate.text"));
        activateButton.setFocusable(false);
        activateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activate(evt);
            }
        });

        buyButton.setText(bundle.getString("AboutBox.jButtonBuy.text"));
        buyButton.setFocusable(false);
        buyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openStore(evt);
            }
        });

        javax.swing.GroupLayout activationPanelLayout = new javax.swing.GroupLayout(activationPanel);
        activationPanel.setLayout(activationPanelLayout);
        // Buy button first, then an 18 px gap, then the activate button fixed at 118 px (the same
        // width as deactivate), then the default container gap on the right.
        activationPanelLayout.setHorizontalGroup(
            activationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(activationPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(buyButton)
                .addGap(18, 18, 18)
                .addComponent(activateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap() )
        );
        // Both buttons share a baseline, so their labels line up.
        activationPanelLayout.setVerticalGroup(
            activationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(activationPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(activationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(buyButton)
                    .addComponent(activateButton))
                .addGap(0, 0, 0))
        );

        buttonPanel.add(activationPanel);

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // The about pane sets the width. The version pane and the button row fit within it, and
        // the flexible gap pushes the close button, fixed at 106 px, to the right edge.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(aboutScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)
                    .addComponent(versionScrollPane)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(closeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(14, 14, 14))
        );
        // From top to bottom: a 14 px gap, the version pane fixed at 21 px, the about pane fixed
        // at 215 px, then the close button and button row side by side. TRAILING alignment anchors
        // this column to the bottom of the panel.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(versionScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(aboutScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 215, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(closeButton)
                    .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap() )
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to the preferred layout sizes, bounded below by the minimum size set
        // above.
        pack();
    }

    private void closeAction(java.awt.event.ActionEvent evt) {
        // Hides without disposing, so a later setVisible(true) reuses the same components and
        // re-runs the activation check.
        setVisible(false);
    }

    /**
     * Opens the bundle's store URL in the default browser. If the desktop or its browse action is
     * unsupported, nothing happens; URL and browser exceptions are caught and dropped.
     */
    private void openStore(java.awt.event.ActionEvent evt) {
        try {
            URL url = new URL(bundle.getString("AboutBox.jButtonBuy.storeLink"));
            // Desktop.getDesktop throws when the desktop is unsupported, hence the
            // isDesktopSupported test first.
            Desktop d = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (d != null && d.isSupported(Desktop.Action.BROWSE)) {
                d.browse(url.toURI());
            }
        } catch (URISyntaxException | IOException e) { }
    }

    /**
     * Acts only on ACTIVATED events, so hovering over a link (enter and exit) does nothing. The
     * event's URL is opened like the store link, with failures dropped the same way.
     */
    private void openLink(javax.swing.event.HyperlinkEvent evt) {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            Desktop d = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (d != null && d.isSupported(Desktop.Action.BROWSE)) {
                try {
                    d.browse(evt.getURL().toURI());
                } catch (URISyntaxException | IOException e) { }
            }
        }
    }

    /**
     * Hides the about box before handing over to the engine's activation entry point.
     */
    private void activate(java.awt.event.ActionEvent evt) {
        setVisible(false);
        AudioRepairEngine.showActivation();
    }

    /**
     * Matches on getDescription, the raw href, because a marker such as VERSION is not a full URL.
     * Any other activated link goes to openLink.
     */
    private void checkVersionLink(HyperlinkEvent evt) {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (evt.getDescription().equals("VERSION")) {
                // The checking text appears on every click, even when an earlier check is still
                // running and will overwrite it.
                versionTextPane.setText(String.format(bundle.getString("AboutBox.jTextPaneVersion.checking"), 
                        AudioRepairEngine.currentVersion.toVersionString(2)));
                // A thread starts only if none exists or the last one has finished, so repeated
                // clicks during a slow download share one check.
                if ((updateThread == null) || ((updateThread != null) && (!updateThread.isAlive()))) {
                    updateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only the first line of the remote file, trimmed, is taken as the
                                // latest version.
                                // The system property "audiorepairengine.versionUrl" may point the check elsewhere.
                                URL website = new URL(System.getProperty("audiorepairengine.versionUrl",
                                        "https://www.vendor.example/downloads/AudioRepair-Version.txt"));
                                String versionString;
                                // try-with-resources closes the stream as soon as the first line
                                // has been read.
                                try (BufferedReader reader = new BufferedReader(new InputStreamReader(website.openStream()))) {
                                    versionString = reader.readLine().trim();
                                }
                                // The trimmed string is passed with the regex for a literal dot as
                                // its separator pattern.
                                AppVersion version = new AppVersion(versionString, "\\.", 
                                        new app.audio.codec.FourByteSize());
                                // Only a strictly newer remote version shows the new-version text;
                                // an equal or older one shows the same-version text. The pane is
                                // changed on the event thread.
                                if (AudioRepairEngine.currentVersion.isOlderThan(version)) {
                                    // For example, current 1.2 and remote 1.3 give the new-version
                                    // text with both numbers, while remote 1.2 or 1.1 gives the
                                    // same-version text.
                                    SwingUtilities.invokeLater(() -> versionTextPane.setText(String.format(bundle.getString("AboutBox.jTextPaneVersion.newVersion"), 
                                            AudioRepairEngine.currentVersion.toVersionString(2),
                                            version.toVersionString(2))));
                                } else {
                                    SwingUtilities.invokeLater(() -> versionTextPane.setText(String.format(bundle.getString("AboutBox.jTextPaneVersion.sameVersion"), 
                                            AudioRepairEngine.currentVersion.toVersionString(2))));
                                }
                            } catch (MalformedURLException ex) {
                                // A bad URL, for example from the system property, is logged, and
                                // the pane keeps showing the checking text.
                                Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IOException ex) {
                                // Network or read errors are logged the same way; the thread then
                                // ends, so a later click can start a new check.
                                Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                    updateThread.start();
                }
            } else {
                openLink(evt);
            }
        }
    }

    /**
     * Hides this dialog, then shows the activation manager's dialog from a new thread, so the
     * click handler returns at once instead of waiting on that dialog.
     */
    private void openActivationDialog(java.awt.event.ActionEvent evt) {
    	setVisible(false);

    	Thread activation = new Thread(new Runnable() {
			@Override
			public void run() {
                ActivationManager.getInstance().getDialog().setVisible(true);
			}
		});

    	activation.start();
    }

    /**
     * Re-reads the activation state every time the dialog is shown. The buy-and-activate panel
     * appears only while the state is FREE, and the deactivation panel is hidden each time. Hiding
     * skips all of this and only calls the superclass.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            SlotState systemMode = ActivationManager.getInstance().getState();
            activationPanel.setVisible(systemMode == SlotState.FREE);
            deactivationPanel.setVisible(false);
            // Recentres on every showing, not only at construction.
            setLocationRelativeTo(null);
        }
        // Called last, so panel visibility is settled before the dialog appears.
        super.setVisible(visible);
    }

    /**
     * Component fields are assigned in initComponents and stay null until it has run.
     */
    private JButton activateButton;
    private JButton closeButton;
    private JButton deactivateButton;
    private JButton buyButton;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel activationPanel;
    private JPanel deactivationPanel;
    private JScrollPane aboutScrollPane;
    private JScrollPane versionScrollPane;
    private JTextPane aboutTextPane;
    private JTextPane versionTextPane;

}
