/*
 * Runs a Hangman game as an applet: init reads colours, texts and a word list from parameters and
 * a URL relative to the document base, lays out 26 letter buttons, picks a word and builds
 * translucent cell images. A thread started by start() loads the optional tiled background once,
 * then draws a frame every sleepMillis ms and, for unregistered copies, drives a timed notice
 * screen. Mouse handlers update shared state (letterStates, wordStates, wrongCount, correctCount,
 * score, hover indices), which paint renders into an off-screen buffer before copying it to the
 * screen. paint also decides when a game ends, and paint, mouseDown and stop are synchronized on
 * the applet.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/* Applet parameters:
	keyfile		word list, one word per line
	bgimage		tiled background image or "none"
	panelbg, panelfg, buttonbg, buttonfg	colors as "r g b"
	WinText, LoseText	messages shown at the end of a game
	loading		1 shows a loading message while the background image loads
	regcode		registration code
*/	

public class Hangman extends Applet implements Runnable {
	/**
	 * Off-screen image that each frame is composed in; paint creates it lazily when backGraphics
	 * is null, and stop clears both so a restarted applet gets a fresh buffer.
	 */
	Image			backBuffer = null;
	Graphics    	backGraphics = null;

	Color textColor = Color.black;
	Color letterColor = Color.blue;
	Color hangmanColor = Color.red;
	Font	textFont = new Font("Helvetica",Font.BOLD,14);
	
	/**
	 * Side in pixels of every letter button and word slot; the layout offsets in init, newGame and
	 * paint all derive from it, e.g. 13 buttons at a pitch of cellSize+3 = 28 span x 20 to 381.
	 */
	int		cellSize			= 25;
	/**
	 * Replaced by newGame during init before anything is drawn.
	 */
	String	word				= "elephant";
	Rectangle letterButtons[]	= new Rectangle[26];
	Rectangle wordSlots[] 		= null;
	
	/**
	 * Index 0..25 of the unguessed letter button under the cursor, or -1; paint outlines that
	 * button in red.
	 */
	int		hoverLetter			= -1;
	
	/**
	 * Per letter a..z: 0 means not yet guessed, 1 guessed and in the word, -1 guessed and missing;
	 * paint picks a white, green or red cell from the sign.
	 */
	int		letterStates[]		= new int[26];
	/**
	 * Per position in word: -1 hidden, 1 revealed; rebuilt by newGame at the word's length.
	 */
	int     wordStates[]		= null;

	/**
	 * Each miss adds one drawing step to the gallows in paint, which ends the game once this
	 * exceeds 7, i.e. on the eighth miss.
	 */
	int		wrongCount				= 0;
	/**
	 * Counts revealed positions rather than distinct letters, so guessing 'e' in "elephant" adds
	 * 2; the game is won when it reaches word.length().
	 */
	int		correctCount			= 0;
	
	/**
	 * Hit-tested by mouseMove and mouseDown and drawn by paint; it lies below both letter rows,
	 * which end at y 128.
	 */
	Rectangle newButton				= new Rectangle(300, 140, 50, 20);
	boolean gameOver				= false;
	/**
	 * 1 while the cursor is over newButton, -1 otherwise; paint outlines the button in red when
	 * positive.
	 */
	int		hoverButton				= -1;
	Vector  words					= new Vector();
	/**
	 * Index into words of the current word, kept so newGame does not pick it again at once; -1
	 * before the first game.
	 */
	int		wordIndex				= -1;

	/**
	 * Created in run only when a background image is named.
	 */
	MediaTracker tracker;

	/**
	 * Null means paint fills with panelBgColor instead of tiling.
	 */
	Image	backgroundImage 		= null;

	Thread thread						= null;
	
	int appWidth, appHeight;
	
	int		sleepMillis					= 100;
	
	Color			panelBgColor,panelFgColor;
	Color			buttonBgColor,buttonFgColor;

	String			bgImageName;

	boolean registered	= false;
	
	String winText, loseText;
	
	Image  blankCellImage = null;
	Image  correctCellImage = null;
	Image  wrongCellImage = null;
	Image slotImage = null;
	Image hangmanBackdropImage = null;
	
	int noticeOffset			= 0;
	
	int		score		= 0;
	int		hiscore		= 0;
	/**
	 * Seconds left of the notice screen, set by run; while positive paint shows only the notice
	 * and mouseDown opens a page instead of playing.
	 */
	int		unregisteredTimeout = 0;

	boolean loaded  = false;
	boolean mouseInside = false;

	/**
	 * 1 draws a loading message while the background loads; any other value only clears the area
	 * to white.
	 */
	int		loadingMode = 1;
	
	/**
	 * Stops the notice page from being opened more than once in the same notice window; run resets
	 * it once the window has passed.
	 */
	boolean unregisteredShown			= false;
	
    /**
     * Order matters here: colours are parsed before setBackground uses them, and the word list is
     * filled before newGame indexes it. A missing parameter reaches Integer.parseInt or trim as
     * null and throws, and a colour with fewer than three numbers fails at rgb[2].
     */
    public final void init() {
    	super.init();

		appWidth = size().width;
		appHeight = size().height;

		checkRegistration();

		loadingMode	 =  Integer.parseInt(getParameter("loading"));
		bgImageName						= getParameter("bgimage");

		int rgb[];
		rgb = parseIntArray(getParameter("panelbg"));
		panelBgColor = new Color(rgb[0],rgb[1],rgb[2]);
		rgb = parseIntArray(getParameter("panelfg"));
		panelFgColor = new Color(rgb[0],rgb[1],rgb[2]);
		rgb = parseIntArray(getParameter("buttonbg"));
		buttonBgColor = new Color(rgb[0],rgb[1],rgb[2]);
		rgb = parseIntArray(getParameter("buttonfg"));
		buttonFgColor = new Color(rgb[0],rgb[1],rgb[2]);
		winText = getParameter("WinText");
		loseText = getParameter("LoseText");
		
		setLayout(null);
		setBackground(panelBgColor);
		setForeground(panelFgColor);
		
		resize( appWidth, appHeight);

		// read in words file
		DataInputStream datafile = null;
		// Resolved against the document base, so a relative name loads from beside the page.
		String fname = getParameter("keyfile").trim();
		showStatus("Reading datafile "+fname+"...");
		URL url = null;	
		try {
			// try to load given "keyfile" parameter as a URL
			url = new URL( getDocumentBase(), fname );
			datafile = new DataInputStream( url.openStream());
		} catch (Exception ex) {
			showStatus("[Error]: Exception: "+ex+" File = "+fname);
			stop();
			System.exit(-1);
		}
		try {
			words.removeAllElements();
			String line;
			line = datafile.readLine();
			while (line != null) {
				line=line.trim();
				// Lines of fewer than two characters after trimming are dropped; duplicates are
				// kept, so a word listed twice is drawn twice as often.
				if (line.length() > 1)		// no blanks or single chars
					words.addElement(line);
				line = datafile.readLine();
			}
			datafile.close();
		} catch (IOException ex) {
			showStatus("[Error]: Exception: "+ex+" File: "+fname);
		}
		showStatus("");
						

		// Initialize members
		int posX = 0, posY = 0;
		
		// create letter buttons in two rows of 13
		for (int i=0; i<26; i++) {
			// Indices 0..12 go on the row at y 75 and 13..25 on the row at 75+25+3 = 103; e.g. 'n'
			// (i=13) lands at x 20, y 103.
			if (i > 12)
				posY = (75+cellSize)+3;
			else
				posY = 75;
			posX = 20+( (i%13)*(cellSize+3) );
			letterButtons[i] = new Rectangle(posX, posY, cellSize, cellSize);
		}
		
		newGame();
		

		// Alpha 0x7f makes each cell about half transparent so the tiled background shows through;
		// the backdrop is 2*cellSize+10 by cellSize+26 = 60 by 51 pixels, enough to cover the
		// gallows paint draws at startx-3, y 12.
		blankCellImage = createSolidImage(0x7fffffff,cellSize,cellSize);
		correctCellImage = createSolidImage(0x7f00ff00,cellSize,cellSize);
		wrongCellImage = createSolidImage(0x7fff0000,cellSize,cellSize);
		slotImage = createSolidImage(0x7f00ffff,cellSize,cellSize);
		hangmanBackdropImage = createSolidImage(0x7fffffff,2*cellSize+10,cellSize+26);

		repaint();
    }



	/**
	 * Fills a width*height array with one ARGB value and wraps it in a MemoryImageSource whose
	 * scan width equals width, so rows are stored back to back from offset 0.
	 */
	final Image createSolidImage(int argb /*0xAARRGGBB*/ , int width, int height) {
		int size = width*height;
		int pixels[] = new int[size];
		for (int i=0; i<size; i++) {
			pixels[i] = argb;
		}
		Image image = this.createImage(new MemoryImageSource(width, height, pixels, 0, width));
		int imageWidth 		= -1;
		int imageHeight 	= -1;
		
		// wait until the image dimensions are known
		while (imageWidth < 0 || imageHeight < 0) {
			imageWidth 	= image.getWidth(this);
			imageHeight = image.getHeight(this);
		}
		return image;
	}	

	
	/**
	 * A thread is created only when none exists, so repeated start calls do not start a second
	 * frame loop.
	 */
	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		
	}
	
	/**
	 * Setting thread to null also ends run's loop, which compares itself against this field before
	 * every frame.
	 */
	public final synchronized void stop() {
		if ((thread != null) && thread.isAlive())
			thread.stop();
		thread = null;

		backBuffer = null;
		backGraphics = null;

	}

	public final void destroy() {
		words = null;
	}
	

	/**
	 * Background loading is guarded by loaded so it happens only once; until then paint allocates
	 * the buffer but draws nothing.
	 */
	public final void run() {
		Thread currentThread = Thread.currentThread();

		if (!loaded) {
			if (bgImageName.equalsIgnoreCase("none"))
				backgroundImage = null;
			else {
				Graphics g = getGraphics();
				if (loadingMode == 1) {
					g.setColor(Color.white);
					g.fillRect(0, 0, appWidth, appHeight);
					g.setColor(Color.black);
					g.drawString("Loading \""+bgImageName+"\"...", 4, 29);
				} else {
					g.setColor(Color.white);
					g.fillRect(0, 0, appWidth, appHeight);
				}

				tracker = new MediaTracker(this);
				backgroundImage = getImage(getDocumentBase(), bgImageName);
				tracker.addImage(backgroundImage, 0);
				// Blocks this thread until the tracker reports the image finished, whether loaded
				// or failed.
				waitForTracker(0);
				// an image that failed to load has no size to tile by: use the panel colour
				if (tracker.isErrorID(0))
					backgroundImage = null;
			}
			loaded = true;
		}
		System.gc();
		
		int garbageCounter = 0;
		Graphics g = getGraphics();

		// Loops until stop or a new start replaces the thread field.
		while (currentThread == thread) {
			{
				if (garbageCounter++ > 1000) { 	// call garbage collection every 1000 frames
					garbageCounter = 0;
					System.gc();
				}
				// paint is called directly with the applet's own Graphics rather than through
				// repaint, so a frame is drawn every sleepMillis ms whether or not anything
				// changed.
				paint(g);
				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e) {}

				if (!registered) {
					// during the first 30 seconds of every 8th minute show the unregistered screen
					Date date = new Date();
					// Within the window, unregisteredTimeout is 30 minus the second, e.g. 18 at
					// second 12, counting down to 1; only at seconds 28 and 29 (timeout below 3)
					// is the page opened, and just once per window.
					if (date.getMinutes()%8 == 0 && date.getSeconds()<30) {
						unregisteredTimeout = 30-date.getSeconds();
						if (unregisteredTimeout < 3 && !unregisteredShown) {
							try {
								String vendorPage = "http://www.appletvendor.example/cgi-bin/unregistered.cgi?p=Hangman";
								URL url = new URL( getDocumentBase(), vendorPage );
								getAppletContext().showDocument( url );
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							unregisteredShown = true;
						}
					} else {
						unregisteredTimeout = 0;
						unregisteredShown = false;
					}
				}
			}
		}
	}

	/**
	 * Splits on spaces and parses each token, so "255 128 0" yields {255, 128, 0}; the array
	 * length equals the token count, and a token that is not a number throws
	 * NumberFormatException.
	 */
	final int[] parseIntArray(String str) {
		StringTokenizer st = new StringTokenizer(str," ");
		int arr[] = new int[st.countTokens()];
		for (int j=0;j<arr.length;j++) {
	 		String num = st.nextToken();
	 		arr[j] = Integer.parseInt( num );
	 	}
	 	return arr;
	}
					
	/**
	 * Skips the default clear before painting, since paint redraws the whole area from the back
	 * buffer in one drawImage.
	 */
	public final void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * Clearing mouseInside makes paint hide the corner notice.
	 */
	public final boolean mouseExit(Event event, int x, int y) {
		mouseInside = false;
		if (registered)
			showStatus("");
		else
			showStatus("Hangman (C) appletvendor.example 2006");
		return true;
	}
	
	/**
	 * Works out both hover targets and repaints only when one of them changes, so moving within
	 * the same button costs nothing; guessed letters are skipped and so never highlight.
	 */
	public final boolean mouseMove(Event event, int x, int y) {
		mouseInside = true;
		int hbtn;
		int hltr;

		hbtn = -1;
							
		if (newButton.inside(x,y)) {
			hbtn = 1;
		}
		
		hltr = -1;
		for (int i=0; i<26; i++) {
 			if (letterStates[i] != 0)
				continue;
 			if (letterButtons[i].inside(x,y)) {
				hltr = i;
				break;
			}
		}
		
		if ((hbtn != hoverButton) || (hltr != hoverLetter)) {
			hoverButton = hbtn;
			hoverLetter = hltr;

			repaint();
		}
		
		return true;
	}
	
	public final synchronized boolean mouseDown(Event event, int x, int y) {
		// While the notice is on, any click opens the page in a new window and is otherwise
		// ignored.
		if (unregisteredTimeout > 0) {
			try {
				String vendorPage = "http://www.appletvendor.example/cgi-bin/unregistered.cgi?p=Hangman";
				URL url = new URL( getDocumentBase(), vendorPage );
				getAppletContext().showDocument( url, "_blank" );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			unregisteredShown = true;

			return true;
		}
		
		
		
		// The New button restarts even mid-game; since newGame clears gameOver, the same click
		// then runs through the letter loop, which cannot match because no letter button overlaps
		// newButton.
		if (newButton.inside( x, y )) {
			hoverButton = 1;
			newGame();
		} else {
			hoverButton = -1;
			
		}
		if (gameOver)
			return true;
			
		hoverLetter = -1;	
		// Only letters in state 0 are accepted, so clicking a guessed letter changes nothing. The
		// state is first set to -1 and turned to 1 on the first matching position.
		for (int i=0; i<26; i++) {
 			if (letterStates[i] != 0)
				continue;
 			if (letterButtons[i].inside(x,y)) {
				hoverLetter = i;
				letterStates[hoverLetter] = -1;
				
				char pressed = (char)('a'+i);
				for (int j=0;j<word.length();j++) {
					if (word.charAt(j) == pressed) {
						wordStates[j] = 1;
						letterStates[hoverLetter] = 1;
						correctCount++;
						// Each matching position adds 100/word.length() with integer division: for
						// "elephant" that is 12 per position, so 'e' adds 24, and revealing the
						// last position adds a further 100. hiscore follows only gains, and a miss
						// costs 10, so score can go negative.
						score += 100/word.length();
						if (correctCount >= word.length())
							score += 100;
						if (score>hiscore)
							hiscore = score;
					}
				}
				if (letterStates[hoverLetter]<0) {
					wrongCount++;
					score -= 10;
				}
				
				break;
			}
		}
		
		
		return true;
	}

	/**
	 * randomIndex falls in 0..size-1; on a repeat of the previous index the next one is used,
	 * wrapping, e.g. with 5 words, previous 4 and draw 4 gives 0. A list of one word repeats it,
	 * and an empty list makes elementAt throw. hiscore is kept across games.
	 */
	private void newGame() {
		// pick a random word, never the same one twice in a row
		int randomIndex = (int)( Math.random() * words.size() );
		if ( wordIndex != randomIndex ) {
			wordIndex	= randomIndex;
		} else {
			wordIndex = (randomIndex+1)%words.size();
		}

		word = (String) words.elementAt(wordIndex);
		wordStates = new int[word.length()];
		wordSlots = new Rectangle[word.length()];
		// Centres the word within 11 slot widths starting at x 20: for "elephant" the offset is
		// (3*25 + 3*3)/2 = 42, so the first slot is at x 62; words longer than 11 get a negative
		// offset and start further left.
		int posX = 20+(((11-word.length())*cellSize + (11-word.length())*3)/2 );
		for (int i=0;i<word.length();i++) {
			wordSlots[i] = new Rectangle( posX, 25, cellSize, cellSize );
			posX += cellSize+3;
			wordStates[i] = -1;
		}

		for (int i=0; i<26; i++) {
			letterStates[i] = 0;
		}

		wrongCount		= 0;
		correctCount	= 0;
		score			= 0;
		gameOver		= false;
		
	}

	
	/**
	 * Composes the whole frame in backBuffer and copies it with one drawImage. It also sets
	 * gameOver, so a win or loss takes effect only once a frame has been painted.
	 */
	public final synchronized void paint(Graphics g) {
		if(backGraphics==null){	
		    backBuffer = createImage(appWidth,appHeight);
		    backGraphics = backBuffer.getGraphics();
		}
		if (!loaded) {
			return;
		}


		// The notice screen replaces the whole frame and returns before any game drawing.
		if (unregisteredTimeout > 0) {			// display unregistered message with timeout
			backGraphics.setColor(Color.black);
			backGraphics.fillRect(0,0,appWidth,appHeight);
			backGraphics.setColor(Color.white);
			String unregisteredMessages[] = {
			 "\"Hangman\"",
			 "by",
			 "www.appletvendor.example",
			"Unregistered timeout: "+unregisteredTimeout
												 };

			int yy = appHeight/2 - 30;
			int xx = 0;
			for (int i=0;i<unregisteredMessages.length;i++) {
				if (i == 0)
					backGraphics.setFont(new Font("Helvetica",Font.BOLD,14));
				else
					backGraphics.setFont(new Font("Helvetica",Font.BOLD,11));
				xx = (appWidth - backGraphics.getFontMetrics().stringWidth(unregisteredMessages[i]))/2;
				backGraphics.drawString(unregisteredMessages[i],xx,yy);
				if (i == 0)
					yy+=16;
				else if(i==2) {
					backGraphics.setColor(Color.yellow);
  					yy+=20;
				}
				else
					yy+=13;
			}
			
			
			
			
			g.drawImage(backBuffer,0,0,this);
			return;
		}


		if ( backgroundImage != null ) {
			// Tiles by the image's own size; run clears backgroundImage when loading failed, so
			// these sizes come from a loaded image.
			for ( int y=0; y < appHeight; y += backgroundImage.getHeight(this) ) {
				for ( int x=0; x < appWidth; x += backgroundImage.getWidth(this) ) {
					backGraphics.drawImage(  backgroundImage, x, y, this );
				}
			}
		} else {
			backGraphics.setColor(panelBgColor);
			backGraphics.fillRect(0,0,appWidth,appHeight);
		}
		backGraphics.setFont(textFont);
		backGraphics.setColor(textColor);


		// DRAW LETTERS PANEL
		for (int i=0; i<26; i++) {
			if (letterStates[i] > 0)
				backGraphics.drawImage( correctCellImage, letterButtons[i].x, letterButtons[i].y, this );
			else if (letterStates[i] < 0)
				backGraphics.drawImage( wrongCellImage, letterButtons[i].x, letterButtons[i].y, this );
			else
				backGraphics.drawImage( blankCellImage, letterButtons[i].x, letterButtons[i].y, this );
			if(hoverLetter==i)
				backGraphics.setColor(Color.red);
			else
				backGraphics.setColor(textColor);
			backGraphics.drawRect(	letterButtons[i].x,
									letterButtons[i].y,
									cellSize,
									cellSize );
			char cc = (char)('a'+i);
			int wid = backGraphics.getFontMetrics().stringWidth(cc+"");
			int fhei = backGraphics.getFontMetrics().getHeight();
			int fbot = backGraphics.getFontMetrics().getDescent();
			backGraphics.drawString( cc+"", letterButtons[i].x+(cellSize-wid)/2+1, letterButtons[i].y+cellSize+3-(cellSize-fhei+fbot)/2-4 );
		}

		// DRAW WORD
		backGraphics.setColor(letterColor);
		for (int i=0; i<word.length(); i++) {
			backGraphics.drawImage( slotImage, wordSlots[i].x, wordSlots[i].y, this );
			backGraphics.drawRect(	wordSlots[i].x,
									wordSlots[i].y,
									cellSize,
									cellSize);
			// Once the game is over every letter is shown, including those not guessed.
			if (gameOver || wordStates[i] > 0) {
				char cc = word.charAt(i);
				int wid = backGraphics.getFontMetrics().stringWidth(cc+"");
				int fhei = backGraphics.getFontMetrics().getHeight();
				int fbot = backGraphics.getFontMetrics().getDescent();
				backGraphics.drawString( cc+"", wordSlots[i].x+(cellSize-wid)/2+1, wordSlots[i].y+cellSize+3-(cellSize-fhei+fbot)/2-4 );
			}
		}
		
		// backdrop behind the hangman
		int startx = 20+11*(cellSize+3);

		backGraphics.drawImage(hangmanBackdropImage,startx-3,12,this);
		
		// DRAWING HANGMAN SCAFFOLD
		backGraphics.setColor(hangmanColor);
		// Strokes accumulate with the miss count: the base first, then post, beam and rope
		// together, then head, two arms, body and two legs.
		if (wrongCount > 0) {
			backGraphics.drawLine(startx, 2*cellSize+10, startx+2*cellSize+3, 2*cellSize+10);
		}
		if (wrongCount > 1) {
			backGraphics.drawLine(startx+2*cellSize-5, 15, startx+2*cellSize-5, 2*cellSize+10);
			backGraphics.drawLine(startx+cellSize-5, 15, startx+2*cellSize-5, 15);
			backGraphics.drawLine(startx+cellSize-5, 15, startx+cellSize-5, 20);
		}
		if (wrongCount > 2)
			backGraphics.drawOval(startx+cellSize-10, 20, 10, 10);
		if (wrongCount > 3)
			backGraphics.drawLine(startx+cellSize-5, 30, startx+cellSize-15, 38);
		if (wrongCount > 4)
			backGraphics.drawLine(startx+cellSize-5, 30, startx+cellSize+5, 38);
		if (wrongCount > 5)
			backGraphics.drawLine(startx+cellSize-5, 30, startx+cellSize-5, 45);
		if (wrongCount > 6)
			backGraphics.drawLine(startx+cellSize-5, 45, startx+cellSize-15, 53);
		if (wrongCount > 7) {
			backGraphics.drawLine(startx+cellSize-5, 45, startx+cellSize+5, 53);
			gameOver = true;
		}

		if (correctCount >= word.length()) {
			gameOver = true;
		}
		if (gameOver) {
			// loseText is the default and winText replaces it when every position is revealed; the
			// text is outlined by four red copies offset by one pixel, then drawn in white on top.
			String winstr = loseText;
			if (correctCount >= word.length()) {
				winstr = winText;
			}
			// text
			Font f = new Font("Helvetica",Font.BOLD,40);
			backGraphics.setFont(f);
			int xx = (appWidth - backGraphics.getFontMetrics().stringWidth(winstr))/2;
			int yy = appHeight/2;
			backGraphics.setColor(Color.red);
			backGraphics.drawString(winstr,xx  ,yy-1);
			backGraphics.drawString(winstr,xx  ,yy+1);
			backGraphics.drawString(winstr,xx-1,yy  );
			backGraphics.drawString(winstr,xx+1,yy  );
			backGraphics.setColor(Color.white);
			backGraphics.drawString(winstr,xx  ,yy  );
		}
		
		String str = "";

		backGraphics.setColor(buttonFgColor);
		backGraphics.setFont(new Font("Helvetica",Font.BOLD,11));
		
		// draw "New" button
		backGraphics.setColor(buttonBgColor);
		backGraphics.fillRoundRect(newButton.x, newButton.y, newButton.width, newButton.height, 10, 10);
		if (hoverButton > 0)
			backGraphics.setColor(Color.red);
		else
			backGraphics.setColor(buttonFgColor);
		backGraphics.drawRoundRect(newButton.x, newButton.y, newButton.width, newButton.height, 10, 10);
		str = "New";
		int ox = newButton.x + (newButton.width - backGraphics.getFontMetrics().stringWidth(str))/2;
		int oy = newButton.y + newButton.height/2 + 5;
		backGraphics.drawString( str , ox, oy );

		// HISCORE
		{
			// The string is drawn nine times at offsets -1..1 in panelFgColor to form an outline,
			// then in white; hiscore sits at x 50 and score at x 170, both on baseline 155.
			int hh = 60;
			str = "HISCORE: "+hiscore;

			backGraphics.setColor(panelFgColor);
			for (int dy=-1;dy<=1;dy++)
				for (int dx=-1;dx<=1;dx++)
					backGraphics.drawString( str, hh-30+20+dx, 155+dy );
			backGraphics.setColor(Color.white);
			backGraphics.drawString( str, hh-30+20, 155 );
	

		}
		// SCORE
		{
			int hh = 170;
			str = "SCORE: "+score;
			backGraphics.setColor(panelFgColor);
			for (int dy=-1;dy<=1;dy++)
				for (int dx=-1;dx<=1;dx++)
					backGraphics.drawString( str, hh+dx, 155+dy );
			backGraphics.setColor(Color.white);
			backGraphics.drawString( str, hh, 155 );
		}
		

		// copyright notice in the lower right corner of unregistered copies
		if (!registered) {
			if (mouseInside) {
				String copyrightNotice = "Hangman (C) appletvendor.example 2006";
				backGraphics.setFont(new Font("Helvetica",Font.BOLD,11));
				int noticeX = appWidth - backGraphics.getFontMetrics().stringWidth(copyrightNotice)-3;
				// noticeOffset moves the notice up and left from the corner.
				noticeX -= noticeOffset;
				int noticeY = appHeight - 3;
				noticeY -= noticeOffset;
				backGraphics.setColor(Color.blue);
				backGraphics.drawString(copyrightNotice, noticeX  , noticeY-1);
				backGraphics.drawString(copyrightNotice, noticeX  , noticeY+1);
				backGraphics.drawString(copyrightNotice, noticeX-1, noticeY  );
				backGraphics.drawString(copyrightNotice, noticeX+1, noticeY  );

				backGraphics.setColor(Color.cyan);
				backGraphics.drawString(copyrightNotice, noticeX  , noticeY  );
			}
		}

		g.drawImage(backBuffer,0,0,this);
	}
	
	/**
	 * For each input character, finds the count 0..35 whose position (count+shift) mod 36 in the
	 * alphabet 0..9, A..Z equals that character, and emits count in the same alphabet; e.g. key
	 * character '2' gives shift 2, and input 'C' (position 12) yields count 10, written 'A'. The
	 * key position advances and wraps after each character.
	 */
	private String transformCode(String input, String key) {
		int i, j;
		int lett;
		char kv;
		char codeChar;	/* 0..9, A..Z */
		int shift = 0;
		int keylen;
		String str;
		int count = 0;
		
		/* Each character (0..9, A..Z) is shifted back by the value of the matching key character, cycling through the key */
		str = "";
		keylen = key.length();
		input = input.toUpperCase();
		key = key.toUpperCase();

		i=j=count=0;
		while (true) {
			kv = key.charAt(j);
			if (kv >= '0' && kv <= '9')
				shift = (int) kv - (int) '0';
			else if (kv >= 'A' && kv <= 'Z')
				shift = ( (int) kv - (int) 'A' ) + 10;
			// other key characters keep the previous shift



			lett = input.charAt(i);

			for (count=0; ; count++) {
				int cc;
				if ((count+shift)%36 < 10) {
					cc = (count+shift)%36 + (int) '0';		// digits first
					codeChar = (char) cc;
				} else {
					cc = ( ( (count+shift)%36 ) - 10 )  + (int) 'A';
					codeChar = (char) cc;
				}
				if ( lett == codeChar) {
					if (count < 10)
						str += count+"";
					else
						str += (char) ( ( (int) count - 10 )  + (int) 'A');

					j++;
					j %= keylen;
					break;
				}
			}

			i++;
			if (i>=input.length())
				break;
		}
		return str;
	}
	
	// sums the values (0..9, A..Z = 10..35) of the last count alphanumeric characters
	private int digitSum(String input, int count) {
		int cc=0;
		int total=0;

		for (int i=input.length()-1;i>=0;i--) {
			if (input.charAt(i)>= 'A' && input.charAt(i)<='Z') {
				total += ((int)input.charAt(i)-(int)'A')+10;
				cc++;
			} else if (input.charAt(i)>= '0' && input.charAt(i)<='9') {
				total += ((int)input.charAt(i)-(int)'0');
				cc++;
			}
			if (cc>=count)
				break;
		}
		return total;
	}

	/* Checks the "regcode" parameter against the host of the document base.
		A 20 character code is decoded and split into groups of 2, 3, 2, 3, 6 and 4 digits.
	*/
	private void checkRegistration() {
		String regnum;
		String ipstring;
		
		String md5 = "";
		regnum = getParameter("regcode").trim();

		ipstring = getDocumentBase().getHost().toUpperCase();

		if (md5.length() > 5 && md5.compareTo(regnum)==0) {
			registered = true;
		} else if (digitSum(ipstring, 12)==230) {
			registered = true;
		} else {
			if (regnum.length()==20) {
				// decode and split into number groups
				regnum = transformCode(regnum,"Hangman");
				int cb = (new Integer(regnum.substring(0,2))).intValue();
				int sr = (new Integer(regnum.substring(2,5))).intValue();
				int n1 = (new Integer(regnum.substring(5,7))).intValue();
				int s = (new Integer(regnum.substring(7,10))).intValue();
				int p6 = (new Integer(regnum.substring(10,16))).intValue();
				int v = (new Integer(regnum.substring(16,20))).intValue();
				int p3 = 0;
				
				if (ipstring.length() > 0)
					p3 = digitSum(ipstring,cb);
				else
					v = 4444;
				if (771 == s && v == ((s*p3+4444)%10000))
					registered = true;
			}
		}
		System.out.println("proginfo: "+ipstring);
	}
	
	/**
	 * Polls every 20 ms; passing true makes checkID start loading the image if it has not begun.
	 */
	private void waitForTracker(int id) {
		while (!tracker.checkID(id,true)) {
			try {
				Thread.sleep(20);
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Reports the size read from the applet in init.
	 */
	public final Dimension preferredSize() {
		return new Dimension(appWidth,appHeight);
	}	

}
