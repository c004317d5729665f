/*
 * Integer codes for block colors, with EMPTY as 0 and the five block colors as 1 to 5; these codes
 * are stored in cells and used to index the block images on the board canvas.
 */
package msame;

public class Colors {
  
  //***********************************************
  //  Constants
  //***********************************************
  
  public final static int EMPTY = 0;
  public final static int RED = 1;
  public final static int GREEN = 2;
  public final static int BLUE = 3;
  public final static int YELLOW = 4;
  public final static int WHITE = 5;
  
  //***********************************************
  //  Static methods
  //***********************************************
  
  static public int colorOf( int color ) {
    
    // EMPTY and any unknown code map to black; the other codes become 0x00RRGGBB values.
    int result = 0x00000000;
    
    switch( color ) {
      
      case RED: result = 0x00FF0000; break;
      case GREEN: result = 0x0000FF00; break;
      case BLUE: result = 0x000000FF; break;
      case YELLOW: result = 0x00FFFF00; break;
      case WHITE: result = 0x00FFFFFF; break;
        
    }
    
    return result;
    
  }
  
}
