/*
 * Runs a scrolling list applet. init reads the debug flag, builds an element server and an element
 * cache with a scrollbar on the east side, and then applies the page parameters for colors, sizes,
 * domain, server, hook and query. The public navigation methods hand each call on to the cache,
 * and SetDomain and SetQuery change what the server supplies and empty the cache. handleEvent
 * turns an action on a selected item into a JavaScript call to the hook, and it passes key actions
 * on to the cache. initForm must run before usePageParams, because usePageParams configures the
 * objects that initForm creates.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

public class WordWheel extends Applet
{
/*******************************************************************************
*  Instance Variables
*******************************************************************************/
	private final String m_backgroundParam = "background";
	private final String m_buttonParam = "buttoncolor";
	private final String m_scrollParam = "scrollcolor";
	private final String m_borderParam = "bordercolor";
	private final String m_textParam = "textcolor";
	private final String m_selectParam = "selectcolor";
	private final String m_selectTextParam = "selecttextcolor";
	private final Color m_defaultBackground = Color.white;
	private final Color m_defaultForeground = Color.black;
	private final Color m_defaultButton = Color.darkGray;
	private final Color m_defaultScroll = Color.lightGray;
	private final Color m_defaultBorder = Color.black;
	private final Color m_defaultText = Color.black;
	private final Color m_defaultSelect = Color.lightGray;
	private final Color m_defaultSelectText = Color.black;

	private final String m_cacheParam = "cachesize";
	private final String m_chunkParam = "chunksize";
	private final String m_domainParam = "domain";
	private final String m_queryParam = "query";
	private final String m_serverParam = "extdll";
	private final String m_hookParam = "hook";
	private final String m_selectableParam = "selectable";
	private final String m_debugParam = "debug";

	private ElementCache m_elementListCache;
	private ElementServer m_elementServer;
	private ThumblessScrollbar m_scrollBar;
	private String m_strJavaScriptHook;

/*******************************************************************************
*  Instance Methods
*******************************************************************************/
	private int GetColor( String strColor, int i )
	{
		// Reads the two hex digits that start at index i. For example, "1A2B3C" with i=2 gives
		// "2B", which is 43. The result is 0 when fewer than two characters remain or when the
		// pair is not valid hex.
		int j = i + 2;
		int nColor = 0;

		if( j <= strColor.length( ) )
		{
			try
			{
				nColor = Integer.parseInt( strColor.substring( i, j ), 16 );
			}
			catch( NumberFormatException e ) { /* nop */ }
		}
		return nColor;
	}
	private Color getColorParameter( String paramname, Color defval )
	{
		Color color = defval;
		// A missing parameter keeps the default color. A parameter that is present but malformed
		// is still converted, and each bad channel becomes 0.
		String str = getParameter( paramname );
		if( str != null ) color = stringToColor( str );
		return color;
	}
	public String getAppletInfo( )
	{
		return "Name: WordWheel\r\n" + "Author: Acme Widgets, LC.\r\n";
	}

	/**
	 * Returns 0 when the parameter is missing or is not a decimal integer, so the debug, chunk,
	 * cache and selectable settings all fall back to 0.
	 */
	private int getIntParameter( String paramname )
	{
		String paramString = getParameter( paramname );
		int n = 0;
		if( paramString != null )
		{
			try{ n = Integer.parseInt( paramString ); }
			catch( NumberFormatException e ){ n = 0; }
		}
		return n;
	}
	private void initForm()
	{
		m_elementServer= new ElementServer( );

		// The code base is set here so that later SetServer and SetDomain calls configure a server
		// that already has it.
		m_elementServer.SetCodeBase( getCodeBase( ) );

		m_elementListCache = new ElementCache();

		m_scrollBar = new ThumblessScrollbar( this );
		setLayout(new BorderLayout());
		add("East", m_scrollBar);
		add("Center", m_elementListCache);
		validate();
		m_elementListCache.setBackground(m_defaultBackground);
	}
	public void init( )
	{
		// Debug output is turned on only when the debug parameter is exactly 1.
		Debug.Initialize( getIntParameter( m_debugParam ) == 1, Util.GetFrame( this ) );
		initForm();
		usePageParams();
	}

	public boolean handleEvent(Event e)
	{
		if(e.id == Event.ACTION_EVENT)
		{
			// The hook is called only if an item is selected and a hook name is set. Otherwise the
			// event goes on to super.handleEvent.
			String strCurrent = m_elementListCache.getSelectedItem();

			if( strCurrent != null && m_strJavaScriptHook != null )
			{
				JavaScript.CallMethod( this, m_strJavaScriptHook, strCurrent );
				return true;
			}
		}
		else if(e.id == Event.KEY_ACTION)
		{
			// The key event is consumed here and re-posted to the cache, so the list handles
			// navigation keys that reach the applet.
			m_elementListCache.postEvent(e);
			return true;
		}
		return super.handleEvent(e);
	}
	public void LineDown( )
	{
		m_elementListCache.lineDown( );
	}
	public void LineUp( )
	{
		m_elementListCache.lineUp( );
	}
	public void PageDown( )
	{
		m_elementListCache.pageDown( );
	}
	public void PageUp( )
	{
		m_elementListCache.pageUp( );
	}
	public void paintList( Graphics g )
	{
		m_elementListCache.update(g);
	}

	public void Seek( String strTerm )
	{
		// A null term is ignored, and the cache's current position is kept.
		if( strTerm != null )
			m_elementListCache.seek( strTerm );
	}
	public void SetControlHook( String str )
	{
		m_strJavaScriptHook = str;
	}
	public void SetDomain( String str )
	{
		m_elementServer.SetDomain( str );
		// Cached elements belong to the old domain, so the cache is emptied as SetQuery does.
		m_elementListCache.clear();
	}
	public void SetQuery( String strQuery )
	{
		m_elementServer.SetQuery( strQuery );
		m_elementListCache.clear();
	}

	private Color stringToColor( String szNum )
	{
		int nStartOffset = 0;
		Color color = null;

		if( szNum != null )
		{
			// regionMatches is false for a text shorter than the prefix, such as "" or "F".
			if( szNum.regionMatches( true, 0, "0x", 0, 2 ) )
				nStartOffset = 2;
			// Missing pairs become 0, so "FF" alone gives pure red and "" black.
			int red = GetColor( szNum, nStartOffset );
			int green = GetColor( szNum, nStartOffset + 2 );
			int blue = GetColor( szNum, nStartOffset + 4 );
			color = new Color( red, green, blue );
		}
		return color;
	}

	public void ToFirst( )
	{
		m_elementListCache.toFirst( );
	}
	public void ToLast( )
	{
		m_elementListCache.toLast( );
	}
	/**
	 * Calls paint directly, which skips the background clear that Component.update would do first.
	 */
	public void update( Graphics g )
	{
		paint(g);
	}
	private void usePageParams()
	{
		Color bgColor = getColorParameter( m_backgroundParam, m_defaultBackground );
		Color buttonColor = getColorParameter( m_buttonParam, m_defaultButton );
		Color scrollColor = getColorParameter( m_scrollParam, m_defaultScroll );
		Color borderColor = getColorParameter( m_borderParam, m_defaultBorder );
		Color textColor = getColorParameter( m_textParam, m_defaultText );
		Color selectColor = getColorParameter( m_selectParam, m_defaultSelect );
		Color selectTextColor = getColorParameter( m_selectTextParam, m_defaultSelectText );

		setBackground( bgColor );

		m_elementListCache.setBackground( bgColor );

		m_scrollBar.setBackground( buttonColor, scrollColor );

		// The same chunk size goes to both the cache and the server, which keeps their chunking in
		// step.
		int chunkSize = getIntParameter( m_chunkParam );
		int cacheSize = getIntParameter( m_cacheParam );
		boolean bSelectable = ( getIntParameter( m_selectableParam ) != 0 );

		// The cache must be initialized here before SetDomain, because SetDomain clears the cache.
		m_elementListCache.init( m_elementServer, chunkSize, cacheSize, bSelectable );
		m_elementListCache.setColors(borderColor,textColor,selectColor,selectTextColor);
		m_elementServer.SetChunkSize( chunkSize );

		// If the domain parameter is absent, null is passed through unchanged.
		SetDomain( getParameter( m_domainParam ) );

		m_elementServer.SetServer( getParameter( m_serverParam ) );

		SetControlHook(getParameter(m_hookParam));

		String strQuery = getParameter(m_queryParam);

		SetQuery( strQuery );

		// The list moves to its first entry only for a non-empty query. A missing or empty query
		// leaves the cache cleared.
		if( strQuery != null && !strQuery.equals("") )
			ToFirst( );
	}
}
