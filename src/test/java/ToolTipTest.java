/*
 * Puts a ToolTip in a shown 300x300 frame with no layout, reads its fields and bounds directly,
 * and disposes the frame after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ToolTip's text, wrapping, placement and delay, for a table of contents 100x60 with 15-pixel lines. */
public class ToolTipTest
{
	private Frame frame;
	private ToolTip tip;

	@Before
	public void show()
	{
		frame = new Frame();
		frame.setLayout(null);
		tip = new ToolTip(100, 60, 15, Color.yellow, Color.black);
		frame.add(tip);
		frame.setSize(300, 300);
		// Shown so that getGraphics, which gives null for a component that is not displayable, has
		// fonts to measure with.
		frame.show();
	}

	@After
	public void close()
	{
		frame.dispose();
	}

	@Test
	public void theTildePrefixIsDropped()
	{
		// The text between the two tildes goes, with both tildes and the space after them.
		tip.setText("~ab~ Tip");
		assertEquals("Tip", tip.m_text);
	}

	@Test
	public void longTextWrapsToTheWidth()
	{
		String text = "one two three four five six seven eight nine ten";
		tip.setText(text);
		assertTrue(tip.m_line_count > 1);
		FontMetrics metrics = tip.getGraphics().getFontMetrics();
		String joined = "";
		for (int i = 0; i < tip.m_line_count; i++)
		{
			// Each wrapped line must measure under 93 pixels; the line itself is the failure
			// message.
			assertTrue(tip.m_lines[i], metrics.stringWidth(tip.m_lines[i]) < 93);
			joined += " " + tip.m_lines[i];
		}
		// Joining the lines with single spaces must give back the text, so wrapping neither loses
		// nor splits a word.
		assertEquals(text, joined.trim());
	}

	@Test
	public void aTipThatDoesNotFitShowsLeftAndAboveAfterItsDelay() throws InterruptedException
	{
		// Expected: the tip's right edge at the view's 100 and its bottom at 30, that is 2 * 15,
		// and only after a delay.
		tip.trigger("a short tip", 90, 3);
		assertFalse(tip.isVisible());
		assertTrue(Hosted.until(tip::isVisible));
		assertEquals(100 - tip.getWidth(), tip.getX());
		assertEquals(2 * 15 - tip.getHeight(), tip.getY());
	}
}
