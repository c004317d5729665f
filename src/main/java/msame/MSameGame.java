/*
 * Runs the game as a MIDlet: it builds the splash and board canvases, loads the stored high
 * scores, and routes every command through commandAction. startApp shows the splash screen; its OK
 * command opens the board, and its Highscores command shows the list with a Back command. Exit
 * from the board first checks whether the score would enter the list. The first time it does, the
 * name form appears, and its Save command stores the entry and shows the list with an Exit
 * command. A later Exit, or a score that does not qualify, closes the store and ends the MIDlet.
 */
package msame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet-Klasse fuer das SameGame
 */
public class MSameGame extends MIDlet implements CommandListener {

  private Display display;
  private BoardCanvas boardCanvas;
  private SplashCanvas splash;
  private Form nameEntryForm;
  private final static int ICON_SIZE = 16;
  private final static int FONT_HEIGHT = 12;
  // Available commands
  private Command exitCommand = new Command("Exit",Command.SCREEN, 1);
  private Command helpCommand = new Command("Help",Command.HELP, 2);
  private Command backCommand = new Command("Back",Command.SCREEN, 1);
  private Command okCommand = new Command("OK",Command.SCREEN, 2);
  private Command saveCommand = new Command("Save",Command.SCREEN, 2);
  private Command highScoresCommand = new Command("Highscores", Command.SCREEN, 3);
  private Command deleteAllCommand = new Command("Delete all", Command.SCREEN, 3);
  
  // forms
  private Form helpForm;
  private TextField nameField;
  private Form highScoresForm;
  private boolean highScoresRequested = false;
  private Alert alert = new Alert("SameGame Alert");

  private HighScoreList highScores = new HighScoreList();

  private boolean highScorePrompted = false;

  /**
   * Class constructor
   */
  public MSameGame(){

    display = Display.getDisplay(this);

    splash = new SplashCanvas(display);
    splash.addCommand(okCommand);
    splash.addCommand(highScoresCommand);
    splash.setCommandListener(this);

    boardCanvas = new BoardCanvas(display,0,0);
    boardCanvas.addCommand(exitCommand);
    boardCanvas.addCommand(helpCommand);
    boardCanvas.setCommandListener(this);

    // If the store cannot be opened, the list stays empty; findInsertIndex then returns -1, so no
    // score is offered for entry.
    try{
      highScores.openStore();
      highScores.loadAll();
    }catch(RecordStoreException e){

    }

  }

  /**
   * MIDlet-specific functionality
   */
  public void startApp() throws MIDletStateChangeException {
    splash.show();
  }
  
  /**
   * MIDlet pause support
   */
  public void pauseApp(){

  }
  
  /**
   * MIDlet destroy support. Clears the display, releases
   * the board's grid and closes the high-score store.
   * @param unconditional
   * @throws MIDletStateChangeException
   */
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    Display.getDisplay(this).setCurrent(null);
    boardCanvas.releaseGrid();
    try{
      // closeStore sets its store to null, so closing again here after the Exit command has
      // already closed it has no effect.
      highScores.closeStore();
    }catch(RecordStoreException e){

    }
  }

  
  public void commandAction( Command c, Displayable s ) {
    if ( c == backCommand ){
      // Back always returns to the board, including from the high-score list opened on the splash
      // screen.
      display.setCurrent(boardCanvas);
    }
    else if ( c == helpCommand ) {
      // The help form covers the canvas, so the next paint must redraw every cell instead of only
      // the cursor region.
      boardCanvas.setFullRedraw(true);
      showHelp();
    }
    else if ( c == exitCommand ) {
      try{
        // Check high scores here.
        if( highScores.findInsertIndex( boardCanvas.getScore()) > -1 && !highScorePrompted ){
          highScorePrompted = true;
          showNameEntry();
        }else{
          highScores.closeStore();
          this.destroyApp(false);
          this.notifyDestroyed();
        }
      }catch(MIDletStateChangeException e){
        
      }catch(RecordStoreException e){
        
      }
    }
    else if ( c == okCommand ) {
      boardCanvas.show();
    }
    else if ( c == saveCommand ) {
      
      // An empty name is refused with an alert that stays until it is dismissed, and no entry is
      // stored.
      if( nameField.getString().equals("")){
        Alert alert = new Alert("No name!");
        alert.setTimeout(Alert.FOREVER);
        alert.setString("Please enter at least one character to identify your new highscore!");
        display.setCurrent(alert);
      }else{
        // add new entry to highscorelist
        HighScoreEntry entry = new HighScoreEntry( nameField.getString(), boardCanvas.getScore() );
        // insert returns false if the score does not qualify, in which case the list keeps its
        // entries and saveAll rewrites them unchanged.
        highScores.insert(entry);
        
        try{
          highScores.saveAll();
        }catch(RecordStoreException e){
         
        }
        
        showHighScores();
      }
    }
    else if ( c == highScoresCommand ) {
      highScoresRequested = true;
      showHighScores();
    }
    else if ( c == deleteAllCommand ) {
      try{
        highScores.resetScores(false);
        showHighScores();
      }catch(RecordStoreException e){
        alert.setString("Could not init record store");
        display.setCurrent(alert);
      }
    }
  }
  
  /**
   * Generate help screen
   */
  void showHelp(){
    
    if( helpForm == null ){
      helpForm = new Form("SameGame Help");
      helpForm.append("Version 2.0.0\nRemove connected blocks of the same color by");
      helpForm.append(" moving the cursor on one of the blocks. Points ");
      helpForm.append("are calculated (n-2)^2 with 'n' as the number of removed ");
      helpForm.append("blocks.\n\nThe score line shows actual score and potential score");
      helpForm.append(" at the current cursor position\n");
      helpForm.append("(c) 2005 by Blockhaus.\n");
    }
    
    helpForm.addCommand(backCommand); // insert command
    helpForm.setCommandListener(this);
    display.setCurrent(helpForm);
    
  }

  void showNameEntry(){
    if( nameEntryForm == null ){
      nameEntryForm = new Form("High Score!");
      nameEntryForm.append("You made it into the high scores.");
      // The field accepts at most five characters, which matches the name length that
      // HighScoreEntry stores.
      this.nameField  = new TextField("Enter your name:", "", 5, TextField.ANY);
      nameEntryForm.append(nameField);
    }

    nameEntryForm.addCommand(saveCommand);
    nameEntryForm.setCommandListener(this);

    display.setCurrent(nameEntryForm);

  }

  void showHighScores(){
    // A new form is built on each call, so the list shows the latest inserts or resets.
    highScoresForm = new Form("High Scores");

    for (int i=0;i<highScores.size();i++){
      String s = ((HighScoreEntry)highScores.elementAt(i)).toString() + "\n";
      highScoresForm.append(s);
    }

    // Only the Highscores command on the splash screen sets this flag. It selects Back and is
    // cleared here, so the list shown after saving gets Exit instead.
    if( highScoresRequested ){
      highScoresRequested = false;
      highScoresForm.addCommand(backCommand);
    }
    else
      highScoresForm.addCommand(exitCommand);

    highScoresForm.addCommand(deleteAllCommand);
    highScoresForm.setCommandListener(this);

    display.setCurrent(highScoresForm);
  }

}
