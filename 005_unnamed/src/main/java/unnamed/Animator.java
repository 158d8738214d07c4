/*
 * Runs a per-player animation script machine. The script and frame tables are static and shared by
 * all instances, while each instance keeps its own script id, read position and tick countdown.
 * playAnim restarts a script and advance steps it: advance counts the wait down, then executes
 * opcodes until one leaves a non-zero wait, and updateFrame pushes the chosen frame's image,
 * window, flip and anchor into the GameSprite. Opcodes also write the player's velocity and
 * position directly, so movement is driven from the same scripts.
 */
package unnamed;

import java.io.DataInputStream;

public final class Animator {
  public static final int STATE_COUNT = 18;

  /**
   * Sub-frames per frame in each group; each sub-frame takes six ints in frameData, so frame f
   * starts at f * count * 6.
   */
  public static int[] frameCounts = new int[STATE_COUNT];
  /**
   * Indexed by the player's lastAim in opcode 0x400b; this table feeds motion.x and yOffsets feeds
   * motion.z.
   */
  public static int[] xOffsets;
  public static int[] yOffsets;

  /**
   * Script bodies indexed by script id; a value matching an opcode case is an opcode, any other
   * value starts a three-short frame entry of frame code, sub-frame and wait.
   */
  public static short[][] scripts = new short[148][];
  /**
   * Set after the first load attempt even if it failed, so loading is never retried.
   */
  public static boolean dataLoaded = false;
  /**
   * Flat per-group arrays of six values per sub-frame; updateFrame uses the first four as the
   * sprite's source window and the last two as its anchor offset.
   */
  public static int[][] frameData = new int[STATE_COUNT][];

  public int scriptId;
  public int scriptPos;
  public int waitTicks;
  /**
   * Bit 0 selects a flipped pose, and isAirborne tests bits 1 and 2.
   */
  public int flags;
  /**
   * Packed frame code: bits 8-15 hold group plus one, bit 7 mirrors and bits 0-6 are the frame;
   * 514 (0x0202) means group 1, frame 2, unmirrored.
   */
  public int curFrame;
  public int facing;
  public int currentId;
  public boolean flipped;
  public boolean finished;
  public boolean idle;
  public int yOffset;
  /**
   * Holds the masked group bits (curFrame & 0xFF00) rather than the group index, so the image is
   * fetched only when those bits change.
   */
  public short lastGroup;
  public int group;
  public int subFrame;
  public int frameOffset;
  public int hold;
  public PlayerUnit game;
  public Vector3 motion;
  public GameSprite sprite;

  public Animator(PlayerUnit player) {

	if (this.game == null) {
      this.game = player;
      this.motion = this.game.velocity;
    }

    // Frame tables are read once, on the first construction, and shared by later instances.
    if (!dataLoaded) 
      loadFrameData();

    sprite = new GameSprite(Resources.defaultImage, null, null, null, null);
	sprite.localBounds.set(frameData[0][4], frameData[0][5], frameData[0][2], frameData[0][3]);
    // The sprite holds the player's position vector itself, so Camera projects and depth-sorts the
    // sprite from the player's live position.
    sprite.motion = this.game.position;
    this.scriptId = 16;
    this.scriptPos = 0;
    this.waitTicks = 1;

    // Runs script 16 at once; the assignments after this call replace the curFrame, flags,
    // currentId, flipped and lastGroup values that this first step may have set.
    playAnim(this.scriptId);
    this.flags = 0;
    this.curFrame = 514;
    this.facing = 4;
    this.currentId = -1;
    this.flipped = false;
    this.lastGroup = -1;
    this.group = 0;
    this.subFrame = 0;
    this.frameOffset = 0;
    this.hold = 0;
  }

  /**
   * Setting waitTicks to 1 makes advance's decrement reach zero, so the new script's first entries
   * execute immediately.
   */
  public final void playAnim(int id) {
    this.finished = false;
    this.scriptId = id;
    this.scriptPos = 0;
    this.waitTicks = 1;
    advance();
  }

  /**
   * True when bit 1 or bit 2 of flags is set: flags 4 gives true, flags 1 gives false.
   */
  public final boolean isAirborne() {
    if ((this.flags & 6) != 0) {
      return true;
    }
    return false;
  }

  // Executes script opcodes until a frame entry sets a non-zero wait.
  public final boolean isPlaying() {
    return !finished;
  }

  public final void advance() {
    int oldFrame = this.curFrame;
    int oldSubFrame = this.subFrame;
    short[] script = scripts[this.scriptId];

    // A script with 3 ticks left only counts down to 2 here; after opcode 0x4019 set -1, the count
    // goes more negative and the loop never runs again until playAnim.
    waitTicks -= 1;

    while (waitTicks == 0) {
      switch (script[scriptPos]) {
        // Operand bit 1 is kept only on the field; off it the XOR clears it, so operand 3 becomes
        // flags 1.
        case 0x4000:
        {
          scriptPos++;
		  if ((script[scriptPos] & 2) != 0) {
			  if (game.onField)
				  flags = script[scriptPos++];			
			  else
				  flags = (script[scriptPos++] ^ 2);
		  } else
		  {
			  flags = script[scriptPos++];
		  }
          if ((flags & 1) != 0) {
            flipped = true;
            } else {
            flipped = false;
          }
          hold = 0;
          break;
        }

        // Single-short stop opcode: clears the held direction and all velocity.
        case 0x4001:
        {
          currentId = -1;
          motion.x = 0; 
		  motion.y = motion.z = 0;  
          scriptPos++;
          break;
        }

        case 0x4002:
        {
          scriptPos++;
          motion.x = script[scriptPos++];
          motion.y = script[scriptPos++];
		  motion.z = script[scriptPos++];
          break;
        }

        case 0x4003:
        {
          scriptPos++;
          motion.y = script[scriptPos++];
          break;
        }

        case 0x4004:
        {
          scriptPos++;
          motion.x = script[scriptPos++];
          motion.z = script[scriptPos++];
          break;
        }

        // Loops back to the start of the same script.
        case 0x4005:
        {
          scriptPos = 0;
          break;
        }

        // Switches to the script named by the operand, starting at its first entry.
        case 0x4006:
        {
          scriptPos++;
          scriptId = script[scriptPos];
          scriptPos = 0;
          script = scripts[scriptId];
          break;
        }

        // Layout is opcode, condition kind, then two entries, the first taken when true; an
        // unknown kind counts as false. An entry of -1 steps past both entries; otherwise the
        // entry is a position in this script whose value names the next script.
        case 0x4007:
        {
          scriptPos++;
          boolean cond = false;
          switch (script[scriptPos++])
          {
            case 0: // state
            {
              cond = facing < 4;
              break;
            }

            case 1: // selection
            {
              cond = game.slotIndex
                == PlayState.selectedIndex;
              break;
            }
          }

          int offset = script[scriptPos + (cond ? 0 : 1)];
          if (offset == -1) {
            scriptPos += 2;
            } else {
            scriptId = script[offset];
            scriptPos = 0;
            script = scripts[scriptId];
          }
          break;
        }

        case 0x4008:
        {
          // Wait opcodes set waitTicks to 1 without moving scriptPos, so the same test re-runs on
          // the next advance until it passes.
          if (motion.y != 0 || game.position.y > 0) {
            waitTicks = 1;
            } else {
            scriptPos++;
          }
          break;
        }

        case 0x4009:
        {
          if (motion.y > 0) {
            waitTicks = 1;
            } else {
            scriptPos++;
          }
          break;
        }

        // Shifts the player's position directly by the x and z operands, bypassing velocity.
        case 0x400a:
        {
          scriptPos++;
          game.position.x += script[scriptPos++];
		  game.position.z += script[scriptPos++];
          break;
        }

        case 0x400b:
        {
          scriptPos++;
          motion.y = 0;
          // A lastAim of -1 stops horizontal motion instead of indexing the tables.
          if (game.lastAim == -1) {
            motion.x = motion.z = 0;
            } else {
            motion.x = xOffsets[game.lastAim];
		    motion.z = yOffsets[game.lastAim];
          }
          break;
        }

        case 0x400c:
        {
          if (!game.onField) {
            waitTicks = 1;
            } else {
            scriptPos++;
          }
          break;
        }

        case 0x400d:
        {
          scriptPos++;
          game.steering.updateSteering();
          break;
        }

        // Off the field the first of three frame codes is used, on it the second for the
        // possession side and the third otherwise; with the opcode at p, the codes sit at p+1 to
        // p+3, the sub-frame at p+4 and the wait at p+5.
        case 0x400e:
        {
          scriptPos++;
          int aimIndex = 0;
          if (game.onField) {
            if (game.sideIndex == PlayState.possessionTeam) {
              aimIndex = 1;
              } else {
              aimIndex = 2;
            }
          }
          curFrame = script[scriptPos + aimIndex];
          scriptPos += 3;
          subFrame = script[scriptPos++];
          waitTicks = script[scriptPos++];
          break;
        }

        case 0x400f:
        {
          scriptPos++;
          // A charging pair is first set to mode 0 together, then this player switches to mode 3.
          if (game.isCharging) {
            PlayState.players[game.partnerIndex]
            .setControlMode(0);
            game.setControlMode(0);
          }
          game.setControlMode(3);
          break;
        }

        // Starts an if block: selector 0 tests the player, 1 the play state. When false, control
        // skips past the next 0x4011 or 0x4012, so the else part runs; when true, the body runs
        // and 0x4011 then skips the else part.
        case 0x4010:
        {
          scriptPos++;
          boolean idle = false;
          switch (script[scriptPos]) {
            case 0: // player
            {
              scriptPos++;
              idle = game.isIdle;
              break;
            }

            case 1: // play state
            {
              scriptPos++;
              idle = PlayState.isIdle();
              break;
            }
          }

          if (!idle) {
            while (script[scriptPos] != 0x4011 && script[scriptPos] != 0x4012) {
              scriptPos++;
            }
            scriptPos++;
          }
          break;
        }

        // Moves to the 0x4012 marker without consuming it; the next iteration steps over it.
        case 0x4011:
        {
          while (script[scriptPos] != 0x4012) {
            scriptPos++;
          }
          break;
        }

        case 0x4012:
        {
          scriptPos++;
          break;
        }

        case 0x4013:
        {
          hold = script[scriptPos + 1];
          scriptPos += 2;
          break;
        }

        case 0x4014:
        {
          scriptPos++;
          break;
        }

        case 0x4015:
        {
          scriptPos++;
          Ball.kickBall(game);
          break;
        }

        case 0x4016:
        {
          scriptPos++;
          // Cuts horizontal speed to three quarters, e.g. x of 20 becomes 60 >> 2 = 15.
          if (game.position.z > GameState.yardLimit && PlayState.penaltyPhase == 3 && PlayState.flagCount == 0) {
            motion.x = motion.x * 3 >> 2;
            motion.z = motion.z * 3 >> 2;
          }
          break;
        }

        case 0x4017:
        {
          scriptPos++;
          // Derives lift from ticks to reach the ball: if the roots come to 100 and 10, ticks are
          // 10, halved to 5, and motion.y = (72 / 5) >> 1 = 7; zero speed or a halved count of
          // zero gives no lift.
          int dist = GameLoop.sqrt(game.distanceToBallSq());
          int speedSq = GameLoop.sqrt(motion.x * motion.x + motion.z * motion.z);
          int result = speedSq != 0 ? dist / speedSq : 0;
          dist = result >> 1;
          if (dist != 0) {
            motion.y = (72 / dist) >> 1;
            } else {
            motion.y = 0;
          }
          break;
        }

        case 0x4018:
        {
          // A charging player keeps its velocity; the opcode and both operands are skipped.
          if (!game.isCharging) {           
            // Layout is opcode, direction, speed. A direction of -1 falls back to currentId,
            // then to state. The table values times speed, shifted right 8, give the velocity.
            int unbiasedState = script[++scriptPos];
			
            short speedFactor = script[++scriptPos];
            if (unbiasedState == -1) {
              unbiasedState = currentId;
			  if (unbiasedState == -1)
				  unbiasedState = facing;
            } 
			// With a table value of 181 and speed 64, 181 * 64 >> 8 gives 45.
			motion.x = (GameLoop.directionX[unbiasedState] * speedFactor >> 8);
            motion.z = (GameLoop.directionZ[unbiasedState] * speedFactor >> 8);
          scriptPos++; 
			} else
            scriptPos += 3;
          break;
        }

        case 0x4019:
        {
          // A wait of -1 ends the loop now and, with finished set, keeps later advance calls from
          // running opcodes.
          waitTicks = -1;
          finished = true;
          break;
        }

        case 0x4020:
        {
          scriptPos++;
          break;
        }

        default:
        {
          curFrame = script[scriptPos++];
          subFrame = script[scriptPos++];
          waitTicks = script[scriptPos++];

          if (PlayState.slowMotion) {
            // A percent of 50 gives scale 2, doubling the wait; a percent above 100 gives 0, so
            // the wait becomes 0 and the loop goes on to the next entry.
            int scale = 100 / PlayState.slowPercent;
            waitTicks *= scale;
          }

		  // On the field in control mode 2, an unflipped pose that is moving holds each frame four
		  // times as long.
		  if (game.onField && !flipped && game.controlMode == 2) {
            if (motion.x != 0 || motion.z != 0) {
              waitTicks <<= 2;
            }
          }
          break;
        }
      }
    }
    updateFrame(oldFrame, oldSubFrame);
  }

  /**
   * Acts only when the frame or sub-frame changed. For curFrame 0x0385 the group is 2, the frame 5
   * and the image mirrored; with frameCounts[2] of 4 and sub-frame 1, frameOffset = 5 * 4 * 6 + 6
   * = 126.
   */
  private final void updateFrame(int oldFrame, int oldSubFrame) {
    if (curFrame != oldFrame || subFrame != oldSubFrame) {
      short grp = (short)(curFrame & 0x00FF00);
      short frm = (short)(curFrame & 0x00007F);
      boolean flip = (curFrame & 0x000080) != 0;

      if (lastGroup != grp) {
        group = ((curFrame & 0x00FF00) >> 8) - 1;
        sprite.setImage(Cache.getImage(group, game.sideIndex));
      }

      lastGroup = grp;
      frameOffset = frm * frameCounts[group] * 6;
      frameOffset += subFrame * 6;
      int[] data = frameData[group];

      sprite.localBounds.set(
          data[frameOffset],
          data[frameOffset + 1],
          data[frameOffset + 2],
          data[frameOffset + 3]);

      // 2 is Sprite.TRANS_MIRROR, the case GameSprite.draw renders through its Sprite.
      sprite.transform = flip ? 2 : 0;
      sprite.offset.x = data[frameOffset + 4];
      sprite.offset.y = data[frameOffset + 5];
    }
  }

  /**
   * Stream layout per group: unsigned short length, unsigned byte frame count, then that many
   * unsigned bytes, so every value is 0-255. Groups whose Cache resource id is -1 have no entry.
   * Any exception ends the read, leaving later groups null.
   */
  private final void loadFrameData() {
    DataInputStream stream = null;
    try {
      stream = Resources.openStream(17);
      for (int i = 0; i < STATE_COUNT; i++) {
        if (Cache.resourceIds[i] == -1) {
          continue;
        }
        frameData[i] = new int[stream.readUnsignedShort()];
        frameCounts[i] = stream.readUnsignedByte();
        for (int j = 0; j < frameData[i].length; j++) {
          frameData[i][j] = stream.readUnsignedByte();
        }
      }
      stream.close();
    } catch (Exception e) {

    }
    dataLoaded = true;
  }
}
