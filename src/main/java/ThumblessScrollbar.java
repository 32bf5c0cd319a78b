/*
 * Provides a vertical scrollbar without a thumb: up and page-up buttons at the top, page-down and
 * down buttons at the bottom, and a stretching spacer between them. The constructor loads the
 * arrow images from the applet's code base and builds the buttons, but the children are added only
 * by addElements, which runs on each reshape. A button click arrives as an action event carrying
 * the button's name. handleEvent rewrites it into a key-action event (UP, DOWN, PGUP, PGDN) and
 * posts it to the parent container.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Panel;
import java.net.URL;

public class ThumblessScrollbar extends Panel
{
    /**
     * These names are given to the buttons and matched again, ignoring case, in handleEvent.
     */
    private final String m_UpName       = "Up";
    private final String m_DownName     = "Down";
    private final String m_PageUpName   = "PageUp";
    private final String m_PageDownName = "PageDown";

    /**
     * The images are static, so all instances share them, and each new scrollbar reloads and
     * overwrites them.
     */
    private static Image m_UpImage;
    private static Image m_PageUpImage;
    private static Image m_DownImage;
    private static Image m_PageDownImage;
    private Canvas m_Spacer;
    private ImageButton  m_Up;
    private ImageButton  m_PageUp;
    private ImageButton  m_Down;
    private ImageButton  m_PageDown;

    /**
     * Either color may be null to leave that part unchanged.
     */
    public void setBackground(Color button, Color bg)
    {
        if (button != null) {
            m_Up.setBackground(button);
            m_PageUp.setBackground(button);
            m_Down.setBackground(button);
            m_PageDown.setBackground(button);
        }

        if (bg != null) {
            m_Spacer.setBackground(bg);
            super.setBackground(bg);
        }
    }

    public ThumblessScrollbar(Applet a)
    {
        initImageButtons(a);
    }

    private void initImageButtons(Applet a)
    {
        URL u = a.getCodeBase();

        m_UpImage       = a.getImage(u, "btn_uparrow.gif");
        m_PageUpImage   = a.getImage(u, "btn_upuparrow.gif");
        m_DownImage     = a.getImage(u, "btn_dnarrow.gif");
        m_PageDownImage = a.getImage(u, "btn_dndnarrow.gif");

        m_Up       = new ImageButton(m_UpImage, m_UpName);
        m_PageUp   = new ImageButton(m_PageUpImage, m_PageUpName);
        m_Down     = new ImageButton(m_DownImage, m_DownName);
        m_PageDown = new ImageButton(m_PageDownImage, m_PageDownName);

        m_Spacer = new Canvas();
    }

    private void addElements()
    {
        GridBagLayout l = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // Runs on every reshape: the old children go first, since re-adding one makes
        // GridBagLayout drop the constraints set below.
        removeAll();
        setLayout(l);

        // REMAINDER puts each button on its own full-width row, so the buttons stack vertically in
        // the order they are added.
        c.fill       = c.HORIZONTAL;
        c.anchor     = c.NORTH;
        c.gridwidth  = c.REMAINDER;

        l.setConstraints(m_Up, c);
        l.setConstraints(m_PageUp, c);

        // The spacer is the only child with vertical weight, so it takes all extra height and
        // pushes the lower two buttons to the bottom.
        c.weighty    = 1;
        c.fill       = c.BOTH;

        l.setConstraints(m_Spacer, c);

        c.weighty    = 0;
        c.fill       = c.HORIZONTAL;
        c.anchor     = c.SOUTH;

        l.setConstraints(m_PageDown, c);

        // Down closes the last row of the grid.
        c.gridheight = c.REMAINDER;

        l.setConstraints(m_Down, c);

        add(m_Up);
        add(m_PageUp);
        add(m_Spacer);
        add(m_PageDown);
        add(m_Down);
    }

    public boolean handleEvent(Event evt)
    {
        // Remap the button names of the image buttons
        // to key events the scrollbar would know how to
        // use.
        //
        if (evt.id == Event.ACTION_EVENT)
        {
            String  cmd = evt.arg.toString();

            if (cmd.equalsIgnoreCase(m_UpName))
            {
                evt.id = Event.KEY_ACTION;
                evt.key = Event.UP;
            }
            else if (cmd.equalsIgnoreCase(m_DownName))
            {
                evt.id = Event.KEY_ACTION;
                evt.key = Event.DOWN;
            }
            else if (cmd.equalsIgnoreCase(m_PageUpName))
            {
                evt.id = Event.KEY_ACTION;
                evt.key = Event.PGUP;
            }
            else if (cmd.equalsIgnoreCase(m_PageDownName))
            {
                evt.id = Event.KEY_ACTION;
                evt.key = Event.PGDN;
            }
            // Action events with no matching name are forwarded unchanged, and the parent's result
            // is returned as this handler's result.
            return getParent().postEvent(evt);
        }

        return false;
    }

    public void reshape(int x, int y, int w, int h)
    {
        // The bounds are applied first, so the new layout is built for the new size.
        super.reshape(x, y, w, h);
        addElements();
    }
}
