/*
 * Starts a loopback ServerSocket on a free port whose daemon thread answers every connection with
 * an HTTP 200 header and the current reply, after recording the request line and skipping the
 * headers, and points an ElementServer's code base at it. The tests check the GET line each paging
 * command builds, the chunk-size rules, and how a missing code base, a reply without a valid error
 * line and a refused connection set the last error and command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ElementServer as a client of a small HTTP listener that records each request line. */
public class ElementServerTest
{
	private ServerSocket listener;
	private Thread accepting;
	/**
	 * The first reply line carries the error number, as aReplyWithoutAnErrorLineIsInvalid shows;
	 * the rest is data read back; volatile because tests change it while the accepting thread
	 * reads it.
	 */
	private volatile String reply = "error 0\nfirst line\n";
	/**
	 * A Vector, since the accepting thread adds to it while the test thread reads it.
	 */
	private final List<String> requests = new Vector<>();
	private final ElementServer server = new ElementServer();

	@Before
	public void listen() throws IOException
	{
		// Port 0 lets the system pick a free port, bound to loopback only.
		listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		accepting = new Thread(() -> {
			while (true)
			{
				try (Socket socket = listener.accept())
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					requests.add(in.readLine());
					// Starts non-empty so the loop runs; it reads up to the blank line that ends
					// the headers, or to the end of the stream.
					for (String header = "-"; header != null && !header.isEmpty(); )
						header = in.readLine();
					// Closing the socket at the end of the try marks the end of the HTTP/1.0 body.
					socket.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + reply).getBytes());
				}
				catch (IOException e)
				{
					// accept throws once close() shuts the listener, and this ends the thread,
					// which aRefusedConnectionIsAnIOError waits for.
					return;
				}
			}
		});
		// A daemon, so a thread left blocked in accept cannot keep the JVM alive.
		accepting.setDaemon(true);
		accepting.start();
		server.SetCodeBase(new URL("http://127.0.0.1:" + listener.getLocalPort() + "/pages/"));
	}

	@After
	public void close() throws IOException
	{
		listener.close();
	}

	@Test
	public void eachCommandSendsItsEscapedParams() throws IOException
	{
		// The expected requests show the server path resolved from the host root, not under
		// /pages/, and without its trailing slash.
		server.SetServer("ext/lookup.dll/");
		// Space, & and % must arrive as %20, %26 and %25 in Q.
		server.SetQuery("a b&c%");
		server.SetChunkSize(7);
		server.SetDomain("d");
		DataInputStream data = server.GotoFirstPage();
		assertEquals("first line", data.readLine());
		assertEquals(ElementServer.SUCCESS, server.GetLastError());
		assertEquals(ElementServer.COMMAND_FIRST, server.GetLastCommand());
		// next and prev send their argument as E right after Q, while seek puts E after N.
		server.GotoNextPage("12");
		server.GotoPreviousPage("5");
		server.GotoLastPage();
		server.Seek("x y");
		assertEquals(ElementServer.COMMAND_SEEK, server.GetLastCommand());
		String q = "Q=a%20b%26c%25";
		// Only the first command's data is read back; the others are checked only through the
		// request lines they sent.
		assertEquals(List.of(
			"GET /ext/lookup.dll?F=element&C=first&" + q + "&N=7&D=d HTTP/1.1",
			"GET /ext/lookup.dll?F=element&C=next&" + q + "&E=12&N=7&D=d HTTP/1.1",
			"GET /ext/lookup.dll?F=element&C=prev&" + q + "&E=5&N=7&D=d HTTP/1.1",
			"GET /ext/lookup.dll?F=element&C=last&" + q + "&N=7&D=d HTTP/1.1",
			"GET /ext/lookup.dll?F=element&C=seek&" + q + "&N=7&E=x%20y&D=d HTTP/1.1"), requests);
	}

	@Test
	public void chunkSizeFallsBackToTheDefaultAndOnlyRises()
	{
		// 0 falls back to DEFAULT_CHUNK_SIZE; SetMinChunkSize replaces the size only with a larger
		// value, so 300 leaves it and 800 replaces it.
		server.SetChunkSize(0);
		assertEquals(ElementServer.DEFAULT_CHUNK_SIZE, server.GetChunkSize());
		server.SetMinChunkSize(300);
		assertEquals(ElementServer.DEFAULT_CHUNK_SIZE, server.GetChunkSize());
		server.SetMinChunkSize(800);
		assertEquals(800, server.GetChunkSize());
	}

	@Test
	public void noCodeBaseGivesAnEmptyStream() throws IOException
	{
		ElementServer unplaced = new ElementServer();
		// With no code base, no request is sent, and the stream is empty rather than null.
		assertNull(unplaced.GotoFirstPage().readLine());
		assertEquals(ElementServer.CODEBASE_ERROR, unplaced.GetLastError());
		assertEquals(ElementServer.COMMAND_NONE, unplaced.GetLastCommand());
	}

	@Test
	public void aReplyWithoutAnErrorLineIsInvalid()
	{
		// Each GotoLastPage opens a new connection, which reads the reply as it stands now.
		reply = "hello\n";
		server.GotoLastPage();
		assertEquals(ElementServer.INVALID_ERROR, server.GetLastError());
		assertEquals(ElementServer.COMMAND_NONE, server.GetLastCommand());
		reply = "error x\n";
		server.GotoLastPage();
		assertEquals(ElementServer.INVALID_ERROR, server.GetLastError());
		reply = "error 7\n";
		server.GotoLastPage();
		// A nonzero error number is kept as given and, like an invalid reply, leaves no last
		// command.
		assertEquals(7, server.GetLastError());
		assertEquals(ElementServer.COMMAND_NONE, server.GetLastCommand());
	}

	@Test
	public void aRefusedConnectionIsAnIOError() throws Exception
	{
		// The port listens until the thread blocked in accept() has left it, and a connection
		// made before then is still accepted and answered.
		listener.close();
		accepting.join();
		// Nothing listens now, so the connection is refused and Seek gives an empty stream with
		// IO_ERROR.
		assertNull(server.Seek("a").readLine());
		assertEquals(ElementServer.IO_ERROR, server.GetLastError());
		assertEquals(ElementServer.COMMAND_NONE, server.GetLastCommand());
	}
}
