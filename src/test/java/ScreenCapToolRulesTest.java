/*
 * Checks, with no window on screen, that region text parses to a rectangle and back again, and
 * that a drag on the selector panel is reported in screen coordinates by adding the union's origin
 * to the panel's local points.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** The rules that the region jobs rest on: template strings and the overlay's coordinates. */
class ScreenCapToolRulesTest {

    @Test void parseRectAcceptsFourIntegersAndRejectsTheRest() {
        assertEquals(new Rectangle(-1920, -5, 800, 600), ScreenCapTool.parseRect(" -1920, -5 ,800,600 "));
        // Each of these must give null: null, blank, zero width, negative height, too few or too
        // many fields, letters, and a decimal.
        for (String bad : new String[] {null, "", "1,2,0,5", "1,2,5,-1", "1,2,3", "1,2,3,4,5", "a,b,c,d", "1.5,2,3,4"})
            assertNull(ScreenCapTool.parseRect(bad), bad);

        Rectangle r = new Rectangle(-1280, 40, 1024, 768);
        assertEquals("-1280,40,1024,768", ScreenCapTool.rectToString(r));
        assertEquals(r, ScreenCapTool.parseRect(ScreenCapTool.rectToString(r)));
    }

    @Test void overlayTurnsLocalDragIntoScreenCoordinates() {
        Rectangle union = new Rectangle(-1920, -200, 3840, 1280);
        ScreenCapTool.SelectorPanel panel = new ScreenCapTool.SelectorPanel(union, null);
        Rectangle[] confirmed = new Rectangle[1];
        panel.setOnConfirm(r -> confirmed[0] = r);

        // Dragged from bottom-right to top-left: the rectangle is still normalised.
        drag(panel, 300, 250, 100, 50);
        // The local drag from 100,50 to 300,250 is shifted by the union origin: -1920+100=-1820
        // and -200+50=-150, giving a 200 by 200 rectangle.
        assertEquals(new Rectangle(-1820, -150, 200, 200), confirmed[0]);

        // A click without a drag gives a 1x1 rectangle.
        drag(panel, 10, 10, 10, 10);
        // The local point 10,10 becomes -1920+10=-1910 and -200+10=-190.
        assertEquals(new Rectangle(-1910, -190, 1, 1), confirmed[0]);
    }

    /**
     * Sends press, drag and release straight to the panel, so its listener runs without a real
     * mouse; only the release has no button mask.
     */
    private static void drag(ScreenCapTool.SelectorPanel p, int x1, int y1, int x2, int y2) {
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.BUTTON1));
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
    }
}
