/*
 * Shows a modal dialog that collects a licence id, key and e-mail address, hands them to the
 * ActivationManager on a background thread, and reports the outcome in a status line.
 * initComponents builds and lays out the widgets once. The activate button runs activate, which
 * disables the button until the outcome arrives, and the callback posts the status text back to
 * the event thread. The dialog is hidden rather than disposed, and each setVisible(true) clears
 * the old status and centres the dialog on its owner before showing it.
 */
package app.audio.codec;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The activation dialog: takes the licence id, the licence key ("A-B-C-D-E-F-G") and the e-mail
 * address, asks the {@link ActivationManager} to activate with them and says the outcome.
 */
public class ActivationDialog extends javax.swing.JDialog implements DialogWindow {

    private static final long serialVersionUID = 1L;

    /**
     * Being a field initializer, the bundle is loaded before the constructor body runs, so
     * initComponents can read its labels; a missing bundle or key makes construction fail with a
     * MissingResourceException.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/activation/Bundle");

    public ActivationDialog(java.awt.Frame owner) {
        // The true makes the dialog modal, so while it is shown the owner takes no input until the
        // dialog is hidden.
        super(owner, true);
        initComponents();
    }

    private void initComponents() {
        JLabel introLabel = new JLabel(bundle.getString("ActivationDialog.intro"));
        JLabel idLabel = new JLabel(bundle.getString("ActivationDialog.id"));
        JLabel keyLabel = new JLabel(bundle.getString("ActivationDialog.key"));
        JLabel mailLabel = new JLabel(bundle.getString("ActivationDialog.mail"));
        idField = new JTextField(30);
        keyField = new JTextField(30);
        mailField = new JTextField(30);
        // A single space rather than empty text gives the status label a line's height, so the
        // packed layout keeps room for later messages.
        statusLabel = new JLabel(" ");
        activateButton = new JButton(bundle.getString("ActivationDialog.activate"));
        closeButton = new JButton(bundle.getString("ActivationDialog.close"));

        // The dialog is kept and shown again, so closing the window only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle(bundle.getString("ActivationDialog.title"));
        setResizable(false);

        activateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activate(evt);
            }
        });
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible(false);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(introLabel)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(idLabel)
                                .addComponent(keyLabel)
                                .addComponent(mailLabel))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(idField)
                                .addComponent(keyField)
                                .addComponent(mailField)))
                .addComponent(statusLabel)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(activateButton)
                        .addComponent(closeButton)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(introLabel)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(idLabel)
                        .addComponent(idField))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(keyLabel)
                        .addComponent(keyField))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(mailLabel)
                        .addComponent(mailField))
                .addComponent(statusLabel)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(activateButton)
                        .addComponent(closeButton)));
        // Gives both buttons the same size, whichever label is longer.
        layout.linkSize(activateButton, closeButton);

        // Sizes the dialog to its preferred layout; since resizing is off, this size stays for the
        // dialog's life.
        pack();
    }

    /**
     * Activation asks the licence server and may wait up to a minute, so it runs on its own
     * thread; the outcome is shown back on the event thread.
     */
    private void activate(java.awt.event.ActionEvent evt) {
        // The inputs are read and trimmed here on the event thread, before the worker starts, so
        // later edits to the fields don't change this attempt.
        UserLicense license = new UserLicense(idField.getText().trim(),
                new LicenseKey(keyField.getText().trim()), mailField.getText().trim());
        // Disabled while an attempt runs, so a second click can't start a parallel activation;
        // only a refusal enables it again.
        activateButton.setEnabled(false);
        statusLabel.setText(bundle.getString("ActivationDialog.status.running"));

        // A fresh thread for each click keeps the event thread free while the licence server is
        // asked.
        Thread activation = new Thread(new Runnable() {
            @Override
            public void run() {
                ActivationManager.getInstance().activate(license, new ActivationCallback() {
                    @Override
                    public void onComplete(boolean activated) {
                        // The callback may be called off the event thread, so the Swing updates
                        // are posted to it with invokeLater.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                statusLabel.setText(bundle.getString(activated
                                        ? "ActivationDialog.status.activated" : "ActivationDialog.status.refused"));
                                // After a success there is nothing left to activate.
                                activateButton.setEnabled(!activated);
                            }
                        });
                    }
                });
            }
        });
        activation.start();
    }

    /**
     * Each time the dialog is shown, the last outcome is cleared and the dialog is centred on its
     * owner.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            statusLabel.setText(" ");
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }

    /**
     * Assigned in initComponents, which the constructor calls, so they are set before any listener
     * or setVisible can use them.
     */
    private JTextField idField;
    private JTextField keyField;
    private JTextField mailField;
    private JLabel statusLabel;
    private JButton activateButton;
    private JButton closeButton;
}
