package msame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * The jobs of the game, each run through MSameGame as MicroEmulator's headless phone starts it:
 * commands from the soft buttons, keys to the board, pixels from the phone's screen.
 */
public class JobsTest {

  private static final int BLACK = 0x000000;
  private static final int WHITE = 0xFFFFFF;
  /** Four "empty"/0 entries as the high-score form shows them; a fresh list holds five. */
  private static final String EMPTIES = "0\t:empty\n0\t:empty\n0\t:empty\n0\t:empty\n";

  private MSameGame game;
  private int columns, rows, originX, originY;

  @Before
  public void start() throws Exception {
    phone("memory");
  }

  // J1 start
  @Test
  public void startShowsTheLogoCentredOnBlackWithOkAndHighscores() throws Exception {
    Displayable splash = screen();
    assertTrue(splash instanceof SplashCanvas);
    assertEquals("Highscores OK ", labels());
    int x = (splash.getWidth()-120)/2, y = (splash.getHeight()-120)/2;
    assertEquals(BLACK, pixel(x-1, y-1));
    assertEquals(WHITE, pixel(x, y));
    assertEquals(WHITE, pixel(x+119, y+119));
    assertEquals(BLACK, pixel(x+120, y+120));
  }

  // J2 new game
  @Test
  public void okShowsABoardOfRandomBlocksInFiveColours() throws Exception {
    BoardCanvas board = newGame();
    assertEquals("Help Exit ", labels());
    assertEquals(board.getWidth()/10, columns);
    assertEquals("Score: 0/0", text(board));
    for (int c=0; c<columns; c++) {
      for (int r=0; r<rows; r++) {
        int colour = colour(c, r);
        assertTrue("cell " + c + "," + r, colour >= Colors.RED && colour <= Colors.WHITE);
      }
    }
    assertTrue(cursorAt(columns/2, rows/2));
  }

  // J3 move the cursor
  @Test
  public void cursorStaysOnTheBoardAndTheScoreLineShowsWhatFireWouldScore() throws Exception {
    BoardCanvas board = newGame();
    String before = cells();
    moveTo(board, 0, 0);
    assertTrue(cursorAt(0, 0));
    moveTo(board, columns-1, rows-1);
    assertTrue(cursorAt(columns-1, rows-1));
    assertEquals(before, cells());

    int[] group = findTriple();
    moveTo(board, group[0], group[1]);
    String line = text(board);
    int potential = Integer.parseInt(line.substring(line.indexOf('/')+1));
    assertTrue(potential > 0);
    assertEquals(before, cells());
    key(board, Canvas.FIRE);
    assertEquals(potential, board.getScore());
  }

  // J4 remove a group
  @Test
  public void fireRemovesTheGroupAndTheBlocksSettleButALoneBlockStays() throws Exception {
    BoardCanvas board = newGame();
    int[] lone = findLone();
    moveTo(board, lone[0], lone[1]);
    String before = cells();
    key(board, Canvas.FIRE);
    assertEquals(before, cells());
    assertEquals(0, board.getScore());

    int[] group = findTriple();
    moveTo(board, group[0], group[1]);
    int filled = filled();
    key(board, Canvas.FIRE);
    int removed = filled - filled();
    assertTrue(removed >= 3);
    assertEquals((removed-2)*(removed-2), board.getScore());
    assertSettled();
  }

  // J5 game over
  @Test
  public void whenNoTwoNeighboursMatchTheBoardSaysNoMoreMovesAndIgnoresKeys() throws Exception {
    BoardCanvas board = newGame();
    for (int sweep=0; sweep<100 && !board.gameOver; sweep++) {
      moveTo(board, 0, 0);
      for (int i=0; i<columns*rows && !board.gameOver; i++) {
        key(board, Canvas.FIRE);
        key(board, i%columns == columns-1 ? Canvas.DOWN : (i/columns)%2 == 0 ? Canvas.RIGHT : Canvas.LEFT);
      }
    }
    assertTrue(board.gameOver);
    assertTrue(text(board).endsWith("No moremoves!"));
    String before = screenshot() + board.getScore();
    int[] keys = {Canvas.UP, Canvas.LEFT, Canvas.FIRE, Canvas.DOWN, Canvas.RIGHT, Canvas.FIRE};
    for (int i=0; i<keys.length; i++) {
      key(board, keys[i]);
    }
    assertEquals(before, screenshot() + board.getScore());
  }

  // J6 help
  @Test
  public void helpShowsTheHelpFormAndBackPaintsTheBoardInFull() throws Exception {
    BoardCanvas board = newGame();
    String before = cells();
    press("Help");
    assertEquals("SameGame Help", screen().getTitle());
    assertEquals("Back ", labels());
    press("Back");
    assertTrue(screen() == board);
    assertEquals(before, cells());
  }

  // J7 exit
  @Test
  public void exitWithAPlacingScoreAsksForANameOnce() throws Exception {
    scoreAndExit();
    assertEquals("High Score!", screen().getTitle());
    assertEquals("Save ", labels());
    name("Al");
    press("Save");
    press("Exit");
    assertNull(MIDletBridge.getMIDletContext(game));
  }

  // J8 save a high score
  @Test
  public void saveRefusesAnEmptyNameAndStoresANamedEntryAtItsRank() throws Exception {
    int score = scoreAndExit();
    name("");
    press("Save");
    assertEquals("No name!", screen().getTitle());
    assertTrue(screen() instanceof Alert);
    press("OK");
    name("Al");
    press("Save");
    String list = score + "\t:Al   \n" + EMPTIES;
    assertEquals(list, shown());
    assertEquals("Delete all Exit ", labels());
    assertEquals(list, stored());
  }

  // J9 view high scores
  @Test
  public void highscoresOnTheSplashShowsFiveEntriesWithBackToTheBoard() throws Exception {
    press("Highscores");
    assertEquals("0\t:empty\n" + EMPTIES, shown());
    assertEquals("Delete all Back ", labels());
    press("Back");
    assertTrue(screen() instanceof BoardCanvas);
  }

  // J10 delete all
  @Test
  public void deleteAllEmptiesTheListAndTheStore() throws Exception {
    scoreAndExit();
    name("Al");
    press("Save");
    press("Delete all");
    String empty = "0\t:empty\n" + EMPTIES;
    assertEquals(empty, shown());
    assertEquals(empty, stored());
  }

  // J11 scores last
  @Test
  public void aSavedScoreIsLoadedByTheNextRun() throws Exception {
    // The pom points user.home under target/; the phone keeps a folder of stores a MIDlet suite.
    File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
    for (int i=0; suites != null && i<suites.length; i++) {
      new File(suites[i], "SGHiscore.rs").delete();
    }
    phone("file");
    assertEquals("0\t:empty\n" + EMPTIES, stored());
    int score = scoreAndExit();
    name("Al");
    press("Save");
    press("Exit");

    phone("file");
    press("Highscores");
    assertEquals(score + "\t:Al   \n" + EMPTIES, shown());
  }

  // The phone

  /** Starts MSameGame in MicroEmulator's headless phone, with the given record store. */
  private void phone(String rms) throws Exception {
    Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "msame.MSameGame"});
    game = (MSameGame) MIDletBridge.getCurrentMIDlet();
    idle();
  }

  /** Waits until the phone has handled what is queued: screen changes, then paints. */
  private void idle() throws InterruptedException {
    for (int i=0; i<2; i++) {
      final CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(game).callSerially(new Runnable() {
        public void run() {
          done.countDown();
        }
      });
      done.await();
      MIDletBridge.getMIDletAccess().getDisplayAccess().serviceRepaints();
    }
  }

  private Displayable screen() {
    return Display.getDisplay(game).getCurrent();
  }

  /** The command on the phone's i-th soft button, null for none. */
  private Command softButton(int i) {
    return ((SoftButton) DeviceFactory.getDevice().getSoftButtons().elementAt(i)).getCommand();
  }

  /** The labels of the commands on the soft buttons. */
  private String labels() {
    String labels = "";
    for (int i=0; i<DeviceFactory.getDevice().getSoftButtons().size(); i++) {
      labels += softButton(i) == null ? "" : softButton(i).getLabel() + " ";
    }
    return labels;
  }

  /** Presses the soft button that shows the label. */
  private void press(String label) throws Exception {
    for (int i=0; i<DeviceFactory.getDevice().getSoftButtons().size(); i++) {
      Command command = softButton(i);
      if (command != null && command.getLabel().equals(label)) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, screen());
        if (MIDletBridge.getMIDletContext(game) != null) {
          idle();
        }
        return;
      }
    }
    throw new AssertionError("no command " + label + " in " + labels());
  }

  private void key(BoardCanvas board, int action) throws Exception {
    board.keyPressed(board.getKeyCode(action));
    idle();
  }

  private J2SEDeviceDisplay display() {
    return (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
  }

  /** The phone's whole screen. */
  private String screenshot() {
    MutableImage image = display().getDisplayImage();
    int[] rgb = new int[image.getWidth()*image.getHeight()];
    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return Arrays.toString(rgb);
  }

  /** A pixel of the current screen, as the phone shows it, in the screen's coordinates. */
  private int pixel(int x, int y) {
    Rectangle area = display().getDisplayPaintable();
    int[] rgb = new int[1];
    display().getDisplayImage().getRGB(rgb, 0, 1, area.x+x, area.y+y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** The strings that a full paint of the board draws: the score line, then any message. */
  private String text(BoardCanvas board) {
    final StringBuffer text = new StringBuffer();
    board.setFullRedraw(true);
    board.paint(new Graphics() {
      public void setColor(int rgb) {}
      public void fillRect(int x, int y, int width, int height) {}
      public void drawRect(int x, int y, int width, int height) {}
      public void drawImage(Image image, int x, int y, int anchor) {}
      public void drawString(String s, int x, int y, int anchor) {
        text.append(s);
      }
    });
    return text.toString();
  }

  // The board, read off the screen

  private BoardCanvas newGame() throws Exception {
    press("OK");
    BoardCanvas board = (BoardCanvas) screen();
    columns = board.getWidth()/10;
    rows = board.getHeight()/10;
    originX = (board.getWidth() - 10*columns)/2;
    originY = board.getHeight() - 10*rows - 1;
    return board;
  }

  /**
   * The colour code of the block that the screen shows in a cell, 0 for none, -1 for anything else.
   * It is read below the score line's text.
   */
  private int colour(int column, int row) {
    int rgb = pixel(originX + 10*column + 5, originY + 10*row + 7);
    for (int colour=Colors.RED; colour<=Colors.WHITE; colour++) {
      if (Colors.colorOf(colour) == rgb) {
        return colour;
      }
    }
    return rgb == BLACK ? Colors.EMPTY : -1;
  }

  private String cells() {
    String cells = "";
    for (int r=0; r<rows; r++) {
      for (int c=0; c<columns; c++) {
        cells += colour(c, r);
      }
      cells += "\n";
    }
    return cells;
  }

  private int filled() {
    return cells().replaceAll("[0\n]", "").length();
  }

  /** The cursor is a white frame with a black frame inside it. */
  private boolean cursorAt(int column, int row) {
    int x = originX + 10*column, y = originY + 10*row;
    return pixel(x, y) == WHITE && pixel(x+1, y+1) == BLACK && pixel(x+9, y+9) == WHITE;
  }

  /** Moves the cursor to the top left corner with more presses than the board is long, then on. */
  private void moveTo(BoardCanvas board, int column, int row) throws Exception {
    for (int i=0; i<columns+rows; i++) {
      key(board, i < rows ? Canvas.UP : Canvas.LEFT);
    }
    for (int i=0; i<column+row; i++) {
      key(board, i < column ? Canvas.RIGHT : Canvas.DOWN);
    }
  }

  /** A cell with two more of its colour in a line to its right: a group of three or more. */
  private int[] findTriple() {
    for (int c=0; c+2<columns; c++) {
      for (int r=0; r<rows; r++) {
        if (colour(c, r) != 0 && colour(c+1, r) == colour(c, r) && colour(c+2, r) == colour(c, r)) {
          return new int[] {c, r};
        }
      }
    }
    throw new AssertionError("no three in a row on\n" + cells());
  }

  /** A block that no neighbour shares its colour with. */
  private int[] findLone() {
    for (int c=0; c<columns; c++) {
      for (int r=0; r<rows; r++) {
        int colour = colour(c, r);
        if ((c == 0 || colour(c-1, r) != colour) && (c+1 == columns || colour(c+1, r) != colour)
            && (r == 0 || colour(c, r-1) != colour) && (r+1 == rows || colour(c, r+1) != colour)) {
          return new int[] {c, r};
        }
      }
    }
    throw new AssertionError("no lone block on\n" + cells());
  }

  /** No block floats over a hole, and no column stands right of an empty one. */
  private void assertSettled() {
    for (int c=0; c<columns; c++) {
      for (int r=0; r+1<rows; r++) {
        assertFalse("hole under " + c + "," + r, colour(c, r) != 0 && colour(c, r+1) == 0);
      }
      assertFalse("gap left of column " + c, c > 0 && colour(c-1, rows-1) == 0 && colour(c, rows-1) != 0);
    }
  }

  // High scores

  /** Plays a group of three or more, then presses Exit; gives the score. */
  private int scoreAndExit() throws Exception {
    BoardCanvas board = newGame();
    int[] group = findTriple();
    moveTo(board, group[0], group[1]);
    key(board, Canvas.FIRE);
    assertTrue(board.getScore() > 0);
    press("Exit");
    return board.getScore();
  }

  private void name(String name) {
    ((TextField) ((Form) screen()).get(1)).setString(name);
  }

  /** The entries that the high-score form shows. */
  private String shown() {
    Form form = (Form) screen();
    assertEquals("High Scores", form.getTitle());
    String shown = "";
    for (int i=0; i<form.size(); i++) {
      shown += ((StringItem) form.get(i)).getText();
    }
    return shown;
  }

  /** The entries of the record store, as the form would show them. */
  private String stored() throws Exception {
    RecordStore store = RecordStore.openRecordStore("SGHiscore", false);
    String stored = "";
    for (int id=1; id<=store.getNumRecords(); id++) {
      stored += new HighScoreEntry(store.getRecord(id)) + "\n";
    }
    store.closeRecordStore();
    return stored;
  }
}
