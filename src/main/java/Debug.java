/*
 * Static state set by Initialize governs everything: the flag gates Assert, which prints failures
 * to standard error, and TraceL1, which prints to standard output, while MessageBox ignores the
 * flag and uses the stored frame as the dialog's owner.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;

/**
 * Assertions, traces and message boxes. With debug off (the page's debug param is not 1)
 * assertions and traces say nothing.
 */
public class Debug
{
	private static boolean m_bDebug;
	private static Frame m_frame;

	public static void Initialize(boolean bDebug, Frame frame)
	{
		m_bDebug = bDebug;
		m_frame = frame;
	}

	public static void Assert(boolean bCondition)
	{
		// With an empty message a failure prints just the prefix.
		Assert(bCondition, "");
	}

	public static void Assert(boolean bCondition, String sMessage)
	{
		if (m_bDebug && !bCondition)
			System.err.println("Assertion failed: " + sMessage);
	}

	public static void TraceL1(String sText)
	{
		if (m_bDebug)
			System.out.println(sText);
	}

	/**
	 * Shows the text in a non-modal dialog of the frame given to Initialize; its OK button closes
	 * it.
	 */
	public static void MessageBox(String sTitle, String sText)
	{
		Dialog l_dialog = new Dialog(m_frame, sTitle, false)
		{
			// Any action event in the dialog, the OK button's included, disposes it.
			public boolean action(Event p_evt, Object p_arg)
			{
				dispose();
				return true;
			}
		};
		l_dialog.add("Center", new Label(sText));
		l_dialog.add("South", new Button("OK"));
		l_dialog.pack();
		l_dialog.show();
	}
}
