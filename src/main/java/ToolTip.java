import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

////////////////////////////////////////////////////////////////////////
// Class: ToolTip
////////////////////////////////////////////////////////////////////////
public class ToolTip extends Canvas implements Runnable
{

	Thread m_controller;
	boolean m_triggered;		// set by trigger(), taken by run() for its next one-second wait
	int m_toc_line_number;
	int m_toc_line_height;
	int m_toc_width;
	int m_toc_height;
	Rectangle m_component_area;

	int m_text_height;			// height of text in pixels
	String m_text;
	Color m_textColor;
	int m_max_text_width;
	int m_mousex;
	int m_line_count;
	String[ ] m_lines;

	ToolTip(int hsize, int vsize, int line_height, Color bg, Color text_color)
	{
		// -1 means no entry is highlighted; run() shows nothing while it holds.
		m_toc_line_number = -1;
		m_component_area = new Rectangle();
		m_toc_line_height = 10;
		m_toc_width = -1;
		m_toc_height = -1;

		// Clears the line number and hides the canvas before the controller thread starts.
		hide();
		m_toc_width = hsize; m_toc_height = vsize;
		m_toc_line_height = line_height;
		m_text = new String();

		setBackgroundColor(bg);
		m_textColor = text_color;

		m_controller = new Thread(this);
		m_controller.start();
	}
	public void setBackgroundColor(Color color)
	{
		setBackground(color);
	}
	public void setText(String new_val)
	{

		/***************/
		/** If the first character is a '~',
		/** drop everything up to the next '~'
		/** and the character following it.
		/***************/

		if (new_val.startsWith("~"))
		{	String newstring = "";
			// For "~ab~ Tip" the second '~' is at index 3, so copying starts at 5 and the text
			// becomes "Tip".
			int i = new_val.indexOf('~', 1);
			for(i += 2;i < new_val.length();)
			{
				newstring += new_val.charAt(i++);
			}
			m_text = newstring;
		} else        
			m_text = new_val;

		recalc();
	}
	public void setDimentions(int x, int y)
	{
		m_toc_width = x;
		m_toc_height = y;
		recalc();
	}
	// word-wraps m_text into m_lines so that it fits the table of contents width
	private void recalc()
	{
		try
		{
			String line;
			int space = 7;
			int horizontal_spacing = 1;
			m_max_text_width = 0;
			m_line_count = 0;
			m_lines = new String[10];

			Graphics g = getGraphics();
			FontMetrics f = g.getFontMetrics();
			g.dispose();
			m_text_height = f.getHeight( ) + horizontal_spacing;
			int text_width = f.stringWidth( m_text.trim( ) );
			// Lines must measure less than the table of contents width minus 7 pixels: a width of
			// 200 allows lines under 193.
			int maximum_allowed_size = m_toc_width - space;
			if( text_width >= maximum_allowed_size )
			{
				int i = 0;	// index of the first character to display on the line
				int m = m_text.length( );	// total number of characters to analyze
				while( i < m )
				{
					line = new String( );
					int start = i;
					// j runs one past the last character, and that position counts as a space so
					// the final word is measured and kept.
					for( int j= start;j<=m_text.length();j++ )
					{
						char ch = ' ';
						if( j < m_text.length( ) )	// dont access beyond last character
							ch = m_text.charAt( j );

						if( ch == ' ' )
						{
							// The candidate is the current line plus everything from its end up to
							// this space, including the space that leads the new word.
							String  new_line = line.concat( m_text.substring( start + line.length( ), j ) );
							text_width = f.stringWidth( new_line );
							if( text_width >= maximum_allowed_size )
							{
								// Skips the accepted text plus the space before the word that did
								// not fit, so the next line starts at that word.
								i += (line.length( ) + 1);
								break;
							}
							else
							{
								line = new_line;
								// At the end of the text, advance past the last line so the outer
								// loop ends.
								if( j==m_text.length( ) )
									i += line.length( );
							}
						}
						else if( line.length( ) == 0 )
						{
							// A single word wider than the limit is cut at the first character
							// that reaches the limit, and that character stays on this line.
							String new_line = m_text.substring( i, j + 1 );
							text_width = f.stringWidth( new_line );
							if( text_width >= maximum_allowed_size )
							{
								i += (new_line.length( ));
								line = new_line;
								break;
							}
						}
					}

					if( m_lines.length == m_line_count )
					{
						String[] extended_line_buffer = new String[m_lines.length + 10];
						System.arraycopy( m_lines, 0, extended_line_buffer, 0, m_lines.length );
						m_lines = extended_line_buffer;
					}
					// The stored line is trimmed, but the width is measured with any spaces it
					// holds.
					m_lines[m_line_count++] = line.trim( );
					m_max_text_width = Math.max( m_max_text_width, f.stringWidth( line ) );
				}
			}
			else
			{
				m_max_text_width = text_width;
				m_lines[m_line_count++] = m_text.trim( );
			}

			// The 5 extra pixels leave room for the border and the x offset of 2 used in paint().
			m_component_area.width = m_max_text_width + 5;
			// Each row adds the spacing twice, since m_text_height already includes it: a font
			// height of 12 with two lines gives 3 + 2 * 14 = 31 pixels.
			m_component_area.height = 3 + ( m_line_count * ( m_text_height + horizontal_spacing ) );

			resize( m_component_area.width,m_component_area.height );
		}
		catch( Exception e )
		{	
			System.out.println( "exception: " + e.getMessage( ) );
			e.printStackTrace( );
		}
	}
	public void show( )
	{
		int x =0;
		int y = 0;

		x = m_mousex;

		// if the window can not fit to the right of the mouse pointer, shift to left
		if( m_toc_width - m_mousex - m_component_area.width < 0 )
		{
			// Shifts left by the overflow: width 300, mouse at 250 and tip width 80 give x = 220.
			x = x+ (m_toc_width - m_mousex - m_component_area.width);

			// if the window can't fit to the left of the mouse page, simply left justify it
			if( x < 0 )
				x = 0;
		}

		y = (m_toc_line_number * m_toc_line_height) + 10;

		// if the window can not fit below the highlighted toc entry, place it above the entry
		if( y > m_toc_height - m_component_area.height )
			y = ( (m_toc_line_number - 1) * m_toc_line_height) - m_component_area.height;
		move( x, y );
		super.show( );
	}
	public void run( )
	{
		while( true )
		{
			// Shows the tip only if hide() has not cleared the line number during the one-second
			// delay.
			try { Thread.sleep( 1000 ); if( m_toc_line_number != -1 ) show( ); }
			catch( InterruptedException e ){ setText( "interupted exception" ); }
			// The thread parks itself after each cycle until trigger() asks for the next one-second
			// wait; a trigger that comes before it parks is kept, not lost.
			synchronized( this )
			{
				while( !m_triggered )
					try { wait( ); } catch( InterruptedException e ){ /* nop */ }
				m_triggered = false;
			}
		}
	}
	public void trigger( String text, int x, int line_number )
	{
		// Ignores repeat triggers for the same entry, so moving within one line does not restart
		// the delay.
		if( m_toc_line_number != line_number )
		{
			m_toc_line_number = line_number;
			m_mousex = x;
			super.hide( );
			setText( text );
			synchronized( this ) { m_triggered = true; notify( ); }
		}
	}
	public void hide( )
	{
		m_toc_line_number = -1;
		super.hide( );
	}
	public void paint( Graphics g)
	{
		g.setColor( m_textColor );
		g.drawRect( 0, 0, m_component_area.width - 1, m_component_area.height - 1);
		for( int i=0;i<m_line_count;i++ )
			g.drawString( m_lines[i], 2, ( ( i + 1 ) * m_text_height) );
	}
}
