/*
 * Computes screen rectangles for scripted UI elements and stores them as parallel short arrays of
 * left, top, right and bottom in ListRenderer, indexed by element, with each element's description
 * read from GameCanvas data at the position held in itemExtraShorts. layoutElement is the entry
 * point. For most types it anchors to a reference element's rectangle through applyAnchor. It then
 * measures width with measureWidth, places the horizontal extent by alignment mode, measures
 * height with measureHeight using that extent, and places the vertical extent. Group types instead
 * copy another rectangle, take the union of their children, or spread their children along one
 * axis with spreadChildren, which shifts them through offsetElement. A dependency whose left edge
 * holds -30000 makes layoutElement return true before it finishes, so elements it depends on need
 * bounds first.
 */
import javax.microedition.lcdui.Image;

public class ElementLayout {

   /**
    * Lays out a type-25 group. The byte at parentSlot + 7 names the parent element, and the next
    * getCount - 1 bytes name its children, which keep their sizes and are placed one after
    * another: along x when vertical is true, along y otherwise. Returns true before moving
    * anything if the parent or any child has a left edge of -30000, and false once every child has
    * been offset.
    */
   private static boolean spreadChildren(int parentSlot, boolean vertical) {
      int parentIdx = GameCanvas.readByte(parentSlot + 7);
      
      if (ListRenderer.itemLefts[parentIdx] == -30000) {
         return true;
      }
      
      int childCount = GameCanvas.getCount(parentSlot);
      int childTotal = 0;
      
      // Entry 0 is the parent, so only entries 1 to count - 1 are summed; each child is also
      // checked for -30000 before any child is moved.
      for (int j = childCount - 1; j >= 1; --j) {
         int childIdx = GameCanvas.readByte(parentSlot + 7 + j);
         if (ListRenderer.itemLefts[childIdx] == -30000) {
            return true;
         }
         
         // Size is taken on the spreading axis: right minus left when vertical is true, bottom
         // minus top otherwise.
         childTotal += vertical ? ListRenderer.itemRights[childIdx] - ListRenderer.itemLefts[childIdx] : ListRenderer.itemBottoms[childIdx] - ListRenderer.itemTops[childIdx];
      }
      
      // The cursor starts at the parent's near edge on that axis; freeSpace is what the children
      // leave unused and can be negative.
      int cursor = vertical ? ListRenderer.itemLefts[parentIdx] : ListRenderer.itemTops[parentIdx];
      int totalExtent = (vertical ? ListRenderer.itemRights[parentIdx] : ListRenderer.itemBottoms[parentIdx]) - cursor;
      int freeSpace = totalExtent - childTotal;
      boolean evenSpread = GameCanvas.hasOptionFlag(parentSlot, 8);
      int spacing;
      int remainder;
      // With option flag 8 the free space is divided by the number of children and the first child
      // starts flush with the parent; otherwise it is divided by children + 2 and the first child
      // starts one gap in. Example: parent 0..100 with children 20 and 30 wide leaves 50 free;
      // with the flag, spacing 25 places them at 0 and 45; without it, spacing 12 and remainder 2
      // place them at 13 and 45.
      if (evenSpread) {
         spacing = freeSpace / (childCount - 1);
         remainder = freeSpace - (childCount - 1) * spacing;
      } else {
         spacing = freeSpace / (childCount + 1);
         remainder = freeSpace - (childCount + 1) * spacing;
         cursor += spacing;
      }

      // When the children exceed the parent the spacing goes negative and is forced to 1, so they
      // sit one unit apart and run past the far edge; the start offset and remainder were already
      // taken from the unclamped value.
      if (spacing < 0) {
         spacing = 1;
      }

      // Only the coordinate on the spreading axis is ever set, so the other delta stays 0 and each
      // child keeps its position across that axis.
      int targetX = 0;
      int targetY = 0;

      for (int k = 1; k < childCount; ++k) {
         // Half the division remainder goes before the first child, rounded down; the rest is left
         // after the last child.
         if (!evenSpread && k == 1) {
            cursor += remainder >> 1;
         }

         int currentChildIdx = GameCanvas.readByte(parentSlot + 7 + k);
         int childEffectiveSize;
         if (vertical) {
            childEffectiveSize = ListRenderer.itemRights[currentChildIdx] - ListRenderer.itemLefts[currentChildIdx];
            // The delta is the distance from the child's current near edge to the cursor;
            // offsetElement moves the child, and the children of a flagged type-24 group, by that
            // amount.
            targetX = cursor - ListRenderer.itemLefts[currentChildIdx];
         } else {
            childEffectiveSize = ListRenderer.itemBottoms[currentChildIdx] - ListRenderer.itemTops[currentChildIdx];
            targetY = cursor - ListRenderer.itemTops[currentChildIdx];
         }

         // Advance past this child plus one gap.
         cursor += childEffectiveSize + spacing;
         offsetElement(currentChildIdx, targetX, targetY);
      }

      return false;
   }
   /**
    * Turns an offset relative to element elementIdx's rectangle into an absolute point and returns
    * it packed, X in the high 16 bits and Y in the low 16 bits; callers unpack with >> 16 and &
    * 0xFFFF and cast to short, so each coordinate lives in 16-bit two's complement. Anchor types
    * without a case, such as 13 to 17, return the offsets unchanged as absolute coordinates.
    */
   private static int applyAnchor(int elementIdx, int anchorType, int offsetX, int offsetY) {
      // ext is this element's description position, read only by the types that call getSlotValue.
      int ext = ListRenderer.itemExtraShorts[elementIdx];
      short anchorLeft = ListRenderer.itemLefts[elementIdx];
      short anchorTop = ListRenderer.itemTops[elementIdx];
      short anchorRight = ListRenderer.itemRights[elementIdx];
      short anchorBottom = ListRenderer.itemBottoms[elementIdx];
      int width = anchorRight - anchorLeft;
      int height = anchorBottom - anchorTop;
      // Centres use halves rounded down, so a rectangle 0..21 has centre 10.
      int centerX = anchorLeft + (width >> 1);
      int centerY = anchorTop + (height >> 1);

      switch (anchorType) {
         // Cases 1 to 9 add the offset to left, centre or right in x and top, centre or bottom in
         // y.
         case 1:  // TOP_LEFT
            offsetX += anchorLeft;
            offsetY += anchorTop;
            break;
         case 2:  // TOP_CENTER
            offsetX += centerX;
            offsetY += anchorTop;
            break;
         case 3:  // TOP_RIGHT
            offsetX += anchorRight;
            offsetY += anchorTop;
            break;
         case 4:  // CENTER_LEFT
            offsetX += anchorLeft;
            offsetY += centerY;
            break;
         case 5:  // CENTER
            offsetX += centerX;
            offsetY += centerY;
            break;
         case 6:  // CENTER_RIGHT
            offsetX += anchorRight;
            offsetY += centerY;
            break;
         case 7:  // BOTTOM_LEFT
            offsetX += anchorLeft;
            offsetY += anchorBottom;
            break;
         case 8:  // BOTTOM_CENTER
            offsetX += centerX;
            offsetY += anchorBottom;
            break;
         case 9:  // BOTTOM_RIGHT
            offsetX += anchorRight;
            offsetY += anchorBottom;
            break;
         // Here offsetX is a percentage of the width, not pixels, rounded by adding 51 away from
         // zero before truncating division: 50 percent of width 21 gives 1050 + 51 = 1101, so 11
         // pixels right of the left edge.
         case 10: {  // HORIZONTAL_PERCENT
            int percentX = offsetX * width;
            int roundedX = percentX + (percentX > 0 ? 51 : -51);
            offsetX = anchorLeft + roundedX / 100;
            offsetY += anchorTop;
            break;
         }
         case 11: {  // VERTICAL_PERCENT
            int percentY = offsetY * height;
            int roundedY = percentY + (percentY > 0 ? 51 : -51);
            offsetY = anchorTop + roundedY / 100;
            offsetX += anchorLeft;
            break;
         }
         case 12: {  // FULL_PERCENT
            int pctX = offsetX * width;
            int roundX = pctX + (pctX > 0 ? 51 : -51);
            offsetX = anchorLeft + roundX / 100;
            int pctY = offsetY * height;
            int roundY = pctY + (pctY > 0 ? 51 : -51);
            offsetY = anchorTop + roundY / 100;
            break;
         }
         // These edge cases move only one axis; the other offset passes through as an absolute
         // coordinate.
         case 18:  // TOP_EDGE
            offsetY += anchorTop;
            break;
         case 19:  // BOTTOM_EDGE
            offsetY += anchorBottom;
            break;
         case 20:  // RIGHT_EDGE_TOP
            // X is measured from the screen width instead of the element, so a negative offsetX
            // counts in from the right screen edge.
            offsetX += GameCanvas.screenWidth;
            offsetY += anchorTop;
            break;
         case 21:  // RIGHT_EDGE_BOTTOM
            offsetX += GameCanvas.screenWidth;
            offsetY += anchorBottom;
            break;
         case 22:  // LEFT_EDGE
            offsetX += anchorLeft;
            break;
         case 23:  // RIGHT_EDGE
            offsetX += anchorRight;
            break;
         case 24:  // LEFT_BOTTOM
            offsetX += anchorLeft;
            // Y is measured from the screen height and cast to short here, while other cases keep
            // the full int until packing.
            offsetY = (short)(GameCanvas.screenHeight + offsetY);
            break;
         case 25:  // RIGHT_BOTTOM
            offsetX += anchorRight;
            offsetY = (short)(GameCanvas.screenHeight + offsetY);
            break;
         case 26:  // LEFT_ELEM_VAL
         {
            // The amount added to the top comes from getSlotValue on this element's own
            // description, not from the offsets.
            int slotVal = getSlotValue(ext);
            offsetX += anchorLeft;
            offsetY += anchorTop + slotVal;
            break;
         }
         case 27:  // CENTER_ELEM_VAL
         {
            int slotVal = getSlotValue(ext);
            offsetX += centerX;
            offsetY += anchorTop + slotVal;
            break;
         }
         case 28:  // RIGHT_ELEM_VAL
         {
            int slotVal = getSlotValue(ext);
            offsetX += anchorRight;
            offsetY += anchorTop + slotVal;
            break;
         }
         case 35:  // REG_TOP_LEFT
            // Register variants treat a nonzero offset as a register number and use its low 8 bits
            // to index GameCanvas.intRegs, so the position can change at run time; a zero offset
            // stays 0 instead of reading intRegs[0].
            if (offsetX != 0) offsetX = GameCanvas.intRegs[offsetX & 0xFF];
            if (offsetY != 0) offsetY = GameCanvas.intRegs[offsetY & 0xFF];
            offsetX += anchorLeft;
            offsetY += anchorTop;
            break;
         case 36:  // REG_TOP_CENTER
            if (offsetX != 0) offsetX = GameCanvas.intRegs[offsetX & 0xFF];
            if (offsetY != 0) offsetY = GameCanvas.intRegs[offsetY & 0xFF];
            offsetX += centerX;
            offsetY += anchorTop;
            break;
         case 37:  // REG_TOP_RIGHT
            if (offsetX != 0) offsetX = GameCanvas.intRegs[offsetX & 0xFF];
            if (offsetY != 0) offsetY = GameCanvas.intRegs[offsetY & 0xFF];
            offsetX += anchorRight;
            offsetY += anchorTop;
            break;
         case 38:  // REG_CENTER_LEFT
            if (offsetX != 0) offsetX = GameCanvas.intRegs[offsetX & 0xFF];
            if (offsetY != 0) offsetY = GameCanvas.intRegs[offsetY & 0xFF];
            offsetX += anchorLeft;
            offsetY += centerY;
            break;
         case 39:  // REG_CENTER
            if (offsetX != 0) offsetX = GameCanvas.intRegs[offsetX & 0xFF];
            if (offsetY != 0) offsetY = GameCanvas.intRegs[offsetY & 0xFF];
            offsetX += centerX;
            offsetY += centerY;
            break;
         case 40:  // REG_CENTER_RIGHT
            if (offsetX != 0) offsetX = GameCanvas.intRegs[offsetX & 0xFF];
            if (offsetY != 0) offsetY = GameCanvas.intRegs[offsetY & 0xFF];
            offsetX += anchorRight;
            offsetY += centerY;
            break;
         case 41:  // REG_BOTTOM_LEFT
            if (offsetX != 0) offsetX = GameCanvas.intRegs[offsetX & 0xFF];
            if (offsetY != 0) offsetY = GameCanvas.intRegs[offsetY & 0xFF];
            offsetX += anchorLeft;
            offsetY += anchorBottom;
            break;
         case 42:  // REG_BOTTOM_CENTER
            if (offsetX != 0) offsetX = GameCanvas.intRegs[offsetX & 0xFF];
            if (offsetY != 0) offsetY = GameCanvas.intRegs[offsetY & 0xFF];
            offsetX += centerX;
            offsetY += anchorBottom;
            break;
         case 43:  // REG_BOTTOM_RIGHT
            if (offsetX != 0) offsetX = GameCanvas.intRegs[offsetX & 0xFF];
            if (offsetY != 0) offsetY = GameCanvas.intRegs[offsetY & 0xFF];
            offsetX += anchorRight;
            offsetY += anchorBottom;
            break;
         default:
            break;
      }

      // Masking each coordinate to 16 bits keeps a negative Y from borrowing from X: X = -5 and Y
      // = -3 pack as 0xFFFBFFFD.
      return ((offsetX & '\uffff') << 16) + (offsetY & '\uffff');
   }

   /**
    * Reads the byte at slot + 14 as a row of TextRenderer.elements, takes entry 3 of that row as a
    * fontMetrics row, and returns entry 3 of that row. Anchor types 26 to 28 and vertical
    * alignment modes 26 to 28 use it to shift a top edge.
    */
   public static int getSlotValue(int slot) {
      int metricIdx = TextRenderer.elements[GameCanvas.readByte(slot + 14)][3];
      return TextRenderer.fontMetrics[metricIdx][3];
   }

   /**
    * Computes the rectangle of element idx. Returns true when a dependency it reads has a left
    * edge of -30000, and false otherwise. On true the arrays can hold partial values, since left
    * and right are zeroed first. The reference element from getExtraByte, group children and
    * type-17 partners need bounds before this element's can be final.
    */
   public static boolean layoutElement(int idx) {
      short ext = ListRenderer.itemExtraShorts[idx];
      int type = GameCanvas.getType(ext);
      // Reset this element's extents before layout
      ListRenderer.itemLefts[idx] = 0;
      // Only the horizontal extents are cleared; tops and bottoms keep earlier values until a
      // branch below writes them.
      ListRenderer.itemRights[idx] = 0;
      int refIdx;
      switch (type) {
         // Types 10 to 12 take the general anchor path below, but unlike the default they do not
         // record lastLayoutSlot.
         case 10:
         case 11:
         case 12:
            break;
         case 23:
            // Type 23 clears the byte at ext + 5 and falls through to type 19, which returns at
            // once with left and right at 0; offsetElement never moves a type-23 element either.
            GameCanvas.screenData[ext + 5] = 0;

         case 19:
            return false;
         case 20:
            // Type 20 copies the whole rectangle of the element named by getIndex once that
            // element has bounds.
            refIdx = GameCanvas.getIndex(ext);
            if (ListRenderer.itemLefts[refIdx] == -30000) {
               return true;
            }
            // Copy bounds directly from the reference element
            ListRenderer.itemLefts[idx] = ListRenderer.itemLefts[refIdx];
            ListRenderer.itemRights[idx] = ListRenderer.itemRights[refIdx];
            ListRenderer.itemTops[idx] = ListRenderer.itemTops[refIdx];
            ListRenderer.itemBottoms[idx] = ListRenderer.itemBottoms[refIdx];
            return false;
         case 24: {
            // Without flag 16 a type-24 group gets no bounds of its own and returns false with
            // left and right at 0.
            if (!GameCanvas.hasFlag(ext, 16)) {
               return false;
            }

            int firstChildIdx = GameCanvas.readByte(ext + 7);
            if (ListRenderer.itemLefts[firstChildIdx] == -30000) {
               return true;
            }
            int maxRight = 0;
            int maxBottom = 0;
            int minLeft = 0;
            int minTop = 0;

            // Unlike spreadChildren this loop includes entry 0, so every listed byte from ext + 7
            // is a child, and the result is the union of their rectangles: children spanning
            // 10..50 and 30..90 in x give 10..90.
            for (int i = GameCanvas.getCount(ext) - 1; i >= 0; --i) {
               int childIdx = GameCanvas.readByte(ext + 7 + i);
               short childLeft = ListRenderer.itemLefts[childIdx];
               if (childLeft == -30000) {
                  return true;
               }
               // Skip degenerate (zero-size) children
               if (ListRenderer.itemLefts[childIdx] == 0 && ListRenderer.itemRights[childIdx] == 0) {
                  continue;
               }
               // Both bounds still at 0 serves as the test that nothing has been recorded yet.
               if (minLeft == 0 && maxRight == 0) {
                  // First non-degenerate child: initialize bounds
                  minLeft = ListRenderer.itemLefts[childIdx];
                  maxRight = ListRenderer.itemRights[childIdx];
                  minTop = ListRenderer.itemTops[childIdx];
                  maxBottom = ListRenderer.itemBottoms[childIdx];
               } else {
                  // Expand bounds to include this child
                  if (childLeft < minLeft) {
                     minLeft = childLeft;
                  } else if (childLeft > maxRight) {
                     maxRight = childLeft;
                  }

                  // childLeft is reused to hold each of the child's other edges in turn, and each
                  // edge widens whichever bound it passes.
                  childLeft = ListRenderer.itemTops[childIdx];
                  if (childLeft < minTop) {
                     minTop = childLeft;
                  } else if (childLeft > maxBottom) {
                     maxBottom = childLeft;
                  }

                  childLeft = ListRenderer.itemRights[childIdx];
                  if (childLeft < minLeft) {
                     minLeft = childLeft;
                  } else if (childLeft > maxRight) {
                     maxRight = childLeft;
                  }

                  childLeft = ListRenderer.itemBottoms[childIdx];
                  if (childLeft < minTop) {
                     minTop = childLeft;
                  } else if (childLeft > maxBottom) {
                     maxBottom = childLeft;
                  }
               }
            }
            // With no child of nonzero extent all four bounds come out 0.
            ListRenderer.itemLefts[idx] = (short)minLeft;
            ListRenderer.itemRights[idx] = (short)maxRight;
            ListRenderer.itemTops[idx] = (short)minTop;
            ListRenderer.itemBottoms[idx] = (short)maxBottom;
            return false;
         }
         case 25:
            // Type 25 spreads its children along x unless flag -128 is set, in which case along y;
            // this element's own left and right stay as zeroed above.
            return spreadChildren(ext, !GameCanvas.hasFlag(ext, -128));
         default:
            // Every type not listed above is recorded in ListRenderer.lastLayoutSlot before taking
            // the general path.
            ListRenderer.lastLayoutSlot = ext;
            break;
      }
      // General path: the reference element comes from getExtraByte, and its rectangle is the
      // frame for the anchor.
      refIdx = GameCanvas.getExtraByte(ext);
      if (ListRenderer.itemLefts[refIdx] == -30000) {
         return true;
      }

      // Compute anchor point (screen position for pivot)
      short anchorX = GameCanvas.screenData[ext + 10];
      // screenData holds bytes, so a stored offset lies in -128..127; option flags 16 and 32 shift
      // X or Y to 72..327 before anchoring, percent anchor types included.
      if (GameCanvas.hasOptionFlag(ext, 16)) {
         anchorX = (short)(anchorX + 200);   // 0xC8
      }

      short anchorY = GameCanvas.screenData[ext + 11];
      if (GameCanvas.hasOptionFlag(ext, 32)) {
         anchorY = (short)(anchorY + 200);
      }

      int anchorType = GameCanvas.screenData[ext + 8];
      // applyAnchor is given the reference element but the anchorType stored in this element's own
      // description at ext + 8.
      int packedAnchor = applyAnchor(refIdx, anchorType, anchorX, anchorY);
      // Unpack: low 16 bits = Y, high 16 bits = X
      anchorY = (short)(packedAnchor & '\uffff');
      anchorX = (short)(packedAnchor >> 16 & '\uffff');
      // alignMode, from ext + 6, drives both the horizontal switch below and the vertical switch
      // after the height is measured, so each value has a rule in both.
      int alignMode = GameCanvas.screenData[ext + 6];
      short measuredWidth = (short)measureWidth(ext);
      // A width of -30000 is treated as unresolved and ends layout with true.
      if (measuredWidth == -30000) {
         return true;
      }

      // The odd pixel of a centred width goes to the right: width 15 on anchor 100 gives 93..108.
      short halfWidth = (short)(measuredWidth >> 1);
      short rightHalf = (short)(measuredWidth - halfWidth);
      ListRenderer.itemLefts[idx] = anchorX;
      switch (alignMode) {
         case 1:
         case 4:
         case 7:
         case 14:
         case 16:
         case 26:
         case 30:
         case 32:
            // Expand rightward from anchor
            ListRenderer.itemRights[idx] = (short)(anchorX + measuredWidth);
            break;
         case 29:
            // Center on the middle of the screen
            anchorX = (short)GameCanvas.halfWidth;

         case 2:
         case 5:
         case 8:
         case 27:
            // Center horizontally on anchor
            ListRenderer.itemLefts[idx] = (short)(anchorX - halfWidth);
            ListRenderer.itemRights[idx] = (short)(anchorX + rightHalf);
            break;
         case 3:
         case 6:
         case 9:
         case 28:
            // Expand leftward from anchor
            ListRenderer.itemLefts[idx] = (short)(anchorX - measuredWidth);
            ListRenderer.itemRights[idx] = anchorX;
            break;
         // Modes 13 and 17 keep the anchored left and stretch the right edge to the screen width
         // plus the signed margin at ext + 12.
         case 13:
         case 17:
            ListRenderer.itemRights[idx] = (short)(GameCanvas.screenWidth + GameCanvas.screenData[ext + 12]);
            break;
         case 15:
            // Right edge at anchor, left edge from script margin
            ListRenderer.itemLefts[idx] = GameCanvas.screenData[ext + 12];
            ListRenderer.itemRights[idx] = anchorX;
            break;
         case 31:
            // Left = marginLeft, Right = screenWidth + marginRight
            ListRenderer.itemLefts[idx] = GameCanvas.screenData[ext + 10];
            ListRenderer.itemRights[idx] = (short)(GameCanvas.screenWidth + GameCanvas.screenData[ext + 12]);
            break;
         case 33:
            // Match the reference element's right edge
            ListRenderer.itemRights[idx] = ListRenderer.itemRights[GameCanvas.readByte(ext + 12)];
            break;
         case 34:
            // Span from 0 to the reference element's right edge
            ListRenderer.itemLefts[idx] = 0;
            ListRenderer.itemRights[idx] = ListRenderer.itemRights[GameCanvas.readByte(ext + 12)];
            break;
         // Any other mode leaves right at 0 from the reset above.
         default:
            break;
      }

      // Option flag 4 discards the alignment result and copies the reference element's left and
      // right, each shifted by its margin byte at ext + 10 or ext + 12; measureWidth returns 0
      // under this flag, so the width check above passes.
      if (GameCanvas.hasOptionFlag(ext, 4)) {
         // Offset from reference element's horizontal bounds
         ListRenderer.itemLefts[idx] = (short)(ListRenderer.itemLefts[refIdx] + GameCanvas.screenData[ext + 10]);
         ListRenderer.itemRights[idx] = (short)(ListRenderer.itemRights[refIdx] + GameCanvas.screenData[ext + 12]);
      }

      // Height is measured after the horizontal extent is final because wrapped text needs the
      // available width: a rectangle 0..120 passes 120.
      short measuredHeight = (short)measureHeight(ext, ListRenderer.itemRights[idx] - ListRenderer.itemLefts[idx]);
      if (measuredHeight == -30000) {
         return true;
      }

      short halfHeight = (short)(measuredHeight >> 1);
      short bottomHalf = (short)(measuredHeight - halfHeight);
      ListRenderer.itemTops[idx] = anchorY;
      switch (alignMode) {
         case 1:
         case 2:
         case 3:
         case 13:
         case 15:
         case 31:
            // Expand downward from anchor
            ListRenderer.itemBottoms[idx] = (short)(anchorY + measuredHeight);
            break;
         case 4:
         case 5:
         case 6:
            // Center vertically on anchor
            ListRenderer.itemTops[idx] = (short)(anchorY - halfHeight);
            ListRenderer.itemBottoms[idx] = (short)(anchorY + bottomHalf);
            break;
         case 7:
         case 8:
         case 9:
            // Expand upward from anchor
            ListRenderer.itemTops[idx] = (short)(anchorY - measuredHeight);
            ListRenderer.itemBottoms[idx] = anchorY;
            break;
         case 14:
         case 17:
            // Bottom = screenHeight + margin
            ListRenderer.itemBottoms[idx] = (short)(GameCanvas.screenHeight + GameCanvas.screenData[ext + 13]);
            break;
         // Mode 16 takes its top from the margin byte at ext + 13 and its bottom from the anchored
         // Y.
         case 16:
            ListRenderer.itemTops[idx] = GameCanvas.screenData[ext + 13];
            ListRenderer.itemBottoms[idx] = anchorY;
            break;
         case 26:
         case 27:
         case 28:
            // Anchor is element top minus slot value
            int slotValue = getSlotValue(ext);
            // Example: anchored Y 50, slot value 12 and height 16 give top 38, bottom 54.
            ListRenderer.itemTops[idx] = (short)(anchorY - slotValue);
            ListRenderer.itemBottoms[idx] = (short)(ListRenderer.itemTops[idx] + measuredHeight);
            break;
         // Vertically, mode 29 expands down from the anchored Y; only X was moved to the screen
         // middle.
         case 29:
            ListRenderer.itemBottoms[idx] = (short)(anchorY + measuredHeight);
            break;
         case 30:
            // Use half-screen-height as anchor
            ListRenderer.itemTops[idx] = (short)(GameCanvas.halfHeight - halfHeight);
            ListRenderer.itemBottoms[idx] = (short)(GameCanvas.halfHeight + bottomHalf);
            break;
         case 32:
            // Mode 32 takes the top straight from the byte at ext + 11, so the anchor's Y is not
            // used.
            ListRenderer.itemTops[idx] = GameCanvas.screenData[ext + 11];
            // The bottom is based on the screen height plus a margin.
            ListRenderer.itemBottoms[idx] = (short)(GameCanvas.screenHeight + GameCanvas.screenData[ext + 13]);
            break;
         case 33:
            // Match the bottom edge of the element named in the script
            ListRenderer.itemBottoms[idx] = ListRenderer.itemBottoms[GameCanvas.readByte(ext + 13)];
            break;
         case 34:
            // Bottom at the top edge of the element named in the script
            ListRenderer.itemBottoms[idx] = ListRenderer.itemTops[GameCanvas.readByte(ext + 13)];
            break;
         // Modes without a vertical rule keep top at the anchored Y and leave the bottom from
         // earlier, since bottoms are not reset.
         default:
            break;
      }

      // Option flag 8 copies the reference element's top and bottom shifted by the bytes at ext +
      // 11 and ext + 13; measureHeight returns 0 under this flag.
      if (GameCanvas.hasOptionFlag(ext, 8)) {
         // Offset from reference element's vertical bounds
         ListRenderer.itemTops[idx] = (short)(ListRenderer.itemTops[refIdx] + GameCanvas.screenData[ext + 11]);
         ListRenderer.itemBottoms[idx] = (short)(ListRenderer.itemBottoms[refIdx] + GameCanvas.screenData[ext + 13]);
      }

      // Type 17: bounds are derived from the reference element and a linked element
      int otherIdx = GameCanvas.getIndex(ext);
      // Type 17 with a nonzero getIndex replaces both axes computed above once that element has
      // bounds.
      if (type == 17 && otherIdx != 0) {
         if (ListRenderer.itemLefts[otherIdx] == -30000) {
            return true;
         }

         if (GameCanvas.hasFlag(ext, -128)) {
            // Horizontal: gap between the two elements, or their overlap
            short refLeft = ListRenderer.itemLefts[refIdx];
            short refRight = ListRenderer.itemRights[refIdx];
            short otherLeft = ListRenderer.itemLefts[otherIdx];
            short otherRight = ListRenderer.itemRights[otherIdx];
            // Example: reference 10..40 and other 60..90 give 40..60; reference 10..50 and other
            // 30..90 overlap and give 30..50.
            if (refRight < otherLeft) {
               // No overlap: span the gap between them
               ListRenderer.itemLefts[idx] = refRight;
               ListRenderer.itemRights[idx] = otherLeft;
            } else if (otherRight < refLeft) {
               ListRenderer.itemLefts[idx] = otherRight;
               ListRenderer.itemRights[idx] = refLeft;
            } else {
               // Overlap: use the intersection
               ListRenderer.itemLefts[idx] = refLeft > otherLeft ? refLeft : otherLeft;
               ListRenderer.itemRights[idx] = refRight < otherRight ? refRight : otherRight;
            }

            // Vertical: same rule
            short refTop = ListRenderer.itemTops[refIdx];
            short refBottom = ListRenderer.itemBottoms[refIdx];
            short otherTop = ListRenderer.itemTops[otherIdx];
            short otherBottom = ListRenderer.itemBottoms[otherIdx];
            if (refBottom < otherTop) {
               ListRenderer.itemTops[idx] = refBottom;
               ListRenderer.itemBottoms[idx] = otherTop;
            } else if (otherBottom < refTop) {
               ListRenderer.itemTops[idx] = otherBottom;
               ListRenderer.itemBottoms[idx] = refTop;
            } else {
               ListRenderer.itemTops[idx] = refTop > otherTop ? refTop : otherTop;
               ListRenderer.itemBottoms[idx] = refBottom < otherBottom ? refBottom : otherBottom;
            }
         } else {
            // Set bounds based on anchor points of both elements
            int packedA = applyAnchor(otherIdx, alignMode, GameCanvas.screenData[ext + 12], GameCanvas.screenData[ext + 13]);
            short otherX = (short)(packedA >> 16 & '\uffff');
            short otherY = (short)(packedA & '\uffff');
            packedA = applyAnchor(refIdx, anchorType, GameCanvas.screenData[ext + 10], GameCanvas.screenData[ext + 11]);
            short refX = (short)(packedA >> 16 & '\uffff');
            short refY = (short)(packedA & '\uffff');
            // The rectangle spans the two points in whichever order they lie, so points (80, 5)
            // and (20, 40) give 20..80 by 5..40.
            if (otherX < refX) {
               ListRenderer.itemLefts[idx] = otherX;
               ListRenderer.itemRights[idx] = refX;
            } else {
               ListRenderer.itemLefts[idx] = refX;
               ListRenderer.itemRights[idx] = otherX;
            }

            if (otherY < refY) {
               ListRenderer.itemTops[idx] = otherY;
               ListRenderer.itemBottoms[idx] = refY;
            } else {
               ListRenderer.itemTops[idx] = refY;
               ListRenderer.itemBottoms[idx] = otherY;
            }
         }
      }

      return false;
   }

   /**
    * Returns a width in pixels for the description at ext without writing the bounds arrays. Group
    * type 24 uses its computed rectangle, and option flags redirect to another element, a register
    * or 0. A nonzero width byte at ext + 12 is returned as stored, and only a zero byte makes the
    * content be measured by type.
    */
   public static int measureWidth(int ext) {
      int refType = GameCanvas.getType(ext);
      int subId = GameCanvas.getId(ext);
      int result;
      // The width is read from the element named by getId, so that group needs bounds first.
      if (refType == 24) {
         // For layout containers, measure from already-computed bounds
         return ListRenderer.itemRights[subId] - ListRenderer.itemLefts[subId];
      } else {
         byte rawWidth = GameCanvas.screenData[ext + 12];
         // The byte is read unsigned, so stored widths run 0..255.
         int resolvedWidth = rawWidth & 255;
         // With flag 64 the width byte is an element index; use that element's width
         if (GameCanvas.hasOptionFlag(ext, 64)) {
            // If the named element still has a left edge of -30000, its description is measured
            // directly through recursion instead.
            return ListRenderer.itemLefts[resolvedWidth] == -30000 ? measureWidth(ListRenderer.itemExtraShorts[resolvedWidth]) : ListRenderer.itemRights[resolvedWidth] - ListRenderer.itemLefts[resolvedWidth];
         }

         // If flag 0x01 is set, width is stored in an intRegs register
         if (GameCanvas.hasOptionFlag(ext, 1)) {
            // Register form: the byte at ext + 12 selects an entry of intRegs.
            return GameCanvas.intRegs[GameCanvas.readByte(ext + 12)];
         }

         // If flag 0x04 is set, the width is taken from the reference element's bounds
         if (GameCanvas.hasOptionFlag(ext, 4)) {
            return 0;
         }

         GameCanvas.getRawValue(ext);
         result = resolvedWidth;
         // Each case replaces the result only when the stored width is 0; types without a case
         // return that 0.
         switch (refType) {
            case 1:  // Image: width = image total width (or per-frame if flag 0x20)
               if (result == 0) {
                  Image image = GameCanvas.getItemImage(ext);
                  if (image == null) {
                     // A missing image counts as 5 pixels wide.
                     result = 5;
                  } else {
                     result = image.getWidth();
                  }
                  if (GameCanvas.hasFlag(ext, 32)) {
                     // Flag 32 divides the image width by getCount using integer division: 100
                     // pixels over 3 gives 33.
                     result /= GameCanvas.getCount(ext);
                  }
               }
               break;
            case 2:  // Text
            case 7:  // Text (alternate)
            case 8:  // Icon + text
               if (result == 0) {
                  TextRenderer.selectContent(ext);
                  // The width is that of the string getWidestString returns; null is measured as "
                  // ?? ".
                  String widestStr = GameCanvas.getWidestString(ext, 7);
                  if (widestStr == null) {
                     widestStr = " ?? ";
                  }

                  result = TextRenderer.stringWidth(widestStr, 0, 0);
                  if (refType == 8) {
                     // Add icon image width
                     int setIdx = GameCanvas.getIndex(ext);
                     // clampValue runs against the string count of the set before the icon lookup
                     // reads byteSets[setIdx][1] as an index into byteSets[setIdx + 1]; with flag
                     // 32, entry 1 of that row is used directly.
                     GameCanvas.clampValue(ext, GameCanvas.stringSets[setIdx].length);
                     byte iconSlot;
                     if (!GameCanvas.hasFlag(ext, 32)) {
                        iconSlot = GameCanvas.byteSets[setIdx + 1][GameCanvas.byteSets[setIdx][1]];
                     } else {
                        iconSlot = GameCanvas.byteSets[setIdx + 1][1];
                     }

                     Image icon = GameCanvas.images[iconSlot];
                     if (icon != null) {
                        result += icon.getWidth();
                     }

                     // Add padding (custom or default 2 spaces)
                     byte padding = GameCanvas.screenData[ext + 17];
                     if (padding == 0) {
                        result += TextRenderer.char_width(' ') * 2;
                     } else {
                        result += padding;
                     }
                  }
               }
               break;
            case 4:
            case 5:
            case 6:
            case 9:
               if (result == 0) {
                  TextRenderer.selectContent(ext);
                  String pixelStr = GameCanvas.getItemText(ext, refType);
                  if (pixelStr == null) {
                     pixelStr = " ?? ";
                  }

                  result = TextRenderer.stringWidth(pixelStr, 0, 0);
                  // An empty measured string still gets width 2.
                  if (result == 0) {
                     result = 2;
                  }
               }
               break;
            case 10:  // Char-based width
               if (result == 0) {
                  TextRenderer.selectContent(ext);
                  // Example: a 'w' 6 pixels wide and a count of 4 give 6 * 4 + 10 = 34.
                  result = TextRenderer.char_width('w') * GameCanvas.getCount(ext) + 10;
               }
               break;
            case 11:  // Image dimension
               if (result == 0) {
                  Image img = GameCanvas.images[GameCanvas.getIndex(ext)];
                  result = img != null ? img.getWidth() : 5;
               }
               break;
            case 12:  // Image + text
               if (result == 0) {
                  Image img = GameCanvas.images[GameCanvas.getIndex(ext)];
                  // The image width is doubled, and the text width plus 12 is added: image 10 and
                  // text 40 give 20 + 52 = 72. A missing image counts as 5, not doubled.
                  int iconW = img != null ? img.getWidth() << 1 : 5;
                  // lineCount is set to 555 before getWidestString, and selectContent runs only
                  // after the string is fetched, the reverse of the order used by types 2, 7 and
                  // 8.
                  ListRenderer.lineCount = 555;
                  String s = GameCanvas.getWidestString(ext, 16);
                  if (s == null) {
                     s = " ?? ";
                  }

                  TextRenderer.selectContent(ext);
                  result = iconW + (TextRenderer.stringWidth(s, 0, 0) + 12);
               }
               break;
            case 13:  // Glyph width of the indexed character
               if (result == 0) {
                  TextRenderer.selectContent(ext);
                  // getIndex is cast to a char and measured as a single glyph.
                  result = TextRenderer.char_width((char)GameCanvas.getIndex(ext));
               }
               break;
            case 14:  // Computed number string width
               if (result == 0) {
                  TextRenderer.selectContent(ext);
                  // The width is that of the number text from getIntText in the selected content.
                  String numStr = GameCanvas.getIntText(ext);
                  result = TextRenderer.stringWidth(numStr, 0, 0);
               }
         }

         return result;
      }
   }

   /**
    * Height counterpart of measureWidth. It reads the stored byte at ext + 13 and its own
    * redirecting option flags: -128 for another element, 2 for a register, 8 for 0. Text types
    * multiply one line height by a line count, and availableWidth is the width wrapped text must
    * fit.
    */
   public static int measureHeight(int ext, int availableWidth) {
      int refType = GameCanvas.getType(ext);
      int subId = GameCanvas.getId(ext);
      int refIdx;
      if (refType == 24) {
         return ListRenderer.itemBottoms[subId] - ListRenderer.itemTops[subId];
      } else {
         refIdx = GameCanvas.screenData[ext + 13] & 255;
         if (GameCanvas.hasOptionFlag(ext, -128)) {
            // When the named element still has -30000, its description is measured directly with
            // an available width of 1.
            return ListRenderer.itemLefts[refIdx] == -30000 ? measureHeight(ListRenderer.itemExtraShorts[refIdx], 1) : ListRenderer.itemBottoms[refIdx] - ListRenderer.itemTops[refIdx];
         } else if (GameCanvas.hasOptionFlag(ext, 2)) {
            return GameCanvas.intRegs[GameCanvas.readByte(ext + 13)];
         } else if (GameCanvas.hasOptionFlag(ext, 8)) {
            return 0;
         } else {
            int rawHeight = refIdx;
            switch (refType) {
               case 1:
                  if (rawHeight == 0) {
                     Image img = GameCanvas.getItemImage(ext);
                     rawHeight = img == null ? 5 : img.getHeight();
                  }
                  break;
               case 2:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
                  // A nonzero stored byte replaces only the base line height; the line
                  // multiplication below still applies to it.
                  if (rawHeight == 0) {
                     // For text types the base height is the value selectContent returns after
                     // selecting the element's content.
                     rawHeight = TextRenderer.selectContent(ext);
                     if (refType == 8) {
                        // The icon row is byteSets at the byte from ext + 16 plus 1, entry 1; a
                        // null row falls back to images[0], and the taller of text and icon wins.
                        refIdx = GameCanvas.readByte(ext + 16);
                        byte[] lines = GameCanvas.byteSets[refIdx + 1];
                        byte iconSlot = 0;
                        if (lines != null) {
                           iconSlot = lines[1];
                        }

                        Image icon = GameCanvas.images[iconSlot];
                        if (icon != null) {
                           int iconH = icon.getHeight();
                           if (iconH > rawHeight) {
                              rawHeight = iconH;
                           }
                        }
                     }
                  }

                  // A nonzero byte at ext + 4 is a line multiplier: base 12 with 3 gives 36. Types
                  // 4, 5 and 6 apply it only with flag 16 and otherwise keep one line.
                  if (GameCanvas.readByte(ext + 4) != 0) {
                     if (refType == 4 || refType == 6 || refType == 5) {
                        if (!GameCanvas.hasFlag(ext, 16)) {
                           break;
                        }
                     }

                     if (refType == 4 || refType == 6) {
                        if (GameCanvas.readByte(ext + 4) == 0) {
                           break;
                        }
                     }

                     rawHeight = rawHeight * GameCanvas.readByte(ext + 4);
                     break;
                  }

                  // With no multiplier, types 4 and 6 with flag 16 wrap their text to
                  // availableWidth and multiply by the wrapped line count, keeping one line when
                  // the text is null or the width is 0. Other types 4, 5 and 6 return one line,
                  // and types 2, 7 and 8 use the string-set count below.
                  if (refType != 7 && refType != 2 && refType != 8) {
                     if (refType == 4 || refType == 6) {
                        if (GameCanvas.hasFlag(ext, 16)) {
                           String line = GameCanvas.getItemText(ext, refType);
                           if (line != null && availableWidth != 0) {
                              int lines = TextRenderer.wrapText(line, availableWidth, 0);
                              refIdx = rawHeight;
                              rawHeight = refIdx * lines;
                           }
                           break;
                        }
                     }

                     return rawHeight;
                  }

                  refIdx = GameCanvas.getIndex(ext);
                  // Lines default to the size of the element's string set, or 1 when the set is
                  // null.
                  int lineCount = GameCanvas.stringSets[refIdx] != null ? GameCanvas.stringSets[refIdx].length : 1;
                  // With flag 64 each string is wrapped to the available width, less one space
                  // width of indent when flag 16 is set, and the wrapped lines are summed.
                  if (GameCanvas.hasFlag(ext, 64) && GameCanvas.stringSets[refIdx] != null) {
                     int indentWidth = 0;
                     if (GameCanvas.hasFlag(ext, 16)) {
                        indentWidth = TextRenderer.char_width(' ');
                     }

                     int totalWrappedLines = 0;

                     for (int li = 0; li < lineCount; ++li) {
                        totalWrappedLines += TextRenderer.wrapText(GameCanvas.stringSets[refIdx][li], availableWidth - indentWidth, 0);
                     }

                     // This leaves lineCount equal to the wrapped total.
                     lineCount += totalWrappedLines - lineCount;
                  }

                  // Height is lines times base height plus the gap byte at ext + 15 between lines:
                  // base 10, 3 lines and gap 2 give 30 + 4 = 34; an empty set gives minus the gap.
                  refIdx = GameCanvas.readByte(ext + 15);
                  refIdx *= lineCount - 1;
                  refIdx += rawHeight * lineCount;
                  rawHeight = refIdx;
                  break;
               case 9:
                  if (rawHeight == 0) {
                     rawHeight = TextRenderer.selectContent(ext);
                  }

                  // Type 9 multiplies by getCount only with flag 16 and a nonzero count.
                  if (GameCanvas.hasFlag(ext, 16) && GameCanvas.getCount(ext) != 0) {
                     refIdx = rawHeight * GameCanvas.getCount(ext);
                     rawHeight = refIdx;
                  }
                  break;
               case 10:
                  if (rawHeight == 0) {
                     rawHeight = TextRenderer.selectContent(ext);
                  }
                  break;
               case 11:
                  if (rawHeight == 0) {
                     refIdx = GameCanvas.getIndex(ext);
                     // A missing image leaves the height at 0, as in case 12.
                     Image img = GameCanvas.images[refIdx];
                     if (img != null) {
                        rawHeight = img.getHeight();
                     }
                  }
                  break;
               case 12:
                  if (rawHeight == 0) {
                     refIdx = GameCanvas.getIndex(ext);
                     Image img = GameCanvas.images[refIdx];
                     if (img != null) {
                        rawHeight = img.getHeight();
                     }
                  }
                  break;
               case 13:
               case 14:
                  // Types 13 and 14 use TextRenderer.lineHeight as it stands after selectContent,
                  // not selectContent's return value.
                  if (rawHeight == 0) {
                     TextRenderer.selectContent(ext);
                     rawHeight = TextRenderer.lineHeight;
                  }
            }

            // Types without a case return the stored byte, 0 included.
            return rawHeight;
         }
      }
   }

   /**
    * Moves an element by a delta. For a group with flag 16, every child listed from ext + 7 is
    * moved as well. Type 23 elements never move.
    */
   public static void offsetElement(int idx, int deltaX, int deltaY) {
      short ext = ListRenderer.itemExtraShorts[idx];
      if (GameCanvas.getType(ext) == 23) {
         return;
      }

      // Each edge is shifted and cast back to short, so coordinates wrap at 16 bits like the rest
      // of the layout arrays.
      ListRenderer.itemLefts[idx] = (short)(ListRenderer.itemLefts[idx] + deltaX);
      ListRenderer.itemRights[idx] = (short)(ListRenderer.itemRights[idx] + deltaX);
      ListRenderer.itemTops[idx] = (short)(ListRenderer.itemTops[idx] + deltaY);
      ListRenderer.itemBottoms[idx] = (short)(ListRenderer.itemBottoms[idx] + deltaY);
      if (GameCanvas.getType(ext) == 24 && GameCanvas.hasFlag(ext, 16)) {
         int i;
         // Recursion carries nested flagged groups along with all their descendants; a type-23
         // child returns at the top of its own call and stays put.
         for (i = GameCanvas.getCount(ext) - 1; i >= 0; --i) {
            int childIdx = GameCanvas.readByte(ext + 7 + i);
            offsetElement(childIdx, deltaX, deltaY);
         }
      }
   }
}
