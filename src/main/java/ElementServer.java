import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class ElementServer {
	// Error codes
	public static final int SUCCESS  = 0;
	/**
	 * Codes from 1000 up are set by this class when the request itself fails; otherwise
	 * m_nLastError holds the number the server sent.
	 */
	public static final int INVALID_URL  = 1000;
	public static final int INVALID_ERROR  = 1001;
	public static final int IO_ERROR  = 1002;
	public static final int SECURITY_ERROR  = 1003;
	public static final int CODEBASE_ERROR  = 1004;
	
	// Default chunk size
	public static final int DEFAULT_CHUNK_SIZE = 500;
	public static final String DEFAULT_QUERY = "*";
	
	// Commands supported by the Element Server
	public static final String COMMAND_NONE = "";
	public static final String COMMAND_SEEK = "seek";
	public static final String COMMAND_FIRST = "first";
	public static final String COMMAND_LAST = "last";
	public static final String COMMAND_NEXT = "next";
	public static final String COMMAND_PREVIOUS = "prev";

	private final String chunkParam = "chunksize";

	// Who do we call to talk to the Element Server
	private String m_sQuery = DEFAULT_QUERY;
	/**
	 * Default path on the codebase host; SetServer replaces it, keeping a leading slash and no
	 * trailing one.
	 */
	private String m_sServer = "/lpBin20/lpExt.dll";
	private String m_sDomain;
	private int m_nChunkSize = DEFAULT_CHUNK_SIZE;

	private URL m_urlCodeBase;
	private int m_nLastError;
	/**
	 * Characters that Encode always escapes, besides those above 127 or below 0x14; '=' is not
	 * among them, so the name=value split in each parameter survives encoding.
	 */
	private String m_sEncodeChars = "% #&+";

	/**
	 * Reset to COMMAND_NONE by SetQuery when the query changes, and by _MakeConnection whenever a
	 * request ends with a nonzero error.
	 */
	private String m_sLastCommand = COMMAND_NONE;
	
	public DataInputStream GotoFirstPage()
	{
		String[] sParams = new String[3];

		sParams[0] = ("Q=" + m_sQuery);
		sParams[1] = ("N=" + Integer.toString(m_nChunkSize));
		sParams[2] = ("D=");
		
		if (m_sDomain != null)
			sParams[2] += m_sDomain;
		
		// Recorded before the request; _MakeConnection clears it again if the request fails.
		m_sLastCommand = COMMAND_FIRST;
		
		return _MakeConnection(null, COMMAND_FIRST, sParams);
	}

	public String GetLastCommand()
	{
		return m_sLastCommand;
	}

	public void SetDomain(String sDomain)
	{
		m_sDomain = sDomain;
	}
	
	private String Encode(String sName)
	{
        StringBuffer sb = new StringBuffer();
        char[] ca = sName.toCharArray();
        for (int i=0; i < ca.length; i++) {
            // Example: "Q=a b&c" becomes "Q=a%20b%26c"; characters below 0x10 get a leading zero
            // so the escape keeps two hex digits, e.g. 0x0A gives "%0a".
            if(ca[i] > 127 || ca[i] < 0x14 || m_sEncodeChars.indexOf(ca[i]) != -1) {      
				sb.append('%');
				if (ca[i]<0x10)
					sb.append('0');
				sb.append(Integer.toHexString(ca[i]));
            }
            else
				sb.append(ca[i]);
            }
        return sb.toString();
	}
	
	public void SetServer(String sServer)
	{
		if (sServer == null)
			sServer = "";
		
		if (sServer.length() > 0)
		{
			if (sServer.charAt(0) != '/')
				sServer = "/" + sServer;
			
			// Example: "cgi/bin/" becomes "/cgi/bin", so joining it with a path that starts with
			// '/' does not double the slash.
			if (sServer.charAt(sServer.length()-1) == '/')
				sServer = sServer.substring(0, sServer.length()-1);
		}
		
		m_sServer = sServer;
	}

	public void SetMinChunkSize(int nChunkSize)
	{
		// Only ever raises the size: with 500 current, 300 leaves 500 and 800 sets 800; the size
		// stays positive because only larger values are taken.
		if (m_nChunkSize < nChunkSize)
			m_nChunkSize = nChunkSize;
	}
	
	public void SetChunkSize(int nChunkSize)
	{
		// Zero or negative falls back to 500, so N is always positive.
		if (nChunkSize > 0)
			m_nChunkSize = nChunkSize;
		else
			m_nChunkSize = DEFAULT_CHUNK_SIZE;
	}

	public DataInputStream GotoPreviousPage(String sFirstBookmark)
	{
		String[] sParams = new String[4];
		
		// A null bookmark throws at the length check below, because that argument is evaluated
		// whatever the assertion does.
		Debug.Assert(sFirstBookmark != null, "sFirstBookmark should not be null");
		Debug.Assert(sFirstBookmark.length() >  0, "sFirstBookmark lenght should not be zero");

		sParams[0] = ("Q=" + m_sQuery);
		sParams[1] = ("E=" + sFirstBookmark);
		sParams[2] = ("N=" + Integer.toString(m_nChunkSize));
		sParams[3] = ("D=");

		if (m_sDomain != null)
			sParams[3] += m_sDomain;
		
		m_sLastCommand = COMMAND_PREVIOUS;
		
		return _MakeConnection(null, COMMAND_PREVIOUS, sParams);
	}

	public DataInputStream GotoNextPage(String sLastBookmark)
	{
		String[] sParams = new String[4];

		Debug.Assert(sLastBookmark != null, "sLastBookmark should not be null (b)");
		Debug.Assert(sLastBookmark.length() >  0, "sLastBookmark lenght should not be zero");
		
		sParams[0] = ("Q=" + m_sQuery);
		sParams[1] = ("E=" + sLastBookmark);
		sParams[2] = ("N=" + Integer.toString(m_nChunkSize));
		sParams[3] = ("D=");

		if (m_sDomain != null)
			sParams[3] += m_sDomain;
		
		m_sLastCommand = COMMAND_NEXT;
		
		return _MakeConnection(null, COMMAND_NEXT, sParams);
	}

	public void SetCodeBase(URL urlCodeBase)
	{
		m_urlCodeBase = urlCodeBase;
	}
	
	public int GetLastError()
	{
		return m_nLastError;
	}

	public String GetCurrentQuery()
	{
		return m_sQuery;
	}

	public void SetQuery(String sQuery)
	{
		if (sQuery == null)
			sQuery = DEFAULT_QUERY;
		
		// Changing the query clears the last command, so GetLastCommand no longer reports one made
		// under the old query.
		if (m_sQuery != sQuery)
		{
			m_sLastCommand = COMMAND_NONE;
			m_sQuery = sQuery;
		}
	}
	
	public int GetChunkSize()
	{
		return m_nChunkSize;
	}

	public DataInputStream GotoLastPage()
	{
		String[] sParams = new String[3];

		sParams[0] = ("Q=" + m_sQuery);
		sParams[1] = ("N=" + Integer.toString(m_nChunkSize));
		sParams[2] = ("D=");
		
		if (m_sDomain != null)
			sParams[2] += m_sDomain;
		
		m_sLastCommand = COMMAND_LAST;
		
		return _MakeConnection(null, COMMAND_LAST, sParams);
	}
	
	private String BuildURL(String sPath, String sCommand, String sParams)
	{
		// Every request carries F=element and the command as C before the encoded parameters,
		// which already begin with '&'.
		return BuildURL(sPath, "F=element&C=" + sCommand + sParams);
	}

	private String BuildURL(String sPath, String sArguments)
	{
		Debug.Assert(sPath.length() == 0 || sPath.charAt(0) == '/', "Bad URL path.");
		
		// The result is only a path and query; _MakeConnection joins it to the codebase's
		// protocol, host and port.
		return m_sServer + sPath + '?' + sArguments;
	}
	
	public DataInputStream Seek(String sName)
	{
		String[] sParams = new String[4];

		sParams[0] = ("Q=" + m_sQuery);
		sParams[1] = ("N=" + Integer.toString(m_nChunkSize));
		sParams[2] = ("E=" + sName);
		sParams[3] = ("D=");
		
		if (m_sDomain != null)
			sParams[3] += m_sDomain;
		
		m_sLastCommand = COMMAND_SEEK;
		
		return _MakeConnection(null, COMMAND_SEEK, sParams);
	}

	private DataInputStream _MakeConnection(String sServerName, String sCommand, String[] saParams)
	{
		DataInputStream dsData = null;
		
		// We must have a codebase or there is no point in going on.
		if (m_urlCodeBase != null)
		{
			String sFinalArguments = "";
			
			// In case of error
			String sURL = null;
			URL urlHTTP;
			InputStream isData;

			// A null server name adds no path segment, so the URL path is just m_sServer; every
			// call in this class passes null.
			if (sServerName == null)
				sServerName = "";
			else if (sServerName.length() > 0)
			{
				if (sServerName.charAt(0) != '/')
					sServerName = "/" + sServerName;
				
				URLEncoder.encode(sServerName);
			}
			
			Debug.Assert(sCommand.indexOf('=') == -1, "Invalid command: " + sCommand);
			
			if (saParams != null)
			{
				for(int i=0; i < saParams.length; i++)
				{
					Debug.Assert(saParams[i].indexOf('=') != -1, "Invalid parameter: " + saParams[i]);
					// Each parameter is encoded whole and prefixed with '&'; for "Q=*", "N=500",
					// "D=" this yields "&Q=*&N=500&D=", giving
					// "/lpBin20/lpExt.dll?F=element&C=first&Q=*&N=500&D=" for a first-page
					// request.
					sFinalArguments += '&' + Encode(saParams[i]);
				}
			}
			
			// Build the url to call
			sURL = BuildURL(sServerName, Encode(sCommand), sFinalArguments);
			try
			{
				// Only the codebase's protocol, host and port are used; its file part is replaced
				// by sURL.
				urlHTTP = new URL(m_urlCodeBase.getProtocol(), 
									m_urlCodeBase.getHost(), 
									m_urlCodeBase.getPort(),
									sURL);
				ElementRequest erGetServerResponse = new ElementRequest(urlHTTP);
				erGetServerResponse.start();
				isData = erGetServerResponse.getData();
				// The same stream is returned to the caller after its first line is consumed, so
				// callers read only what follows the error line.
				dsData = new DataInputStream(new BufferedInputStream(isData));
				
				// The first line of the server response should be "error <code>"
				String sErrorLine = dsData.readLine();
				
				Debug.Assert(sErrorLine != null, "Could not readLine() from data input stream.");
				
				if (sErrorLine != null && sErrorLine.startsWith("error "))
				{
					try
					{
						// "error 0" gives SUCCESS and "error 42" stores 42; "error x", or a first
						// line that is missing or starts differently, gives INVALID_ERROR.
						m_nLastError = Integer.parseInt(sErrorLine.substring(6));
					}
					catch (NumberFormatException ex)
					{
						// Bad Error code
						m_nLastError = INVALID_ERROR;
					}
				}
				else
				{
					// Bad protocol
					m_nLastError = INVALID_ERROR;
				}
			}
			catch (MalformedURLException ex)
			{
				Debug.Assert(false, "Invalid URL" + sURL);
				m_nLastError = INVALID_URL;
				// Each failure path returns an empty stream rather than null, so callers can
				// always read; its first readLine returns null.
				dsData = new DataInputStream(new StringBufferInputStream(""));
			}
			catch (IOException ex)
			{
				Debug.Assert(false, "IO Exception caught");
				m_nLastError = IO_ERROR;
				// A stream opened before the failure is closed, so its connection is not left open.
				try { if (dsData != null) dsData.close(); } catch (IOException e) { /* nop */ }
				dsData = new DataInputStream(new StringBufferInputStream(""));
			}
			catch (SecurityException ex)
			{
				Debug.Assert(false, ex.getMessage() + "(this error " +
									"usually occurs when the browser security does not allow Java " +
									"applets to make Internet requests)");
				m_nLastError = SECURITY_ERROR;

				dsData = new DataInputStream(new StringBufferInputStream(""));
			}
		}
		else
		{
			m_nLastError = CODEBASE_ERROR;
			dsData = new DataInputStream(new StringBufferInputStream(""));
		}

		// Any nonzero code, whether set here or sent by the server, clears the last command the
		// calling method recorded.
		if (m_nLastError != SUCCESS)
			m_sLastCommand = COMMAND_NONE;
		
		Debug.Assert(dsData != null, "_MakeConnection about to return NULL!!!");
		
		// Return the data stream from the command executed.
		return dsData;
	}
}
