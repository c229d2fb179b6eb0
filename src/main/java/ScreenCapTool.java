/*
 * Captures a chosen rectangle of the desktop to timestamped PNG files and shows the latest capture
 * as a preview. It also keeps named regions as templates in a properties file and can capture on a
 * repeating timer. MainFrame holds the current region in screen coordinates. RegionSelectorDialog
 * and SelectorPanel turn a mouse drag on a see-through overlay into such a region, by adding the
 * overlay's screen origin to panel-local points. Template actions always read the file first, then
 * change the entries, write them back and rebuild the combo box. The help dialog starts its
 * SpacePanel animation timer when the window opens and stops it when the window closes.
 */
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Holds the entry point, the nested UI classes and the shared helpers for the "x,y,width,height"
 * text form used by the region field and the template file.
 */
public class ScreenCapTool {
    public static void main(String[] args) {
        // The window is built on the event dispatch thread. If the system look and feel cannot be
        // set, the exception is ignored and the default look and feel stays.
        SwingUtilities.invokeLater(() -> {
            try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception ignored) {}
            new MainFrame().setVisible(true);
        });
    }

    /**
     * Main window that owns all user-visible state: the current region, the output folder text,
     * the template list and the auto-capture timer. Every action runs on the event dispatch
     * thread, so these fields are read and written without locking.
     */
    static class MainFrame extends JFrame {
        private final JTextField urlField = new JTextField();
        private final JTextField regionField = new JTextField();
        private final JComboBox<String> templateCombo = new JComboBox<>();
        private final JLabel previewLabel = new JLabel("No capture yet", SwingConstants.CENTER);
        private final JLabel statusLabel = new JLabel("Ready");
        private final JTextField outputField = new JTextField();
        private final JCheckBox autoCheck = new JCheckBox("Auto-capture");
        /**
         * Interval in seconds: default 10, range 1 to 3600, step 1. It is read only at the moment
         * auto-capture is switched on.
         */
        private final JSpinner autoEverySec = new JSpinner(new SpinnerNumberModel(10, 1, 3600, 1));
        private final JCheckBox fullScreenDefault = new JCheckBox("Full screen (all monitors)");

        /**
         * Region in virtual-desktop screen coordinates, so x or y can be negative for monitors
         * left of or above the primary one. Null means no region, and capture, save-template and
         * auto-capture then refuse to run. It is assigned only in setRegion, which keeps
         * regionField in step.
         */
        private Rectangle currentRegion = null;
        /**
         * Non-null only while auto-capture is on; toggleAuto creates it when switching on and
         * clears it when switching off.
         */
        private Timer autoTimer;

        private final File appDir;
        private final File templateStore;

        MainFrame() {
            super("Screen Cap ^_^* shot Tool _ v.1.0");
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            setMinimumSize(new Dimension(920, 650));
            setLocationByPlatform(true);

            // appDir must be resolved before templateStore, because the template file lives inside
            // that folder.
            appDir = resolveAppDir();
            templateStore = new File(appDir, "templates.properties");

            var root = new JPanel(new BorderLayout(12, 12));
            root.setBorder(new EmptyBorder(12, 12, 12, 12));
            setContentPane(root);

            var top = new JPanel(new GridBagLayout());
            root.add(top, BorderLayout.NORTH);

            // One constraints object is reused for every cell. GridBagLayout copies the
            // constraints when a component is added, so changing g afterwards does not move cells
            // that were already added.
            var g = new GridBagConstraints();
            g.insets = new Insets(4, 4, 4, 4);
            g.fill = GridBagConstraints.HORIZONTAL;

            int row = 0;

            // URL
            g.gridx = 0; g.gridy = row; g.weightx = 0;
            top.add(new JLabel("URL"), g);

            g.gridx = 1; g.gridy = row; g.weightx = 1;
            top.add(urlField, g);

            var openBtn = new JButton("Open");
            openBtn.addActionListener(e -> openUrl());
            g.gridx = 2; g.gridy = row; g.weightx = 0;
            top.add(openBtn, g);

            var copyBtn = new JButton("Copy");
            copyBtn.setToolTipText("Copy URL to clipboard");
            // The URL is trimmed before copying; an empty field puts an empty string on the
            // clipboard.
            copyBtn.addActionListener(e -> copyToClipboard(urlField.getText().trim()));
            g.gridx = 3; g.gridy = row;
            top.add(copyBtn, g);

            row++;

            // Region
            g.gridx = 0; g.gridy = row; g.weightx = 0;
            top.add(new JLabel("Region"), g);

            // The region field is read-only; its text changes only through setRegion.
            regionField.setEditable(false);
            regionField.setToolTipText("x,y,width,height");
            g.gridx = 1; g.gridy = row; g.weightx = 1;
            top.add(regionField, g);

            var selectBtn = new JButton("Select area (F8)");
            selectBtn.addActionListener(e -> selectArea());
            g.gridx = 2; g.gridy = row; g.weightx = 0;
            top.add(selectBtn, g);

            var captureBtn = new JButton("Capture (F9)");
            captureBtn.addActionListener(e -> capture(false));
            g.gridx = 3; g.gridy = row;
            top.add(captureBtn, g);

            row++;

            // Templates
            g.gridx = 0; g.gridy = row; g.weightx = 0;
            top.add(new JLabel("Templates"), g);

            g.gridx = 1; g.gridy = row; g.weightx = 1;
            top.add(templateCombo, g);

            var loadBtn = new JButton("Load");
            loadBtn.addActionListener(e -> loadTemplate());
            g.gridx = 2; g.gridy = row; g.weightx = 0;
            top.add(loadBtn, g);

            var saveTplBtn = new JButton("Save template (Ctrl+S)");
            saveTplBtn.addActionListener(e -> saveTemplate());
            g.gridx = 3; g.gridy = row;
            top.add(saveTplBtn, g);

            row++;

            // Output
            g.gridx = 0; g.gridy = row; g.weightx = 0;
            top.add(new JLabel("Output"), g);

            outputField.setEditable(false);
            // The default folder is only named here. It is created by ensureDir on the first
            // capture or when "Open folder" is used.
            outputField.setText(defaultOutputDir().getAbsolutePath());
            g.gridx = 1; g.gridy = row; g.weightx = 1;
            top.add(outputField, g);

            var chooseOut = new JButton("Choose…");
            chooseOut.addActionListener(e -> chooseOutputDir());
            g.gridx = 2; g.gridy = row; g.weightx = 0;
            top.add(chooseOut, g);

            var openFolderBtn = new JButton("Open folder");
            openFolderBtn.addActionListener(e -> openFolder(new File(outputField.getText())));
            g.gridx = 3; g.gridy = row;
            top.add(openFolderBtn, g);

            row++;

            // Options
            var left = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
            fullScreenDefault.setSelected(true);
            // Checking the box resets the region to the union of all monitors. Unchecking it
            // leaves the current region as it is.
            fullScreenDefault.addActionListener(e -> {
                if (fullScreenDefault.isSelected()) {
                    setRegion(ScreenUtil.getVirtualBounds());
                    setStatus("Region set to full screen (all monitors).");
                }
            });
            left.add(fullScreenDefault);

            left.add(autoCheck);
            left.add(new JLabel("every"));
            left.add(autoEverySec);
            left.add(new JLabel("sec"));

            var snapNowBtn = new JButton("Snap now");
            snapNowBtn.addActionListener(e -> capture(false));
            left.add(snapNowBtn);

            // The options row spans columns 1 to 3. gridwidth is set back to 1 afterwards so the
            // shared constraints do not carry the span over.
            g.gridx = 1; g.gridy = row; g.gridwidth = 3; g.weightx = 1;
            top.add(left, g);
            g.gridwidth = 1;

            autoCheck.addActionListener(e -> toggleAuto());

            // Preview
            previewLabel.setOpaque(true);
            previewLabel.setBackground(new Color(245, 245, 245));
            previewLabel.setBorder(BorderFactory.createLineBorder(new Color(210, 210, 210)));
            root.add(previewLabel, BorderLayout.CENTER);

            // Bottom bar
            var bottom = new JPanel(new BorderLayout(8, 8));
            root.add(bottom, BorderLayout.SOUTH);

            var bottomButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
            var delTplBtn = new JButton("Delete template");
            delTplBtn.addActionListener(e -> deleteTemplate());
            bottomButtons.add(delTplBtn);

            var clearRegionBtn = new JButton("Clear region");
            // The checkbox is cleared together with the region, so it no longer shows full screen
            // while no region is set.
            clearRegionBtn.addActionListener(e -> { setRegion(null); fullScreenDefault.setSelected(false); });
            bottomButtons.add(clearRegionBtn);

            var helpBtn = new JButton("Help");
            helpBtn.addActionListener(e -> showHelpAnimated());
            bottomButtons.add(helpBtn);

            bottom.add(bottomButtons, BorderLayout.WEST);

            statusLabel.setBorder(new EmptyBorder(6, 6, 6, 6));
            bottom.add(statusLabel, BorderLayout.CENTER);

            // Startup order: hotkeys, then the settings folder, then the template list, read from
            // disk and empty if the file does not exist yet. Last, the full-screen default region
            // that matches the pre-checked box.
            installShortcuts();
            ensureDir(appDir);
            refreshTemplates();

            setRegion(ScreenUtil.getVirtualBounds());
            setStatus("Default region: full screen (all monitors).");
        }

        /**
         * WHEN_IN_FOCUSED_WINDOW makes the keys fire whichever child component has focus, as long
         * as this window is active.
         */
        private void installShortcuts() {
            JRootPane root = getRootPane();
            InputMap im = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            ActionMap am = root.getActionMap();

            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "select");
            am.put("select", new AbstractAction() { public void actionPerformed(ActionEvent e) { selectArea(); } });

            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), "capture");
            am.put("capture", new AbstractAction() { public void actionPerformed(ActionEvent e) { capture(false); } });

            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK), "saveTpl");
            am.put("saveTpl", new AbstractAction() { public void actionPerformed(ActionEvent e) { saveTemplate(); } });

            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delTpl");
            am.put("delTpl", new AbstractAction() { public void actionPerformed(ActionEvent e) { deleteTemplate(); } });
        }

        private void setStatus(String s) { statusLabel.setText(s); }

        private void openUrl() {
            String url = urlField.getText().trim();
            if (url.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please enter a URL.", "Missing URL", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (!url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
                url = "https://" + url;
                urlField.setText(url);
            }
            // Desktop.browse or the URI constructor can fail, for example on malformed text or
            // with no browser support. Both cases end in the same error dialog.
            try {
                Desktop.getDesktop().browse(new URI(url));
                setStatus("Opened in browser.");
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Could not open URL.\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        private void copyToClipboard(String text) {
            // Null text becomes an empty string. No clipboard owner is registered.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text == null ? "" : text), null);
            setStatus("Copied to clipboard.");
        }

        private void setRegion(Rectangle r) {
            currentRegion = r;
            // A null region clears the field instead of formatting it.
            regionField.setText(r == null ? "" : rectToString(r));
        }

        private void selectArea() {
            try {
                // Picking an area always leaves full-screen mode, even when the selection is later
                // cancelled.
                fullScreenDefault.setSelected(false);
                Rectangle union = ScreenUtil.getVirtualBounds();
                // The overlay covers the union of all monitors and starts by showing the current
                // region. pick() blocks until a mouse release or ESC, because the dialog is
                // application-modal.
                RegionSelectorDialog dlg = new RegionSelectorDialog(this, union, currentRegion);
                Rectangle selected = dlg.pick();
                // A null result means ESC was pressed. The size checks guard against degenerate
                // rectangles, although SelectorPanel clamps width and height to at least 1.
                if (selected != null && selected.width > 0 && selected.height > 0) {
                    setRegion(selected);
                    setStatus("Region selected: " + rectToString(selected));
                } else {
                    setStatus("Selection cancelled.");
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Could not select area.\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Rebuilds the combo box from the template file, with names sorted case-insensitively. A
         * null result means a read error that was already reported; the list is then left as it
         * was instead of being emptied.
         */
        private void refreshTemplates() {
            Properties props = loadTemplates();
            if (props == null) return;
            List<String> names = new ArrayList<>();
            for (Object k : props.keySet()) names.add(String.valueOf(k));
            names.sort(String.CASE_INSENSITIVE_ORDER);

            templateCombo.removeAllItems();
            for (String n : names) templateCombo.addItem(n);
        }

        private void loadTemplate() {
            String name = (String) templateCombo.getSelectedItem();
            if (name == null || name.isBlank()) return;

            Properties props = loadTemplates();
            if (props == null) return;
            // parseRect returns null for a missing key, a malformed value or a width or height
            // that is not positive. All of these are reported as an invalid template.
            Rectangle r = parseRect(props.getProperty(name));
            if (r == null) {
                JOptionPane.showMessageDialog(this, "Template is invalid.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            setRegion(r);
            fullScreenDefault.setSelected(false);
            setStatus("Loaded template: " + name);
        }

        /**
         * Stores the current region under a name the user types. An existing name is overwritten,
         * because property keys are unique. The file is read fresh before writing, and a failed
         * read aborts, so the file is never replaced by an empty set.
         */
        private void saveTemplate() {
            if (currentRegion == null) {
                JOptionPane.showMessageDialog(this, "Select a region first (F8).", "No region", JOptionPane.WARNING_MESSAGE);
                return;
            }
            String name = JOptionPane.showInputDialog(this, "Template name:", "Save template", JOptionPane.QUESTION_MESSAGE);
            if (name == null) return;
            name = name.trim();
            if (name.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Template name cannot be empty.", "Invalid name", JOptionPane.WARNING_MESSAGE);
                return;
            }
            Properties props = loadTemplates();
            if (props == null) return;
            props.setProperty(name, rectToString(currentRegion));
            storeTemplates(props);
            refreshTemplates();
            // Reselects the saved name, because refreshTemplates empties and refills the combo
            // box.
            templateCombo.setSelectedItem(name);
            setStatus("Template saved: " + name);
        }
        /**
         * Removes the selected template after a yes/no confirmation and rewrites the whole file.
         * Removing a name that is not in the file still rewrites the file unchanged.
         */
        private void deleteTemplate() {
            String name = (String) templateCombo.getSelectedItem();
            if (name == null || name.isBlank()) {
                JOptionPane.showMessageDialog(this, "No template selected.", "Delete template",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

            int res = JOptionPane.showConfirmDialog(
                    this,
                    "Delete template \"" + name + "\"?",
                    "Confirm",
                    JOptionPane.YES_NO_OPTION);

            if (res != JOptionPane.YES_OPTION)
                return;

            Properties props = loadTemplates();
            if (props == null) return;
            props.remove(name);
            storeTemplates(props);
            refreshTemplates();
            setStatus("Template deleted.");
        }

        private void chooseOutputDir() {
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setDialogTitle("Choose output folder");
            // The chooser opens at the current output folder. If that path does not exist,
            // JFileChooser falls back to its own default folder.
            fc.setCurrentDirectory(new File(outputField.getText()));
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File dir = fc.getSelectedFile();
                outputField.setText(dir.getAbsolutePath());
                setStatus("Output folder set.");
            }
        }

        /**
         * Creates the folder if it is missing, so opening a folder that has never been used still
         * works.
         */
        private void openFolder(File dir) {
            try {
                ensureDir(dir);
                Desktop.getDesktop().open(dir);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Could not open folder.\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        private void toggleAuto() {
            if (autoCheck.isSelected()) {
                if (currentRegion == null) {
                    autoCheck.setSelected(false);
                    JOptionPane.showMessageDialog(this, "No region selected.", "No region", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Example: 10 seconds gives a 10000 ms repeating timer. Changing the spinner later
                // has no effect until auto-capture is switched off and on again.
                int sec = (Integer) autoEverySec.getValue();
                // The timer fires on the event dispatch thread. capture(true) stays silent if the
                // region has been cleared meanwhile, so no dialog appears on every tick.
                autoTimer = new Timer(sec * 1000, e -> capture(true));
                autoTimer.setRepeats(true);
                autoTimer.start();
                setStatus("Auto-capture enabled (" + sec + "s).");
            } else {
                if (autoTimer != null) autoTimer.stop();
                autoTimer = null;
                setStatus("Auto-capture disabled.");
            }
        }

        /**
         * Saves one PNG of the current region into the output folder and shows it as the preview.
         * silentNoRegion suppresses only the missing-region dialog; error dialogs always appear.
         */
        private void capture(boolean silentNoRegion) {
            if (currentRegion == null) {
                if (!silentNoRegion) JOptionPane.showMessageDialog(this, "No region selected.", "No region", JOptionPane.WARNING_MESSAGE);
                return;
            }
            try {
                File dir = new File(outputField.getText());
                ensureDir(dir);

                // File names have one-second resolution. A name that is already taken gets a
                // _2, _3, ... suffix, so a later capture never replaces an earlier file.
                String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File out = new File(dir, "capture_" + ts + ".png");
                for (int i = 2; out.exists(); i++) out = new File(dir, "capture_" + ts + "_" + i + ".png");

                // Robot works in the same virtual-desktop coordinates as currentRegion. Creating
                // it can fail, for example without a display, and that lands in the generic error
                // dialog.
                Robot robot = new Robot();
                BufferedImage image = robot.createScreenCapture(currentRegion);
                ImageIO.write(image, "png", out);

                // The preview is updated only after ImageIO.write has returned, so a failed write
                // leaves the previous preview in place.
                updatePreview(image, out.getName());
                setStatus("Saved: " + out.getAbsolutePath());
            } catch (SecurityException sx) {
                JOptionPane.showMessageDialog(this, "Screen capture permission denied by the OS.\n\n" + sx.getMessage(),
                        "Permission error", JOptionPane.ERROR_MESSAGE);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Capture failed.\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        private void updatePreview(BufferedImage img, String name) {
            if (img == null) return;
            // Scales to the label's current size, at least 300 by 200. Example: a label not yet
            // laid out, with size 0 by 0, gives a 300 by 200 image.
            Image scaled = img.getScaledInstance(Math.max(300, previewLabel.getWidth()), Math.max(200, previewLabel.getHeight()), Image.SCALE_SMOOTH);
            previewLabel.setText("");
            previewLabel.setIcon(new ImageIcon(scaled));
            previewLabel.setToolTipText(name);
        }

        private void showHelpAnimated() {
            // Plain text; SpacePanel escapes it and turns line breaks into HTML breaks. The
            // website and donate lines must match the exact strings SpacePanel searches for,
            // otherwise they stay plain text instead of links.
            String help =
                    "Workflow:\n" +
                    "1) Open the URL in your browser and log in.\n" +
                    "2) (Optional) Press F8 and drag to select a region.\n" +
                    "3) Press F9 to capture to PNG.\n" +
                    "4) Ctrl+S saves the region as a named template.\n\n" +
                    "Default on startup:\n" +
                    "- Full screen (all monitors) is active.\n\n" +
                    "Selection overlay:\n" +
                    "- You can see the page behind the overlay.\n" +
                    "- Drag with the left mouse button.\n" +
                    "- Release to confirm.\n" +
                    "- ESC cancels.\n\n" +
                    "Hotkeys:\n" +
                    "- F8: Select area\n" +
                    "- F9: Capture\n" +
                    "- Ctrl+S: Save template\n" +
                    "- Delete: Delete selected template\n"+
                    "\n\nScreenCap ^_^* is a free tool that anyone can use to capture screenshots quickly and easily. It’s made for everyone who wants a simple, reliable way to take screenshots—no subscriptions, no paywalls, no unnecessary complexity. Just open it, choose what you want to capture (full page, a selected area, or a saved template), and create clean screenshots whenever you need them.\n" +
                    "\nWebsite: https://screencap-author.example/screencap-shot-tool\n" +
                    "\nScreenCap is free. If it saves you time, please support its development with a donation. Thank you!\n" +
                    "Donate: https://www.paypal.com/donate/?hosted_button_id=YOUR_BUTTON_ID";

            // The dialog is modal, so this call returns only after the help window is closed.
            new SpaceHelpDialog(this, help).setVisible(true);
        }

        /**
         * Uses a ScreenCapTool folder under APPDATA when that variable is set and not blank;
         * otherwise a hidden .screencap-tool folder in the user's home directory.
         */
        private File resolveAppDir() {
            String appData = System.getenv("APPDATA");
            if (appData != null && !appData.isBlank()) return new File(appData, "ScreenCapTool");
            return new File(System.getProperty("user.home"), ".screencap-tool");
        }

        private File defaultOutputDir() {
            String home = System.getProperty("user.home");
            File pictures = new File(home, "Pictures");
            File bilder = new File(home, "Bilder");
            // The first existing folder wins: Pictures, then Bilder, then the home directory
            // itself. The ScreenCaptures subfolder is added in every case.
            File base = pictures.exists() ? pictures : (bilder.exists() ? bilder : new File(home));
            return new File(base, "ScreenCaptures");
        }

        /**
         * Creates missing parent folders as well. The result of mkdirs is not checked, so a
         * failure shows up later when a file is written there.
         */
        private void ensureDir(File dir) { if (dir != null && !dir.exists()) dir.mkdirs(); }

        private Properties loadTemplates() {
            Properties props = new Properties();
            // A missing file yields an empty set. A read or parse error is reported and yields
            // null, so that no caller stores an empty set over the file.
            if (templateStore.exists()) {
                try (InputStream is = new FileInputStream(templateStore)) {
                    // The file is read as UTF-8, the same charset storeTemplates writes with, so
                    // names outside ASCII survive a round trip.
                    props.load(new InputStreamReader(is, StandardCharsets.UTF_8));
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Could not read templates.\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            }
            return props;
        }

        /**
         * Replaces the whole template file with the given set. Properties.store also writes the
         * header comment and a timestamp line. An error is shown but not thrown, so callers go on
         * to refresh the list.
         */
        private void storeTemplates(Properties props) {
            ensureDir(appDir);
            try (OutputStream os = new FileOutputStream(templateStore)) {
                props.store(new OutputStreamWriter(os, StandardCharsets.UTF_8), "Region templates: name=x,y,width,height");
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Could not save templates.\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // ---- Fullscreen translucent overlay (see-through, drag, release) ----
    static class RegionSelectorDialog extends JDialog {
        /**
         * Null until a selection is confirmed; ESC resets it to null.
         */
        private Rectangle selected = null;

        /**
         * A borderless, always-on-top window sized to the union of all monitors. The fully
         * transparent background color together with SelectorPanel being non-opaque lets the
         * desktop show through.
         */
        RegionSelectorDialog(Window owner, Rectangle unionBounds, Rectangle initialSelection) {
            super(owner, ModalityType.APPLICATION_MODAL);
            setUndecorated(true);
            setAlwaysOnTop(true);
            setBounds(unionBounds);
            setBackground(new Color(0, 0, 0, 0));

            SelectorPanel panel = new SelectorPanel(unionBounds, initialSelection);
            setContentPane(panel);

            InputMap im = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            ActionMap am = panel.getActionMap();
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
            am.put("cancel", new AbstractAction() {
                public void actionPerformed(ActionEvent e) { selected = null; dispose(); }
            });

            // Confirming stores the rectangle and then disposes the window, which ends the modal
            // setVisible call inside pick().
            panel.setOnConfirm(rect -> { selected = rect; dispose(); });

            addWindowListener(new WindowAdapter() {
                // Focus goes to the panel once the window is shown, so ESC works without a click
                // first.
                public void windowOpened(WindowEvent e) { panel.requestFocusInWindow(); }
            });
        }

        /**
         * setVisible(true) blocks here because the dialog is application-modal. The field holds
         * the result once the window is disposed.
         */
        Rectangle pick() { setVisible(true); return selected; }
    }

    /**
     * Transparent drag surface that tracks one rectangle and reports it through the callback when
     * the mouse is released. Points arrive in panel-local coordinates. The panel's top-left sits
     * at unionBounds.x, unionBounds.y on screen, so adding that origin gives screen coordinates.
     */
    static class SelectorPanel extends JComponent {
        interface ConfirmCallback { void confirm(Rectangle rectScreen); }

        /**
         * Screen position and size of the overlay; its origin converts between panel and screen
         * coordinates in both directions.
         */
        private final Rectangle unionBounds;
        private Rectangle selection;
        /**
         * Drag anchor and current point, both panel-local; null until the first press.
         */
        private Point start, cur;
        private ConfirmCallback cb;

        SelectorPanel(Rectangle unionBounds, Rectangle initialSelection) {
            this.unionBounds = unionBounds;
            // A copy of the caller's region is shown until a new press replaces it.
            this.selection = (initialSelection == null) ? null : new Rectangle(initialSelection);

            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            setFocusable(true);
            setOpaque(false);

            MouseAdapter ma = new MouseAdapter() {
                // Any mouse button starts a selection. start and cur are equal at this point,
                // which gives a 1 by 1 selection.
                public void mousePressed(MouseEvent e) {
                    start = e.getPoint();
                    cur = e.getPoint();
                    updateSelection();
                    repaint();
                }
                public void mouseDragged(MouseEvent e) {
                    cur = e.getPoint();
                    updateSelection();
                    repaint();
                }
                public void mouseReleased(MouseEvent e) {
                    cur = e.getPoint();
                    updateSelection();
                    repaint();
                    // Every release confirms, even one without a drag, which gives a 1 by 1 region
                    // at the click point.
                    if (cb != null) cb.confirm(selection);
                }
            };
            addMouseListener(ma);
            addMouseMotionListener(ma);
        }

        void setOnConfirm(ConfirmCallback cb) { this.cb = cb; }

        /**
         * Builds the normalized screen rectangle from start and cur, whichever way the drag went.
         * Example: with unionBounds at (-1920, 0), a drag from (300, 200) to (100, 50) gives
         * x1=100, y1=50, x2=300, y2=200, and so a screen rectangle at (-1820, 50) of size 200 by
         * 150.
         */
        private void updateSelection() {
            if (start == null || cur == null) return;
            int x1 = Math.min(start.x, cur.x);
            int y1 = Math.min(start.y, cur.y);
            int x2 = Math.max(start.x, cur.x);
            int y2 = Math.max(start.y, cur.y);

            int sx = unionBounds.x + x1;
            int sy = unionBounds.y + y1;

            // Width and height are at least 1, so a click without movement still yields a usable
            // rectangle.
            int w = Math.max(1, x2 - x1);
            int h = Math.max(1, y2 - y1);

            selection = new Rectangle(sx, sy, w, h);
        }

        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                // Clearing to full transparency first keeps the translucent black from building up
                // over repeated repaints.
                g2.setComposite(AlphaComposite.Clear);
                g2.fillRect(0, 0, getWidth(), getHeight());

                // A 28 percent black wash dims the desktop while still letting it show through.
                g2.setComposite(AlphaComposite.SrcOver.derive(0.28f));
                g2.setColor(Color.BLACK);
                g2.fillRect(0, 0, getWidth(), getHeight());

                g2.setComposite(AlphaComposite.SrcOver);

                String help = "Drag to select area. Release to confirm. ESC cancels.";
                g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 16f));
                FontMetrics fm = g2.getFontMetrics();
                int tw = fm.stringWidth(help);
                int th = fm.getHeight();
                int pad = 12;

                int boxW = tw + pad * 2;
                int boxH = th + 16;
                // The help box is centered horizontally and placed 18 pixels from the top.
                int boxX = (getWidth() - boxW) / 2;
                int boxY = 18;

                g2.setColor(new Color(0, 0, 0, 200));
                g2.fillRoundRect(boxX, boxY, boxW, boxH, 14, 14);
                g2.setColor(Color.WHITE);
                g2.drawString(help, boxX + pad, boxY + boxH - 10);

                if (selection != null && selection.width > 0 && selection.height > 0) {
                    // Converts the stored screen rectangle back to panel-local coordinates for
                    // drawing.
                    Rectangle local = new Rectangle(
                            selection.x - unionBounds.x,
                            selection.y - unionBounds.y,
                            selection.width,
                            selection.height
                    );

                    // A faint white fill marks the selected area, with a red 2-pixel outline drawn
                    // on top.
                    g2.setComposite(AlphaComposite.SrcOver.derive(0.14f));
                    g2.setColor(Color.WHITE);
                    g2.fillRect(local.x, local.y, local.width, local.height);

                    g2.setComposite(AlphaComposite.SrcOver);
                    g2.setStroke(new BasicStroke(2f));
                    g2.setColor(new Color(255, 80, 80, 235));
                    g2.drawRect(local.x, local.y, local.width, local.height);

                    String txt = "x=" + selection.x + " y=" + selection.y + " w=" + selection.width + " h=" + selection.height;
                    g2.setFont(g2.getFont().deriveFont(Font.BOLD, 14f));
                    FontMetrics fm2 = g2.getFontMetrics();
                    int tw2 = fm2.stringWidth(txt);
                    int th2 = fm2.getHeight();

                    int p2 = 8;
                    // The coordinate label is kept at least 10 pixels from the left edge and at
                    // least 60 pixels from the top, below the strip where the help box is drawn.
                    int bx = Math.max(10, local.x);
                    int by = Math.max(60, local.y);

                    g2.setColor(new Color(0, 0, 0, 200));
                    g2.fillRoundRect(bx, by - th2 - p2, tw2 + p2 * 2, th2 + p2, 10, 10);
                    g2.setColor(Color.WHITE);
                    g2.drawString(txt, bx + p2, by - p2);
                }
            } finally {
                g2.dispose();
            }
        }
    }

    // ---- Help dialog with animated space background (stars + text moving upward) ----
    static class SpaceHelpDialog extends JDialog {
        /**
         * Modal help window. The animation timer is tied to the window: windowOpened starts it and
         * windowClosed stops it. The Close button, ESC and the title-bar close all dispose the
         * window and so all reach windowClosed.
         */
        SpaceHelpDialog(Window owner, String helpText) {
            super(owner, "Help", ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setResizable(false);

            SpacePanel sp = new SpacePanel(helpText);
            setContentPane(sp);

            setSize(new Dimension(560, 380));
            setLocationRelativeTo(owner);

            InputMap im = sp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            ActionMap am = sp.getActionMap();
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
            am.put("close", new AbstractAction() { public void actionPerformed(ActionEvent e) { dispose(); } });

            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) { sp.start(); }
                public void windowClosed(WindowEvent e) { sp.stop(); }
            });
        }
    }
 // ---- Space animation panel (stars + text scrolling upward with a gentle sway) ----
    static class SpacePanel extends JPanel {

        // Star object (position, velocity)
        private static class Star {
            /**
             * Position and velocity in pixels and pixels per tick; size is the dot diameter and
             * alpha its opacity.
             */
            float x, y, vx, vy, size, alpha;

            /**
             * Respawns a star near the panel center, within a box 15 percent of the panel size. It
             * moves in a random direction at 0.6 to 3.4 pixels per tick, with size 1 to 3 and
             * alpha 0.35 to 1. Example for 560 by 380: x lies in 280 ± 42 and y in 190 ± 28.5.
             */
            void reset(int w, int h, Random rnd) {
                float cx = w / 2f;
                float cy = h / 2f;

                x = cx + (rnd.nextFloat() - 0.5f) * (w * 0.15f);
                y = cy + (rnd.nextFloat() - 0.5f) * (h * 0.15f);

                float ang = (float) (rnd.nextFloat() * Math.PI * 2);
                float spd = 0.6f + rnd.nextFloat() * 2.8f;

                vx = (float) Math.cos(ang) * spd;
                vy = (float) Math.sin(ang) * spd;

                size  = 1f + rnd.nextFloat() * 2f;
                alpha = 0.35f + rnd.nextFloat() * 0.65f;
            }
        }

        /**
         * One generator is shared by all stars for every respawn.
         */
        private final Random rnd = new Random();
        /**
         * Each star is created in the constructor but stays at the origin with zero speed until
         * start() resets it.
         */
        private final Star[] stars = new Star[220];
        private Timer timer;

        private final JEditorPane html;
        /**
         * Preferred size of the HTML view at the current text width. Its height decides where the
         * scrolling stops.
         */
        private Dimension htmlPref = new Dimension(520, 600);

        /**
         * Top edge of the text in panel coordinates. 1000 keeps it off-screen until start() places
         * it just below the bottom.
         */
        private float textY;
        private float shakePhase = 0f;   // Phase for horizontal shake
        /**
         * Becomes true once the text bottom reaches the stop line; after that textY no longer
         * changes.
         */
        private boolean finished = false;

        SpacePanel(String helpText) {
            setOpaque(true);
            setBackground(Color.BLACK);
            setFocusable(true);
            // With no layout manager, the Close button and the HTML view are placed by hand in the
            // resize handler and in positionHtml.
            setLayout(null);

            // Init stars
            for (int i = 0; i < stars.length; i++) {
                stars[i] = new Star();
            }

            // Close button
            JButton close = new JButton("Close");
            // Disposing the ancestor window fires windowClosed, which stops the timer.
            close.addActionListener(e ->
                    SwingUtilities.getWindowAncestor(SpacePanel.this).dispose());
            add(close);

            // HTML help text (links supported)
            html = new JEditorPane();
            html.setContentType("text/html");
            html.setEditable(false);
            html.setOpaque(false);
            html.setBorder(null);

            // Use the component's font and colors for the HTML text
            html.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);

            // escape plain text to HTML-safe, then convert simple URL to a link
            String safe = escapeHtml(helpText).replace("\r\n", "\n");
            String url = "https://screencap-author.example/screencap-shot-tool";
            String linked = safe.replace(url, "<a href=\"" + url + "\">" + url + "</a>");
            String donateUrl = "https://www.paypal.com/donate/?hosted_button_id=YOUR_BUTTON_ID";
            // The donate line is replaced before newlines become break tags, so "Donate: " and its
            // URL are still on one line when the match is made.
            String htmlPage = "<html><head><style>"
                    + "body{color:#ffffff;font-family:Segoe UI,Arial,sans-serif;font-size:15px;line-height:1.35;margin:0;padding:0;}"
                    + "a{color:#9fd4ff;text-decoration:underline;}"
                    + ".donateBtn{display:inline-block;margin-top:6px;padding:10px 14px;border-radius:10px;"
                    + "background:rgba(160,210,255,0.18);border:1px solid rgba(160,210,255,0.55);"
                    + "color:#ffffff;text-decoration:none;font-weight:700;}"
                    + ".donateBtn:hover{background:rgba(160,210,255,0.28);}"
                    + "</style></head><body>"
                    + linked
                        .replace("Donate: " + donateUrl,
                                "Donate: <a class=\"donateBtn\" href=\"" + donateUrl + "\">Donate</a>")
                        .replace("\n", "<br>")
                    + "</body></html>";
            html.setText(htmlPage);

            html.addHyperlinkListener(new HyperlinkListener() {
                @Override public void hyperlinkUpdate(HyperlinkEvent e) {
                    // Only clicks (ACTIVATED) open the browser. Failures such as no desktop
                    // support are ignored silently.
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        try {
                            Desktop.getDesktop().browse(e.getURL().toURI());
                        } catch (Exception ignored) {}
                    }
                }
            });

            add(html);

            addComponentListener(new ComponentAdapter() {
                // Keeps the Close button 12 pixels from the right and 16 from the bottom. Setting
                // the text width first with a tiny height makes the editor pane report the
                // preferred height for that width. Example: width 560 gives a text width of 520.
                public void componentResized(ComponentEvent e) {
                    int w = getWidth(), h = getHeight();
                    close.setBounds(w - 92, h - 44, 80, 28);

                    int textW = Math.max(300, w - 40);
                    html.setSize(textW, 10);
                    htmlPref = html.getPreferredSize();
                    html.setSize(textW, htmlPref.height);

                    // While the text is still scrolling, it is pulled up to at most 30 pixels
                    // below the new bottom edge, so a smaller window does not delay its arrival.
                    if (!finished) textY = Math.min(textY, h + 30);
                    positionHtml();
                }
            });

            // Initial sizes
            close.setBounds(468, 336, 80, 28);
            html.setBounds(20, 9999, 520, 10); // temporarily far away

            textY = 1000f;
        }

        /**
         * Runs when the window opens, so the real panel size is normally known here; the max(1)
         * guards against a size of zero. It respawns every star, measures the text, places it 30
         * pixels below the bottom and restarts a 16 ms timer. A timer that is still running is
         * stopped first, so no two run at once.
         */
        void start() {
            int w = Math.max(1, getWidth());
            int h = Math.max(1, getHeight());

            for (Star s : stars) s.reset(w, h, rnd);

            int textW = Math.max(300, w - 40);
            html.setSize(textW, 10);
            htmlPref = html.getPreferredSize();
            html.setSize(textW, htmlPref.height);

            textY = h + 30;
            finished = false;

            if (timer != null) timer.stop();
            timer = new Timer(16, e -> tick());
            timer.start();

            positionHtml();
        }

        /**
         * Safe to call more than once; the second call finds timer null.
         */
        void stop() { if (timer != null) timer.stop(); timer = null; }

        private void positionHtml() {
            int w = getWidth();
            // The text is 40 pixels narrower than the panel but at least 300 wide, and its left
            // edge sways between 10 and 30 pixels.
            int textW = Math.max(300, w - 40);
            int x = 20;

            // shakePhase is increased every tick() — gentle sine wave creates nice shake
            int shakeOffset = (int) (Math.sin(shakePhase) * 10); // 10px shake, adjustable

            html.setBounds(x + shakeOffset, (int) textY, textW, htmlPref.height);
            html.repaint();
        }

        /**
         * One animation frame, run on the event dispatch thread by the Swing timer. Stars speed up
         * outward in proportion to their distance from the center: a star 100 pixels right of
         * center gains 0.25 pixels per tick on each tick. Stars more than 50 pixels outside the
         * panel are respawned.
         */
        private void tick() {
            int w = getWidth();
            int h = getHeight();
            float cx = w / 2f;
            float cy = h / 2f;

            // Star motion: accelerate outward slightly for animation effect
            for (Star s : stars) {
                float dx = s.x - cx;
                float dy = s.y - cy;
                float accel = 0.0025f;

                s.vx += dx * accel;
                s.vy += dy * accel;

                s.x += s.vx;
                s.y += s.vy;

                // Stars grow by 0.015 pixels per tick, so a 1-pixel star draws 2 pixels wide after
                // about 67 ticks. Alpha rises toward a cap of 1.
                s.size  += 0.015f;
                s.alpha  = Math.min(1f, s.alpha + 0.004f);

                // Recycle stars when they fly off-screen
                if (s.x < -50 || s.x > w + 50 || s.y < -50 || s.y > h + 50) {
                    s.reset(w, h, rnd);
                }
            }

            // Text motion upward like "Star Wars"
            if (!finished) {
                textY -= 0.55f; // Scroll speed (increase/decrease for faster/slower)
                float bottom = textY + htmlPref.height;
                float stopY = h - 62; // Stop just above close button

                if (bottom <= stopY) {
                    // Moves the text back by any overshoot from the last step so its bottom lands
                    // exactly on the stop line.
                    textY += (stopY - bottom);
                    finished = true;
                }
            }

            // Gentle horizontal shake: increase phase and reposition
            shakePhase += 0.03f; // Shake speed (increase/decrease for faster shake)
            positionHtml();
            repaint();
        }

        /**
         * The gradient covers the background that super painted. The HTML child is painted after
         * this method, so the text appears above the stars.
         */
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int w = getWidth(), h = getHeight();

                // Space background gradient
                GradientPaint bg = new GradientPaint(
                        0, 0, new Color(0, 0, 0),
                        0, h, new Color(10, 10, 18)
                );
                g2.setPaint(bg);
                g2.fillRect(0, 0, w, h);

                // Stars with short streaks based on velocity to create warp/flow feel
                for (Star s : stars) {
                    int px = (int) s.x;
                    int py = (int) s.y;
                    int r  = (int) Math.max(1, s.size);

                    // Each streak trails back along the velocity by 2.2 ticks of movement, so
                    // faster stars draw longer lines.
                    int tx = (int) (s.x - s.vx * 2.2f);
                    int ty = (int) (s.y - s.vy * 2.2f);

                    g2.setComposite(AlphaComposite.SrcOver.derive(Math.min(1f, s.alpha)));
                    g2.setColor(Color.WHITE);
                    g2.drawLine(tx, ty, px, py);
                    g2.fillOval(px - r / 2, py - r / 2, r, r);
                }

                // Header text (subtle)
                g2.setComposite(AlphaComposite.SrcOver);
                g2.setFont(getFont().deriveFont(Font.PLAIN, 12f));
                g2.setColor(new Color(255, 255, 255, 160));
                g2.drawString("Screen Cap ^_^* shot Tool _ v.1.0  •  Help", 12, 18);
            } finally {
                g2.dispose();
            }
        }

        /**
         * Replaces &, <, > and double quotes with entities and copies every other character
         * unchanged; null gives an empty string. The extra 64 characters of capacity leave room
         * for the longer entities.
         */
        private static String escapeHtml(String s) {
            if (s == null) return "";
            StringBuilder sb = new StringBuilder(s.length() + 64);
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '&' -> sb.append("&amp;");
                    case '<' -> sb.append("&lt;");
                    case '>' -> sb.append("&gt;");
                    case '"' -> sb.append("&quot;");
                    default -> sb.append(c);
                }
            }
            return sb.toString();
        }
    }

    // ---- Screen utility ----
    static class ScreenUtil {
        /**
         * Returns the smallest rectangle that covers every screen device. Example: monitors at
         * (0,0) 1920 by 1080 and at (1920,0) 1280 by 1024 give (0,0) 3200 by 1080, which includes
         * the uncovered strip below the smaller monitor.
         */
        static Rectangle getVirtualBounds() {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] devices = ge.getScreenDevices();
            Rectangle union = null;
            for (GraphicsDevice d : devices) {
                Rectangle b = d.getDefaultConfiguration().getBounds();
                union = (union == null) ? new Rectangle(b) : union.union(b);
            }
            // With no devices reported, the primary screen size is used at origin 0,0.
            if (union == null) union = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            return union;
        }
    }

    // ---- helpers ----
    static String rectToString(Rectangle r) { return r.x + "," + r.y + "," + r.width + "," + r.height; }

    /**
     * Parses "x,y,width,height" with spaces allowed around each number. Example: " 10, 20 ,300,200
     * " gives (10,20) 300 by 200. "1,2,3", "a,2,3,4" and "10,20,0,5" all give null. Negative x and
     * y are accepted, for monitors left of or above the primary.
     */
    static Rectangle parseRect(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        String[] p = s.split(",");
        if (p.length != 4) return null;
        try {
            int x = Integer.parseInt(p[0].trim());
            int y = Integer.parseInt(p[1].trim());
            int w = Integer.parseInt(p[2].trim());
            int h = Integer.parseInt(p[3].trim());
            if (w <= 0 || h <= 0) return null;
            return new Rectangle(x, y, w, h);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Creates the folder and any missing parents. A path that already exists, file or folder, is
     * left as it is.
     */
    static void ensureDir(File dir) {
        if (dir != null && !dir.exists()) dir.mkdirs();
    }
}
