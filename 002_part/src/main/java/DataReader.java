/*
 * Reads count big-endian 32-bit ints from a DataInput into a new array in stream order; an
 * IOException from the stream propagates.
 */
import java.io.DataInput;
import java.io.IOException;

public final class DataReader
{
    public static int[] readIntArray(DataInput input, int count) throws IOException
    {
        int[] values = new int[count];

        for (int index = 0; index < count; index++)
        {
            values[index] = input.readInt();
        }

        return values;
    }
}
