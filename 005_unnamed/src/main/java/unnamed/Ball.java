/*
 * Simulates the one ball of a play as static state: a position and velocity stepped once per tick
 * under gravity, a mode value that decides how each tick treats the ball, and two sprites whose
 * frame and shadow position follow that state. The launch methods (aimAt, selectTarget,
 * approachTarget, throwAt, kickFieldGoal, kickBall, aimHeader) place the ball at a player, compute
 * a per-tick velocity toward an aim point over a number of steps, and switch the mode. update then
 * moves the ball through moveBall and looks for a catch, while chase, finishPlay, passToPlayer,
 * kickToPlayer and randomKick settle who ends up with it. initGame has to run before the other
 * methods, because they dereference the vectors and sprites it creates, and release drops them
 * again. Outcomes go to PlayState through setResult and its shared fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Ball {
    /**
     * Ticks left in the mode 8 flight. approachTarget sets it and update counts it down, finishing
     * the catch when it reaches zero.
     */
    public static int steps;
    /**
     * Set from the passer's catch range in aimAt. getPower reports it only while mode is 2, and a
     * reset puts it back to 256.
     */
    public static int power;
    /**
     * Holds GameFlow's tick count from the moment finishPlay hands the ball to a player.
     */
    public static int resultCode;
    /**
     * Each non-zero value picks a branch in update and moveBall. Zero means a player holds the
     * ball and both sprites are hidden, and 512 is the resting state that resets use.
     */
    public static int mode;
    public static Image[] frames;
    public static GameSprite sprite;
    public static GameSprite shadowSprite;
    /**
     * The vector the ball sprite's motion points at, so writing a coordinate here moves the sprite
     * with no copy step.
     */
    public static Vector3 cameraBase;
    /**
     * After a reset this is the same object as cameraBase, so every position write in this class
     * also moves the sprite.
     */
    public static Vector3 cameraPos;
    /**
     * Units added per tick. The y part loses 18 per tick in moveBall.
     */
    public static Vector3 velocity;
    /**
     * Landing point of the current kick or pass. updateCamera and the HUD widgets read it.
     */
    public static int targetX;
    public static int targetZ;
    /**
     * Countdown that moveBall decreases every tick. While it is non-zero, update skips its pickup
     * search and chase skips its catch logic.
     */
    public static int timer;
    /**
     * Index into PlayState.players of the intended receiver, or -1 when there is none.
     */
    public static int targetIndex;
    /**
     * One-shot flag in chase. It is set the first time the ball comes within 1440 units of the
     * receiver and cleared at each aimAt launch.
     */
    public static boolean spotted;
    public static int delay;
    public static int followTimer;
    /**
     * One-element out parameter that findNearest fills with the squared distance of the player it
     * returns.
     */
    public static int[] resultBuf = new int[1];

    /**
     * Puts the ball back to mode 512 with both sprites hidden and every counter zeroed, reusing
     * the vectors initGame created. It writes mode directly, so visibility is set by hand instead
     * of through setMode.
     */
    public static final boolean resetState() {
        shadowSprite.visible = false;
        sprite.visible = false;
        mode = 512;
        targetIndex = -1;
        power = 256;
        spotted = false;
        targetZ = 0;
        targetX = 0;
        resultCode = 0;
        steps = 0;
        followTimer = 0;
        delay = 0;
        timer = 0;
        // Points cameraPos back at cameraBase, so later position writes reach the vector the
        // sprite draws from, even if cameraPos was aliased elsewhere before.
        cameraPos = cameraBase;
        cameraBase.z = 0;
        cameraBase.y = 0;
        cameraBase.x = 0;
        velocity.z = 0;
        velocity.y = 0;
        velocity.x = 0;
        return true;
    }

    /**
     * Builds the vectors and both sprites, then leaves the ball in the same zeroed mode 512 state
     * that resetState produces. It must run once before anything else touches the ball.
     */
    public static final boolean initGame() {
        Ball.cameraBase = new Vector3();
        Ball.velocity = new Vector3();
        frames = new Image[3];
        // The three reusable images are the variants that update picks with imageIndex. Passes
        // with lower power use the later images.
        frames[0] = GameLoop.reusableImages[7];
        frames[1] = GameLoop.reusableImages[8];
        frames[2] = GameLoop.reusableImages[9];
        sprite = new GameSprite(frames[0], null, null, null, null);
        // The sprite shares cameraBase as its motion, which is why resetState only has to zero
        // that vector to move the sprite.
        sprite.motion = cameraBase;
        // An 8 by 8 cell at x 0. update slides it along by frame times 8 to pick a spin frame.
        sprite.localBounds.set(0, 0, 8, 8);
        sprite.offset.add(4, 4, true);
        shadowSprite = new GameSprite(frames[0], null, null, null, null);
        // The shadow uses the cell at x 32, which lies past the four spin cells at 0, 8, 16 and
        // 24.
        shadowSprite.localBounds.set(32, 0, 8, 8);
        shadowSprite.offset.add(4, 4, true);
        shadowSprite.drawFirst = true;
        shadowSprite.visible = false;
        sprite.visible = false;
        mode = 512;
        targetIndex = -1;
        power = 256;
        spotted = false;
        targetZ = 0;
        targetX = 0;
        resultCode = 0;
        steps = 0;
        followTimer = 0;
        delay = 0;
        timer = 0;
        cameraPos = cameraBase;
        cameraBase.z = 0;
        cameraBase.y = 0;
        cameraBase.x = 0;
        velocity.z = 0;
        velocity.y = 0;
        velocity.x = 0;
        return true;
    }

    /**
     * Drops every object reference. initGame must be called again before any other method, or they
     * will throw on the null vectors and sprites.
     */
    public static final void release() {
        frames = null;
        sprite = null;
        shadowSprite = null;
        cameraBase = null;
        cameraPos = null;
        velocity = null;
    }

    /**
     * Advances the ball one tick, but only while no play is in progress and playStage is 0.
     * Setting playStage to 40, as throwAt and passToPlayer do, freezes it. Each mode moves the
     * ball and checks for its own kind of catch, then the sprite frame and the shadow are
     * refreshed. Modes not listed, including 0, return before the sprite is touched.
     */
    public static final void update() {
        if (!PlayState.playInProgress && PlayState.playStage == 0) {
            PlayerUnit player;
            switch (mode) {
                case 1:
                case 64:
                case 128:
                    moveBall();
                    // Loose and kicked balls can only be picked up once the timer has run out and
                    // PlayState reports idle.
                    if (timer != 0 || !PlayState.isIdle()) {
                        break;
                    }

                    int nearestDist = 0;
                    int nearest = -1;

                    // pick the closest free player the loose ball can be grabbed by
                    for (int index = 0; index < 22; ++index) {
                        // A candidate must be free (controlMode 0) and within 288 units across the
                        // ground, since 82944 is 288 squared. The ball must be no more than 864
                        // above the candidate, and canAct must hold. The strict less-than keeps
                        // the lower index on a tie.
                        PlayerUnit candidate = PlayState.players[index];
                        if (candidate.controlMode == 0) {
                            int dist = GameLoop.distanceSquared(cameraPos.x, cameraPos.z, candidate.position.x, candidate.position.z);
                            if (dist <= 82944 && (dist < nearestDist || nearest == -1) && cameraPos.y <= candidate.position.y + 864 && candidate.canAct()) {
                                nearest = index;
                                nearestDist = dist;
                            }
                        }
                    }

                    if (nearest == -1) {
                        break;
                    }

                    player = PlayState.players[nearest];
                    // With no flags counted and a carrier already set, a pickup by the team in
                    // possession ends the play with result 3 at the ball's spot and parks the ball
                    // in mode 512.
                    if (PlayState.flagCount == 0 && PlayState.ballCarrierIndex != -1 && player.sideIndex == PlayState.possessionTeam) {
                        setMode(512);
                        PlayState.setResult(3, cameraPos.x, cameraPos.z);
                        break;
                    }

                    // When GameState.mode is 2, a pickup by the side without possession also ends
                    // the play with result 3.
                    if (GameState.mode == 2 && player.sideIndex != PlayState.possessionTeam) {
                        setMode(512);
                        PlayState.setResult(3, cameraPos.x, cameraPos.z);
                        break;
                    }

                    // While a blocking target is set, the grabber becomes the kicker, and its z is
                    // stored as penaltyTeam. A grabber on the computer's side also sets hasBall.
                    if (PlayState.blockingTarget != -1) {
                        PlayState.kickerIndex = nearest;
                        PlayState.penaltyTeam = player.position.z;
                        if (player.sideIndex != GameState.userSide) {
                            PlayState.hasBall = true;
                        }
                    }

                    if (PlayState.penaltyPhase == 1 || PlayState.ballCarrierIndex != -1) {
                        PlayState.penaltyDown = player.position.z;
                        PlayState.hasBall = true;
                    }

                    finishPlay(player);
                    break;
                case 2:
                    moveBall();
                    chase();
                    break;
                case 4:
                    moveBall();
                    // Mode 4 has a fixed receiver from selectTarget, and the catch happens once
                    // the ball is within 288 units of it.
                    player = PlayState.players[targetIndex];
                    if (GameLoop.distanceSquared(cameraPos.x, cameraPos.z, player.position.x, player.position.z) > 82944) {
                        break;
                    }

                    finishPlay(player);
                    break;
                case 8:
                    // Mode 8 homes onto the receiver instead of flying freely, and currentPlayer
                    // returns that receiver for this mode.
                    if ((player = currentPlayer()) == null) {
                        break;
                    }

                    // Each tick covers 1/steps of the gap that remains, so the ball reaches the
                    // receiver exactly when steps hits 0. For example, a 600 gap with steps 3
                    // moves 200, then 400/2, then 200/1.
                    int deltaX = player.position.x - cameraPos.x;
                    int deltaZ = player.position.z - cameraPos.z;
                    // Height uses the same half-gravity step as moveBall: add velocity.y minus 9,
                    // then take 18 off the velocity.
                    cameraPos.y += velocity.y - 9;
                    velocity.y -= 18;
                    cameraPos.x += deltaX / steps;
                    cameraPos.z += deltaZ / steps;
                    --steps;
                    if (steps == 0) {
                        finishPlay(PlayState.players[targetIndex]);
                    }
                    break;
                case 16:
                    moveBall();
                    break;
                case 32:
                    // Mode 32 waits until the ball is within 288 units of player (userSide xor 1)
                    // times 11, the first slot of the team opposite the user, and then launches
                    // the header from there.
                    player = PlayState.players[(GameState.userSide ^ 1) * 11];
                    if (GameLoop.distanceSquared(cameraPos.x, cameraPos.z, player.position.x, player.position.z) > 82944) {
                        break;
                    }

                    aimHeader(player);
                    break;
                case 256:
                case 512:
                    moveBall();
                    break;
                default:
                    return;
            }

            int frame = 0;
            int imageIndex = 0;
            // Squared components let the frame choice compare directions without a square root.
            int speedX2 = velocity.x * velocity.x;
            int speedY2 = velocity.y * velocity.y;
            int speedZ2 = velocity.z * velocity.z;
            if (mode == 2) {
                // Only passes change the image: power up to 77 uses image 2, 78 to 204 uses image
                // 1, and anything higher keeps image 0. For example, power 150 gives image 1.
                if (power <= 77) {
                    imageIndex = 2;
                } else if (power <= 204) {
                    imageIndex = 1;
                }
            }

            // choose the spin frame from the direction of flight
            if (mode == 32) {
                // Mode 32 always shows frame 1 of the first image.
                imageIndex = 0;
                frame = 1;
            } else if (mode != 16 && mode != 512 && (mode != 2 || power > 77)) {
                // Frame 1 when the flight is mostly along z, that is when vz squared is at least
                // 16 times vx squared, or at least four times vx in size.
                if (speedZ2 >= 16 * speedX2) {
                    frame = 1;
                } else if (velocity.z > 0 && speedZ2 * 3 > speedX2) {
                    frame = velocity.x > 0 ? 0 : 2;
                } else if (speedY2 < 5184) {
                    frame = 3;
                } else if (velocity.x > 0) {
                    frame = velocity.y > 0 ? 2 : 0;
                } else {
                    frame = velocity.y > 0 ? 0 : 2;
                }
            } else if (velocity.x != 0 || velocity.y != 0 || velocity.z != 0) {
                // Modes 16 and 512 and weak passes (power 77 or less) show a random frame while
                // moving, and frame 0 when still.
                frame = PlayState.randomRange(0, 3);
            }

            sprite.image = frames[imageIndex];
            // The frames sit side by side 8 pixels apart, so frame 2 uses the cell at x 16.
            sprite.localBounds.moveTo(frame * 8, 0, true);
            // The shadow follows the ball's ground position at height 0.
            shadowSprite.motion.x = cameraPos.x;
            shadowSprite.motion.y = 0;
            shadowSprite.motion.z = cameraPos.z;
        }
    }

    /**
     * Launches a pass from one player to another, led so it meets the receiver's predicted spot.
     * Indices of 22 or more are ignored. The ball starts 480 above the passer, and the flight uses
     * about 384 units per tick.
     */
    public static final void aimAt(int fromIndex, int toIndex) {
        if (fromIndex < 22 && toIndex < 22) {
            PlayerUnit passer = PlayState.players[fromIndex];
            PlayerUnit receiver = PlayState.players[toIndex];
            cameraPos.x = passer.position.x;
            cameraPos.y = passer.position.y + 480;
            cameraPos.z = passer.position.z;
            PlayState.primaryPlayer = toIndex;
            // power comes from the passer here, and getPower exposes it while the pass is in
            // flight.
            power = passer.computeCatchRange();
            receiver.lastChoice = receiver.computeThreat();
            int directDist = GameLoop.sqrt(GameLoop.distanceSquared(passer.position.x, passer.position.z, receiver.position.x, receiver.position.z));
            // The first estimate of flight ticks comes from the straight distance, for example
            // 3840 units giving 10 ticks.
            int leadSteps = directDist / 384;
            int facing = receiver.getFacingFrame();
            // The receiver's velocity is scaled by its facing frame over 256, giving the lead per
            // tick.
            int leadX = receiver.velocity.x * facing >> 8;
            int leadZ = receiver.velocity.z * facing >> 8;
            // lead the receiver by where he will be when the ball arrives
            int leadDist = GameLoop.sqrt(GameLoop.distanceSquared(passer.position.x, passer.position.z, receiver.position.x + leadSteps * leadX, receiver.position.z + leadSteps * leadZ));
            // The second estimate uses the distance to the led spot, and the flight is never
            // shorter than 1 tick.
            int flightSteps = leadDist < 384 ? 1 : leadDist / 384;

            int aimX = receiver.position.x + flightSteps * leadX;
            int aimZ = receiver.position.z + flightSteps * leadZ;
            // If the led point is past either sideline at 7680, the lead is mirrored to the other
            // side of the receiver.
            if (aimX > 7680) {
                aimX = receiver.position.x - flightSteps * leadX;
            } else if (aimX < -7680) {
                aimX = receiver.position.x - flightSteps * leadX;
            }

            // An aim point past the far end at -17280 is rebuilt from -17280 minus the lead.
            if (aimZ < -17280) {
                aimZ = -17280 - flightSteps * leadZ;
            }

            // Passes longer than the passer's speed rating have their aim coordinates scaled by
            // rating over distance. The tick count is then recomputed from the new point, with at
            // least 1.
            if (leadDist > passer.getSpeedRating()) {
                aimX = aimX * passer.getSpeedRating() / leadDist;
                aimZ = aimZ * passer.getSpeedRating() / leadDist;
                flightSteps = Math.max(1, GameLoop.sqrt(GameLoop.distanceSquared(passer.position.x, passer.position.z, aimX, aimZ)) / 384);
            }

            targetX = aimX;
            targetZ = aimZ;
            velocity.x = (aimX - cameraPos.x) / flightSteps;
            // By moveBall's rule, n ticks change the height by n times vy minus 9 n squared. This
            // vy adds 480/n plus 9 times n. For example, n 4 gives vy 156.
            velocity.y = 480 / flightSteps - -18 * (flightSteps / 2);
            velocity.z = (aimZ - cameraPos.z) / flightSteps;
            // Catch checks in chase wait until half the flight has passed.
            timer = flightSteps >> 1;
            spotted = false;
            delay = 0;
            followTimer = 0;
            HudController.showHudWidget(aimX, aimZ, receiver.rateCatchDifficulty());
            setMode(2);
            targetIndex = toIndex;
        }
    }

    /**
     * Sends the ball along +z at a fixed 156 per tick from ground level toward a given player, in
     * mode 4.
     */
    public static final void selectTarget(int index) {
        PlayerUnit target = PlayState.players[index];
        setMode(4);
        targetIndex = index;
        int deltaZ;
        // scaled is the flight time in ticks with 8 fractional bits. A deltaZ of 1560 gives 2560,
        // which is 10 ticks.
        int scaled = (deltaZ = target.position.z - cameraPos.z) * 256 / 156;
        cameraPos.y = 0;
        velocity.x = 0;
        // In 8.8 fixed point this is 384/t + 9t for t ticks. With scaled 2560 it gives (9830 +
        // 23040) >> 8 = 128.
        velocity.y = 25165824 / scaled - (-18 * scaled >> 1) >> 8;
        velocity.z = 156;
    }

    /**
     * Starts a homing toss in mode 8, but only while PlayState is idle. Selection is cleared
     * first, and the active player is cleared too when the user is side 0.
     */
    public static final void approachTarget(int fromIndex, int toIndex) {
        if (PlayState.isIdle()) {
            PlayState.setSelectedPlayer(-1);
            if (GameState.userSide == 0) {
                PlayState.setActivePlayer(-1);
            }

            setMode(8);
            targetIndex = toIndex;
            PlayerUnit from = PlayState.players[fromIndex];
            PlayerUnit to = PlayState.players[toIndex];
            cameraPos.x = from.position.x;
            cameraPos.y = from.position.y + 384;
            cameraPos.z = from.position.z;
            // Two estimates at 294 units per tick, the second aimed at where the receiver's
            // unscaled velocity will carry it.
            int leadSteps = GameLoop.sqrt(GameLoop.distanceSquared(from.position.x, from.position.z, to.position.x, to.position.z)) / 294;
            int flightSteps = Math.max(1, GameLoop.sqrt(GameLoop.distanceSquared(from.position.x, from.position.z, to.position.x + leadSteps * to.velocity.x, to.position.z + leadSteps * to.velocity.z)) / 294);
            int aimX = to.position.x + flightSteps * to.velocity.x;
            int aimZ = to.position.z + flightSteps * to.velocity.z;
            // In mode 8 update moves x and z by the gap that remains, so these horizontal values
            // only feed the spin-frame choice. The y value gives the arc.
            velocity.x = (aimX - cameraPos.x) / flightSteps;
            velocity.y = 0 / flightSteps - -18 * (flightSteps / 2);
            velocity.z = (aimZ - cameraPos.z) / flightSteps;
            steps = flightSteps;
        }
    }

    /**
     * Drops a loose ball in mode 1 from 480 above the given player, heading in one of eight
     * directions at 55 to 105 over 256 of the table step.
     */
    public static final void throwAt(int index) {
        PlayerUnit thrower = PlayState.players[index];
        PlayState.setSelectedPlayer(-1);
        cameraPos.x = thrower.position.x;
        cameraPos.y = thrower.position.y + 480;
        cameraPos.z = thrower.position.z;
        setMode(1);
        PlayState.setAllPlayerStates(6);
        // Pickups stay blocked for 10 ticks. playStage 40 also stops update until something else
        // sets it back to 0.
        timer = 10;
        PlayState.playStage = 40;
        // The low three bits pick one of the eight entries in GameLoop's direction tables.
        int direction = PlayState.randomByte() & 7;
        int speed = PlayState.randomRange(55, 105);
        velocity.x = GameLoop.directionX[direction] * speed >> 8;
        velocity.y = 0;
        velocity.z = GameLoop.directionZ[direction] * speed >> 8;
    }

    /**
     * Launches a field goal in mode 256 from the kicker at ground level. The landing depth is
     * random around the team's kick range, and hit or miss is decided up front for kicks the user
     * did not aim.
     */
    public static final void kickFieldGoal() {
        boolean good = true;
        int aimX = 0;
        boolean userAimed = false;
        if (PlayState.possessionTeam == 0 && !PlayState.lockedOut) {
            // The user-aimed path takes its sideways aim from twice the base depth and skips the
            // miss roll.
            aimX = KickStats.getBaseDepth() * 2;
            userAimed = true;
        } else {
            // the longer the kick, the more likely it misses
            int yards = 67 + GameState.lineOfScrimmage / 288;
            // Rolls below 192 miss beyond 50 yards, below 128 beyond 45, and below 65 beyond 40.
            // For example, a line of scrimmage at -5760 gives 67 - 20 = 47 yards.
            int roll = PlayState.randomRange(0, 255);
            if (yards > 50) {
                if (roll < 192) {
                    good = false;
                }
            } else if (yards > 45) {
                if (roll < 128) {
                    good = false;
                }
            } else if (yards > 40 && roll < 65) {
                good = false;
            }
        }

        // Depth lies between (range + 2) and (range - 2) times 288 behind the line, less 2880.
        // With range 40 and the line at 0, that is -14976 to -13824.
        int distance = PlayState.randomRange(-(PlayState.getKickRange(PlayState.possessionTeam) + 2) * 288, -(PlayState.getKickRange(PlayState.possessionTeam) - 2) * 288) + GameState.lineOfScrimmage - 2880;
        // This is true exactly when the kick was not user-aimed. Good kicks carry 1440 further,
        // and bad ones aim 2880 to a random side.
        if (PlayState.possessionTeam == 1 || !userAimed) {
            if (good) {
                System.out.println("GOOD KICK");
                distance -= 1440;
            } else {
                System.out.println("BAD KICK");
                aimX = 2880 * (PlayState.randomBoolean() ? 1 : -1);
            }
        }

        System.out.println(new StringBuffer().append("FG kicking distance = ").append(distance).toString());
        System.out.println(new StringBuffer().append("score = ").append(aimX).toString());
        PlayerUnit kicker = PlayState.getKicker();
        PlayState.refreshPlayers();
        PlayState.setSelectedPlayer(-1);
        setMode(256);
        kicker.playState = 6;
        cameraPos.x = kicker.position.x;
        cameraPos.y = 0;
        cameraPos.z = kicker.position.z;
        int speed = PlayState.randomRange(192, 256);
        // The ball travels 192 to 256 units of z per tick.
        int flightSteps = Math.abs(distance - cameraPos.z) / speed;
        velocity.x = (aimX - cameraPos.x) / flightSteps;
        // vy of 9n makes n times vy minus 9 n squared equal 0, so the ball is back at height 0
        // after exactly flightSteps ticks. For example, n 10 gives vy 90, with steps of 81 down to
        // -81.
        velocity.y = -flightSteps * -18 >> 1;
        velocity.z = (distance - cameraPos.z) / flightSteps;
        timer = flightSteps;
    }

    /**
     * Kicks the ball in mode 128 from the kicker, landing at a computed depth with random sideways
     * spread. It also marks the kicker as carrier and coverage target, and on pass plays it picks
     * a receiver for the landing spot.
     */
    public static final void kickBall(PlayerUnit kicker) {
        PlayState.coverageTarget = PlayState.ballCarrierIndex = kicker.slotIndex;
        int depth = 0;
        int aimZ;
        if (PlayState.possessionTeam == 0 && !PlayState.lockedOut) {
            depth = KickStats.getBaseDepth();
            aimZ = depth + KickStats.depthFactor * depth / 20;
        } else {
            // This uses the ball's position before it is moved to the kicker below, less 35 to 45
            // times 288.
            aimZ = cameraPos.z - PlayState.randomRange(35, 45) * 288;
        }

        int side = 0;
        // The kicker's flag bits shift the aim 6240 toward one side or the other.
        if ((kicker.flags & 1048576) != 0) {
            side = -6240;
        } else if ((kicker.flags & 524288) != 0) {
            side = 6240;
        }

        PlayState.refreshPlayers();
        PlayState.setSelectedPlayer(-1);
        setMode(128);
        kicker.playState = 6;
        cameraPos.x = kicker.position.x;
        cameraPos.y = 0;
        cameraPos.z = kicker.position.z;
        int aimX;
        if (PlayState.possessionTeam == 0 && !PlayState.lockedOut) {
            // Spread is up to (12 - reach) times 144 either way. For example, reach 8 allows up to
            // 576. The user's kick also adds the lateral and depth adjustments.
            aimX = side + PlayState.randomRange(0, (12 - kicker.roleProfile.reach) * 288 / 2) * (PlayState.randomBoolean() ? -1 : 1)
                    + KickStats.lateralBias * 2 + KickStats.depthScale * depth / 20;
        } else {
            aimX = side + PlayState.randomRange(0, (12 - kicker.roleProfile.reach) * 288 / 2) * (PlayState.randomBoolean() ? -1 : 1);
        }

        // A fixed 182 units of z per tick. As in kickFieldGoal, vy 9n brings the ball back to the
        // ground after exactly flightSteps ticks.
        int flightSteps = Math.abs(aimZ - cameraPos.z) / 182;
        velocity.x = (aimX - cameraPos.x) / flightSteps;
        velocity.y = -flightSteps * -18 >> 1;
        velocity.z = (aimZ - cameraPos.z) / flightSteps;
        timer = flightSteps;
        PlayState.broadcastPlayState(6);
        targetX = aimX;
        targetZ = aimZ;
        targetIndex = -1;
        int defendingTeam = PlayState.possessionTeam ^ 1;
        if (PlayState.isPassPlay(PlayState.getCurrentPlayBook())) {
            // The last slot of the defending team becomes the receiver that updateCamera places
            // near the landing spot.
            targetIndex = defendingTeam * 11 + 11 - 1;
            if (PlayState.possessionTeam == 1) {
                PlayState.setActivePlayer(targetIndex);
                PlayState.getActivePlayer().playState = 6;
            }
        }

        updateCamera();
    }

    /**
     * setMode(512) makes the sprites visible again, so they are hidden after it. Reversing the
     * order would leave the ball drawn.
     */
    public static final void cancelTarget() {
        setMode(512);
        shadowSprite.visible = false;
        sprite.visible = false;
        targetIndex = -1;
    }

    public static final void setMode(int newMode) {
        mode = newMode;
        // Any non-zero mode shows the ball and its shadow. Mode 0, used while a player holds the
        // ball, hides both.
        sprite.visible = shadowSprite.visible = newMode != 0;
    }

    /**
     * Only the pass, target and homing modes (2, 4, 8) have a receiver to return. All others
     * return null.
     */
    public static final PlayerUnit currentPlayer() {
        switch (mode) {
            case 2:
            case 4:
            case 8:
                return PlayState.players[targetIndex];
            default:
                return null;
        }
    }

    public static final int getPower() {
        if (mode == 2) {
            return power;
        }
        return 256;
    }

    /**
     * Maps pass power to a range value: 256 or more gives 256, 205 to 255 gives 281, 128 to 204
     * gives 307, and 127 or less gives 333. For example, power 150 gives 307.
     */
    public static final int getRange() {
        if (getPower() >= 256) {
            return 256;
        } else if (getPower() > 204) {
            return 281;
        } else {
            return getPower() > 127 ? 307 : 333;
        }
    }

    /**
     * Applies one tick of flight: half-gravity position step, a block check for low kicks, an
     * out-of-bounds check that reports a result, and a bounce on hitting the ground.
     */
    public static final void moveBall() {
        if (timer != 0) {
            --timer;
        }

        // A ball with no velocity resting on the ground is left alone. The timer above still
        // counts down.
        if (velocity.x == 0 && velocity.y == 0 && velocity.z == 0 && cameraPos.y == 0) {
            return;
        }

        Vector3 previous;
        (previous = Resources.probeVec).x = cameraPos.x;
        // probeVec is shared scratch from Resources, holding the position before this step only
        // for the field-goal check below.
        previous.y = cameraPos.y;
        previous.z = cameraPos.z;
        int stepX = velocity.x;
        // Adding velocity minus 9 before gravity makes n ticks change the height by n times vy
        // minus 9 n squared, the rule the launch methods rely on.
        int stepY = velocity.y - 9;
        int stepZ = velocity.z;
        int gravity = -18;
        // When slowMotion is set, every step and the gravity are scaled by slowPercent
        // percent. For example, 50 halves the movement per tick.
        if (PlayState.slowMotion) {
            stepX = stepX * PlayState.slowPercent / 100;
            stepY = stepY * PlayState.slowPercent / 100;
            stepZ = stepZ * PlayState.slowPercent / 100;
            gravity = -18 * PlayState.slowPercent / 100;
        }

        cameraPos.x += stepX;
        cameraPos.y += stepY;
        cameraPos.z += stepZ;
        velocity.y += gravity;
        // a spinning defender close to a low kick can block it
        if (PlayState.isIdle() && (mode == 256 || mode == 128) && cameraPos.y < 960) {
            // Only the team opposite the user can block. The blocker must be spinning and within
            // 960 units of the ball, since 921600 is 960 squared.
            int first = (GameState.userSide ^ 1) * 11;
            int end = first + 11;

            for (int index = first; index < end; ++index) {
                PlayerUnit blocker = PlayState.players[index];
                if (blocker.isSpinning() && blocker.distanceToBallSq() < 921600) {
                    if (GameState.userSide == 1) {
                        PlayState.setActivePlayer(index);
                    }

                    // A block turns the ball loose in mode 1 with a random bounce, and pickups
                    // wait 50 ticks.
                    setMode(1);
                    velocity.x = PlayState.randomRange(-175, 175);
                    velocity.y = 100;
                    velocity.z = PlayState.randomRange(-175, 175);
                    PlayState.setAllPlayerStates(6);
                    PlayState.broadcastPlayState(6);
                    timer = 50;
                    break;
                }
            }
        }

        // The field runs to 7680 across and 17280 along z. Mode 512 never reports leaving it.
        if (PlayState.isIdle() && mode != 512 && (cameraPos.x > 7680 || cameraPos.x < -7680 || cameraPos.z > 17280 || cameraPos.z < -17280)) {
            int result = 6;
            switch (mode) {
                case 1:
                    // Beyond 14400 counts as an end zone. ownSide is 0 when the user's side has
                    // possession, and ballSide is 0 for positive z.
                    if (cameraPos.z > 14400 || cameraPos.z < -14400) {
                        int ownSide = GameState.userSide == PlayState.possessionTeam ? 0 : 1;
                        int ballSide = cameraPos.z > 0 ? 0 : 1;
                        if (ownSide != ballSide) {
                            result = 9;
                        } else if (PlayState.penaltyPhase != 1) {
                            result = 5;
                        } else {
                            result = 9;
                        }
                    } else {
                        result = 2;
                        // For a ball leaving along the side, a flag is counted when bit 2 of the
                        // possessing team's score kind is set.
                        if ((PlayState.teamScores[PlayState.possessionTeam].kind & 2) != 0) {
                            ++PlayState.flagCount;
                        }
                    }
                    break;
                case 64:
                    HudController.hideRankWidget();
                    if (cameraPos.z > 14400 || cameraPos.z < -14400) {
                        result = 9;
                    } else {
                        PlayState.setFlagEffect((byte) 5, cameraPos.x, cameraPos.z);
                        result = 2;
                    }
                    break;
                case 128:
                    HudController.hideRankWidget();
                    // A kick out of bounds gives possession to the side opposite the user, and
                    // result 9 applies only past the -14400 end.
                    PlayState.setPossession(GameState.userSide ^ 1);
                    PlayState.updatePlayerStates();
                    ++PlayState.flagCount;
                    if (cameraPos.z < -14400) {
                        result = 9;
                    } else {
                        result = 2;
                    }
                    break;
                case 256:
                    // Result 7 only when the last position before leaving was at least 960 high
                    // and within 888 of the centre in x. Otherwise the result is 8.
                    if (previous.y < 960 || previous.x < -888 || previous.x > 888) {
                        result = 8;
                    } else {
                        result = 7;
                    }
                    break;
                default:
                    break;
            }

            // A pass leaving the field keeps its result unreported.
            if (mode != 2) {
                PlayState.setResult(result, cameraPos.x, cameraPos.z);
            }
        }

        if (cameraPos.y < 0) {
            cameraPos.y = 0;
            // Captured before the mode switch below turns kicks into loose balls.
            boolean deflect = mode == 128 || mode == 64 || mode == 256;
            // A field goal touching the ground while idle ends as result 8.
            if (mode == 256 && PlayState.isIdle()) {
                PlayState.setResult(8, cameraPos.x, cameraPos.z);
            }

            // modes 2 and 16 fall through on purpose
            switch (mode) {
                // Modes 1, 256 and 512 keep their mode and bounce. Passes, target throws, headers
                // and kicks become loose balls. Other modes such as 0, 8 and 32 return without a
                // bounce.
                case 1:
                case 256:
                case 512:
                    break;
                case 2:
                    HudController.hideHudWidget();
                case 16:
                    PlayState.setResult(6, cameraPos.x, cameraPos.z);
                case 4:
                case 64:
                case 128:
                    setMode(1);
                    break;
                default:
                    return;
            }

            // Horizontal speed keeps 30 to 80 percent and vertical speed flips to 20 to 45
            // percent. For example, vy -100 with -30 becomes 30.
            int scale = PlayState.randomRange(30, 80);
            velocity.x = velocity.x * scale / 100;
            scale = PlayState.randomRange(-45, -20);
            velocity.y = velocity.y * scale / 100;
            scale = PlayState.randomRange(30, 80);
            velocity.z = velocity.z * scale / 100;
            // Kicks mostly lose more of their z and x speed, and may reverse either one at a
            // fifth. Other balls may reverse x or z at a third.
            if (deflect) {
                switch (PlayState.randomRange(0, 7)) {
                    case 0:
                        velocity.z = -velocity.z;
                        velocity.z /= 5;
                        break;
                    case 1:
                        velocity.z /= 5;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        velocity.z /= 3;
                        break;
                    default:
                        break;
                }

                switch (PlayState.randomRange(0, 3)) {
                    case 1:
                    case 2:
                        velocity.x /= 3;
                        break;
                    case 3:
                        velocity.x = -velocity.x;
                        velocity.x /= 5;
                        break;
                    default:
                        break;
                }
            } else {
                if (PlayState.randomBoolean()) {
                    velocity.x = -velocity.x;
                    velocity.x /= 3;
                }

                if (PlayState.randomBoolean()) {
                    velocity.z = -velocity.z;
                    velocity.z /= 3;
                }
            }

            // Tiny components are zeroed so the ball eventually stops and the early return at the
            // top applies.
            if (Math.abs(velocity.x) < 2) {
                velocity.x = 0;
            }

            if (Math.abs(velocity.y) < 2) {
                velocity.y = 0;
            }

            if (Math.abs(velocity.z) < 2) {
                velocity.z = 0;
            }

            HudController.hideRankWidget();
        }
    }

    /**
     * Runs each tick of a pass in mode 2 once the timer has expired and PlayState is idle. It lets
     * the receiver's nearest opponent react, then decides the catch once the ball is within 192
     * units of the receiver.
     */
    public static final void chase() {
        if (timer != 0) {
            return;
        }
        if (!PlayState.isIdle()) {
            return;
        }

        PlayerUnit target = PlayState.players[targetIndex];
        int targetDist = GameLoop.distanceSquared(cameraPos.x, cameraPos.z, target.position.x, target.position.z);
        // findNearest returns a player index and leaves its squared distance to the receiver in
        // resultBuf.
        int nearestIndex = target.findNearest(resultBuf, true, false);
        int nearestDist = resultBuf[0];
        PlayerUnit defender = PlayState.players[nearestIndex];
        int defenderDist = GameLoop.distanceSquared(cameraPos.x, cameraPos.z, defender.position.x, defender.position.z);
        boolean react = false;
        // A rare early reaction, with random values below 655 of 65536 or about one percent. It
        // needs the defender more than 1440 from the ball (2073600 is 1440 squared), the defender
        // close to the receiver, and a zero catch difficulty.
        if (defenderDist > 2073600 && !defender.animState.idle && PlayState.flagType != 4 && GameState.roll(8192) && nearestDist < 2073600 && target.rateCatchDifficulty() == 0 && PlayState.randomRange(0, 65535) < 655) {
            react = true;
            defender.animState.currentId = defender.directionTo(target.slotIndex);
        }

        // The first tick the ball is between 576 and 1440 from the receiver (331776 is 576
        // squared) arms a reaction 1 to 4 ticks later.
        if (targetDist <= 2073600 && targetDist >= 331776 && !spotted) {
            spotted = true;
            delay = 1;
            followTimer = PlayState.randomRange(1, 4);
        }

        // delay is 1 when armed, so the receiver's animation steps in the same call.
        if (delay != 0 && --delay == 0) {
            target.stepAnimation();
        }

        if (defenderDist <= 2073600 && followTimer != 0 && --followTimer == 0) {
            react = true;
        }

        // The user's active player is never driven by this input.
        if (react && defender.slotIndex != PlayState.activeIndex) {
            defender.handleInput(65792);
        }

        if (targetDist > 2073600) {
            return;
        }

        // Catch resolution waits until the ball is within 192 units (36864 is 192 squared).
        if (targetDist > 36864) {
            return;
        }

        HudController.hideHudWidget();
        // A receiver on side 0 becomes the active player.
        if (target.sideIndex == 0) {
            PlayState.setActivePlayer(targetIndex);
            target.playState = 6;
        }

        // 1 = caught, 2 = dropped, 3 = intercepted, 4 = deflected
        int outcome = 0;
        int receiverIndex = -1;
        // findTwoNearest leaves two player indices in probePoint x and y, or -1 for none.
        target.findTwoNearest(Resources.probePoint);
        int first = Resources.probePoint.x;
        int second = Resources.probePoint.y;
        // The receiver catches when a random byte is at or below its threat value. Otherwise each
        // of the two nearest players in turn may get a hand to it if a byte falls below its speed
        // boost and it is not spinning.
        if (PlayState.randomByte() <= target.computeThreat()) {
            outcome = 1;
            receiverIndex = first;
        } else {
            if (first != -1 && PlayState.randomByte() < PlayState.players[first].computeSpeedBoost() && !PlayState.players[first].isSpinning()) {
                outcome = 4;
                receiverIndex = first;
            }

            if (outcome == 0 && second != -1 && PlayState.randomByte() < PlayState.players[second].computeSpeedBoost() && !PlayState.players[second].isSpinning()) {
                outcome = 4;
                receiverIndex = second;
            }

            // Below skill level 3, a random byte under 51 turns such a touch into outcome 3.
            if (outcome == 4 && GameState.skillLevel != 3 && PlayState.randomByte() < 51) {
                outcome = 3;
            }
        }

        if (outcome == 0) {
            outcome = 2;
        }

        // In GameState.mode 2 outcome 3 is always downgraded to 4.
        if (GameState.mode == 2 && outcome == 3) {
            outcome = 4;
        }

        switch (outcome) {
            case 1:
                finishPlay(target);
                return;
            case 2:
                randomKick();
                return;
            case 3:
                passToPlayer(PlayState.players[receiverIndex]);
                return;
            case 4:
                kickToPlayer(PlayState.players[receiverIndex]);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the ball to a player: selects the player, hides the ball in mode 0, and reports
     * follow-up results based on how the ball arrived.
     */
    public static final void finishPlay(PlayerUnit catcher) {
        // The earlier mode is kept because setMode(0) below overwrites it and every later check
        // depends on how the ball arrived.
        int previousMode = mode;
        // A loose or kicked ball caught by the computer's side outside the offense turn and
        // outside penalty phase 1 adds a flag.
        if (PlayState.penaltyPhase != 1 && (previousMode == 1 || previousMode == 128) && catcher.sideIndex != GameState.userSide && !PlayState.isOffenseTurn()) {
            ++PlayState.flagCount;
        }

        PlayState.selectPlayer(catcher.slotIndex);
        catcher.stepAnimationFallback();
        if (previousMode != 4) {
            PlayState.refreshPlayers();
        }

        setMode(0);
        targetIndex = -1;
        if (previousMode == 1 || previousMode == 64 || previousMode == 128) {
            PlayState.updatePlayerStates();
            PlayState.broadcastPlayState(8);
            HudController.hideRankWidget();
        }

        // This case reports result 2 with z mirrored and returns before resultCode is stamped.
        if (PlayState.isOffenseTurn() && catcher.sideIndex == PlayState.players[PlayState.coverageTarget].sideIndex && cameraPos.z > 2880 && PlayState.flagCount == 0) {
            PlayState.setResult(2, cameraPos.x, -cameraPos.z);
            return;
        }

        if (previousMode == 2) {
            SoundPlayer.playSound(5832713);
        }

        // A pass or homing toss caught by a player who cannot act ends the play with result 6 at
        // that player.
        if ((previousMode == 2 || previousMode == 8) && !catcher.canAct()) {
            PlayState.setResult(6, catcher.position.x, catcher.position.z);
        }

        if (previousMode == 2) {
            PlayState.tertiaryPlayer = catcher.slotIndex;
        }

        resultCode = GameFlow.getTickCount();
        if (PlayState.penaltyPhase == 1) {
            PlayState.clockRunning = true;
        }
    }

    /**
     * Pops the ball up and backward in mode 16 after a drop. It lands with result 6 in moveBall.
     */
    public static final void randomKick() {
        setMode(16);
        targetIndex = -1;
        velocity.x = PlayState.randomRange(-75, 75);
        velocity.y = PlayState.randomRange(-75, 64);
        velocity.z = PlayState.randomRange(-75, -25);
        // moveBall counts this down every tick. While it is non-zero, update's pickup search does
        // not run, and that still holds after landing turns the ball loose.
        timer = 10000;
    }

    /**
     * Gives the ball to the defender who got to the pass, switching possession and showing a
     * message. A defender who cannot act only deflects it instead.
     */
    public static final void passToPlayer(PlayerUnit receiver) {
        if (!receiver.canAct()) {
            kickToPlayer(receiver);
            return;
        }

        setMode(0);
        targetIndex = -1;
        PlayState.refreshPlayers();
        PlayState.selectPlayer(receiver.slotIndex);
        receiver.stepAnimationFallback();
        PlayState.setPossession(receiver.sideIndex);
        PlayState.updatePlayerStates();
        PlayState.hasBall = true;
        PlayState.broadcastPlayState(5);
        HudController.messageText = Resources.getString(192938181);
        HudController.showMessage(30);
        SoundPlayer.playSound(5832714);
        PlayState.tertiaryPlayer = receiver.slotIndex;
        ++PlayState.flagCount;
        // playStage 40 stops update from moving the hidden ball further.
        PlayState.playStage = 40;
    }

    /**
     * Deflects the ball forward in z in mode 16, with a 200 vibration, and records the deflecting
     * player as secondaryPlayer.
     */
    public static final void kickToPlayer(PlayerUnit receiver) {
        setMode(16);
        targetIndex = -1;
        PlayState.vibrate(200);
        velocity.x = PlayState.randomRange(-75, 75);
        velocity.y = PlayState.randomRange(-75, 64);
        velocity.z = PlayState.randomRange(25, 75);
        PlayState.secondaryPlayer = receiver.slotIndex;
        timer = 10000;
    }

    /**
     * Starts a kick in mode 64 from the spot where the ball reached the receiver, which update
     * triggers in mode 32. One branch serves the offense turn and one serves the other turn, and
     * both end with the HUD widget and updateCamera.
     */
    public static final void aimHeader(PlayerUnit receiver) {
        PlayState.coverageTarget = receiver.slotIndex;
        boolean offense = PlayState.isOffenseTurn();
        PlayState.refreshPlayers();
        PlayState.setSelectedPlayer(-1);
        receiver.playState = 6;
        // The receiver is moved onto the ball's ground spot before the kick starts from there.
        receiver.position.x = cameraPos.x;
        receiver.position.y = 0;
        receiver.position.z = cameraPos.z;
        int aimX;
        int aimZ;
        int speed;
        if (offense) {
            PlayState.randomRange(0, 5);
            int depth;
            if (PlayState.possessionTeam == 0 && !PlayState.lockedOut) {
                depth = KickStats.getBaseDepth();
            } else {
                depth = KickStats.getEdgeDepth();
            }

            if (PlayState.possessionTeam == 0) {
                PlayState.setActivePlayer(10);
            } else {
                PlayState.setActivePlayer(0);
            }

            // Sideways aim is 2880 plus three times the lateral bias, kept between 0 and 7200.
            if ((aimX = 2880 + KickStats.lateralBias * 3) < 0) {
                aimX = 0;
            } else if (aimX > 7200) {
                aimX = 7200;
            }

            if (PlayState.possessionTeam == 0) {
                // The margin is a percentage of 4000. For example, timeMargin 2000 gives 50 and
                // aimZ 4320 - 1440 = 2880.
                int margin = KickStats.timeMargin * 100 / 4000;
                aimZ = 4320 - margin * 2880 / 100;
            } else if ((aimZ = 2592 + depth) < -4320) {
                aimZ = -4320;
            }

            speed = 120;
            targetIndex = -1;

            // Each of the user's players other than the active one gets setPosition with its own
            // current x and z.
            for (int index = GameState.userSide * 11; index != GameState.userSide * 11 + 11; ++index) {
                if (PlayState.activeIndex != index) {
                    int x = PlayState.players[index].position.x;
                    int z = PlayState.players[index].position.z;
                    PlayState.players[index].setPosition(x, z);
                }
            }
        } else {
            int depth = 0;
            if (PlayState.possessionTeam == 0 && !PlayState.lockedOut) {
                depth = KickStats.getBaseDepth();
                aimZ = depth + KickStats.depthFactor * depth / 20;
            } else {
                aimZ = KickStats.getEdgeDepth();
            }

            // On this path aimZ is never above -4320.
            if (aimZ > -4320) {
                aimZ = -4320;
            }

            int side = 0;
            if ((receiver.flags & 1048576) != 0) {
                side = -6240;
            } else if ((receiver.flags & 524288) != 0) {
                side = 6240;
            }

            // Same spread as kickBall: up to (12 - reach) times 144 either way plus side and bias
            // terms.
            aimX = side + PlayState.randomRange(0, (12 - receiver.roleProfile.reach) * 288 / 2) * (PlayState.randomBoolean() ? -1 : 1)
                    + KickStats.lateralBias * 2 + KickStats.depthScale * depth / 20;
            speed = 182;
            // The first slot of the team without possession is the receiver.
            targetIndex = (PlayState.possessionTeam ^ 1) * 11;
            if (PlayState.possessionTeam == 1) {
                PlayState.setActivePlayer(targetIndex);
            } else {
                PlayState.setActivePlayer(0);
            }

            PlayState.getActivePlayer().playState = 6;
        }

        int flightSteps = Math.abs(aimZ - cameraPos.z) / speed;
        velocity.x = (aimX - cameraPos.x) / flightSteps;
        velocity.y = -flightSteps * -18 / 2;
        velocity.z = (aimZ - cameraPos.z) / flightSteps;
        // The timer is 5 ticks shorter on the offense branch but never below 1.
        timer = flightSteps - (offense ? 5 : 0);
        if (timer < 1) {
            timer = 1;
        }

        targetX = aimX;
        targetZ = aimZ;
        HudController.showRankWidget(aimX, aimZ, targetIndex);
        setMode(64);
        updateCamera();
    }

    /**
     * Places the chosen receiver near the kick's landing spot, kept inside the field, then shows
     * the landing widget and plays a sound.
     */
    public static final void updateCamera() {
        if (targetIndex != -1) {
            PlayerUnit target = PlayState.players[targetIndex];
            int x = targetX;
            int z = targetZ;
            int spotX;
            int spotZ;
            // move the target near the landing spot, clamped inside the field
            if (x < 0) {
                // For negative x both offsets come from randomRange(1296, 1296). Otherwise each
                // axis gets -1296 to 1296.
                spotX = x + PlayState.randomRange(1296, 1296);
                spotZ = z + PlayState.randomRange(1296, 1296);
            } else {
                spotX = x + PlayState.randomRange(-1296, 1296);
                spotZ = z + PlayState.randomRange(-1296, 1296);
            }

            // A spot past a boundary is pulled 480 inside it, for example x below -7680 becomes
            // -7200.
            if (spotX < -7680) {
                spotX = -7200;
            }

            if (spotX > 7680) {
                spotX = 7200;
            }

            if (spotZ < -17280) {
                spotZ = -16800;
            }

            if (spotZ > 17280) {
                spotZ = 16800;
            }

            target.setPosition(spotX, spotZ);
        }

        HudController.showRankWidget(targetX, targetZ, targetIndex);
        SoundPlayer.playSound(5832713);
    }
}
