/*
 * Holds one board position's color code and a mark flag that the grid uses while it counts a
 * group; the column and row are fixed at construction. The grid moves blocks by copying colors and
 * marks between cells, so a Cell object never changes position.
 */
package msame;

public class Cell {
  
  //***********************************************
  //  Members
  //***********************************************
  
  private int color;
  private int column;
  private int row;
  private boolean marked;
  
  //***********************************************
  //  Constructor
  //***********************************************
  
  public Cell(int column, int row, int color){
    this.setColor(color);
    this.column = column;
    this.row = row;
  }
  
  //***********************************************
  //  Get/Set methods
  //***********************************************
  
  public int getColor(){
    return color;
  }
  
  public void setColor( int color ) {
    this.color = color;
  }

  public int getColumn() {
    return column;
  }
  
  public int getRow(){
    return row;
  }
  
  //***********************************************
  //  Logical methods
  //***********************************************
  
  public boolean isFilled() {
   
    // A cell counts as filled whenever its color is anything other than Colors.EMPTY.
    boolean result = true;
    
    if (color == Colors.EMPTY)
      result = false;
    
    return result;
  }
  
  public void mark(){
    marked = true;
  }
  
  public void unmark(){
    marked = false;
  }
  
  public boolean isMarked() {
    return marked; 
  }
  
   public void setMarked(boolean marked){
    this.marked = marked; 
  }
  
  /**
   * Returns the same flag as isMarked; the grid reads it when it copies marks between cells.
   */
  public boolean isHighlighted(){
    return marked;
  }
 }
