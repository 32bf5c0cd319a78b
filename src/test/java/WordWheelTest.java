/*
 * Before each test, captures standard output, opens wordwheel.html through Hosted, and takes the
 * applet's scrollbar container and ElementCache list as its first two components; stubs/words.txt
 * gives the expected word order. Tests drive the list through host.script lines, as the page's
 * script would, and through key and mouse events, then check the rows shown by reading the cache's
 * private m_cacheList, m_nFirstRow, m_nLastRow and m_nRows. reopen serves a temporary folder of
 * the test's own, for pages or word lists changed on disk; close disposes the host, restores
 * output and shuts that extra server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** WordWheel driven from its page, as stubs/start runs it. */
public class WordWheelTest
{
	/**
	 * The expected list order; tests that serve a word list of their own replace it.
	 */
	private List<String> words;
	private AppletHost host;
	private WordWheel wheel;
	private ElementCache list;
	private Container scrollbar;
	private ServerSocket own;
	/**
	 * Collects what AppletHost prints, such as its showDocument lines.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;

	@Before
	public void open() throws Exception
	{
		words = Files.readAllLines(Paths.get("stubs/words.txt"));
		System.setOut(new PrintStream(printed, true));
		host = Hosted.open("wordwheel.html");
		wheel = (WordWheel) host.applet;
		scrollbar = (Container) wheel.getComponent(0);
		list = (ElementCache) wheel.getComponent(1);
	}

	@After
	public void close() throws Exception
	{
		host.dispose();
		System.setOut(stdout);
		if (own != null)
			own.close();
	}

	// Opens a page of a folder of the test's own, which also holds the word lists, beside the
	// code base.
	private void reopen(Path folder, String page) throws Exception
	{
		host.dispose();
		// Kept in own, so close can shut this second server.
		own = ElementServerStub.start(0, folder.toFile(), new File[] { folder.toFile(), new File("src/main/web") });
		host = new AppletHost(new URL("http://127.0.0.1:" + own.getLocalPort() + "/" + page));
		// Lets AWT settle the new window before the test acts, as Hosted.open does.
		new Robot().waitForIdle();
		wheel = (WordWheel) host.applet;
		// scrollbar is not refreshed and still belongs to the disposed window.
		list = (ElementCache) wheel.getComponent(1);
	}

	private int field(String name) throws Exception
	{
		return (Integer) Hosted.field(list, name);
	}

	// The words the list shows, top to bottom.
	@SuppressWarnings("unchecked")
	private List<String> rows() throws Exception
	{
		Vector<String> cache = (Vector<String>) Hosted.field(list, "m_cacheList");
		// subList's end is exclusive, hence the + 1; the copy keeps the rows fixed while later
		// scrolling changes the cache.
		return new ArrayList<>(cache.subList(field("m_nFirstRow"), field("m_nLastRow") + 1));
	}

	private List<String> page(int first) throws Exception
	{
		// A full page of m_nRows words from index first; subList throws if that runs past the
		// list's end.
		return words.subList(first, first + field("m_nRows"));
	}

	private void script(String... lines) throws Exception
	{
		for (String line : lines)
			host.script(line);
	}

	private void key(int code, char c)
	{
		// Dispatched straight to the list, so no focus is needed; keys without a character pass
		// CHAR_UNDEFINED.
		list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
	}

	private void mouse(Component target, int id, int x, int y, int clicks)
	{
		// Button 1 is reported held for every event id, drags included.
		target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	private int selected()
	{
		// -1 when nothing is selected or the item is not in words.
		return words.indexOf(list.getSelectedItem());
	}

	@Test
	public void startShowsTheFirstPageInThePageColours() throws Exception
	{
		assertEquals(page(0), rows());
		assertEquals(Color.white, list.getBackground());
		assertEquals(new Color(0xE0E0E0), scrollbar.getBackground());
		assertEquals(new Color(0x000080), Hosted.field(list, "m_selectBackgroundColor"));
		// Up, PageUp, spacer, PageDown, Down stacked from top to bottom.
		Component up = scrollbar.getComponent(0);
		Component down = scrollbar.getComponent(4);
		assertEquals(new Color(0xC0C0C0), up.getBackground());
		assertEquals(0, up.getY());
		assertEquals(scrollbar.getWidth(), up.getWidth());
		// The Down button's bottom edge meets the scrollbar's bottom edge.
		assertEquals(scrollbar.getHeight(), down.getY() + down.getHeight());
	}

	@Test
	public void aColourParamTooShortForItsDigitsGivesZeros() throws Exception
	{
		Path folder = Files.createTempDirectory("page");
		// Of the page's two colour values, one becomes empty and the other a single F; the list's
		// background and border colour must then come out black.
		Files.writeString(folder.resolve("short.html"), Files.readString(Paths.get("src/main/web/wordwheel.html"))
			.replace("\"0xFFFFFF\"", "\"\"").replace("\"0x000080\"", "\"F\""));
		reopen(folder, "short.html");
		assertEquals(Color.black, list.getBackground());
		assertEquals(Color.black, Hosted.field(list, "m_borderColor"));
	}

	@Test
	public void toFirstAndToLastFromScriptAndKeys() throws Exception
	{
		// ToLast shows the last word in the bottom row and selects it.
		script("ToLast");
		assertEquals(words.get(words.size() - 1), rows().get(rows().size() - 1));
		assertEquals(words.size() - 1, selected());
		// Home and End must act as ToFirst and ToLast do.
		key(KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED);
		assertEquals(page(0), rows());
		assertEquals(0, selected());
		key(KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		assertEquals(words.size() - 1, selected());
		script("ToFirst");
		assertEquals(page(0), rows());
	}

	@Test
	public void pagingFetchesPagesAndTrimsTheFarChunk() throws Exception
	{
		int n = field("m_nRows");
		script("PageDown", "PageDown", "PageDown");
		key(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
		mouse(scrollbar.getComponent(3), MouseEvent.MOUSE_PRESSED, 2, 2, 1);
		mouse(scrollbar.getComponent(3), MouseEvent.MOUSE_RELEASED, 2, 2, 1);
		// Five page moves in all, three by script, one by key and one by clicking component 3,
		// PageDown, so the top row is word 5 * n.
		assertEquals(page(5 * n), rows());
		assertTrue(field("m_nCachedItems") <= 60);
		// Paging away keeps at most 60 words cached, and the first page's chunk is gone.
		assertFalse(((Vector<?>) Hosted.field(list, "m_cacheList")).contains(words.get(0)));
		script("PageUp", "PageUp", "PageUp");
		key(KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED);
		mouse(scrollbar.getComponent(1), MouseEvent.MOUSE_PRESSED, 2, 2, 1);
		mouse(scrollbar.getComponent(1), MouseEvent.MOUSE_RELEASED, 2, 2, 1);
		// Five moves back, through script, key and component 1, PageUp, must fetch the first page
		// again.
		assertEquals(page(0), rows());
	}

	@Test
	public void trimmingKeepsTheCacheInListOrderWhenTextsRepeat() throws Exception
	{
		Path folder = Files.createTempDirectory("lists");
		words = new ArrayList<>();
		for (int i = 0; i < 100; i++)
			words.add("entry" + i % 30);
		Files.write(folder.resolve("words.txt"), words);
		reopen(folder, "wordwheel.html");
		script("PageDown", "PageDown", "PageDown", "PageDown", "PageDown", "PageUp", "PageUp", "PageUp", "PageUp", "PageUp");
		assertEquals(page(0), rows());
		// The cache must be one unbroken run of the list, in order, which indexOfSubList finds.
		assertTrue(Collections.indexOfSubList(words, (Vector<?>) Hosted.field(list, "m_cacheList")) >= 0);
	}

	@Test
	public void pageUpKeepsTheChunkOfTheLastVisibleRow() throws Exception
	{
		script("ToFirst", "PageDown", "PageDown", "PageDown", "LineUp", "LineUp", "LineUp");
		for (int i = 0; i < 10; i++)
			script("LineDown");
		script("PageUp");
		List<String> rows = rows();
		// After PageUp the rows must be a full page of consecutive words starting at the top row.
		assertEquals(page(words.indexOf(rows.get(0))), rows);
	}

	@Test
	public void lineMovesCrossPageBordersFromScriptKeysAndButtons() throws Exception
	{
		for (int i = 0; i < 22; i++)
			script("LineDown");
		key(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		// 22 scripted moves and one key move reach word 23, which is now the bottom row, so the
		// view has scrolled.
		assertEquals(23, selected());
		assertEquals(words.get(23), rows().get(rows().size() - 1));
		key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		// With the Up key, 23 moves back to word 0.
		for (int i = 0; i < 22; i++)
			script("LineUp");
		assertEquals(0, selected());

		// The Down button moves at once, repeats while held, and stops on release or when
		// dragged outside.
		Component down = scrollbar.getComponent(4);
		mouse(down, MouseEvent.MOUSE_PRESSED, 2, 2, 1);
		// The press itself moves once, before any repeat.
		assertEquals(1, selected());
		// Kept so that its end can be checked after the release.
		Thread timer = (Thread) Hosted.field(down, "m_Timer");
		// Only waits; the count reached is asserted below through held.
		Hosted.until(() -> selected() >= 3);
		mouse(down, MouseEvent.MOUSE_RELEASED, 2, 2, 1);
		assertTrue(Hosted.until(() -> !timer.isAlive()));
		int held = selected();
		assertTrue("repeated to " + held, held >= 3);
		mouse(down, MouseEvent.MOUSE_PRESSED, 2, 2, 1);
		Thread dragged = (Thread) Hosted.field(down, "m_Timer");
		// Dragging outside the button, to -5,-5, stops the timer; the next assertion shows no move
		// beyond the press's own.
		mouse(down, MouseEvent.MOUSE_DRAGGED, -5, -5, 1);
		assertTrue(Hosted.until(() -> !dragged.isAlive()));
		assertEquals(held + 1, selected());
		mouse(down, MouseEvent.MOUSE_RELEASED, -5, -5, 1);
	}

	@Test
	public void seekFromScriptAndTypedLetters() throws Exception
	{
		script("Seek ma");
		assertEquals("magnet", list.getSelectedItem());
		assertTrue(rows().contains("magnet"));
		// Typed letters go through key presses with their chars, not through the script.
		key(KeyEvent.VK_W, 'w');
		key(KeyEvent.VK_I, 'i');
		assertEquals("willow", list.getSelectedItem());
		assertTrue(rows().contains("willow"));
	}

	@Test
	public void setQueryThenToFirstShowsOnlyMatchingWords() throws Exception
	{
		script("SetQuery b*", "ToFirst");
		List<String> rows = rows();
		assertEquals("baby", rows.get(0));
		for (String row : rows)
			assertTrue(row, row.startsWith("b"));
	}

	@Test
	public void setDomainThenToFirstShowsTheOtherList() throws Exception
	{
		script("SetDomain fruits", "ToFirst");
		assertEquals(List.of("apple", "apricot", "banana"), rows().subList(0, 3));
	}

	@Test
	public void anUnknownDomainLeavesTheListEmpty() throws Exception
	{
		// An unknown domain gives no rows and no selection rather than an error.
		script("SetDomain nosuch", "ToFirst");
		assertEquals(List.of(), rows());
		assertNull(list.getSelectedItem());
	}

	@Test
	public void aPickReachesTheHook() throws Exception
	{
		int line = field("m_nLineHeight");
		// Rows start below a 1-pixel border, as paintList's test reads it, so y = 1 + 2 * line + 2
		// falls in row 2.
		mouse(list, MouseEvent.MOUSE_PRESSED, 10, 1 + 2 * line + 2, 1);
		// A single click only selects; Enter, or a press with a click count of 2, sends the word
		// to the page's wordPicked through a javascript: URL.
		assertFalse(printed.toString().contains("showDocument"));
		key(KeyEvent.VK_ENTER, '\n');
		assertTrue(printed.toString().contains("showDocument javascript:wordPicked(\"" + words.get(2) + "\")"));
		mouse(list, MouseEvent.MOUSE_PRESSED, 10, 1 + 3 * line + 2, 2);
		assertTrue(printed.toString().contains("showDocument javascript:wordPicked(\"" + words.get(3) + "\")"));
	}

	@Test
	public void paintListDrawsTheRowsAndTheCursor() throws Exception
	{
		// An off-screen image the list's size, so that single pixels can be read back.
		BufferedImage image = new BufferedImage(list.getWidth(), list.getHeight(), BufferedImage.TYPE_INT_RGB);
		script("LineDown");
		wheel.paintList(image.getGraphics());
		int line = field("m_nLineHeight");
		int right = list.getWidth() - 3;
		// Row 1, now selected, is filled with the selection colour up to its right edge, row 0
		// stays white, and pixel 0,0 holds the border colour.
		assertEquals(0x000080, image.getRGB(right, 1 + line + line / 2) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(right, 1 + line / 2) & 0xFFFFFF);
		assertEquals(0x000080, image.getRGB(0, 0) & 0xFFFFFF);
		assertTrue(wheel.getAppletInfo().startsWith("Name: WordWheel"));
	}
}
