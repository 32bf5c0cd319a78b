/*
 * Opens wordwheel.html and checks Util's helpers on its components. GetApplet finds the applet
 * from the list and from the applet itself but gives null from the frame; GetFrame finds the host
 * frame from the list but gives null from the frame itself. WaitForImage returns once a code-base
 * image has loaded, SetCursor sets the frame's cursor, and Beep prints the BEL character to
 * standard output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import org.junit.Test;

/** Util on the components of WordWheel as its page hosts it. */
public class UtilTest
{
	@Test
	public void helpersFindTheHostsAndWaitForImages() throws Exception
	{
		AppletHost host = Hosted.open("wordwheel.html");
		PrintStream stdout = System.out;
		try
		{
			Component list = host.applet.getComponent(1);
			assertSame(host.applet, Util.GetApplet(list));
			assertSame(host.applet, Util.GetApplet(host.applet));
			assertNull(Util.GetApplet(host));
			assertSame(host, Util.GetFrame(list));
			assertNull(Util.GetFrame(host));

			Image image = host.applet.getImage(host.applet.getCodeBase(), "btn_uparrow.gif");
			Util.WaitForImage(list, image);
			// getWidth would give -1 had the image not yet loaded.
			assertEquals(16, image.getWidth(null));

			Util.SetCursor(Frame.WAIT_CURSOR, list);
			assertEquals(Frame.WAIT_CURSOR, host.getCursorType());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			System.setOut(new PrintStream(out, true));
			Util.Beep();
			assertEquals("\007", out.toString());
		}
		finally
		{
			System.setOut(stdout);
			host.dispose();
		}
	}
}
