/*
 * Opens tree.html through Hosted and captures standard output, where AppletHost prints showStatus
 * calls. It drives the tree view, the first child of the applet's first child, with synthetic
 * mouse events, and reads its private m_sText and m_visible to list the lines shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

/** The tree-view control from the example page, as stubs/start tree.html runs it. */
public class TreeExampleTest
{
	// The texts of the nodes the view shows, top to bottom.
	private static List<String> lines(Component view) throws Exception
	{
		String[] texts = (String[]) Hosted.field(view, "m_sText");
		List<String> lines = new ArrayList<>();
		for (Object node : (Vector<?>) Hosted.field(view, "m_visible"))
			lines.add(texts[(Integer) node]);
		return lines;
	}

	@Test
	public void theTreeOpensPostsPicksAndShowsToolTips() throws Exception
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		AppletHost host = Hosted.open("tree.html");
		try
		{
			Container view = (Container) ((Container) host.applet.getComponent(0)).getComponent(0);
			// Line height in pixels, used to aim the pointer at the third line.
			int line = (Integer) Hosted.field(view, "m_nLineHeight");
			assertEquals(List.of("Getting started", "Using the word wheel", "Reference"), lines(view));

			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 2, 1, false, MouseEvent.BUTTON1));
			assertEquals(List.of("Getting started", "Installing", "A first page that embeds the word wheel applet",
				"Using the word wheel", "Reference"), lines(view));
			assertTrue(out.toString().contains("showStatus Getting started"));

			Component tip = view.getComponent(0);
			// The third line's text, with its indent, is wider than the view, so moving over it
			// arms the tip, which appears only after its delay.
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0, 60, 2 * line + 2, 0, false));
			assertFalse(tip.isVisible());
			assertTrue(Hosted.until(tip::isVisible));
			assertEquals("A first page that embeds the word wheel applet", ((ToolTip) tip).m_text);

			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 2, 1, false, MouseEvent.BUTTON1));
			assertEquals(3, lines(view).size());
		}
		finally
		{
			// Output is restored and the window disposed even when an assertion fails.
			System.setOut(stdout);
			host.dispose();
		}
	}
}
