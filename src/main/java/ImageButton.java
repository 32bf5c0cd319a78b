import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * A panel that draws a centred image inside a bevelled border. It posts an ACTION_EVENT named
 * m_Name on press and starts a ButtonTimer while the pointer stays inside.
 */
public class ImageButton extends Panel {

	private static final int XBORDER = 4;
	private static final int YBORDER = 4;

	private Image m_Image;
	private int m_nWidth;
	private int m_nHeight;
	private boolean m_bPressed;
	private boolean m_bInside;
	private String m_Name;
	private ButtonTimer m_Timer;

	// Constructor
	ImageButton(Image img, String name) {
		int i = 0;
		MediaTracker mt;

		mt = new MediaTracker (this);
		if (name != null)
			m_Name = name;
		// Check to see if the image exists
		mt.addImage(img, i);
		try {
			// This blocks until the image finishes or fails loading. If interrupted, a 20x20 blank
			// area is used. On NullPointerException, m_Image stays null and the size stays 0x0.
			mt.waitForID(i);
			m_Image = img;
			m_nWidth = m_Image.getWidth(this);
			m_nHeight = m_Image.getHeight(this);
		} catch(InterruptedException e) {
			// The image is not loaded -- indicate a problem
			m_Image = null;
			m_nWidth = 20;
			m_nHeight = 20;
		} catch(NullPointerException e){
			Debug.MessageBox( name, "Unable to load image" );
		}

		// Initial creation
		m_bPressed = false;
		m_bInside = false;
	}

	// Constructor
	ImageButton(Image img) {
		this(img, null);
	}

	// Overridden from Component
	public void paint(Graphics g) {
		Rectangle bounds;
		Color c;

		// Start by getting the bounds of this ImageButton
		bounds = bounds();

		// Calculate the positioning of the image
		int ix = (bounds.width-m_nWidth)/2;
		// For example, a 40-pixel-wide button with a 32-pixel image gives ix = 4, which matches
		// the XBORDER padding.
		int iy = (bounds.height-m_nHeight)/2;

		// Check for the pressed state
		if ((m_bPressed) && (m_bInside)) {
			// A 2,1 shift makes the image look pushed in.
			ix += 2;
			iy += 1;
		}

		// Paint the image
		if (m_Image != null) {
			g.drawImage(m_Image, ix, iy, this);
		}

		// Paint the border
		c = new Color(224,224,224);
		// When pressed, the top-left is dark and the bottom-right light; otherwise the bevel is
		// reversed.
		if ((m_bPressed) && (m_bInside)) {
			g.setColor(c);
			g.drawLine(0,bounds.height-1, bounds.width-1,bounds.height-1);
			g.drawLine(bounds.width-1,0, bounds.width-1,bounds.height-1);
			g.setColor(Color.black);
			g.drawLine(0,0, bounds.width-1,0);
			g.drawLine(0,0, 0,bounds.height-1);
			g.setColor(Color.gray);
			g.drawLine(1,1, bounds.width-2,1);
			g.drawLine(1,1, 1,bounds.height-2);
		} else {
			g.setColor(Color.black);
			g.drawLine(0,bounds.height-1, bounds.width-1,bounds.height-1);
			g.drawLine(bounds.width-1,0, bounds.width-1,bounds.height-1);
			g.setColor(c);
			g.drawLine(0,0, bounds.width-2,0);
			g.drawLine(0,0, 0,bounds.height-2);
			g.setColor(Color.gray);
			g.drawLine(1,bounds.height-2, bounds.width-2,bounds.height-2);
			g.drawLine(bounds.width-2,1, bounds.width-2,bounds.height-2);
		}
	}

	// Overridden from Component
	public boolean mouseUp(Event evt, int x, int y) {
		// When the mouse comes up, we turn off the Pressed flag
		m_bPressed = false;
		repaint();
		// And turn off the timer if it is running
		if (m_Timer != null) {
			m_Timer.quit();
			m_Timer = null;
		}
		return true;
	}

	// Overridden from Component
	public Dimension minimumSize() {
		Dimension size;
		// A 32x32 image gives a 40x40 button.
		size = new Dimension(
			m_nWidth + (XBORDER*2),
			m_nHeight + (YBORDER*2));
		return size;
	}

	// Overridden from Component
	public boolean mouseDown(Event evt, int x, int y) {
		// When the mouse goes down, we turn on the Pressed flag
		m_bPressed = true;
		m_bInside = true;
		repaint();
		// The first action fires immediately on press, before any timer.
		event();
		// Make a timer for continuous operation
		m_Timer = new ButtonTimer(this);
		// Return here
		return true;
	}

	// Overridden from Component
	public Dimension preferredSize() {
		return minimumSize();
	}

	// Event delivered
	public void event() {
		// Nothing is posted while the pointer has been dragged outside.
		if (m_bInside) {
			postEvent(new Event(this, Event.ACTION_EVENT, m_Name));
		}
	}

	// Overridden from Component
	public boolean mouseDrag(Event evt, int x, int y) {
		Debug.TraceL1("Drag: " + evt.id + " (" + x + ", " + y + ")");
		boolean bInside = true;
		Rectangle bounds = bounds();
		// Determine if we are inside
		if (x < 0) bInside = false;
		if (y < 0) bInside = false;
		if (x >= bounds.width) bInside = false;
		if (y >= bounds.height) bInside = false;
		// See if we are different
		if (bInside != m_bInside) {
			// Take note and repaint
			m_bInside = bInside;
			repaint();
			// See if timer is active
			if (m_bInside) {
				// Re-entering starts a fresh timer; leaving stops and drops it.
				m_Timer = new ButtonTimer(this);
			} else {
				if (m_Timer != null) {
					m_Timer.quit();
					m_Timer = null;
				}
			}
		}
		// All done
		return true;
	}
}
