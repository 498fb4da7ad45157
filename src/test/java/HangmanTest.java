/*
 * Tests the Hangman applet by opening hangman.html through AppletViewer, which loads the applet,
 * calls init(), shows it and calls start(). The tests then call its mouse handlers and paint()
 * directly and check its fields and the pixels in its back buffer. start() builds a fresh viewer
 * for each test and uses endLoop to stop the game's thread with the nag cleared. The close() after
 * each test shuts the window and restores System.out. Standard output is captured because the
 * viewer prints status text and opened documents there.
 */
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/* Starts the game as the README's start command does, through the stand-in for the browser. */
class HangmanTest {
	/**
	 * The page the nag is expected to open through showDocument with target _blank.
	 */
	static final String VENDOR_PAGE = "http://www.appletvendor.example/cgi-bin/unregistered.cgi?p=Hangman";

	/**
	 * Kept so close() can put the real stream back after each test.
	 */
	PrintStream stdout = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	AppletViewer viewer;
	Hangman game;

	@BeforeEach
	void start() throws Exception {
		// Set before the viewer is built, so anything printed during init() and start() also lands
		// in out.
		System.setOut(new PrintStream(out, true));
		// The constructor has already called init() and start() when it returns, so the game's
		// thread is running here.
		viewer = new AppletViewer(new File("target/classes/hangman.html").toURI().toURL());
		game = (Hangman) viewer.applet;
		endLoop(game);
	}

	// run() sets unregisteredTimeout from the clock: end its loop the way the code allows (clear the
	// thread field), so that the tests set the nag themselves and pass in any minute.
	static void endLoop(Hangman game) throws InterruptedException {
		Thread thread = game.thread;
		game.thread = null;
		// join waits until run() has seen the null field and returned, so the loop can no longer
		// overwrite the value reset on the next line.
		thread.join();
		game.unregisteredTimeout = 0;
	}

	// closes the window on the event thread, as a user does: stop(), destroy(), frame disposed
	static void close(AppletViewer viewer) throws Exception {
		// invokeAndWait returns only after the closing handler has finished, so callers can check
		// the thread and frame straight away.
		EventQueue.invokeAndWait(() -> viewer.frame.dispatchEvent(new WindowEvent(viewer.frame, WindowEvent.WINDOW_CLOSING)));
	}

	@AfterEach
	void close() throws Exception {
		close(viewer);
		System.setOut(stdout);
	}

	void click(Rectangle r) {
		// Clicks the centre of the rectangle; a rectangle at x 10 with width 20 is clicked at x
		// 20.
		game.mouseDown(null, r.x + r.width/2, r.y + r.height/2);
	}

	void click(char letter) {
		// Maps 'a'..'z' to indexes 0..25, so 'c' gives 2.
		click(game.letterButtons[letter - 'a']);
	}

	void paint() {
		game.paint(game.getGraphics());
	}

	// letters that are not in the word
	String misses() {
		// For the word "ox" this holds every other letter in alphabetical order, so charAt(0) is
		// always the first wrong guess.
		String misses = "";
		for (char c = 'a'; c <= 'z'; c++)
			if (game.word.indexOf(c) < 0)
				misses += c;
		return misses;
	}

	Color cellColour(char letter) {
		// Repaints first, so the back buffer shows the latest click before a pixel is read.
		paint();
		Rectangle r = game.letterButtons[letter - 'a'];
		return new Color(((BufferedImage) game.backBuffer).getRGB(r.x + 3, r.y + 3));
	}

	@Test
	void startLaysOutTheBoardAndPicksAHiddenWord() throws Exception {
		for (int i = 0; i < 26; i++) {
			// Letters 0 to 12 form a row at y 75 and letters 13 to 25 a row at y 103, with letter
			// i+13 under letter i ('n' under 'a').
			assertEquals(i < 13 ? 75 : 103, game.letterButtons[i].y);
			assertEquals(game.letterButtons[i % 13].x, game.letterButtons[i].x);
		}
		assertTrue(Files.readAllLines(Paths.get("target/classes/words.txt")).contains(game.word));
		for (int state : game.wordStates)
			assertEquals(-1, state);
		assertEquals(0, game.score);
		assertFalse(game.registered);
	}

	@Test
	void startSkipsBlankAndOneLetterLinesAndAMissingBackground(@TempDir Path dir) throws Exception {
		// Copying only the page leaves the folder without the background image.
		Files.copy(Paths.get("target/classes/hangman.html"), dir.resolve("hangman.html"));	// no background.png
		// Only " ox " should survive: blank and one-letter lines are dropped and the word is
		// trimmed.
		Files.write(dir.resolve("words.txt"), List.of("", "a", "   ", " ox ", "b"));
		AppletViewer other = new AppletViewer(dir.resolve("hangman.html").toUri().toURL());
		Hangman hangman = (Hangman) other.applet;
		endLoop(hangman);
		assertEquals(List.of("ox"), hangman.words);
		// Fails the test if painting without the background does not return within five seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> hangman.paint(hangman.getGraphics()));
		close(other);
	}

	@Test
	void guessRevealsEveryPositionOrCountsAMiss() {
		String word = game.word;
		char hit = word.charAt(0);
		click(hit);
		int positions = 0;
		for (int j = 0; j < word.length(); j++) {
			assertEquals(word.charAt(j) == hit ? 1 : -1, game.wordStates[j]);
			if (word.charAt(j) == hit)
				positions++;
		}
		// Each revealed position is worth 100 / length in integer division, so the first letter of
		// "apple" gives 1 × 20 = 20.
		int score = positions * (100 / word.length());
		assertEquals(score, game.score);
		assertEquals(score, game.hiscore);
		Color green = cellColour(hit);
		assertTrue(green.getGreen() > green.getRed());

		char miss = misses().charAt(0);
		click(miss);
		assertEquals(-1, game.letterStates[miss - 'a']);
		assertEquals(1, game.wrongCount);
		// A miss costs 10 points, and hiscore stays at the earlier peak.
		assertEquals(score - 10, game.score);
		assertEquals(score, game.hiscore);
		Color red = cellColour(miss);
		assertTrue(red.getRed() > red.getGreen());

		// a tried letter can't be clicked again
		click(hit);
		click(miss);
		// Unchanged counts and score show that both repeat clicks were ignored.
		assertEquals(1, game.wrongCount);
		assertEquals(positions, game.correctCount);
		assertEquals(score - 10, game.score);
	}

	@Test
	void allLettersWinAndEightMissesLose() {
		for (char c : game.word.toCharArray())
			click(c);
		paint();
		assertTrue(game.gameOver);
		// Revealing the whole word gives length × (100 / length) plus a 100-point win bonus, so a
		// 7-letter word gives 7 × 14 + 100 = 198.
		int score = game.word.length() * (100 / game.word.length()) + 100;
		assertEquals(score, game.score);
		assertEquals(score, game.hiscore);
		char untried = misses().charAt(0);
		click(untried);
		// Once the game is over, letter clicks leave the letter untried.
		assertEquals(0, game.letterStates[untried - 'a']);

		click(game.newButton);
		String misses = misses();
		// Seven misses must not end the game; the eighth must.
		for (int i = 0; i < 7; i++)
			click(misses.charAt(i));
		paint();
		assertFalse(game.gameOver);
		click(misses.charAt(7));
		paint();
		assertTrue(game.gameOver);
		click(misses.charAt(8));
		assertEquals(0, game.letterStates[misses.charAt(8) - 'a']);
		assertEquals(8, game.wrongCount);
	}

	@Test
	void newGameAfterAFinishedGameClearsAllButTheHiscore() throws Exception {
		for (char c : game.word.toCharArray())
			click(c);
		paint();
		int hiscore = game.hiscore;
		String word = game.word;
		click(game.newButton);
		assertNotEquals(word, game.word);
		assertFalse(game.gameOver);
		assertEquals(0, game.score);
		assertEquals(0, game.wrongCount);
		assertEquals(0, game.correctCount);
		for (int state : game.letterStates)
			assertEquals(0, state);
		for (int state : game.wordStates)
			assertEquals(-1, state);
		assertEquals(hiscore, game.hiscore);

		// never the same word twice in a row
		for (int i = 0; i < 200; i++) {
			word = game.word;
			click(game.newButton);
			assertNotEquals(word, game.word);
		}

		// the host stops the page and starts it again
		game.stop();
		game.start();
		// start() makes a new thread, so endLoop must stop it again before the word check.
		endLoop(game);
		word = game.word;
		click(game.newButton);
		assertNotEquals(word, game.word);
	}

	@Test
	void hoverOutlinesUntriedLettersAndNew() {
		Rectangle b = game.letterButtons[1];
		// The letter under the pointer is stored by index, here 1 for 'b', and -1 marks no hovered
		// button.
		game.mouseMove(null, b.x + 1, b.y + 1);
		assertEquals(1, game.hoverLetter);
		assertEquals(-1, game.hoverButton);

		click('b');
		game.mouseMove(null, b.x + 2, b.y + 2);
		assertEquals(-1, game.hoverLetter);

		game.mouseMove(null, game.newButton.x + 1, game.newButton.y + 1);
		assertEquals(1, game.hoverButton);
	}

	@Test
	void unregisteredCopyShowsItsNoticeAndNag() {
		game.mouseExit(null, 0, 0);
		assertTrue(out.toString().contains("status: Hangman (C) appletvendor.example 2006"));

		// A positive timeout turns the nag on: the painted board is then black at (1,1), and a
		// letter click opens the page instead of counting as a guess.
		game.unregisteredTimeout = 5;
		paint();
		assertEquals(Color.black.getRGB(), ((BufferedImage) game.backBuffer).getRGB(1, 1));
		click('e');
		assertTrue(out.toString().contains("showDocument: " + VENDOR_PAGE + " _blank"));
		assertEquals(0, game.letterStates['e' - 'a']);
		assertEquals(0, game.wrongCount + game.correctCount);
	}

	@Test
	void closingTheWindowStopsTheThread() throws Exception {
		game.start();
		Thread thread = game.thread;
		// Waits until the loop is asleep between frames, so the close hits a running loop.
		while (thread.getState() != Thread.State.TIMED_WAITING)		// asleep between frames
			Thread.onSpinWait();
		close(viewer);
		// The wait is bounded, so a thread that keeps running fails the assertion instead of
		// hanging the test.
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertFalse(viewer.frame.isDisplayable());
	}
}
