/*
 * Keeps the block matrix and applies the game rules: finding and removing a connected group of one
 * color, letting blocks fall and empty columns close up, and deciding whether any move remains.
 * removeGroup drives the rest: hasAdjacentMatch decides whether it proceeds, floodFill counts or
 * empties the group, and then settle collapses the board or clearMarks removes the counting marks.
 * Columns at index liveColumns and beyond have been emptied and are skipped by the game logic.
 * columnTops is shared with BoardCanvas, which redraws from it after a removal.
 */
package msame;

import java.util.Random;

public class Grid {
  
  //****************************************************
  //  Members
  //****************************************************
  
  private static final int MAX_COLORS = 5;

  private int columns;
  private int liveColumns;
  private int rows;
  private int removedCount = 0;
  private int[] columnTops;
  /**
   * hasAdjacentMatch sets this to true whenever it finds a pair, and settle resets it to false
   * before it scans the board.
   */
  public boolean hasMoves = false;
  public boolean snapshotSaved = false;
  private Colors palette;
  private int[][] snapshot;
  private Cell[][] cells;

  //****************************************************
  //  Constructor
  //****************************************************
  public Grid( int columns, int rows ) {

    Random rand = new Random(); // no need to initialize this in a loop.

    this.columns = columns;
    this.liveColumns = columns;
    this.rows = rows;

    snapshot = new int[columns][rows];
    cells = new Cell[columns][rows];
    columnTops = new int[liveColumns];

    for ( int row=0; row < this.rows; row++ ) {
      for ( int column=0; column < liveColumns; column++ ) {
        // nextInt() % 5 lies in -4..4, so its absolute value plus one is a color code from 1 to 5,
        // and no cell starts EMPTY.
        int color = 1+ Math.abs( rand.nextInt() % MAX_COLORS );
        cells[column][row] = new Cell(column, row, color );
      }
    }

    // With no empty cells, this settle only computes hasMoves for the opening board.
    settle();
  }

  //****************************************************
  //  removeGroup
  //****************************************************
  public int removeGroup( int column, int row, boolean destructive ) {

    removedCount = 0;

    // A lone block or an empty cell yields 0 without touching the board, so only groups of two or
    // more can be removed or counted.
    if ( hasAdjacentMatch(column,row) ) {

      int color = cells[column][row].getColor();

      // Every live column starts at -1, meaning unchanged; floodFill raises each entry to the
      // lowest row it empties in that column.
      if (destructive) {
        for (int i=0;i<liveColumns;i++){
          columnTops[i] = -1;
        }
      }

      removedCount = 0;
      floodFill(column, row, color, destructive);

      // A removal collapses the board; a count instead clears the marks it left, so the next count
      // starts fresh.
      if (destructive)
        settle();
      else
        clearMarks();
    }

    return removedCount;

  }

  //****************************************************
  //  getColumnTops
  //****************************************************
  public int[] getColumnTops(){
    return columnTops;
  }

  //****************************************************
  //  floodFill
  //****************************************************
  private void floodFill(int column, int row, int color, boolean destructive) {
    // Neighbors outside the board, or in columns beyond liveColumns, end that branch. The
    // recursion depth can grow to the size of the group.
    if ( column >= 0 && column < liveColumns && row >=0 && row < rows ){

      // When counting, marks stop a cell from being counted twice. When removing, the cell's color
      // becomes EMPTY, so it no longer matches and the recursion cannot return to it.
      if ( cells[column][row].getColor() == color &&
                  ( !cells[column][row].isMarked() || destructive )
               ) {

        cells[column][row].mark();

        if (destructive) {
          cells[column][row].setColor(Colors.EMPTY);
          cells[column][row].unmark();
          // Row 0 is the top, so the largest emptied row is the lowest point that blocks will fall
          // to; paint redraws from there upward.
          if ( row > columnTops[column] )
            columnTops[column] = row;
        }

        removedCount++;

        floodFill( column+1, row, color, destructive);
        floodFill( column, row+1, color, destructive);
        floodFill( column-1, row, color, destructive);
        floodFill( column, row-1, color, destructive);

      }

    }
  }

  //****************************************************
  //  getCell
  //****************************************************
  public Cell getCell(int column, int row) {
    return cells[column][row];
  }

  //****************************************************
  //  settle
  //****************************************************
  public void settle() {

    int column, row;

    // Remove empty columns
    for ( column=0; column<liveColumns; column++ ) {

      boolean columnEmpty = true;

      for ( row=0; row<rows; row++ ) {
        if (cells[column][row].isFilled() ){
          columnEmpty = false;
        }
      }

      // Shift block to left, if empty
      if (columnEmpty) {
        for ( row=0; row<rows; row++ ) {
          shiftCellLeft(column,row);
        }
        // Every shifted column changes completely, so its top is set to the bottom row and
        // BoardCanvas redraws the whole column.
        for ( int i=column; i<liveColumns; i++)
          columnTops[i] = rows-1;

        liveColumns--;
        column--;      // Need to redo this column
      }

    }

    // Shuffle blocks down. All to the end of the grid, and re-evaluate.
    for ( column=0; column<liveColumns; column++ ) {

      // Scanning from top to bottom, each empty cell pulls everything above it down by one.
      // Example, top to bottom A,EMPTY,EMPTY,B: row 1 gives EMPTY,A,EMPTY,B, and row 2 then gives
      // EMPTY,EMPTY,A,B.
      for ( row=0; row<rows; row++ ) {

        if ( cells[column][row].getColor() == Colors.EMPTY) {
          shiftColumnDown(column,row);
        }

        if ( cells[column][row].isMarked() ) {
          cells[column][row].unmark();
        }

      }
    }

    // Check for unavoidable state => hasMoves == false
    hasMoves = false;

    for (column=0;column<liveColumns && !hasMoves ;column++){
      for(row=rows-1;row>=0&&!hasMoves;row--){
        // The return value is unused: hasAdjacentMatch sets hasMoves itself, and the loop
        // conditions stop at the first cell that has a matching neighbor.
        hasAdjacentMatch(column,row);
      }
    }

  }



  //****************************************************
  //  shiftColumnDown
  //****************************************************
  private void shiftColumnDown(int column, int row) {

    // Copies run from the given row upward, so each cell takes the value above it before that
    // value is overwritten; row 0 is then emptied.
    for ( int i=row; i>0; i--){
      cells[column][i].setColor( cells[column][i-1].getColor() );
      cells[column][i].setMarked( cells[column][i-1].isHighlighted() );
    }

    cells[column][0].setColor(Colors.EMPTY);
    cells[column][0].unmark();

  }

  //****************************************************
  //  shiftCellLeft
  //****************************************************
  private void shiftCellLeft(int column, int row) {

    // Copies run left to right within the live columns, and the last live column in this row is
    // then emptied; liveColumns still holds the old count at this point.
    for ( int i=column; i<liveColumns-1;i++ ){
      cells[i][row].setColor( cells[i+1][row].getColor() );
      cells[i][row].setMarked( cells[i+1][row].isHighlighted() );
    }

    cells[liveColumns-1][row].setColor(Colors.EMPTY);
    cells[liveColumns-1][row].unmark();

  }

  //****************************************************
  //  restoreSnapshot
  //****************************************************
  public void restoreSnapshot() {
    
    // Restores every column, including those beyond liveColumns, and clears the flag so that each
    // save allows one restore.
    if (snapshotSaved) {
      for (int column=0;column<columns;column++){
        for ( int row=0; row<rows; row++ ) {
          cells[column][row].setColor(snapshot[column][row]);
          cells[column][row].unmark();
        }
      }
      snapshotSaved = false;
    } 
  }

  //****************************************************
  //  saveSnapshot
  //****************************************************
  public void saveSnapshot() {
    for (int column=0;column<columns;column++){
      for ( int row=0; row<rows; row++ ) {
        snapshot[column][row] = cells[column][row].getColor();
      }
    }
    snapshotSaved = true;
  }
  
  //****************************************************
  //  clearMarks
  //****************************************************
  public void clearMarks(){
    for (int column=0;column<columns;column++){
      for ( int row=0; row<rows; row++ ) {
        cells[column][row].unmark();
      }
    }
    snapshotSaved = true;
  }

  //****************************************************
  //  toString
  //****************************************************
  public String toString() {

    // Builds one line per row: the row number in brackets followed by the color digit of each live
    // column.
    String out = new String("------------------------------\n");

    for ( int row=0; row<rows; row++ ) {
      out += ( "[" + row + "]" );
      for ( int column=0; column<liveColumns; column++ ) {
        out += String.valueOf(cells[column][row].getColor());
      }
      out += "\n";
    }

    out += "------------------------------";
    return out;
  }

  //****************************************************
  //  hasAdjacentMatch
  //****************************************************
  private boolean hasAdjacentMatch(int column, int row) {
    
    // Only the four orthogonal neighbors count, within liveColumns and rows. For example, a RED
    // cell with a RED cell below it returns true and sets hasMoves.
    int color = cells[column][row].getColor();
    boolean _return = false;

    // return true if the current block is not empty and any
    // adjacent block has the same color; in that case a move
    // is still possible.
    if( color != Colors.EMPTY ) {
      
      if (column<(liveColumns-1)&&cells[column+1][row].getColor()==color)
        _return=true;

      if (column>0&&cells[column-1][row].getColor()==color)
        _return=true;

      if (row<(rows-1)&&cells[column][row+1].getColor()==color)
        _return=true;

      if (row>0&&cells[column][row-1].getColor()==color)
        _return=true;

      if (_return)
        hasMoves = true;

    }
    
    return _return;
  }
}
