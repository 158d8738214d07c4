package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One player of the league: name, position and ratings (0 to 9). The roster screens read the
 * ratings by what they measure, the match by what it uses them for.
 */
public final class PlayerProfile {
    public int id;
    public int position;
    public int speed;
    public int acceleration;
    public int agility;
    public int strength;
    public int awareness;
    public int throwAccuracy;
    public int throwPower;
    public int catching;
    public String name;

    // The match's names for the same record.
    public int role;
    public int formation;
    public int holdRating;
    public int moveRating;
    public int passing;
    public int powerRating;
    public int reach;
    public int rushing;
    public int stance;

    /** A UTF name, the position, then the eight ratings, one byte each. */
    public PlayerProfile(int id, DataInputStream in) throws IOException {
        this.id = id;
        // The fields are read in the file's order, one call per field. Reordering these lines
        // shifts every later value and every following player. Bytes range 0 to 255, and nothing
        // here limits them to 0 to 9.
        name = in.readUTF();
        position = in.readUnsignedByte();
        speed = in.readUnsignedByte();
        acceleration = in.readUnsignedByte();
        agility = in.readUnsignedByte();
        strength = in.readUnsignedByte();
        awareness = in.readUnsignedByte();
        throwAccuracy = in.readUnsignedByte();
        throwPower = in.readUnsignedByte();
        catching = in.readUnsignedByte();
        // The match fields are copies taken once, here. Changing speed, strength, throwAccuracy,
        // catching or agility afterwards leaves moveRating, holdRating, powerRating, passing,
        // reach and rushing unchanged.
        role = position;
        formation = position;
        moveRating = speed;
        holdRating = strength;
        powerRating = strength;
        passing = throwAccuracy;
        reach = catching;
        rushing = agility;
        stance = position;
    }

    public final String getName() {
        return name;
    }

    public final String getText() {
        return name;
    }
}
