package app.audio.codec;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
 * Progress dialog of the file loader: one step per file looked at, and a cancel button (or the
 * window's close box) that stops the loader.
 */
public class FileQueue extends javax.swing.JDialog implements ProgressDisplay {

    private static final long serialVersionUID = 1L;

    private final JProgressBar progressBar = new JProgressBar();
    private ItemLoader<?> loader;

    public FileQueue(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(UIManager.getString("ProgressMonitor.progressText"));
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                cancelAction();
            }
        });

        progressBar.setStringPainted(true);
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(evt -> cancelAction());

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(cancelButton, BorderLayout.EAST);
        getContentPane().add(panel);
        setMinimumSize(new java.awt.Dimension(400, 0));
        pack();
        setLocationRelativeTo(null);
    }

    public void setLoader(ItemLoader<?> loader) {
        this.loader = loader;
    }

    private void cancelAction() {
        // The loader hides the dialog when its batch has ended.
        loader.stop();
    }

    // The load tasks report from their thread, so the bar is changed through the event queue.

    @Override
    public void setMaximum(int maximum) {
        EventQueue.invokeLater(() -> progressBar.setMaximum(maximum));
    }

    @Override
    public int getMaximum() {
        return progressBar.getMaximum();
    }

    /**
     * Advances by the given number of files that became items.
     */
    @Override
    public void setValue(int value) {
        setProgressStep(value);
    }

    /**
     * Advances by the given number of entries that became no item.
     */
    @Override
    public void setProgressStep(int value) {
        EventQueue.invokeLater(() -> progressBar.setValue(progressBar.getValue() + value));
    }

    @Override
    public void reset() {
        EventQueue.invokeLater(() -> progressBar.setValue(0));
    }
}
