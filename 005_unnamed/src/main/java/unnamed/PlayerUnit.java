/*
 * Simulates one of the 22 units in PlayState.players, where slots 0–10 form side 0 and slots 11–21
 * form side 1. updateTick runs one tick in a fixed order. Buttons or a queued action become
 * handleInput or releaseButton calls, updateAi advances any engagement, the animator advances, and
 * moveStep applies the scaled velocity with box collision through findBlocker. The remaining
 * checks then write spots and results into PlayState. Contacts from moveStep go to resolveContact,
 * startPass, resolveBallFight or bounceApart, which pair two units through partnerIndex and
 * controlMode; setControlMode breaks a pair. Static scratch buffers are shared by every instance,
 * so each call overwrites the previous result.
 */
package unnamed;

/**
 * Instances live in PlayState.players, indexed by slotIndex; most methods read and write the other
 * units and PlayState directly rather than returning results.
 */
public final class PlayerUnit {
    /**
     * Indexed by roleProfile.stance, or by 3 in the case singled out in getFacingFrame;
     * computeVelocity multiplies each velocity component by the entry and shifts right 8, so 256
     * keeps full speed and 128 halves it.
     */
    public static int[] animFrameIndex;
    /**
     * bounceApart multiplies speedTableC[a.formation] by speedTableB[b.formation] and a side
     * factor of 76 or 179, shifts right 16, and compares the product with
     * PlayState.applyDefense().
     */
    public static int[] speedTableB;
    public static int[] speedTableC;
    /**
     * relativeSpeed returns ratingTable[attribute], or boostedRatingTable[attribute] when boosted;
     * attribute falls back to 0 whenever the role does not qualify, so index 0 is always read for
     * such roles.
     */
    public static int[] ratingTable;
    public static int[] boostedRatingTable;
    public static int[] reserveTable;
    public static int[] extraTable;
    public static int[] spareTable;
    /**
     * getSpeedRating reads this table by roleProfile.rushing, or at index 0; computeThreat squares
     * that value and uses it as a distance cut-off.
     */
    public static int[] heightTable;
    /**
     * Shared return holder: predictPosition returns this object and isOutOfBounds writes screen
     * coordinates into it, so a caller must copy the result before either method runs again.
     */
    public static Point scratchPoint = new Point();

    /**
     * Compared against values 1 to 6 in this class. switchTo sets 1, stepAnimationFallback sets 3
     * or 4, and throwBall sets 6. handleInput switches on it for presses outside mask 61695, and
     * findBlocker ignores any contact where either unit is in state 5.
     */
    public int playState = 0;
    /**
     * Only setControlMode changes this field. Modes 1 and 2 mark a paired unit with isCharging
     * true, 0 marks it idle, and 3 leaves both flags false. updateAi runs a different routine for
     * each mode.
     */
    public int controlMode = 0;
    /**
     * Countdown read by updateAi. In mode 3 it is a recovery delay ending at 1. In modes 1 and 2
     * it counts ticks until the next contact roll, re-armed from PlayState.randomRange after each
     * roll.
     */
    public int actionTimer;

    /**
     * updateAi only rolls engagement outcomes when the low bit is set. The unit that starts a
     * pairing gets 1 and its partner keeps 0 from setControlMode, so only one side of a pair
     * rolls.
     */
    public int holdTimer = 0;
    /**
     * Slot of the paired opponent, or -1. setControlMode resets it, which is why pairing code
     * assigns it on both units only after switching their modes.
     */
    public int partnerIndex = -1;

    /**
     * When not -1, computeThreat returns this value unchanged and rateCatchDifficulty takes the
     * threat branch. updateTick resets it once PlayState.hasPossession is true.
     */
    public int lastChoice = -1;
    /**
     * 0–21; placeAtSlot derives sideIndex and the starting position from it.
     */
    public int slotIndex = -1;
    /**
     * -2 means no target; setTargetIndex stores any value below 4 (negatives included) and maps
     * everything else to -2.
     */
    public int targetIndex = -2;
    /**
     * releaseButton arms this with 4 or 1. updateTick counts it down, and at zero either plays the
     * standing animation or, while animState.finished is set, re-arms it at 1 so the release is
     * retried next tick.
     */
    public int waitTimer = 0;
    /**
     * Values 1–3 pick fixed directions in alignPair and setLineTarget. updateTick clears the flag
     * on the tick that pauseTimer counts down to zero.
     */
    public int pauseFlag = 0;
    public int pauseTimer = 0;
    /**
     * alignPair resets both units to -1; setLineTarget then may store a 0–7 direction on the first
     * unit.
     */
    public int lastAim = -1;

    /**
     * Counts consecutive ticks with isCharging true and drops to 0 on any other tick. At 15 or
     * more it changes contact results and can force updateAi to roll early. It adds 262 per tick
     * to rollCatch's chance.
     */
    public short heldTicks = 0;

    /**
     * 0 for slots 0–10 and 1 for 11–21. Opponents are scanned as slots (sideIndex ^ 1) * 11 up to
     * 10 higher.
     */
    public int sideIndex;
    /**
     * Bit set changed through setFlag and clearFlag, where bit 512 also toggles PlayState's active
     * player. computeThreat reads bits 4 and 0x200000, and moveStep reads bit 2 on the contacted
     * unit.
     */
    public int flags;

    // ---- Flags / booleans ----
    public boolean isCharging = false;
    /**
     * Kept consistent with controlMode by setControlMode: true only in mode 0.
     */
    public boolean isIdle = true;
    /**
     * When true, updateTick replays pendingAction instead of reading the live ButtonMap snapshots.
     * placeAtSlot and clearButtons set it; takeOver clears it.
     */
    public boolean hasBall;
    /**
     * Gate for most rule checks at the end of updateTick and for several contact and speed
     * branches.
     */
    public boolean onField;
    /**
     * Set by handleInput state 6 when a selected unit is close and almost straight ahead.
     * resolveContact consumes it when this unit is the defender.
     */
    public boolean pendingPass = false;
    /**
     * A button mask queued for the next updateTick; wantsPass decides whether it is replayed as a
     * press or a release, and the mask is cleared after one use.
     */
    public int pendingAction = 0;
    public boolean wantsPass = false;

    // ---- Spatial / motion ----
    public Vector3 position = new Vector3();
    /**
     * Per-tick motion scaled by computeVelocity. While position.y is above zero, moveStep lowers
     * velocity.y by 18 each tick, and landing resets it to 0.
     */
    public Vector3 velocity = new Vector3();

    public Animator animState;
    /**
     * Supplies targetX and targetY, which clamp motion in moveStep, and mode, phase and lastFrame,
     * which canReceive checks.
     */
    public SteeringState steering;
    public Rect2 pathing;

    /**
     * Source of role, stance and ratings for relativeSpeed, getSpeedRating, getFacingFrame,
     * bounceApart and shouldKeepBall.
     */
    public PlayerProfile roleProfile;

    /**
     * Written only by findPendingTarget.
     */
    public int pendingTarget;

    public int spareInt;
    /**
     * Latch so that crossing the line of scrimmage triggers the broadcast in updateTick once;
     * resetState clears it.
     */
    public boolean ballCaught;
    /**
     * Set by the roll in startPass and read by alignPair and setLineTarget to decide placement and
     * aim.
     */
    public boolean hasPossession;

    // ---- Shared scratch objects (reused between calls) ----
    public static int[] distanceOut = new int[1];
    /**
     * One-element out-parameters that receive the nearest squared distance from findNearest.
     */
    public static int[] sideSign = new int[1];

    // ---- Buffers / temporaries reused frequently ----
    public static int[] outBuffer1 = new int[1];
    public static Point scratchDelta = new Point();
    public static Point scratchDir = new Point();
    public static Point scratchTarget = new Point();
    /**
     * Copy of the two indices from findTwoNearest so computeThreat can loop over them; -1 entries
     * are skipped.
     */
    public static int[] nearestIds = new int[2];
    public static int[] distanceBuf = new int[1];
    /**
     * pathPointA holds the candidate destination for moveStep; findBlocker writes the slide start
     * into pathPointB and the slide end into pathPointC.
     */
    public static Vector3 pathPointA = new Vector3();
    public static Vector3 pathPointB = new Vector3();
    public static Vector3 pathPointC = new Vector3();
    public static Vector3 blockerPos = new Vector3();
    /**
     * Partner's current and candidate positions when a paired unit moves both bodies together.
     */
    public static Vector3 blockerNext = new Vector3();
    /**
     * findBlocker writes the blocking unit's slot into x.
     */
    public static Point collisionHit = new Point();
    /**
     * Discard target for slide-only findBlocker calls, which need output vectors but whose outputs
     * moveStep never reads.
     */
    public static Vector3 lastPointA = new Vector3();
    /**
     * resolveB ends up holding the position moveStep commits when a contact only slides the unit.
     */
    public static Vector3 resolveA = new Vector3();
    public static Vector3 resolveB = new Vector3();
    public static Point collisionScratch = new Point();
    /**
     * Indexed by the partner's facing and added to this unit's step in computeVelocity while the
     * pair pushes.
     */
    public static int[] offsetX;
    public static int[] offsetY;
    /**
     * Receives computeVelocity's x, y and z step for moveStep.
     */
    public static int[] moveBuf = new int[3];
    /**
     * Indexed by a 0–7 direction. Pair placement subtracts an entry from a shared midpoint, or
     * subtracts twice the entry from another unit's position.
     */
    public static int[] cosTable;
    public static int[] sinTable;
    /**
     * Holds the 21 slots other than the moving unit, filled fresh on each findBlocker call.
     */
    public static int[] scanIndices = new int[21];
    public static Point segScratch = new Point();
    /**
     * Output of findBestTarget: the first count entries hold the accepted opponents and their
     * squared distances, sorted nearest first. Capacity 11 matches one side.
     */
    public static PlayerUnit[] players = new PlayerUnit[11];
    public static int[] sortDist = new int[11];
    public static Point scanPoint = new Point();
    // may be set during scoreCandidate
    public static boolean flagSeen;

    static {
        int[] speedTableE = new int[] { 0, 0, 256, 256, 256 };
    }

    // ---- Instance methods ----

    public final boolean placeAtSlot(short slot) {
        // Side 0 starts at z = -2560 and side 1 at z = 2560, with x = 1792 * (slot mod 11 - 5).
        // For example, slot 13 gives sideIndex 1, x = 1792 * (2 - 5) = -5376 and z = 2560.
        // Velocity is zeroed and hasBall is set.
        slotIndex = slot;
        sideIndex = slotIndex < 11 ? 0 : 1;
        hasBall = true;
        onField = false;
        // The animator and steering objects are created once and reused when the unit is placed
        // again.
        if (animState == null) {
            animState = new Animator(this);
        }
        position.x = 1792 * (slotIndex % 11 - 5);
        position.y = 0;
        position.z = 256 * (slotIndex >= 11 ? 10 : -10);
        velocity.x = 0;
        velocity.y = 0;
        velocity.z = 0;
        if (steering == null) {
            steering = new SteeringState(this);
        }
        return true;
    }

    /**
     * Order matters: input first, then updateAi, then animation and moveStep, so contacts and
     * repositioning from the AI step are in place before this tick's movement. The rule checks
     * after gamePhase 4 read the positions that movement has just produced.
     */
    public final void updateTick() {
        long previousVelY = 0L;
        if (hasBall) {
            // A queued action is replayed once and then cleared, so it cannot repeat on later
            // ticks.
            if (pendingAction != 0) {
                if (wantsPass) {
                    handleInput(pendingAction);
                } else {
                    releaseButton(pendingAction);
                }
                pendingAction = 0;
            }
        } else if (!animState.finished) {
            // A held mask bit that differs from the current direction re-issues the press, so
            // turning while holding changes direction without a release.
            if ((ButtonMap.pressedSnapshot & 61695) != 0) {
                if ((ButtonMap.pressedSnapshot & ButtonMap.heldSnapshot) != 0
                        && animState.currentId != ButtonMap.maskToIndex(ButtonMap.heldSnapshot)) {
                    handleInput(ButtonMap.heldSnapshot);
                }
            } else if (animState.currentId != -1
                    && (waitTimer == 0 || !hasBall && (Ball.mode & 0x1c0) != 0)) {
                // With no 61695 bit pressed, the current direction is released once waitTimer is
                // idle, or at once when Ball.mode has a bit in 0x1c0.
                releaseButton(PlayState.bitMasks[animState.currentId]);
            }
        }

        // pauseFlag lasts until pauseTimer has been decremented to exactly zero.
        if (pauseFlag != 0 && --pauseTimer == 0) {
            pauseFlag = 0;
        }

        updateAi();

        // At zero the direction is dropped and the standing animation for the facing is played. In
        // GameState.mode 1 with no coverage target and a role other than 16, frame 4 replaces the
        // facing.
        if (waitTimer != 0 && --waitTimer == 0) {
            if (animState.finished) {
                waitTimer = 1;
            } else {
                animState.currentId = -1;
                int frame = animState.facing;
                if (GameState.mode == 1 && PlayState.coverageTarget == -1 && roleProfile.role != 16) {
                    frame = 4;
                }

                animState.playAnim(PlayState.yardsTable[frame]);
            }
        }
        animState.advance();
        moveStep();
        // heldTicks measures how long the current pairing has lasted.
        if (isCharging) {
            heldTicks++;
        } else {
            heldTicks = 0;
        }

        if (lastChoice != -1 && PlayState.hasPossession) {
            lastChoice = -1;
        }

        // Everything below applies only in gamePhase 4.
        if (PlayState.gamePhase != 4) {
            return;
        }
        // When an idle, on-field unit not facing sideways has an idle opponent within 576 (331776
        // = 576 squared) and is deep in its own half for its side, it plays the defenseSlots
        // animation for its facing.
        if (onField && isIdle && animState.facing != 2 && animState.facing != 6
                && findNearest(distanceOut, true, false) != -1 && distanceOut[0] < 331776 && hasBall) {
            if (sideIndex == PlayState.possessionTeam) {
                if ((animState.facing == 7 || animState.facing == 0 || animState.facing == 1)
                        && position.z <= -13824 && !animState.finished) {
                    animState.playAnim(PlayState.defenseSlots[24 + animState.facing]);
                }
            } else if ((animState.facing == 3 || animState.facing == 4 || animState.facing == 5)
                    && position.z >= 13824 && !animState.finished) {
                animState.playAnim(PlayState.defenseSlots[24 + animState.facing]);
            }
        }
        // PlayState.distanceOut follows this unit: it is set outright when no animation plays and
        // the unit is unpaired. Otherwise the possessing side only pulls it lower and the other
        // side only pushes it higher. The comparison uses position.z but the stored value adds
        // animState.yOffset.
        if (onField) {
            if (!animState.isPlaying() && !isCharging) {
                PlayState.distanceOut = position.z + animState.yOffset;
            } else if (sideIndex == PlayState.possessionTeam) {
                if (position.z < PlayState.distanceOut) {
                    PlayState.distanceOut = position.z + animState.yOffset;
                }
            } else if (position.z > PlayState.distanceOut) {
                PlayState.distanceOut = position.z + animState.yOffset;
            }
        }

        // Once an on-field unit is within 14400 of zero on z, PlayState.hasBall is cleared.
        if (onField && PlayState.hasBall && Math.abs(position.z) < 14400) {
            PlayState.hasBall = false;
        }
        // ballCaught keeps this block to a single run per play, since refreshPlayers and
        // broadcastPlayState(2) must not repeat every tick.
        if (onField && position.z < GameState.lineOfScrimmage
                && PlayState.playInProgressOf().playState != 2 && !ballCaught) {
            ballCaught = true;
            PlayState.refreshPlayers();
            PlayState.broadcastPlayState(2);
            HudController.setSpritesVisible(false);
        }

        // The first time state 4 leaves the center band, each teammate gets onEvent(0, 0), which
        // zeroes actionTimer for any teammate in mode 1.
        if (playState == 4 && PlayState.timeoutState == 0 && !isNearCenter()) {
            PlayState.timeoutState = 1;
            for (int i = sideIndex * 11, end = i + 11; i < end; i++) {
                PlayState.players[i].onEvent(0, 0);
            }
        }

        // These bounds match canAct(). Result 5 is chosen when z times possessionSign() is at
        // least 14400, otherwise 1, and 5 becomes 9 while PlayState.hasBall is set. An existing
        // result 6 is never overwritten.
        if (onField && (position.x < -7680 || position.x > 7680 || position.z < -17280 || position.z > 17280)) {
            int resultType = position.z * PlayState.possessionSign() >= 14400 ? 5 : 1;
            if (resultType == 5 && PlayState.hasBall) {
                resultType = 9;
            }
            if (PlayState.resultType != 6) {
                PlayState.setResult(resultType, position.x, PlayState.distanceOut);
            }
        }
        // playerYard is distanceOut seen from the user side: it is negated when the possessing
        // team is the other side, so the same thresholds serve both.
        int playerYard = PlayState.distanceOut;
        if (PlayState.possessionTeam != GameState.userSide) {
            playerYard = -playerYard;
        }

        // Animation flag bit 2 ends the play: 5 (or 9) past 14400, else 3. Result 3 with flagType
        // 4 also records the flag player's slot as punterIndex.
        if (onField && (animState.flags & 2) != 0) {
            int resultType = playerYard >= 14400 ? 5 : 3;
            if (resultType == 5 && PlayState.hasBall) {
                resultType = 9;
            }
            if (resultType == 3 && PlayState.flagType == 4) {
                PlayState.punterIndex = PlayState.flagPlayer.slotIndex;
            }
            PlayState.setResult(resultType, position.x, PlayState.distanceOut);
        }

        // At -14400 or below, result 4 is posted with the spot clamped, this slot is recorded as
        // the carrier, and possessing units play animation 130. The sound is skipped when
        // penaltyPhase is 2.
        if (onField && playerYard <= -14400) {
            if (PlayState.penaltyPhase != 2) {
                SoundPlayer.playSound(5832704);
            }
            // Clamps the spot to ±14400 before passing it to setResult.
            if (PlayState.distanceOut > 14400) {
                PlayState.distanceOut = 14400;
            }
            if (PlayState.distanceOut < -14400) {
                PlayState.distanceOut = -14400;
            }
            PlayState.setResult(4, position.x, PlayState.distanceOut);
            PlayState.ballCarrierSlot = slotIndex;
            if (sideIndex == PlayState.possessionTeam && !animState.finished) {
                animState.playAnim(130);
            }
        }

        if (onField && PlayState.targetIndex == slotIndex) {
            PlayState.targetIndex = -1;
        }

        // 147456 is 384 squared: a state-5 unit this close to the selected unit, whose animation
        // has bit 0x400, becomes the coverage target and resets the ball.
        if (playState == 5 && PlayState.hasPossession
                && distanceToPlayerSq(PlayState.selectedIndex) < 147456
                && (PlayState.getCurrentPlayer().animState.flags & 0x400) != 0) {
            PlayState.coverageTarget = slotIndex;
            Ball.resetState();
        }
    }

    public final void handleInput(int button) {
        // Units that are not the active mode-1 unit ignore input while their animation is
        // finished; the active one always gets through this gate.
        if ((PlayState.activeIndex != slotIndex || controlMode != 1)) {
            if (animState.finished) {
                return;
            }
        }
        boolean someFlag = false;

        // Masks with bits in 61695 take the facing branch below; PlayState.timeoutMode forces
        // every press into the playState switch instead.
        if (((button & 61695) != 0)) {
            someFlag = true;
        }

        if ((PlayState.timeoutMode)) {
            someFlag = false;
        }

        if (someFlag) {

            final int slot = ButtonMap.maskToIndex(button);
            final int prevSlot;

            // In gamePhase 3 a press is dropped when isClearForward() is false; during
            // GameFlow.audibleActive every such press is dropped.
            if ((PlayState.gamePhase == 3)) {

                if (!isClearForward()) {
                    return;
                }
            }

            if ((GameFlow.audibleActive)) {
                return;
            } else {
                // Cancels any pending release, records the previous direction for the blocked
                // case, and turns the mask into a slot and facing through steering.lookupFrame.
                waitTimer = 0;
                prevSlot = animState.currentId;
                animState.currentId = slot;
                animState.facing = steering.lookupFrame(slot);
                // A blocked non-active unit is forced to face 2 or 6. Slots 5–7 give 6 and 1–3
                // give 2; otherwise the previous direction 2 is kept and anything else becomes 6.
                // blockSlots[0] serves 2 and blockSlots[1] serves 6.
                if (steering.isBlocked()) {
                    if (PlayState.activeIndex != slotIndex) {
                        int blockDir;

                        if (slot <= 7 && slot > 4) {
                            blockDir = 6;
                        } else if (slot > 0 && slot < 4) {
                            blockDir = 2;
                        } else {
                            if (prevSlot == 2) {
                                blockDir = (2);
                            } else {
                                blockDir = (6);
                            }
                        }
                        animState.currentId = blockDir;
                        animState.facing = blockDir;
                        animState.playAnim(PlayState.blockSlots[((blockDir == 2) ? 0 : 1)]);
                        return;
                    }
                }
                // A paired mode-1 unit may only steer within one step of its partner's facing (see
                // isAdjacentFrame).
                if (controlMode == 1) {
                    if (!isAdjacentFrame(slot)) {
                        return;
                    }
                }
                animState.playAnim(PlayState.playSlots[animState.facing]);
                return;
            }
        } else {

            // A state-4 unit drops to state 3 when the current play's originY has none of the bits
            // 6, 32 or 64; the switch then handles it as state 3 on this same press.
            if (playState == 4
                    && (GameFlow.currentPlay.originY & 6) == 0
                    && (GameFlow.currentPlay.originY & 32) == 0
                    && (GameFlow.currentPlay.originY & 64) == 0) {
                playState = 3;
            }

            switch (playState) {
                default:
                    break;
                case 1:
                    // State 1 answers the 0x10100 mask with the defenseSlots animation at offset
                    // 24 plus facing; other buttons do nothing.
                    if ((button & 0x10100) != 0) {

                        animState.playAnim(PlayState.defenseSlots[24 + animState.facing]);
                        return;
                    }
                    break;
                case 3:
                    if (animState.finished) {
                        return;
                    }
                    // Paired units ignore this button. anim starts at 147 and stays there when the
                    // facing matches no case below; in that case nothing is played and the press
                    // falls through.
                    if ((button & 0x10100) != 0) {
                        if (isCharging) {
                            return;
                        }

                        int anim = 147;
                        // nearGoal holds for a unit facing 7, 0 or 1 on the possessing side beyond
                        // -13824, or facing 3, 4 or 5 on the other side beyond 13824. These are
                        // the same conditions updateTick uses.
                        boolean nearGoal = false;
                        if (((animState.facing == 7) || (animState.facing == 0) || (animState.facing == 1))
                                && (sideIndex == PlayState.possessionTeam)
                                && (position.z < -13824)) {
                            nearGoal = true;
                        }

                        if (((animState.facing == 5) || (animState.facing == 4) || (animState.facing == 3))
                                && (sideIndex != PlayState.possessionTeam)
                                && (position.z > 13824)) {
                            nearGoal = true;
                        }
                        if (nearGoal) {
                            anim = PlayState.defenseSlots[24 + animState.facing];
                        } else {

                            switch (animState.facing) {
                                case 0:
                                case 1:
                                case 2:
                                case 6:
                                case 7:
                                    {
                                        // 589824 is 768 squared: when the user side has the ball
                                        // and the nearest opponent is that close and straight
                                        // sideways, anim 127 is used for direction 2 and 126 for
                                        // 6; otherwise a random dive.
                                        int nearestDir = directionTo(findNearest(sideSign, false, false));

                                        if (sideSign[0] < 589824
                                                && PlayState.possessionTeam == GameState.userSide
                                                && (nearestDir == 2 || nearestDir == 6)) {
                                            if (nearestDir == 2) {
                                                anim = 127;
                                                break;
                                            }
                                            anim = 126;
                                            break;
                                        }
                                        // diveSlots holds two variants per facing, eight apart,
                                        // and randomBoolean picks one.
                                        anim = PlayState.diveSlots[animState.facing
                                                + (PlayState.randomBoolean() ? 0 : 8)];
                                        break;
                                    }
                                case 3:
                                case 4:
                                case 5:
                                    anim = PlayState.diveSlots[animState.facing
                                            + (PlayState.randomBoolean() ? 0 : 8)];
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (anim != 147) {

                            // Gives the animation a direction to return to when no direction was
                            // held.
                            if (animState.currentId == -1) {
                                animState.currentId = animState.facing;
                            }
                            animState.playAnim(anim);
                            return;
                        }
                    }
                    break;

                case 4:
                    System.out.println("key down QB");

                    if (animState.finished) {
                        return;
                    }

                    // State 4 ignores presses while finished, in mode 3, or when input is enabled
                    // for a user on side 0.
                    if (controlMode == 3) {
                        return;
                    }

                    if (PlayState.inputEnabled && GameState.userSide == 0) {
                        return;
                    }

                    int target = -1;
                    // For side 0 the first 0x10000 or 0x100 press starts a timeout instead of
                    // choosing. Inside the timeout the masks 0x10100, 0x1001, 0x8040, 0x2004 and
                    // 0x4010 map to blockerIndices 0, 0, 1, 2 and 3.
                    boolean prestartCondition = GameState.userSide == 0;

                    if (prestartCondition) {
                        if (!PlayState.timeoutMode
                                && (ButtonMap.lastPressedSnapshot == 65536 || ButtonMap.lastPressedSnapshot == 256)) {
                            PlayState.startTimeout();
                            return;
                        }
                        if (PlayState.timeoutMode) {
                            if ((button & 0x10100) != 0) {
                                target = PlayState.blockerIndices[0];
                            } else if ((button & 0x1001) != 0) {
                                target = PlayState.blockerIndices[0];
                            } else if ((button & 0x8040) != 0) {
                                target = PlayState.blockerIndices[1];
                            } else if ((button & 0x2004) != 0) {
                                target = PlayState.blockerIndices[2];
                            } else if ((button & 0x4010) != 0) {
                                target = PlayState.blockerIndices[3];
                            }
                        }
                    }

                    // For side 1 the single bits 0x100 to 0x800 choose blockerIndices 0 to 3
                    // directly; for side 0 these tests only keep target from being overwritten.
                    if ((button & 0x100) != 0) {
                        if (!prestartCondition) {
                            target = PlayState.blockerIndices[0];
                        }
                    } else if ((button & 0x200) != 0) {
                        if (!prestartCondition) {
                            target = PlayState.blockerIndices[1];
                        }
                    } else if ((button & 0x400) != 0) {
                        if (!prestartCondition) {
                            target = PlayState.blockerIndices[2];
                        }
                    } else if ((button & 0x800) != 0) {
                        if (!prestartCondition) {
                            target = PlayState.blockerIndices[3];
                        }
                    }
                    if (target != -1) {

                        switchTo(target);
                        return;
                    }
                    break;
                case 6:

                    if ((animState.finished)) {
                        return;
                    }

                    if ((button & 0x10100) == 0) {
                        break;
                    }

                    // 2073600 is 1440 squared: with Ball.mode 2 and the ball that close, the press
                    // only replays the direction animation through stepAnimation.
                    if (Ball.mode == 2 && distanceToBallSq() <= 2073600) {
                        stepAnimation();
                        return;
                    }

                    int dir = animState.currentId;
                    if (dir == -1) {
                        dir = animState.facing;
                    }

                    if (GameLoop.isPlayerIndex(PlayState.selectedIndex)) {
                        int targetDir = directionTo(PlayState.selectedIndex);
                        int targetDist = distanceToPlayerSq(PlayState.selectedIndex);

                        // A selected unit within 1440 and at most two of eight steps from dir
                        // takes over the facing. For example, dir 1 and targetDir 7 give (1 - 7 +
                        // 8) % 8 = 2, which qualifies. Within 864 (746496) and one step,
                        // pendingPass is set.
                        if (targetDist < 2073600
                                && ((targetDir - dir + 8) % 8 <= 2 || (dir - targetDir + 8) % 8 <= 2)) {

                            animState.currentId = targetDir;
                            animState.facing = targetDir;

                            if (targetDist < 746496
                                    && ((targetDir - dir + 8) % 8 <= 1 || (dir - targetDir + 8) % 8 <= 1)) {
                                pendingPass = true;
                            }
                            dir = targetDir;
                        }
                    }
                    // Offset 24 or 32 into defenseSlots depends on PlayState.isIdle().
                    animState.playAnim(PlayState.defenseSlots[dir + (PlayState.isIdle() ? 24 : 32)]);
                    return;
            }
        }
    }

    /**
     * Nothing happens for a target on the other side. Otherwise selection and, when held, active
     * status are cleared, this unit's steering goes to state 3 and the target's to state 4, the
     * ball is sent toward the target, and this unit enters playState 1.
     */
    public final void switchTo(int index) {
        if (PlayState.timeoutMode) {
            PlayState.endTimeout();
        }

        if (sideIndex != PlayState.players[index].sideIndex) {
            return;
        }

        PlayState.setSelectedPlayer(-1);

        if ((PlayState.activeIndex == slotIndex)) {
            PlayState.setActivePlayer(-1);
        }
        steering.setState(3, 0);
        final PlayerUnit targetPlayer = PlayState.players[index];
        targetPlayer.steering.setState(4, 0);

        Ball.approachTarget(slotIndex, index);
        HudController.setSpritesVisible(false);

        playState = 1;

        HudController.showPlayerName(index);

        // A paired unit also breaks its pairing. The partner is reset before this unit because
        // setControlMode clears partnerIndex.
        if ((isCharging)) {
            animState.playAnim(PlayState.formationSlots[animState.facing]);

            PlayState.players[partnerIndex].setControlMode(0);
            setControlMode(0);
        }
    }

    /**
     * Only a release of the mask matching the current direction has an effect. Units that stop at
     * once face 0 (user side) or 4 (other side) and play a standing animation; in gamePhase 3
     * units with hasBall play 18.
     */
    public final void releaseButton(int button) {
        if (animState.finished) {
            return;
        }

        int slot;

        if ((button & 61695) != 0 && (slot = ButtonMap.maskToIndex(button)) == animState.currentId) {
            if (hasBall || playState == 4 || PlayState.gamePhase == 3) {
                int facing = (sideIndex == GameState.userSide) ? 0 : 4;

                animState.currentId = -1;
                animState.facing = facing;

                if (hasBall && PlayState.gamePhase == 3) {
                    animState.playAnim(18);
                    return;
                }
                animState.playAnim(PlayState.yardsTable[facing]);
                return;
            }
            // Other units stop after a delay through waitTimer: 4 ticks while hasBall is set or
            // Ball.mode has no bit in 0x1c0, otherwise 1 tick.
            if (hasBall || (Ball.mode & 0x1c0) == 0) {
                waitTimer = 4;
                return;
            }
            waitTimer = 1;
        }
    }

    /**
     * Resets both timers and partnerIndex on every call. A caller that pairs units must therefore
     * set partnerIndex and holdTimer afterwards, as resolveContact and startPass do.
     */
    public final void setControlMode(int mode) {
        holdTimer = 0;
        actionTimer = 0;
        controlMode = mode;

        if (mode == 0) {
            isIdle = true;
            isCharging = false;
        } else if (mode == 1 || mode == 2) {
            isIdle = false;
            isCharging = true;
        } else {
            isIdle = false;
            isCharging = false;
        }
        partnerIndex = -1;
    }

    public final void setTargetIndex(int index) {
        if (index < 4) {
            targetIndex = index;
        } else {
            targetIndex = -2;
        }
    }

    /**
     * Clears input, pairing, timers and latches for a new play, and passes mode through to
     * steering state 1.
     */
    public final void resetState(int mode) {
        ballCaught = false;
        pauseFlag = 0;
        partnerIndex = -1;
        setControlMode(0);
        waitTimer = 0;
        lastChoice = -1;
        heldTicks = 0;
        pendingAction = 0;
        wantsPass = false;
        pendingPass = false;
        steering.setState(1, mode);
    }

    public final void takeOver() {
        // When a held mask bit is still pressed, the hold is applied at once and the unit leaves
        // the hasBall state with turnState 1; otherwise PlayState input is re-enabled.
        if ((ButtonMap.pressedSnapshot & ButtonMap.heldSnapshot) != 0) {
            handleInput(ButtonMap.heldSnapshot);
            hasBall = false;
            steering.turnState = 1;
            PlayState.inputEnabled = false;
        } else {
            PlayState.inputEnabled = true;
        }
    }

    public final void clearButtons() {
        // Shifting i left visits each of the 32 single-bit masks and stops when the bit falls off
        // the top and i becomes 0. Each pressed bit inside 61695 is released separately before
        // hasBall and turnState 0 are restored.
        int mask = ButtonMap.pressedSnapshot & 61695;

        for (int i = 1; i != 0; i <<= 1) {
            if ((mask & i) != 0) {
                releaseButton(i);
            }
        }

        hasBall = true;
        steering.turnState = 0;
    }

    public final void stepAnimation() {
        int rightDir = 2;
        int leftDir = 6;
        int currentId = animState.currentId;
        int anim;

        if (currentId == -1) {
            return;
        }

        // offsetTable gives the default per direction. Within 672 of a steering target at or
        // beyond ±6816 on x, moving outward on 2 or 6 uses 135 or 136 instead.
        anim = PlayState.offsetTable[currentId];

        int targetX = steering.targetX;

        // near the sideline, use the dedicated edge animations
        if (targetX >= 6816) {
            if (position.x > (targetX - 672)) {
                if (currentId == rightDir) {
                    anim = 135;
                }
            }
        } else if (targetX <= -6816) {
            if (position.x < (targetX + 672)) {
                if (currentId == leftDir) {
                    anim = 136;
                }
            }
        }
        animState.playAnim(anim);
    }

    public final void stepAnimationFallback() {
        // Stores this unit's z as the PlayState spot. Ball.mode 4 selects state 4; otherwise state
        // 3, and units on the possessing side also recompute pendingTarget.
        PlayState.distanceOut = (position.z);

        if (Ball.mode == 4) {
            playState = 4;
        } else {

            playState = 3;

            if ((sideIndex == PlayState.possessionTeam)) {

                findPendingTarget();
            }
        }
        System.out.println("in CatchBall() playerType: ".concat(playState + ""));
    }

    public final void throwBall() {
        // Launches the ball at this unit's slot, then records thrower slot and z, shows a message
        // for 30, plays a sound and moves every unit to state 6 via broadcastPlayState.
        Ball.throwAt(slotIndex);
        PlayState.refreshPlayers();
        HudController.setSpritesVisible(false);
        playState = 6;
        PlayState.throwerIndex = (slotIndex);
        PlayState.flagYardage = (position.z);
        HudController.messageText = Resources.getString(192938182);
        HudController.showMessage(30);
        SoundPlayer.playSound(5832714);
        PlayState.broadcastPlayState(6);
    }

    public final void setPosition(int x, int y) {
        // The second argument becomes z, and y is grounded at 0 before steering enters state 9.
        position.x = (x);
        position.y = 0;
        position.z = (y);

        steering.setState(9, 0);
    }

    public final boolean canAct() {
        // True when x is within ±7680 and z within ±17280 inclusive; updateTick uses the same box
        // to post an out-of-play result.
        if (position.x < -7680) {
            return false;
        }
        if (position.x > 7680) {
            return false;
        }

        if (position.z < -17280) {
            return false;
        }

        if (position.z > 17280) {
            return false;
        }
        return true;
    }

    /**
     * Ground distance squared to Ball.cameraPos using x and z. Unlike distanceToPlayerSq it
     * applies no clamp.
     */
    public final int distanceToBallSq() {
        int dx = position.x - Ball.cameraPos.x;
        int dy = position.z - Ball.cameraPos.z;
        return dx * dx + dy * dy;
    }

    public final int distanceToPlayerSq(int index) {
        // Index 22 or higher returns 2147352578, the largest sum the clamps below can produce, so
        // callers can use it as a "no player" distance that still compares correctly.
        if (index >= 22) {
            return 2147352578;
        }

        Vector3 other = PlayState.players[index].position;
        int dx = (position.x) - other.x;
        int dz = (position.z) - other.z;
        int d1 = dx * dx;
        int d2 = dz * dz;

        // 1073676289 is 32767 squared. Capping each squared term there keeps the sum at or below
        // 2147352578, below Integer.MAX_VALUE.
        if (d1 > 1073676289) {
            d1 = 1073676289;
        }

        if (d2 > 1073676289) {
            d2 = 1073676289;
        }

        return d1 + d2;
    }

    public final int distanceToPoint(Point p) {
        // A Point's y is compared with position.z here, the same mapping predictPosition uses when
        // it returns a Point.
        int dx = position.x - p.x;
        int dz = position.z - p.y;
        int d1 = dx * dx;
        int d2 = dz * dz;

        if (d1 > 1073676289) {
            d1 = 1073676289;
        }

        if (d2 > 1073676289) {
            d2 = 1073676289;
        }
        return d1 + d2;
    }

    public final int distanceToPlayer(PlayerUnit other) {
        // Returns GameLoop.direction of the vector from this unit to other, not a distance;
        // directionTo and relativeDirTo use the result as a 0–7 direction.
        return GameLoop.direction(other.position.x - position.x,
                other.position.z - position.z, false);
    }

    public final int directionTo(int index) {
        return distanceToPlayer(PlayState.players[index]);
    }

    public final int relativeDirTo(PlayerUnit other) {
        // Folds the difference from the current facing into 0–4 steps either way. For example, dir
        // 1 with facing 6 gives (1 + 8 - 6) & 7 = 3, and dir 6 with facing 1 gives 13 & 7 = 5,
        // folded to 3.
        int dir = distanceToPlayer(other);
        int relative = dir + 8 - animState.facing & 7;
        return (relative > 4) ? (8 - relative) : relative;
    }

    public final int relativeDirToBall() {
        // Same folding as relativeDirTo, measured toward Ball.cameraPos.
        int dir = GameLoop.direction(Ball.cameraPos.x - position.x,
                Ball.cameraPos.z - position.z, false);
        int relative = dir + 8 - animState.facing & 7;

        return (relative > 4) ? (8 - relative) : relative;
    }

    public final int findNearest(int[] outDist, boolean idleOnly, boolean behindOnly) {
        // Scans the 11 opponents and returns the closest slot, with its squared distance in
        // outDist[0]. With no candidate it returns -1 and writes 2147352578.
        int opponentSide = sideIndex ^ 1;
        int index = opponentSide * 11;
        int end = index + 11;
        int nearestDist = 2147352578;
        int bestScore = -1;

        for (; index < end; index++) {
            int dist;
            final PlayerUnit candidate = PlayState.players[index];

            // idleOnly keeps idle opponents plus this unit's own partner.
            if (idleOnly && (!candidate.isIdle) && partnerIndex != index) {
                continue;
            }

            // behindOnly keeps opponents on one z side of this unit. That side depends only on
            // whether the possessing team is the user side: those not above it in z when it is,
            // those not below otherwise.
            if (behindOnly && (PlayState.possessionTeam == GameState.userSide)) {
                if (candidate.position.z > position.z) {
                    continue;
                }
            } else if (behindOnly && candidate.position.z < position.z) {
                continue;
            }

            dist = distanceToPlayerSq(index);

            if (dist < nearestDist) {
                nearestDist = dist;
                bestScore = index;
            }
        }

        outDist[0] = nearestDist;
        return bestScore;
    }

    public final void findTwoNearest(Point outIndices) {
        // Keeps the two smallest squared distances among opponents that are unpaired and pass
        // canAct(true). A new closest pushes the old closest into second place. Unfilled results
        // stay -1.
        int index = (sideIndex ^ 1) * 11;
        int end = index + 11;
        int nearestDist = 2147352578;
        int secondDist = 2147352578;
        int nearestIdx = -1;
        int secondIdx = -1;

        for (; index < end; index++) {
            final int dist = distanceToPlayerSq(index);
            final PlayerUnit player = PlayState.players[index];

            if (!player.isCharging && player.canAct(true)) {
                if (dist < nearestDist) {
                    secondDist = nearestDist;
                    nearestDist = dist;
                    secondIdx = nearestIdx;
                    nearestIdx = index;
                } else if (dist < secondDist) {
                    secondDist = dist;
                    secondIdx = index;
                }
            }
        }
        outIndices.x = nearestIdx;
        outIndices.y = secondIdx;
    }

    public final boolean isSpinning() {
        // True while animation flag 0x80 is set.
        if ((animState.flags & 0x80) != 0) {
            return true;
        }
        return false;
    }

    public final int rateCatchDifficulty() {
        // Maps a score onto 0, 1 or 2, where 0 comes from the best score and 2 from the worst. A
        // non-idle unit with a playing animation is 2 at once.
        int rating = 0;
        int score;
        if (!isIdle && animState.isPlaying()) {
            return 2;
        }

        if (!(playState == 2) && lastChoice == -1) {
            // State 4 uses computeCatchRange, which returns 0, 256 or a value in 78–204, so the
            // cuts at 205 and 78 separate those bands.
            if (playState == 4) {
                score = computeCatchRange();

                if (score >= 205) {
                    rating = 0;
                } else if (score >= 78) {
                    rating = 1;
                } else {
                    rating = 2;
                }
            } else {
                // Other states rate by nearest opponent: none or farther than 1152 (1327104) gives
                // 0, farther than 576 (331776) gives 1, closer gives 2.
                score = findNearest(outBuffer1, false, false);
                if (score == -1) {
                    rating = 0;
                } else if (outBuffer1[0] > 1327104) {
                    rating = 0;
                } else if (outBuffer1[0] > 331776) {
                    rating = 1;
                } else {
                    rating = 2;
                }
            }
        } else {
            // State 2 or a stored lastChoice uses computeThreat. Its outputs 255, 128 and 0 map to
            // 0, 1 and 2.
            score = computeThreat();

            if (score >= 206) {
                rating = 0;
            } else if (score >= 77) {
                rating = 1;
            } else {
                rating = 2;
            }
        }
        return rating;
    }

    public final Point predictPosition(PlayerUnit target) {
        // Returns the shared scratchPoint. Without motion on both axes it is the current position.
        // When velocity opposes the direction to the target, it projects 20 ticks of velocity
        // ahead.
        if ((velocity.x == 0) || (velocity.z == 0)) {
            scratchPoint.x = position.x;
            scratchPoint.y = position.z;
            return scratchPoint;
        }

        {
            scratchDelta.x = target.position.x - position.x;
            scratchDelta.y = target.position.z - position.z;
            scratchDir.x = velocity.x;
            scratchDir.y = velocity.z;
        }
        final int timeScale = scratchDir.dot(scratchDelta);

        if (timeScale <= 0) {
            scratchPoint.x = position.x + 20 * velocity.x;
            scratchPoint.y = position.z + 20 * velocity.z;
            return scratchPoint;
        }

        // factor = 111 * distance squared / (2 * dot), so the point moves factor/111 ticks along
        // velocity. With a dot of 1000, a squared distance of 10000 and velocity (10, 10), factor
        // = 555 and the point lies 50 ahead on x and z.
        final long factor = 111L * distanceToPlayerSq(target.slotIndex) / (timeScale << 1);
        scratchPoint.x = (int) (position.x + velocity.x * factor / 111);
        scratchPoint.y = (int) (position.z + velocity.z * factor / 111);
        return scratchPoint;
    }

    public final boolean canReceive(int targetId) {
        // True only in playState 1 with steering mode 3. In steering phase 4 the asking slot must
        // also equal lastFrame and not be -1.
        if (playState != 1) {
            return false;
        }
        if (steering.mode != 3) {
            return false;
        }
        if (steering.phase == 4 && (targetId != steering.lastFrame || targetId == -1)) {
            return false;
        }
        return true;
    }

    public final boolean isClearForward() {
        boolean returnVal = true;

        // False only for the last slot of a side (10 or 21) when the play kind has bit 2 and
        // applyOffenseFlag accepts the opposing score. applyOffenseFlag is evaluated only after
        // the first two tests pass.
        if ((slotIndex == (sideIndex * 11) + 11 - 1)
                && ((PlayState.currentPlay.kind & 2) != 0)
                && (PlayState.applyOffenseFlag(
                PlayState.teamScores[PlayState.possessionTeam ^ 1]))) {
            returnVal = false;
        }
        return returnVal;
    }

    public final boolean isOutOfBounds(int margin) {
        // Projects the position to screen space and returns true when the point lies closer than
        // margin to any edge of Viewport.bounds.
        Viewport.toScreen(position, scratchPoint);
        int screenX = scratchPoint.x;
        int screenY = scratchPoint.y;

        if ((screenX - margin < 0) || (screenX + margin > Viewport.bounds.width)
                || (screenY - margin < 0)
                || (screenY + margin > Viewport.bounds.height)) {
            return true;

        }
        return false;
    }

    public final int getFacingFrame() {
        // In GameState.mode 1 with Ball.mode 32, stance 3 replaces the profile stance.
        int stance = roleProfile.stance;
        if (GameState.mode == 1) {

            if (Ball.mode == 32) {

                stance = 3;
            }
        }
        return animFrameIndex[stance];
    }

    public final int relativeSpeed(int skill, boolean boosted) {
        // The skill number selects which profile rating is used, and only for certain role ranges:
        // 0 for roles 0–4, 1–3 for roles 8–15, 4–5 for roles 0–7, while 6 and 7 apply to every
        // role. Any other combination reads table index 0, except skill 2, which falls back to 1.
        int attribute = 0;
        int role = roleProfile.role;
        switch (skill) {
            case 0:
                if (role >= 0 && role <= 4) {
                    attribute = roleProfile.moveRating;
                }
                break;
            case 1:
            case 2:
            case 3:
                if (skill == 2) {
                    attribute = 1;
                }
                if (role >= 8 && role <= 15) {
                    if (skill == 1) {
                        attribute = roleProfile.moveRating;
                        break;
                    }
                    if (skill == 2) {
                        attribute = roleProfile.formation;
                        break;
                    }
                    // Skill 3 depends on steering.turnState: 5 uses holdRating, 6 uses rushing,
                    // and any other turnState leaves the attribute at 0.
                    int turnState = steering.turnState;
                    if (turnState == 5) {
                        attribute = roleProfile.holdRating;
                        break;
                    }
                    if (turnState == 6) {
                        attribute = roleProfile.rushing;
                    }
                }
                break;
            case 4:
            case 5:
                if (role >= 0 && role <= 7) {
                    if (skill == 4) {
                        attribute = roleProfile.formation;
                        break;
                    }
                    attribute = roleProfile.powerRating;
                }
                break;
            case 6:
                attribute = roleProfile.holdRating;
                break;
            case 7:
                attribute = roleProfile.powerRating;
                break;
            default:
                break;
        }
        if (boosted) {
            return boostedRatingTable[attribute];
        }
        return ratingTable[attribute];
    }

    // compute a rough "threat" value used in ai decisions
    public final int computeThreat() {
        // A stored lastChoice wins outright. A unit not beyond -14400 whose flag 4 or 0x200000
        // applies, and which is within 576 or 1440 of the line of scrimmage, scores 0.
        if (lastChoice != -1) {
            return lastChoice;
        }
        if (position.z > -14400) {
            if ((flags & 4) != 0) {
                if (position.z > GameState.lineOfScrimmage - 576) {
                    return 0;
                }
            } else if ((flags & 0x200000) != 0 && position.z > GameState.lineOfScrimmage - 1440) {
                return 0;
            }
        }
        // Base value is 256 * rating * Ball.getPower() >> 16. A rating and power of 256 each give
        // 256. A unit in mode 3 keeps half.
        int accum = 256 * relativeSpeed(5, false) * Ball.getPower() >> 16;

        if (controlMode == 3) {
            accum /= 2;
        }
        findTwoNearest(scratchTarget);
        nearestIds[0] = (scratchTarget.x);
        nearestIds[1] = (scratchTarget.y);

        for (int i = 0; i < 2; i++) {
            if (nearestIds[i] == -1) {
                continue;
            }
            int factor;
            int dist = distanceToPlayerSq(nearestIds[i]);

            // 147456, 589824 and 1327104 are 384, 768 and 1152 squared. A closer opponent applies
            // factor 90, a farther one 125/140 or 180/200 by side, and one beyond 1152 is ignored.
            if (dist < 147456) {
                factor = (sideIndex == 0) ? 90 : 90;
            } else if (dist < 589824) {
                factor = (sideIndex == 0) ? 125 : 140;
            } else if (dist < 1327104) {
                factor = (sideIndex == 0) ? 180 : 200;
            } else {
                continue;
            }

            // Each nearby opponent scales accum by factor times its boosted skill-3 speed, over
            // 65536. For example, 200 * 125 * 256 >> 16 = 97. It then loses about 10% more
            // (230/256) without hasBall and 20% (205/256) when its steering is engaged.
            accum = accum * factor * PlayState.players[nearestIds[i]].relativeSpeed(3, true) >> 16;

            PlayerUnit defender = PlayState.players[nearestIds[i]];

            if (!defender.hasBall) {
                accum = ((accum * 230) >> 8);
            }

            if (defender.steering.engaged) {
                accum = ((accum * 205) >> 8);
            }
        }

        if (PlayState.selectedIndex != -1) {
            // getSpeedRating squared is a range limit: when the selected unit is farther than
            // that, the threat drops to 0.
            int speedSq = PlayState.players[PlayState.selectedIndex].getSpeedRating();
            speedSq *= speedSq;

            if (distanceToPlayerSq(PlayState.selectedIndex) > speedSq) {
                accum = 0;
            }
        }

        int threat;
        // Buckets the result: 206 and up give 255, below 77 gives 0, and the middle gives 128.
        if (accum >= 206) {
            threat = 255;
        } else if (accum < 77) {
            threat = 0;
        } else {
            threat = 128;

        }
        return threat;
    }

    public final int computeSpeedBoost() {
        // Without a current ball holder the boost is 0. Ranges under 288, 576 and 864 (squared:
        // 82944, 331776, 746496) give multipliers 179/256 scale of 256, 179 and 77, and anything
        // farther gives 0.
        if (Ball.currentPlayer() == null) {
            return 0;
        } else {
            int mult;
            int dist = distanceToPlayerSq(Ball.targetIndex);
            if (dist < 82944) {
                mult = 256;
            } else if (dist < 331776) {
                mult = 179;
            } else if (dist < 746496) {
                mult = 77;
            } else {
                return 0;
            }
            // For example, a speed of 256 with multiplier 179 and range 256 gives 179. Without
            // hasBall that rises to 179 * 282 >> 8 = 197.
            int accum = relativeSpeed(3, true) * mult * Ball.getRange() >> 16;

            if (!hasBall) {
                accum = ((accum * 282) >> 8);

            }
            return accum;
        }
    }

    public final int computeCatchRange() {
        // Maps the root of the nearest idle opponent's distance onto 76–256: 288 or less gives 76,
        // and each further 864 adds 180. For example, a root of 576 gives 76 + 288 * 180 / 864 =
        // 136.
        findNearest(distanceBuf, true, false);
        int range = 76 + (GameLoop.sqrt(distanceBuf[0]) - 288) * 180 / 864;

        if (range < 76) {
            range = 76;
        }
        if (range > 256) {
            range = 256;
        }

        // Scaled by the skill-0 rating; results of 205 or more snap to 256 and 77 or less to 0, so
        // only the middle band keeps its value.
        int result = relativeSpeed(0, false) * range >> 8;
        if (result >= 205) {
            result = 256;
        }
        if (result <= 77) {
            result = 0;
        }
        return result;
    }

    public final boolean canAct(boolean ignoreLine) {
        // Nothing can act while the clock is stopped. Unless ignoreLine is set, a unit with
        // hasBall must be at or behind the line, and one without it at least 576 behind.
        if (!(PlayState.clockRunning)) {
            return false;
        }

        if (!ignoreLine) {
            if (hasBall) {
                if (position.z > GameState.lineOfScrimmage) {
                    return false;
                }
            } else if (position.z > GameState.lineOfScrimmage - 576) {
                return false;
            }
        }

        // Units on the user side always return false. Other units without hasBall return true, and
        // those with it only in steering turnState 5 or 6.
        if (sideIndex == GameState.userSide) {
            return false;
        }
        if (!hasBall) {
            return true;
        } else {
            switch (steering.turnState) {
                case 5:
                case 6:
                    return true;
                default:
                    return false;
            }
        }
    }

    // ---- Movement / blocking / collision helpers ----

    public final void computeVelocity(int[] outVel) {
        // Step = velocity * getFacingFrame() >> 8, then a series of scalings. For example, x 512
        // at frame 128 gives 256, 50% slow motion gives 128, and slowed steering gives 64. Only x
        // and z take the halving, quartering and partner offsets; y changes only through frame and
        // slow motion.
        int vx = velocity.x;
        int vy = velocity.y;
        int vz = velocity.z;
        int stepTime = getFacingFrame();
        int sx = ((vx * stepTime) >> 8);
        int sy = ((vy * stepTime) >> 8);
        int sz = ((vz * stepTime) >> 8);

        if (PlayState.slowMotion) {
            sx = ((sx * (PlayState.slowPercent)) / (100));
            sy = ((sy * (PlayState.slowPercent)) / (100));
            sz = ((sz * (PlayState.slowPercent)) / (100));
        }

        if ((steering.slowed)) {

            sx >>= 1;

            sz >>= 1;
        }

        if ((controlMode == 3)) {

            sx >>= 1;

            sz >>= 1;
        }

        if (onField && !(animState.finished) && (controlMode == 2)) {

            sx >>= 2;

            sz >>= 2;
        }

        // A paired on-field unit in state 4 is pushed by its partner, adding the offset for the
        // partner's facing.
        if (onField && isCharging && !(animState.finished) && playState == 4) {
            int partnerFacing = PlayState.players[partnerIndex].animState.facing;

            sx += offsetX[partnerFacing];

            sz += offsetY[partnerFacing];
        }

        // The two Ball.mode 64 scalings nearly cancel when both apply. Integer truncation loses a
        // little: 100 becomes 133 and then 99.
        if (Ball.mode == 64 && sideIndex != GameState.userSide) {

            sx = ((sx << 2) / (3));

            sz = ((sz << 2) / (3));
        }

        if (Ball.mode == 64 && sideIndex != GameState.userSide && PlayState.isOffenseTurn()) {

            sx = ((sx * 3) >> 2);

            sz = ((sz * 3) >> 2);
        }

        // When hasBall is false on a non-zero user side and the unit is unpaired, it gets 1.2x
        // while the clock runs and it is past the line, and 1.4x otherwise. For example, 100
        // becomes 120 or 140.
        if (!hasBall && GameState.userSide != 0 && !isCharging) {
            int scaledX;
            int scaledZ;
            if (PlayState.clockRunning && position.z >= GameState.lineOfScrimmage) {
                scaledX = sx * 12;
                scaledZ = sz * 12;
            } else {
                scaledX = sx * 14;
                scaledZ = sz * 14;
            }
            sx = scaledX / 10;
            sz = scaledZ / 10;
        } else if (sideIndex != GameState.userSide
                && (!PlayState.clockRunning
                || PlayState.players[PlayState.possessionTeam * 11].isNearCenter()
                || PlayState.players[PlayState.possessionTeam * 11].position.z > GameState.lineOfScrimmage + 2016)) {
            // Opponents of the user side get 333/256 (about 1.3x) once the possessing side's first
            // unit is more than 2016 past the line. In the other listed cases they get 307/256
            // (about 1.2x): 100 becomes 119.
            if (PlayState.players[PlayState.possessionTeam * 11].position.z > GameState.lineOfScrimmage + 2016) {
                sx = sx * 333 >> 8;
                sz = sz * 333 >> 8;
            } else {
                sx = sx * 307 >> 8;
                sz = sz * 307 >> 8;
            }
        } else if (sideIndex == GameState.userSide && position.z > GameState.lineOfScrimmage
                && PlayState.gamePhase == 4 && roleProfile.role == 3) {
            sx = sx * 307 >> 8;
            sz = sz * 307 >> 8;
        }
        outVel[0] = (sx);
        outVel[1] = (sy);
        outVel[2] = (sz);
    }

    public final boolean moveStep() {
        // Default z limits are ±17376. In gamePhase 3 the user side may not go below the line of
        // scrimmage, and the other side may not pass 576 short of it unless GameState flag 8192 is
        // set.
        int minDelta = -17376;
        int maxDelta = 17376;
        if (PlayState.gamePhase == 3) {
            if (sideIndex == GameState.userSide) {
                minDelta = GameState.lineOfScrimmage;
            } else if (!GameState.hasFlag(8192)) {
                maxDelta = GameState.lineOfScrimmage - 576;
            }
        }
        computeVelocity(moveBuf);
        int f0 = moveBuf[0];
        int f1 = moveBuf[1];
        int deltaPos = moveBuf[2];

        // Returns false without moving when there is no step and the unit is on the ground.
        if (f0 == 0 && f1 == 0 && deltaPos == 0 && position.y == 0) {
            return false;
        }

        int nx = position.x + f0;
        // Height always drops by 9 beyond the velocity step and is floored at 0, where vertical
        // velocity is also zeroed.
        int ny = position.y + f1 - 9;
        int nz = position.z + deltaPos;

        // keep the player inside the field width, unless already outside
        if (position.x < -8256) {
            if (position.x > nx) {
                nx = position.x;
            }
        } else if (-8256 > nx) {
            // A unit already outside ±8256 may move inward but not further out. A unit inside is
            // clamped to the line. For example, x 8000 with step 400 ends at 8256.
            nx = -8256;
        }

        if (position.x > 8256) {
            if (position.x < nx) {
                nx = position.x;
            }
        } else if (8256 < nx) {
            nx = 8256;
        }

        if ((ny <= 0)) {
            ny = 0;
            velocity.y = 0;
        }

        if (position.y > 0) {
            velocity.y -= 18;
        }

        // The z limits follow the same rule as x, using the phase-dependent minDelta and maxDelta.
        if (position.z < minDelta) {
            if (position.z > nz) {
                nz = position.z;
            }
        } else if (minDelta > nz) {
            nz = minDelta;
        }

        if (position.z > maxDelta) {
            if (position.z < nz) {
                nz = position.z;
            }
        } else if (maxDelta < nz) {
            nz = maxDelta;
        }

        // Clears the slide outputs before findBlocker may fill them.
        pathPointB.z = 0;
        pathPointB.y = 0;
        pathPointB.x = 0;
        pathPointC.z = 0;
        pathPointC.y = 0;
        pathPointC.x = 0;
        pathPointA.x = nx;
        pathPointA.y = ny;
        pathPointA.z = nz;

        // Steering targets act as stops. In any phase but 4, or for role 0 near center on the
        // field, a step that would reach or pass the target lands on it. For example, x 100,
        // target 150 and new x 200 give 50 * 50 >= 0, so x becomes 150.
        if (hasBall && (PlayState.gamePhase != 4 || roleProfile.role == 0 && isNearCenter() && onField)) {
            int targetX = steering.targetX;
            int targetY = steering.targetY;

            if ((pathPointA.x - targetX) * (targetX - position.x) >= 0) {
                pathPointA.x = targetX;
            }

            if ((pathPointA.z - targetY) * (targetY - position.z) >= 0) {
                pathPointA.z = targetY;
            }
            steering.steerTo(pathPointA);
        }

        // A pair moves as one: both this unit and the partner are tested in slide-only mode. The
        // step is applied to both only when neither is blocked, or always when steering is slowed.
        // Otherwise neither moves and false is returned.
        if (partnerIndex != -1) {
            final PlayerUnit partner = PlayState.players[partnerIndex];

            blockerPos.x = (partner.position.x);
            blockerPos.y = 0;
            blockerPos.z = (partner.position.z);
            blockerNext.x = (blockerPos.x + f0);
            blockerNext.y = 0;
            blockerNext.z = (blockerPos.z + deltaPos);

            boolean selfClear = !findBlocker(this, position, pathPointA, pathPointB,
                    pathPointC, collisionHit, true);
            boolean partnerClear = !findBlocker(partner, blockerPos,
                    blockerNext, pathPointB, pathPointC, collisionHit, true);

            if (selfClear && partnerClear || steering.slowed) {
                position.x = (pathPointA.x);
                position.y = (pathPointA.y);
                position.z = (pathPointA.z);

                partner.position.x += f0;
                partner.position.z += deltaPos;
                return true;
            }
            return false;
        }

        // An unpaired unit first tries the full move. On contact, findBlocker leaves a slide start
        // in pathPointB, a slide end in pathPointC, and the blocker's slot in collisionHit.x.
        boolean collision = findBlocker(this, position, pathPointA,
                pathPointB, pathPointC, collisionHit, false);

        if (!collision || (steering.slowed)) {
            position.x = (pathPointA.x);
            position.y = (pathPointA.y);
            position.z = (pathPointA.z);
            return true;
        }

        // If reaching the slide start is itself blocked, the unit stays put. Otherwise it slides
        // to pathPointC when the leg from B to C is clear, else it stops at B.
        if (findBlocker(this, position, pathPointB, lastPointA, lastPointA, collisionScratch, true)) {
            resolveA.x = (position.x);
            resolveB.x = (position.x);
            resolveA.y = (position.y);
            resolveB.y = (position.y);
            resolveA.z = (position.z);
            resolveB.z = (position.z);
        } else {
            resolveA.x = (pathPointB.x);
            resolveA.y = (pathPointB.y);
            resolveA.z = (pathPointB.z);

            if (!findBlocker(this, pathPointB, pathPointC, lastPointA, lastPointA, collisionScratch, true)) {
                resolveB.x = (pathPointC.x);
                resolveB.y = (pathPointC.y);
                resolveB.z = (pathPointC.z);
            } else {
                resolveB.x = (pathPointB.x);
                resolveB.y = (pathPointB.y);
                resolveB.z = (pathPointB.z);
            }
        }

        // On a contact involving the user side, the user-side unit is always cdTarget and the
        // other unit the caller.
        int firstIdx = collisionHit.x;
        int secondIdx = slotIndex;

        if (sideIndex == GameState.userSide) {
            firstIdx = slotIndex;
            secondIdx = collisionHit.x;
        }

        final PlayerUnit hitPlayer = PlayState.players[collisionHit.x];
        final PlayerUnit cdTarget = PlayState.players[firstIdx];
        final PlayerUnit caller = PlayState.players[secondIdx];

        // Contact outcomes apply outside gamePhase 3 and 6 and outside Ball.mode 256 and 16; in
        // those cases the unit just slides. Teammates always just slide past each other.
        if (PlayState.gamePhase != 3 && PlayState.gamePhase != 6 && Ball.mode != 256 && Ball.mode != 16) {
            if (cdTarget.sideIndex == caller.sideIndex) {
                position.x = (resolveB.x);
                position.y = (resolveB.y);
                position.z = (resolveB.z);
                return true;
            }
            // An on-field cdTarget starts resolveContact. A paired blocker just lets the mover
            // slide.
            if (cdTarget.onField) {
                resolveContact(cdTarget, caller, true);
            } else if (hitPlayer.isCharging) {
                position.x = (resolveB.x);
                position.y = (resolveB.y);
                position.z = (resolveB.z);
            } else if (cdTarget.playState == 1) {
                // A cdTarget in state 1 that qualifies under isBetterOption either starts a pass
                // or enters resolveBallFight. The pass needs flag 2, no spinning, and either no
                // selected unit or one at least 288 past the line. Otherwise the mover slides.
                if (isBetterOption(cdTarget, caller)) {
                    if ((cdTarget.flags & 2) != 0
                            && (PlayState.selectedIndex == -1
                            || PlayState.players[PlayState.selectedIndex].position.z >= GameState.lineOfScrimmage + 288)
                            && !cdTarget.isSpinning()) {
                        startPass(cdTarget, caller);
                    } else {
                        resolveBallFight(cdTarget, caller);
                    }
                } else {
                    position.x = (resolveB.x);
                    position.y = (resolveB.y);
                    position.z = (resolveB.z);
                }
            } else if (cdTarget.playState == 2 && caller.isSpinning()) {
                // This branch leaves the position unchanged but still returns true. With Ball.mode
                // 2 it can knock the target down and, for the primary player, apply defensive flag
                // 4.
                if (Ball.mode == 2 && PlayState.flagType != 4) {
                    if (!cdTarget.animState.finished) {
                        cdTarget.animState.playAnim(PlayState.formationSlots[caller.animState.facing]);
                    }
                    if (PlayState.primaryPlayer == cdTarget.slotIndex) {
                        PlayState.applyDefensiveFlag((byte) 4, caller);
                    }
                }
            } else if (cdTarget.playState == 2 && caller.canAct(true) && caller.steering.confirmed) {
                // A confirmed, able caller against a state-2 target triggers bounceApart; anything
                // else slides.
                bounceApart(cdTarget, caller);
            } else {
                position.x = (resolveB.x);
                position.y = (resolveB.y);
                position.z = (resolveB.z);
            }
            return true;
        }
        position.x = (resolveB.x);
        position.y = (resolveB.y);
        position.z = (resolveB.z);
        return true;
    }

    public final boolean isBetterOption(PlayerUnit a, PlayerUnit b) {
        // False when a has hasBall and will not accept b; otherwise b must face within two of
        // eight steps of a.
        if (a.hasBall && !a.canReceive(b.slotIndex)) {
            return false;
        }

        if (b.relativeDirTo(a) < 3) {
            return true;
        }
        return false;
    }

    private static final void bounceApart(PlayerUnit a, PlayerUnit b) {
        // Clearing confirmed means the same caller cannot bounce again until its steering sets it
        // again.
        b.steering.confirmed = false;

        int atkDir = 76;
        if (a.sideIndex == 0) {
            atkDir = 179;
        }

        // For example, side 0 with both table entries 256 gives 179 * 65536 >> 16 = 179, which
        // must exceed applyDefense() for the push to happen.
        int power = atkDir * speedTableC[a.roleProfile.formation] * speedTableB[b.roleProfile.formation] >> 16;

        if (power > PlayState.applyDefense()) {
            int angleOff = GameLoop.direction(b.position.x - a.position.x,
                    b.position.z - a.position.z, false);
            // pr is the opposite of angleOff, for example 6 gives 2. Both units are repositioned
            // around their midpoint along those two table directions and play the shove animation
            // for their new facing.
            int pr = angleOff + 4 & 7;

            int midX = a.position.x + b.position.x >> 1;
            int midZ = a.position.z + b.position.z >> 1;

            a.position.x = (midX - cosTable[angleOff]);
            a.position.y = 0;
            a.position.z = (midZ - sinTable[angleOff]);
            b.position.x = (midX - cosTable[pr]);
            b.position.y = 0;
            b.position.z = (midZ - sinTable[pr]);
            a.animState.facing = angleOff;
            a.animState.currentId = -1;
            a.animState.playAnim(PlayState.shoveSlots[a.animState.facing]);
            b.animState.facing = pr;
            b.animState.currentId = -1;
            b.animState.playAnim(PlayState.shoveSlots[b.animState.facing]);
            return;
        }
        // When the push fails, a plays 125 or 117 at random and b plays 137, and neither moves.
        a.animState.playAnim(PlayState.randomBoolean() ? 125 : 117);
        b.animState.playAnim(137);
    }

    private static final void resolveContact(PlayerUnit attacker, PlayerUnit defender, boolean triple) {
        // contactResult picks 0, 1 or 2, handled below as the facing, state and collide branches.
        // A defender's pendingPass is consumed on any result but 2. When the defender is the
        // active slot outside GameState.mode 2, randomRange(0, 3) == 0 also makes the attacker
        // throw.
        int contactState = PlayState.contactResult(attacker, defender);

        if (defender.pendingPass && contactState != 2) {
            if (defender.slotIndex == PlayState.activeIndex && GameState.mode != 2
                    && PlayState.randomRange(0, 3) == 0) {
                attacker.throwBall();
            }
            defender.pendingPass = false;
        }

        // A busy attacker always takes branch 0. An attacker paired for 15 or more ticks turns
        // result 1 into 0, or into 2 when randomRange(0, 3) returns 0.
        if (attacker.animState.isPlaying()) {
            contactState = 0;
        }

        if (attacker.heldTicks >= 15 && contactState == 1) {
            contactState = PlayState.randomRange(0, 3) != 0 ? 0 : 2;
        }

        boolean facing = false;
        boolean state = false;
        boolean collide = false;
        switch (contactState) {
            case 0:
                facing = true;
                break;
            case 1:
                state = true;
                break;
            case 2:
                collide = true;
                break;
            default:
                break;
        }

        if (collide) {
            // In the collide branch a spinning defender only loses flag 0x80. Otherwise the
            // defender plays a hit animation chosen by the attacker's flags 0x70 and facing, and
            // may drop to mode 3. Without the triple flag the attacker is also reset to 0 and the
            // defender forced to 3.
            if (defender.isSpinning()) {
                defender.animState.flags &= ~0x80;
            } else if ((attacker.animState.flags & 0x70) != 0) {
                defender.animState.playAnim(PlayState.defenseSlots[defender.animState.facing]);
                defender.setControlMode(3);
            } else if (attacker.relativeDirTo(defender) > 1) {
                defender.animState.playAnim(PlayState.formationSlots[defender.animState.facing]);
            } else {
                defender.animState.playAnim(PlayState.formationSlots[defender.animState.facing + 8]);
                defender.setControlMode(3);
            }
            if (!triple) {
                attacker.setControlMode(0);
                defender.setControlMode(3);
            }
            return;
        }

        if (facing) {
            // A busy attacker in branch 0 only staggers a non-spinning defender, and nothing else
            // changes.
            if (attacker.animState.isPlaying()) {
                if (!defender.isSpinning()) {
                    defender.animState.playAnim(PlayState.defenseSlots[defender.animState.facing]);
                }
                return;
            }

            PlayState.punterIndex = defender.slotIndex;
            // The attacker's partner falls when the attacker is paired with a valid index,
            // otherwise the defender. shouldKeepBall then decides whether the attacker throws, and
            // any existing pair is dissolved.
            PlayerUnit faller = attacker.isCharging && GameLoop.isPlayerIndex(attacker.partnerIndex)
                    ? PlayState.players[attacker.partnerIndex]
                    : PlayState.players[defender.slotIndex];
            faller.animState.playAnim(PlayState.defenseSlots[faller.animState.facing]);

            if (shouldKeepBall(attacker, defender)) {
                attacker.throwBall();
            }

            if (attacker.isCharging && GameLoop.isPlayerIndex(attacker.partnerIndex)) {
                PlayState.players[attacker.partnerIndex].setControlMode(0);
                attacker.setControlMode(0);
            }

            // With the triple flag, half of the time (by randomBoolean) a non-spinning defender is
            // knocked back: the attacker is placed two table offsets behind along dir and both
            // face opposite ways, with no pairing.
            if (triple && PlayState.randomBoolean() && !defender.isSpinning()) {
                int dir = GameLoop.direction(defender.position.x - attacker.position.x,
                        defender.position.z - attacker.position.z, false);
                int bk = dir + 4 & 7;
                attacker.position.x = defender.position.x - (cosTable[dir] << 1);
                attacker.position.y = 0;
                attacker.position.z = defender.position.z - (sinTable[dir] << 1);
                attacker.animState.facing = dir;
                attacker.animState.currentId = -1;
                attacker.setControlMode(3);
                attacker.animState.playAnim(PlayState.formationSlots[dir + 8]);
                defender.animState.facing = bk;
                defender.animState.currentId = -1;
                defender.animState.playAnim(PlayState.defenseSlots[bk + 16]);
                SoundPlayer.playSound(5832712);
                PlayState.vibrate(200);
                return;
            }

            // Otherwise the two are paired: mode 2 on the field, mode 1 off it. The attacker gets
            // holdTimer 1, so it is the one whose updateAi rolls outcomes, and the pair is centred
            // on the midpoint facing each other.
            if (attacker.onField) {
                attacker.setControlMode(2);
                defender.setControlMode(2);
            } else {
                attacker.setControlMode(1);
                defender.setControlMode(1);
            }
            attacker.partnerIndex = defender.slotIndex;
            defender.partnerIndex = attacker.slotIndex;
            attacker.holdTimer = 1;
            int dir = GameLoop.direction(defender.position.x - attacker.position.x,
                    defender.position.z - attacker.position.z, false);
            int bk = (dir + 4) & 7;
            int avgX = attacker.position.x + defender.position.x >> 1;
            int avgZ = attacker.position.z + defender.position.z >> 1;
            attacker.position.x = (avgX - cosTable[dir]);
            attacker.position.y = 0;
            attacker.position.z = (avgZ - sinTable[dir]);
            defender.position.x = (avgX - cosTable[bk]);
            defender.position.y = 0;
            defender.position.z = (avgZ - sinTable[bk]);
            attacker.animState.currentId = -1;
            attacker.animState.playAnim(PlayState.formationSlots[attacker.animState.facing]);
            if (!defender.isSpinning()) {
                defender.animState.currentId = -1;
                defender.animState.facing = bk;
                if (attacker.relativeDirTo(defender) > 1) {
                    defender.animState.playAnim(PlayState.defenseSlots[bk]);
                } else {
                    defender.animState.playAnim(PlayState.defenseSlots[bk + 8]);
                }
            }

            SoundPlayer.playSound(5832712);
            PlayState.vibrate(200);
            return;
        }

        if (state) {
            // Branch 1 pairs both in mode 2 and moves the defender two table offsets from the
            // attacker along bk2, the reverse of attacker-to-defender, into a grapple animation.
            attacker.setControlMode(2);
            defender.setControlMode(2);
            attacker.partnerIndex = defender.slotIndex;
            defender.partnerIndex = attacker.slotIndex;
            attacker.holdTimer = 1;
            int bk2 = GameLoop.direction(defender.position.x - attacker.position.x,
                    defender.position.z - attacker.position.z, false) + 4 & 7;
            int ax2 = attacker.position.x;
            int az2 = attacker.position.z;
            defender.position.x = (ax2 - (cosTable[bk2] << 1));
            defender.position.y = 0;
            defender.position.z = (az2 - (sinTable[bk2] << 1));
            defender.animState.facing = bk2;
            defender.animState.playAnim(PlayState.grappleSlots[bk2]);
        }
    }

    public final boolean canSetPlay() {
        // Requires a valid partnerIndex. Returns true, after dissolving the pair, when this unit
        // without hasBall steers within one step of its partner's facing, or when the ball lies
        // more than two steps off the facing. It also does so when the partner no longer accepts
        // this unit.
        boolean rules = false;

        if (!hasBall) {
            rules = isAdjacentFrame(animState.currentId);
        }

        if (!rules) {
            int rel = relativeDirToBall();

            // With the ball exactly sideways and further toward the sideline than this unit,
            // fallBack breaks the pair instead.
            if (rel == 2) {
                if (position.x <= 0 && Ball.cameraPos.x < position.x
                        || position.x > 0 && Ball.cameraPos.x > position.x) {
                    fallBack();
                    return true;
                }
            } else if (rel > 2) {
                rules = true;
            }
        }

        if (!PlayState.players[partnerIndex].canReceive(slotIndex)) {
            rules = true;
        }

        if (rules) {
            resetToDefense();
        }
        return rules;
    }

    public final void resetToDefense() {
        // Both units return to standing, and this unit's direction is reset toward the ball. The
        // partner is captured first because setControlMode clears partnerIndex.
        final PlayerUnit partner = PlayState.players[partnerIndex];
        partner.animState.playAnim(PlayState.yardsTable[partner.animState.facing]);
        partner.setControlMode(0);
        partner.animState.currentId = (-1);
        animState.playAnim(PlayState.yardsTable[animState.facing]);
        setControlMode(0);
        animState.currentId = (GameLoop.direction(Ball.cameraPos.x - position.x, Ball.cameraPos.z - position.z, false));
    }

    /**
     * Checks the move from start to end against a 383-unit box around each other unit and returns
     * at the first blocker found. In slide-only mode it only answers whether the move is blocked.
     * Otherwise it also writes outStart/outEnd and the blocker's slot.
     */
    private static final boolean findBlocker(PlayerUnit movePlayer, Vector3 start, Vector3 end,
                                             Vector3 outStart, Vector3 outEnd,
                                             Point hit, boolean slideOnly) {
        int blockRadius = 383;
        int count = 0;

        // Movers in mode 3 or with animation flag 8 are never blocked.
        if (movePlayer.controlMode == 3) {
            return false;
        } else if ((movePlayer.animState.flags & 8) != 0) {
            return false;
        }

        for (int i = 0; i < 22; i++) {
            if (i == movePlayer.slotIndex) {
                continue;
            }
            scanIndices[count++] = i;
        }

        int i = 0;
        while (i < 21) {
            PlayerUnit other = PlayState.players[scanIndices[i]];

            // A unit only counts when end falls inside its box. Units in mode 3, animation flag 8,
            // the mover's partner, idle teammates, state-5 units and several state-dependent pairs
            // are excluded. That includes both units able to act, or both unpaired in state 6.
            if (end.x + blockRadius < other.position.x
                    || end.x - blockRadius > other.position.x
                    || end.z + blockRadius < other.position.z
                    || end.z - blockRadius > other.position.z
                    || (other.controlMode == 3)
                    || (movePlayer.partnerIndex == other.slotIndex)// Partner
                    || (other.animState.flags & 8) != 0
                    || (movePlayer.controlMode == 0
                    && other.controlMode == 0
                    && movePlayer.sideIndex == other.sideIndex)
                    || (movePlayer.controlMode == 0 && other.controlMode == 2
                    && !(other.onField))
                    || (movePlayer.sideIndex == GameState.userSide
                    ? other.animState.finished && !other.isSpinning()
                    : movePlayer.animState.finished
                    && !movePlayer.isSpinning())
                    || (movePlayer.playState == 2 ? !other.steering.confirmed
                    && !other.isSpinning()
                    : other.playState == 2 ? !movePlayer.steering.confirmed
                    && !movePlayer.isSpinning()
                    : movePlayer.canAct(true)
                    && other.canAct(true))
                    || (movePlayer.playState == 6
                    && other.playState == 6
                    && movePlayer.controlMode == 0
                    && other.controlMode == 0)
                    || (movePlayer.playState == 5)
                    || (other.playState == 5)) {
                i++;
                continue;
            }

            int minX = other.position.x - blockRadius;
            int maxX = other.position.x + blockRadius;
            int minZ = other.position.z - blockRadius;
            int maxZ = other.position.z + blockRadius;

            // When start is already inside the box, moving away counts as clear in slide-only
            // mode, and outputs pin to end. Not moving away counts as blocked, and outputs pin to
            // start.
            if ((start.x >= minX) && (start.x <= maxX)
                    && (start.z >= minZ) && (start.z <= maxZ)) {
                int sx = start.x - other.position.x;
                int sz = start.z - other.position.z;
                int ex = end.x - other.position.x;
                int ez = end.z - other.position.z;
                int endDist = ex * ex + ez * ez;
                int startDist = sx * sx + sz * sz;

                if (endDist > startDist) {
                    if (slideOnly) {
                        return false;
                    }
                    outStart.x = end.x;
                    outStart.y = end.y;
                    outStart.z = end.z;
                    outEnd.x = end.x;
                    outEnd.y = end.y;
                    outEnd.z = end.z;
                } else {
                    if (slideOnly) {
                        return true;
                    }
                    outStart.x = start.x;
                    outStart.y = start.y;
                    outStart.z = start.z;
                    outEnd.x = start.x;
                    outEnd.y = start.y;
                    outEnd.z = start.z;
                }

                hit.x = (other.slotIndex);
                return true;
            }

            // Start outside and end inside means the move enters the box, which slide-only callers
            // treat as blocked at once.
            if (slideOnly) {
                return true;
            }

            // slide along whichever edge of the blocker box the move crosses
            if (PlayState.intersectSegments(start.x, start.z, end.x, end.z, minX,
                    minZ, maxX, minZ, segScratch)) {
                // Edges are tried in the order minZ, maxX, maxZ, minX. outStart sits one unit
                // outside the crossing point, and outEnd keeps end's coordinate along that edge,
                // so the rest of the move slides along it.
                outStart.x = (segScratch.x);
                outStart.z = (segScratch.y);
                outStart.z--;
                outEnd.x = (end.x);
                outEnd.z = (outStart.z);
            } else if (PlayState.intersectSegments(start.x, start.z, end.x, end.z, maxX,
                    minZ, maxX, maxZ, segScratch)) {
                outStart.x = (segScratch.x);
                outStart.z = (segScratch.y);
                outStart.x++;
                outEnd.x = (outStart.x);
                outEnd.z = (end.z);
            } else if (PlayState.intersectSegments(start.x, start.z, end.x, end.z, minX,
                    maxZ, maxX, maxZ, segScratch)) {
                outStart.x = (segScratch.x);
                outStart.z = (segScratch.y);
                outStart.z++;
                outEnd.x = (end.x);
                outEnd.z = (outStart.z);
            } else {
                if (!PlayState.intersectSegments(start.x, start.z, end.x, end.z, minX,
                        minZ, minX, maxZ, segScratch)) {
                    // No edge crossed means no blocker was found.
                    return false;
                }
                outStart.x = (segScratch.x);
                outStart.z = (segScratch.y);
                outStart.x--;
                outEnd.x = (outStart.x);
                outEnd.z = (end.z);
            }
            outStart.y = 0;
            outEnd.y = 0;
            hit.x = (other.slotIndex);
            return true;
        }
        return false;
    }

    public final void updateAi() {
        // Modes 1 and 2 fall through to the pairing logic below (mode 2 only while
        // PlayState.isIdle()); mode 3 runs a recovery countdown; mode 0 and any other mode do
        // nothing.
        switch (controlMode) {
            default:
                return;
            case 3:
                if (actionTimer == 0) {
                    // Recovery length is 40 ticks for play kinds with bit 1 or 2 and 25 otherwise,
                    // or 8 for units off the field. An on-field unit without hasBall with timer 0
                    // stays in mode 3 with no countdown.
                    if (hasBall) {
                        if (((PlayState.currentPlay.kind & 1) != 0)
                                || ((PlayState.currentPlay.kind & 2) != 0)) {
                            actionTimer = 40;
                        } else {
                            actionTimer = 25;
                        }
                        return;
                    }
                    if (!onField) {
                        actionTimer = 8;

                        return;
                    }
                } else if (actionTimer == 1) {
                    // The countdown stops at 1 until PlayState.isIdle() or slowed steering allows
                    // the recovery animation and a return to mode 0.
                    if (PlayState.isIdle() || (steering.slowed)) {
                        animState.playAnim(PlayState.pointsTable[animState.facing]);
                        setControlMode(0);

                        return;
                    }
                } else {
                    actionTimer--;
                }
                return;
            case 2:
                if (PlayState.isIdle()) {
                    break;
                }
                // A mode-2 pair outside the idle state only ends when steering is slowed.
                if (steering.slowed) {
                    animState.playAnim(PlayState.pointsTable[animState.facing]);

                    setControlMode(0);
                }
                return;
            case 1:
        }
        // Non-user-side units in mode 1 first check canSetPlay, which can dissolve the pair and
        // end the tick.
        if ((sideIndex != GameState.userSide)) {
            if (controlMode == 1) {
                if (canSetPlay()) {
                    return;
                }
            }
        }

        // Only the unit holding holdTimer 1 rolls, so each pair resolves once per roll.
        if ((holdTimer & 1) == 0) {
            return;
        }

        // A unit paired for 15 or more ticks, standing still, on the field and not in state 4,
        // rolls this tick rather than waiting.
        if (onField) {
            if ((playState != 4)) {
                if ((velocity.x == 0)) {
                    if ((velocity.z == 0)) {
                        if ((heldTicks >= 15)) {
                            actionTimer = 0;
                        }
                    }
                }
            }
        }

        final PlayerUnit partner = PlayState.players[partnerIndex];

        // Mode 1 rolls through tryIntercept and mode 2 through resolveContact without the triple
        // flag. The next roll waits 1–6 ticks during a timeout and 4–8 otherwise, subject to
        // randomRange's bounds.
        if ((actionTimer == 0)) {
            if ((controlMode == 1)) {
                tryIntercept(this, partner);
            } else {
                resolveContact(this, partner, false);
            }
            actionTimer = PlayState.randomRange(
                    ((PlayState.timeoutState != 0) ? 1 : 4),
                    ((PlayState.timeoutState != 0) ? 6 : 8));
        } else {
            actionTimer--;
        }
    }

    /**
     * Collects unpaired opponents outside mode 3 whose squared distance is below maxRadius. Each
     * is kept only when center's dot with this unit's offset from target, divided by that squared
     * distance, is at most 181. Returns how many were stored.
     */
    public final int findBestTarget(Point center, Point target, int maxRadius) {
        int start = ((sideIndex ^ 1) * 11);
        int end = (start + 11);
        int count = 0, dist;

        for (int i = start; i < end; i++) {
            dist = distanceToPlayerSq(i);

            if (dist < maxRadius) {
                final PlayerUnit player = PlayState.players[i];
                if (!player.isCharging) {
                    if (player.controlMode != 3) {
                        // A zero distance is treated as 1 so the division below cannot fail.
                        if (dist == 0) {
                            dist = 1;

                        }
                        scanPoint.x = ((position.x - target.x) / dist);
                        scanPoint.y = ((position.z - target.y) / dist);

                        if (center.dot(scanPoint) <= 181) {
                            players[count] = player;
                            sortDist[count] = dist;
                            count++;

                        }
                    }
                }
            }
        }

        // Each later entry that is closer is swapped forward, leaving the list in ascending
        // distance order with players kept parallel to sortDist.
        for (int i = 0; i != count; i++) {
            for (int j = i + 1; j != count; j++) {
                // bubble sort using plain swaps
                if (sortDist[j] < sortDist[i]) {
                    int t8 = sortDist[j];

                    sortDist[j] = sortDist[i];

                    sortDist[i] = t8;
                    final PlayerUnit t12 = players[j];
                    players[j] = players[i];
                    players[i] = t12;
                }
            }
        }
        return count;
    }

    public final void findPendingTarget() {
        // Asks each defender's steering to score this unit. A score produced while flagSeen
        // becomes true wins immediately. Otherwise the first non-zero score is kept, and 0 means
        // none.
        int index = ((PlayState.possessionTeam ^ 1) * 11);
        int end = (index + 11);
        int val = 0;

        for (; index != end; index++) {
            flagSeen = false;
            int score = PlayState.players[index].steering.scoreCandidate(this);

            if (flagSeen) {
                val = score;
                break;
            }
            if (val == 0 && score != 0) {
                val = score;
            }
        }
        pendingTarget = val;
    }

    private static final boolean shouldKeepBall(PlayerUnit a, PlayerUnit b) {
        int ra, rb, pick, diff, roll;
        boolean result = false;

        // Always false in GameState.mode 2.
        if ((GameState.mode == 2)) {
            return false;
        }

        // Each penalty lowers a's passing rating by 1, or raises b's (capped at 7) when a is
        // already 0. Penalties: a busy or paired; while so, b spinning; and a with flags 0x70.
        ra = a.roleProfile.passing;
        rb = b.roleProfile.passing;

        if (a.animState.isPlaying() || (a.isCharging)) {
            if (ra > 0) {
                ra -= 1;
            } else {
                if ((rb < 7)) {
                    rb = (rb + 1);
                }
            }
            if (((b.animState.flags & 0x80) != 0)) {
                if (ra > 0) {
                    ra -= 1;
                } else {
                    if ((rb < 7)) {
                        rb = (rb + 1);
                    }
                }
            }
        }

        if (((a.animState.flags & 0x70) != 0)) {
            if (ra > 0) {
                ra -= 1;
            } else {
                if ((rb < 7)) {
                    rb = (rb + 1);
                }
            }
        }
        // The chance out of the 0–1000 roll is 15 + 5 * (rb - ra), or 1 when a leads by 3 or more.
        // For example, ra 5 and rb 4 give 10. A recent ball result on the offense's turn adds 150.
        diff = rb - ra;

        if ((diff <= -3)) {
            pick = 1;
        } else {
            pick = (15 + (diff * 5));
        }

        roll = PlayState.randomRange(0, 1000);

        if (PlayState.isOffenseTurn()) {
            if (((Ball.resultCode > GameFlow.tickCounter - 5))) {
                pick += 150;
            }
        }

        if ((roll < pick)) {
            result = true;
        }
        return result;
    }

    public final void onEvent(int event, int cause) {
        switch (event) {
            case (0):
                // Event 0 makes a mode-1 unit roll on its next updateAi tick; every other event is
                // ignored.
                if (controlMode == 1) {
                    actionTimer = 0;
                }
                break;
            default:
                break;
        }
    }

    public final void clearFlag(int flag) {
        // Clearing flag 512 gives the active role back to this unit when it is the selected one
        // and nobody holds it.
        flags &= ~flag;

        if (flag == (512)) {
            if ((PlayState.activeIndex == -1)) {
                if ((PlayState.selectedIndex == slotIndex)) {
                    PlayState.setActivePlayer(slotIndex);
                }
            }
        }
    }

    public final void setFlag(int flag) {
        // Setting flag 512 takes the active role away from this unit if it holds it.
        flags |= flag;

        if (flag == (512)) {
            if ((PlayState.activeIndex == slotIndex)) {
                PlayState.setActivePlayer(-1);
            }
        }
    }

    public final boolean isNearCenter() {
        // True within 960 of GameState.fieldCenterX on x, inclusive.
        int offset = Math.abs(position.x - GameState.fieldCenterX);

        if (offset <= 960) {
            return true;
        }
        return false;
    }

    public final boolean isAdjacentFrame(int currentId) {
        boolean returnValue = false;
        // True when the direction equals the partner's facing or one step either side. For
        // example, facing 0 accepts 0, 1 and 7. Always false without a direction or a partner.
        if ((currentId == -1) || (partnerIndex == -1)) {
        } else {
            int anchor = PlayState.players[partnerIndex].animState.facing;
            if ((currentId != anchor)
                    && (currentId != (anchor + 1 & 7))
                    && (currentId != (anchor + 7 & 7))) {
                returnValue = false;
            } else {
                returnValue = true;
            }
        }
        return returnValue;
    }

    public final int getSpeedRating() {
        // Roles 0–4 read the table at the rushing rating; all other roles read index 0.
        switch (roleProfile.role) {
            case 0:
            case 1:
            case 4:
            case 3:
            case 2:
                return heightTable[roleProfile.rushing];
            default:
                return heightTable[0];
        }
    }

    public final void startPass(PlayerUnit passer, PlayerUnit target) {
        // Pairs both units in mode 1 with the passer holding the roll, then picks an outcome. The
        // target gains possession for a roll below targetChance, neither holds it in the next
        // band, and the passer keeps it above that.
        int roll, targetChance, grabChance, interceptChance = 0;

        passer.setControlMode(1);
        target.setControlMode(1);
        passer.holdTimer = 1;
        passer.partnerIndex = target.slotIndex;
        target.partnerIndex = passer.slotIndex;

        // For example, a target without hasBall and ratings of 256 give targetChance and
        // grabChance of 50 each, so a roll of 0–49 goes to the target and 50–99 to neither. A
        // target with hasBall on a non-crossing play sums to 1, so the passer keeps possession.
        if (passer.steering.isCrossing()) {
            if (!target.hasBall) {
                targetChance = (50 * target.relativeSpeed(2, false)
                        * passer.relativeSpeed(4, true) >> 16);
                grabChance = (50 * target.relativeSpeed(2, false)
                        * passer.relativeSpeed(4, true) >> 16);
                interceptChance = 0;
            } else {
                targetChance = (50 * target.relativeSpeed(2, false)
                        * passer.relativeSpeed(4, true) >> 16);
                grabChance = (25 * target.relativeSpeed(2, false)
                        * passer.relativeSpeed(4, true) >> 16);
                interceptChance = (25 * passer.relativeSpeed(4, false)
                        * target.relativeSpeed(2, true) >> 16);
            }
        } else {
            if (!target.hasBall) {
                targetChance = (50 * target.relativeSpeed(2, false)
                        * passer.relativeSpeed(4, true) >> 16);
                grabChance = (50 * target.relativeSpeed(2, false)
                        * passer.relativeSpeed(4, true) >> 16);
                interceptChance = 0;
            } else {
                targetChance = 0;
                grabChance = 0;
                interceptChance = 1;
            }
        }

        roll = PlayState.randomRange(0, targetChance + grabChance +
                interceptChance - 1);
        if (roll < targetChance) {
            passer.hasPossession = false;
            target.hasPossession = true;
        } else if (roll < grabChance + targetChance) {
            passer.hasPossession = false;
            target.hasPossession = false;
        } else {
            passer.hasPossession = true;
            target.hasPossession = false;
        }

        // Both units get actionTimer 1, so the pair's next updateAi tick counts down toward the
        // first roll.
        alignPair(passer, target);

        passer.actionTimer = 1;
        target.actionTimer = 1;
    }

    public final void alignPair(PlayerUnit a, PlayerUnit b) {
        int dir, flipped, leader, layout;

        // dir points from a to b. leader is the preferred direction: b's direction when b lacks
        // hasBall, otherwise a fixed choice from pauseFlag or the direction away from the ball.
        dir = GameLoop.direction(b.position.x - a.position.x,
                b.position.z - a.position.z, false);
        a.lastAim = -1;
        b.lastAim = -1;

        if (!b.hasBall) {
            leader = dir;
            layout = 1;
        } else {
            layout = a.hasPossession ? 0 : 1;

            if (PlayState.isOffenseTurnSimple()) {
                switch (a.pauseFlag) {
                    case 1:
                        leader = 7;
                        break;
                    case 2:
                        leader = 0;
                        break;
                    case 3:
                        leader = 2;
                        break;
                    default:
                        leader = GameLoop.direction(
                                a.position.x - Ball.cameraPos.x,
                                a.position.z - Ball.cameraPos.z, false);
                        break;
                }
            } else {
                leader = GameLoop.direction(a.position.x - Ball.cameraPos.x,
                        a.position.z - Ball.cameraPos.z, false);
            }
        }

        // flipped is leader minus dir modulo 8, and dir turns one step the shorter way. For
        // example, dir 2 and leader 7 give 5, so dir becomes 1. An exact opposite picks a way at
        // random.
        flipped = leader < dir ? leader + 8 : leader;
        flipped = flipped - dir;

        // turn one step towards the preferred direction
        if (flipped > 4) {
            dir = dir + 7 & 7;
        } else if (flipped == 4) {
            if (PlayState.randomBoolean()) {
                dir = dir + 7 & 7;
            } else {
                dir = dir + 1 & 7;
            }
        } else if (flipped > 0) {
            dir = dir + 1 & 7;
        }

        int aDir = dir;
        int bDir = dir + 4 & 7;

        // Layout 0 moves b two offsets from a; layout 1 sets both around their midpoint. Both then
        // face each other along the adjusted direction and get their aim from setLineTarget.
        switch (layout) {
            case 0:
                b.position.x = (a.position.x - (cosTable[bDir] << 1));
                b.position.y = 0;
                b.position.z = (a.position.z - (sinTable[bDir] << 1));
                break;
            case 1:
                {
                    int midX = (a.position.x + b.position.x) / 2;
                    int midZ = (a.position.z + b.position.z) / 2;
                    a.position.x = (midX - cosTable[aDir]);
                    a.position.y = 0;
                    a.position.z = (midZ - sinTable[aDir]);
                    b.position.x = (midX - cosTable[bDir]);
                    b.position.y = 0;
                    b.position.z = (midZ - sinTable[bDir]);
                    break;
                }
            case 2:
                a.position.x = (b.position.x - (cosTable[aDir] << 1));
                a.position.y = 0;
                a.position.z = (b.position.z - (sinTable[aDir] << 1));
                break;
            default:
                break;
        }
        a.animState.facing = aDir;
        b.animState.facing = bDir;
        a.animState.playAnim(PlayState.playIdPairs[aDir]);
        b.animState.playAnim(PlayState.playIdPairs[bDir]);
        setLineTarget(a, b);
    }

    public final void setLineTarget(PlayerUnit a, PlayerUnit b) {
        // Aim is set only on a when it lacks possession. It faces opposite its own facing when b
        // lacks hasBall, or when b holds possession on a non-crossing play. It is fixed at 4 on a
        // crossing play. Otherwise pauseFlag offsets b's facing.
        if ((a.hasPossession)) {
            return;
        } else if (!b.hasBall) {
            a.lastAim = a.animState.facing + 4 & 7;

            return;
        }
        if (b.hasPossession && !a.steering.isCrossing()) {
            a.lastAim = a.animState.facing + 4 & 7;
            return;
        }

        if (a.steering.isCrossing()) {
            a.lastAim = 4;
            return;
        }

        switch (a.pauseFlag) {
            case 1:
                a.lastAim = b.animState.facing + 1 & 7;
                break;
            case 2:
                // pauseFlag 2 mirrors b's facing and leans it one step. For example, 6 becomes 2
                // and then 3, and 2 becomes 6 and then 5. Facings 0 and 4 are kept.
                int delta = b.animState.facing;

                if (delta > 4) {
                    a.lastAim = (delta + 4 & 7) + 1 & 7;
                } else if ((delta < 4) && (delta != (0))) {
                    a.lastAim = (delta + 4 & 7) + 7 & 7;
                } else {
                    a.lastAim = delta;
                }
                break;
            case 3:
                a.lastAim = b.animState.facing + 7 & 7;
                break;
            default:
                a.lastAim = b.animState.facing;
                break;
        }
    }

    public final void resolveBallFight(PlayerUnit a, PlayerUnit b) {
        // The 0–1200 roll is checked against defendChance first, then attackChance. For example,
        // bonuses of 250 and ratings of 256 give 250 each: rolls below 250 favour b, below 500
        // favour a, and higher leave both in mode 3.
        int attackBonus = 250 + ((PlayState.currentPlay.kind & 1) != 0 ? 250 : 0);
        int defendBonus = 250 + ((PlayState.currentPlay.kind & 1) == 0 && a.roleProfile.role == 2 ? 250 : 0);
        int defendChance = defendBonus * b.relativeSpeed(2, true) * a.relativeSpeed(4, false) >> 16;
        int attackChance = attackBonus * b.relativeSpeed(2, false) * a.relativeSpeed(4, true) >> 16;
        int roll = PlayState.randomRange(0, 1200);

        if (roll < defendChance) {
            b.animState.playAnim(PlayState.formationSlots[b.animState.facing + 8]);
            a.animState.playAnim(PlayState.defenseSlots[a.animState.facing + 16]);
            a.setControlMode(0);
            b.setControlMode(3);
            return;
        }
        if (roll < defendChance + attackChance) {
            a.animState.playAnim(PlayState.formationSlots[a.animState.facing + 8]);
            if (PlayState.randomRange(0, 3) != 0) {
                b.animState.playAnim(PlayState.defenseSlots[b.animState.facing + 16]);
            }
            a.setControlMode(3);
            b.setControlMode(0);
            return;
        }
        a.animState.playAnim(PlayState.defenseSlots[a.animState.facing]);
        b.animState.playAnim(PlayState.formationSlots[(b.animState.facing + 4 & 7) + 8]);
        a.setControlMode(3);
        b.setControlMode(3);
    }

    public final void fallBack() {
        // The partner is captured before resetToDefense clears partnerIndex. This unit then turns
        // toward the ball and the partner is left in mode 3.
        PlayerUnit partner = PlayState.players[partnerIndex];
        resetToDefense();

        animState.facing = (GameLoop.direction(Ball.cameraPos.x - position.x,
                Ball.cameraPos.z - position.z, false));
        animState.playAnim(PlayState.playSlots[animState.facing]);
        partner.animState.playAnim(PlayState.formationSlots[partner.animState.facing]);

        partner.setControlMode(3);
        setControlMode(0);
    }

    public final void tryIntercept(PlayerUnit catcher, PlayerUnit target) {
        // Crossing plays use rollCatch, whose chance grows with heldTicks; others use
        // randomOutcome, whose chance grows with PlayState.stageTicks.
        if (catcher.steering.isCrossing()) {
            rollCatch(catcher, target);
        } else {
            randomOutcome(catcher, target);
        }
    }

    public static final void dropBallPair(PlayerUnit a, PlayerUnit b) {
        // Ends the pair with a in recovery mode 3 and b back in mode 0.
        a.animState.playAnim(PlayState.formationSlots[a.animState.facing]);
        int initialFacing = 0;
        b.animState.playAnim(PlayState.playSlots[b.animState.facing]);

        a.setControlMode(3);
        b.setControlMode(0);
    }

    public static final void fumbleBall(PlayerUnit a, PlayerUnit b) {
        // Same mode outcome as dropBallPair, with different animations.
        a.animState.playAnim(PlayState.yardsTable[a.animState.facing]);
        b.animState.playAnim(PlayState.formationSlots[b.animState.facing]);

        a.setControlMode(3);
        b.setControlMode(0);
    }

    public static final void randomOutcome(PlayerUnit a, PlayerUnit b) {
        // Out of a 0–65535 roll, below 3276 calls dropBallPair and below baseChance calls
        // fumbleBall. baseChance grows by 1966 per stage tick past 25: at 30 it is 16382. Higher
        // rolls leave the pair engaged.
        int baseChance = 6552;

        if (PlayState.stageTicks >= 25) {
            baseChance = 6552 + 1966 * (PlayState.stageTicks - 25);
        }

        int roll = PlayState.randomRange(0, 65535);

        if (roll < 3276) {
            dropBallPair(a, b);
            return;
        }
        if (roll < baseChance) {
            fumbleBall(a, b);
        }
    }

    public static final void rollCatch(PlayerUnit a, PlayerUnit b) {
        // For example, heldTicks 10 against b without hasBall give 50 + 2620 + 150 = 2820: rolls
        // below 2820 call dropBallPair, the next 50 call fumbleBall, and the rest change nothing.
        int targetChance = 50 + a.heldTicks * 262 + (b.hasBall ? 0 : 150);
        int fumbleChance = 0;
        final int roll = PlayState.randomRange(0, 65535);

        if ((roll < targetChance)) {
            dropBallPair(a, b);
        } else if (roll < targetChance + 50) {
            fumbleBall(a, b);
        }
    }

}
