/*
 * Redirects standard output and error into byte buffers, then makes one passing assertion, one
 * failing assertion and one trace with debug on or off, and checks what each stream received;
 * restore puts the flag and both streams back after every test so later tests print normally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Test;

public class DebugTest
{
	private final PrintStream stdout = System.out;
	private final PrintStream stderr = System.err;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	private void run(boolean debug)
	{
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		Debug.Initialize(debug, null);
		Debug.Assert(true, "holds");
		Debug.Assert(false, "broken");
		Debug.TraceL1("traced");
	}

	@After
	public void restore()
	{
		Debug.Initialize(false, null);
		System.setOut(stdout);
		System.setErr(stderr);
	}

	@Test
	public void debugOnReportsFailedAssertionsAndTraces()
	{
		run(true);
		// An exact match, so the passing assertion must have written nothing.
		assertEquals("Assertion failed: broken" + System.lineSeparator(), err.toString());
		assertTrue(out.toString().contains("traced"));
	}

	@Test
	public void debugOffIsSilent()
	{
		run(false);
		assertEquals("", err.toString() + out.toString());
	}
}
