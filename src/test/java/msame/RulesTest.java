/*
 * Tests the game rules directly on Grid and the high-score classes, without the phone. Small grids
 * are built from digit strings, groups are removed and the cells are read back row by row. Entries
 * are then ranked in a five-entry list and sent through their byte form and back.
 */
package msame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules that the jobs rest on: the grid's removal, falling, column closing and move check,
 * the high-score ranking and the 7-byte record.
 */
public class RulesTest {

  /** A grid set to the given rows, top first, one digit a colour code, then settled. */
  private static Grid grid(String[] rows) {
    // Width comes from the first string, so all strings must have the same length.
    Grid grid = new Grid(rows[0].length(), rows.length);
    for (int r=0; r<rows.length; r++) {
      for (int c=0; c<rows[r].length(); c++) {
        grid.getCell(c, r).setColor(rows[r].charAt(c) - '0');
      }
    }
    grid.settle();
    return grid;
  }

  /**
   * Each cell gives one digit, and rows are joined by commas with none at the end, e.g.
   * "004,035,112".
   */
  private static String rows(Grid grid, int columns, int rows) {
    String out = "";
    for (int r=0; r<rows; r++) {
      for (int c=0; c<columns; c++) {
        out += grid.getCell(c, r).getColor();
      }
      out += r+1 < rows ? "," : "";
    }
    return out;
  }

  @Test
  public void removalCountsWithoutChangesThenRemovesAndBlocksFall() {
    Grid grid = grid(new String[] {"134", "225", "212"});
    assertEquals(3, grid.removeGroup(0, 2, false));
    assertEquals("134,225,212", rows(grid, 3, 3));
    // The group of 2s at (0,1), (1,1) and (0,2) goes. The 1 in column 0 falls from the top row to
    // the bottom, and the 3 in column 1 drops one row.
    assertEquals(3, grid.removeGroup(0, 2, true));
    assertEquals("004,035,112", rows(grid, 3, 3));
  }

  @Test
  public void aLoneBlockIsNotRemoved() {
    Grid grid = grid(new String[] {"12", "34"});
    assertEquals(0, grid.removeGroup(0, 0, true));
    assertEquals("12,34", rows(grid, 2, 2));
  }

  @Test
  public void anEmptiedColumnClosesUpToTheLeft() {
    Grid grid = grid(new String[] {"232", "131"});
    // Removing the two 3s empties column 1, so column 2 moves left into its place and the right
    // column is left empty.
    assertEquals(2, grid.removeGroup(1, 0, true));
    assertEquals("220,110", rows(grid, 3, 2));
    assertTrue(grid.hasMoves);
  }

  @Test
  public void movesAreFoundInEveryRowAndNoneWhereNoNeighboursMatch() {
    assertTrue(grid(new String[] {"11", "23"}).hasMoves);
    assertTrue(grid(new String[] {"12", "32"}).hasMoves);
    assertFalse(grid(new String[] {"12", "21"}).hasMoves);
  }

  @Test
  public void aScoreRanksAboveTheFirstLowerOneAndTheListKeepsFive() {
    HighScoreList list = new HighScoreList();
    int[] scores = {50, 30, 0, 0, 0};
    for (int i=0; i<scores.length; i++) {
      list.addElement(new HighScoreEntry("e" + i, scores[i]));
    }
    // A tie ranks below the equal score already there, so 30 goes to index 2, after e1. A score of
    // 0 gets no place.
    assertEquals(2, list.findInsertIndex(30));
    assertEquals(-1, list.findInsertIndex(0));
    assertFalse(list.insert(new HighScoreEntry("none", 0)));
    assertTrue(list.insert(new HighScoreEntry("new", 40)));
    // Inserting 40 at index 1 pushes the last 0 entry off, and the list stays at five.
    assertEquals(5, list.size());
    assertEquals("40\t:new  ", list.elementAt(1).toString());
    assertEquals("30\t:e1   ", list.elementAt(2).toString());
  }

  @Test
  public void anEntryIsSevenBytesOfFiveNameCharactersAndABase127Score() {
    byte[] data = new HighScoreEntry("Alexander", 300).toBytes();
    assertEquals(7, data.length);
    // Only the first five characters of the name are kept.
    assertEquals("300\t:Alexa", new HighScoreEntry(data).toString());
    assertEquals("2\t:Al   ", new HighScoreEntry(new HighScoreEntry("Al", 2).toBytes()).toString());
    assertEquals("16256\t:Al   ", new HighScoreEntry(new HighScoreEntry("Al", 16256).toBytes()).toString());
  }
}
