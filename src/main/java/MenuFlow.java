/*
 * Runs the front-end as a numbered state machine: boot, language choice, logo intro, loading,
 * sprite showcase, main menu, submenus, yes/no prompts, trial-limit messages and the hand-off to
 * gameplay. States below 100 are handled here, and states of 100 and up are passed to GameScreen
 * for update and paint. Each updateState call reads key and pointer input, picks a next state and
 * hands it to enterState, which prepares that screen and usually rebuilds menuData through
 * ObjectArrayCodec. resolveMenuText turns the id lists in that data into strings. Moving into a
 * submenu pushes the current state and its highlighted item onto stateStack, so that entering
 * state 1 pops back to it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so the flow and its stack are shared by the whole program.
 */
public final class MenuFlow {
    /**
     * Menu data built by ObjectArrayCodec for the current screen. Element 0 holds the item id list
     * and element 1 a config array whose element 3 is the selected index, which pushState and
     * updateState read. It stays null until a menu is built.
     */
    private static Object[] menuData;

    /**
     * Strings reached through negative ids in resolveMenuText, so id -1 reads slot 1 and id -2
     * reads slot 2. Slot 0 holds the raw prompt for state 32, and slots 1 and 2 hold its two split
     * lines.
     */
    public static final String[] textSlots = new String[7];

    /**
     * Set when a run starts from the main menu in trial mode. While it is set, state 33 shows the
     * plays-left count unchanged and, once started, decrements and stores it a single time before
     * clearing the flag.
     */
    private static boolean firstTickPending = false;

    /**
     * Starts at 2, which moves to 3 on the first update without going through enterState.
     */
    public static int state = 2;

    /**
     * Replaced by a placeholder font during boot (state 3) and by the real fonts once a language
     * is known (states 4 and 5).
     */
    public static BitmapFont titleFont;

    public static BitmapFont bodyFont;

    private static BitmapFont smallFont;

    /**
     * Set to true when the last prompt in state 32 was answered with the yes option. States 7 and
     * 8 copy it into Sound.soundOn.
     */
    private static boolean ignoreInput;

    /**
     * State entered when the prompt in state 32 is answered with the yes option. Leaving state 32
     * resets it to 0.
     */
    public static int returnState;

    /**
     * State entered when the prompt is answered with the other option. Leaving state 32 resets it
     * to 1, which pops the stack.
     */
    private static int defaultState = 1;

    /**
     * Copied into defaultState by the upsell prompt (request 34), so declining it leads here.
     */
    private static int pendingState;

    public static String messageText;

    private static String selectedName;

    /**
     * Each entry packs a state into its low 16 bits and that screen's selected item into its high
     * bits. stackDepth counts the entries.
     */
    private static int[] stateStack = new int[10];

    public static int stackDepth = 0;

    /**
     * Top-left position where the intro frame is drawn. It is reset to originX/originY on every
     * tick, and state 9 overrides it.
     */
    private static int drawX;

    private static int drawY;

    /**
     * Half of the buffer width plus the logo width. The slide-in in state 9 starts from it.
     */
    private static int centerX;

    /**
     * Vertical space above the centred logo. It is the largest drop of the bounce in state 9.
     */
    private static int slideRange;

    private static int animTime;

    /**
     * Top-left position that centres the logo in the buffer.
     */
    private static int originX;

    private static int originY;

    private static SpriteSheet logoSprite;

    private static SpriteSheet currentSprite;

    /**
     * Used first for the three intro frames and later for the sheets loaded by loadSprites, which
     * state 14 shows one by one using spriteIndex.
     */
    private static SpriteSheet[] sprites;

    /**
     * loadedCount over totalCount + 1 drives the progress shown in state 12.
     */
    private static int loadedCount;

    private static int totalCount;

    private static int spriteIndex;

    /**
     * A single-element argument array reused on every tick to pass delta to the per-tick codec
     * call, so no new array is built per call.
     */
    private static final Object[] argsBuffer = {new int[1]};

    /**
     * Enables the third options item. It is true when options are opened from the main menu and
     * false when opened from the pause menu (state 31).
     */
    private static boolean allowSkip = true;

    /**
     * One-tick input flags set outside this code. Each is cleared near the end of updateState.
     * refreshRequested acts as a select press, and upHeld/downHeld act as the keys read in state
     * 19.
     */
    public static boolean refreshRequested = false;

    public static boolean upHeld = false;

    public static boolean downHeld = false;

    public static boolean confirmPressed = false;

    public static boolean cancelPressed = false;

    /**
     * Moves to newState in three steps. First it runs the leave action of the current state. Then
     * it rewrites some requested states into others (1 pops the stack, several trial and prompt
     * requests become 32, 33 or 35). Finally it sets up the resulting screen and stores it in
     * state. A result of 1 recurses to pop, so request 26 resets progress and then returns to the
     * screen below.
     */
    private static void enterState(int newState) {
        // Clears held and pressed key bits so that the key which caused the transition does not
        // also act on the new screen.
        KeyHandler.heldKeys = 0;
        KeyHandler.pressedKeys = 0;
        // resetPending is set when a prompt leads back to the main menu (state 18), so GameScreen
        // is reset on the following transition.
        if (GameScreen.resetPending) {
            GameScreen.reset();
        }

        int labelFlags = 0;
        int restoredIndex = 0;
        // Leaving state 32 clears the prompt and restores returnState 0 and defaultState 1, then
        // falls through into the shared handling that every old state uses.
        switch(state) {
            case 32:
                textSlots[0] = null;
                returnState = 0;
                defaultState = 1;
            default:
                switch(newState) {
                    case 1:
                        // Pop the previous state; its selected item sits in the high 16 bits.
                        int entry = stateStack[--stackDepth];
                        // For example, entry 0x00030012 restores state 18 with item 3 highlighted,
                        // and restoredIndex feeds the menu built below.
                        newState = entry & '\uffff';
                        restoredIndex = entry >>> 16;
                        break;
                    // Asks a yes/no question. Yes leads to 7 and the other answer to 8. Both copy
                    // the answer into Sound.soundOn and continue to the intro (9).
                    case 6:
                        returnState = 7;
                        defaultState = 8;
                        textSlots[0] = Resources.getText(570360140);
                        newState = 32;
                        break;
                    // Each entry shows the next loaded sprite sheet. After the last one it drops
                    // the array and goes to 17, which opens the main menu.
                    case 14:
                        if (spriteIndex < sprites.length) {
                            currentSprite = sprites[spriteIndex];
                            ++spriteIndex;
                        } else {
                            sprites = null;
                            spriteIndex = 0;
                            currentSprite = null;
                            newState = 17;
                        }
                        break;
                    // Wipes and saves progress, then returns 1 so the recursion at the end pops
                    // back to the screen below.
                    case 26:
                        ProgressStore.resetProgress();
                        Storage.save(0);
                        newState = 1;
                        break;
                    // In trial mode (featureFlags[2]) the start is redirected to a limit message
                    // (35) or the trial info screen (33). Otherwise 29 is kept, and its update
                    // stops sound and enters gameplay (100).
                    case 29:
                        if (GameMain.featureFlags[2]) {
                            if (GameMain.demoPlayLimit != 0 && GameMain.demoPlaysLeft <= 0) {
                                messageText = GameMain.demoPlayExpText;
                                newState = 35;
                            } else {
                                if (GameMain.demoGameLimit == 1) {
                                    // With a game limit of 1, only a run with freeRide off, stage
                                    // 0 or 1 and mode of 0 or less reaches the info screen.
                                    if (RacingCanvas.freeRide || RacingCanvas.freeRide || RacingCanvas.stage > 1 || RacingCanvas.mode > 0) {
                                        messageText = GameMain.demoUnavailableText;
                                        newState = 35;
                                    } else {
                                        newState = 33;
                                    }
                                } else if (RacingCanvas.freeRide) {
                                    messageText = GameMain.demoUnavailableText;
                                    newState = 35;
                                } else {
                                    newState = 33;
                                }
                            }
                        }
                        break;
                    // The upsell becomes a prompt. Yes goes to 38, which copies selectedName (the
                    // demo URL) into GameMain.exitUrl, and the other answer goes to pendingState.
                    case 34:
                        selectedName = GameMain.demoUrl;
                        textSlots[0] = GameMain.demoUpgradePrompt;
                        returnState = 38;
                        defaultState = pendingState;
                        newState = 32;
                        break;
                    // When wapType is "2" the upsell link is offered through a prompt. Any other
                    // value shows the link as a message in state 37.
                    case 36:
                        if ("2".equals(GameMain.wapType)) {
                            selectedName = GameMain.upsellUrl;
                            textSlots[0] = Resources.getText(570360252);
                            returnState = 38;
                            newState = 32;
                        } else {
                            newState = 37;
                        }
                }

                // States from 100 on belong to GameScreen, so the menu setup and label handling
                // below are skipped for them.
                if (newState >= 100) {
                    GameScreen.enter(newState);
                } else {
                    switch(newState) {
                        case 4:
                            // Language screen: loads the logo, sounds and real fonts, then lists
                            // languageNames (list type -1) with restoredIndex selected.
                            logoSprite = new SpriteSheet(ResourceLoader.loadResource(33554822));
                            Resources.release(33554822);
                            Sound.preload(184549799);
                            Sound.preload(184549795);
                            int[] soundIds = Resources.getIntArray(622133511);
                            int soundIdx = 0;

                            // The break at the end of this loop exits only the while. Control then
                            // falls through to the empty cases and their break.
                            while(true) {
                                if (soundIdx >= soundIds.length) {
                                    titleFont = new BitmapFont(144116888933237028L);
                                    bodyFont = new BitmapFont(144116803033891154L);
                                    smallFont = new BitmapFont(144116343472390446L);
                                    MenuScreen.defaultFont = titleFont;
                                    MenuScreen.setFonts(titleFont, bodyFont, smallFont);
                                    MenuScreen.init();
                                    buildMenuLayer(GameMain.halfBufferWidth, GameMain.halfBufferHeight, 0, 240);
                                    // Config layout used by every menu built here is {mask, mask,
                                    // list type, selected index}. A list type of -1 makes
                                    // resolveMenuText use languageNames.
                                    menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{Resources.languageItems, new int[]{Bits.fullMask(Resources.languageItems.length), Bits.fullMask(Resources.languageItems.length), -1, restoredIndex}, null}, null);
                                    labelFlags = 1;
                                    break;
                                }

                                Sound.preload(soundIds[soundIdx]);
                                ++soundIdx;
                            }
                        // These states need no setup on entry.
                        case 5:
                        case 7:
                        case 8:
                        case 15:
                        case 16:
                        case 17:
                        case 21:
                        case 23:
                        case 24:
                        case 39:
                        case 41:
                        default:
                            break;
                        // Prepares the intro: three frames (two sheets derived from logoSprite
                        // with 60 and 79, then the full logo) and the slide geometry. Example with
                        // a 120x160 buffer and an 80x40 logo: centerX = (120+80)>>1 = 100,
                        // slideRange = 60, originX = 20, originY = 60.
                        case 9:
                            MenuScreen.ready = false;
                            int logoHeight = logoSprite.getFrameHeight();
                            sprites = new SpriteSheet[3];
                            sprites[0] = new SpriteSheet(logoSprite, 0, 60, logoHeight);
                            sprites[1] = new SpriteSheet(logoSprite, 0, 79, logoHeight);
                            sprites[2] = logoSprite;
                            animTime = 0;
                            centerX = GameMain.bufferWidth + logoSprite.getFrameWidth() >> 1;
                            slideRange = (GameMain.bufferHeight - logoHeight) / 2;
                            originX = (GameMain.bufferWidth - logoSprite.getFrameWidth()) / 2;
                            originY = slideRange;
                            Sound.play(184549799, false);
                            break;
                        // From here on animTime is used as the frame index into sprites. Update
                        // state 10 advances it on timer 1.
                        case 10:
                            animTime = 0;
                            drawX = originX;
                            drawY = originY;
                            Timers.resetAll();
                            break;
                        // Holds on the full logo until timer 1, started with 800 here, fires or
                        // fire is pressed.
                        case 11:
                            currentSprite = logoSprite;
                            Timers.start(1, 800);
                            break;
                        // Puts the status line just under the logo and a line of title text, then
                        // starts the midlet thread. Update state 12 waits for GameMain.threads[0]
                        // to become null.
                        case 12:
                            MenuScreen.setArea(GameMain.halfBufferWidth, originY + logoSprite.getFrameHeight() + titleFont.getHeight() + 10, logoSprite.getFrameWidth(), 10, 16);
                            MenuScreen.showStatus(Resources.getText(570360218));
                            GameMain.startMidletThread();
                            break;
                        // Starts the stripe fade: animTime counts up from 0 in update state 13 and
                        // paint reads it, while timer 1 (1000) ends it. The intro sound is stopped
                        // and unloaded.
                        case 13:
                            animTime = 0;
                            MenuScreen.ready = false;
                            Timers.start(1, 1000);
                            Sound.stopAll();
                            Sound.unload(184549799);
                            break;
                        // Only shows a sheet when request 14 found one. After the last sheet the
                        // state has already become 17.
                        case 14:
                            if (currentSprite != null) {
                                MenuScreen.setArea(GameMain.halfBufferWidth, GameMain.halfBufferHeight, 0, 0, 240);
                                MenuScreen.showCustom(currentSprite);
                            }
                            break;
                        // Main menu. Items 0, 3 and 8 are gated by featureFlags 2, 0 and 1, and
                        // the rest are always enabled. The two lists differ only in item 1, and
                        // both of those ids start a run in updateState.
                        case 18:
                            int mainMask = Bits.toMask(new boolean[]{GameMain.featureFlags[2], true, true, GameMain.featureFlags[0], true, true, true, true, GameMain.featureFlags[1], true});
                            if (GameMain.featureFlags[2]) {
                                menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{new int[]{-3, 570360175, 570360116, 570360091, 570360258, 570360283, 570360081, 570360197, 0, 570360123}, new int[]{mainMask, mainMask, -2, restoredIndex}, new int[]{32767, 32767}}, null);
                            } else {
                                menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{new int[]{-3, 570360196, 570360116, 570360091, 570360258, 570360283, 570360081, 570360197, 0, 570360123}, new int[]{mainMask, mainMask, -2, restoredIndex}, new int[]{32767, 32767}}, null);
                            }

                            selectedName = null;
                            labelFlags = 3;
                            // The main menu is the root, so the stack is emptied and
                            // ProgressStore.forceSync is cleared.
                            stackDepth = 0;
                            ProgressStore.forceSync = false;
                            break;
                        // Run-choice list built from MenuScreen's icon ids with every entry
                        // enabled (list type -8). advanceFocus runs first, so re-entering this
                        // state changes the list shown.
                        case 19:
                            MenuScreen.advanceFocus();
                            int[] iconIds;
                            boolean[] iconEnabled = new boolean[(iconIds = MenuScreen.getIconIds()).length];

                            for(int iconIdx = 0; iconIdx < iconEnabled.length; ++iconIdx) {
                                iconEnabled[iconIdx] = true;
                            }

                            int iconMask = Bits.toMask(iconEnabled);
                            labelFlags = 3;
                            menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{iconIds, new int[]{iconMask, iconMask, -8, restoredIndex}, new int[]{570360210, 32767}}, null);
                            selectedName = null;
                            MenuScreen.syncSelection();
                            break;
                        // Free-ride list built from MenuScreen.hintIds with every entry enabled
                        // (list type -9). The chosen index becomes RacingCanvas.mode.
                        case 20:
                            boolean[] hintEnabled = new boolean[MenuScreen.hintIds.length];

                            for(int hintIdx = 0; hintIdx < hintEnabled.length; ++hintIdx) {
                                hintEnabled[hintIdx] = true;
                            }

                            int hintMask = Bits.toMask(hintEnabled);
                            menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{MenuScreen.hintIds, new int[]{hintMask, hintMask, -9, restoredIndex}, new int[]{570360166, 32767}}, null);
                            selectedName = null;
                            labelFlags = 3;
                            break;
                        // A screen with no items (null ids), so resolveMenuText returns no item
                        // texts and the screen carries just its label. States 22 and 27 differ
                        // only in list type and label id.
                        case 22:
                            menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{null, new int[]{0, 0, -11, restoredIndex}, new int[]{570360258, 32767}}, null);
                            selectedName = null;
                            labelFlags = 2;
                            break;
                        case 25:
                            buildOptionsMenu(-5, restoredIndex);
                            labelFlags = 4;
                            break;
                        case 27:
                            menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{null, new int[]{0, 0, -10, restoredIndex}, new int[]{570360288, 32767}}, null);
                            selectedName = null;
                            labelFlags = 2;
                            break;
                        // Fills %0s to %4s in the template from aboutArgs, for example %1s becomes
                        // GameMain.appVersion, and then turns every remaining "%s" into "s".
                        case 28:
                            String aboutText = Resources.getText(570360262);
                            String[] aboutArgs = new String[]{"Tony Hawk VERT", GameMain.appVersion, Resources.getText(570360221), Resources.getText(570360245), Resources.getText(570360142)};

                            for(int argIdx = 0; argIdx < aboutArgs.length; ++argIdx) {
                                aboutText = TextUtil.replace(aboutText, "%" + argIdx + "s", aboutArgs[argIdx]);
                            }

                            aboutText = TextUtil.replace(aboutText, "%s", "s");
                            // A one-shot flag from KeyHandler replaces the whole text with another
                            // resource plus a build tag and is then cleared.
                            if (KeyHandler.cheatTriggered) {
                                aboutText = Resources.getText(570360251) + "\n  $Name: THAWK11_20091108-0308_J $";
                                KeyHandler.cheatTriggered = false;
                            }

                            MenuScreen.setState(-12);
                            MenuScreen.showMessage(aboutText, Resources.getText(570360197));
                            break;
                        case 29:
                            KeyHandler.pressedKeys = 0;
                            break;
                        // Pause menu near the bottom of the buffer with six items. Mask 63 sets
                        // the low six bits, so every item is enabled.
                        case 31:
                            Sound.stopAll();
                            buildMenuLayer(GameMain.halfBufferWidth, GameMain.bufferHeight - titleFont.getHeight(), 0, 408);
                            menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{new int[]{570360268, 570360185, 570360283, 570360081, 570360267, 570360168}, new int[]{63, 63, -3, restoredIndex}, new int[]{570360154, 32767}}, null);
                            labelFlags = 1;
                            break;
                        case 32:
                            // The prompt may carry a second line after a '|'.
                            String prompt = textSlots[0];
                            String firstLine = prompt;
                            String secondLine = null;
                            int separator;
                            if (prompt != null && (separator = prompt.indexOf(124)) != -1) {
                                firstLine = prompt.substring(0, separator);
                                secondLine = prompt.substring(separator + 1);
                            }

                            textSlots[1] = firstLine;
                            textSlots[2] = secondLine;
                            // The labels {-1, -2} make resolveMenuText read textSlots[1] and
                            // textSlots[2], so the prompt's two lines become the screen labels.
                            // Mask 3 enables both options.
                            int noOption = 570360222;
                            int yesOption = 570360215;
                            buildMenuLayer(GameMain.halfBufferWidth, GameMain.halfBufferHeight, GameMain.bufferWidth / 3, 176);
                            menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{new int[]{noOption, yesOption}, new int[]{3, 3, -6, restoredIndex}, new int[]{-1, -2}}, null);
                            labelFlags = 1;
                            break;
                        // Trial info screen: demo text with '|' as line breaks, plus lines for
                        // plays left, time left and the game limit.
                        case 33:
                            String trialMessage = TextUtil.replace(GameMain.demoInfoText, "|", "\n");
                            if (GameMain.demoPlayLimit > 0) {
                                String playsTemplate = Resources.getText(570360096);
                                String playsLine;
                                // Example: with 3 plays left, the screen shows 3 while
                                // firstTickPending is set and 4 otherwise.
                                if (firstTickPending) {
                                    playsLine = TextUtil.replace(playsTemplate, "%g", String.valueOf(GameMain.demoPlaysLeft));
                                } else {
                                    playsLine = TextUtil.replace(playsTemplate, "%g", String.valueOf(GameMain.demoPlaysLeft + 1));
                                }

                                trialMessage = trialMessage + playsLine;
                            }

                            if (GameMain.demoTimeLimit > 0) {
                                String timeTemplate = Resources.getText(570360083);
                                // Example: a limit of 90000 with 30500 used gives (59500)/1000 =
                                // 59 seconds. At 0 or below the expiry message is shown instead,
                                // and the return skips the state update here because the nested
                                // call has already set it.
                                int secondsLeft = (GameMain.demoTimeLimit - GameMain.demoTimeUsed) / 1000;
                                String timeLine = TextUtil.replace(timeTemplate, "%t", String.valueOf(secondsLeft));
                                trialMessage = trialMessage + timeLine;
                                if (secondsLeft <= 0) {
                                    messageText = GameMain.demoTimeExpText;
                                    enterState(35);
                                    return;
                                }
                            }

                            if (GameMain.demoGameLimit == 1) {
                                trialMessage = trialMessage + Resources.getText(570360246);
                            }

                            MenuScreen.setArea(GameMain.halfBufferWidth, GameMain.halfBufferHeight, 0, 0, 240);
                            MenuScreen.showMessage(trialMessage, null);
                            labelFlags = 1;
                            break;
                        case 34:
                            String buyMessage = TextUtil.replace(GameMain.demoUpgradePrompt, "|", "\n");
                            MenuScreen.setArea(GameMain.halfBufferWidth, GameMain.halfBufferHeight, 0, 0, 240);
                            MenuScreen.showMessage(buyMessage, null);
                            stackDepth = 0;
                            labelFlags = 3;
                            break;
                        case 35:
                            // Build the main menu first so leaving the message returns there.
                            enterState(18);
                            // Runs one update step of delta 1 on the main menu, then forces state
                            // to 35 so the message sits on top of it.
                            updateState(1);
                            state = 35;
                            String endMessage = TextUtil.replace(messageText, "|", "\n");
                            MenuScreen.setArea(GameMain.halfBufferWidth, GameMain.halfBufferHeight, 0, 0, 240);
                            MenuScreen.showMessage(endMessage, null);
                            stackDepth = 0;
                            labelFlags = 3;
                            break;
                        // Shows the upsell link by putting upsellUrl in place of %0s.
                        case 37:
                            String linkTemplate = TextUtil.replace(Resources.getText(570360289), "|", "\n");
                            String linkMessage = TextUtil.replace(linkTemplate, "%0s", GameMain.upsellUrl);
                            MenuScreen.setArea(GameMain.halfBufferWidth, GameMain.halfBufferHeight, 0, 0, 240);
                            MenuScreen.showMessage(linkMessage, null);
                            break;
                        // Hides the menu and empties the stack. Update state 38 then sets the exit
                        // URL and moves to 40.
                        case 38:
                        case 40:
                            MenuScreen.ready = false;
                            stackDepth = 0;
                    }

                    // Bit 2 of the label flags adds the back label whenever there is a screen to
                    // pop to.
                    if (stackDepth > 0) {
                        labelFlags |= 2;
                    }

                    // The lists in states 19 and 20 keep their current labels.
                    if (newState != 19 && newState != 20) {
                        KeyHandler.setLabels(labelFlags);
                    }

                    MenuScreen.drawEnabled = true;
                    GameMain.overlayPending = true;
                }

                // A result of 1 means pop, which only the case-1 branch performs, so enterState is
                // called again instead of storing 1.
                if (newState == 1) {
                    enterState(newState);
                } else {
                    state = newState;
                }
        }
    }

    /**
     * Advances one tick of delta. It updates MenuScreen, merges keys and pointer into fire, back
     * and select, and chooses nextState from the current state. enterState runs at most once per
     * call, after which the menu data is ticked and the one-tick flags are cleared. nextState 0
     * means stay.
     */
    public static void updateState(int delta) {
        Assert.check(state == 101);
        MenuScreen.update(delta);
        // Fire is key bit 16 or a pointer release. The intro states read it to skip ahead.
        boolean firePressed = KeyHandler.isHeld(16) || ObjectRegistry.pointerReleased;
        int uiMode = MenuScreen.mode;
        // Back and select each accept two key bits. Pressing both at once cancels both.
        boolean backPressed = KeyHandler.isHeld(8388608) || KeyHandler.isHeld(2097152);
        boolean selectPressed = KeyHandler.isHeld(16) || KeyHandler.isHeld(4194304);
        if (selectPressed && backPressed) {
            backPressed = false;
            selectPressed = false;
        }

        // A tap on the already selected item acts as select, except in state 32. A tap on any
        // other item moves the selection, except in states 27, 28 and 32.
        if (ObjectRegistry.pointerPressed) {
            for(int itemIdx = 0; itemIdx < MenuScreen.menuItems.size(); ++itemIdx) {
                TouchArea item = (TouchArea)MenuScreen.menuItems.elementAt(itemIdx);
                if (TouchArea.contains(item, ObjectRegistry.pointerX, ObjectRegistry.pointerY)) {
                    if (MenuScreen.selection == itemIdx) {
                        if (state != 32) {
                            firePressed = true;
                            selectPressed = true;
                        }
                    } else if (state != 27 && state != 28 && state != 32) {
                        MenuScreen.setSelection(itemIdx);
                    }
                }
            }
        }

        if (refreshRequested) {
            firePressed = true;
            selectPressed = true;
            refreshRequested = false;
        }

        int nextState = 0;
        // The logo position is reset on every tick, so paint uses originX/originY unless state 9
        // moves it below.
        drawX = originX;
        drawY = originY;
        // In gameplay, GameScreen gives the next state. In trial mode while unpaused, time is
        // added to demoTimeUsed. Example: limit 60000, used 59990, delta 20 gives 60010, which
        // switches to the expiry message (35).
        if (state >= 100) {
            nextState = GameScreen.update(delta);
            if (GameMain.featureFlags[2] && GameMain.pauseLevel == 0) {
                GameMain.demoTimeUsed += delta;
                if (GameMain.demoTimeLimit > 0 && GameMain.demoTimeUsed > GameMain.demoTimeLimit) {
                    messageText = GameMain.demoTimeExpText;
                    nextState = 35;
                }
            }
        } else {
            // Back pops when the stack is not empty. On the root main menu it asks to exit (yes
            // goes to 40) and pushes 18 so the other answer pops back. States 19 and 20 return to
            // 18, and in trial mode states 34 and 35 do too.
            if (backPressed) {
                if (stackDepth > 0) {
                    nextState = 1;
                } else if (state == 18) {
                    textSlots[0] = Resources.getText(570360236);
                    returnState = 40;
                    nextState = 32;
                    pushState();
                } else if (state != 19 && state != 20) {
                    if (GameMain.featureFlags[2] && backPressed && (state == 34 || state == 35)) {
                        nextState = 18;
                    }
                } else {
                    nextState = 18;
                }
            }

            // Select only acts when the current menu has an id list. The chosen id is read from
            // the list at the index in config element 3.
            if (selectPressed && menuData != null && menuData[0] != null) {
                int selectedIndex = ((int[])menuData[1])[3];
                int selectedId = ((int[])menuData[0])[selectedIndex];
                switch(state) {
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                    case 21:
                    case 23:
                    case 24:
                    case 26:
                    case 33:
                    case 37:
                    case 39:
                    default:
                        break;
                    case 18:
                        // Both ids at item 1 of the main menu start a run choice. In trial mode
                        // they also reset the used time and set firstTickPending so the next start
                        // counts one play.
                        if (selectedId != 570360196 && selectedId != 570360175) {
                            if (selectedId == 570360116) {
                                nextState = 20;
                            } else if (selectedId == 570360258) {
                                nextState = 22;
                            } else if (selectedId == 570360283) {
                                nextState = 25;
                                allowSkip = true;
                            } else if (selectedId == 570360081) {
                                nextState = 27;
                            } else if (selectedId == 570360197) {
                                nextState = 28;
                            } else if (selectedId == 570360091) {
                                nextState = 36;
                            } else if (GameMain.featureFlags[2] && selectedId == -3) {
                                pendingState = 1;
                                nextState = 34;
                            } else {
                                textSlots[0] = Resources.getText(570360236);
                                returnState = 40;
                                nextState = 32;
                            }
                        } else {
                            nextState = 19;
                            if (GameMain.featureFlags[2]) {
                                firstTickPending = true;
                                GameMain.demoTimeUsed = 0;
                            }
                        }
                        break;
                    case 19:
                        // Each choice clears the four run flags and then sets mode, stage and at
                        // most one flag from the chosen id.
                        RacingCanvas.tutorial = false;
                        RacingCanvas.attractMode = false;
                        RacingCanvas.freeRide = false;
                        RacingCanvas.assistEnabled = false;
                        switch(selectedId) {
                            case 570360094:
                                RacingCanvas.mode = 1;
                                RacingCanvas.stage = 2;
                                break;
                            case 570360109:
                                RacingCanvas.mode = 0;
                                RacingCanvas.stage = 2;
                                RacingCanvas.attractMode = true;
                                break;
                            case 570360118:
                                RacingCanvas.mode = 2;
                                RacingCanvas.stage = 0;
                                RacingCanvas.assistEnabled = true;
                                break;
                            case 570360164:
                                RacingCanvas.mode = 0;
                                RacingCanvas.stage = 1;
                                break;
                            case 570360171:
                                RacingCanvas.mode = 2;
                                RacingCanvas.stage = 1;
                                break;
                            case 570360188:
                                RacingCanvas.mode = 2;
                                RacingCanvas.stage = 3;
                                break;
                            case 570360195:
                                RacingCanvas.mode = 1;
                                RacingCanvas.stage = 0;
                                break;
                            case 570360217:
                                RacingCanvas.mode = 1;
                                RacingCanvas.stage = 3;
                                RacingCanvas.attractMode = true;
                                break;
                            case 570360220:
                                RacingCanvas.mode = 0;
                                RacingCanvas.stage = 0;
                                RacingCanvas.tutorial = true;
                                break;
                            case 570360224:
                                RacingCanvas.mode = 2;
                                RacingCanvas.stage = 2;
                                RacingCanvas.attractMode = true;
                                break;
                            case 570360248:
                                RacingCanvas.mode = 1;
                                RacingCanvas.stage = 1;
                                RacingCanvas.assistEnabled = true;
                                break;
                            case 570360269:
                                RacingCanvas.mode = 0;
                                RacingCanvas.stage = 3;
                                break;
                            default:
                                // An unlisted id leaves RacingCanvas.mode unchanged and sets stage
                                // to -1.
                                RacingCanvas.stage = -1;
                        }

                        // A run starts (29) only when ProgressStore holds a non-zero cell for the
                        // mode and stage. Otherwise the menu stays open.
                        if (ProgressStore.getCell(RacingCanvas.mode, RacingCanvas.stage) != 0) {
                            nextState = 29;
                            ProgressStore.forceSync = true;
                        }
                        break;
                    // Free ride uses the selected index as the mode and checks stage 0 of that
                    // mode.
                    case 20:
                        RacingCanvas.freeRide = true;
                        RacingCanvas.tutorial = false;
                        RacingCanvas.attractMode = false;
                        RacingCanvas.assistEnabled = false;
                        RacingCanvas.mode = selectedIndex;
                        if (ProgressStore.getCell(selectedIndex, 0) != 0) {
                            nextState = 29;
                        }
                        break;
                    case 25:
                        // This item asks a prompt whose yes answer leads to 26, which wipes and
                        // saves progress.
                        if (selectedId == 570360228) {
                            textSlots[0] = Resources.getText(570360181);
                            returnState = 26;
                            nextState = 32;
                        } else {
                            if (selectedId == 570360174) {
                                boolean soundWasOn = Sound.soundOn;
                                Sound.soundOn = !soundWasOn;
                                // Turning sound off stops playback. Turning it on plays one sound
                                // as feedback.
                                if (soundWasOn) {
                                    Sound.stopAll();
                                } else {
                                    Sound.play(184549795, false);
                                }
                            } else if (selectedId == 570360286) {
                                Sound.vibraOn = !Sound.vibraOn;
                            }

                            // Rebuilds the options with the same item selected so the on/off words
                            // shown match the new settings.
                            buildOptionsMenu(-5, selectedIndex);
                        }
                        break;
                    case 31:
                        // Yes on this prompt enters 100, which GameScreen handles.
                        if (selectedId == 570360185) {
                            textSlots[0] = Resources.getText(570360117);
                            returnState = 100;
                            nextState = 32;
                        } else if (selectedId == 570360081) {
                            nextState = 27;
                        } else if (selectedId == 570360283) {
                            nextState = 25;
                            allowSkip = false;
                        } else if (selectedId == 570360168) {
                            textSlots[0] = Resources.getText(570360084);
                            if (GameMain.featureFlags[2]) {
                                messageText = GameMain.demoTimeExpText;
                                returnState = 35;
                            } else {
                                returnState = 18;
                            }

                            nextState = 32;
                        } else {
                            if (selectedId == 570360267) {
                                Hud.restartRequested = true;
                            }

                            // Other items, including the one that sets Hud.restartRequested, pop
                            // to the state below and discard its saved selection.
                            nextState = stateStack[--stackDepth] & '\uffff';
                        }

                        KeyHandler.clearPressed();
                }

                // When a transition was chosen above, the current screen and its selection are
                // pushed so that back can return to them.
                if (nextState != 0) {
                    pushState();
                }

                // Select actions that must not push a stack entry.
                switch(state) {
                    case 4:
                        // Loads the resources for the language at the selected index, then
                        // continues with the normal startup (5).
                        Resources.load(Resources.languageResources[((int[])menuData[1])[3]]);
                        nextState = 5;
                        break;
                    case 22:
                        nextState = 18;
                        break;
                    case 32:
                        // Example: returnState 40 and the yes option lead to 40, while the other
                        // option leads to defaultState, which is 1 (pop) unless set by the caller.
                        nextState = selectedId == 570360215 ? returnState : defaultState;
                        // Returning to the main menu from a prompt marks GameScreen for reset on
                        // the next transition and plays the menu sound.
                        if (nextState == 18) {
                            GameScreen.resetPending = true;
                            Sound.play(184549795, false);
                        }

                        ignoreInput = selectedId == 570360215;
                        break;
                    case 33:
                        Sound.stopAll();
                        // Counts a trial play once per run started from the main menu and stores
                        // the new count as a one-byte record.
                        if (GameMain.featureFlags[2] && GameMain.demoPlayLimit > 0 && firstTickPending) {
                            --GameMain.demoPlaysLeft;
                            byte[] record = new byte[]{(byte)GameMain.demoPlaysLeft};
                            Storage.write(3, 1, record);
                            firstTickPending = false;
                        }

                        nextState = 100;
                        break;
                    case 34:
                        nextState = 40;
                        break;
                    case 35:
                        // The expiry message leads to the upsell prompt, where declining returns
                        // to the main menu.
                        pendingState = 18;
                        nextState = 34;
                }
            }

            switch(state) {
                case 19:
                    // upHeld and downHeld are treated the same as these keys for this tick.
                    boolean upKey = KeyHandler.isHeld(64);
                    boolean downKey = KeyHandler.isHeld(32);
                    if (upHeld) {
                        upKey = true;
                    }

                    if (downHeld) {
                        downKey = true;
                    }

                    // Left or right in state 19 re-enters it, which calls MenuScreen.advanceFocus and
                    // rebuilds the list.
                    if (upKey || downKey) {
                        nextState = 19;
                        ProgressStore.forceSync = false;
                    }
                // State 19 falls through to here after its own check, so it also reaches the
                // per-state handling below.
                default:
                    switch(state) {
                        // Spends one tick in state 2 before boot starts in state 3. It sets state
                        // directly and does not call enterState.
                        case 2:
                            state = 3;
                            break;
                        case 3:
                            // Boot: platform and resources, a placeholder font, then a buffer of
                            // half the canvas (a 240x320 canvas gives 120x160). Without a saved
                            // language it opens the language list (4), otherwise it continues with
                            // 5.
                            Platform.init();
                            Resources.init();
                            bodyFont = titleFont = new BitmapFont(-65536L);
                            smallFont = titleFont;
                            GameMain.readAppProperties(false);
                            GameMain.setBufferSize(GameMain.canvas.getWidth() >> 1, GameMain.canvas.getHeight() >> 1);
                            GameMain.collectGarbage();
                            MenuScreen.setMode(0);
                            ProgressStore.loadProgress();
                            MenuScreen.defaultFont = titleFont;
                            MenuScreen.setFonts(titleFont, bodyFont, smallFont);
                            if (Resources.languageIndex == -1) {
                                nextState = 4;
                            } else {
                                nextState = 5;
                            }
                            break;
                        case 4:
                        default:
                            break;
                        case 5:
                            // The language is known, so its resources, logo, sounds, softkey
                            // labels and real fonts are loaded before the sound prompt (6).
                            Resources.load(Resources.getIntArray(622133509));
                            logoSprite = new SpriteSheet(ResourceLoader.loadResource(33554822));
                            Resources.release(33554822);
                            Sound.preload(184549799);
                            Sound.preload(184549795);
                            int[] soundIds = Resources.getIntArray(622133511);

                            for(int soundIdx = 0; soundIdx < soundIds.length; ++soundIdx) {
                                Sound.preload(soundIds[soundIdx]);
                            }

                            KeyHandler.okLabel = Resources.getText(570360242).toCharArray();
                            KeyHandler.backLabel = Resources.getText(570360223).toCharArray();
                            KeyHandler.menuLabel = Resources.getText(570360264).toCharArray();
                            titleFont = new BitmapFont(144116888933237028L);
                            bodyFont = new BitmapFont(144116803033891154L);
                            smallFont = new BitmapFont(144116343472390446L);
                            MenuScreen.defaultFont = titleFont;
                            MenuScreen.setFonts(titleFont, bodyFont, smallFont);
                            MenuScreen.init();
                            KeyHandler.heldKeys = 0;
                            nextState = 6;
                            break;
                        case 7:
                        case 8:
                            // Applies the answer to the sound prompt from state 6.
                            Sound.soundOn = ignoreInput;
                            nextState = 9;
                            break;
                        case 9:
                            // Step is capped at 200 per tick. phase runs from -250 to 249 over
                            // each 500, so the logo drops by slideRange*phase²/62500 (62500 is
                            // 250²), three bounces in all. Example slideRange 60, animTime 125:
                            // phase -125 gives drawY 15.
                            animTime += Math.min(delta, 200);
                            if (firePressed) {
                                nextState = 12;
                            } else if (animTime > 1500) {
                                nextState = 10;
                            } else {
                                int phase = animTime % 500 - 250;
                                drawY = slideRange * (phase * phase) / 62500;
                                // Slides left from bufferWidth to bufferWidth - centerX, which
                                // equals originX up to rounding. Example width 120, centerX 100:
                                // 120 at t=0, 70 at t=750, 20 at t=1500.
                                drawX = GameMain.bufferWidth - centerX + centerX * (1500 - animTime) / 1500;
                                currentSprite = sprites[0];
                            }
                            break;
                        case 10:
                            if (firePressed) {
                                nextState = 12;
                            } else {
                                // Each time timer 1 fires, the next of the three intro frames is
                                // shown. After the last one the full logo is held (11).
                                if (Timers.tick(1, delta)) {
                                    ++animTime;
                                }

                                if (animTime < sprites.length) {
                                    currentSprite = sprites[animTime];
                                } else {
                                    nextState = 11;
                                }
                            }
                            break;
                        case 11:
                            // Stays until fire is pressed or timer 1 fires.
                            if (!firePressed && !Timers.tick(1, delta)) {
                                break;
                            }

                            nextState = 12;
                            break;
                        case 12:
                            // Loading is done when the first midlet thread slot is empty. Until
                            // then, progress counts loaded sheets. Example: loadedCount 20 with
                            // loadProgress 0 and total 40 gives 2000/41 = 48.
                            if (GameMain.threads[0] == null) {
                                MenuScreen.progress = 100;
                                nextState = 13;
                            } else {
                                MenuScreen.progress = (loadedCount + Resources.loadProgress) * 100 / (totalCount + 1);
                            }
                            break;
                        case 13:
                            // animTime keeps growing for the stripe fade until fire is pressed or
                            // timer 1 fires. Then the logo is dropped and the sprite showcase
                            // begins.
                            if (!firePressed && !Timers.tick(1, delta)) {
                                animTime += delta;
                            } else {
                                logoSprite = null;
                                nextState = 14;
                            }
                            break;
                        case 14:
                            // When MenuScreen reports mode 6, request 14 is entered again to show
                            // the next sheet.
                            if (uiMode == 6) {
                                nextState = 14;
                            }
                            break;
                        case 17:
                            nextState = 18;
                            Sound.play(184549795, false);
                            break;
                        case 29:
                            Sound.stopAll();
                            nextState = 100;
                            break;
                        case 30:
                            nextState = 22;
                            break;
                        case 38:
                            GameMain.exitUrl = selectedName;
                            nextState = 40;
                    }
            }
        }

        // At most one transition per tick, applied after all input has been read.
        if (nextState != 0) {
            enterState(nextState);
        }

        // Ticks the current menu through the codec with this tick's delta in the shared buffer.
        if (menuData != null) {
            ((int[])argsBuffer[0])[0] = delta;
            ObjectArrayCodec.dispatchCall(0, 3, argsBuffer, menuData);
        }

        // Clears the one-tick flags so that each one affects a single update.
        if (refreshRequested) {
            refreshRequested = false;
        }

        if (upHeld) {
            upHeld = false;
        }

        if (downHeld) {
            downHeld = false;
        }

        if (confirmPressed) {
            confirmPressed = false;
        }

        if (cancelPressed) {
            cancelPressed = false;
        }

        if (GameMain.releaseAllKeys) {
            KeyHandler.clearPressed();
        }

    }

    /**
     * Draws the current state's own picture and then the MenuScreen layer. Gameplay states are
     * drawn by GameScreen.
     */
    public static void paint(Graphics graphics) {
        if (state >= 100) {
            GameScreen.paint(graphics);
        } else {
            switch(state) {
                case 2:
                case 3:
                case 5:
                    // The buffer is half the canvas, so the doubled size covers the whole canvas
                    // and (bufferWidth, bufferHeight) is its centre. Anchor 17 is HCENTER | TOP.
                    graphics.setClip(0, 0, GameMain.bufferWidth << 1, GameMain.bufferHeight << 1);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameMain.bufferWidth << 1, GameMain.bufferHeight << 1);
                    graphics.setColor(16777215);
                    graphics.drawString("...", GameMain.bufferWidth, GameMain.bufferHeight, 17);
                    break;
                case 9:
                case 10:
                case 11:
                    // Intro frames are drawn at the position set by the update.
                    GameMain.overlayPending = true;
                    if (currentSprite != null) {
                        currentSprite.drawFrame(graphics, drawX, drawY);
                    }
                    break;
                case 12:
                    GameMain.overlayPending = true;
                    logoSprite.drawFrame(graphics, originX, originY);
                    break;
                case 13:
                    GameMain.overlayPending = true;
                    graphics.setColor(0);
                    logoSprite.drawFrame(graphics, originX, originY);
                    // Black stripes over the logo grow thicker as the fade-out runs.
                    int stripeHeight = (((logoSprite.getFrameHeight() * animTime << 2) / 1000 / 10) / 3) + 1;

                    for(int stripe = 0; stripe < 10; ++stripe) {
                        int width = logoSprite.getFrameWidth();
                        int stripeY = drawY + logoSprite.getFrameHeight() * stripe / 10;

                        for(int line = 0; line < stripeHeight; ++line) {
                            graphics.drawLine(drawX, stripeY + line, drawX + width, stripeY + line);
                        }
                    }
            }
        }

        // Menus, prompts and messages are drawn over every state.
        MenuScreen.paint(graphics);
    }

    /**
     * Needs menuData to be set, since the selected index is read from it. Entering state 1 later
     * pops the entry and restores both the state and that selection.
     */
    public static void pushState() {
        // Low 16 bits hold the state, high 16 bits the selected menu item.
        stateStack[stackDepth++] = state | ((int[])menuData[1])[3] << 16;
    }

    /**
     * Loads the sprite sheets into sprites, increasing loadedCount after each one so state 12 can
     * show progress against totalCount. Language index 0 or 2 selects one sheet list and any other
     * index the second. Resources.loading is true while the sheets load.
     */
    public static void loadSprites() {
        Delay.sleep(20L);
        int[] resourceIds = Resources.getIntArray(622133510);
        int[] spriteIds;
        if (Resources.languageIndex != 0 && Resources.languageIndex != 2) {
            spriteIds = Resources.getIntArray(622133505);
        } else {
            spriteIds = Resources.getIntArray(622133504);
        }

        GameMain.readDemoSettings();
        Resources.load(Resources.getIntArray(1));
        // Fixed denominator for the progress display, set before counting starts.
        totalCount = 40;
        loadedCount = 0;
        Resources.load(resourceIds);
        Resources.loading = true;
        sprites = new SpriteSheet[spriteIds.length];

        for(int spriteIdx = 0; spriteIdx < spriteIds.length; ++spriteIdx) {
            sprites[spriteIdx] = new SpriteSheet(ResourceLoader.loadResource(spriteIds[spriteIdx]));
            ++loadedCount;
        }

        Resources.loading = false;
        Resources.getText(570360200);
    }

    /**
     * For request 0 it turns data[0]'s ids into display strings. For request 1 it turns the two
     * label ids in data[5] into strings. Any other request returns null, as does a missing id or
     * label list.
     */
    public static Object[] resolveMenuText(int menuId, int request, Object[] data) {
        if (request == 0) {
            int[] config = (int[])data[1];
            int[] ids = (int[])data[0];
            int listType = config[2];
            if (ids == null) {
                return null;
            } else {
                String[] texts = new String[ids.length];

                for(int idx = 0; idx < texts.length; ++idx) {
                    String text = null;
                    // List type -1 uses the language name at the same index. List type -5 gives
                    // items 0 and 1 the on or off word for sound and vibration, and item 2 falls
                    // back to its id.
                    if (listType == -1) {
                        text = Resources.languageNames[idx];
                    } else if (listType == -5) {
                        if (idx == 0) {
                            text = Resources.getText(570360174) + " " + (Sound.soundOn ? Resources.getText(570360208) : Resources.getText(570360233));
                        } else if (idx == 1) {
                            text = Resources.getText(570360286) + " " + (Sound.vibraOn ? Resources.getText(570360208) : Resources.getText(570360233));
                        }
                    }

                    if (text == null) {
                        // Negative ids point into textSlots.
                        int textId;
                        if ((textId = ids[idx]) >= 0) {
                            text = Resources.getText(textId);
                        } else {
                            // Example: id -2 yields textSlots[2], the second line of a split
                            // prompt.
                            text = textSlots[-textId];
                        }
                    }

                    texts[idx] = text;
                }

                return texts;
            }
        } else if (request == 1) {
            int[] labelIds = (int[])data[5];
            if (labelIds == null) {
                return null;
            } else {
                // Label ids follow the same rule as item ids: non-negative ids are resources and
                // negative ids index textSlots.
                int leftId = labelIds[0];
                int rightId = labelIds[1];
                String leftText;
                if (leftId >= 0) {
                    leftText = Resources.getText(leftId);
                } else {
                    leftText = textSlots[-leftId];
                }

                String rightText;
                if (rightId >= 0) {
                    rightText = Resources.getText(rightId);
                } else {
                    rightText = textSlots[-rightId];
                }

                return new String[]{leftText, rightText};
            }
        } else {
            return null;
        }
    }

    /**
     * Codec operation 1 with position, offset and flags, applied to the current menuData. Every
     * caller ignores the result.
     */
    private static Object[] buildMenuLayer(int x, int y, int offset, int flags) {
        return ObjectArrayCodec.dispatchCall(0, 1, new Object[]{new int[]{x, y, offset, 0, flags}}, menuData);
    }

    private static void buildOptionsMenu(int listType, int selectedIndex) {
        // Sound is always enabled, vibration only when the device supports it, and the reset item
        // according to allowSkip. Passing listType into config element 2 lets resolveMenuText add
        // the on/off words.
        int optionMask = Bits.toMask(new boolean[]{true, !GameMain.vibraUnavailable, allowSkip});
        buildMenuLayer(0, GameMain.halfBufferHeight, 0, 416);
        menuData = ObjectArrayCodec.dispatchCall(0, 0, new Object[]{new int[]{570360174, 570360286, 570360228}, new int[]{optionMask, optionMask, -5, selectedIndex}, new int[]{570360283, 32767}}, null);
    }
}
