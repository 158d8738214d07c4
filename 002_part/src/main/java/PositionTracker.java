/**
 * Moves a position along a chain of segments held as int[2][]: track[1] holds segment lengths and
 * track[0] a 12-slot state array. initTrack stores the count in slot 7, total length in 11, loop
 * flag in 1, event mode in 2 and a speed factor in 0, then places the position at the start for
 * direction 1 or the end otherwise. advance adds delta times slots 0 and 3 to slot 4, crossing one
 * segment end at a time; at the last end it wraps when slot 1 is 1, else clamps and zeroes slot 0.
 * Mode 2 calls GameControl.handleEvent at every crossing, mode 1 only at the last end.
 */
public final class PositionTracker
{
    public static int[][] createTrack()
    {
        int[][] track = new int[2][];
        track[0] = new int[12];
        return track;
    }

    public static int[][] initTrack(int[][] track, int[] stepValues, int initialPosition, int direction, boolean isFixed, int modeId)
    {
        if (track == null)
        {
            track = createTrack();
        }

        int[] info = track[0];
        track[1] = stepValues;
        info[7] = stepValues.length;
        info[11] = 0;

        for (int index = 0; index < info[7]; index++)
        {
            info[11] += stepValues[index];
        }

        info[1] = isFixed ? 1 : 0;
        info[0] = initialPosition;
        info[2] = modeId;

        return setupTrack(track, direction);
    }

    private static int[][] setupTrack(int[][] track, int direction)
    {
        int[] info = track[0];
        initPosition(track, direction);
        info[4] = info[5];
        info[3] = direction;
        updateDerived(track);
        return track;
    }

    public static void advance(int[][] track, int delta)
    {
        int[] info = track[0];
        int directionFactor = info[0] * info[3];
        int change = delta * directionFactor;

        if (change == 0)
        {
            return;
        }

        int direction = info[3];
        info[4] += change;

        while ((direction > 0 && info[4] >= info[6]) || (direction < 0 && info[4] <= info[6]))
        {
            int boundary = direction > 0 ? info[7] - 1 : 0;
            boolean atBoundary = info[8] == boundary;

            if (info[2] == 2 || (info[2] == 1 && atBoundary))
            {
                GameControl.handleEvent(200, 1, track);
            }

            if (!atBoundary)
            {
                info[8] += direction;
                info[5] = info[6];
                info[6] += direction * track[1][info[8]];

                if (info[2] == 2)
                {
                    GameControl.handleEvent(200, 0, track);
                }

                continue;
            }

            if (info[1] != 1)
            {
                info[4] = direction > 0 ? info[11] : 0;
                info[0] = 0;
                break;
            }

            info[4] -= direction * info[11];
            initPosition(track, direction);

            if (info[2] == 2)
            {
                GameControl.handleEvent(200, 0, track);
            }
        }

        updateDerived(track);
    }

    private static void initPosition(int[][] track, int direction)
    {
        int[] info = track[0];

        if (direction == 1)
        {
            info[8] = 0;
            info[5] = 0;
            info[6] = track[1][0];
        }
        else
        {
            info[8] = info[7] - 1;
            info[5] = info[11];
            info[6] = info[11] - track[1][info[7] - 1];
        }
    }

    private static void updateDerived(int[][] track)
    {
        int[] info;
        (info = track[0])[9] = info[3] > 0 ? info[4] - info[5] : info[4] - info[6];
        info[10] = track[1][info[8]];
    }
}
