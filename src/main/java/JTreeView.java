/*
 * Parses the params once, in the constructor, into parallel arrays of depth, text and open flag.
 * showLines rebuilds the list of drawn node indices from those flags. paint, mouseDown and
 * mouseMove all turn a y coordinate into a line by dividing by the bold font's height, then turn
 * the line into a node through that list. A click flips the node's flag and rebuilds the list
 * before repainting. A ToolTip child, placed without a layout manager, shows texts too wide for
 * the view.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.Vector;

/**
 * A table of contents built from the applet's params node1, node2, ... each "<depth>,<text>",
 * depth 0 at the top. A node's children are the nodes after it with a greater depth. The open
 * nodes are drawn one a line; a click selects a node, opens or closes it and posts an
 * ACTION_EVENT whose arg is the node's text.
 */
class JTreeView extends Panel
{
	private final int m_nIndent = 12;		// pixels a depth level indents
	private final int m_nLeftMargin = 2;

	private int[] m_nDepth;
	private String[] m_sText;
	private boolean[] m_bOpen;			// all nodes start closed
	private Vector m_visible = new Vector();	// node index of each line drawn
	/**
	 * -1 until the first click, so paint highlights no line at first.
	 */
	private int m_nSelected = -1;
	/**
	 * Taken from the bold font so a selected line fits; every row, plain or bold, uses this
	 * height.
	 */
	private int m_nLineHeight;

	private NodeAttrib m_normal = new NodeAttrib();
	private NodeAttrib m_selected = new NodeAttrib();
	private ToolTip m_ToolTip;

	JTreeView(Applet applet)
	{
		int l_nCount = 0;
		// Counts consecutive params from node1, so a gap ends the list: with node3 missing, node4
		// is never read.
		while (applet.getParameter("node" + (l_nCount + 1)) != null)
			l_nCount++;

		m_nDepth = new int[l_nCount];
		m_sText = new String[l_nCount];
		m_bOpen = new boolean[l_nCount];
		for (int i = 0; i < l_nCount; i++)
		{
			// "2,Text" gives depth 2; a depth that is not a number counts as 0.
			String l_s = applet.getParameter("node" + (i + 1));
			int l_nComma = l_s.indexOf(',');
			// With no comma indexOf gives -1, the depth text is empty, it fails to parse and the
			// catch makes the depth 0.
			try { m_nDepth[i] = Integer.parseInt(l_s.substring(0, Math.max(l_nComma, 0)).trim()); }
			catch (NumberFormatException e) { m_nDepth[i] = 0; }
			// Everything after the first comma is kept untrimmed: "2, Intro" gives depth 2 and
			// text " Intro"; with no comma the whole param is the text.
			m_sText[i] = l_s.substring(l_nComma + 1);
		}

		m_normal.m_fColor = Color.black;
		m_normal.m_bColor = Color.white;
		m_normal.m_Font = new Font("dialog", Font.PLAIN, 12);
		m_selected.m_fColor = Color.white;
		m_selected.m_bColor = Color.blue;
		m_selected.m_Font = new Font("dialog", Font.BOLD, 12);
		m_nLineHeight = getFontMetrics(m_selected.m_Font).getHeight();

		// No layout manager, so the tool tip is sized and placed only by the calls made on it.
		setLayout(null);
		// The view's size is not known yet; reshape later supplies it through setDimentions.
		m_ToolTip = new ToolTip(0, 0, m_nLineHeight, m_normal.m_bColor, m_normal.m_fColor);
		add(m_ToolTip);
		showLines();
	}

	// Lists the nodes whose ancestors are all open: after a closed node, only nodes no deeper
	// than it show.
	private void showLines()
	{
		int l_nShowDepth = 0;

		m_visible.removeAllElements();
		for (int i = 0; i < m_nDepth.length; i++)
		{
			if (m_nDepth[i] <= l_nShowDepth)
			{
				m_visible.addElement(new Integer(i));
				// E.g. depths 0,1,1,0 with node 0 open and node 1 closed: all four show, because
				// node 1 sets the limit to 1, which node 2 still meets; with node 0 closed, only
				// nodes 0 and 3 show.
				l_nShowDepth = m_bOpen[i] ? Integer.MAX_VALUE : m_nDepth[i];
			}
		}
	}

	// The node drawn on a line, or -1 below the last line.
	private int nodeAt(int p_nLine)
	{
		if (p_nLine < 0 || p_nLine >= m_visible.size())
			return -1;
		return ((Integer)m_visible.elementAt(p_nLine)).intValue();
	}

	// "+" before a closed node with children, "-" before an open one.
	private String lineText(int p_nNode)
	{
		String l_sMark = "  ";
		// A node has children only when the next node is deeper, so the last node never gets a
		// mark.
		if (p_nNode + 1 < m_nDepth.length && m_nDepth[p_nNode + 1] > m_nDepth[p_nNode])
			l_sMark = m_bOpen[p_nNode] ? "- " : "+ ";
		return l_sMark + m_sText[p_nNode];
	}

	public void paint(Graphics g)
	{
		Dimension l_d = size();

		g.setColor(m_normal.m_bColor);
		// Clears the whole panel first, so lines removed by closing a node leave nothing behind
		// below the list.
		g.fillRect(0, 0, l_d.width, l_d.height);
		for (int l = 0; l < m_visible.size(); l++)
		{
			int l_nNode = nodeAt(l);
			NodeAttrib l_attrib = (l_nNode == m_nSelected) ? m_selected : m_normal;

			g.setColor(l_attrib.m_bColor);
			g.fillRect(0, l * m_nLineHeight, l_d.width, m_nLineHeight);
			g.setColor(l_attrib.m_fColor);
			g.setFont(l_attrib.m_Font);
			// The baseline is the line's top plus the current font's ascent, so bold and plain
			// text sit in the same row.
			g.drawString(lineText(l_nNode),
				m_nLeftMargin + m_nDepth[l_nNode] * m_nIndent,
				l * m_nLineHeight + g.getFontMetrics().getAscent());
		}
	}

	public boolean mouseDown(Event evt, int x, int y)
	{
		int l_nNode = nodeAt(y / m_nLineHeight);

		if (l_nNode != -1)
		{
			m_nSelected = l_nNode;
			// A leaf flips too, but it changes nothing shown, since the next node is never deeper
			// and lineText gives it no mark.
			m_bOpen[l_nNode] = !m_bOpen[l_nNode];
			showLines();
			// Hidden because the lines under the pointer may now hold other nodes.
			m_ToolTip.hide();
			repaint();
			// Panel has no action of its own, so the event passes up through the parents, which is
			// how the text reaches TreeExample's action.
			postEvent(new Event(this, Event.ACTION_EVENT, m_sText[l_nNode]));
		}
		return true;
	}

	// A line wider than the view shows its whole text in the tool tip.
	public boolean mouseMove(Event evt, int x, int y)
	{
		int l_nLine = y / m_nLineHeight;
		int l_nNode = nodeAt(l_nLine);
		// For a y below the lines the metrics go unused.
		FontMetrics l_fm = getFontMetrics(l_nNode == m_nSelected ? m_selected.m_Font : m_normal.m_Font);

		// Uses the same x offset as paint, so the tip appears exactly when the drawn text runs
		// past the right edge.
		if (l_nNode != -1 && m_nLeftMargin + m_nDepth[l_nNode] * m_nIndent
			+ l_fm.stringWidth(lineText(l_nNode)) > size().width)
			m_ToolTip.trigger(m_sText[l_nNode], x, l_nLine);
		else
			m_ToolTip.hide();
		return true;
	}

	public boolean mouseExit(Event evt, int x, int y)
	{
		m_ToolTip.hide();
		return true;
	}

	public void reshape(int x, int y, int w, int h)
	{
		super.reshape(x, y, w, h);
		// Keeps the tip told of the view's size, which it uses to keep itself inside the view.
		m_ToolTip.setDimentions(w, h);
	}
}
