import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;

public class Util
{
	public static void Beep( )
	{
		System.out.write( 7 );
		System.out.flush( );
	}

	public static void SetCursor( int nCursorID, Component component )
	{
		// The component must sit inside a Frame, since GetFrame returns null otherwise.
		GetFrame( component ).setCursor( nCursorID );
	}

	public static void WaitForImage( Component component, Image image )
	{
		MediaTracker tracker = new MediaTracker( component );
		try
		{
			tracker.addImage( image, 0 );
			// Blocks until the image has finished loading or failed, all under tracker ID 0.
			tracker.waitForID( 0 );
		}
		catch( InterruptedException e ) { Debug.Assert( false ); }
	}

	// walk up the components to find the applet...return null if not found
	public static Applet GetApplet( Component component )
	{
		// The component itself is checked first, unlike GetFrame, which starts at the parent.
		if( component instanceof Applet ) return (Applet) component;
		while( true )
		{
			component = component.getParent( );
			if( component == null ) return null;
			if( component instanceof Applet ) break;
		}
		return (Applet) component;
	}

	// walk up the parent components to find the frame ...return null if not found
	public static Frame GetFrame( Component component )
	{
		Frame frame = null;
		while( true )
		{
			// Starts at the parent, so a Frame passed in is never returned itself.
			component = component.getParent( );
			if( component == null ) break;
			if( component instanceof Frame ){ frame = (Frame) component; break;}
		}
		return frame;
	}

}
