/*
 * Starts ElementServerStub once per JVM and opens each page through a new AppletHost at that
 * server's local port; until polls a condition every 10 ms, and field reads a private field by
 * reflection for the tests' checks.
 */
import java.awt.Robot;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Opens a page of the code base in AppletHost, served by ElementServerStub, as stubs/start does.
 */
class Hosted
{
	private static ServerSocket server;

	static AppletHost open(String page) throws Exception
	{
		// The static server is shared by every test in the run and never closed.
		if (server == null)
			server = ElementServerStub.start(0, new File("stubs"), new File[] { new File("src/main/web"), new File("examples") });
		AppletHost host = new AppletHost(new URL("http://127.0.0.1:" + server.getLocalPort() + "/" + page));
		// AWT settles the new window (layout, focus) on its own thread before a test acts on it.
		new Robot().waitForIdle();
		return host;
	}

	// Waits for the condition, for at most ten seconds; tells whether it holds.
	static boolean until(BooleanSupplier condition) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		return condition.getAsBoolean();
	}

	static Object field(Object object, String name) throws Exception
	{
		// getDeclaredField looks only in the object's own class, so a field inherited from a
		// superclass is not found.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
