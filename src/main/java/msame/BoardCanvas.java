/*
 * Draws the game board on a MIDP canvas and turns key presses into cursor moves and group removals
 * on its Grid. keyPressed changes state (cursor position, score, flags) and requests a repaint.
 * paint then redraws only what the flags say changed: every cell after fullRedraw, the columns
 * listed in the grid's column tops after a removal, and the cursor and score line whenever
 * cursorDirty is set. Cell color codes index directly into the images Vector. Once gameOver is
 * set, key presses are ignored and paint draws a message box over the board.
 */
package msame;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardCanvas extends Canvas {
  
  // members
  Display display;
  private final static int DEFAULT_GRID_SIZE = 5;
  private int columns;
  private int rows;
  private int width;
  private int height;
  private int cellWidth;
  private int cellHeight;
  private int padding;
  private int originX;
  private int originY;
  private int cursorColumn;
  private int cursorRow;
  private int previousColumn;
  private int previousRow;
  private int lastGroupSize = 0;
  private int score = 0;
  private int potentialScore = 0;
  private int cellColor;
  private int[] columnTops;
  private Grid grid;
  private Vector images = new Vector(); // Vector of block images
  public boolean gameOver = false;
  private boolean blocksRemoved = false;
  private boolean fullRedraw = true;
  private boolean cursorDirty = false;
    
  private Random random = new Random();

  
  public BoardCanvas( Display display, int columns, int rows ){
    this.display = display;
    width = this.getWidth();
    height = this.getHeight();

    // The grid is sized from the screen at ten pixels per block only when both arguments are zero;
    // for example, a 176 by 208 canvas gives 17 columns and 20 rows.
    if( (columns == 0) && (rows == 0) ){
      columns = width/10;
      rows = height/10;
    }

    this.columns = columns;
    this.rows = rows;

    // Two pixels are reserved for the border, and the smaller of the two sizes is then used for
    // both so the cells are square; in the 176 by 208 example both come to 10.
    cellWidth = (width-2)/columns;
    cellHeight = (height-2)/rows;

    if( cellWidth < cellHeight ){
      cellHeight = cellWidth;
    }else{
      cellWidth = cellHeight;
    }

    // The board is centered horizontally and placed at the bottom with one pixel spare, which
    // leaves the top free for the score line; the example gives originX 3 and originY 7.
    originX = (width - cellWidth*this.columns)/2;
    originY = height - cellHeight*this.rows - 1;

    grid = new Grid(columns,rows);

    cursorColumn = this.columns/2;
    cursorRow = this.rows/2;
    previousColumn = 0;
    previousRow = 0;
  
    // Each Vector index equals a Colors code, so rb is RED (1) through wb as WHITE (5), and
    // drawCell looks up an image by a cell's color.
    try{
      images.addElement("null"); // dummy to make the indices correspond...
      images.addElement(Image.createImage("/icons/rb.png"));
      images.addElement(Image.createImage("/icons/gb.png"));
      images.addElement(Image.createImage("/icons/bb.png"));
      images.addElement(Image.createImage("/icons/yb.png"));
      images.addElement(Image.createImage("/icons/wb.png"));
    }catch(IOException e){
      
    }
    
    fullRedraw = true;
    cursorDirty = true;
    
  }

  protected void paint(Graphics g) {

    if ( blocksRemoved || fullRedraw ) {
  
      int column, row;
      // After a removal the cursor and score line must be drawn again on top of the freshly drawn
      // cells.
      cursorDirty = true;
      // Each entry holds the lowest (largest) row touched by the last removal in that column, or
      // -1 if the column did not change; settle sets rows-1 for columns it shifted left.
      columnTops = grid.getColumnTops();
      
      if (fullRedraw) {
        
        fullRedraw = false;
        
        g.setColor(0x00000000);  
        g.fillRect(0,0,width,height);
        
        // Draw rectangle
        g.setColor(0x000000);
        g.drawRect(originX,originY,width-1-originX, height-1-originY);

        // A full redraw repaints every cell, whether filled or empty.
        for ( row=0; row<rows; row++) {
          for ( column=0; column<columns; column++ ) {
            drawCell(g,column,row);
          }
        }
        
      }else {
        
        blocksRemoved = false;
        
        // Blocks only fall downward, so in a changed column every row from its top entry up to row
        // 0 may now hold a different block, while the rows below it stay as they were.
        for (column=0;column<columns;column++) {
          
          if (columnTops[column] > -1 ) {
            
            // Start at top of column, and move block by block to bottom
            for ( row=columnTops[column]; row>=0; row--) {
              drawCell(g,column,row);
            }              
          }
        }              
      }
    }

    if ( cursorDirty ) {
      
      cursorDirty = false;
      
        // The strip behind the score text is blanked, and the cells of columns 2 to 7 in rows 0
        // and 1 are redrawn to repair blocks that the previous score text drew over.
        g.setColor(0x00000000);      
        g.fillRect(25, 2, 50, 12);
      for(int i=2;i<8;i++){
        drawCell(g,i,0);
        drawCell(g,i,1);
      }
  
      // Re-draw old region
      this.drawCell(g,previousColumn,previousRow);
      
      // Draw score
      g.setColor(0x00FFFFFF);
      g.drawString( "Score: " + Integer.toString(score) + "/" + Integer.toString(potentialScore), 1,0,0 );
  
      // Draw cursor
      g.setColor(0x00FFFFFF);
      // A white outer outline and a black inner outline make the cursor stand out against both
      // light blocks and the black background.
      g.drawRect( originX+cellWidth*cursorColumn, originY+cellHeight*cursorRow, cellWidth-1, cellHeight-1); 
      g.setColor(0x000000);
      g.drawRect( originX+cellWidth*cursorColumn+1, originY+cellHeight*cursorRow+1, cellWidth-3, cellHeight-3);
    }
    
    if (gameOver) {
      
      g.setColor(0x00000000);
      // The 44 by 24 box is centered on the canvas and holds the two message lines.
      g.fillRect(width/2-22,height/2-12,44,24);
      g.setColor(0x00FFFFFF);
      g.drawRect(width/2-22,height/2-12,44,24);
      g.drawString("No more",width/2-19, height/2-12,0);
      g.drawString("moves!",width/2-16, height/2-3,0);
      
    }
  }
    
  //****************************************************
  //  drawCell
  //****************************************************
  
  public void drawCell( Graphics g, int column, int row ){

    cellColor = grid.getCell(column,row).getColor();
    
    // Empty cells are filled with black rather than drawn from the images Vector, whose slot 0
    // holds no image.
    if (cellColor != Colors.EMPTY ) {
      g.drawImage( (Image)images.elementAt(cellColor),
        originX+column*cellWidth, originY+row*cellHeight, Graphics.TOP|Graphics.LEFT );
    }
    else{
      g.setColor( 0x00000000 );
      g.fillRect( originX+cellWidth*column, originY+cellHeight*row, cellWidth, cellHeight );
    }
    
  }
  
  
  //****************************************************
  //  keyPressed
  //****************************************************
  
  public void keyPressed( int keyCode ) {
    
    int action = this.getGameAction(keyCode);
    
    if ( !gameOver ) {
      
      switch (action){
        
        case Canvas.UP:
          
          // A move is accepted only after the previous move has been painted, because paint erases
          // the old outline at previousColumn and previousRow. Until paint clears cursorDirty,
          // further arrow presses are dropped.
          if ( cursorRow > 0 && !cursorDirty ) {
            previousColumn = cursorColumn;
            previousRow = cursorRow;
            cursorRow--;
            cursorDirty = true;
          }
          break;
          
        case Canvas.LEFT:
        
          if (cursorColumn > 0 && !cursorDirty ) {
            previousColumn = cursorColumn;
            previousRow = cursorRow;
            cursorColumn--;
            cursorDirty = true;
          }
          break;
          
        case Canvas.RIGHT:
          
          if (cursorColumn < columns-1 && !cursorDirty ) {
            previousColumn = cursorColumn;
            previousRow = cursorRow;
            cursorColumn++;
            cursorDirty = true;
          }
          break;
          
        case Canvas.DOWN:
          if (cursorRow < rows-1 && !cursorDirty ) {
            previousColumn = cursorColumn;
            previousRow = cursorRow;
            cursorRow++;
            cursorDirty = true;
          }
          break;
          
        case Canvas.FIRE:
  
          // A group of n blocks scores (n-2)^2, so 2 blocks give 0 points and 5 blocks give 9.
          // removeGroup returns 0 for a lone block, which leaves the score unchanged.
          lastGroupSize = grid.removeGroup(cursorColumn,cursorRow,true);
  
          // Check if we successfully removed a group
          if ( lastGroupSize >= 2) {
            blocksRemoved = true;
            score += (lastGroupSize-2)*(lastGroupSize-2);
          }
          
          // hasMoves is recomputed by the grid's settle step after each removal.
          if (!grid.hasMoves) {
            gameOver = true;
          }
          
          break;
          
      }
      
      // Show score for current region...
      potentialScore = 0;
      // This non-destructive call only counts and unmarks the group under the cursor, which gives
      // the points a FIRE press there would earn. It runs after every key, including keys that map
      // to no action.
      lastGroupSize = grid.removeGroup(cursorColumn,cursorRow,false);
      if ( lastGroupSize >= 2) {
        potentialScore = (lastGroupSize-2)*(lastGroupSize-2);
      }
      
      this.repaint();
    }
  }
  
  void releaseGrid(){
    grid = null;
  }
  
  boolean isFinished(){
    return false;
  }
  
  void show(){
    display.setCurrent(this);
    this.repaint();
  }
  
  /**
   * Set before the canvas returns from another screen, so that the next paint redraws every cell
   * rather than only the changed parts.
   */
  public void setFullRedraw( boolean flag ){
    fullRedraw = flag;
  }

  public int getScore(){
    return score;
  }
  
}
