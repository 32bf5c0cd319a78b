/*
 * Panel that holds a single JTreeView for the applet, stretched to fill its centre.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Panel;

class JTree extends Panel
{
	JTreeView m_TreeView;
	
	public JTree(Applet applet) {
		m_TreeView = new JTreeView(applet);
		setLayout(new BorderLayout());
		add("Center", m_TreeView);
	}
}
