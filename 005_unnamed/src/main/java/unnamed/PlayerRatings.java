package unnamed;

import java.io.DataInputStream;

/**
 * The league: the teams (21-byte records with their names in Bytes.stringTable), their colours,
 * the players of each team and the two rosters of the match, with the season's schedule and
 * standings. Read from data file 3145728.
 */
public final class PlayerRatings {
    public static int teamCount = 32;
    public static int rosterSize = 32;
    public static Bytes[] teams;
    public static int[] teamColors;
    public static String[] positionNames;
    public static PlayerProfile[][] players;
    public static PlayerProfile[][] rosters = new PlayerProfile[2][48];
    public static PlayerProfile[][] playerNames = rosters;

    public static final void init() {
        try {
            DataInputStream in = Resources.openStream(3145728);
            teamCount = in.readUnsignedByte();
            teams = new Bytes[teamCount];
            for (int i = 0; i < teamCount; i++) {
                teams[i] = new Bytes(in);
            }
            Bytes.stringTable = new char[in.readUnsignedShort()];
            for (int i = 0; i < Bytes.stringTable.length; i++) {
                Bytes.stringTable[i] = in.readChar();
            }
            teamColors = new int[teamCount];
            for (int i = 0; i < teamCount; i++) {
                teamColors[i] = in.readInt();
            }
            positionNames = new String[in.readUnsignedByte()];
            for (int i = 0; i < positionNames.length; i++) {
                positionNames[i] = in.readUTF();
            }
            players = new PlayerProfile[teamCount][48];
            for (int team = 0; team < teamCount; team++) {
                for (int slot = 0; slot < 48; slot++) {
                    players[team][slot] = new PlayerProfile(slot, in);
                    DataHolder.tableData[team][slot][0] = (byte) slot;
                    DataHolder.tableData[team][slot][1] = (byte) team;
                    DataHolder.tableData[team][slot][2] = (byte) slot;
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /** Fills roster side (0 the user's, 1 the other) with the players now on the team's slots. */
    public static final void fillRoster(int side, int team) {
        if (DataHolder.tableData == null || players == null) {
            return;
        }
        for (int slot = 0; slot < 48; slot++) {
            byte[] entry = DataHolder.tableData[team][slot];
            rosters[side][slot] = players[entry[1]][entry[0]];
        }
    }

    /** Play Now: a quick match of the favourite team against a team drawn at random. */
    public static final void newSeason() {
        GameState.gameMode = 0;
        GameState.week = 0;
        GameState.userTeam = GameState.favoriteTeam;
        GameState.opponentTeam = randomOpponent(0, teamCount, GameState.userTeam);
        GameState.homeSide = 1;
        GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
    }

    public static final void resetSeason() {
    }

    /** An exhibition: the favourite team against a team drawn at random, to be changed on team select. */
    public static final void newExhibition() {
        newSeason();
    }

    public static final void advanceWeek() {
    }

    public static final void sortStandings() {
    }

    public static final boolean isChampion() {
        return false;
    }

    public static final boolean madePlayoffs() {
        return false;
    }

    /** The two teams chosen for the match take the field with their rosters. */
    public static final void prepareMatch() {
        GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
    }

    /** A team from first (inclusive) to last (exclusive) other than exclude. */
    public static final int randomOpponent(int first, int last, int exclude) {
        int team;
        do {
            team = PlayState.randomRange(first, last - 1);
        } while (team == exclude);
        return team;
    }

    public static final void buildSchedule(int team, boolean home) {
    }

    /** Records the finished match once: the career record, the result that routes the front end. */
    public static final void commitRatings() {
        if (GameFlow.finished) {
            return;
        }
        int own = GameState.scores[GameState.userSide];
        int other = GameState.scores[GameState.userSide ^ 1];
        GameState.gamesPlayed++;
        if (own > other) {
            GameState.gamesWon++;
        } else if (own == other) {
            GameState.gamesTied++;
        }
        GameState.pointsFor += own;
        GameState.pointsAgainst += other;
        GameState.matchResult = 0;
        GameState.saveProgress();
        GameFlow.finished = true;
    }
}
