import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * This class extends <code>BaseMidlet</code> and defines all states.
 */
public class BlackJackSolitaire extends BaseMidlet {
  /** States. */

  /** The state when the game is running. */
  private static final String STATE_GAME = "StartGame";

  /** The state used to return to the running game. */
  private static final String STATE_RUNNING = "ReturnGame";

  /** The main menu state. */
  private static final String STATE_MAIN_MENU = "MainMenu";

  /** The real game state. */
  private static final String STATE_REAL_GAME = "GetRealGame";

  /** The settings state. */
  private static final String STATE_SETTINGS_MENU = "STATE_SETTINGS_MENU";

  /** The rules state. */
  private static final String STATE_RULES = "GameRules";

  /** The about us state. */
  private static final String STATE_ABOUT_US = "About";

  /** The state used to enter the user password when publishing best scores. */
  private static final String STATE_REGISTRATION = "STATE_REGISTRATION";

  /** The state for user publication. */
  private static final String STATE_PUBLISH_REQUEST = "RegistrationProtocol";

  /** The state that display the game highscores. */
  private static final String STATE_HIGH_SCORES = "STATE_HIGH_SCORES";

  /** The state used to show more information on the real game. */
  private static final String STATE_MORE_INFO = "MoreInfo";

  /** The soft menu state. */
  private static final String STATE_SOFT_MENU = "STATE_SOFT_MENU";

  /** The notification when the download poker cannot be done. */
  private static final String STATE_NO_POKER_DOWNLOAD =
    "CantDownloadPoker";

  /** The notification when the download BlackJack cannot be done. */
  private static final String STATE_NO_BLACKJACK_DOWNLOAD =
    "CantDownloadBlackJack";

  /** The notification when the WAP portal cannot be opened. */
  private static final String STATE_NO_WAP = "CANT_GO_WAP";

  /** Additional commands. */

  /** To return to the game. */
  private static final String CMD_BACK_TO_GAME = STATE_RUNNING;

  /** To go to the exit dialog state. */
  private static final String CMD_ON_EXIT_DIALOG = "ON_EXIT_DIALOG";

  /** To go the main menu state. */
  private static final String CMD_GOTO_MAINMENU = "MainMenu";

  /** To go to the WAP portal. */
  private static final String CMD_GO_WAP = "GO_WAP";

  /** Creates the midlet and loads its resources. */
  public BlackJackSolitaire() {
    // If loading resources fails, the error is only logged and the midlet is still created.
    try {
      new Resources(this);
    }
    catch (IOException e) {
      LogScreen.log(e.toString());
    }
  }

  /* (non-Javadoc)
   * @see BaseMidlet#onStateSwitching(String)
   */
  public final void onStateSwitching(final String next) {
    // Fills the registration screen with the published score (setting "maxScore") and the best
    // score (high-score table "bsjScoring").
    if (next.equals(STATE_PUBLISH_REQUEST)) {
      String scoreKey = "maxScore";
      registrationScreen.gameId = "bjs";
      registrationScreen.publishedKey = scoreKey;
      registrationScreen.publishedScore =
        BaseMidlet.getSettingInt(scoreKey);
      registrationScreen.bestScore =
        BaseMidlet.getHighScore("bsjScoring", 0);
    }
    else if (next.equals(STATE_HIGH_SCORES)) {
      scoresScreen.description = "See crowntables.example website for rankings.";
      scoresScreen.recordKey = "bsjScoring";
      scoresScreen.heading = "BEST SCORES";
    }
    else if (next.equals(STATE_GAME)) {
      // Starting a new game.
      blackjackScreen.newGame();
    }
    else if (STATE_SOFT_MENU.equals(next)) {
      // The items are rebuilt on every switch so that STAY is offered only while
      // Resources.gameOver is false.
      softMenu.clearItems();
      if (!Resources.gameOver) {
        softMenu.addSimpleItem(CMD_BACK_TO_GAME, "STAY");
      }
      softMenu.addSimpleItem(STATE_GAME, "NEW HAND");
      softMenu.addSimpleItem(STATE_HIGH_SCORES, "B.SCORES");
      softMenu.addSimpleItem(CMD_GO_WAP, "CASH GAMES");
      softMenu.addSimpleItem(CMD_GO_WAP, "{10 FREE");
      softMenu.addSimpleItem(STATE_PUBLISH_REQUEST, "MAIN MENU");
    }
  }

  /** The menu item that represents the sound switch. */
  private OptionMenuItem soundItem;

  /** The menu item that represents the vibration switch. */
  private OptionMenuItem vibrationItem;

  /** 
   * The menu item that opens the log. 
   */
  private ArrowItem logItem;

  /** Reference to the soft menu. */
  private DropdownMenu softMenu;
  /* (non-Javadoc)
   * @see BaseMidlet#onStateReady(String)
   */
  public final void onStateReady(final String name) {
    // The items exist only when the matching feature is enabled, so the guards here match the ones
    // in createSettingsMenu.
    if (name.equals(BlackJackSolitaire.STATE_SETTINGS_MENU)) {
      if (BaseMidlet.isMusicEnabled()) {
        soundItem.index = BaseMidlet.getSettingInt("sound");
      }
      if (BaseMidlet.isVibrationEnabled()) {
        vibrationItem.index = BaseMidlet.getSettingInt("vibra");
      }

      // The log item is shown and selectable only while debug output is visible.
      logItem.visible = BaseMidlet.isDebugVisible();
      logItem.enabled = BaseMidlet.isDebugVisible();
    }
    else if (name.equals(BlackJackSolitaire.STATE_REGISTRATION)) {
      // Rebuilds the items, so Publish appears once a score above 0 exists, then refreshes the
      // nick and password labels.
      addPublishItems();
      loadCredentials();
    }
  }

  /**
   * Saves the switches when the settings menu is left.
   * @param name the state being left.
   */
  public final void onStateLeaving(final String name) {
    // Mirrors onStateReady: writes the choices back under the same keys and behind the same
    // guards.
    if (name.equals(BlackJackSolitaire.STATE_SETTINGS_MENU)) {
      if (BaseMidlet.isMusicEnabled()) {
        BaseMidlet.setSettingInt("sound", soundItem.index);
      }
      if (BaseMidlet.isVibrationEnabled()) {
        BaseMidlet.setSettingInt("vibra", vibrationItem.index);
      }
    }
  }

  /** The current blackjack game. */
  private BlackjackScreen blackjackScreen;

  /* (non-Javadoc)
   * @see BaseMidlet#onLoaded()
   */
  public final void onLoaded() {
    // Created here so that createState can return it for both STATE_GAME and STATE_RUNNING.
    blackjackScreen = new BlackjackScreen();

    // Showing the splashes.
    BaseMidlet.addSplashState(new SplashScreen("cecureSplash", 1500));
    BaseMidlet.addSplashState(new SplashScreen("brandSplash", 1500));
    addSoundSplash("signupBonusSplash", "splashSoundBJS.mid", 2500);

    // Loads useful links
    links.loadFromResource("/links.txt");
    
    // Built once and reused. onStateSwitching refills its items each time.
    softMenu = 
    new DropdownMenu(STATE_RUNNING, Resources.softMenuWidth, 0);
  }

  /** 
   * Holds all localized strings that represent game links according to 
   * the current action.
   */
  private PropertyFile links = new PropertyFile();

  /** Indicates whether the next exit dialog request returns to the game instead. */
  private boolean exitPending = false;

  /* (non-Javadoc)
   * @see BaseMidlet#resolveState(String, String)
   */
  public final String resolveState(final String source, final String type) {
    // Maps the requested state to the one actually entered and sets the flags the target screens
    // read. The result still goes through the base resolution.
    String resolved = type;
    if (type.equals(STATE_HIGH_SCORES)) {
      // Tells the target screen whether it was opened from the soft menu.
      ScoresScreen.requireLogin = STATE_SOFT_MENU.equals(source);
    }
    else if (type.equals(STATE_PUBLISH_REQUEST)) {
      RegistrationScreen.pending = STATE_SOFT_MENU.equals(source);
    }
    else if (type.equals(CMD_GO_WAP)) {
      // Unless the install issue is "ONLYDIALOG", the WAP link is opened. On success the app
      // exits; on failure it stays on the source state.
      if (!"ONLYDIALOG".equals(BaseMidlet.installIssue)) {
        String link = links.getString("Cecure-LinkToWap");
        if (BaseMidlet.openUrl(link)) {
          resolved = "APP_EXIT";
        }
        else {
          resolved = source;
        }
      }
      else {
        if (source.equals(STATE_SOFT_MENU)) {
          // The notice's way back is the exit dialog. This flag makes that request return to the
          // game instead.
          exitPending = true;
        }
        resolved = STATE_NO_WAP;
      }
    }
    else if (type.equals(CMD_ON_EXIT_DIALOG)
             && exitPending) {
      // Return to the game instead of showing the exit dialog.
      exitPending = false;
      resolved = CMD_BACK_TO_GAME;
    }
    return super.resolveState(source, resolved);
  }

  /**
   * Creates the main menu state.
   * @return the main menu state.
   */
  private static ItemMenu createWelcomeMenu() {
    // These ItemMenu settings are static, so they also apply to the menus created after this one.
    ItemMenu.setStopsAudio(false);
    ItemMenu.setTopMargin(Resources.menuTop);
    ItemMenu.setRowStep(Resources.menuShiftY);
    ItemMenu.setSubtitleFont(BaseMidlet.loadFont("menuFont"));
    ItemMenu.setFont(BaseMidlet.loadFont("whiteFont"));
    ItemMenu.setTitleY(Resources.menuTitleY);
    ItemMenu.setBottomY(Resources.descriptionY);
    ItemMenu.setBackground(Resources.getCoverElementsImage());

    // Unlike the other menus, no parent state is passed.
    ItemMenu menu = new ItemMenu(null,
                                 "WELCOME",
                                 BaseMidlet.getScreenWidth(),
                                 BaseMidlet.getScreenHeight());
    menu.addLabelItem("StartGame", "Start Game", "Start BlackJack Solitaire.");
    // "StartGame" and "GetRealGame" are the same strings as STATE_GAME and STATE_REAL_GAME, so
    // keep them in step.
    menu.addLabelItem("GetRealGame",
                      "Cash Games - {200 Bonus!",
                      "Try out Crown Tables real money games.");
    menu.addLabelItem(STATE_REGISTRATION,
                      "Publish scores",
                      "Publish on the web.");
    menu.addLabelItem(STATE_SETTINGS_MENU,
                      "Settings",
                      "Change your current game settings.");
    menu.addLabelItem(STATE_RULES, "Game Rules",
                      "View game rules and information.");
    menu.addLabelItem(STATE_ABOUT_US,
                      "About Us",
                      "View our copyright notice and contact information.");
    menu.addLabelItem(CMD_ON_EXIT_DIALOG, "Exit", "Exit the game");
    return menu;
  }

  /**
   * Gets the real game menu.
   * @return the real game menu.
   */
  private ItemMenu createCashGamesMenu() {
    ItemMenu menu = new ItemMenu(STATE_MAIN_MENU, "CASH GAMES",
                                 BaseMidlet.getScreenWidth(),
                                 BaseMidlet.getScreenHeight());
    addDynamicMenuItems(menu);
    menu.addLabelItem(STATE_MORE_INFO, "More Info",
        "View more information about Crown Tables real money games.");
    menu.addLabelItem(CMD_GOTO_MAINMENU, "Back",
        "Go back to the previous screen.");
    return menu;
  }

  /**
   * Adds a real game item in the given menu.
   * @param menu the sign up menu.
   * @param name the real game name.
   * @param link the download link.
   * @param description the real game description.
   */
  private void addRealGameItem(final ItemMenu menu, final String  name,
                                    final String link,
                                    final String  description) {
    String iLink = null;

    // With "ONLYDIALOG" the item leads to the poker download notice for every game. With "ONLYWAP"
    // the WAP portal link replaces the given link when that link is configured. Otherwise the
    // given link is used.
    if ("ONLYDIALOG".equals(BaseMidlet.installIssue)) {
      menu.addLabelItem("CantDownloadPoker", name, description);
    }
    else {
      if ("ONLYWAP".equals(BaseMidlet.installIssue)) {
        // It is issued, when game can not be downloaded directly,
        // but only through wap browser.
        iLink = links.getString("Cecure-LinkToWap");
      }
      if (iLink == null) {
        // Download the game directly.
        iLink = link;
      }

      menu.addButtonItem(STATE_REAL_GAME, name, iLink, description);
    }
  }

  /**
   * Returns array containing all parts of the nth dynamic menu item.
   * Dynamic menu items are read from the links under the keys
   * Cecure-DynamicMenu0, Cecure-DynamicMenu1 ... as '|' separated values.
   * @param index Index of needed menu item. 
   * @return array containing item name, download link and description,
   *         or <code>null</code> if there is no valid item.
   */
  private String[] readDynamicMenu(final int index) {
    String iValue = links.getString("Cecure-DynamicMenu".concat(String.valueOf(index)));
    String[] iResult = null;
    
    if (iValue != null) {
      iResult = BaseMidlet.split(iValue, '|');
      
      // Only entries that split into exactly name, link and description are accepted.
      if ((iResult != null) && (iResult.length != 3)) {
        iResult = null;
      }
    }
    return iResult;
  }

  /**
   * Adds all previously obtained dynamic menu items.
   * 
   * @param menu    Menu, where new items should be added. 
   */
  private void addDynamicMenuItems(final ItemMenu menu) {
    int i = 0;
    String[] iParts = readDynamicMenu(i);
    
    // Reading stops at the first missing or invalid index, so entries after a gap are never read.
    while (iParts != null) {
      addRealGameItem(menu, iParts[0], iParts[1], iParts[2]);
      
      i++;
      iParts = readDynamicMenu(i);
    }
  }

  /**
   * Gets the settings menu.
   * @return the settings menu.
   */
  private ItemMenu createSettingsMenu() {
    ItemMenu menu = new ItemMenu(STATE_MAIN_MENU, "SETTINGS",
                                 BaseMidlet.getScreenWidth(),
                                 BaseMidlet.getScreenHeight());
    if (BaseMidlet.isMusicEnabled()) {
      soundItem = menu.addChoiceItem(STATE_SETTINGS_MENU,
                                     "Sound",
                                     "Switch the sound on or off.",
                                     new String[]{
                                       "<ON>",
                                       "<OFF>"
                                     },
                                     false);
    }
    if (BaseMidlet.isVibrationEnabled()) {
      vibrationItem = menu.addChoiceItem(STATE_SETTINGS_MENU,
                                         "Vibration",
                                         "Switch the vibration on or off.",
                                         new String[]{
                                            "<ON>",
                                            "<OFF>"
                                         },
                                         true);
    }
    menu.addLabelItem (CMD_GOTO_MAINMENU, "Back",
                       "Go back to the previous screen.");
    // Added last. onStateReady hides and disables it unless debug output is visible.
    logItem = menu.addLabelItem("Error", "See Log",
                                       "It is test menu item. To see log information.");
    return menu;
  }

  /**
   * Input box for the nick name.
   */
  public TextBox nickBox = new TextBox("Nick: ", "",
                                       12, TextField.NON_PREDICTIVE);

  /**
   * Input box for the password.
   */
  public TextBox passwordBox = new TextBox("Password: ", "",
                                           8, TextField.NON_PREDICTIVE | TextField.PASSWORD);

  /**
   * The publish scores menu.
   */
  private ItemMenu publishMenu;

  /**
   * Gets the publish screen.
   * @return the publish screen.
   */
  private Screen createPublishScreen() {
    publishMenu = new ItemMenu(STATE_MAIN_MENU, "PUBLISH SCORES",
                               BaseMidlet.getScreenWidth(),
                               BaseMidlet.getScreenHeight());
    nickBox.setTitle("Please enter nick name");

    nickBox.addCommand(new Command("Ok", Command.OK, 0));
    nickBox.addCommand(new Command("Cancel", Command.CANCEL, 0));
    passwordBox.setTitle("Please enter password");

    passwordBox.addCommand(new Command("Ok", Command.OK, 0));
    passwordBox.addCommand(new Command("Cancel", Command.CANCEL, 0));
    // publishMenu must already be assigned here, because addPublishItems fills it.
    addPublishItems();
    return publishMenu;
  }

  private ScreenMenuItem nickItem;
  private ScreenMenuItem passwordItem;

  /**
   * Adds the initial publication items.
   */
  private void addPublishItems() {
    // Cleared first so that the repeated calls from onStateReady do not pile up items.
    publishMenu.clearItems();
    nickItem = publishMenu.addTextItem(STATE_REGISTRATION,
                            "Nick Name",
                            "Enter nick name 3-12 symbols.",
                            nickBox);
    passwordItem = publishMenu.addTextItem(STATE_REGISTRATION,
                                "Password",
                                "Enter password 6-8 symbols.",
                                passwordBox);
    // Publish is offered only when a stored score above 0 exists.
    if (BaseMidlet.getHighScore("bsjScoring", 0) > 0) {
      publishMenu.addLabelItem("RegistrationProtocol",
                               "Publish",
                               "Publish you best scores.");
    }
    publishMenu.addLabelItem(STATE_HIGH_SCORES,
                             "Best Scores",
                             "View your top 5 game scores.");
    publishMenu.addLabelItem(STATE_MAIN_MENU,
                             "Back",
                             "Go back to the previous screen.");
  }

  /** 
   * Event receiver when <code>TextBox</code> had been saved. 
   */
  public final void onCommand() {
    // Saves both boxes, then refreshes the menu labels from the stored values.
    BaseMidlet.setSetting("userName", nickBox.getString());
    BaseMidlet.setSetting("userPassword", passwordBox.getString());
    loadCredentials();
  }

  /**
   * Load nick info in stored menu fields.
   */
  private void loadCredentials() {
    String nick = BaseMidlet.getSetting("userName");

    nickBox.setString(nick);
    String label = nick;

    // Long nicks are shortened to 5 characters plus "...". Example: "abcdefghij" becomes
    // "abcde...".
    if (label.length() > 8) {
      label = label.substring(0, 5);
      label += "...";
    }
    nickItem.value = label;

    String pass = BaseMidlet.getSetting("userPassword");
    passwordBox.setString(pass);
    // The password itself is never shown, only "***" when one is set.
    if (pass.length() == 0) {
      label = "";
    }
    else {
      label = "***";
    }
    passwordItem.value = label;
  }

  /**
   * Creates screens about BlackJackSolitaire.
   */
  public final Screen createState(final String type) {
    int width = BaseMidlet.getScreenWidth();
    int height = BaseMidlet.getScreenHeight();
    // Three quarters of the height. Example: 160 gives 120.
    int yPos = height - (height / 4);

    if (type.equals(STATE_MAIN_MENU)) {
      return createWelcomeMenu();
    }
    if (type.equals(STATE_SOFT_MENU)) {
      return softMenu;
    }
    if (type.equals(STATE_SETTINGS_MENU)) {
      return createSettingsMenu();
    }
    if (type.equals(STATE_REGISTRATION)) {
      return createPublishScreen();
    }
    if (type.equals(STATE_PUBLISH_REQUEST)) {
      // Kept in the field that onStateSwitching fills for this state.
      registrationScreen = new RegistrationScreen();
      return registrationScreen;
    } 
    if (type.equals(STATE_HIGH_SCORES)) {
      // The list is 5/6 of the screen wide (176 gives 146) and twice msgBoxHeight tall.
      scoresScreen = new ScoresScreen(STATE_REGISTRATION,
          STATE_RUNNING, width * 5 / 6, BaseMidlet.getAppInt("msgBoxHeight") * 2);
      scoresScreen.setListFont("blackFont");
      return scoresScreen;
    }
    if (type.equals(STATE_REAL_GAME)) {
      return createCashGamesMenu();
    }
    if (type.equals(STATE_ABOUT_US)) {
      return new MessageDialog(STATE_MAIN_MENU,
                              "About Us",
                              width,
                              yPos,
                              "/AboutUs.txt",
                              true);
    }
    if (type.equals(STATE_RULES)) {
      return new MessageDialog(STATE_MAIN_MENU,
                              "Game Rules",
                              width,
                              yPos,
                              "/Game rules.txt",
                              true);
    }
    if (type.equals(STATE_MORE_INFO)) {
      return new MessageDialog(STATE_REAL_GAME,
                              "More Info",
                              width,
                              yPos,
                              "/MoreInfo.txt",
                              true);
    }
    if (type.equals(STATE_NO_POKER_DOWNLOAD)) {
      return new MessageDialog(STATE_REAL_GAME,
                              "Download Poker",
                              width,
                              yPos,
                              "To download online Poker please exit the game"
                              + " and visit wap.crowntables.example",
                              false);
    }
    if (type.equals(STATE_NO_BLACKJACK_DOWNLOAD)) {
      return new MessageDialog(STATE_REAL_GAME,
                                    "Download BlackJack",
                                    width, yPos,
                                    "To download online BlackJack please exit"
                                    + " the game and visit wap.crowntables.example",
                                    false);
    }
    // Both states show the same screen. Only STATE_GAME also starts a new hand, in
    // onStateSwitching.
    if (type.equals(STATE_GAME)) {
      return blackjackScreen;
    }
    if (type.equals(STATE_RUNNING)) {
      return blackjackScreen;
    }
    // DOWNLOAD goes to CMD_GO_WAP, which resolveState turns into opening the portal. EXIT quits
    // the app.
    if (type.equals(CMD_ON_EXIT_DIALOG)) {
      MessageDialog dialog =
        new MessageDialog(STATE_MAIN_MENU, "Cash Games", width, yPos,
                                   "/OnExit.txt", true, 1);
      dialog.okLabel = "DOWNLOAD";
      dialog.okAction = CMD_GO_WAP;
      dialog.noLabel = "EXIT";
      dialog.noAction = "APP_EXIT";
      return dialog;
    }
    if (type.equals(STATE_NO_WAP)) {
      // Goes back to the exit dialog, which resolveState redirects to the game while exitPending
      // is set.
      return new MessageDialog(CMD_ON_EXIT_DIALOG, "Real money game",
                                    width, yPos,
                                    "To download the real money game please"
                                    + " exit the game and visit wap.crowntables.example",
                                    false);
    }
    // Any other type is left to the base midlet.
    return super.createState(type);
  }

  private ScoresScreen scoresScreen;

  private RegistrationScreen registrationScreen;
}
