/**
 * Repeats an ImageButton's event while it is held: after a first pause, one event every
 * REPEAT_DELAY milliseconds until quit.
 */
public class ButtonTimer extends Thread {

	private static final int FIRST_DELAY = 400;
	private static final int REPEAT_DELAY = 100;

	private ImageButton m_Button;
	/**
	 * Set by quit on the caller's thread and read by run's loop on this one; volatile makes the
	 * write seen.
	 */
	private volatile boolean m_bQuit;

	// Constructor: the timer starts itself
	ButtonTimer(ImageButton button) {
		m_Button = button;
		start();
	}

	public void quit() {
		m_bQuit = true;
		// interrupt cuts a running sleep short, so the thread ends without waiting out up to
		// FIRST_DELAY.
		interrupt();
	}

	public void run() {
		try {
			sleep(FIRST_DELAY);
			while (!m_bQuit) {
				m_Button.event();
				sleep(REPEAT_DELAY);
			}
		} catch(InterruptedException e) {
			// quit() wakes the timer so that it ends at once
		}
	}
}
