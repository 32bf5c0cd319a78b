import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public
class	ElementCache
extends	Panel		//	...which is a component

{	//	Object
	//	=========================================================================

	//	Constants
	//	=========================================================================
	private	final	int	m_nTopBorder		= 1;			//	between top & and first string.
	private	final	int	m_nBottomBorder		= 1;			//	between bottom & and last string.
	private	final	int	m_nLeftBorder		= 1;			//	between left & and strings.
	private			int	m_nRightBorder;				//	between right & and strings.
	private final	int	m_nLeftMargin		= 2;			//	gap betwen left border & text.

	private final	Font	m_font			= new Font("dialog", Font.PLAIN, 14);
	private final	int	m_nDefaultRequestSize	= 200;			//	number of elements to request from service at a time.
	private final	int	m_nMinChars		= 10;			//	number of characters to keep hor size >=
	private final	int	m_nMinLines		= 5;			//	numner of lines to keep vert size >=
	private final	int	m_nPrefChars		= 20;			//	preferred number of characters
	private final	int	m_nPrefLines		= 16;			//	preferred number of lines
	private final	char	m_nDefaultChar		= 'n';			//	character used to measure the character width.

	private			Color m_borderColor		= Color.black;
	private			Color m_textColor		= Color.black;
	private			Color m_selectBackgroundColor	= Color.gray;
	private			Color m_selectTextColor		= Color.white;

	//	Members
	//	=========================================================================
	private		int	m_nCachedItems;				//	number of valid elements in the cache (may not be cache size).
	private		int	m_nMaxCachedItems;			//	if we reach this, drop a chunk from the other end of the cache.
	private		Vector	m_cacheList;				//	cache of string objects, index 0 to m_nCachedItems - 1

	private		Vector	m_bookmarkList = new Vector();		//	list of all cache bookmarks.
	private		Vector	m_chunkSizes = new Vector();		//	number of elements cached in each chunk.

	private		ElementServer
				m_elementServer;

	private		int	m_nRequestSize;

	private		String	m_sSeek;				//	characters used for incremental search.

	private		int	m_nChunks;				//	number of chunks present in the cache.

	private		int	m_nLineHeight;				//	height of a line, cached for performance (in pixels)
	private		int	m_nBaseline;				//	offset to baseline of text within a line.
	private		int	m_nLeading;				//	typographical leading gap between lines (in pixels)
	private		int	m_nCharWidth;
	private		int	m_nFirstRow;				//	cache index of first visible row, 0 based (-1 => dregs before cache)
	private		int	m_nLastRow		= -1;			//	cache index of last  visible row, 0 based (-1 => dregs after  cache)
	private		int	m_nRows;				//	number of rows currently displayable.
	private		int	m_nCursor;				//	current listbox cursor index (used in incremental search)
	private		int	m_nFirstPaintRow	= -1;			//	last painted first visible row (if != m_nFirstRow, must full repaint).
	private		int	m_nLastPaintRow		= -1;			//	last painted last visible row (if != m_nLastRow, must full repaint).
	private		int	m_nPaintCursor		= -1;			//	last painted cursor position.

	private		boolean	m_bSelectable;				//	are we in selectable listbox mode?
	private		boolean	m_bAtFirst;				//	are we at first row on server?
	private		boolean	m_bAtLast;				//	are we at last row on server?
	private		boolean	m_bInited;

	private		Dimension
				m_size = new Dimension(-1,-1);

	private		Point	m_location = new Point(-1,-1);

	private void _pageDown()
	{
		move(m_nRows, true);
	}

	private void _toLast()
	{
	//	Ensure we have the very last elements from server in the cache
	//	(The service decides where the last set should commence from)
		if (!m_bAtLast)
		{
			DataInputStream l_din = m_elementServer.GotoLastPage();
			if (m_elementServer.GetLastError() == ElementServer.SUCCESS)
			{
			//	Reset cache
			//	Put all downloaded elements into the cache
				clear();
				cache(l_din, false);
				Debug.Assert(m_bAtLast, "Not at last when we should be");
			}
			else
			{
		//	There is definitely nothing beyond ... why?
				m_bAtLast = true;
				m_bAtFirst = true;
			}
		}

	//	Reset cursor to last
		m_nCursor = m_nLastRow = m_nCachedItems-1;
		// Shows the last page with the cursor on the bottom row. Example: 50 items and 10 rows
		// give rows 40 to 49. With 5 items the first row is 0.
		m_nFirstRow = Math.max(m_nLastRow - m_nRows, -1) + 1;	//	-1 => dregs

	//	Stop any current incremental search
		m_sSeek = null;

	//	Repaint the cache listbox
		repaint();
	}

	public synchronized void	pageDown	(		)
	{
		_pageDown();
	}

	/**
	 * Caches font metrics and the visible row count. Line height adds the leading to the font
	 * height.
	 */
	private void setup()
	{
		Graphics	l_g = getGraphics();
		Font		l_fOld = l_g.getFont();
		l_g.setFont(m_font);

		FontMetrics	l_fontmetrics = l_g.getFontMetrics();
		m_nBaseline     = l_fontmetrics.getAscent();
		m_nLeading      = l_fontmetrics.getLeading();
		m_nLineHeight   = l_fontmetrics.getHeight() + m_nLeading;
		m_nCharWidth    = l_fontmetrics.charWidth(m_nDefaultChar);

		m_size			= size();
		m_location		= location();

		// Example: height 200, leading 2 and line height 19 give (200 + 2 - 1 - 1) / 19 = 10 rows.
		m_nRows			= (m_size.height + m_nLeading - 1 - m_nTopBorder) / m_nLineHeight;

		l_g.setFont(l_fOld);
		l_g.dispose();
	}

	//	Standard Methods
	//	=========================================================================
	public synchronized void toLast()
	{
		_toLast();
	}

	public synchronized String getSelectedItem()
	{
		String l_sRet = null;

		// Returns null when the cursor is outside the cached items.
		if (m_nCursor >= 0 && m_nCursor < m_nCachedItems)
		{
			l_sRet = (String) m_cacheList.elementAt(m_nCursor);
		}

		return l_sRet;
	}

	/**
	 * Resets the painted-row state so paint redraws every row. AWT's default update would clear
	 * the background first; this override skips that clear.
	 */
	public void update(Graphics p_g)
	{
		m_nLastPaintRow = -1;
		m_nFirstPaintRow = -1;
		m_nPaintCursor   = m_nCursor;
		paint(p_g);
	}

	/**
	 * Example: a character width of 8 gives 8 * 20 plus the left and right borders for the width.
	 */
	public Dimension preferredSize()
	{
		return
			new Dimension(
				m_nCharWidth * m_nPrefChars + m_nLeftBorder + m_nRightBorder,
				m_nLineHeight * m_nPrefLines + m_nBottomBorder + m_nTopBorder);
	}

	private int min(int a, int b)
	{
		return (a < b) ? a : b;
	}

	private void _pageUp()
	{
		move(-m_nRows, true);
	}

	public synchronized void pageUp()
	{
		_pageUp();
	}

	/**
	 * Moves the cursor or the page by p_nOffset rows, fetching pages from the server until the
	 * target fits in the cache. Each branch that updates the view ends with break. The fetch
	 * branch loops again with the enlarged cache.
	 */
	private void move(int p_nOffset, boolean p_bScroll)
	{
	//	First mode: we clamp everything past either end (m_bAtFirst,m_bAtLast)
	//	Second mode: always scroll one row up or down on bottom last line or top first line
	//				Top row is at 0, bottom row is at m_nCachedItems - 1
	//				If cursor not visible, make it so
	//				Gets next line / page if needed.
		boolean	l_bForward = (p_nOffset > 0);

		while (p_nOffset < 0 && (!m_bAtFirst || m_nFirstRow > 0 || (m_bSelectable && m_nCursor > 0))
		||	   p_nOffset > 0 && (!m_bAtLast || (m_nLastRow >= 0 && m_nLastRow < m_nCachedItems) || (m_bSelectable && m_nCursor >= 0 && m_nCursor < m_nCachedItems)))
		{
			int l_nNewCursor = m_nCursor  + p_nOffset;
			int l_nNewFirst  = m_nFirstRow + p_nOffset;

			// Only the end the server has reported can be clamped. Elsewhere an out-of-range
			// target triggers a fetch instead.
			if (!l_bForward && m_bAtFirst)
			{
				if (l_nNewCursor < 0)
				{
					l_nNewCursor = 0;
				}
				if (l_nNewFirst < 0)
				{
					l_nNewFirst = 0;
				}
			}
			else if (l_bForward && m_bAtLast)
			{
				if (l_nNewCursor >= m_nCachedItems)
				{
					l_nNewCursor = m_nCachedItems-1;
				}
				// Example: 50 items and 10 rows give the last possible first row as 40. With fewer
				// items than rows it stays at 0.
				if (l_nNewFirst > m_nCachedItems - m_nRows)
				{
					l_nNewFirst = Math.max(m_nCachedItems - m_nRows, 0);
				}
			}

			int l_nNewLast = l_nNewFirst + m_nRows-1;

			if (m_bAtLast)
			{
				l_nNewLast = min(l_nNewLast, m_nCachedItems-1);
			}

			if (!p_bScroll && m_bSelectable && l_nNewCursor >= m_nFirstRow && l_nNewCursor <= m_nLastRow)
			{
				m_nCursor = l_nNewCursor;
			//	Shift cursor, measured to new screen
				break;
			}
			else if (!(!p_bScroll && m_bSelectable) && l_nNewFirst >= 0 && l_nNewLast < m_nCachedItems)
			{
				m_nFirstRow = l_nNewFirst;
				m_nCursor   = l_nNewCursor;
				m_nLastRow  = l_nNewLast;
			//	Move screen, measured to new screen
				break;
			}
			else if (!p_bScroll && m_bSelectable && l_nNewCursor >= 0 && l_nNewCursor < m_nCachedItems)
			{
			//	Cursor is cached but off screen: scroll so that it is visible.
				if (l_bForward)
				{
					// Puts the cursor on the bottom row. Example: cursor 25 with 10 rows gives
					// rows 16 to 25.
					m_nFirstRow = Math.max(l_nNewCursor - m_nRows, -1) + 1;
					m_nCursor   = l_nNewCursor;
					m_nLastRow  = l_nNewCursor;
				}
				else
				{
					m_nCursor   = l_nNewCursor;
					m_nFirstRow = l_nNewCursor;
					m_nLastRow  = min(l_nNewCursor+m_nRows, m_nCachedItems)-1;
				}
				break;
			}
			else
			{
				DataInputStream l_din = null;

				if (l_bForward)
				{
					// Forward pages continue from the newest bookmark and backward pages from the
					// oldest.
					l_din = m_elementServer.GotoNextPage((String)m_bookmarkList.lastElement());
					if (m_elementServer.GetLastError() == ElementServer.SUCCESS)
					{
						cache(l_din, true);
					}
					else
					{
						Debug.Assert(false, "should never fail on next");
						toLast();
					}
				}
				else
				{
					l_din = m_elementServer.GotoPreviousPage((String)m_bookmarkList.elementAt(0));
					if (m_elementServer.GetLastError() == ElementServer.SUCCESS)
					{
						int l_nAdded = cache(l_din, false);

						// Prepending shifts every stored index, including the painted ones.
						// Without this shift the old highlight would be cleared at the wrong row.
						m_nFirstRow      += l_nAdded;
						m_nLastRow       += l_nAdded;
						m_nCursor        += l_nAdded;
						m_nFirstPaintRow += l_nAdded;
						m_nLastPaintRow  += l_nAdded;
						m_nPaintCursor   += l_nAdded;
					}
					else
					{
						Debug.Assert(false, "should never fail on previous");
						toFirst();
					}
				}
				//	If cache size beyond limit, clear one page from other end of list
				if (m_nChunks > 0 && m_nMaxCachedItems > 0 && m_nCachedItems >= m_nMaxCachedItems)
				{
					removeChunk(l_bForward);
				}
			}
		}

		//	Stop any incremental search and paint it all, to clear out any dregs
		m_sSeek = null;
		repaint();
	}

	/**
	 * Metrics and row count depend on size, so they are recomputed and the whole list is redrawn.
	 */
	public void reshape(int p_nX, int p_nY, int p_nWidth, int p_nHeight)
	{
		super.reshape(p_nX, p_nY, p_nWidth, p_nHeight);
		setup();
		Graphics l_g = getGraphics();
		paintAll(l_g);
		l_g.dispose();
	}

	public boolean keyDown(Event p_event, int p_nKey)
	{
		boolean l_bRet = true;

		switch (p_event.id)
		{
			case Event.KEY_PRESS:
			{
				// Enter becomes an action event for the parent, as a double click does.
				if (p_event.key == Event.ENTER)
				{
				//	Pass it up to the app
					p_event.id = Event.ACTION_EVENT;
					l_bRet = getParent().postEvent(p_event);
				}
				else
				{
				//	Not an enter, scan to useful character.
					Character l_char = new Character((char)p_nKey);

					// Each key press extends the search text and reloads from the server. Any
					// navigation resets the text to null.
					if (m_sSeek == null)
					{
						m_sSeek = l_char.toString();
					}
					else
					{
						m_sSeek = m_sSeek + l_char.toString();
					}
					_seek(m_sSeek);
				}
				break;
			}
			case Event.KEY_ACTION:
			{
				_key(p_nKey);
				break;
			}
			default:
			{
				l_bRet = super.keyDown(p_event, p_nKey);
				break;
			}
		}

		return l_bRet;
	}

	public void paintAll(Graphics p_g)
	{
		m_nLastPaintRow  = -1;
		m_nFirstPaintRow = -1;
		m_nPaintCursor = m_nCursor;
		paint(p_g);
	}

	/**
	 * Reads one page from the server stream and returns how many items it added. Line order: the
	 * item to put the cursor on, a leading bookmark, a count, that many items, then a trailing
	 * bookmark. With p_bToEnd false, every item and bookmark is inserted at index 0, so the stream
	 * is stored in reverse and the last line read ends up first.
	 */
	private int cache(DataInputStream p_din, boolean p_bToEnd)
	{
	//	Reads the item to put the cursor on
	//	Reads a bookmark
	//	Reads a count
	//	Reads that many lines
	//	Reads another bookmark
	//	If "" seen for bookmark, sets m_bAtFirst or m_bAtLast
		int l_nCount = 0;

		try
		{
			String l_sCursorItem = null;
			String l_sBookmarkBottom;
			String l_s;
			String l_sBookmark;
			int    l_nExpected = 0;

		//	Read the item to put the cursor on
			l_sCursorItem = p_din.readLine();

			if (l_sCursorItem != null)
			{
				l_sCursorItem = l_sCursorItem.trim();
				if (l_sCursorItem.equals(""))
				{
					l_sCursorItem = null;
				}
			}
		//	if leading bookmark exists, store it
			l_sBookmark = p_din.readLine();
			// An empty or missing leading bookmark means this end of the list is the end of the
			// server's data. It marks first when appending and last when prepending.
			if (l_sBookmark == null || l_sBookmark.equals(""))
			{
				if (p_bToEnd)
				{
					m_bAtFirst = true;
				}
				else
				{
					m_bAtLast = true;
				}
			}
			else
			{
				if (p_bToEnd)
				{
					m_bookmarkList.addElement(l_sBookmark);
				}
				else
				{
					m_bookmarkList.insertElementAt(l_sBookmark, 0);
				}
			}

		//	Get the expected size
			l_s = p_din.readLine();
			// A missing or non-numeric count reads no items, but the chunk is still recorded below
			// with size 0.
			if (l_s != null)
			{
				try
				{
					l_nExpected = Integer.parseInt(l_s);
				}
				catch (NumberFormatException nef)
				{
					l_nExpected = 0;
				}
			}

		//	Get the elements and let's assume they're plentiful
			while (l_nExpected > 0 && ((l_s = p_din.readLine()) != null))
			{
				l_s = l_s.trim();
				if (p_bToEnd)
				{
					m_cacheList.addElement(l_s);
				}
				else
				{
					m_cacheList.insertElementAt(l_s, 0);
				}
				// Matching ignores case. The cursor index is the cache count at the moment the
				// item is stored.
				if (l_sCursorItem != null && l_sCursorItem.equalsIgnoreCase(l_s))
				{
					m_nCursor       = m_nCachedItems;
				}
				l_nExpected--;
				l_nCount++;
				m_nCachedItems++;
			}

		//	Update chunk sizes
			Integer l_int = new Integer(l_nCount);
			// Chunk sizes are kept in cache order so removeChunk can drop whole pages from either
			// end.
			if (p_bToEnd)
			{
				m_chunkSizes.addElement(l_int);
			}
			else
			{
				m_chunkSizes.insertElementAt(l_int, 0);
			}
			m_nChunks++;

		//	Did we read all the elements we expected
			Debug.Assert(l_nExpected == 0, "Wrong number of items specified.");

		//	Read the trailing bottom bookmark
			l_sBookmarkBottom = p_din.readLine();

		//	If trailing bottom bookmark exists, store it
			if (l_sBookmarkBottom == null || l_sBookmarkBottom.equals(""))
			{
				if (p_bToEnd)
				{
					m_bAtLast = true;
				}
				else
				{
					m_bAtFirst = true;
				}
			}
			else
			{
				// Most chunks add two bookmarks. At the first or last end one is omitted, and
				// removeChunk relies on this.
				if (p_bToEnd)
				{
					m_bookmarkList.addElement(l_sBookmarkBottom);
				}
				else
				{
					m_bookmarkList.insertElementAt(l_sBookmarkBottom, 0);
				}
			}
		}
		catch (IOException ioe)
		{
			Debug.Assert(false, "IO Error reading element list");
		}

		return l_nCount;
	}

	public void paint(Graphics p_g)
	{
		Debug.Assert(p_g != null, "Null graphics object");
		Point		l_p = location();

		Debug.Assert(l_p != null, "Null location");
		Dimension	l_d = size();

		Debug.Assert(l_d != null, "Null size");
		Color		l_colOld = p_g.getColor();

		Debug.Assert(l_colOld != null, "Null old color");
		Rectangle	l_rectOld = p_g.getClipRect();
		Font		l_fOld = p_g.getFont();

		Debug.Assert(l_fOld != null, "Null old font");
		p_g.setFont(m_font);

		// A change of size or position recomputes the row count and forces a full repaint.
		if (l_p.x          != m_location.x ||
			l_p.y          != m_location.y ||
			l_d.width      != m_size.width ||
			l_d.height     != m_size.height)
		{
			m_nRows			= (l_d.height + m_nLeading - 1 - m_nTopBorder) / m_nLineHeight;
			m_nLastPaintRow = -1;
			m_nFirstPaintRow = -1;
			m_nPaintCursor = m_nCursor;
			m_location		= l_p;
			m_size			= l_d;
		}

		boolean	l_bBorder = true;
		boolean	l_bUp     = false;
		boolean	l_bDown   = false;


		if (l_bBorder && !l_bUp && !l_bDown)
		{
			p_g.setColor(m_borderColor);

			int	l_nLeftOffset   = -1;
			int	l_nTopOffset    = -1;
			int	l_nRightOffset  = -1;
			int	l_nBottomOffset = -1;

		//	Draw initial border starting one pixel inside the component
		//	Draw next border even further in, and so on.
		//	Loop terminates when no offset changes any more.
			boolean	l_bDone;
			// Only the first pass changes an offset, because left, top and bottom reach 0 and
			// right is already -1. So exactly one rectangle is drawn.
			do
			{
				l_bDone = false;

				if (l_nLeftOffset   < 0)
				{
					l_nLeftOffset++;
					l_bDone = true;
				}

				if (l_nTopOffset    < 0)
				{
					l_nTopOffset++;
					l_bDone = true;
				}

				if (l_nRightOffset  < -1)
				{
					l_nRightOffset++;
					l_bDone = true;
				}

				if (l_nBottomOffset < 0)
				{
					l_nBottomOffset++;
					l_bDone = true;
				}

				if (l_bDone)
				{
					p_g.drawRect(
						l_p.x + l_nLeftOffset,
						l_p.y + l_nTopOffset,
						l_d.width  - l_nLeftOffset - l_nRightOffset  - 1,
						l_d.height - l_nTopOffset  - l_nBottomOffset - 1);
				}
			}
			while (l_bDone);
		}

		// The clip keeps text out of the right border.
		p_g.clipRect(
			l_p.x				,
			l_p.y				,
			l_d.width  - m_nRightBorder,
			l_d.height			);

		//	If the cursor has moved, repaint the previously highlighted line
		if (m_bSelectable
		&& (m_nCursor != m_nPaintCursor) && (m_nCursor >= 0 && m_nCachedItems > m_nCursor))
		{
		//	Repaint the unhighlighted line
			p_g.setColor(getBackground());
			p_g.fillRect(
				l_p.x + m_nLeftBorder,
				l_p.y + m_nTopBorder + (m_nPaintCursor - m_nFirstPaintRow) * m_nLineHeight,
				l_d.width - m_nLeftBorder - m_nRightBorder,
				m_nLineHeight);
			p_g.setColor(m_textColor);
			String	l_s = (String)m_cacheList.elementAt(m_nPaintCursor);
			Debug.Assert(l_s != null, "Null line in cursor unhighlight");
			p_g.drawString(
				l_s,
				l_p.x + m_nLeftBorder + m_nLeftMargin,
				l_p.y + m_nTopBorder  + (m_nPaintCursor - m_nFirstPaintRow) * m_nLineHeight + m_nBaseline);
		}

		if (l_bBorder)
		{
			int	l_nTop        = 0;
			int	l_nFirstPaint = m_nFirstRow;
			int	l_nLastPaint  = m_nLastRow;
			if (l_bDown)
			{
				int	l_nDelta  = (m_nFirstRow                     - m_nFirstPaintRow) * m_nLineHeight;
				int	l_nLength = (m_nLastPaintRow   - m_nFirstRow + 1               ) * m_nLineHeight;
				p_g.copyArea(
					l_p.x + m_nLeftBorder,
					l_p.y + m_nTopBorder + l_nDelta,
					l_d.width - m_nLeftBorder - m_nRightBorder,
					l_nLength,
					0,
					-l_nDelta);
				l_nFirstPaint = 1 + m_nLastPaintRow;
				l_nTop = l_nLength;
			}
			else if (l_bUp)
			{
				int	l_nDelta  =  0;
				int	l_nLength =  (m_nLastRow      - m_nFirstPaintRow + 1) * m_nLineHeight;
					l_nDelta  =  (m_nLastPaintRow - m_nLastRow            ) * m_nLineHeight;
				p_g.copyArea(
					l_p.x + m_nLeftBorder,
					l_p.y + m_nTopBorder,
					l_d.width - m_nLeftBorder - m_nRightBorder,
					l_nLength,
					0,
					l_nDelta);
				l_nLastPaint = m_nFirstPaintRow - 1;
			}

		//	Repaint any highlighlight needed
			if (m_bSelectable && ((m_nCursor < l_nFirstPaint && m_nCursor >= 0)
			 || (m_nCursor > l_nLastPaint && l_nLastPaint >= 0)))
			{
				p_g.setColor(m_selectBackgroundColor);
				p_g.fillRect(
					l_p.x + m_nLeftBorder,
					l_p.y + m_nTopBorder + (m_nCursor - m_nFirstRow) * m_nLineHeight,
					l_d.width - m_nLeftBorder - m_nRightBorder,
					m_nLineHeight);
				p_g.setColor(m_selectTextColor);
				String	l_s = (String)m_cacheList.elementAt(m_nCursor);
				Debug.Assert(l_s != null, "Null line in cursor paint");
				p_g.drawString(
					l_s,
					l_p.x + m_nLeftBorder + m_nLeftMargin,
					l_p.y + m_nTopBorder  + (m_nCursor - m_nFirstRow) * m_nLineHeight + m_nBaseline);
			}

		//	Repaint the set of visible strings
			l_nTop += l_p.y + m_nTopBorder;
			Color	l_colText;
			for (int i = l_nFirstPaint;  i <= l_nLastPaint;  i++)
			{
				if (m_bSelectable && i == m_nCursor)
				{
					p_g.setColor(m_selectBackgroundColor);
					l_colText = m_selectTextColor;
				}
				else
				{
					p_g.setColor(getBackground());
					l_colText = m_textColor;
				}

				p_g.fillRect(
					l_p.x + m_nLeftBorder,
					l_nTop,
					l_d.width - m_nLeftBorder - m_nRightBorder,
					m_nLineHeight);

				p_g.setColor(l_colText);
				String	l_s = (String)m_cacheList.elementAt(i);
				Debug.Assert(l_s != null, "Null line in row paint");
				p_g.drawString(
					l_s,
					l_p.x + m_nLeftBorder + m_nLeftMargin,
					l_nTop + m_nBaseline);

				l_nTop += m_nLineHeight;
			}

		//	Clear dregs below last line, if needed (last line only)
			if (l_nLastPaint == m_nLastRow)
			{
				p_g.setColor(getBackground());
				p_g.fillRect(
					l_p.x + m_nLeftBorder,
					l_nTop,
					l_d.width - m_nLeftBorder - m_nRightBorder,
					l_d.height - l_nTop - m_nBottomBorder);
			}

			// These values let the next paint detect whether the view or the cursor moved.
			m_nFirstPaintRow = m_nFirstRow;
			m_nLastPaintRow  = m_nLastRow;
		}
		else
		{
		//	If the cursor has moved, paint the newly highlighted line
			if (m_bSelectable && (m_nCursor != m_nPaintCursor)
			&& (m_nCursor >= 0 && m_nCachedItems > m_nCursor))
			{
				p_g.setColor(m_selectBackgroundColor);
				p_g.fillRect(
					l_p.x + m_nLeftBorder,
					l_p.y + m_nTopBorder + (m_nCursor - m_nFirstRow) * m_nLineHeight,
					l_d.width - m_nLeftBorder - m_nRightBorder,
					m_nLineHeight);
				p_g.setColor(m_selectTextColor);
				String	l_s = (String)m_cacheList.elementAt(m_nCursor);
				Debug.Assert(l_s != null, "Null line in cursor paint");
				p_g.drawString(
					l_s,
					l_p.x + m_nLeftBorder + m_nLeftMargin,
					l_p.y + m_nTopBorder  + (m_nCursor - m_nFirstRow) * m_nLineHeight + m_nBaseline);
			}
		}

		m_nPaintCursor = m_nCursor;
		p_g.setColor(l_colOld);
		if (l_rectOld != null)
		{
			p_g.clipRect(l_rectOld.x, l_rectOld.y, l_rectOld.width, l_rectOld.height);
		}

		p_g.setFont(l_fOld);
	}

	/**
	 * Paints at once instead of scheduling. Before init there is no cache list and no line height
	 * to divide by, so nothing is drawn.
	 */
	public void repaint()
	{
		Graphics l_g;
		if (m_bInited && (l_g = getGraphics()) != null)
		{
			paint(l_g);
			l_g.dispose();
		}
	}

	private void _lineUp()
	{
		move(-1, false);
	}

	public synchronized void lineUp()
	{
		_lineUp();
	}

	private int max(int a, int b)
	{
		return (a > b) ? a : b;
	}

	public Dimension minimumSize()
	{
		return
			new Dimension(
				m_nCharWidth * m_nMinChars + m_nLeftBorder + m_nRightBorder,
				m_nLineHeight * m_nMinLines + m_nBottomBorder + m_nTopBorder);
	}

	public void resize(int p_nWidth, int p_nHeight)
	{
		super.resize(p_nWidth, p_nHeight);
		setup();
		Graphics l_g = getGraphics();
		paintAll(l_g);
		l_g.dispose();
	}

	public void resize(Dimension p_dimension)
	{
		super.resize(p_dimension);
		setup();
		Graphics l_g = getGraphics();
		paintAll(l_g);
		l_g.dispose();
	}

	private void _toFirst()
	{
	//	Put at least the very first elements from server in the cache
	//	(The service decides where the first set should start from)
		if (!m_bAtFirst)
		{
			DataInputStream l_din = m_elementServer.GotoFirstPage();
			if (m_elementServer.GetLastError() == ElementServer.SUCCESS)
			{
			//	Reset cache
				clear();
			//	Put all downloaded elements into the cache
				cache(l_din, true);
				Debug.Assert(m_bAtFirst, "Not at first when we should be");
			}
			else
			{
		//	There is definitely nothing before ... why?
				m_bAtLast = true;
				m_bAtFirst = true;
			}
		}

	//	Reset cursor to first
		m_nFirstRow = 0;
		m_nCursor   = 0;
		// With fewer items than rows, the last row is the last cached item. For an empty cache it
		// is -1.
		m_nLastRow  = min(m_nRows, m_nCachedItems)-1;

	//	Stop any current incremental search
		m_sSeek = null;

	//	Repaint the cache listbox
		repaint();
	}

	private void _key(int p_nKey)
	{
		switch (p_nKey)
		{
			case Event.HOME:
			{
				_toFirst();
				break;
			}
			case Event.END:
			{
				_toLast();
				break;
			}
			case Event.PGUP:
			{
				_pageUp();
				break;
			}
			case Event.PGDN:
			{
				_pageDown();
				break;
			}
			case Event.UP:
			{
				_lineUp();
				break;
			}
			case Event.DOWN:
			{
				_lineDown();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	public synchronized void toFirst()
	{
		_toFirst();
	}

	/**
	 * Drops one chunk from the front if p_bFirst is true, otherwise from the back. It does nothing
	 * while that chunk might reach the visible rows. Dropping an end means the cache no longer
	 * holds the server's first or last item, so that flag is cleared.
	 */
	private void removeChunk(boolean p_bFirst)
	{
		//	Check chunk against screen
		int	l_nChunkSize;
		if (p_bFirst)
		{
			l_nChunkSize = ((Integer)m_chunkSizes.elementAt(0)).intValue();
			// The front chunk is only removed when m_nFirstRow is greater than its size.
			if (l_nChunkSize >= m_nFirstRow)
			{
				return;
			}
			m_bookmarkList.removeElementAt(0);
			// Two bookmarks are removed unless the chunk was the first page, which stored only its
			// trailing bookmark.
			if (m_bAtFirst == false)
			{
				m_bookmarkList.removeElementAt(0);
			}
			else
			{
				m_bAtFirst = false;
			}
			m_chunkSizes.removeElementAt(0);
			// Removing from the front shifts every index down, painted ones included, so
			// incremental painting stays aligned.
			m_nFirstRow -= l_nChunkSize;
			m_nLastRow  -= l_nChunkSize;
			m_nCursor   -= l_nChunkSize;
			m_nFirstPaintRow  -= l_nChunkSize;
			m_nLastPaintRow   -= l_nChunkSize;
			m_nPaintCursor    -= l_nChunkSize;
		}
		else
		{
			l_nChunkSize = ((Integer)m_chunkSizes.lastElement()).intValue();
			if (m_nCachedItems - l_nChunkSize <= m_nLastRow)
			{
				return;
			}
			// Removed by position: a bookmark or item text may repeat earlier in the cache.
			m_bookmarkList.removeElementAt(m_bookmarkList.size() - 1);
			if (m_bAtLast == false)
			{
				m_bookmarkList.removeElementAt(m_bookmarkList.size() - 1);
			}
			else
			{
				m_bAtLast = false;
			}
			m_chunkSizes.removeElementAt(m_chunkSizes.size() - 1);
		}

		m_nChunks--;

		for (int i = 0; i < l_nChunkSize; i++)
		{
			if (p_bFirst)
			{
				m_cacheList.removeElementAt(0);
			}
			else
			{
				m_cacheList.removeElementAt(m_cacheList.size() - 1);
			}
		}
		m_nCachedItems -= l_nChunkSize;
	}

	/**
	 * Refills the cache from the server's seek result. clear() sets the cursor to 0, so it stays
	 * there unless the top item is found in the page.
	 */
	private void _seek(String p_sSeek)
	{
		DataInputStream l_din = m_elementServer.Seek(p_sSeek);
		if (m_elementServer.GetLastError() == ElementServer.SUCCESS)
		{
		//	Reset cache
			clear();
		//	Cache from seek
			cache(l_din, true);
		//	Set screen
			m_nFirstRow = max(m_nCursor - m_nRows/2, 0);
			m_nLastRow  = min(m_nFirstRow + m_nRows, m_nCachedItems)-1;
		//	Repaint
			repaint();
		}
	}

	public synchronized void seek(String p_sSeek)
	{
		_seek(p_sSeek);
	}

	private void _lineDown()
	{
		move(1, false);
	}

	public synchronized void lineDown()
	{
		_lineDown();
	}

	//	Public Interface
	//	==========================

	public synchronized void clear()
	{
	//	Clear the string Vector
		m_cacheList.removeAllElements();
		m_bookmarkList.removeAllElements();
		m_chunkSizes.removeAllElements();
	//	Reset size
		m_nChunks = 0;
		m_nCachedItems = 0;
	//	Reset screen
		m_nFirstRow = 0;
		// A last row of -1 means no rows are visible.
		m_nLastRow = -1;
		m_nCursor = 0;
	//	Reset cursors
		m_bAtFirst = false;
		m_bAtLast = false;
	//	Reset paint info
		m_nLastPaintRow = -1;
		m_nFirstPaintRow = -1;
		m_nPaintCursor = 0;
	}

	public boolean mouseDown(Event p_evt, int p_nX, int p_nY)
	{
		// Example: y = 45 with line height 19 gives row (45 - 1) / 19 = 2 below the first row. A
		// click below the last row selects the last row.
		m_nCursor = min(m_nFirstRow + (p_nY-m_nTopBorder)/m_nLineHeight, m_nLastRow);
		if (m_bSelectable)
		{
			repaint();
		}
		boolean	l_bRet = false;
		// A double click is reported to the parent as an action event.
		if (p_evt.clickCount > 1)
		{
		//	Pass it up to the app
			p_evt.id = Event.ACTION_EVENT;
			l_bRet = getParent().postEvent(p_evt);
		}
		return l_bRet;
	}

	//	Methods to control appearance
	//	==========================
	public void setColors(
		Color p_borderColor,
		Color p_textColor,
		Color p_selectBackgroundColor,
		Color p_selectTextColor)
	{
		m_borderColor				= p_borderColor;
		m_textColor					= p_textColor;
		m_selectBackgroundColor		= p_selectBackgroundColor;
		m_selectTextColor			= p_selectTextColor;
	}

	/**
	 * Must run before the list is used. A request size of 0 means the default of 200. A maximum of
	 * 0 means the cache is never trimmed.
	 */
	public synchronized void init(
		ElementServer p_elementServer,
		int			p_nRequestSize,
		int			p_nMaxCachedItems,
		boolean		p_bSelectable)
	{
		m_elementServer = p_elementServer;
		Debug.Assert(p_nMaxCachedItems==0 || p_nMaxCachedItems >= p_nRequestSize, "Cache size should be greater than request size.");
		m_nRequestSize = p_nRequestSize == 0 ? m_nDefaultRequestSize : p_nRequestSize;
		// The cache grows one request size at a time.
		m_cacheList = new Vector(m_nRequestSize, m_nRequestSize);
		m_nMaxCachedItems = p_nMaxCachedItems;
		m_bSelectable = p_bSelectable;
		Debug.Assert(m_nRequestSize >= m_nRows, "Request size should be bigger than screen size.");
		setup();
		m_bInited = true;
	}
}
