/*
 * Plays an Animation one frame at a time. play stores the animation and builds a timing track from
 * its frame times. tick advances that track by the elapsed time and copies the track's current
 * frame index into frame. draw paints each non-null part image of that frame at its own offset and
 * transform. setFrame can also set the frame directly.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Plays an Animation: the steps are timed by a PositionTracker track, which sends its events
 * (200) through GameControl.handleEvent.
 */
public final class SpriteRenderer {
    private Animation animation;
    private int[][] track;
    private int frame;

    public void play(Animation animation, int speed, boolean loop, int mode) {
        this.animation = animation;
        this.frame = 0;
        if (animation != null) {
            // The track is rebuilt only for a non-null animation. A null play keeps the old track,
            // but tick and draw then do nothing.
            track = PositionTracker.initTrack(track, animation.frameTimes, speed, 1, loop, mode);
        }
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void tick(int dt) {
        // A zero in track[0][0] leaves the frame where it is.
        if (animation != null && track[0][0] != 0) {
            PositionTracker.advance(track, dt);
            frame = track[0][8];
        }
    }

    public void draw(Graphics graphics, int x, int y) {
        if (animation == null) {
            return;
        }
        FontSprite[] images = animation.partImages[frame];
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                images[i].setTransform(animation.partFlags[frame][i]);
                images[i].draw(graphics, x + animation.partX[frame][i], y + animation.partY[frame][i]);
            }
        }
    }
}
