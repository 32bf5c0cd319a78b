/*
 * Puts the method name and the argument, wrapped in double quotes, into a javascript: URL and
 * hands it to the applet context's showDocument.
 */
import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Calls a function of the page's script through a javascript: URL, which the browser's Java
 * runtime runs in the applet's page.
 */
public class JavaScript
{
	// For example, strMethod "pick" and strArg "apple" run pick("apple").
	public static void CallMethod(Applet applet, String strMethod, String strArg)
	{
		try
		{
			applet.getAppletContext().showDocument(new URL("javascript:" + strMethod + "(\"" + strArg + "\")"));
		}
		catch (MalformedURLException e)
		{
			// The URL constructor throws when the runtime has no handler for javascript:, and the
			// call is then dropped with only a debug assertion.
			Debug.Assert(false, "Cannot call script method " + strMethod);
		}
	}
}
