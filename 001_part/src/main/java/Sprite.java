/*
 * Keeps drawable objects in three static singly linked lists ordered by ascending priority, and
 * renders or animates them once per frame. A sprite is built by loading its glyph data (and
 * optionally an image), configured with a position and fields, and then linked into the list
 * chosen by its slot. drawAll walks the lists in index order. With a null Graphics it only
 * advances each sprite's animation frame. With a Graphics it first draws shadow dots for list 0,
 * then draws every visible sprite, either from glyph frame data through drawFrame or, for the
 * special type codes, through a dedicated routine that reuses the sprite's numeric fields as
 * sizes, colours or modes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Sprite {
	static int[][] linePatterns = new int[13][];
	static int[][] stripePatterns = new int[13][];
	/**
	 * pixelTables and frameTables are the same array objects as linePatterns and stripePatterns,
	 * so a write through either name is seen through the other.
	 */
	static int[][] pixelTables = linePatterns, frameTables = stripePatterns;
	public int timer;
	private boolean moved;
	/**
	 * Row where drawBar placed its band last time; the next call in message state 1 repaints the
	 * panels over that row before drawing the new band.
	 */
	private static int lastClipY;
	public static boolean special;
	/**
	 * Pattern passed to drawStripedLine for the two shadow lines under the type 24 aiming line.
	 */
	private static int[] shadowOffset = new int[]{ 122, 0 };
	static int maxAlpha = 255;
	int x; // world x position
	int y; // world y position
	/**
	 * Sort key within a list; lower values are linked nearer the head, so they are drawn first and
	 * end up underneath later sprites.
	 */
	int priority;
	/**
	 * Index into listHeads (0 to 2) used by isInList and addToList; removeFromList ignores it and
	 * searches all three lists.
	 */
	int slot;
	int animIndex; // animation index within sprite bank
	int nextAnimIndex = -1; // animation switched to on the next tick; -1 = none
	int type; // sprite kind, selects the drawing routine
	short frameIndex; // current frame within animation sequence
	private byte flags; // bit 0: flip H, bit 1: flip V
	/**
	 * Ticks to hold the current frame. It is reloaded from the frame data after every tick, and
	 * since tickCount is incremented before the comparison, a delay of 0 advances every tick just
	 * like 1.
	 */
	private byte frameDelay = 1;
	private byte tickCount;
	boolean looping = true;
	/**
	 * A hidden sprite is drawn only in the hidden pass of drawAll, and then only while
	 * GameCanvas.drawing is set or dirty is true; dirty is cleared after such a draw with a
	 * Graphics.
	 */
	boolean hidden;
	boolean dirty;
	GlyphFont spriteDef; // sprite data handle
	Image image;

	private Sprite next; // next sprite in linked list
	static Sprite[] listHeads = new Sprite[3]; // one list per draw layer

	Sprite() {
	}

	/**
	 * Loads with autoAnim true, so the retained glyph and image resources are released again right
	 * after loading.
	 */
	Sprite(int glyphIndex, int imageIndex) {
		this.load(glyphIndex, imageIndex, -1, 0, true, 0);
	}

	/**
	 * Passes -1 and false to load in place of extraRes and autoAnim, so only the glyph and image
	 * resources are retained, and they stay retained after loading.
	 */
	Sprite(int glyphIndex, int imageIndex, int extraRes, int unused, boolean autoAnim, int bankIndex) {
		this.load(glyphIndex, imageIndex, -1, 0, false, bankIndex);
	}

	/**
	 * -99 means "keep the current value" for type, frameIndex, animIndex, nextAnimIndex, priority
	 * and slot; x, y and hidden are always overwritten, and timer and moved are reset. The list is
	 * not touched, so changing priority or slot here on a linked sprite leaves it at its old
	 * place; setPriority re-sorts.
	 */
	final void configure(int type, int x, int y, int frameIndex, int animIndex, int nextAnimIndex, int priority, int rawParam, boolean hidden) {
		if (type != -99) {
			this.type = (short) type;
		}

		this.x = x;
		this.y = y;
		if (frameIndex != -99) {
			this.frameIndex = (short) frameIndex;
		}
  
		if (animIndex != -99) {
			this.animIndex = animIndex;
		}
  
		if (nextAnimIndex != -99) {
			this.nextAnimIndex = nextAnimIndex;
		}
  
		if (priority != -99) {
			this.priority = priority;
		}
  
		if (rawParam != -99) {
			this.slot = rawParam;
		}

		this.hidden = hidden;
		this.timer = 0;
		this.moved = false;
	}

	/**
	 * Retains every index that is not -1, then loadPendingResources brings them in before the
	 * glyph bytes and image are read. When autoAnim is set, the same indices are released in
	 * reverse order and pending work is flushed a second time.
	 */
	private void load(int glyphIndex, int imageIndex, int extraRes, int unused, boolean autoAnim, int bankIndex) {
		if (glyphIndex != -1) {
			GameCanvas.retainResource(glyphIndex);
		}

		if (imageIndex != -1) {
			GameCanvas.retainResource(imageIndex);
		}

		if (extraRes != -1) {
			GameCanvas.retainResource(extraRes);
		}

		GameCanvas.loadPendingResources(-1);
		this.spriteDef = GlyphFont.loadGlyph(GameCanvas.loadBytes(glyphIndex));
		// The drawing routine in drawAll is picked from the glyph's code, so a loaded sprite
		// starts with the type its data declares; configure can override it.
		this.type = this.spriteDef.code;
		if (imageIndex != -1) {
			this.image = GameCanvas.loadImage(imageIndex);
		}

		if (autoAnim) {
			if (extraRes != -1) {
				GameCanvas.releaseResource(extraRes);
			}

			if (imageIndex != -1) {
				GameCanvas.releaseResource(imageIndex);
			}

			if (glyphIndex != -1) {
				GameCanvas.releaseResource(glyphIndex);
			}

			GameCanvas.loadPendingResources(-1);
		}
	}

	/**
	 * Restarts from frame 0 with the tick counter cleared, drops any queued animation, and
	 * re-enables looping. The index passes through a short cast before it is stored.
	 */
	final void setAnimation(int animIndex) {
		this.animIndex = (short) animIndex;
		this.frameIndex = this.tickCount = 0;
		this.nextAnimIndex = -1;
		this.looping = true;
	}

	final void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * Both coordinates are truncated to 16 bits, e.g. 70000 is stored as 4464.
	 */
	final void setPosition(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	final Image getImage() {
		return this.image;
	}

	final void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Searches only the list picked by the current slot, so it returns false for a sprite linked
	 * into a different list before its slot changed.
	 */
	final boolean isInList() {
		int slot = this.slot;
		Sprite sprite = this;
		if (this != null) {
			for (Sprite current = listHeads[slot]; current != null; current = current.next) {
				if (sprite == current) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Inserts this sprite into listHeads[slot] so that priorities stay ascending from the head.
	 * Does nothing if the sprite is already in that list. A new sprite goes in front of existing
	 * sprites with equal priority: adding priority 3 to a list 1,3,3 gives 1,3(new),3,3.
	 */
	final void addToList() {
		int slot = this.slot;
		Sprite sprite = this;
		if (this == null) {
		  return;
		}

		Sprite current = listHeads[slot];
		while (current != null) {
		  if (sprite == current) {
			return;
		  }
		  current = current.next;
		}

		// Marks a newly added hidden sprite so the next hidden pass draws it once even when
		// GameCanvas.drawing is false.
		if (sprite.hidden) {
		  sprite.dirty = true;
		}

		if (listHeads[slot] == null) {
		  sprite.next = null;
		  listHeads[slot] = sprite;
		  return;
		}

		if (listHeads[slot].next == null) {
		  if (sprite.priority <= listHeads[slot].priority) {
			sprite.next = listHeads[slot];
			listHeads[slot] = sprite;
			return;
		  }
  
		  listHeads[slot].next = sprite;
		  sprite.next = null;
		  return;
		}

		if (sprite.priority <= listHeads[slot].priority) {
		  sprite.next = listHeads[slot];
		  listHeads[slot] = sprite;
		  return;
		}
  
		Sprite previous = listHeads[slot];
		Sprite next = listHeads[slot].next;
		// Stops at the first node whose priority is not lower than the new one, so the sprite is
		// linked in just before it, or at the tail if none is found.
		while (next != null && sprite.priority > next.priority) {
		  previous = next;
		  next = next.next;
		}
  
		previous.next = sprite;
		sprite.next = next;
	}

	/**
	 * Scans lists 0, 1 and 2 in that order and unlinks the first occurrence of this sprite.
	 * Returns the list index, or -1 if the sprite is in no list. The sprite's next link is cleared
	 * so a later addToList starts clean.
	 */
	final int removeFromList() {
		Sprite sprToRemove = this;
		for (int idx = 0; idx < 3; idx++) {
			Sprite curr = listHeads[idx];
			if (listHeads[idx] == sprToRemove) {
				listHeads[idx] = sprToRemove.next;
				sprToRemove.next = null;
				return idx;
			}
			while (curr != null) {
				if (curr.next == sprToRemove) {
					curr.next = sprToRemove.next;
					sprToRemove.next = null;
					return idx;
				}
				curr = curr.next;
			}
		}
		return -1;
	}

	/**
	 * Writes only bit 0 of flags from value. drawFrame reads that bit to mirror the frame
	 * horizontally.
	 */
	final void setFlag(boolean value, int flag) {
		if (value) {
			this.flags |= 1;
		} else {
			this.flags &= ~1;
		}

	}

	/**
	 * Unlinks before changing the priority and relinks after, because addToList places the sprite
	 * by priority only at insertion time.
	 */
	final void setPriority(int newPriority) {
		this.removeFromList();
		this.priority = newPriority;
		this.addToList();
	}

	/**
	 * Moves the sprite into list 1 with priority 2, regardless of its previous slot.
	 */
	final void resetPriority(int unused1, int unused2) {
		this.removeFromList();
		this.priority = 2;
		this.slot = 1;
		this.addToList();
	}

	/**
	 * Byte 0 of the animation's segment data is its frame count, read as unsigned; with a count of
	 * 4 this is true at frameIndex 3.
	 */
	final boolean isLastFrame() {
		if (this.frameIndex == (GlyphFont.glyphs[this.spriteDef.code].segmentData[this.animIndex][0] & 255) - 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draws two small arrowheads in the current colour, each from three vertical lines of length
	 * 5, 3 and 1. The left one sits at x-15 to x-17 and points left; the right one sits at x+35 to
	 * x+37 and points right; both are centred on y+5.
	 */
	private void drawArrows(Graphics g, int x, int y) {
		int i = 2;
		g.setClip(x - 15 - i, y + 5 - i, x - 15 - i, y + 5);
		g.drawLine(x - 15, y + 5 - i, x - 15, y + 5 + i);
		g.drawLine(x - 15 - 1, y + 5 - 1, x - 15 - 1, y + 5 + 1);
		g.drawLine(x - 15 - i, y + 5, x - 15 - i, y + 5);
		g.setClip(x + 20 + 15, y + 5 - i, x + 20 + 7, y + 5);
		g.drawLine(x + 20 + 15, y + 5 - i, x + 20 + 15, y + 5 + i);
		g.drawLine(x + 20 + 15 + 1, y + 5 - 1, x + 20 + 15 + 1, y + 5 + 1);
		g.drawLine(x + 20 + 15 + i, y + 5, x + 20 + 15 + i, y + 5);
	}

	/**
	 * Draws a 15 pixel band whose top is 8 pixels above y, with a top and bottom border line. In
	 * message state 1 the band starts right of the left panel (leftPanelWidth + 4), and the panels
	 * are first redrawn over the previous band row so the old band does not remain.
	 */
	final void drawBar(Graphics g, int fillColor, int borderColor) {
		int i = 15;
		int k = 0;
		if (GameMenu.messageState == 1) {
			k = GameMenu.leftPanelWidth + 4;
			g.setClip(k, lastClipY, 128, i);
			GameMenu.drawPanels(g);
		}
 
		int l = this.y - 8;
		g.setClip(0, l, 128, i);
		g.setColor(fillColor);
		GameMenu.drawColorBand(g, k, l, 128 - k, i, -1355799189);
		g.setColor(borderColor);
		g.drawLine(k, l, 128, l);
		g.drawLine(k, l + i - 1, 128, l + i - 1);
		lastClipY = l;
	}

	/**
	 * Draws one frame as a list of parts. Entry frameIndex*2+1 of rowMeta holds the part count,
	 * and each part takes 4 bytes of rowData[frameIndex]: signed dx, signed dy, an unsigned
	 * colour-table index, and part flip flags. A flipped sprite mirrors the offset and subtracts
	 * the part size stored in colors, e.g. baseX 50, dx 3, width 8 gives finalX 39. The part's own
	 * flip bit cancels the sprite flip, so flipCombo acts as an exclusive or of the two.
	 */
	final void drawFrame(int frameIndex, int baseX, int baseY, Graphics g) {
		int i = GlyphFont.glyphs[this.spriteDef.code].rowMeta[(frameIndex << 1) + 1] & 255;
		for (int gHdl = 0; gHdl < i; gHdl++) {
			byte dx = GlyphFont.glyphs[this.spriteDef.code].rowData[frameIndex][gHdl << 2];
			byte dy = GlyphFont.glyphs[this.spriteDef.code].rowData[frameIndex][(gHdl << 2) + 1];
			int colIdx = GlyphFont.glyphs[this.spriteDef.code].rowData[frameIndex][(gHdl << 2) + 2] & 255;
			byte flags = GlyphFont.glyphs[this.spriteDef.code].rowData[frameIndex][(gHdl << 2) + 3];
			int flipCombo = 0;
			int finalX;
			if ((this.flags & 1) != 0) {
				finalX = baseX - dx - (GlyphFont.glyphs[this.spriteDef.code].colors[colIdx * 3 + 1] & 0xFF);
				if ((flags & 1) == 0) {
					flipCombo = 1;
				}
			} else {
				finalX = baseX + dx;
				if ((flags & 1) != 0) {
					flipCombo = 1;
				}
			}

			int finalY;
			if ((this.flags & 2) != 0) {
				finalY = baseY - dy - (GlyphFont.glyphs[this.spriteDef.code].colors[colIdx * 3 + 2] & 0xFF);
				if ((flags & 2) == 0) {
					flipCombo |= 2;
				}
			} else {
				finalY = baseY + dy;
				if ((flags & 2) != 0) {
					flipCombo |= 2;
				}
			}

			this.spriteDef.drawFrame(this, colIdx, finalX, finalY, flipCombo, g);
		}

	}

	/**
	 * hiddenPass false draws only non-hidden sprites; true draws only hidden sprites that are due,
	 * as described at the hidden field. A null g turns the pass into an animation tick with no
	 * drawing. Lists are processed in index order 0, 1, 2.
	 */
	static void drawAll(Graphics g, boolean hiddenPass) {
		byte limbCount = 6;
		boolean shadowPass = hiddenPass;
		Graphics shadowGfx = g;
		// The shadow pre-pass only runs when list 1 is non-empty, and only over list 0. Sprites
		// with animIndex 1, 2 or 3, and sprites whose priority is not 1 or 2, get no dot.
		if (g != null && listHeads != null && listHeads[1] != null)
		{
			for (Sprite sprite2 = listHeads[0]; sprite2 != null; sprite2 = sprite2.next) {
				if (sprite2.animIndex == 3 || sprite2.animIndex == 1 || sprite2.animIndex == 2) {
					continue;
				}

				if ((sprite2.priority == 1) || (sprite2.priority == 2)) {
					boolean visible = true;
					if (shadowPass) {
						if (sprite2.hidden) {
							if (GameCanvas.drawing || sprite2.dirty) {
								visible = true;
							} else {
								visible = false;
							}
						} else {
							visible = false;
						}
					} else if (sprite2.hidden) {
						visible = false;
					}

					if (visible) {
						// the shadow dot is skipped when a limb node lies on top of it
						boolean unobstructed = true;
						for (int limb = 0; limb < limbCount; limb++) {
							// Pocket positions are fixed point with 14 fraction bits and y stored
							// negated, so px of 40<<14 maps to screen x 40 + xOffset. A node
							// within 10 pixels in both axes hides the dot.
							if ((Math.abs(sprite2.x - (GameCanvas.xOffset + (GameCanvas.pockets[limb].px >> 14))) >= 11) || (Math.abs(sprite2.y - (0 + (-GameCanvas.pockets[limb].py >> 14))) >= 11)) {
								continue;
							}

							unobstructed = false;
							break;
						}

						if (unobstructed) {
							shadowGfx.setClip(GameCanvas.xOffset + 11, 10, 68, 140);
							shadowGfx.setColor(GameCanvas.shadowColor);
							shadowGfx.fillArc(sprite2.x - 1, sprite2.y - 2, 5, 5, 0, 360);
						}
					}
				}
			}

		}

		int layerCount = 3;
		int layer = 0;
		while (layer < layerCount) {
			for (Sprite sprite = listHeads[layer]; sprite != null; sprite = sprite.next) {
				boolean visible = true;
				if (hiddenPass) {
					if (sprite.hidden) {
						if (g != null) {
							if (GameCanvas.drawing || sprite.dirty) {
								// The one-shot redraw requested by addToList is used up here, so
								// only hidden passes with a Graphics consume it.
								sprite.dirty = false;
								visible = true;
							} else {
								visible = false;
							}
						}
					} else {
						visible = false;
					}
				} else if (sprite.hidden) {
					visible = false;
				}

				if (visible) {
					int imgIndex = 0;
					if (g == null) {
						// without a Graphics only the animation state is advanced
						switch (sprite.type) {
							case -1:
							case 16:
							case 24:
							case 39:
							case 41:
							case 43:
							case 55:
							case 60:
							case 61:
							case 77:
							case 78:
							case 79:
							case 81:
							case 82:
							case 83:
							case 84:
							case 89:
							case 90:
							case 200:
							case 1024:
							case 1025:
							case 1026:
							case 1027:
								break;
							case 27:
								// Charge maps linearly onto frames 0 to 96: chargeLevel 8192 gives
								// frame 48, and 16384 gives 96.
								sprite.frameIndex = (short) (GameCanvas.chargeLevel * 96 >> 14);
								break;
							default: {
								Sprite animSprite = sprite;
								animSprite.tickCount++;
								// A queued animation takes effect on the next tick and starts from
								// frame 0, before any normal frame advance.
								if (animSprite.nextAnimIndex != -1) {
									// switch to the queued animation
									animSprite.animIndex = animSprite.nextAnimIndex;
									animSprite.frameIndex = animSprite.tickCount = 0;
									animSprite.nextAnimIndex = -1;
								} else if (animSprite.tickCount >= animSprite.frameDelay) {
									animSprite.tickCount = 0;
									// advance animation frame
									animSprite.frameIndex++;
									// When a non-looping sequence runs past its end, the decrement
									// below brings frameIndex back to the last frame, so it holds
									// there.
									if (animSprite.frameIndex >= (GlyphFont.glyphs[animSprite.spriteDef.code].segmentData[animSprite.animIndex][0] & 255)) {
										// end of sequence
										if (animSprite.looping) {
											// loop back to the start
											animSprite.frameIndex = 0;
										} else {
											animSprite.frameIndex--;
										}
									}
								}

								// Even entries of rowMeta hold the display time of the image the
								// current frame points to, in the low 7 bits; odd entries hold the
								// part count used by drawFrame.
								animSprite.frameDelay = (byte) (GlyphFont.glyphs[animSprite.spriteDef.code].rowMeta[(GlyphFont.glyphs[animSprite.spriteDef.code].segmentData[animSprite.animIndex][1 + animSprite.frameIndex] & 255) << 1] & 127);
							}

						}
					} else {
						// Works out the per-type frame value: the aim angle for type 24, the
						// charge for 27, a counter for 77, and otherwise the image index stored at
						// position 1 + frameIndex of the animation's segment data.
						switch (sprite.type) {
							case -1:
							case 16:
							case 39:
							case 41:
							case 43:
							case 55:
							case 60:
							case 61:
							case 78:
							case 79:
							case 81:
							case 82:
							case 83:
							case 84:
							case 89:
							case 90:
							case 200:
							case 1024:
							case 1025:
							case 1026:
							case 1027:
								break;
							case 24:
								imgIndex = GameCanvas.atan2Fixed(GameCanvas.aimDirection[1], GameCanvas.aimDirection[0]);
								break;
							case 27:
								imgIndex = GameCanvas.chargeLevel * 96 >> 14;
								break;
							case 77:
								// bubbleFrame is incremented on every draw of this type, so the
								// frame changes each time it is drawn.
								imgIndex = GameCanvas.bubbleFrame++;
								break;
							default:
								imgIndex = GlyphFont.glyphs[sprite.spriteDef.code].segmentData[sprite.animIndex][1 + sprite.frameIndex] & 255;
						}

						Graphics gfx = g;
						int frame = imgIndex;
						Sprite target = sprite;
						switch (sprite.type) {
							case -1:
							case 16:
								break;
							// Draws the aiming line. The angle picks one of seven offset sets
							// between 10 and 245, or a vertical offset set outside that span. Two
							// shadow lines go down first, then the coloured offset lines, and the
							// centre line is drawn last so it ends on top.
							case 24: {
								// aiming line with two shadow lines; offsets depend on the angle range
								int baseX = target.x;
								int baseY = target.y;
								Graphics lineGfx = gfx;
								int angle = frame;
								GameMenu.hideSprites();
								int lineDx = 0;
								int lineDy = 0;
								int extraDx = 0;
								int extraDy = 0;
								boolean hasExtraLine = false;
								int shadowDx1;
								int shadowDy1;
								int shadowDx2;
								int shadowDy2;
								if (angle >= 10 && angle <= 245) {
									if (angle < 52) {
										hasExtraLine = true;
										lineDx = 1;
										lineDy = 1;
										extraDx = 1;
										shadowDx1 = 0;
										shadowDy1 = -1;
										shadowDx2 = 2;
										shadowDy2 = 1;
									} else if (angle < 74) {
										lineDx = 1;
										shadowDx1 = -1;
										shadowDy1 = 0;
										shadowDx2 = 2;
										shadowDy2 = 0;
									} else if (angle < 117) {
										hasExtraLine = true;
										lineDx = 1;
										lineDy = -1;
										extraDy = -1;
										shadowDx1 = -1;
										shadowDy1 = 0;
										shadowDx2 = 1;
										shadowDy2 = -2;
									} else if (angle < 138) {
										lineDy = -1;
										shadowDx1 = 0;
										shadowDy1 = 1;
										shadowDx2 = 0;
										shadowDy2 = -2;
									} else if (angle < 181) {
										hasExtraLine = true;
										lineDx = -1;
										lineDy = -1;
										extraDx = -1;
										shadowDx1 = 0;
										shadowDy1 = 1;
										shadowDx2 = -2;
										shadowDy2 = -1;
									} else if (angle < 202) {
										lineDx = -1;
										shadowDx1 = 1;
										shadowDy1 = 0;
										shadowDx2 = -2;
										shadowDy2 = 0;
									} else {
										hasExtraLine = true;
										lineDx = -1;
										lineDy = 1;
										extraDy = 1;
										shadowDx1 = 1;
										shadowDy1 = 0;
										shadowDx2 = -1;
										shadowDy2 = 2;
									}
								} else {
									lineDy = 1;
									shadowDx1 = 0;
									shadowDy1 = -1;
									shadowDx2 = 0;
									shadowDy2 = 2;
								}

								// Angles 1 to 127 and the exact values 0 and 128 use the offsets
								// as set; every other angle draws them negated, mirroring the
								// thickness onto the opposite side of the line.
								byte direction = 0;
								if (angle > 0 && angle < 128) {
									direction = 1;
								} else if (angle == 0 || angle == 128) {
									direction = 2;
								}

								angle += 128;
								int endX = baseX + (GameCanvas.cosFixed(angle) * 122 >> 14);
								// Subtracted because screen y grows downward while the sine is
								// taken upward.
								int endY = baseY - (GameCanvas.sinFixed(angle) * 122 >> 14);
								lineGfx.setClip(0, 0, 128, 160);
								if (direction == 1) {
									GameCanvas.drawStripedLine(lineGfx, baseX + shadowDx1, baseY + shadowDy1, endX + shadowDx1, endY + shadowDy1, shadowOffset, true);
									GameCanvas.drawStripedLine(lineGfx, baseX + shadowDx2, baseY + shadowDy2, endX + shadowDx2, endY + shadowDy2, shadowOffset, true);
									GameCanvas.drawStripedLine(lineGfx, baseX + lineDx, baseY + lineDy, endX + lineDx, endY + lineDy, stripePatterns[GameCanvas.activeIndex], true);
									if (hasExtraLine) {
										GameCanvas.drawStripedLine(lineGfx, baseX + extraDx, baseY + extraDy, endX + extraDx, endY + extraDy, stripePatterns[GameCanvas.activeIndex], true);
									}

									GameCanvas.drawStripedLine(lineGfx, baseX, baseY, endX, endY, stripePatterns[GameCanvas.activeIndex], true);
								} else if (direction == 2) {
									GameCanvas.drawStripedLine(lineGfx, baseX + shadowDx1, baseY + shadowDy1, endX + shadowDx1, endY + shadowDy1, shadowOffset, true);
									GameCanvas.drawStripedLine(lineGfx, baseX + shadowDx2, baseY + shadowDy2, endX + shadowDx2, endY + shadowDy2, shadowOffset, true);
									GameCanvas.drawStripedLine(lineGfx, baseX + lineDx, baseY + lineDy, endX + lineDx, endY + lineDy, stripePatterns[GameCanvas.activeIndex], true);
									if (hasExtraLine) {
										GameCanvas.drawStripedLine(lineGfx, baseX + extraDx, baseY + extraDy, endX + extraDx, endY + extraDy, stripePatterns[GameCanvas.activeIndex], true);
									}

									GameCanvas.drawStripedLine(lineGfx, baseX, baseY, endX, endY, stripePatterns[GameCanvas.activeIndex], true);
								} else {
									GameCanvas.drawStripedLine(lineGfx, baseX - shadowDx1, baseY - shadowDy1, endX - shadowDx1, endY - shadowDy1, shadowOffset, true);
									GameCanvas.drawStripedLine(lineGfx, baseX - shadowDx2, baseY - shadowDy2, endX - shadowDx2, endY - shadowDy2, shadowOffset, true);
									GameCanvas.drawStripedLine(lineGfx, baseX - lineDx, baseY - lineDy, endX - lineDx, endY - lineDy, stripePatterns[GameCanvas.activeIndex], true);
									if (hasExtraLine) {
										GameCanvas.drawStripedLine(lineGfx, baseX - extraDx, baseY - extraDy, endX - extraDx, endY - extraDy, stripePatterns[GameCanvas.activeIndex], true);
									}

									GameCanvas.drawStripedLine(lineGfx, baseX, baseY, endX, endY, stripePatterns[GameCanvas.activeIndex], true);
								}
								break;
							}
							// Reveals only part of image 72, anchored top-left (anchor 20). With
							// frame 48 the clip starts 48 rows below y and is 58 rows tall. With
							// frame 0 it starts 96 rows down and is 10 rows tall, so a higher
							// charge shows more of the image.
							case 27: {
								int dx = target.x;
								int dy = target.y;
								Graphics dstGfx = gfx;
								int scrollOffset = frame;
								int clipOffset = 96 - scrollOffset;
								int clipLen = 96 - clipOffset + 10;
								dstGfx.setClip(dx, dy + clipOffset, 6, clipLen);
								dstGfx.drawImage(GameCanvas.loadImage(72), dx, dy, 20);
								break;
							}
							case 39: {
								int xBase = target.x;
								int yBase = target.y;
								Graphics labelGfx = gfx;
								Sprite labelSpr = target;
								// The label text is labels[animIndex]. nextAnimIndex 1 selects
								// line-wrapped drawing and anything else right-aligned drawing,
								// with frameIndex passed to both.
								if (GameCanvas.labels[labelSpr.animIndex] != null && GameCanvas.labels[labelSpr.animIndex].length() > 0) {
									GameCanvas.setBankIndex(0);
									String whichMessage = "";
									whichMessage = whichMessage + GameCanvas.labels[labelSpr.animIndex];
									if (labelSpr.nextAnimIndex == 1) {
									  GameCanvas.drawTextLines(labelGfx, whichMessage, xBase, yBase, labelSpr.frameIndex);
									  // When frameIndex is 1 and the engine's top state is 89, the
									  // logo is drawn after the text, offset by half its width to
									  // the right of the text centre.
									  if (labelSpr.frameIndex == 1 && GloftMDPLd.engine
										  .stateStack[GloftMDPLd.engine.stackTop] == 89) {
										int textCenterX = xBase + GameCanvas.measureText(whichMessage) / 2;
										if (GameCanvas.logoImage != null) {
										  Image logo = GameCanvas.logoImage;
										  int logoHeight = logo.getHeight();
										  int logoWidth = logo.getWidth();
										  int logoX = textCenterX + logoWidth / 2;
										  labelGfx.setClip(logoX, yBase - logoHeight / 2, logoWidth, logoHeight);
										  labelGfx.drawImage(logo, logoX, yBase - logoHeight / 2, 0);
										}
									  }
									} else {
									  GameCanvas.drawRightAligned(labelGfx, whichMessage, xBase, yBase, labelSpr.frameIndex);
									  // Same logo rule for right-aligned text under top state 26;
									  // the logo goes one and a half logo widths to the left of
									  // xBase.
									  if (labelSpr.frameIndex == 1 && GloftMDPLd.engine
										  .stateStack[GloftMDPLd.engine.stackTop] == 26 && GameCanvas.logoImage != null) {
										Image logo = GameCanvas.logoImage;
										int logoHeight = logo.getHeight();
										int logoWidth = logo.getWidth();
										int logoX = xBase - logoWidth - logoWidth / 2;
										labelGfx.setClip(logoX, yBase - logoHeight / 2, logoWidth, logoHeight);
										labelGfx.drawImage(logo, logoX, yBase - logoHeight / 2, 0);
									  }
									}

									GameCanvas.setBankIndex(0);
								}

								GameCanvas.resetTextMetrics();
								break;
							}
							case 41:
								target.drawBar(gfx, 4473958, 10066380);
								break;
							case 43: {
								int screenX = target.x;
								int screenY = target.y;
								Graphics imgBase = gfx;
								imgBase.setClip(0, 0, 128, 160);
								GameCanvas.drawAimScreen(imgBase, screenX, screenY);
								break;
							}
							case 55: {
								int regionX = target.x;
								int regionY = target.y;
								Graphics regionGfx = gfx;
								Sprite regionSpr = target;
								// For this type frameIndex holds the width and animIndex the
								// height of the region; looping true instead fills a full-width
								// 128 pixel panel at the same row.
								regionGfx.setClip(regionX, regionY, regionSpr.frameIndex, regionSpr.animIndex);
								if (!regionSpr.looping) {
									GameCanvas.drawFramedPanel(regionGfx, regionX, regionY, regionSpr.frameIndex, regionSpr.animIndex, -1342177281, 0);
								} else {
									GameCanvas.drawPanel(regionGfx, 0, regionY, 128, regionSpr.animIndex, 10066380, -1358954496);
								}
								break;
							}
							case 60: {
								int imgX = target.x;
								int imgY = target.y;
								Graphics boxGfx = gfx;
								Sprite boxSpr = target;
								boxGfx.setClip(imgX, imgY, boxSpr.frameIndex, boxSpr.animIndex);
								// frameIndex and animIndex again give the box size; overlay modes
								// 0 and 1025 get the striped fill, any other mode a plain panel.
								if (GameCanvas.overlayMode == 0 || GameCanvas.overlayMode == 1025) {
									GameMenu.drawStripedRect(boxGfx, imgX, imgY, boxSpr.frameIndex, boxSpr.animIndex);
								} else {
									GameCanvas.drawPanel(boxGfx, imgX, imgY, boxSpr.frameIndex, boxSpr.animIndex, 10066380, -1358954496);
								}
								break;
							}
							case 61: {
								int cx = target.x;
								int cy = target.y;
								Graphics regionGfx = gfx;
								Sprite regionSpr = target;
								regionGfx.setClip(cx, cy, 10, 11);
								// While looping, the ring fades each frame: alpha = 255 -
								// ((frameCount & 15) << 4) runs from 255 down to 15 over 16
								// frames, e.g. 175 at frameCount 5. dirty is set so a hidden
								// sprite of this type keeps being drawn. frameIndex doubles as the
								// number printed in the ring and as the index into ballImages.
								if (regionSpr.looping) {
									regionSpr.dirty = true;
									int alpha = 255 - ((GameCanvas.frameCount & 15) << 4);
									if (GameMenu.dataBuffer == null) {
										int pulseColor = GameCanvas.scaleColor(16711680, alpha);
										regionGfx.setClip(0, 0, 128, 160);
										regionGfx.setColor(pulseColor);
										regionGfx.drawArc(cx - 1, cy - 1, 11, 11, 0, 360);
										regionGfx.drawArc(cx - 1, cy, 11, 9, 0, 360);
										regionGfx.drawArc(cx, cy - 1, 9, 11, 0, 360);
										regionGfx.drawArc(cx, cy, 9, 9, 0, 360);
										GameCanvas.drawCentered(regionGfx, Integer.toString(regionSpr.frameIndex), cx + 5, cy + 5, 0);
									}
								} else {
									regionGfx.drawImage(GameCanvas.loadImage(GameCanvas.ballImages[regionSpr.frameIndex]), cx, cy, 20);
								}
								break;
							}
							case 77: {
								int baseX = target.x;
								int baseY = target.y;
								Graphics portraitGfx = gfx;
								int emotion = frame;
								Sprite portraitSpr = target;
								portraitGfx.setColor(16777215);
								portraitGfx.setClip(0, 0, 128, 160);
								if (portraitSpr.animIndex == 0) {
									// The cases fall through: values 2 and 3 draw all three
									// ellipses, 1 draws the two smaller ones, 0 only the smallest,
									// and any other value draws nothing.
									switch (emotion) {
										case 2:
										case 3:
											portraitGfx.fillArc(baseX - 78, baseY - 45, 55, 40, 0, 360);
										case 1:
											portraitGfx.fillArc(baseX - 33, baseY - 10, 10, 8, 0, 360);
										case 0:
											portraitGfx.fillArc(baseX - 18, baseY - 5, 5, 4, 0, 360);
									}
								} else if (portraitSpr.animIndex == 1) {
									portraitGfx.setColor(16777215);
									portraitGfx.fillArc(baseX - 78, baseY - 45, 55, 40, 0, 360);
									portraitGfx.fillArc(baseX - 33, baseY - 10, 10, 8, 0, 360);
									portraitGfx.fillArc(baseX - 18, baseY - 5, 5, 4, 0, 360);
									portraitGfx.setColor(0);
									// Draws emotion % 3 + 1 dots, 8 pixels apart, e.g. emotion 5
									// gives three dots.
									for (int dot = 0; dot <= emotion % 3; dot++) {
									  portraitGfx.fillArc(baseX - 59 + (dot << 3), baseY - 25, 4, 4, 0, 360);
									}
								} else if (portraitSpr.animIndex == 2) {
									portraitGfx.setColor(16777215);
									portraitGfx.fillArc(baseX - 78, baseY - 45, 55, 40, 0, 360);
									portraitGfx.fillArc(baseX - 33, baseY - 10, 10, 8, 0, 360);
									portraitGfx.fillArc(baseX - 18, baseY - 5, 5, 4, 0, 360);
									portraitGfx.setColor(16777215);
									portraitGfx.drawImage(GameCanvas.loadImage(67), baseX - 56, baseY - 32, 20);
								}
								break;
							}
							case 78: {
								Graphics lbGfx = gfx;
								lbGfx.setColor(0);
								lbGfx.setClip(0, 0, 128, 160);
								// Covers rows 0 to 43 and 116 to 159 in black, leaving a band from
								// 44 to 115 open.
								lbGfx.fillRect(0, 0, 128, 44);
								lbGfx.fillRect(0, 116, 128, 44);
								break;
							}
							case 79: {
								int textX = target.x;
								int textY = target.y;
								Graphics textGfx = gfx;
								Sprite textSpr = target;
								if (GameCanvas.labels[textSpr.animIndex] != null && GameCanvas.labels[textSpr.animIndex].length() > 0) {
									// Text is labels[animIndex], drawn with frameIndex and
									// nextAnimIndex as extra arguments.
									GameCanvas.drawLines(textGfx, GameCanvas.labels[textSpr.animIndex], textX, textY, textSpr.frameIndex, textSpr.nextAnimIndex, 3);
								}
								break;
							}
							case 81: {
								Graphics swatchGfx = gfx;
								Sprite swatchSpr = target;
								swatchGfx.setClip(swatchSpr.x, swatchSpr.y - 1 - 3, 20 + 1, 10 + 1);
								// nextAnimIndex is the fill colour of the swatch. With frameIndex
								// 1 the arrow colour alternates on odd and even frames; otherwise
								// the arrows use the border colour set just above.
								swatchGfx.setColor(swatchSpr.nextAnimIndex);
								swatchGfx.fillRect(swatchSpr.x, swatchSpr.y - 1 - 3, 20, 10);
								swatchGfx.setColor(3355545);
								swatchGfx.drawRect(swatchSpr.x, swatchSpr.y - 1 - 3, 20, 10);
								if (swatchSpr.frameIndex == 1) {
								  swatchGfx.setColor((GameCanvas.frameCount & 1) != 0 ? 3355545 : 16711680);
								}

								swatchSpr.drawArrows(swatchGfx, swatchSpr.x, swatchSpr.y - 1 - 3);
								if (swatchSpr.looping) {
									swatchGfx.setClip(0, 0, 128, 160);
									swatchGfx.setColor(16777215);
									swatchGfx.fillRect(swatchSpr.x + 4, swatchSpr.y + 4 - 3, 7, 4);
									swatchGfx.drawArc(swatchSpr.x + 5, swatchSpr.y + 1 - 3, 4, 3, 0, 360);
								}
								break;
							}
							case 82: {
								Graphics borderGfx = gfx;
								// The same image is drawn through four clips around the menuRect
								// rectangle (x, y, width, height), framing it with a 16-pixel
								// margin above and below. The right strip is left out while a menu
								// is confirming.
								borderGfx.setClip(GameCanvas.menuRect[0], GameCanvas.menuRect[1] - 16, GameCanvas.menuRect[2], 16 + 1);
								borderGfx.drawImage(GameCanvas.loadImage(47), 0, 0, 20);
								borderGfx.setClip(GameCanvas.menuRect[0], GameCanvas.menuRect[1] + GameCanvas.menuRect[3], GameCanvas.menuRect[2], 16);
								borderGfx.drawImage(GameCanvas.loadImage(47), 0, 0, 20);
								borderGfx.setClip(0, GameCanvas.menuRect[1] - 16, GameCanvas.menuRect[0], GameCanvas.menuRect[3] + 32);
								borderGfx.drawImage(GameCanvas.loadImage(47), 0, 0, 20);
								if (!GameMenu.menuConfirming) {
									borderGfx.setClip(GameCanvas.menuRect[0] + GameCanvas.menuRect[2], GameCanvas.menuRect[1] - 16, 128 - GameCanvas.menuRect[0] - GameCanvas.menuRect[2], GameCanvas.menuRect[3] + 32);
									borderGfx.drawImage(GameCanvas.loadImage(47), 0, 0, 20);
								}
								break;
							}
							case 83: {
								Graphics panelGfx = gfx;
								Sprite guideSpr = target;
								// The guide is computed and drawn only while input is allowed.
								// animIndex is forced to 1, and looping decides whether anything
								// is drawn.
								if (GameCanvas.canInput) {
									Actor.reset();
									GameCanvas.positionSprite(GameCanvas.activePiece.partner, true);
									guideSpr.animIndex = 1;
									boolean showGuide = guideSpr.looping;
									Graphics aimGfx = panelGfx;
									// Guide length from the map's reward entry: an entry of 50
									// gives 10 + 50*10*3/100 = 25.
									int reach = 10 + GameMenu.rewardTable[(GameMenu.mapX << 1) + 1] * 10 * 3 / 100;
									// The path is recomputed only after guideDirty is set and is
									// then cached in GameCanvas fields until the next change.
									if (GameCanvas.guideDirty) {
										// recompute the predicted path and its end point
										int padding = 0;
										int namePtr = 1000;
										GameCanvas.guideHit = false;
										GameCanvas.actorCount = 0;
										GameCanvas.activePiece.partner.hold = GameCanvas.activePiece.partner.wait = 0;
										GameCanvas.setVectorXY(GameCanvas.activePiece.partner.offset, 0, 0);
										GameCanvas.activePiece.partner.bounce = 0;
										if (GameCanvas.activePiece.partner.speed != 0) {
										  GameCanvas.activePiece.partner.speed = 1474560;
										}

										aimGfx.setClip(GameCanvas.xOffset + 11, 10, 68, 139);
										Actor.pending = 1;
										int adjustX = 0;
										int adjustY = 0;
										// Ends after the first non-negative result from findNext,
										// because padding is then at least 1. A negative result
										// resets namePtr to 1000 and loops again only if findNext
										// set Actor.pending again.
										while (Actor.pending != 0 && padding < 1) {
										  Actor.pending = 0;
										  namePtr = Actor.findNext(Actor.list, namePtr, true);
										  if (namePtr >= 0) {
											if (Actor.hitResult.kind == 1) {
											  GameCanvas.focusSprite = Actor.nearest;
											  
											  GameCanvas.objectPathX = GameCanvas.focusSprite.px + GameCanvas.focusSprite.vel[0] * reach >> 14;
											  GameCanvas.objectPathY = -(GameCanvas.focusSprite.py + GameCanvas.focusSprite.vel[1] * reach) >> 14;
											  adjustX = 0;
											  if (GameCanvas.focusSprite.px < GameCanvas.activePiece.partner.px) {
												adjustX++;
											  }

											  if (Actor.nearest.sprite.y < GameCanvas.activePiece.sprite.y) {
												adjustY++;
											  }

											  if (Actor.nearest.sprite.y > GameCanvas.activePiece.sprite.y) {
												adjustY--;
											  }

											  if (GameCanvas.focusSprite.py < GameCanvas.activePiece.partner.py || (GameCanvas.focusSprite.px >> 14) == (GameCanvas.activePiece.partner.py >> 14)) {
												adjustY++;
											  }
											} else {
											  GameCanvas.focusSprite = null;
											  if (GameCanvas.activePiece.partner.py < -20 << 16) {
												adjustY += 2;
											  }

											  if (GameCanvas.activePiece.partner.px > 45 << 14) {
												adjustX++;
											  }
											}

											// Hit kinds 1, 8 and 16 count as a hit on the guide;
											// kinds 8 and 16 also set special.
											if (Actor.hitResult.kind != 1 && Actor.hitResult.kind != 8 && Actor.hitResult.kind != 16) {
											  padding = 1;
											} else {
											  special = Actor.hitResult.kind == 8 || Actor.hitResult.kind == 16;
											  GameCanvas.guideHit = true;
											}

											padding++;
											continue;
										  }

										  namePtr = 1000;
										}

										GameCanvas.guideDirty = false;
										// The ghost point is the partner's fixed-point position
										// shifted down by 14 bits, with y negated, plus the nudges
										// gathered above.
										GameCanvas.ghostX = GameCanvas.activePiece.partner.px >> 14;
										GameCanvas.ghostY = -GameCanvas.activePiece.partner.py >> 14;
										GameCanvas.ghostX += adjustX;
										GameCanvas.ghostY += adjustY;
										Actor partner;
										// A partner faster than 16384 gets a cue path projected
										// along its velocity by reach; otherwise the cue path
										// collapses onto the ghost point.
										if ((partner = GameCanvas.activePiece.partner).speed > 16384) {
										  GameCanvas.cuePathX = partner.px + partner.vel[0] * reach >> 14;
										  GameCanvas.cuePathY = -(partner.py + partner.vel[1] * reach) >> 14;
										} else {
										  GameCanvas.cuePathX = GameCanvas.ghostX;
										  GameCanvas.cuePathY = GameCanvas.ghostY;
										}
									}

									if (showGuide) {
									  int markerX = GameCanvas.ghostX + GameCanvas.xOffset;
									  int markerY = GameCanvas.ghostY;
									  aimGfx.setColor(GameCanvas.ballColors[0]);
									  aimGfx.setClip(GameCanvas.xOffset + 11, 10, 68, 139);
									  aimGfx.drawLine(GameCanvas.activePiece.sprite.x, GameCanvas.activePiece.sprite.y, GameCanvas.ghostX + GameCanvas.xOffset, GameCanvas.ghostY);
									  if (GameCanvas.guideHit) {
										aimGfx.setColor(GameCanvas.ballColors[0]);
										aimGfx.drawLine(GameCanvas.cuePathX + GameCanvas.xOffset, GameCanvas.cuePathY, GameCanvas.ghostX + GameCanvas.xOffset, GameCanvas.ghostY);
										if (GameCanvas.focusSprite != null) {
										  int faction = GameCanvas.focusSprite.faction;
										  // On difficulty 1 every faction except 8 is folded to 1
										  // (below 8) or 3 (above 8), so these factions are drawn
										  // with a solid colour. Factions above 8 otherwise get a
										  // two-colour striped line.
										  if (GameCanvas.difficulty == 1 && faction != 8) {
											faction = faction < 8 ? 1 : 3;
										  }

										  if (faction <= 8 && showGuide) {
											aimGfx.setColor(GameCanvas.ballColors[faction]);
											aimGfx.drawLine(GameCanvas.objectPathX + GameCanvas.xOffset, GameCanvas.objectPathY, GameCanvas.focusSprite.sprite.x, GameCanvas.focusSprite.sprite.y);
										  } else if (showGuide) {
											int[] pattern = {3, GameCanvas.ballColors[0], 3, GameCanvas.ballColors[faction]};
											GameCanvas.drawStripedLine(aimGfx, GameCanvas.objectPathX + GameCanvas.xOffset, GameCanvas.objectPathY, GameCanvas.focusSprite.sprite.x, GameCanvas.focusSprite.sprite.y, pattern, false);
										  }
										}

										aimGfx.setClip(0, 0, 128, 160);
										aimGfx.setColor(GameCanvas.fadeStart);
										// The marker circle is drawn only when the path hit
										// something, with a filled disc and a white outline of the
										// same size.
										aimGfx.fillArc(markerX - 2, markerY - 2, GameCanvas.markerSize - 1, GameCanvas.markerSize - 1, 0, 360);
										aimGfx.setColor(16777215);
										aimGfx.drawArc(markerX - 2, markerY - 2, GameCanvas.markerSize - 1, GameCanvas.markerSize - 1, 0, 360);
									  }
									}

									GameCanvas.activePiece.partner.speed = 0;
								}
								break;
							}
							case 89:
								GameCanvas.drawSpriteHalo(gfx, target.frameIndex);
								break;
							case 90: {
								Graphics arrowGfx = gfx;
								Sprite arrowSpr = target;
								if (!target.looping) {
									arrowGfx.setColor(3355545);
								} else {
									// With looping set, the arrows switch colour every 4 frames;
									// without it they stay in one colour.
									arrowGfx.setColor((GameCanvas.frameCount & 4) != 0 ? 3355545 : 16711680);
								}

								arrowSpr.drawArrows(arrowGfx, arrowSpr.x - 9 - 1, arrowSpr.y - 1 - 3);
								break;
							}
							case 200: {
								int rectX = target.x;
								int rectY = target.y;
								Graphics rectGfx = gfx;
								Sprite rectSpr = target;
								// frameIndex and animIndex give the width and height of the
								// striped rectangle.
								rectGfx.setClip(rectX, rectY, rectSpr.frameIndex, rectSpr.animIndex);
								GameMenu.drawStripedRect(rectGfx, rectX, rectY, rectSpr.frameIndex, rectSpr.animIndex);
								break;
							}
							// Types 1024 to 1027 draw whole-screen menu elements and use none of
							// the sprite's fields.
							case 1024:
								GameMenu.drawBoardGrids(gfx);
								break;
							case 1025:
								GameMenu.drawBottomBar(gfx);
								break;
							case 1026:
								GameMenu.drawTopBar(gfx);
								break;
							case 1027:
								GameMenu.drawSlideTransition(gfx);
								break;
							default:
								// Any other type is drawn from glyph frame data at the sprite's
								// position.
								target.drawFrame(frame, target.x, target.y, gfx);
								break;
						}
					}
				}
			}

			layer++;
		}
	}

	/**
	 * Resets the clip to the full 128x160 screen and draws the two menu icon images 37 pixels left
	 * of xOffset and 91 pixels right of it.
	 */
	static void drawBackground() {
		GameCanvas.screenGraphics.setClip(0, 0, 128, 160);
		Image mirror1 = GameMenu.iconImage1;
		Image mirror2 = GameMenu.iconImage2;
		GameCanvas.screenGraphics.drawImage(mirror1, GameCanvas.xOffset - 26 - 11, 0, 20);
		GameCanvas.screenGraphics.drawImage(mirror2, GameCanvas.xOffset + 80 + 11, 0, 20);
	}

	/**
	 * Forwards its three arguments unchanged to GameMenu.fillPalette.
	 */
	static void drawOverlay(int x1, int x2, int x3) {
		GameMenu.fillPalette(x1, x2, x3);
	}
}
