/*
 * Holds the game's layout numbers and graphics as static state. Constructing it reads each layout
 * value by key through BaseMidlet.getAppInt into public static fields, so those fields read 0
 * until an instance has been made, and each new instance reads them again. The getters load each
 * font or image on first call through BaseMidlet.loadFont or loadImage, cache it in a private
 * static field and return that same object afterward.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Resources {
  public static boolean gameOver = false;
  private static BitmapFont yellowFont;
  private static BitmapFont greenDigitalFont;
  private static BitmapFont scoreFont;
  private static Image cardImage;
  private static Image borderImage;
  private static Image packImage;
  private static Image coverElementsImage;
  private static Image kindsImage;
  private static Image suitesImage;
  private static Image endGameImage;
  
  /**
   * All layout fields start at 0 and are written only by the constructor, each from the key of the
   * same name.
   */
  public static int cardWidth = 0;
  public static int cardHeight = 0;
  public static int kindWidth = 0;
  public static int kindHeight = 0;
  public static int suiteWidth = 0;
  public static int suiteHeight = 0;
  public static int placeHolderStepX = 0;
  public static int menuTop = 0;
  public static int menuTitleY = 0;
  public static int packX = 0;
  public static int packY = 0;
  public static int tableX = 0;
  public static int tableY = 0;
  public static int totalScoreX = 0;
  public static int totalScoreY = 0;
  public static int scoreLineY = 0;
  public static int descriptionY = 0;
  public static int hand1X = 0;
  public static int hand1Y = 0;
  public static int hand2X = 0;
  public static int hand2Y = 0;
  public static int hand3X = 0;
  public static int hand3Y = 0;
  public static int cardCounterX = 0;
  public static int cardCounterY = 0;
  public static int scoreCounterX = 0;
  public static int menuShiftY = 0;
  public static int softMenuWidth = 0;
  
/**
 * Assigns statics rather than instance fields, so the values stay reachable through the class
 * after the instance is dropped. If a getAppInt call throws, the assignments after it do not run
 * and those fields keep their earlier values.
 */
public Resources(BaseMidlet midlet) throws IOException {
    cardWidth = BaseMidlet.getAppInt("cardWidth");
    cardHeight = BaseMidlet.getAppInt("cardHeight");
    kindWidth = BaseMidlet.getAppInt("kindWidth");
    kindHeight = BaseMidlet.getAppInt("kindHeight");
    suiteWidth = BaseMidlet.getAppInt("suiteWidth");
    suiteHeight = BaseMidlet.getAppInt("suiteHeight");
    placeHolderStepX = BaseMidlet.getAppInt("placeHolderStepX");
    
    BaseMidlet.getAppInt("coverWidth");
    BaseMidlet.getAppInt("coverHeight");
    BaseMidlet.getAppInt("msgBoxWidth");
    BaseMidlet.getAppInt("msgBoxHeight");
    
    // Positions for menus, pack, table, scores and the three hands follow, each taken as a plain
    // int with no range check here.
    menuTop = BaseMidlet.getAppInt("menuTop");
    menuTitleY = BaseMidlet.getAppInt("menuTitleY");
    packX = BaseMidlet.getAppInt("packX");
    packY = BaseMidlet.getAppInt("packY");
    tableX = BaseMidlet.getAppInt("tableX");
    tableY = BaseMidlet.getAppInt("tableY");
    totalScoreX = BaseMidlet.getAppInt("totalScoreX");
    totalScoreY = BaseMidlet.getAppInt("totalScoreY");
    scoreLineY = BaseMidlet.getAppInt("scoreLineY");
    BaseMidlet.getAppInt("highScoreStep");
    descriptionY = BaseMidlet.getAppInt("descriptionY");
    hand1X = BaseMidlet.getAppInt("hand1X");
    hand1Y = BaseMidlet.getAppInt("hand1Y");
    hand2X = BaseMidlet.getAppInt("hand2X");
    hand2Y = BaseMidlet.getAppInt("hand2Y");
    hand3X = BaseMidlet.getAppInt("hand3X");
    hand3Y = BaseMidlet.getAppInt("hand3Y");
    cardCounterX = BaseMidlet.getAppInt("cardCounterX");
    cardCounterY = BaseMidlet.getAppInt("cardCounterY");
    scoreCounterX = BaseMidlet.getAppInt("scoreCounterX");
    menuShiftY = BaseMidlet.getAppInt("menuShiftY");
    softMenuWidth = BaseMidlet.getAppInt("softMenuWidth");
    
    BaseMidlet.getAppInt("scrollMenu");
  }

/**
 * If loadFont throws or returns null, the field stays null and the next call tries again.
 */
public static BitmapFont getYellowFont() {
    if (yellowFont == null)
      yellowFont = BaseMidlet.loadFont("yellowFont"); 
    return yellowFont;
  }

public static BitmapFont getGreenDigitalFont() {
    if (greenDigitalFont == null)
      greenDigitalFont = BaseMidlet.loadFont("greenDigitalFont"); 
    return greenDigitalFont;
  }

public static BitmapFont getScoreFont() {
    if (scoreFont == null)
      scoreFont = BaseMidlet.loadFont("scoreFont"); 
    return scoreFont;
  }

/**
 * Images follow the same load-once pattern as the fonts, with the resource name passed to
 * BaseMidlet.loadImage.
 */
public static Image getCardImage() {
    if (cardImage == null)
      cardImage = BaseMidlet.loadImage("card"); 
    return cardImage;
  }
public static Image getBorderImage() {
    if (borderImage == null)
      borderImage = BaseMidlet.loadImage("border"); 
    return borderImage;
  }
public static Image getPackImage() {
    if (packImage == null)
      packImage = BaseMidlet.loadImage("pack"); 
    return packImage;
  }
public static Image getCoverElementsImage() {
    if (coverElementsImage == null)
      coverElementsImage = BaseMidlet.loadImage("coverElements"); 
    return coverElementsImage;
  }
public static Image getKindsImage() {
    if (kindsImage == null)
      kindsImage = BaseMidlet.loadImage("kinds"); 
    return kindsImage;
  }
public static Image getSuitesImage() {
    if (suitesImage == null)
      suitesImage = BaseMidlet.loadImage("suites"); 
    return suitesImage;
  }
public static Image getEndGameImage() {
    if (endGameImage == null)
      endGameImage = BaseMidlet.loadImage("endGame"); 
    return endGameImage;
  }
}
