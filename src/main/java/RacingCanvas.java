/*
 * Runs one race session on a MIDP canvas, moving a car through a two-axis plane (sideOffset
 * across, elevation up) while it also drives across a track (trackPosition). The constructor picks
 * which asset bank the current static mode keeps. startGame then builds the challenge, sprites,
 * obstacles and camera poses from the static mode and stage flags, and must run before update or
 * paint. Each frame, update advances the numbered state machine through changeState, resolves
 * obstacle contacts, scores maneuvers through the two applyManeuver overloads and evaluates the
 * challenge, and paint draws back to front from the same fields. Much state is static and shared
 * with Camera, Hud, Tricks, Effects and Popups, and endSession clears several of those.
 */
import javax.microedition.lcdui.Graphics;

final class RacingCanvas extends GameBase {
    /**
     * The sign chooses carSpriteRight (positive) or carSpriteLeft (zero or negative) and the side
     * most branches act on. State 1 keeps it within ±4096, and entering state 4 pins it to ±6656.
     */
    private int sideOffset;      // signed lateral offset
    /**
     * Thresholds at 0, about 753, 2560 and 4608 move the car between states 1, 3, 2, 4 and 7.
     * Above 28672 in states 7, 8 and 13, checkJumpEnd switches to state 11 when the car is on the
     * positive side.
     */
    private int elevation;       // vertical offset
    /**
     * Clamped to [512, trackLength - 512] every update. The camera scroll, obstacle distances and
     * the automatic steering all read it.
     */
    private int trackPosition;   // position across the track
    private int swayVelocity;    // lateral velocity
    /**
     * Rising is positive. The airborne states subtract g (10035) scaled by dt from it each update.
     */
    private int forwardVelocity; // vertical velocity
    /**
     * Added to trackPosition scaled by dt. Any magnitude under 1536 is zeroed each update, so only
     * the values of 1536 and above used below actually move the car.
     */
    private int steerRate;       // steering rate
    /**
     * Both screen coordinates are recomputed from Camera near the end of update. They place score
     * effects, the maneuver label, the HUD anchor and the car sprite.
     */
    private int carScreenX;      // car sprite X on screen
    private int carScreenY;      // car sprite Y on screen
    /**
     * Stored as a height. The energy sum adds g times nitro, and entering state 1 turns it into
     * speed through v² + 2·g·nitro. Obstacle hits halve it, and several transitions zero it.
     */
    private int nitro = 0;
    /**
     * Current state for update's big switch. 1 is flat travel, 2 and 3 are the two sloped
     * stretches, and 4 is vertical travel at ±6656. 5 waits to start and 6 plays the drop-in. 7 is
     * air, 8 a maneuver animation, 9 a dodge and 10 a fall to the ground. 11 is the Menu, 12 a
     * recovery animation, 13 the car picker and 15 a Tricks-driven flip.
     */
    private int state;
    /**
     * Set to distance on every changeState. State 7 measures its air time as distance minus this,
     * and the 8-to-7 transition moves it back so the time counts from takeoff.
     */
    private int checkpointDistance;
    /**
     * The maneuver chosen in states 4, 7 or 13. States 8, 9 and 15 dereference it, so it has to be
     * set before changeState into those states.
     */
    private Maneuver pendingManeuver;
    private int previousState;
    /**
     * Sum of every dt passed to update while the simulation runs, so it acts as the clock. The
     * timer display and challenge totals[0] use it, and so do checkpointDistance and
     * lastSwitchDist.
     */
    private int distance;
    /**
     * Width of the air window in dt units. It is computed on entry to state 7 and read by state
     * 7's animation centering.
     */
    private int targetOffset;

    public Challenge challenge = null;
    public Stats stats = null;
    /**
     * Result of challenge.evaluate on the last update. Any nonzero value ends the run and records
     * progress.
     */
    private int rewardCode;

    /**
     * These flags are static and read elsewhere. mode must be set before the constructor, and
     * mode, stage, freeRide and assistEnabled before startGame, because both branch on them.
     */
    static boolean attractMode = false;
    static boolean tutorial = false;
    static boolean freeRide = false;
    static boolean assistEnabled = false;
    static int mode;
    static int stage;

    /**
     * Computed once in startGame from the challenge. paint uses them to decide which score and
     * goal lines to draw.
     */
    private static boolean showHud = false;
    private static boolean showGoalA = false;
    private static boolean showGoalB = false;
    private static boolean showGoalC = false;

    // which maneuvers are currently allowed
    private static boolean canJump = false;
    private static boolean canDodge = false;
    private static boolean canSlide = false;
    private static boolean canBoost = false;

    /**
     * Static sprites created in startGame. carSpriteRight is drawn when sideOffset is positive and
     * carSpriteLeft otherwise, and changeState re-sequences both.
     */
    private static Sprite carSpriteRight = null;
    private static Sprite carSpriteLeft = null;
    private static Sprite wheelSprite = null;
    private static int gaugeWidth;
    private static int gaugeHeight;
    /**
     * Built from loadSteps[2] and loadSteps[3], so it uses whichever bank the constructor left for
     * the mode. It is also published as Menu.cursor.
     */
    private static Sprite selectorSprite = null;
    private static Sprite menuSprite = null;

    /**
     * Eight slots. update and paint skip any slot whose sprite is null, and startGame configures
     * slots 0 and 2 always, plus 4 and 5 by mode, stage and freeRide.
     */
    private static Obstacle[] obstacles = null;

    /**
     * History of the current combo. Once 25 entries are stored, further maneuvers still score but
     * are neither recorded nor change comboMultiplier, until changeState(4) resets the count.
     */
    private Maneuver[] recentManeuvers = new Maneuver[25];
    private byte comboCount = 0;
    private int comboMultiplier = 0;
    /**
     * The countdown base that paint subtracts distance from. startGame sets it only when a
     * challenge total is below Integer.MAX_VALUE.
     */
    private int targetDistance;

    // true when the challenge has a time limit to count down
    private boolean hasTarget;

    /**
     * All three start from the same sprite data. horizonLayer is switched with setIndex between
     * several images (0 for the sky, 3 for the backdrop, 4 for the track, 5 for the top tiles), so
     * setIndex must come right before each draw.
     */
    private Sprite horizonLayer;
    private Sprite roadLayer;
    private Sprite foregroundLayer;

    /**
     * Read from Sprite.sizes right after a rebuild in startGame. The sizes array reflects only the
     * last rebuilt sprite, so the read order matters.
     */
    private int horizonWidth;
    private int horizonHeight;
    private int foregroundWidth;

    private int tileWidth;
    private int tileHeight;

    // track geometry
    private int startX;
    /**
     * Start depth fed into the camera solve for pose B. It also becomes Camera.camY.
     */
    private static int startZ;
    private static int horizonY;
    /**
     * Ratio, in 1024ths, of the foreground's scroll range to the track image's scroll range. paint
     * uses it for parallax.
     */
    private int horizonScale;
    /**
     * Track width in camera units, 27 per pixel of the track image beyond 26 pixels. It is also
     * the obstacle wrap length and Camera.depth.
     */
    private static int trackLength;

    /**
     * Real upward speed kept while the car is airborne on the negative side. State 4 restores it
     * on landing, and the energy sum uses it instead of the temporary speed.
     */
    private int savedForward;

    /**
     * Bank and variant pairs. releaseAll walks them two at a time, and startGame reads slot 2 and
     * 3 for the selector sprite.
     */
    public static int[] loadSteps = null;

    /**
     * When set, the next update shows the stage summary popup once and clears the flag.
     */
    static boolean summaryPending = false;
    /**
     * These three arrays are parallel and indexed by selectedCar. carOptions gives the maneuver,
     * carOptionX the menu sequence drawn for the selected entry and carOptionOrder the sequence
     * for the entries after it.
     */
    private Maneuver[] carOptions = { Maneuver.STANDARD, Maneuver.TURBO, Maneuver.HEAVY, Maneuver.LIGHT, Maneuver.SPORT, Maneuver.CLASSIC };
    private int[] carOptionX = {3, 5, 1, 6, 8, 10};
    private int[] carOptionOrder = {2, 4, 0, 7, 9, 11};
    private int selectedCar = 0;
    /**
     * Distance at the last automatic switch in state 13. The picker advances when more than 600
     * has passed since it.
     */
    private int lastSwitchDist = 0;
    /**
     * Set once the dodge (state 9) or flip (state 15) has finished rising and its animation has
     * started. Each is cleared when the maneuver is scored.
     */
    private boolean jumpActive = false;
    private boolean flipActive = false;
    /**
     * Limits the automatic choice in state 4 to one attempt per visit. changeState(4) clears it.
     */
    private boolean trickUsed = false;
    /** Set on the tick that ends a free ride, so that its end is taken once. */
    private boolean rideEnded = false;

    /**
     * Scroll rate of the top tile strip per dt. startGame sets it to 0 in mode 1, so the tiles
     * stay still there.
     */
    private int carSpeedLimit = 1620;
    /**
     * Scroll position of the top tiles, in camera units (27 per pixel). paint divides it by 27 to
     * get a pixel start.
     */
    private int horizonOffset = 0;
    /**
     * Gauge fill in 1024ths, clamped to 1024. It is computed from the clamped energy each update.
     */
    private int speedRatio = 0;
    /**
     * Latches the first time the energy passes nearThreshold, and is cleared only when state 11 is
     * entered.
     */
    private boolean boostTriggered = false;
    /**
     * Energy for g (10035) lifting the car 23245 units. Adding the 5427 that update subtracts
     * gives 28672, the elevation at which checkJumpEnd hands off to state 11, so a full gauge
     * marks enough energy to get there.
     */
    private final int nearThreshold = GameBase.mulFixed(1024, GameBase.mulFixed(10035, 23245));
    /**
     * 204/1024 (about a fifth) of nearThreshold. At or below it every maneuver is allowed; above
     * it jumps and dodges are switched off. The green mark on the gauge is drawn at the same
     * fraction.
     */
    private final int midThreshold = GameBase.mulFixed(204, nearThreshold);
    /**
     * Half of nearThreshold.
     */
    private final int farThreshold = GameBase.mulFixed(512, nearThreshold);

    /**
     * Scores a maneuver with combo weighting and counts it in stats. counters[4] counts every
     * call, counters[5] kind-3 maneuvers and counters[6] all others.
     */
    private void applyManeuver(Maneuver maneuver) {
        stats.counters[4]++;
        if (maneuver.getKind() == 3) {
            stats.counters[5]++;
        } else {
            stats.counters[6]++;
        }

        // with assist enabled, only maneuvers the assist allows score
        int i = 1;
        if (assistEnabled) {
            i = 0;
            if (CrowdTeaser.checkAnswer(maneuver)) {
                i = 1;
            }
        }
        // record the maneuver; repeats within the combo don't raise the multiplier
        if (comboCount < recentManeuvers.length) {
            recentManeuvers[comboCount] = maneuver;
            comboMultiplier++;
            for (int i1 = 0; i1 < comboCount; i1++) {
                if (recentManeuvers[i1] == maneuver) {
                    comboMultiplier--;
                }
            }
            comboCount++;
            // never below zero
            if (comboMultiplier < 0) {
                comboMultiplier = 0;
            }
        }
        int scoreValue = maneuver.getScore();
        // Multipliers above 1 also play a sound and trigger the Scene. The mode passed is 1 for a
        // multiplier of exactly 2 and 0 for anything higher.
        if (comboMultiplier > 1) {
            Sound.play(184549737, false);
            int i1 = 1;
            if (comboMultiplier > 2) {
                i1 = 0;
            }

            Scene.setMode(i1);
            Scene.trigger();
        }
        // Points are score times multiplier times the assist factor. The factor is 0 when the
        // assist rejects the maneuver, so that spawn carries zero points.
        Effects.spawnAt(scoreValue * comboMultiplier * i, 0, this.carScreenX, carScreenY);
        nitro += maneuver.getNitroGain();
        pendingManeuver = null;
    }

    /**
     * Scores a dodge or flip with a flat value and no combo or stats bookkeeping. The assist check
     * still zeroes the points when it rejects the maneuver.
     */
    private void applyManeuver(Maneuver maneuver, int i) {
        Sound.play(184549727, false);
        nitro += maneuver.getNitroGain();
        int i1 = 1;
        if (assistEnabled) {
            i1 = 0;
            if (CrowdTeaser.checkAnswer(maneuver)) {
                i1 = 1;
            }
        }
        Effects.spawnAt(i * i1, 0, this.carScreenX, carScreenY);
        pendingManeuver = null;
    }

    /**
     * Drops every bank in loadSteps. loadSteps must have even length, because an odd trailing
     * bank would be skipped.
     */
    public static void releaseAll() {
        // loadSteps holds bank/variant pairs
        for (int i = 0; i < loadSteps.length / 2; i++) {
            // Pair i sits at indices 2i and 2i+1. For example, i = 1 reads bank loadSteps[2] and
            // variant loadSteps[3].
            AssetLoader.unload(loadSteps[i << 1], loadSteps[(i << 1) + 1]);
        }
        // Runs after every unload so the released banks can be reclaimed before the next load.
        System.gc();
    }

    /**
     * Builds the default load steps. The mode then decides which bank sits in slot 2. That
     * slot is read later as the selector sprite's arguments in startGame, so it has to be set
     * before startGame runs.
     */
    public RacingCanvas() {
        // Twelve bank/variant pairs, every variant 0. Slot 2 defaults to bank 12, the mode 0 bank.
        loadSteps = new int[]{1, 0, 12, 0, 2, 0, 3, 0, 4, 0, 6, 0, 8, 0, 5, 0, 7, 0, 10, 0, 9, 0, 11, 0};

        // Each mode drops the two of banks 12, 13 and 14 it does not use. Only the mode's own bank
        // stays in loadSteps. Any mode outside 0 to 2 keeps bank 12 and drops nothing.
        switch (mode) {
            case 0:
                Menu.backgroundColor = 6573932;
                AssetLoader.unload(13, 0);
                AssetLoader.unload(14, 0);
                return;
            case 1:
                Menu.backgroundColor = 1649479;
                loadSteps[2] = 13;
                loadSteps[3] = 0;
                AssetLoader.unload(12, 0);
                AssetLoader.unload(14, 0);
                return;
            case 2:
                Menu.backgroundColor = 13694207;
                loadSteps[2] = 14;
                loadSteps[3] = 0;
                AssetLoader.unload(12, 0);
                AssetLoader.unload(13, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the whole session from mode, stage and freeRide, then enters state 5. Stats is
     * created before Hud.init and CrowdTeaser.init. Layer sizes are read in a fixed order, and the
     * camera poses are solved before Camera.depth and height are set.
     */
    public final void startGame() {
        // Scrambles the clock with the same multiplier and 48-bit mask that java.util.Random uses
        // in setSeed.
        GameBase.seed = (System.currentTimeMillis() ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL;

        Maneuver.initAll();
        Labels.load();

        // Free ride has no challenge, so the later null checks skip goals and evaluation. Stats
        // counters tie in as shown in this class: [0] score, [6] non-kind-3 maneuvers, [7] marker
        // passes, [11] combos, totals[0] elapsed distance, totals[1] entries into state 12 and
        // totals[4] obstacle hits.
        if (!freeRide) {
            Challenge created = new Challenge();
            switch (mode) {
                case 0:
                    switch (stage) {
                        case 0:
                            created.targets.counters[13] = 1;
                            created.limits.totals[0] = 90000;
                            break;
                        case 1:
                            created.targets.totals[0] = 180000;
                            created.targets.counters[0] = 1000;
                            created.limits.totals[1] = 0;
                            break;
                        case 2:
                            // Hud.timeLimit is set only for the stages that use a limit on
                            // counters[10].
                            Hud.timeLimit = 15;
                            created.targets.counters[10] = 500;
                            created.limits.counters[12] = 1;
                            created.timed = true;
                            break;
                        case 3:
                            created.targets.counters[6] = 3;
                            created.limits.counters[7] = 3;
                            created.limits.totals[0] = 180000;
                            created.timed = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (stage) {
                        case 0:
                            created.targets.counters[6] = 10;
                            created.targets.totals[0] = 180000;
                            created.limits.totals[1] = 0;
                            break;
                        case 1:
                            created.targets.totals[0] = 300000;
                            created.targets.counters[9] = 5;
                            created.limits.totals[2] = 0;
                            break;
                        case 2:
                            created.targets.counters[0] = 2500;
                            created.limits.counters[0] = 3000;
                            created.limits.totals[0] = 180000;
                            created.timed = true;
                            break;
                        case 3:
                            Hud.timeLimit = 10;
                            created.targets.counters[10] = 600;
                            created.limits.totals[3] = 7;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (stage) {
                        case 0:
                            created.targets.totals[0] = 300000;
                            created.targets.counters[9] = 10;
                            created.limits.totals[1] = 0;
                            break;
                        case 1:
                            created.targets.counters[6] = 10;
                            created.targets.totals[0] = 180000;
                            created.limits.totals[4] = 0;
                            break;
                        case 2:
                            Hud.timeLimit = 10;
                            created.targets.counters[10] = 900;
                            created.limits.counters[10] = 1100;
                            created.timed = true;
                            break;
                        case 3:
                            created.targets.counters[11] = 8;
                            created.limits.counters[7] = 8;
                            created.limits.totals[0] = 300000;
                            created.timed = true;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            challenge = created;
        } else {
            challenge = null;
        }

        // a time limit on either side of the challenge makes the clock count down
        hasTarget = false;
        if (challenge != null) {
            int limit;
            if ((limit = challenge.limits.totals[0]) < Integer.MAX_VALUE) {
                hasTarget = true;
                targetDistance = limit;
            }

            int limit1;
            if ((limit1 = challenge.targets.totals[0]) < Integer.MAX_VALUE) {
                hasTarget = true;
                targetDistance = limit1;
            }
        }

        // The score line also shows in free ride. Otherwise it shows only when the challenge
        // targets or limits counters[0], the score.
        showHud = freeRide || !freeRide && challenge != null && (challenge.targets.counters[0] > 0 || challenge.limits.counters[0] > 0);
        showGoalA = !freeRide && challenge != null && (challenge.targets.counters[6] > 0 || challenge.limits.counters[6] > 0);
        showGoalB = !freeRide && challenge != null && (challenge.targets.counters[11] > 0 || challenge.limits.counters[11] > 0);
        showGoalC = assistEnabled && !freeRide && challenge != null && (challenge.targets.counters[9] > 0 || challenge.limits.counters[9] > 0);
        // Stats is created before Hud.init and CrowdTeaser.init, which are handed this same instance.
        this.stats = new Stats();

        horizonLayer = new Sprite(1, 0);
        roadLayer = new Sprite(1, 0);
        foregroundLayer = new Sprite(1, 0);

        // Each rebuild fills Sprite.sizes for the current index, and [4] and [5] are read as width
        // and height. Example for trackLength: a track image 266 pixels wide gives 27 · 240 = 6480
        // units.
        horizonLayer.setIndex(4);
        horizonLayer.rebuild();
        int i = Sprite.sizes[4];
        trackLength = 27 * (i - 26);
        startX = Sprite.sizes[3];
        horizonLayer.setIndex(3);
        horizonLayer.rebuild();
        startZ = Sprite.sizes[5];
        horizonLayer.setIndex(1);
        horizonLayer.rebuild();
        foregroundWidth = Sprite.sizes[4];
        // Example: a foreground 360 wide, a 240-pixel buffer and a 480-wide track image give (120
        // << 10) / 240 = 512. The foreground then scrolls half as far as the track.
        horizonScale = (foregroundWidth - GameMain.bufferWidth << 10) / (i - GameMain.bufferWidth);
        horizonLayer.setIndex(0);
        horizonLayer.rebuild();
        horizonWidth = Sprite.sizes[4];
        horizonHeight = Sprite.sizes[5];
        horizonLayer.setIndex(5);
        horizonLayer.rebuild();
        tileWidth = Sprite.sizes[4];
        tileHeight = Sprite.sizes[5];

        // The road layer starts at its end, so it counts as finished and the marker bonus in paint
        // is live from the start.
        roadLayer.setSequence(2, false);
        roadLayer.seekEnd();
        foregroundLayer.setSequence(1, true);

        carSpriteRight = new Sprite(2, 0);
        (carSpriteLeft = new Sprite(3, 0)).setSequence(0, false);
        Tricks.setSprite(new Sprite(4, 0));
        Hud.init(new Sprite(6, 0), this.stats);
        Popups.setSprite(new Sprite(8, 0));
        (wheelSprite = new Sprite(5, 0)).setSequence(0, false);
        wheelSprite.rebuild();
        gaugeWidth = Sprite.sizes[4];
        gaugeHeight = Sprite.sizes[5];
        (selectorSprite = new Sprite(loadSteps[2], loadSteps[3])).setSequence(0, false);
        Menu.cursor = selectorSprite;
        menuSprite = new Sprite(10, 0);
        Scene.init();
        // Has to be set before any update, because obstacles wrap their trackPos against it.
        Obstacle.wrapLength = trackLength;
        obstacles = new Obstacle[8];
        for (int i1 = 0; i1 < 8; i1++) {
            obstacles[i1] = new Obstacle();
        }
        // Slots 0 and 2 sit at sideOffset 6656, one at elevation 2560 and one at 4608. They keep
        // the trackPos given by configure.
        obstacles[0].configure(2, 2, 0, 25000);
        obstacles[0].offsetX = 6656;
        obstacles[0].elevation = 2560;

        obstacles[2].configure(2, 2, 0, 25000);
        obstacles[2].offsetX = 6656;
        obstacles[2].elevation = 4608;

        switch (mode) {
            case 0:
                switch (stage) {
                    case 1:
                        // Slot 4 sits at elevation 14336 and slot 5 at 19114, both above the 4608
                        // level, so they are only reached in the air. The last configure argument
                        // is what varies between stages, and 5 is configured with the opposite
                        // sign of 2048.
                        obstacles[4].configure(0, 1, 2048, 50000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        break;
                    case 2:
                        obstacles[4].configure(0, 1, 2048, 10000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        break;
                    case 3:
                        obstacles[4].configure(0, 1, 2048, 25000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (stage) {
                    case 0:
                        obstacles[4].configure(0, 1, 2048, 20000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        break;
                    case 1:
                        obstacles[4].configure(0, 1, 2048, 20000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        break;
                    case 2:
                        obstacles[4].configure(0, 1, 2048, 20000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        break;
                    case 3:
                        obstacles[4].configure(0, 1, 2048, 20000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        obstacles[5].configure(0, 1, -2048, 50000);
                        obstacles[5].offsetX = 6656;
                        obstacles[5].elevation = 19114;
                        obstacles[5].trackPos = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (stage) {
                    case 0:
                        obstacles[4].configure(0, 1, 2048, 15000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        obstacles[5].configure(0, 1, -2048, 25000);
                        obstacles[5].offsetX = 6656;
                        obstacles[5].elevation = 19114;
                        obstacles[5].trackPos = 0;
                        break;
                    case 1:
                        obstacles[5].configure(0, 1, -2048, 25000);
                        obstacles[5].offsetX = 6656;
                        obstacles[5].elevation = 19114;
                        obstacles[5].trackPos = 0;
                        break;
                    case 2:
                        obstacles[4].configure(0, 1, 2048, 20000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        obstacles[5].configure(0, 1, -2048, 50000);
                        obstacles[5].offsetX = 6656;
                        obstacles[5].elevation = 19114;
                        obstacles[5].trackPos = 0;
                        break;
                    case 3:
                        obstacles[4].configure(0, 1, 2048, 25000);
                        obstacles[4].offsetX = 6656;
                        obstacles[4].elevation = 14336;
                        obstacles[4].trackPos = 0;
                        obstacles[5].configure(0, 1, -2048, 50000);
                        obstacles[5].offsetX = 6656;
                        obstacles[5].elevation = 19114;
                        obstacles[5].trackPos = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Free ride overrides whatever the mode and stage set for slots 4 and 5.
        if (freeRide) {
            obstacles[4].configure(0, 1, 2048, 50000);
            obstacles[4].offsetX = 6656;
            obstacles[4].elevation = 14336;
            obstacles[4].trackPos = 0;

            obstacles[5].configure(0, 1, -2048, 250000);
            obstacles[5].offsetX = 6656;
            obstacles[5].elevation = 19114;
            obstacles[5].trackPos = 0;
        }
        Effects.reset();

        // camera setup (fixed point, 1024 = 1.0)
        int screenHeight = GameMain.bufferHeight;
        Camera.viewLength = screenHeight;
        Camera.halfView = screenHeight / 2;
        Camera.nearDist = 4608;
        Camera.farDist = 6656;
        Camera.camX = startX;
        Camera.camY = startZ;

        // d1 and Camera.slope are reciprocal ratios of sinFixed at 15360 and at 15360 + 92160. The
        // constants below are scaled by d1.
        int d1 = GameBase.divFixed(FixedMath.sinFixed(15360), FixedMath.sinFixed(15360 + 92160));
        Camera.slope = GameBase.divFixed(FixedMath.sinFixed(15360 + 92160), FixedMath.sinFixed(15360));
        // The start X as a fraction of halfView, minus 1.0. It seeds the first of the three inputs
        // for pose A.
        int i6 = -1024 + GameBase.divFixed(startX << 10, Camera.halfView << 10);
        int c1 = GameBase.mulFixed(i6, d1);
        int c2 = GameBase.mulFixed(-1024, d1);
        int c3 = GameBase.mulFixed(-1024, d1);
        int a1;
        // Solves pose A, the start pose. The atan input is the solved value a1 divided by
        // sqrt(1 + a1²) (the root comes in 32nds), its sine, so the angle is atan(a1).
        Camera.angleA = FixedMath.atanFixed(GameBase.divFixed(a1 = Camera.solveAngle(c1, c2, c3, 6656, 4608), FixedMath.sqrtFixed(1024 + GameBase.mulFixed(a1, a1)) << 5)) << 10;
        // Yaw and depth are projected from the same solved value a1, so they have to follow the
        // solve.
        Camera.yawA = Camera.projectY(c1, c3, 6656, a1);
        Camera.depthA = Camera.projectX(c3, Camera.yawA, a1);
        int i8;
        int i9;
        // Pose B starts from the start depth, shifted by 50 units and pulled back by 90% of the
        // start X, each divided by halfView.
        int i10 = (i9 = (i8 = -1024 + GameBase.divFixed(startZ << 10, Camera.halfView << 10)) + GameBase.divFixed(50 << 10, Camera.halfView << 10)) - GameBase.divFixed(startX << 10, Camera.halfView << 10) * 90 / 100;

        int c4 = GameBase.mulFixed(i9, d1);
        int c5 = GameBase.mulFixed(i8, d1);
        int c6 = GameBase.mulFixed(i10, d1);
        int a2;
        // Same atan-of-sine recovery as pose A, from the pose B inputs.
        Camera.angleB = FixedMath.atanFixed(GameBase.divFixed(a2 = Camera.solveAngle(c4, c5, c6, 6656, 4608), FixedMath.sqrtFixed(1024 + GameBase.mulFixed(a2, a2)) << 5)) << 10;
        Camera.yawB = Camera.projectY(c4, c6, 6656, a2);
        Camera.depthB = Camera.projectX(c6, Camera.yawB, a2);
        // Pose A is made current so the clamps and samples below measure the start view.
        Camera.curAngle = Camera.angleA;
        Camera.curYaw = Camera.yawA;
        Camera.curDepth = Camera.depthA;

        int a3;
        // If the point at (6656, 4608) would land past viewLength, camX is pulled back so that
        // point stays in view.
        if ((a3 = Camera.sampleAt(6656, 4608)) + Camera.camX > Camera.viewLength) {
            Camera.camX = Camera.viewLength - a3;
        }

        int a4 = FixedMath.sinFixed(Camera.curAngle + 92160);
        int a5 = FixedMath.sinFixed(Camera.curAngle);
        int d2 = GameBase.divFixed(1024, Camera.slope);
        int i11 = GameBase.mulFixed(a4, d2) + a5;
        int i12 = a4 - GameBase.mulFixed(a5, d2);

        // Depth is recomputed from the current angle and slope so that the point at sideOffset
        // 6656 lines up with curYaw.
        Camera.curDepth = GameBase.mulFixed(6656 - Camera.curYaw, GameBase.divFixed(i11, i12)) + 4608;

        int a6 = Camera.sampleAt(15360, 0);

        // paint adds this offset back to sampleAt(15360, 0), so the ground line starts exactly at
        // the buffer's bottom edge in pose A.
        horizonY = GameMain.bufferHeight - a6;

        Camera.sampleAt(35840, 0);
        // Pose B is made current only to clamp camY for the point at (-6656, 4608).
        Camera.curAngle = Camera.angleB;
        Camera.curYaw = Camera.yawB;
        Camera.curDepth = Camera.depthB;

        int a8;
        if ((a8 = Camera.sampleAt(-6656, 4608)) + Camera.camY > Camera.viewLength) {
            Camera.camY = Camera.viewLength - a8;
        }

        // The camera returns to pose A for play, with its tilt set for the start position.
        Camera.curAngle = Camera.angleA;
        Camera.curYaw = Camera.yawA;
        Camera.curDepth = Camera.depthBOf(6656, 4608);
        Camera.setTilt(6656, 4608);
        // The camera's scroll value starts at half the track width, so the view is centered on the
        // track.
        Camera.depth = trackLength;
        Camera.height = Camera.depth / 2;
        Camera.lookAhead = 13;

        Effects.start();
        Hints.reset();
        CrowdTeaser.init(this.stats);

        if (attractMode && mode == 0) {
            Popups.showMessage(13, Resources.getText(570360131), true);
        }
        if (assistEnabled) {
            Popups.showMessage(17, Resources.getText(570360270), true);
        }

        if (freeRide) {
            Popups.showMessage(15, Resources.getText(570360120), true);
        }
        // Only modes 0 to 2 change carSpeedLimit, so any other mode keeps the field's initial
        // value.
        switch (mode) {
            case 0:
            case 2:
                carSpeedLimit = 1620;
                break;
            case 1:
                carSpeedLimit = 0;
                break;
            default:
                break;
        }
        // previousState is zeroed so that state 5 is not entered as a return from some earlier
        // state.
        previousState = 0;
        changeState(5);
        Overlay.reset();
    }

    /**
     * Clears the shared Effects, Popups, Hud and Scene state and drops the challenge and labels.
     * The static sprites and obstacles are left as they are.
     */
    public final void endSession() {
        Effects.clear();
        Popups.reset();
        Hud.reset();
        challenge = null;
        Scene.release();
        Labels.unload();
    }

    /**
     * Records where and from which state the change happened, then does the entry work for the new
     * state. Several cases turn the current speed into velocities for the new surface, so the
     * speed must be current when this is called.
     */
    private void changeState(final int i) {
        checkpointDistance = distance;
        previousState = this.state;
        this.state = i;
        switch (i) {
            case 1: {
                // Entering flat travel puts all of the speed into sway, in the direction it was
                // already moving. Nitro is spent as extra height through v² + 2·g·nitro, with a
                // floor of g·10854.
                int i2 = (swayVelocity > 0) ? 1 : 0;
                int i5 = GameBase.mulFixed(swayVelocity, swayVelocity) + GameBase.mulFixed(forwardVelocity, forwardVelocity);
                if (attractMode) {
                    // When attractMode is set, the stored nitro is first scaled by 2560/1024, that
                    // is 2.5 times.
                    nitro = GameBase.mulFixed(2560, nitro);
                }
                int i3 = i5 + 2 * GameBase.mulFixed(10035, nitro);
                nitro = 0;
                int i4 = GameBase.mulFixed(10035, 10854);
                if (i3 < i4) {
                    i3 = i4;
                }
                int i6 = FixedMath.sqrtFixed(i3) << 5;
                forwardVelocity = 0;
                swayVelocity = (i2 != 0) ? i6 : -i6;
                elevation = 0;

                if (swayVelocity < 0) {
                    carSpriteLeft.setSequence(1, false);
                }
                return;
            }
            case 2: {
                // The speed is split along the slope with 946 and 392 (946² + 392² ≈ 1024²), so
                // its size is kept. It points up the slope when coming from state 3 and down when
                // coming from state 4.
                int i8 = GameBase.mulFixed(swayVelocity, swayVelocity) + GameBase.mulFixed(forwardVelocity, forwardVelocity);
                int i10 = FixedMath.sqrtFixed(i8) << 5;
                int i11 = (previousState == 3) ? 1 : -1;
                int i12 = (sideOffset > 0) ? 1 : -1;
                forwardVelocity = i11 * GameBase.mulFixed(946, i10);
                swayVelocity = i12 * i11 * GameBase.mulFixed(392, i10);
                // Places the car on the sloped stretch to match its elevation. At elevation 2560
                // this gives 6656, the value state 4 uses, and at about 753 it gives about 5910,
                // the same point state 3's formula gives there.
                sideOffset = i12 * (6656 - GameBase.mulFixed(2560 - elevation, 423));

                int i2;
                if (forwardVelocity > 0) {
                    i2 = sideOffset <= 0 ? 1 : 7;
                } else {
                    i2 = sideOffset >= 0 ? 1 : 7;
                }
                // Sprite frame 1 or 7 depends on whether the car is moving toward or away from its
                // side.
                carSpriteRight.setIndex(i2);

                if (swayVelocity < 0 && sideOffset < 0) {
                    carSpriteLeft.setSequence(0, false);
                }
                return;
            }
            case 3: {
                int i13 = GameBase.mulFixed(swayVelocity, swayVelocity) + GameBase.mulFixed(forwardVelocity, forwardVelocity);
                int i15 = FixedMath.sqrtFixed(i13) << 5;
                int i16 = (previousState == 1) ? 1 : -1;
                int i17 = (sideOffset > 0) ? 1 : -1;
                forwardVelocity = i16 * GameBase.mulFixed(392, i15);
                swayVelocity = i17 * i16 * GameBase.mulFixed(946, i15);
                // At elevation 0 this gives 4096, the bound where state 1 hands over, and at about
                // 753 it gives about 5910. So the position is continuous at both ends.
                sideOffset = i17 * (4096 + GameBase.mulFixed(elevation, 2467));
                return;
            }
            case 4: {
                pendingManeuver = null;
                // Leaving the air ends the combo. It counts in counters[11] only with three or
                // more entries and a multiplier of at least 3, that is, three distinct maneuvers.
                if (this.comboCount >= 2) {
                    // a combo of at least three different maneuvers counts as a combo stat
                    if (this.comboCount >= 3 && this.comboMultiplier >= 3) {
                        this.stats.counters[11]++;
                    }
                }
                this.comboCount = 0;
                this.comboMultiplier = 0;
                trickUsed = false;
                sideOffset = (sideOffset > 0) ? 6656 : -6656;
                // Going up, the full speed turns vertical. Going down, the vertical part is kept
                // and sway is dropped.
                if (forwardVelocity > 0) {
                    forwardVelocity = FixedMath.sqrtFixed(GameBase.mulFixed(swayVelocity, swayVelocity) + GameBase.mulFixed(forwardVelocity, forwardVelocity)) << 5;
                }
                swayVelocity = 0;

                int i19;
                if (forwardVelocity > 0) {
                    i19 = sideOffset <= 0 ? 4 : 10;
                } else {
                    i19 = sideOffset >= 0 ? 4 : 10;
                }
                carSpriteRight.setIndex(i19);

                // A car rising without steering gets a push of ±1536, just enough to survive the
                // dead zone in update. It goes toward the middle when within 2048 of either edge,
                // and in a random direction otherwise.
                if (forwardVelocity > 0 && steerRate == 0) {
                    // pick a drift direction away from the nearer edge
                    int lean;
                    if (trackPosition <= 2048) {
                        lean = 1536;
                    } else if (trackPosition >= trackLength - 2048) {
                        lean = -1536;
                    } else if (GameBase.randomBelow(2) == 0) {
                        lean = 1536;
                    } else {
                        lean = -1536;
                    }
                    steerRate = lean;
                }

                // Landing back on the negative side after an air phase restores the real speed
                // that was stored on takeoff.
                if (previousState == 7 && sideOffset < 0 && forwardVelocity < 0) {
                    forwardVelocity = -savedForward;
                }

                carSpriteLeft.setSequence(0, false);
                carSpriteLeft.rewind();
                // The left sprite is parked on its last frame when falling and its first when
                // rising.
                if (forwardVelocity < 0) {
                    carSpriteLeft.advance(carSpriteLeft.getDuration());
                } else {
                    carSpriteLeft.advance(0);
                }
                Hud.hudState.queued = null;
                return;
            }
            // Reset to the starting position at sideOffset 6656, elevation 4608 and the middle of
            // the track, at rest. State 6 follows on input.
            case 5:
                swayVelocity = 0;
                forwardVelocity = 0;
                steerRate = 0;
                sideOffset = 6656;
                elevation = 4608;
                trackPosition = trackLength / 2;
                nitro = 0;
                carSpriteRight.setSequence(20, true);
                Hud.hudState.locked = false;
                return;

            case 6:
                carSpriteRight.setSequence(21, false);
                Sound.play(184549672, false);
                Hints.pending = true;
                return;
            case 7:
                // Taking off from the negative side keeps the real speed in savedForward. The air
                // speed becomes √(2·g·1.0 + 102/1024·v²), since 20070 is 2·10035.
                if (previousState == 4 && sideOffset < 0) {
                    savedForward = forwardVelocity;
                    int c1 = GameBase.mulFixed(GameBase.mulFixed(forwardVelocity, forwardVelocity), 102);
                    forwardVelocity = FixedMath.sqrtFixed(GameBase.mulFixed(20070, 1024) + c1) << 5;
                }
                if (previousState == 4) {
                    // targetOffset is the time window for the air animation, used as a span of
                    // distance in state 7. Coming from 4 it is twice the upward speed divided by
                    // g (10035), the time to rise and fall back.
                    targetOffset = 2 * GameBase.divFixed(forwardVelocity, 10035);
                } else if (previousState == 8) {
                    int i1 = elevation - 4608;
                    // Coming from 8, the speed at elevation 4608 is worked out from v² +
                    // 2·g·height. The window is twice that speed divided by g.
                    int i20 = FixedMath.sqrtFixed(GameBase.mulFixed(forwardVelocity, forwardVelocity) + 2 * GameBase.mulFixed(10035, i1)) << 5;
                    targetOffset = GameBase.divFixed(i20 << 1, 10035);
                    // Example with v = 0 at the apex: the speed at 4608 is √(2·g·h), and the
                    // checkpoint moves back by that speed divided by g, the time the rise took.
                    checkpointDistance -= GameBase.divFixed(-forwardVelocity + i20, 10035);
                }

                if (sideOffset > 0) {
                    carSpriteRight.setSequence(0, false);
                } else {
                    carSpriteLeft.setSequence(0, false);
                }

                Hud.hudState.queued = null;
                Hud.hudState.paused = false;
                return;

            case 8:
                if (sideOffset > 0) {
                    // Needs pendingManeuver to be set, since its frame picks the sequence.
                    carSpriteRight.setSequence(pendingManeuver.getFrame(), false);
                } else {
                    carSpriteLeft.setSequence(pendingManeuver.getFrame(), false);
                }
                Hud.hudState.queued = pendingManeuver;
                if (pendingManeuver.getKind() == 4) {
                    Sound.play(184549755, false);
                    return;
                }
                Sound.play(184549641, false);
                return;

            case 9:
            case 15:
                return;

            // The car falls to the ground. The combo is lost, the HUD is locked and the Scene
            // starts.
            case 10:
                this.comboCount = 0;
                this.comboMultiplier = 0;
                Sound.play(184549728, false);
                pendingManeuver = null;
                Hud.hudState.queued = null;
                Hud.hudState.locked = true;
                carSpriteRight.setSequence(22, true);
                Scene.start();
                return;

            // State 11 hands the frame to Menu. Nitro, the boost latch and any maneuver are
            // cleared, and the HUD is paused with its arrow shown.
            case 11:
                nitro = 0;
                boostTriggered = false;
                pendingManeuver = null;
                Menu.reset();
                Sound.play(184549719, false);
                Hud.hudState.queued = null;
                Hud.hudState.paused = true;
                Hud.hudState.arrowVisible = true;
                return;

            case 12:
                carSpriteRight.setSequence(23, false);
                if (tutorial) {
                    Popups.showMessage(2, Resources.getText(570360225), false);
                }
                // Each entry counts in totals[1]. Free ride ends when this reaches 3, and some
                // challenges set a limit on it.
                this.stats.totals[1]++;
                return;
            case 13:
                // The car picker starts on a random entry.
                selectedCar = GameBase.randomBelow(carOptions.length);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves state 11 into the air at half the elevation, starting to fall with forwardVelocity
     * -1. Because the previous state is 11, state 7 keeps the targetOffset from its last air
     * phase. Each call counts in counters[8] and spawns 250 points.
     */
    private void onCrash() {
        changeState(7);
        steerRate = 0;
        forwardVelocity = 0;
        swayVelocity = 0;
        nitro = 0;
        elevation /= 2;
        forwardVelocity = -1;
        Effects.spawnAt(250, 0, carScreenX, carScreenY);
        stats.counters[8]++;
    }

    /**
     * Runs one frame of dt. Early returns cover a blocking popup, HUD activity when attractMode is
     * set, and the Menu state. Otherwise the obstacles move, steering runs, the state switch runs,
     * then the camera, energy and maneuver permissions update, and finally the free-ride end and
     * the challenge are checked.
     */
    public final void update(int dt) {
        if (summaryPending) {
            TextUtil.sharedBuffer.setLength(0);
            if (freeRide) {
                TextUtil.sharedBuffer.append(Resources.getText(570360111));
            } else {
                // Text ids for a stage sit in pairs in MenuScreen.stringIdPairs. Stage s uses
                // entries 2s and 2s + 1 for its mode.
                String s1 = Resources.getText(MenuScreen.stringIdPairs[mode][stage << 1]);
                String s2 = Resources.getText(MenuScreen.stringIdPairs[mode][(stage << 1) + 1]);
                TextUtil.sharedBuffer.append(Resources.getText(570360256)).append('\n')
                    .append(s1).append('\n')
                    .append('\n')
                    .append(Resources.getText(570360284)).append('\n')
                    .append(s2).append('\n')
                    .append('\n')
                    .append(Resources.getText(570360130));
            }
            Popups.showMessage(8, TextUtil.sharedBuffer.toString(), true);
            summaryPending = false;
        }
        Overlay.update();
        // The key with mask 16777216 is cleared on resume, so a press carried over from before the
        // resume is not seen as input.
        if (GameScreen.resumeRequested) {
            KeyHandler.clear(16777216);
            GameScreen.resumeRequested = false;
        }
        Popups.update(dt);
        // The simulation and the clock stop while a blocking popup still has messages pending.
        if (Popups.isBlocking() && Popups.hasPending()) {
            return;
        }
        System.currentTimeMillis();
        if (attractMode) {
            if (Hud.isShowing() || Hud.isBusy()) {
                Hud.update(dt);
                return;
            }
            if (Hud.restartRequested) {
                Hud.restartRequested = false;
                if (state == 11) {
                    onCrash();
                }
            }
        }

        // State 11 runs only the Menu. A false return from Menu.update sends the car back into the
        // air through onCrash.
        if (state == 11) {
            if (attractMode) {
                syncHud(dt);
            }
            if (!Menu.update(dt)) {
                onCrash();
            }
            return;
        }

        if (tutorial) {
            Hints.update(dt, this.stats);
        }

        this.distance += dt;

        if (assistEnabled) {
            CrowdTeaser.tick(dt);
        }

        // move obstacles and check collisions with the car
        for (int i = 0; i < 8; i++) {
            if (obstacles[i].sprite != null) {
                Obstacle obstacle = obstacles[i];
                obstacle.trackPos += GameBase.mulFixed(obstacle.speed, dt);
                if (obstacle.trackPos > Obstacle.wrapLength) {
                    obstacle.trackPos = 0;
                } else if (obstacle.trackPos < 0) {
                    obstacle.trackPos = Obstacle.wrapLength;
                }

                // Obstacle modes: 0 animates and can be hit, 1 plays its sequence to the end and
                // then switches to 2, and 2 waits until timer passes limit and then returns to 0.
                switch (obstacle.mode) {
                    case 0:
                        obstacle.sprite.advance(dt);
                        break;
                    case 1:
                        if (!obstacle.sprite.isFinished()) {
                            obstacle.sprite.advance(dt);
                            break;
                        }
                        obstacle.setState(2);
                        break;
                    case 2:
                        obstacle.timer += dt;
                        if (obstacle.timer > obstacle.limit) {
                            obstacle.setState(0);
                        }
                        break;
                    default:
                        break;
                }

                int i4 = sideOffset - obstacle.offsetX;
                int i5 = elevation - obstacle.elevation;
                int i6 = trackPosition - obstacle.trackPos;
                // A hit needs the squared 3D distance under 1024, that is, under one unit.
                // Example: offsets of 700 on two axes give about 478 + 478 = 956, which is a hit.
                int i7 = GameBase.mulFixed(i4, i4) + GameBase.mulFixed(i5, i5) + GameBase.mulFixed(i6, i6);
                if (i7 < 1024 && obstacle.mode == 0) {
                    // A repeated hit code goes straight to the waiting mode. Otherwise the hit
                    // animation plays first.
                    if (obstacle.hitCode != obstacle.lastHitCode) {
                        obstacle.setState(1);
                    } else {
                        obstacle.setState(2);
                    }

                    switch (obstacle.hitCode) {
                        // Hit code 0 stops steering and sway, halves forward speed and nitro, and
                        // cancels a maneuver in progress. Hit code 2 adds 2560 nitro.
                        case 0:
                            steerRate = 0;
                            swayVelocity = 0;
                            forwardVelocity /= 2;
                            nitro /= 2;
                            stats.totals[4]++;
                            Sound.play(184549660, false);
                            if (state == 8) {
                                pendingManeuver = null;
                                changeState(7);
                            }
                            break;
                        case 2:
                            nitro += 2560;
                            Sound.play(184549840, false);
                            Effects.spawnAt(5, 0, carScreenX, carScreenY);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Speed magnitude from both velocity parts. The root is in 32nds, so it is shifted left by
        // 5.
        int speed = FixedMath.sqrtFixed(GameBase.mulFixed(this.swayVelocity, this.swayVelocity) + GameBase.mulFixed(this.forwardVelocity, this.forwardVelocity)) << 5;

        // steering across the track
        if (state == 1 || state == 3 || state == 2 || state == 7 || state == 4) {
            // Key mask 64 steers negative and takes priority over 32. Example: at speed 10240 the
            // rate is 153·10 + 768 = 2298, enough to clear the dead zone. At speed 0 the 768 is
            // dropped by the dead zone.
            if (!attractMode) {
                if (!KeyHandler.isPressed(64) && !KeyHandler.isHeld(64)) {
                    if (KeyHandler.isPressed(32) || KeyHandler.isHeld(32)) {
                        steerRate = GameBase.mulFixed(153, speed) + 768;
                    }
                } else {
                    steerRate = -GameBase.mulFixed(153, speed) - 768;
                }
            } else if (trackPosition < trackLength / 3) {
                steerRate = 1536;
            } else if (trackPosition > 2 * trackLength / 3) {
                steerRate = -1536;
            }
        }

        // Friction on the three ground states takes 2560·dt toward zero each update. A rate of
        // exactly 0 counts as negative here and is pushed positive.
        if (state == 1 || state == 3 || state == 2) {
            int sign = steerRate > 0 ? 1 : -1;
            steerRate += -sign * GameBase.mulFixed(2560, dt);
        }

        // push back from the track edges
        if (trackPosition < 1024) {
            steerRate += GameBase.mulFixed(2560, GameBase.mulFixed(1024 - trackPosition, dt));
        } else if (trackPosition > trackLength - 1024) {
            steerRate -= GameBase.mulFixed(2560, GameBase.mulFixed(trackPosition - (trackLength - 1024), dt));
        }

        trackPosition += GameBase.mulFixed(steerRate, dt);

        // Hitting either hard edge bounces the car back inward at the dead-zone rate of 1536.
        if (trackPosition <= 512) {
            steerRate = 1536;
            trackPosition = 512;
        }
        if (trackPosition >= trackLength - 512) {
            steerRate = -1536;
            trackPosition = trackLength - 512;
        }

        if (steerRate > -1536 && steerRate < 1536) {
            steerRate = 0;
        }

        if (state == 15) {
            steerRate = 0;
        }

        // Each sprite is flipped to face the steering direction. A zero rate keeps the last flip.
        if (steerRate != 0) {
            carSpriteRight.setFlip(steerRate < 0 ? 0 : 2);
            carSpriteLeft.setFlip(steerRate > 0 ? 0 : 2);
        }

        // quadratic drag
        if (sideOffset >= 0) {
            // Drag is 4/1024 of v·|v| per dt on each velocity part. It applies only while
            // sideOffset is not negative.
            int absSway = swayVelocity > 0 ? swayVelocity : -swayVelocity;
            swayVelocity -= GameBase.mulFixed(GameBase.mulFixed(4, GameBase.mulFixed(swayVelocity, absSway)), dt);
            int absForward = forwardVelocity > 0 ? forwardVelocity : -forwardVelocity;
            forwardVelocity -= GameBase.mulFixed(GameBase.mulFixed(4, GameBase.mulFixed(forwardVelocity, absForward)), dt);
        }

        switch (state) {
            case 1: {
                // Leaving ±4096 moves onto the sloped stretch of state 3.
                sideOffset += GameBase.mulFixed(swayVelocity, dt);
                if (sideOffset >= -4096 && sideOffset <= 4096) {
                    break;
                }
                changeState(3);
                break;
            }
            case 2: {
                int gravity;
                // Gravity along this slope uses 946 and 392. Positions integrate with the average
                // of the old and new velocity, which matches uniform acceleration over the step.
                int accelForward = GameBase.mulFixed(gravity = GameBase.mulFixed(10035, 946), 946);
                int accelSway = -GameBase.mulFixed(gravity, 392);
                if (sideOffset < 0) {
                    accelSway = -accelSway;
                }
                int oldSway = swayVelocity;
                int oldForward = forwardVelocity;
                swayVelocity += GameBase.mulFixed(accelSway, dt);
                forwardVelocity -= GameBase.mulFixed(accelForward, dt);
                sideOffset += GameBase.mulFixed((swayVelocity + oldSway) / 2, dt);
                elevation += GameBase.mulFixed((forwardVelocity + oldForward) / 2, dt);
                // The key with mask 16777216 while descending multiplies both velocities by
                // 1280/1024 (1.25).
                if (forwardVelocity < 0 && !attractMode && KeyHandler.isPressed(16777216)) {
                    swayVelocity = GameBase.mulFixed(1280, swayVelocity);
                    forwardVelocity = GameBase.mulFixed(1280, forwardVelocity);
                }
                // Below about 753 the car is on the lower stretch, and above 2560 it is on the
                // vertical stretch.
                if (elevation < 2560 - GameBase.mulFixed(2560, 723)) {
                    changeState(3);
                    break;
                }
                if (elevation > 2560) {
                    changeState(4);
                }
                break;
            }
            case 3: {
                int gravity;
                int accelForward = GameBase.mulFixed(gravity = GameBase.mulFixed(10035, 392), 392);
                int accelSway = -GameBase.mulFixed(gravity, 946);
                if (sideOffset < 0) {
                    accelSway = -accelSway;
                }
                int oldSway = swayVelocity;
                int oldForward = forwardVelocity;
                swayVelocity += GameBase.mulFixed(accelSway, dt);
                forwardVelocity -= GameBase.mulFixed(accelForward, dt);
                sideOffset += GameBase.mulFixed((swayVelocity + oldSway) / 2, dt);
                elevation += GameBase.mulFixed((forwardVelocity + oldForward) / 2, dt);
                // Below 0 the car is back on flat ground, and above about 753 it is back on the
                // upper slope.
                if (elevation < 0) {
                    changeState(1);
                    break;
                }
                if (elevation > 2560 - GameBase.mulFixed(2560, 723)) {
                    changeState(2);
                }
                break;
            }
            case 4: {
                int oldForward = forwardVelocity;
                // On the vertical stretch only elevation changes, under full g.
                forwardVelocity -= GameBase.mulFixed(10035, dt);
                elevation += GameBase.mulFixed((forwardVelocity + oldForward) / 2, dt);
                if (elevation < 2560) {
                    changeState(2);
                    break;
                }
                if (elevation > 4608) {
                    changeState(7);
                    break;
                }
                // On the positive side, a rising car can start a dodge (state 9) or a jump (state
                // 15). A dodge needs room: trackPosition above 2048 when steering negative, or
                // below trackLength - 2048 when steering positive.
                if (sideOffset > 0) {
                    if (forwardVelocity > 0) {
                        if (!attractMode) {
                            if (canDodge && ((KeyHandler.isPressed(64) || KeyHandler.isHeld(64)) && trackPosition > 2048
                                    || (KeyHandler.isPressed(32) || KeyHandler.isHeld(32)) && trackPosition < trackLength - 2048)) {
                                if (GameBase.randomBelow(2) == 0) {
                                    pendingManeuver = Maneuver.DODGE_A;
                                } else {
                                    pendingManeuver = Maneuver.DODGE_B;
                                }
                                changeState(9);
                                break;
                            }
                            if (canJump && (KeyHandler.isPressed(256) || KeyHandler.isHeld(256))) {
                                pendingManeuver = Maneuver.JUMP_A;
                                changeState(15);
                                break;
                            }
                            if (canJump && (KeyHandler.isPressed(128) || KeyHandler.isHeld(128))) {
                                pendingManeuver = Maneuver.JUMP_B;
                                changeState(15);
                            }
                            break;
                        }
                        // With attractMode set, one random draw of 0 to 5 is made per visit. Draws
                        // 4 and 5, or a disallowed maneuver, mean no trick.
                        if (!trickUsed) {
                            switch (GameBase.randomBelow(6)) {
                                case 0:
                                    if (canDodge) {
                                        pendingManeuver = Maneuver.DODGE_A;
                                        changeState(9);
                                    }
                                    break;
                                case 1:
                                    if (canDodge) {
                                        pendingManeuver = Maneuver.DODGE_B;
                                        changeState(9);
                                    }
                                    break;
                                case 2:
                                    if (canJump) {
                                        pendingManeuver = Maneuver.JUMP_A;
                                        changeState(15);
                                    }
                                    break;
                                case 3:
                                    if (canJump) {
                                        pendingManeuver = Maneuver.JUMP_B;
                                        changeState(15);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            trickUsed = true;
                        }
                    }
                    break;
                }
                // The negative side mirrors the positive side with the C and D variants.
                if (forwardVelocity > 0 && elevation > 2560) {
                    if (!attractMode) {
                        if (canDodge && ((KeyHandler.isPressed(64) || KeyHandler.isHeld(64)) && trackPosition > 2048
                                || (KeyHandler.isPressed(32) || KeyHandler.isHeld(32)) && trackPosition < trackLength - 2048)) {
                            if (GameBase.randomBelow(2) == 0) {
                                pendingManeuver = Maneuver.DODGE_C;
                            } else {
                                pendingManeuver = Maneuver.DODGE_D;
                            }
                            changeState(9);
                            break;
                        }
                        if (canJump && (KeyHandler.isPressed(256) || KeyHandler.isHeld(256))) {
                            pendingManeuver = Maneuver.JUMP_C;
                            changeState(15);
                            break;
                        }
                        if (canJump && (KeyHandler.isPressed(128) || KeyHandler.isHeld(128))) {
                            pendingManeuver = Maneuver.JUMP_D;
                            changeState(15);
                        }
                        break;
                    }
                    if (!trickUsed) {
                        trickUsed = true;
                        switch (GameBase.randomBelow(6)) {
                            case 0:
                                if (canJump) {
                                    pendingManeuver = Maneuver.JUMP_D;
                                    changeState(15);
                                }
                                break;
                            case 1:
                                if (canJump) {
                                    pendingManeuver = Maneuver.JUMP_C;
                                    changeState(15);
                                }
                                break;
                            case 2:
                                if (canDodge) {
                                    pendingManeuver = Maneuver.DODGE_C;
                                    changeState(9);
                                }
                                break;
                            case 3:
                                if (canDodge) {
                                    pendingManeuver = Maneuver.DODGE_D;
                                    changeState(9);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            case 5: {
                carSpriteRight.advance(dt);
                // Start on key mask 16777216 or 128. With attractMode set, the start is immediate.
                if (!attractMode) {
                    if (!KeyHandler.isPressed(16777216) && !KeyHandler.isPressed(128)) {
                        break;
                    }
                    changeState(6);
                    break;
                }
                changeState(6);
                break;
            }
            case 6: {
                // The drop-in sequence plays out, then state 4 lets the car fall from 4608.
                if (carSpriteRight.isFinished()) {
                    changeState(4);
                    break;
                }
                carSpriteRight.advance(dt);
                break;
            }
            case 7: {
                int oldForward = forwardVelocity;
                forwardVelocity -= GameBase.mulFixed(10035, dt);
                elevation += GameBase.mulFixed((forwardVelocity + oldForward) / 2, dt);
                // Time since takeoff, measured from the checkpoint set on entering state 7.
                int elapsed = distance - checkpointDistance;
                if (sideOffset > 0) {
                    carSpriteRight.setSequence(0, false);
                    carSpriteRight.rewind();
                    // Centers the sprite animation in the air window. Example: window 1000,
                    // duration 600 gives margin 200. The first frame shows until 200, the sequence
                    // plays between 200 and 800, and the last frame shows after that.
                    int margin = (targetOffset - carSpriteRight.getDuration()) / 2;
                    if (elapsed < margin) {
                        carSpriteRight.advance(0);
                    } else if (elapsed > targetOffset - margin) {
                        carSpriteRight.seekEnd();
                    } else {
                        carSpriteRight.advance(elapsed - margin);
                    }

                    if (!attractMode) {
                        if (canSlide && KeyHandler.isPressed(256)) {
                            pendingManeuver = Maneuver.SLIDE_A;
                            changeState(8);
                        } else if (canSlide && KeyHandler.isPressed(128)) {
                            pendingManeuver = Maneuver.SLIDE_B;
                            changeState(8);
                        } else if (canBoost && KeyHandler.isPressed(16777216)) {
                            changeState(13);
                        }
                    } else if (elapsed < margin) {
                        switch (GameBase.randomBelow(3)) {
                            case 0:
                                if (canSlide) {
                                    pendingManeuver = Maneuver.SLIDE_A;
                                    changeState(8);
                                }
                                break;
                            case 1:
                                if (canSlide) {
                                    pendingManeuver = Maneuver.SLIDE_B;
                                    changeState(8);
                                }
                                break;
                            case 2:
                                if (canBoost) {
                                    changeState(13);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    carSpriteLeft.setSequence(0, false);
                    carSpriteLeft.rewind();
                    int margin = (targetOffset - carSpriteLeft.getDuration()) / 2;
                    if (elapsed < margin) {
                        carSpriteLeft.advance(0);
                    } else if (elapsed > targetOffset - margin) {
                        carSpriteLeft.seekEnd();
                    } else {
                        carSpriteLeft.advance(elapsed - margin);
                    }

                    if (!attractMode) {
                        // On the negative side, spins are offered only while rising or at the
                        // apex.
                        if (forwardVelocity >= 0) {
                            if (canSlide && KeyHandler.isPressed(256)) {
                                pendingManeuver = Maneuver.SPIN_A;
                                changeState(8);
                            }
                            if (canSlide && KeyHandler.isPressed(128)) {
                                pendingManeuver = Maneuver.SPIN_B;
                                changeState(8);
                            }
                        }
                    } else if (elapsed < margin) {
                        switch (GameBase.randomBelow(4)) {
                            case 0:
                                if (canSlide) {
                                    pendingManeuver = Maneuver.SPIN_A;
                                    changeState(8);
                                }
                                break;
                            case 1:
                                if (canSlide) {
                                    pendingManeuver = Maneuver.SPIN_B;
                                    changeState(8);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Dropping below 4608 ends the air phase and goes back to the vertical stretch.
                if (elevation < 4608) {
                    changeState(4);
                }
                checkJumpEnd();
                break;
            }
            case 8: {
                int step = dt;
                // the standard maneuver runs at half speed
                if (this.pendingManeuver == Maneuver.STANDARD) {
                    step /= 2;
                }
                int oldForward = forwardVelocity;
                forwardVelocity -= GameBase.mulFixed(10035, step);
                elevation += GameBase.mulFixed((forwardVelocity + oldForward) / 2, step);

                // Physics ran on the halved step, while the sprite advances by the full step
                // restored here.
                if (pendingManeuver == Maneuver.STANDARD) {
                    step <<= 1;
                }

                if (sideOffset > 0) {
                    carSpriteRight.advance(step);
                    // The maneuver scores only when its animation finishes. On the negative side,
                    // landing also finishes it.
                    if (carSpriteRight.isFinished()) {
                        applyManeuver(pendingManeuver);
                        changeState(7);
                        break;
                    }
                } else {
                    carSpriteLeft.advance(step);
                    if (carSpriteLeft.isFinished() || elevation < 4608) {
                        applyManeuver(pendingManeuver);
                        changeState(7);
                        break;
                    }
                }

                // Still animating when landing on the positive side means a fall into state 10,
                // and the maneuver is not scored.
                if (elevation < 4608 && sideOffset > 0) {
                    nitro = 0;
                    changeState(10);
                }
                checkJumpEnd();
                break;
            }
            case 9: {
                // First the car is raised to 4608 by fallStep, and only then does the dodge
                // animation start.
                if (!jumpActive && fallStep(dt)) {
                    carSpriteRight.rewind();
                    carSpriteLeft.rewind();
                    if (sideOffset > 0) {
                        carSpriteRight.setSequence(pendingManeuver.getFrame(), true);
                    } else {
                        carSpriteLeft.setSequence(pendingManeuver.getFrame(), true);
                    }

                    jumpActive = true;
                    Sound.play(184549644, false);
                    Hud.hudState.queued = pendingManeuver;

                    // During the dodge, steering is forced to ±2560 in its current direction. A
                    // zero rate counts as negative.
                    if (steerRate > 0) {
                        steerRate = 2560;
                    } else {
                        steerRate = -2560;
                    }
                }

                if (jumpActive) {
                    carSpriteRight.advance(dt);
                    carSpriteLeft.advance(dt);

                    // ends on key press or at a track edge
                    if (!attractMode && (KeyHandler.isPressed(16777216) || KeyHandler.isPressed(128))
                            || trackPosition < 1024 || trackPosition > trackLength - 1024) {
                        jumpActive = false;
                        // Dropping just below 4608 with a small downward speed puts the car back
                        // on the vertical stretch.
                        elevation--;
                        forwardVelocity = -1;
                        Maneuver maneuver = pendingManeuver;
                        stats.counters[1]++;
                        applyManeuver(maneuver, maneuver.getScore());
                        changeState(4);
                    }
                }
                break;
            }
            case 10: {
                steerRate = 0;
                // The fall follows elevation down while sideOffset stays 2048 above it, until the
                // car reaches the ground at sideOffset 2048.
                if (elevation > 0) {
                    elevation += GameBase.mulFixed(forwardVelocity, dt);
                    forwardVelocity -= GameBase.mulFixed(10035, dt);
                    sideOffset = elevation + 2048;
                    carSpriteRight.advance(dt);
                    break;
                }
                steerRate = 0;
                forwardVelocity = 0;
                swayVelocity = 0;
                elevation = 0;
                sideOffset = 2048;
                changeState(12);
                break;
            }
            case 11:
                // update returns early for state 11, so this case is not reached through that
                // path.
                throw new RuntimeException("Should not reach here!");

            case 12: {
                // With attractMode set, only the end of the sequence restarts the run. Otherwise
                // key mask 16777216 can skip it.
                if (attractMode ? carSpriteRight.isFinished() : carSpriteRight.isFinished() || KeyHandler.isPressed(16777216)) {
                    changeState(5);
                }
                carSpriteRight.advance(dt);
                break;
            }
            case 13: {
                int step = dt;
                // Physics runs at half speed while picking, unless attractMode is set.
                if (!attractMode) {
                    step /= 2;
                }
                int oldForward = forwardVelocity;
                forwardVelocity -= GameBase.mulFixed(10035, step);
                elevation += GameBase.mulFixed((forwardVelocity + oldForward) / 2, step);

                if (!attractMode) {
                    if (KeyHandler.isPressed(16777216)) {
                        pendingManeuver = carOptions[selectedCar];
                        changeState(8);
                    } else if (distance - lastSwitchDist > 600) {
                        // cycle through the options
                        lastSwitchDist = distance;
                        if (++selectedCar == carOptions.length) {
                            selectedCar = 0;
                        }
                        Sound.play(184549842, false);
                    }
                } else {
                    // With attractMode set, a random car is picked at once.
                    pendingManeuver = carOptions[GameBase.randomBelow(carOptions.length)];
                    changeState(8);
                }

                if (elevation < 4608) {
                    nitro = 0;
                    changeState(4);
                }
                checkJumpEnd();
                break;
            }
            case 15: {
                if (!flipActive && fallStep(dt)) {
                    carSpriteRight.rewind();
                    carSpriteLeft.rewind();
                    if (sideOffset > 0) {
                        carSpriteRight.setSequence(pendingManeuver.getFrame(), true);
                    } else {
                        carSpriteLeft.setSequence(pendingManeuver.getFrame(), true);
                    }

                    flipActive = true;
                    Hud.hudState.queued = pendingManeuver;
                    Tricks.setActive(true);
                    steerRate = 0;
                    if (!Hints.shown) {
                        if (tutorial) {
                            Popups.showMessage(4, Resources.getText(570360144), false);
                        }
                        Hints.shown = true;
                    }
                }

                if (flipActive) {
                    carSpriteRight.advance(dt);
                    carSpriteLeft.advance(dt);

                    // The flip goes on while Tricks is active. Without attractMode, key 16777216
                    // or 128 ends it early.
                    if (Tricks.isActive() && (attractMode || !KeyHandler.isPressed(16777216) && !KeyHandler.isPressed(128))) {
                        break;
                    }

                    flipActive = false;
                    Tricks.setActive(false);
                    elevation--;
                    forwardVelocity = -1;
                    Maneuver maneuver = pendingManeuver;
                    int trickScore = Tricks.getScore();
                    int height = Tricks.getHeight();
                    int airTime = Tricks.getAirTime();

                    // new best height
                    if (!attractMode && height > Tricks.bestHeight) {
                        if (height > 5000 && !tutorial) {
                            TextUtil.sharedBuffer.setLength(0);
                            // Height is shown as whole units and one decimal, in 1000ths. Example:
                            // 6234 gives "6.2", replacing %0 in the text.
                            TextUtil.sharedBuffer.append(height / 1000).append('.').append(height % 1000 / 100);
                            String str2 = TextUtil.replace(Resources.getText(570360235), "%0", TextUtil.sharedBuffer.toString());
                            TextUtil.sharedBuffer.append(Resources.getText(570360235));
                            Popups.showMessage(18, str2, false);
                        }
                        Tricks.bestHeight = height;
                    }

                    stats.counters[2]++;
                    // A high, long flip (height 8000 or more, air time 921 or more) also counts in
                    // counters[3].
                    if (height >= 8000 && airTime >= 921) {
                        stats.counters[3]++;
                    }
                    applyManeuver(maneuver, trickScore);
                    changeState(4);
                }
                break;
            }
            default:
                break;
        }

        if (state != 11) {
            // keep the car inside the middle half of the screen by scrolling the camera
            int screenX = Camera.screenX(this.trackPosition);
            int quarter = GameMain.bufferWidth / 4;
            if (screenX < quarter) {
                Camera.height -= (quarter - screenX) * 27;
            } else if (screenX > quarter * 3) {
                Camera.height += (screenX - quarter * 3) * 27;
            }
            int i11;
            // Then the track edges are kept from leaving a gap of more than lookAhead pixels at
            // either screen side.
            if ((i11 = Camera.screenX(0) - Camera.lookAhead) > 0) {
                Camera.height += i11 * 27;
            } else {
                int i12;
                if ((i12 = Camera.screenX(Camera.depth) + Camera.lookAhead) < GameMain.bufferWidth) {
                    Camera.height -= (GameMain.bufferWidth - i12) * 27;
                }
            }

            Camera.setTilt(sideOffset, elevation);
            this.carScreenX = Camera.screenX(this.trackPosition);
            carScreenY = Camera.sampleAt(sideOffset, elevation);

            // Java's % keeps the sign of a negative dividend. After the first frames this value
            // settles between -2·tileWidth·27 and -tileWidth·27, and paint's skip loop moves the
            // tile start forward.
            horizonOffset += GameBase.mulFixed(carSpeedLimit, dt);
            horizonOffset %= tileWidth * 27;
            horizonOffset -= tileWidth * 27;

            Tricks.update(dt);
            int bonus;
            if ((bonus = Tricks.getBonus()) > 0) {
                nitro += bonus;
            }

            // total energy of the car
            int energy;
            // On the negative side in the air, the stored real speed is used and the height is
            // fixed at 2560 + 2048 = 4608.
            if (sideOffset < 0 && (state == 7 || state == 8)) {
                energy = GameBase.mulFixed(savedForward, savedForward) / 2 + GameBase.mulFixed(10035, nitro + 2560 + 2048);
            } else {
                energy = (GameBase.mulFixed(swayVelocity, swayVelocity) + GameBase.mulFixed(forwardVelocity, forwardVelocity)) / 2
                        + GameBase.mulFixed(10035, nitro + elevation);
            }
            int i16;
            // 5427 units of height are taken off before comparing, and the result is floored at
            // zero.
            if ((i16 = energy - GameBase.mulFixed(10035, 5427)) < 0) {
                i16 = 0;
            }

            if (!boostTriggered && i16 > nearThreshold) {
                nitro = nitro;
                boostTriggered = true;
            }

            // Gauge fill is the clamped energy divided by nearThreshold.
            speedRatio = GameBase.divFixed(i16, nearThreshold);
            if (speedRatio > 1024) {
                speedRatio = 1024;
            }

            // At low energy, with attractMode set, every maneuver is allowed except boost. The
            // tutorial uses the Hints flags, and otherwise everything is allowed. At high energy
            // only slide and boost remain, and the tutorial still follows Hints for those.
            if (i16 <= midThreshold) {
                if (attractMode) {
                    canJump = true;
                    canDodge = true;
                    canSlide = true;
                    canBoost = false;
                } else if (tutorial) {
                    canJump = Hints.canJump;
                    canDodge = Hints.canDodge;
                    canSlide = Hints.canSlide;
                    canBoost = Hints.canBoost;
                } else {
                    canJump = true;
                    canDodge = true;
                    canSlide = true;
                    canBoost = true;
                }
            } else if (!attractMode && tutorial) {
                canJump = false;
                canDodge = false;
                canSlide = Hints.canSlide;
                canBoost = Hints.canBoost;
            } else {
                canJump = false;
                canDodge = false;
                canSlide = true;
                canBoost = true;
            }

            wheelSprite.advance(dt);
            Effects.update(dt);
            roadLayer.advance(dt);
            foregroundLayer.advance(dt);
        }

        // Scene is updated with the car position even in state 11.
        Scene.update(dt, sideOffset, elevation, trackPosition);

        if (attractMode) {
            syncHud(dt);
        }

        // Free ride ends on the third entry into state 12, once: totals[1] stays at 3 after it.
        if (freeRide && !rideEnded && this.stats.totals[1] == 3) {
            rideEnded = true;
            Effects.finish();
            ProgressStore.mergeStats(Effects.getScore(), this.stats.counters[6], Tricks.bestHeight);
            Popups.showMessage(16, Resources.getText(570360134), true);
        }

        // Score and elapsed time are copied into stats just before each evaluation.
        if (this.challenge != null) {
            this.stats.counters[0] = Effects.getScore() + Effects.getBonus();
            this.stats.totals[0] = this.distance;
            this.rewardCode = this.challenge.evaluate(this.stats);
            if (this.rewardCode != 0) {
                Effects.finish();
                // Only result codes 1 and 2 are written to the progress grid. Any nonzero code
                // still finishes Effects and merges stats.
                if (this.rewardCode == 2 || this.rewardCode == 1) {
                    ProgressStore.setCell(RacingCanvas.mode, RacingCanvas.stage, (byte) this.rewardCode);
                }
                // With attractMode set, 0 is stored in place of the maneuver count.
                ProgressStore.mergeStats(0, RacingCanvas.attractMode ? 0 : this.stats.counters[6], Tricks.bestHeight);
                ProgressStore.loadResult = 103;
            }
        }

        Thread.yield();
    }

    /**
     * Has an effect only when attractMode is set. It anchors the HUD to the car's screen position
     * and advances it, and is called from both the state 11 path and the end of update.
     */
    private void syncHud(int i) {
        if (attractMode) {
            Hud.hudState.anchorX = this.carScreenX;
            Hud.hudState.anchorY = carScreenY;
            Hud.update(i);
        }
    }

    /**
     * Runs after the state 7, 8 and 13 steps. Rising above 28672 on the positive side opens the
     * Menu state.
     */
    private void checkJumpEnd() {
        if (sideOffset > 0 && elevation > 28672) {
            changeState(11);
        }
    }

    /**
     * Raises the car toward 4608, keeping upward speed at least 2000. Returns true on the tick it
     * reaches 4608, turning leftover v²/2 divided by g (10035), a height, into nitro.
     */
    private boolean fallStep(int i) {
        boolean landed = false;
        if (this.elevation < 4608) {
            // Position moves before the speed drops. When the speed reaches zero it is reset to
            // 2000, so the rise cannot stall below 4608.
            this.elevation += GameBase.mulFixed(this.forwardVelocity, i);
            this.forwardVelocity -= GameBase.mulFixed(10035, i);
            if (this.forwardVelocity <= 0) {
                this.forwardVelocity = 2000;
            }
        } else {
            this.elevation = 4608;
            // Example on the 1024 scale: an upward speed of 2000 gives 3906 / 2 = 1953, and
            // divided by g that is about 199 nitro.
            this.nitro = this.nitro + (GameBase.divFixed(GameBase.mulFixed(this.forwardVelocity, this.forwardVelocity) / 2, 10035));
            forwardVelocity = 0;
            landed = true;
        }

        return landed;
    }

    /**
     * Draws back to front: sky, foreground, road, ground fill, track image, obstacles, Scene,
     * effects, car and backdrop, top tiles, then the HUD. The marker bonus is also scored here, so
     * it depends on paint being called.
     */
    final void paint(Graphics graphics) {
        if (attractMode) {
            Overlay.draw(graphics, 0);
        }

        Thread.yield();

        if (attractMode && Hud.isShowing()) {
            Hud.paintMid(graphics);
            Hud.paintTop(graphics);
        }

        if (attractMode) {
            Hud.paint(graphics);
        }

        if (state != 11) {
            // sky layer
            int a1 = Camera.position();
            // The sky moves with elevation. At 28672 its bottom edge is at horizonHeight, and at 0
            // it rises by about 204/1024 of horizonHeight.
            int i = GameBase.mulFixed(204, elevation - 28672) * horizonHeight / 28672;
            int i2 = i + horizonHeight;
            // The sky image is clamped so its edges never come inside the buffer.
            if (a1 > 0) {
                a1 = 0;
            }
            if (a1 + horizonWidth < GameMain.bufferWidth) {
                a1 = GameMain.bufferWidth - horizonWidth;
            }

            horizonLayer.setIndex(0);
            horizonLayer.draw(graphics, a1, i2);

            graphics.setColor(3, 150, 252);
            graphics.fillRect(0, i2, 240, 180);

            // foreground with parallax
            int position = Camera.position();
            // Uses the horizonY offset from startGame, so this is the bottom of the buffer in the
            // start pose.
            int groundY = Camera.sampleAt(15360, 0) + horizonY;
            int i3;
            // Parallax: the camera position is scaled by horizonScale and clamped like the sky.
            if ((i3 = position * horizonScale >> 10) > 0) {
                i3 = 0;
            }
            if (i3 + foregroundWidth < GameMain.bufferWidth) {
                i3 = GameMain.bufferWidth - foregroundWidth;
            }
            foregroundLayer.draw(graphics, i3, groundY);

            boolean roadDone;
            if (!(roadDone = roadLayer.isFinished())) {
                roadLayer.draw(graphics, i3, groundY);
            }

            int markerX = i3 + 120;
            int markerY = groundY - 275;
            int dx = markerX - carScreenX;
            int dy = markerY - (carScreenY - 37);

            Hud.hudState.arrowVisible = roadDone;
            Hud.hudState.markerX = markerX;
            Hud.hudState.markerY = markerY;

            // the car passing the marker scores a bonus
            if (roadDone && sideOffset > 0 && dx * dx + dy * dy < 1225) {
                roadLayer.rewind();
                int bonus = 25;
                if (state == 8) {
                    bonus = 50;
                }
                Sound.play(184549748, false);
                Effects.spawnAt(bonus, 0, markerX, markerY);
                stats.counters[7]++;
            }

            if (mode == 2) {
                graphics.setColor(13056);
            } else {
                graphics.setColor(0);
            }
            graphics.fillRect(0, groundY, GameMain.bufferWidth, GameMain.bufferHeight);

            Thread.yield();
            horizonLayer.setIndex(4);
            horizonLayer.draw(graphics, Camera.position(), Camera.sampleAt(6656, 4608));

            Thread.yield();
            for (int i10 = 0; i10 < 8; i10++) {
                if (obstacles[i10].sprite != null) {
                    Obstacle obstacle = obstacles[i10];
                    int obstacleX = Camera.screenX(obstacle.trackPos);
                    int obstacleY = Camera.sampleAt(obstacle.offsetX, obstacle.elevation);
                    switch (obstacle.mode) {
                        case 0:
                        case 1:
                            obstacle.sprite.setFlip(obstacle.speed >= 0 ? 0 : 2);
                            obstacle.sprite.draw(graphics, obstacleX, obstacleY);
                            break;
                        default:
                            break;
                    }
                }
            }

            Scene.paint(graphics);

            Thread.yield();
            if (showHud) {
                Effects.paint(graphics);
            }

            // For the C and D dodges at exactly 4608, the backdrop is drawn first so the car
            // appears in front of it.
            if (state == 9 && (pendingManeuver == Maneuver.DODGE_C || pendingManeuver == Maneuver.DODGE_D) && elevation == 4608) {
                paintBackdrop(graphics);
                paintCar(graphics);
            } else {
                paintCar(graphics);
                paintBackdrop(graphics);
            }

            Thread.yield();
            // repeating top tiles
            int topp = GameBase.mulFixed(512, 28672);
            int tileY;
            // The tiles appear once elevation reaches 28672 - 14336 = 14336. Example: at 21504
            // they start half a tile above the top edge.
            if ((tileY = (elevation - 28672) * tileHeight / topp) + tileHeight >= 0) {
                int tileX = horizonOffset / 27;
                horizonLayer.setIndex(5);
                // Moves the start forward whole tiles until it is within one tile of the left
                // edge. The do loop then covers the width.
                for (; tileX + tileWidth < 0; tileX += tileWidth) {
                }
                do {
                    horizonLayer.draw(graphics, tileX, tileY);
                } while ((tileX += tileWidth) < GameMain.bufferWidth);
            }

            Thread.yield();

            if (!attractMode) {
                if (state == 13) {
                    // Example: a 240-wide buffer gives 48-pixel slots. The selected car is drawn
                    // at 48, and the following options at 96, 144, 192 and 240, stopping once x
                    // reaches 264.
                    int rowY = 3 * GameMain.bufferHeight / 5;
                    int slotWidth = GameMain.bufferWidth / 5;

                    menuSprite.setSequence(carOptionX[selectedCar], false);
                    menuSprite.draw(graphics, slotWidth, rowY);

                    String label = carOptions[selectedCar].getLabel();
                    int labelX = Math.max(0, slotWidth - MenuFlow.titleFont.stringWidth(label) / 2);
                    MenuFlow.titleFont.drawString(graphics, label, labelX, rowY, 20);

                    int titleY = rowY + MenuFlow.titleFont.getHeight();
                    int titleX = Math.max(0, slotWidth - MenuFlow.titleFont.stringWidth(Labels.boostLabel) / 2);
                    MenuFlow.titleFont.drawString(graphics, Labels.boostLabel, titleX, titleY, 20);

                    // the following options in a row
                    int optionX = slotWidth << 1;
                    int option = selectedCar + 1;
                    do {
                        option %= carOptions.length;
                        menuSprite.setSequence(carOptionOrder[option], false);
                        menuSprite.draw(graphics, optionX, rowY);
                        optionX += slotWidth;
                        option++;
                    } while (optionX < GameMain.bufferWidth + slotWidth / 2);
                }

                int uiX = GameMain.bufferWidth;
                if (showHud) {
                    TextUtil.sharedBuffer.setLength(0);
                    TextUtil.sharedBuffer.append(Labels.scoreLabel).append(':').append(' ').append(Effects.getScore());
                    // Anchor 24 equals Graphics.TOP | Graphics.RIGHT, so the text is right-aligned
                    // at the buffer's right edge.
                    TextUtil.drawText(TextUtil.sharedBuffer, graphics, MenuFlow.titleFont, uiX, 0, 24);
                }

                if (comboMultiplier > 1 && showHud) {
                    TextUtil.sharedBuffer.setLength(0);
                    TextUtil.sharedBuffer.append('x').append(comboMultiplier);
                    TextUtil.drawText(TextUtil.sharedBuffer, graphics, MenuFlow.titleFont, uiX, MenuFlow.titleFont.getHeight() << 1, 24);
                }

                if (pendingManeuver != null) {
                    MenuFlow.titleFont.drawString(graphics, pendingManeuver.getLabel(), carScreenX, carScreenY, 17);
                }

                // remaining time when limited, else elapsed time
                int shownTime;
                // Example: with a limit of 90000 and distance 30000, 60000 is shown. The value
                // never goes below 0.
                if (hasTarget) {
                    if ((shownTime = targetDistance - distance) < 0) {
                        shownTime = 0;
                    }
                } else {
                    shownTime = distance;
                }
                TextUtil.drawTime(shownTime, graphics, MenuFlow.titleFont, uiX - MenuFlow.titleFont.stringWidth("00.00.0"), MenuFlow.titleFont.getHeight(), 20);

                // Each goal line is drawn only while the count has not passed its target. All of
                // them share the top-right position of the score line.
                if (showGoalA && stats.counters[6] <= challenge.targets.counters[6]) {
                    TextUtil.sharedBuffer.setLength(0);
                    TextUtil.sharedBuffer.append(stats.counters[6]).append(' ').append(Labels.ofLabel).append(' ').append(challenge.targets.counters[6]);
                    TextUtil.drawText(TextUtil.sharedBuffer, graphics, MenuFlow.titleFont, uiX, 0, 24);
                }
                if (showGoalB && stats.counters[11] <= challenge.targets.counters[11]) {
                    TextUtil.sharedBuffer.setLength(0);
                    TextUtil.sharedBuffer.append(stats.counters[11]).append(' ').append(Labels.ofLabel).append(' ').append(challenge.targets.counters[11]);
                    TextUtil.drawText(TextUtil.sharedBuffer, graphics, MenuFlow.titleFont, uiX, 0, 24);
                }
                if (showGoalC) {
                    TextUtil.sharedBuffer.setLength(0);
                    TextUtil.sharedBuffer.append(stats.counters[9]).append(' ').append(Labels.ofLabel).append(' ').append(challenge.targets.counters[9]);
                    TextUtil.drawText(TextUtil.sharedBuffer, graphics, MenuFlow.titleFont, uiX, 0, 24);
                }

                Thread.yield();

                // speed gauge
                int gaugeY = (GameMain.bufferHeight + gaugeHeight) / 2;
                int centerX = GameMain.bufferWidth;
                if (speedRatio < 1024) {
                    // Example: speedRatio 512 with a gauge 80 high fills 40 pixels. The clip shows
                    // only that much of the filled frame, and the green line marks the
                    // midThreshold fraction, 204/1024.
                    int fill = speedRatio * gaugeHeight / 1024;
                    wheelSprite.setSequence(0, true);
                    wheelSprite.draw(graphics, centerX, gaugeY);
                    graphics.setClip(centerX - gaugeWidth, gaugeY - fill, gaugeWidth, fill);
                    wheelSprite.setSequence(1, true);
                    wheelSprite.draw(graphics, centerX, gaugeY);
                    Overlay.finish(graphics);
                    int markY = gaugeY - 204 * gaugeHeight / 1024;
                    graphics.setColor(65280);
                    graphics.drawLine(centerX - gaugeWidth / 2, markY, centerX, markY);
                } else {
                    wheelSprite.setSequence(1, true);
                    wheelSprite.draw(graphics, centerX, gaugeY);
                }

                Thread.yield();
                if (Tricks.isShown()) {
                    Tricks.draw(graphics, carScreenX, carScreenY, sideOffset > 0);
                }
            }

            if (assistEnabled) {
                CrowdTeaser.draw(graphics);
            }
        } else {
            // In state 11 only the Menu is drawn, in place of the whole scene.
            Menu.paint(graphics);
        }

        if (RacingCanvas.attractMode) {
            if (Hud.isShowing()) {
                Hud.paintBack(graphics);
                Overlay.finish(graphics);
                Hud.paintExtra(graphics);
            } else {
                Hud.paintFront(graphics);
            }
            Thread.yield();
        }

        Thread.yield();
        Overlay.paint(graphics);
        Popups.paint(graphics);
    }

    /**
     * Draws image 3 at the camera sample for (-6656, 4608), the negative-side counterpart of the
     * track image at (6656, 4608).
     */
    private void paintBackdrop(Graphics g) {
        int screenPos = Camera.position();
        int screenY = Camera.sampleAt(-6656, 4608);
        horizonLayer.setIndex(3);
        horizonLayer.draw(g, screenPos, screenY);
    }

    /**
     * Draws whichever sprite matches the side of sideOffset, offset 5 pixels up and to the left of
     * the car's screen point.
     */
    private void paintCar(Graphics g) {
        if (sideOffset > 0) {
            carSpriteRight.draw(g, carScreenX - 5, carScreenY - 5);
            return;
        }
        carSpriteLeft.draw(g, carScreenX - 5, carScreenY - 5);
    }
}
