/*
 * Runs URL.openStream on this thread and keeps its stream or the IOException or SecurityException
 * it threw; getData joins the thread, then rethrows that failure or returns the stream.
 */
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens a URL on a thread of its own. getData waits for that thread and returns the stream, or
 * throws what opening it threw.
 */
public class ElementRequest extends Thread
{
	private URL m_url;
	private InputStream m_isData;
	private IOException m_ioException;
	private SecurityException m_securityException;

	public ElementRequest(URL url)
	{
		m_url = url;
	}

	public void run()
	{
		try
		{
			m_isData = m_url.openStream();
		}
		catch (IOException ex)
		{
			m_ioException = ex;
		}
		catch (SecurityException ex)
		{
			m_securityException = ex;
		}
	}

	public InputStream getData() throws IOException
	{
		try
		{
			// join also makes run's writes visible here; called before start it returns at once,
			// and getData then gives null.
			join();
		}
		catch (InterruptedException ex)
		{
			// An interrupt of the waiting thread becomes an InterruptedIOException, while the
			// opening thread keeps running.
			throw new InterruptedIOException();
		}

		if (m_ioException != null)
			throw m_ioException;
		if (m_securityException != null)
			throw m_securityException;
		return m_isData;
	}
}
