/*
 * Centres a JTree made from this applet and passes each action's argument, cast to String, to
 * showStatus.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Event;

/**
 * The tree-view control in an applet: a JTree built from the page's node params fills the
 * applet, and the text of a picked node goes to the status line.
 */
public class TreeExample extends Applet
{
	public void init()
	{
		setLayout(new BorderLayout());
		add("Center", new JTree(this));
	}

	public boolean action(Event evt, Object arg)
	{
		showStatus((String) arg);
		// True ends the event here, so it is not passed on to the applet's container.
		return true;
	}
}
