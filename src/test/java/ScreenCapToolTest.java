/*
 * Drives the tool end to end. Each test points user.home at a temporary folder, starts main, finds
 * the MainFrame once it is showing, and then uses it as a user would, through buttons, key
 * bindings and dialogs. Helpers find components by text, tooltip, editability or border. Reads run
 * on the event thread through edt, and waitFor polls until an expected state appears, because
 * clicks and bindings are queued with invokeLater. Results are checked on the window, the
 * clipboard, the captures folder and the templates file under the temporary home. After each test
 * the windows are disposed, so the next test starts with none.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, driven through the window that main builds. Runs under a display (xvfb-run). */
class ScreenCapToolTest {
    /**
     * Gives each test a fresh folder that start uses as user.home, so captures and templates are
     * written there.
     */
    @TempDir File home;
    /**
     * Set by start, and still null if a test fails before the window shows, which close allows
     * for.
     */
    private ScreenCapTool.MainFrame frame;

    // ---- the jobs ----

    @Test void startShowsAllScreensWithFullScreenTicked() throws Exception {
        start();
        // By default the region field holds the joined bounds of all screens, written as
        // x,y,width,height.
        assertEquals(ScreenCapTool.rectToString(ScreenCapTool.ScreenUtil.getVirtualBounds()), region().getText());
        assertTrue(check("Full screen").isSelected());
    }

    @Test void openUrlWarnsWhenEmptyAndAddsHttps() throws Exception {
        start();
        click("Open");
        // An empty URL brings up a warning, and answer presses OK and returns its title and
        // message.
        assertEquals("Missing URL: Please enter a URL.", answer("OptionPane.okButtonText", null));
        edt(() -> { url().setText("example.com"); return null; });
        click("Open");
        waitUntil(() -> "https://example.com".equals(url().getText()));
    }

    @Test void copyPutsUrlOnClipboard() throws Exception {
        start();
        edt(() -> { url().setText("https://example.org/page"); return null; });
        click("Copy");
        waitUntil(() -> "Copied to clipboard.".equals(status()));
        assertEquals("https://example.org/page",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test void selectAreaTakesDragAndEscapeKeepsRegion() throws Exception {
        start();
        // F8 is bound on the root pane and opens the overlay that spans all screens.
        key(KeyEvent.VK_F8, 0);
        ScreenCapTool.RegionSelectorDialog overlay = showing(ScreenCapTool.RegionSelectorDialog.class);
        Rectangle union = ScreenCapTool.ScreenUtil.getVirtualBounds();
        Robot robot = new Robot();
        robot.waitForIdle();
        // waitForIdle and the pause give the overlay time to appear under the pointer before the
        // press.
        Thread.sleep(300);
        robot.mouseMove(union.x + 100, union.y + 120);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Ten steps of 20 by 14 pixels end the drag 200 to the right of and 140 below the start
        // point, so the expected region is start,200,140.
        for (int i = 1; i <= 10; i++) robot.mouseMove(union.x + 100 + i * 20, union.y + 120 + i * 14);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitUntil(() -> !overlay.isShowing());
        String dragged = (union.x + 100) + "," + (union.y + 120) + ",200,140";
        waitUntil(() -> dragged.equals(region().getText()));
        assertFalse(check("Full screen").isSelected());

        click("Select area");
        ScreenCapTool.RegionSelectorDialog again = showing(ScreenCapTool.RegionSelectorDialog.class);
        // Fires the overlay's own Escape binding rather than a real key press.
        binding((JComponent) again.getContentPane(), KeyEvent.VK_ESCAPE, 0);
        waitUntil(() -> "Selection cancelled.".equals(status()));
        // Cancelling leaves the region from the earlier drag as it was.
        assertEquals(dragged, region().getText());
    }

    @Test void captureWritesPngOfRegionAndRefusesWithoutRegion() throws Exception {
        start();
        File out = new File(home, "ScreenCaptures");
        key(KeyEvent.VK_F9, 0);
        // The capture goes to ScreenCaptures under the temporary home; polling is needed because
        // the binding only runs later on the event thread.
        waitUntil(() -> pngs(out).size() == 1);
        File png = pngs(out).get(0);
        // The name is capture_, then a group of eight digits and a group of six, then .png.
        assertTrue(png.getName().matches("capture_\\d{8}_\\d{6}\\.png"), png.getName());
        Rectangle r = ScreenCapTool.parseRect(region().getText());
        var img = ImageIO.read(png);
        assertEquals(r.width, img.getWidth());
        assertEquals(r.height, img.getHeight());
        // A thumbnail label whose tooltip is the file name must carry an icon.
        assertNotNull(edt(() -> find(frame, JLabel.class, l -> png.getName().equals(l.getToolTipText())).getIcon()));
        // Each of three more presses adds its own file, for four in all.
        for (int i = 0; i < 3; i++) key(KeyEvent.VK_F9, 0);
        waitUntil(() -> pngs(out).size() == 4);

        click("Clear region");
        // Once the region is cleared, both buttons must refuse with the same message.
        for (String trigger : new String[] {"Capture", "Snap now"}) {
            click(trigger);
            assertEquals("No region: No region selected.", answer("OptionPane.okButtonText", null));
        }
        // The refused captures wrote nothing.
        assertEquals(4, pngs(out).size());
    }

    @Test void saveTemplateStoresRegionAndRefusesEmptyName() throws Exception {
        start();
        key(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
        // The name is entered with spaces around it, and both the combo box and the file must hold
        // it trimmed, as home.
        assertEquals("Save template: Template name:", answer("OptionPane.okButtonText", " home "));
        waitUntil(() -> "home".equals(combo().getSelectedItem()));
        assertEquals(region().getText(), templates().getProperty("home"));

        click("Save template");
        // The blank name is answered first, and then the error dialog that follows it.
        answer("OptionPane.okButtonText", "  ");
        assertEquals("Invalid name: Template name cannot be empty.", answer("OptionPane.okButtonText", null));
        assertEquals(1, templates().size());

        writeTemplates("home=1,2,3,4\nbad=\\u00\n");
        click("Save template");
        answer("OptionPane.okButtonText", "other");
        assertTrue(answer("OptionPane.okButtonText", null).startsWith("Error: Could not read templates."));
        // The failed save must leave the file byte for byte as it was written.
        assertEquals("home=1,2,3,4\nbad=\\u00\n", Files.readString(templateFile().toPath()));
    }

    @Test void loadTemplateSetsRegionAndRejectsMalformedEntry() throws Exception {
        // The entry broken has only three numbers, so it cannot become a rectangle.
        writeTemplates("area=10,20,300,200\nbroken=1,2,3\n");
        start();
        edt(() -> { combo().setSelectedItem("area"); return null; });
        click("Load");
        waitUntil(() -> "10,20,300,200".equals(region().getText()));
        assertFalse(check("Full screen").isSelected());

        edt(() -> { combo().setSelectedItem("broken"); return null; });
        click("Load");
        assertEquals("Error: Template is invalid.", answer("OptionPane.okButtonText", null));
        // The rejected template leaves the region loaded earlier in place.
        assertEquals("10,20,300,200", region().getText());
    }

    @Test void deleteTemplateAsksAndNoKeepsIt() throws Exception {
        writeTemplates("a=1,1,5,5\nb=2,2,5,5\n");
        start();
        edt(() -> { combo().setSelectedItem("a"); return null; });
        key(KeyEvent.VK_DELETE, 0);
        // The Delete key asks first, and answering No keeps the entry.
        assertEquals("Confirm: Delete template \"a\"?", answer("OptionPane.noButtonText", null));
        assertTrue(templates().containsKey("a"));

        click("Delete template");
        answer("OptionPane.yesButtonText", null);
        waitUntil(() -> "Template deleted.".equals(status()));
        // Only b is left, both in the file and in the combo box.
        assertEquals(Arrays.asList("b"), new ArrayList<>(templates().stringPropertyNames()));
        assertEquals(1, (int) edt(() -> combo().getItemCount()));
    }

    @Test void chooseOutputFolderIsUsedByNextCapture() throws Exception {
        start();
        File dir = new File(home, "picked");
        assertTrue(dir.mkdir());
        click("Choose");
        JDialog chooser = showing(JDialog.class);
        // waitFor lets the chooser's contents appear in the dialog before a folder is set and
        // approved.
        JFileChooser fc = waitFor(() -> find(chooser, JFileChooser.class, c -> true));
        edt(() -> { fc.setSelectedFile(dir); fc.approveSelection(); return null; });
        // The output field shows the chosen folder's absolute path.
        waitUntil(() -> dir.getAbsolutePath().equals(output().getText()));
        key(KeyEvent.VK_F9, 0);
        waitUntil(() -> pngs(dir).size() == 1);
    }

    @Test void openFolderCreatesMissingFolder() throws Exception {
        start();
        File dir = new File(output().getText());
        // The default output folder does not exist yet after start.
        assertFalse(dir.exists());
        click("Open folder");
        waitUntil(dir::isDirectory);
    }

    @Test void fullScreenBoxResetsRegionToAllScreens() throws Exception {
        start();
        String all = region().getText();
        click("Clear region");
        waitUntil(() -> region().getText().isEmpty());
        click("Full screen");
        // Ticking Full screen restores the bounds of all screens that start showed.
        waitUntil(() -> all.equals(region().getText()));
    }

    @Test void autoCaptureRunsOnTimerStopsAndNeedsRegion() throws Exception {
        start();
        File out = new File(home, "ScreenCaptures");
        // The first spinner found is set to 1, so captures come soon after auto-capture is ticked.
        edt(() -> { find(frame, JSpinner.class, s -> true).setValue(1); return null; });
        click("Auto-capture");
        waitUntil(() -> !pngs(out).isEmpty());
        click("Auto-capture");
        waitUntil(() -> "Auto-capture disabled.".equals(status()));
        // Names paired with modification times are compared before and after a 2.5 second wait, so
        // any new or rewritten file would change the list.
        List<String> before = stamps(out);
        Thread.sleep(2500);
        assertEquals(before, stamps(out));

        click("Clear region");
        click("Auto-capture");
        assertEquals("No region: No region selected.", answer("OptionPane.okButtonText", null));
        // After the refusal the box must be unticked again.
        assertFalse(check("Auto-capture").isSelected());
    }

    @Test void clearRegionBlocksCaptureAndTemplateSaving() throws Exception {
        start();
        click("Clear region");
        waitUntil(() -> region().getText().isEmpty());
        assertFalse(check("Full screen").isSelected());
        key(KeyEvent.VK_F9, 0);
        assertEquals("No region: No region selected.", answer("OptionPane.okButtonText", null));
        key(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
        // Saving a template without a region gives a different message from capture, one that
        // names F8.
        assertEquals("No region: Select a region first (F8).", answer("OptionPane.okButtonText", null));
        // The refused capture created no folder and the refused save stored no template.
        assertFalse(new File(home, "ScreenCaptures").exists());
        assertTrue(templates().isEmpty());
    }

    @Test void helpDialogScrollsTextAndClosesOnEscapeOrClose() throws Exception {
        start();
        click("Help");
        ScreenCapTool.SpaceHelpDialog help = showing(ScreenCapTool.SpaceHelpDialog.class);
        JEditorPane text = edt(() -> find(help, JEditorPane.class, c -> true));
        // The help text must contain the F8 line.
        assertTrue(edt(text::getText).contains("F8: Select area"));
        int y = edt(text::getY);
        // The editor's y falls over time, which shows the text scrolling upward.
        waitUntil(() -> text.getY() < y);
        binding((JComponent) help.getContentPane(), KeyEvent.VK_ESCAPE, 0);
        waitUntil(() -> !help.isShowing());

        click("Help");
        ScreenCapTool.SpaceHelpDialog again = showing(ScreenCapTool.SpaceHelpDialog.class);
        // The second dialog is closed with its Close button instead of Escape.
        edt(() -> { find(again, AbstractButton.class, b -> "Close".equals(b.getText())).doClick(); return null; });
        waitUntil(() -> !again.isShowing());
    }

    // ---- helpers ----

    private void start() throws Exception {
        // Set before main, so the tool's output and template paths resolve under the temporary
        // folder.
        System.setProperty("user.home", home.getAbsolutePath());
        ScreenCapTool.main(new String[0]);
        // Waits for the window that main shows, polling on the event thread.
        frame = (ScreenCapTool.MainFrame) waitFor(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof ScreenCapTool.MainFrame && f.isShowing()).findFirst().orElse(null));
    }

    @AfterEach void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Disposes dialogs and overlays first, then the main frame, all on the event thread.
            for (Window w : Window.getWindows()) if (w != frame) w.dispose();
        });
        if (frame != null) SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * The URL field is the first editable text field, the region field is found by its tooltip,
     * and the output field is a read-only field other than the region.
     */
    private JTextField url() { return find(frame, JTextField.class, f -> f.isEditable()); }
    private JTextField region() { return find(frame, JTextField.class, f -> "x,y,width,height".equals(f.getToolTipText())); }
    private JTextField output() { return find(frame, JTextField.class, f -> !f.isEditable() && f != region()); }
    @SuppressWarnings("unchecked")
    private JComboBox<String> combo() { return find(frame, JComboBox.class, c -> true); }
    private JCheckBox check(String prefix) { return find(frame, JCheckBox.class, b -> b.getText().startsWith(prefix)); }
    /**
     * The status line is the label with an EmptyBorder.
     */
    private String status() { return find(frame, JLabel.class, l -> l.getBorder() instanceof EmptyBorder).getText(); }

    private File templateFile() { return new File(home, ".screencap-tool/templates.properties"); }

    private Properties templates() throws Exception {
        Properties p = new Properties();
        // A missing file gives empty Properties, so templates() can be called before any save.
        if (templateFile().exists()) try (var in = new FileInputStream(templateFile())) { p.load(in); }
        return p;
    }

    private void writeTemplates(String text) throws Exception {
        templateFile().getParentFile().mkdirs();
        // The text is written as is in UTF-8, so escapes reach the tool exactly as given, broken
        // ones included.
        try (var w = new OutputStreamWriter(new FileOutputStream(templateFile()), StandardCharsets.UTF_8)) { w.write(text); }
    }

    private static List<File> pngs(File dir) {
        File[] fs = dir.listFiles((d, n) -> n.endsWith(".png"));
        // listFiles returns null for a missing folder, and that is treated as no files.
        return fs == null ? List.of() : Arrays.asList(fs);
    }

    private static List<String> stamps(File dir) {
        List<String> s = new ArrayList<>();
        for (File f : pngs(dir)) s.add(f.getName() + "@" + f.lastModified());
        // Sorting makes the comparison independent of the order listFiles returns.
        s.sort(null);
        return s;
    }

    /** Clicks later on the event thread, so a modal dialog that the click opens doesn't block the test. */
    private void click(String prefix) throws Exception {
        // The button is looked up on the event thread, but clicked later.
        AbstractButton b = edt(() -> find(frame, AbstractButton.class, x -> x.getText().startsWith(prefix)));
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Fires the window's own key binding for the key stroke. */
    private void key(int code, int mods) { binding(frame.getRootPane(), code, mods); }

    private void binding(JComponent c, int code, int mods) {
        // Uses the WHEN_IN_FOCUSED_WINDOW map, so focus does not matter; a missing binding fails
        // the test at once.
        Object name = c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(code, mods));
        assertNotNull(name, "no binding for " + KeyStroke.getKeyStroke(code, mods));
        // The bound action runs later on the event thread with a bare ActionEvent, for the same
        // reason click queues its click.
        SwingUtilities.invokeLater(() -> c.getActionMap().get(name).actionPerformed(new ActionEvent(c, 0, null)));
    }

    /** Waits for a JOptionPane dialog, fills its field if input is given, presses the button and returns "title: message". */
    private String answer(String buttonKey, String input) throws Exception {
        // Takes the first showing dialog that contains a JOptionPane.
        JDialog d = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find(w, JOptionPane.class, p -> true) != null) return (JDialog) w;
            return null;
        });
        String text = edt(() -> {
            JOptionPane pane = find(d, JOptionPane.class, p -> true);
            // The first text field in the dialog is taken as the input field.
            if (input != null) find(d, JTextField.class, f -> true).setText(input);
            // Button text comes from UIManager for the dialog's locale, so the match follows the
            // look and feel's labels.
            String label = UIManager.getString(buttonKey, d.getLocale());
            find(d, AbstractButton.class, b -> label.equals(b.getText())).doClick();
            return d.getTitle() + ": " + pane.getMessage();
        });
        // Waiting for the dialog to close keeps the next step from finding it again.
        waitUntil(() -> !d.isShowing());
        return text;
    }

    private static <T extends Window> T showing(Class<T> type) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            return null;
        });
    }

    /**
     * Searches depth first in component order, returns the first match, and returns null when
     * nothing matches.
     */
    private static <T> T find(Container root, Class<T> type, Predicate<T> m) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && m.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, m);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static <T> T edt(Callable<T> call) throws Exception {
        Object[] box = new Object[1];
        Exception[] err = new Exception[1];
        // A checked exception from the call is kept and rethrown on the test thread unchanged.
        SwingUtilities.invokeAndWait(() -> { try { box[0] = call.call(); } catch (Exception e) { err[0] = e; } });
        if (err[0] != null) throw err[0];
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    private static <T> T waitFor(Callable<T> call) throws Exception {
        // 200 tries 50 ms apart give about ten seconds, plus the time on the event thread, before
        // the test fails.
        for (int i = 0; i < 200; i++) {
            T t = edt(call);
            if (t != null) return t;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static void waitUntil(BooleanSupplier cond) throws Exception {
        // False is turned into null, so waitFor keeps polling until the condition holds.
        waitFor(() -> cond.getAsBoolean() ? Boolean.TRUE : null);
    }
}
