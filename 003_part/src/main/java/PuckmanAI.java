/*
 * Drives the player on a tile maze. update() latches key input and either advances the walk
 * animation or runs the death sequence. move() steers and steps the pixel position, keeping a
 * current tile index and its four neighbour indices in step, so wall tests and eating can read
 * maze.game.settings.tiles directly. eat() runs after each step outside the tunnel and updates
 * score, fruit and power-pellet state in the shared settings. respawn() seeds the tile indices
 * before movement, and eraseBackground() should run before paint() so both agree on the old and
 * new screen rectangles.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class PuckmanAI {
    public Maze maze;
    private Random random = new Random();
    private int spawnColumn;
    private int spawnRow;
    private int nextDx;
    private int nextDy;
    private int screenX;
    private int screenY;
    private int lastScreenX;
    private int lastScreenY;
    /**
     * Pause counter for move(): any value other than -1 skips a move and counts down. A dot sets
     * 1, which skips two moves (1, 0, then -1); a pellet sets 6, which skips seven.
     */
    private int eatDelay;
    private int input;
    /**
     * Time left before a latched key is dropped; refreshed to 66 while any steering key is down
     * and reduced by SystemData.elapsedTime otherwise.
     */
    private int inputTimer;
    private int deathTimer;
    /**
     * Side of the last eaten dot, used to widen the erase area only on the first downward bite in
     * one spot.
     */
    private int lastEatSide = -1;
    // tile indices around the current tile: 0 left, 1 down, 2 right, 3 up
    private short[] neighbors = new short[4];
    private short tile;
    private byte deathFrames = 0;
    private byte nextDirection;
    /**
     * Set by eraseBackground() so that paint() reuses its screen position instead of converting
     * again.
     */
    private boolean positionUpdated;
    private boolean inTunnel;
    private boolean pelletEaten;
    /**
     * Set when move() stops the player against a wall at a tile centre; update() then freezes the
     * walk frame.
     */
    private boolean blocked = false;
    private boolean turned = false;
    public int x;
    public int y;
    public int column;
    public int row;
    public int dx;
    public int dy;
    public int normalSpeedMask;
    public int powerSpeedMask;
    public int dotCount;
    public byte direction;
    public byte frame = 0;
    public byte state = 0;
    public int deathPhase;
    public boolean powered;
    /**
     * Smallest number of move steps seen between two eaten dots; the dot sound is cut once a gap
     * exceeds four times this.
     */
    private int bestDotGap = 20;
    private int dotGap = 0;

    public PuckmanAI(Maze maze) {
        this.maze = maze;
    }

    public void reset() {
        x = 0;
        y = 0;
        column = 0;
        row = 0;
        dx = 0;
        dy = 0;
        direction = 2;
        nextDirection = 2;
        // The walk animation uses frames 0 to 2, and this picks the resting frame for each
        // rawFlags setting.
        if (SystemData.rawFlags == 0) {
            frame = 0;
        } else {
            frame = 1;
        }
        spawnColumn = 0;
        spawnRow = 0;
        nextDx = 0;
        nextDy = 0;
        powered = false;
        inTunnel = false;
        pelletEaten = false;
        normalSpeedMask = 0;
        powerSpeedMask = 0;
        eatDelay = 0;
        dotCount = 0;
    }

    public void respawn() {
        positionUpdated = false;
        state = 0;
        deathPhase = 0;
        // Delay of the first death phase, before the death sound and animation start.
        deathTimer = 960;
        // Pixel position inside tile column 16, row 24: 128/8 = 16 and 196/8 = 24 remainder 4, so
        // y sits at the tile's vertical centre.
        x = 128;
        y = 196;
        spawnColumn = 16;
        column = 16;
        spawnRow = 24;
        row = 24;
        tile = (short) maze.tileIndex(column, row);
        // Moving one column changes the tile index by 32 and moving one row changes it by 1;
        // move() relies on this to shift the neighbours without calling tileIndex.
        neighbors[3] = (short) (tile - 1);
        neighbors[2] = (short) (tile + 32);
        neighbors[0] = (short) (tile - 32);
        neighbors[1] = (short) (tile + 1);
        dx = nextDx = Maze.directions[2][0];
        dy = nextDy = Maze.directions[2][1];
        direction = 2;
        nextDirection = 2;
        inputTimer = 0;
        input = 0;
    }

    /**
     * Runs in three phases, each waiting for deathTimer to drop to zero. Phase 0 plays the death
     * sound and vibrates. Phase 1 steps the death animation. Phase 2 takes a life, resets all four
     * ghosts' mode and mode timer, and queues event 16.
     */
    public void updateDeath() {
        switch (deathPhase) {
            case 0:
                deathTimer = (int) (deathTimer - SystemData.elapsedTime);
                if (deathTimer <= 0) {
                    if (SystemData.eventHandler != null) {
                        SystemData.eventHandler.handle(null, null);
                    }
                    SystemData.soundEngine.playSound(1);
                    SystemData.soundEngine.vibrate();
                    deathPhase = 1;
                    deathTimer = SystemData.rawFlags == 0 ? 266 : 66;
                    frame = 0;
                    deathFrames = 0;
                }
                break;
            case 1:
                deathTimer = (int) (deathTimer - SystemData.elapsedTime);
                if (deathTimer <= 0) {
                    frame++;
                    deathFrames++;
                    deathTimer = SystemData.rawFlags == 0 ? 266 : 66;
                    // With rawFlags 1 the four-frame animation loops until more than 10 steps have
                    // passed. With rawFlags 0 it plays frames 0 to 4 once.
                    if (SystemData.rawFlags == 1 && frame == 4) {
                        frame = 0;
                    }
                    if (SystemData.rawFlags == 1 && deathFrames > 10 || SystemData.rawFlags == 0 && deathFrames > 4) {
                        frame = 0;
                        deathPhase++;
                        deathTimer = 500;
                    }
                }
                break;
            case 2:
                deathTimer = (int) (deathTimer - SystemData.elapsedTime);
                if (deathTimer <= 0) {
                    maze.game.settings.lives--;
                    for (int i = 0; i < 4; i++) {
                        maze.game.settings.ghosts[i].mode = 0;
                        maze.game.settings.ghosts[i].modeTimer = 0;
                    }
                    maze.game.enqueueEvent(16, true, null);
                    maze.game.settings.deaths++;
                }
                break;
            default:
                break;
        }
    }

    public void update() {
        switch (state) {
            case 0:
                // A fresh press takes priority over a held key. The mask covers bits 0 to 3 and
                // the four extra bits that move() reads for the same directions.
                if ((SystemData.keysPressed & 0x1540f) != 0) {
                    inputTimer = 66;
                    input = SystemData.keysPressed;
                } else if ((SystemData.keysHeld & 0x1540f) != 0) {
                    inputTimer = 66;
                    input = SystemData.keysHeld;
                } else if (inputTimer < 0) {
                    input = 0;
                } else {
                    inputTimer = (int) (inputTimer - SystemData.elapsedTime);
                }
                if (blocked) {
                    // After a turn into a wall, shows a fixed frame: 0, plus 1 when rawFlags is 0,
                    // plus 1 when facing direction 2 or 1.
                    if (turned) {
                        frame = 0;
                        if (SystemData.rawFlags == 0) {
                            frame++;
                        }
                        if (direction == 2 || direction == 1) {
                            frame++;
                        }
                        turned = false;
                    }
                    break;
                }
                frame++;
                if (frame == 3) {
                    frame = 0;
                }
                break;
            case 1:
                updateDeath();
                break;
            default:
                break;
        }
    }

    public void move() {
        // The eat pause has to run out before speed gating is applied.
        if (eatDelay != -1) {
            eatDelay--;
            return;
        }
        if (powered) {
            // Moves only on ticks where the mask shares a bit with the tick counter. For example,
            // a mask of 1 moves on odd ticks only, and a mask of 0 never moves.
            if ((powerSpeedMask & maze.game.settings.tick) == 0) {
                return;
            }
        } else if ((normalSpeedMask & maze.game.settings.tick) == 0) {
            return;
        }
        this.dotCount = maze.game.settings.dotsEaten;
        // Columns 0–2 and 29 and above form the tunnel, where no tile bookkeeping or eating
        // happens.
        inTunnel = column < 3 || column >= 29;
        blocked = false;
        if (inTunnel) {
            // only left and right are possible inside the tunnel
            if ((input & 4) != 0) {
                direction = 2;
                dx = Maze.directions[2][0];
                dy = Maze.directions[2][1];
            } else if ((input & 8) != 0) {
                direction = 0;
                dx = Maze.directions[0][0];
                dy = Maze.directions[0][1];
            }
        } else {
            int noInput = 0;
            // Input is tested in a fixed priority: right (2), then left (0), then up (3), then
            // down (1). The first one found becomes the requested direction.
            if ((input & 4) == 0 && (input & 0x1000) == 0) {
                if ((input & 8) == 0 && (input & 0x4000) == 0) {
                    if ((input & 1) == 0 && (input & 0x400) == 0) {
                        if ((input & 2) == 0 && (input & 0x10000) == 0) {
                            nextDx = dx;
                            nextDy = dy;
                            nextDirection = direction;
                            noInput = 1;
                        } else {
                            nextDirection = 1;
                            nextDx = Maze.directions[1][0];
                            nextDy = Maze.directions[1][1];
                            turned = true;
                        }
                    } else {
                        nextDirection = 3;
                        nextDx = Maze.directions[3][0];
                        nextDy = Maze.directions[3][1];
                        turned = true;
                    }
                } else {
                    nextDirection = 0;
                    nextDx = Maze.directions[0][0];
                    nextDy = Maze.directions[0][1];
                    turned = true;
                }
            } else {
                nextDirection = 2;
                nextDx = Maze.directions[2][0];
                nextDy = Maze.directions[2][1];
                turned = true;
            }
            // tile values of 192 and above are walls
            if (maze.game.settings.tiles[neighbors[nextDirection]] >= Maze.WALL) {
                // A blocked requested turn does not stop the player: it keeps going the current
                // way. It stops only when that way is also a wall, or when no key is down, and
                // then only once it reaches the tile centre (coordinate & 7 == 4).
                if (maze.game.settings.tiles[neighbors[direction]] >= Maze.WALL || noInput != 0) {
                    if ((direction & 1) != 1) {
                        if ((x & 7) == 4) {
                            blocked = true;
                            if (SystemData.soundEngine.currentSound == 6) {
                                SystemData.soundEngine.stopSound();
                            }
                            return;
                        }
                    } else if ((y & 7) == 4) {
                        blocked = true;
                        if (SystemData.soundEngine.currentSound == 6) {
                            SystemData.soundEngine.stopSound();
                        }
                        return;
                    }
                }
            } else {
                // The turn is taken at once even off-centre, and the perpendicular centring below
                // pulls the player onto the new lane one pixel per step.
                dx = nextDx;
                dy = nextDy;
                direction = nextDirection;
            }
        }
        x += dx;
        y += dy;
        // Pixel coordinates wrap within 0–255, which carries the player across the tunnel ends.
        x &= 0xff;
        y &= 0xff;
        if (!inTunnel) {
            int offsetX = x & 7;
            int offsetY = y & 7;
            // Bit 0 marks the vertical directions (1 down, 3 up) and bit 1 marks right and up (2,
            // 3). The tile changes when the low three bits cross a tile edge: up lands on 7 and
            // down on 0.
            if ((direction & 1) != 0) {
                if ((direction & 2) != 0) {
                    if (offsetY == 7) {
                        row--;
                        neighbors[1] = tile;
                        tile = neighbors[3];
                        neighbors[3]--;
                        neighbors[2]--;
                        neighbors[0]--;
                    }
                } else if (offsetY == 0) {
                    row++;
                    neighbors[3] = tile;
                    tile = neighbors[1];
                    neighbors[1]++;
                    neighbors[2]++;
                    neighbors[0]++;
                }
                // keep centred on the column
                if (offsetX < 4) {
                    x++;
                }
                if (offsetX > 4) {
                    x--;
                }
            } else {
                // Horizontal version of the same step. The column and the left or right neighbour
                // shift by 32, and up and down are rebuilt around the new tile.
                if ((direction & 2) != 0) {
                    if (offsetX == 0) {
                        column++;
                        neighbors[0] = tile;
                        tile = neighbors[2];
                        neighbors[2] += 32;
                        neighbors[3] = (short) (tile - 1);
                        neighbors[1] = (short) (tile + 1);
                    }
                } else if (offsetX == 7) {
                    column--;
                    neighbors[2] = tile;
                    tile = neighbors[0];
                    neighbors[0] -= 32;
                    neighbors[3] = (short) (tile - 1);
                    neighbors[1] = (short) (tile + 1);
                }
                // keep centred on the row
                if (offsetY < 4) {
                    y++;
                }
                if (offsetY > 4) {
                    y--;
                }
            }
            eat();
        } else {
            // In the tunnel the incremental bookkeeping is skipped, so the tile and neighbours are
            // rebuilt from the pixel position. inTunnel is recomputed on the next move.
            int[] tilePos = maze.toTile(x, y);
            column = tilePos[0];
            row = tilePos[1];
            tile = (short) maze.tileIndex(column, row);
            neighbors[3] = (short) (tile - 1);
            neighbors[2] = (short) (tile + 32);
            neighbors[0] = (short) (tile - 32);
            neighbors[1] = (short) (tile + 1);
            inTunnel = false;
        }
    }

    private void eat() {
        // The fruit is collected by standing on its tile while fruitValue is non-zero. This
        // happens whatever the tile holds.
        if (maze.game.settings.fruitValue != 0 && column == maze.game.settings.fruit.tileX && row == maze.game.settings.fruit.tileY) {
            maze.addScore(maze.game.settings.fruitValue);
            maze.game.settings.fruitValue = 0;
            maze.game.enqueueEvent(16, false, null);
            maze.game.enqueueEvent(7, false, null);
            maze.game.settings.fruitValue = 0;
            maze.game.addTask(new Task(2, 2000));
            SystemData.soundEngine.playSound(2);
        }
        // Clears the eat pause; it is set again below only if a dot or pellet is eaten.
        eatDelay = -1;
        // 16 is a dot, 20 a power pellet
        int tileValue = maze.game.settings.tiles[tile];
        if (tileValue != Maze.DOT && tileValue != Maze.PELLET) {
            dotGap++;
            // With bestDotGap 20, the looping sound 6 stops once more than 80 steps have passed
            // without a dot.
            if (dotGap > bestDotGap << 2 && SystemData.soundEngine.currentSound == 6) {
                SystemData.soundEngine.stopSound();
            }
        } else {
            int eatX = this.x;
            int eatY = this.y;
            int size = 4;
            int side = -1;
            int eatSide;
            // The side to erase is chosen by comparing dx and dy with the direction table. The 4×4
            // dot area is offset from the position toward the direction of travel.
            if (dx == Maze.directions[0][0]) {
                eatX += 0;
                eatY -= 4;
                eatSide = 0;
                maze.clearArea(eatX, eatY, 4, 4, 0);
            } else if (dx == Maze.directions[2][0]) {
                eatX += 8;
                eatY -= 4;
                eatSide = 1;
                maze.clearArea(eatX, eatY, 4, 4, 0);
            } else if (dy == Maze.directions[3][1]) {
                eatX += 4;
                eatY -= 8;
                eatSide = 2;
                maze.clearArea(eatX, eatY, 4, 4, 0);
            } else {
                eatX += 4;
                eatY += 0;
                eatSide = 3;
                // On maze 2 at row 10, the first downward bite clears a wider 6×8 area.
                if (eatSide != lastEatSide && maze.mazeNumber == 2 && row == 10) {
                    maze.clearArea(eatX + 2, eatY - 4, 6, 8, 0);
                } else {
                    maze.clearArea(eatX, eatY, 4, 4, 0);
                }
            }
            lastEatSide = eatSide;
            maze.game.settings.dotsEaten++;
            if (dotGap > 0 && dotGap < bestDotGap) {
                bestDotGap = dotGap;
            }
            dotGap = 0;
            // Writing 64 turns the tile into a non-dot value, so later steps on the same tile
            // count toward dotGap instead of eating again.
            maze.game.settings.tiles[tile] = 64;
            maze.addScore(tileValue == Maze.DOT ? 0 : 1);
            eatDelay = tileValue == Maze.DOT ? 1 : 6;
            maze.refreshScore();
            // eatDelay 6 can only come from a pellet. Power mode then resets the ghost-eaten count
            // and score, and makes all four ghosts frightened, reversed and speed 17.
            if (eatDelay == 6) {
                maze.game.enqueueEvent(27, true, null);
                maze.game.settings.powerTimer = maze.game.settings.powerDuration;
                maze.game.settings.player.powered = true;
                maze.game.settings.player.pelletEaten = true;
                for (int i = 0; i < 4; i++) {
                    maze.game.settings.ghosts[i].frightened = true;
                    maze.game.settings.ghosts[i].reversed = true;
                }
                maze.game.settings.ghostsEaten = 0;
                maze.game.settings.ghostScore = 0;
                for (int i = 0; i < 4; i++) {
                    maze.game.settings.ghosts[i].speed = 17;
                }
                for (int i = 0; i < 4; i++) {
                    // Records the tile value at each ghost's start tile for the current maze.
                    int homeTile = maze.tileIndex(maze.ghostStarts[maze.game.settings.mazeIndex][i][0], maze.ghostStarts[maze.game.settings.mazeIndex][i][1]);
                    maze.game.settings.ghostTiles[i] = maze.game.settings.tiles[homeTile];
                }
            }
        }
    }

    public void eraseBackground(Graphics graphics) {
        int[] screenPos = maze.toScreen(x, y);
        this.screenX = screenPos[0] - 4;
        this.screenY = screenPos[1] - 4;
        positionUpdated = true;
        // redraw the area covering both the old and the new position
        int width = 8;
        int left;
        if (this.screenX == lastScreenX) {
            left = this.screenX;
        } else if (this.screenX > lastScreenX) {
            left = lastScreenX;
            width += this.screenX - lastScreenX;
        } else {
            left = this.screenX;
            width += lastScreenX - this.screenX;
        }
        int height = 8;
        int top;
        if (this.screenY == lastScreenY) {
            top = this.screenY;
        } else if (this.screenY > lastScreenY) {
            top = lastScreenY;
            height += this.screenY - lastScreenY;
        } else {
            top = this.screenY;
            height += lastScreenY - this.screenY;
        }
        maze.drawBackground(graphics, left - SystemData.spriteBorder, top - SystemData.spriteBorder, width + 2 * SystemData.spriteBorder, height + 2 * SystemData.spriteBorder);
    }

    public void paint(Graphics graphics) {
        // Nothing is drawn while an overlay is shown, or in death phase 2 when rawFlags is 0.
        if (maze.game.settings.overlay == 0 && (SystemData.rawFlags != 0 || deathPhase != 2)) {
            int sprite = SystemData.rawFlags == 0 ? 32 : 26;
            // The direction offsets apply while alive or before the death animation starts. During
            // the animation the base sprite index is used as is.
            if (state == 0 || deathPhase == 0) {
                switch (direction) {
                    case 0:
                        sprite += 2;
                        break;
                    case 1:
                        sprite--;
                        break;
                    case 2:
                        sprite++;
                        break;
                    case 3:
                        sprite += 3;
                        break;
                    default:
                        break;
                }
            }
            if (!positionUpdated) {
                int[] screenPos = maze.toScreen(x, y);
                screenX = screenPos[0] - 4;
                screenY = screenPos[1] - 4;
            }
            positionUpdated = false;
            this.lastScreenX = screenX;
            lastScreenY = screenY;
            // trim the clip at the left and right screen edges
            int cut = 0;
            int clipX = this.lastScreenX;
            if (this.lastScreenX < 8) {
                cut = 8 - this.lastScreenX;
                clipX = 8;
            } else if (this.lastScreenX > 112) {
                cut = 8 - (120 - this.lastScreenX);
            }
            if (clipX - SystemData.spriteBorder < 8) {
                clipX++;
                cut++;
            }
            if (clipX - SystemData.spriteBorder + (8 - cut + 2 * SystemData.spriteBorder) > 120) {
                cut++;
            }
            graphics.setClip(clipX - SystemData.spriteBorder, lastScreenY - SystemData.spriteBorder, 8 - cut + 2 * SystemData.spriteBorder, 8 + 2 * SystemData.spriteBorder);
            // The image is a strip of cells, each 8 + 2·border wide. Shifting it left by frame
            // cells puts the chosen frame under the clip window. Anchor 2|4 is VCENTER|LEFT.
            graphics.drawImage(maze.game.settings.images[sprite], this.lastScreenX - frame * (8 + 2 * SystemData.spriteBorder) - SystemData.spriteBorder,
                    screenY + (8 + 2 * SystemData.spriteBorder >> 1) - SystemData.spriteBorder, 2 | 4);
            return;
        }
    }
}
