package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The player's saved state and the settings of the match: option flags, favourite team, the
 * career record, the season in progress and the rosters, each kept in its own record (ids 65536 to
 * 65541), and the per-match fields the match reads.
 */
public final class GameState {
    /**
     * Each id is also the record store's name, as its decimal text, and record 1 of that store
     * holds the data.
     */
    public static final int OPTIONS = 65536;
    public static final int CAREER = 65537;
    public static final int PROGRESS = 65538;
    public static final int SEASON = 65539;
    public static final int ROSTERS = 65540;
    public static final int ROSTERS2 = 65541;

    // Bits: 1 match left by the pause menu, 4 sound, 8 vibration, 32 season over, 0x2000 and
    // 0x20000 options, 0x4000 coin call, 0x8000 season in progress, 0x10000 match in progress.
    public static int flags = 4 | 8;
    public static int favoriteTeam;
    public static int userTeam;
    public static int opponentTeam = 1;
    public static int homeSide;
    public static int gameMode;
    // The match's own mode (0 to 2), apart from the front end's game mode.
    public static int mode;
    public static int modeOption;
    public static int difficulty;
    // The side that kicks off the match, from the coin toss; with no toss (Play Now) the other team kicks.
    public static int kickoffSide = 1;
    public static int week;
    /**
     * Always 16 entries, so the saved season has 16 schedule ints whatever the season's length.
     */
    public static int[] schedule = new int[16];
    public static int seasonGames;
    public static int remainingGames;
    public static int matchResult;
    public static int gamesPlayed;
    public static int gamesWon;
    public static int gamesTied;
    public static int pointsFor;
    public static int pointsAgainst;
    public static Bytes userTeamInfo;
    public static Bytes opponentTeamInfo;
    public static Bytes firstRecord;
    public static Bytes secondRecord;
    public static int variant;

    public static int awayTeam;
    public static int clockMode;
    public static int fieldCenterX;
    public static int fieldPos;
    public static int homeTeam;
    public static int lineOfScrimmage;
    public static int losPos;
    public static int overtimeLeft;
    public static int[] passUnits = new int[2];
    // Per category (0 passing, 1 rushing, 2 receiving, 3 defence) a record of four for each player
    // of the user's team, at his slot times four: the slot, then the category's three numbers.
    public static int[][] playerStats = new int[4][44];
    public static int[] possessionTime = new int[2];
    /** The scoreboard's down and distance to the line to gain (the goal line: "Goal"), in yards. */
    public static void refreshDown() {
        // 288 units a yard, and a part yard rounds up: 2880 units to go is 10 yards, 2881 is 11.
        int yards = (fieldPos - yardLimit + 287) / 288;
        // The down comes from the low two bits of subMode. Any distance under a yard shows as 1,
        // never 0.
        Scoreboard.down = DOWNS[subMode & 3] + " & " + (yardLimit <= -14400 ? "Goal" : String.valueOf(Math.max(yards, 1)));
    }
    /** The scoreboard's teams and their scores, and the quarter (past the fourth, overtime). */
    public static void refreshHud() {
        // Scores index 0 is the user's side, so the home team's score goes next to firstRecord.
        int home = homeSide == 1 ? 0 : 1;
        Scoreboard.scores[0] = firstRecord.getText() + " " + scores[home];
        Scoreboard.scores[1] = scores[1 - home] + " " + secondRecord.getText();
        // Quarters 0 to 3 show Q1 to Q4; 4 and above show OT.
        Scoreboard.quarter = quarter > 3 ? "OT" : "Q" + (quarter + 1);
    }
    /** The scoreboard's line for the next play: a kickoff, a try, or the down. */
    public static void refreshPlay() {
        if (mode == 1 || mode == 2) {
            Scoreboard.down = mode == 1 ? "Kickoff" : "Try";
        } else {
            refreshDown();
        }
    }
    private static final String[] DOWNS = {"1st", "2nd", "3rd", "4th"};
    /** A new match: the user's team on side 0 (team 0 of the score), the first quarter, three time-outs, the clock running. */
    public static void resetSession() {
        userSide = 0;
        homeTeam = userTeam;
        awayTeam = opponentTeam;
        timeouts = 3;
        clockMode = 1;
        quarter = 0;
    }
    /**
     * Chance is out of 65536: 0 never passes, 32768 about half the time, 65536 always.
     */
    public static boolean roll(int chance) { return PlayState.randomRange(0, 65535) < chance; }
    public static int[] rushUnits = new int[2];
    public static int quarter;
    public static int[] scores = new int[2];
    public static int skillLevel;
    public static int slideState;
    public static int spotX;
    public static int subMode;
    public static int summaryType;
    public static int timeouts;
    public static int userSide;
    public static int yardLimit;

    public static final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public static final void setFlag(int flag, boolean on) {
        if (on) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    /** Reads every saved record there is; a record that cannot be read throws. */
    public static final void load() {
        try {
            // A record that is not there gives the defaults.
            DataInputStream in = read(OPTIONS);
            if (in != null) {
                // Read in the order saveOptions writes them.
                flags = in.readInt();
                favoriteTeam = in.readInt();
            } else {
                // Sound and vibration on.
                flags = 4 | 8;
                favoriteTeam = 0;
            }
            // A match a stop cut off is not read back by anything, so it is left: the start offers a new one.
            resetMatch();
            in = read(CAREER);
            if (in != null) {
                gamesPlayed = in.readInt();
                gamesWon = in.readInt();
                gamesTied = in.readInt();
                pointsFor = in.readInt();
                pointsAgainst = in.readInt();
            } else {
                gamesPlayed = gamesWon = gamesTied = pointsFor = pointsAgainst = 0;
            }
            in = read(PROGRESS);
            // With no progress record, every one of these fields keeps its current value.
            if (in != null) {
                userTeam = in.readInt();
                opponentTeam = in.readInt();
                homeSide = in.readInt();
                gameMode = in.readInt();
                modeOption = in.readInt();
                difficulty = in.readInt();
                week = in.readInt();
                seasonGames = in.readInt();
                remainingGames = in.readInt();
                matchResult = in.readInt();
            }
            in = read(SEASON);
            if (in != null) {
                // The layout must match saveSeason: 16 schedule ints, then wins, losses and rank
                // for each team, for the same team count.
                for (int i = 0; i < schedule.length; i++) {
                    schedule[i] = in.readInt();
                }
                for (int i = 0; i < PlayerRatings.teamCount; i++) {
                    PlayerRatings.teams[i].wins = in.readInt();
                    PlayerRatings.teams[i].losses = in.readInt();
                    PlayerRatings.teams[i].rank = in.readInt();
                }
            }
            // Skips each half whose record is missing, or all of it while the roster table is not
            // built.
            loadSavedRosters();
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        // A favourite team outside the team table throws even when every record was read.
        if (favoriteTeam < 0 || favoriteTeam >= PlayerRatings.teamCount) {
            throw new IllegalStateException("favourite team");
        }
    }

    public static final void saveOptions() {
        DataOutputStream out = writer();
        try {
            // The field order here is the order load reads.
            out.writeInt(flags);
            out.writeInt(favoriteTeam);
        } catch (IOException e) {
        }
        write(OPTIONS, out);
    }

    public static final void saveProgress() {
        DataOutputStream out = writer();
        try {
            out.writeInt(userTeam);
            out.writeInt(opponentTeam);
            out.writeInt(homeSide);
            out.writeInt(gameMode);
            out.writeInt(modeOption);
            out.writeInt(difficulty);
            out.writeInt(week);
            out.writeInt(seasonGames);
            out.writeInt(remainingGames);
            out.writeInt(matchResult);
        } catch (IOException e) {
        }
        write(PROGRESS, out);
        // A progress save also writes the options and the career record.
        saveOptions();
        saveCareer();
    }

    public static final void saveCareer() {
        DataOutputStream out = writer();
        try {
            out.writeInt(gamesPlayed);
            out.writeInt(gamesWon);
            out.writeInt(gamesTied);
            out.writeInt(pointsFor);
            out.writeInt(pointsAgainst);
        } catch (IOException e) {
        }
        write(CAREER, out);
    }

    public static final void saveSeason() {
        DataOutputStream out = writer();
        try {
            for (int i = 0; i < schedule.length; i++) {
                out.writeInt(schedule[i]);
            }
            for (int i = 0; i < PlayerRatings.teamCount; i++) {
                out.writeInt(PlayerRatings.teams[i].wins);
                out.writeInt(PlayerRatings.teams[i].losses);
                out.writeInt(PlayerRatings.teams[i].rank);
            }
        } catch (IOException e) {
        }
        write(SEASON, out);
    }

    /** The roster table, the first half of the teams in one record and the rest in the other. */
    public static final void saveRosters() {
        // With no roster table, nothing is written and the saved rosters keep their last contents.
        if (DataHolder.tableData == null) {
            return;
        }
        // Each team is 48 slots of 3 bytes, so each record holds half the teams at 144 bytes
        // apiece.
        int half = PlayerRatings.teamCount / 2;
        for (int r = 0; r < 2; r++) {
            DataOutputStream out = writer();
            try {
                for (int team = r * half; team < (r + 1) * half; team++) {
                    for (int slot = 0; slot < 48; slot++) {
                        out.write(DataHolder.tableData[team][slot]);
                    }
                }
            } catch (IOException e) {
            }
            write(r == 0 ? ROSTERS : ROSTERS2, out);
        }
    }

    public static final void saveRosterChanges() {
        saveRosters();
    }

    public static final void loadSavedRosters() {
        int half = PlayerRatings.teamCount / 2;
        try {
            for (int r = 0; r < 2; r++) {
                DataInputStream in = read(r == 0 ? ROSTERS : ROSTERS2);
                // A missing record, or no table to fill, leaves that half of the teams as they
                // were built.
                if (in == null || DataHolder.tableData == null) {
                    continue;
                }
                for (int team = r * half; team < (r + 1) * half; team++) {
                    for (int slot = 0; slot < 48; slot++) {
                        // readFully takes exactly the slot's 3 bytes; a record that is too short
                        // throws, and load passes that on as IllegalStateException.
                        in.readFully(DataHolder.tableData[team][slot]);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public static final void resetStats() {
        gamesPlayed = gamesWon = gamesTied = pointsFor = pointsAgainst = 0;
        saveCareer();
    }

    /** Drops the match in progress; the season goes on. */
    public static final void resetMatch() {
        // 0x10001 clears both the match-in-progress bit and the left-by-pause bit.
        setFlag(0x10001, false);
        scores[0] = scores[1] = 0;
    }

    /** Saves what a match in progress needs to go on at the next start. */
    public static final void flushState() {
        // Progress, which also writes the options and career, then the season, then the rosters.
        saveProgress();
        saveSeason();
        saveRosters();
    }

    /** Every record is closed after each write, so nothing is left open. */
    public static final void closeStore() {
    }

    /** The user's team and its opponent, with the home team first. */
    public static final void setMatchup(int team, int opponent) {
        // The roster table is dropped while a match loads; the saved rosters rebuild it after.
        if (DataHolder.tableData == null) {
            // rosterSize teams of 48 slots of 3 bytes. buildRosters fills in the built ratings and
            // the saved rosters then overwrite them.
            DataHolder.tableData = new byte[PlayerRatings.rosterSize][48][3];
            PlayerRatings.buildRosters();
            loadSavedRosters();
        }
        userTeamInfo = PlayerRatings.teams[team];
        opponentTeamInfo = PlayerRatings.teams[opponent];
        // homeSide 1 puts the user's team first as the home team; otherwise the opponent is first.
        firstRecord = homeSide == 1 ? userTeamInfo : opponentTeamInfo;
        secondRecord = homeSide == 1 ? opponentTeamInfo : userTeamInfo;
        // Roster side 0 is the user's team and side 1 its opponent, matching player slots 0-10 and
        // 11-21.
        PlayerRatings.fillRoster(0, team);
        PlayerRatings.fillRoster(1, opponent);
    }

    public static final void updateMatchup(int team, int opponent, boolean rosters) {
        setMatchup(team, opponent);
    }

    /**
     * Shared by writer() and write(): every save must call write before the next writer() call, or
     * it stores the newer buffer.
     */
    private static ByteArrayOutputStream buffer;

    private static DataOutputStream writer() {
        buffer = new ByteArrayOutputStream();
        return new DataOutputStream(buffer);
    }

    private static void write(int id, DataOutputStream out) {
        try {
            byte[] data = buffer.toByteArray();
            // The store is created on first use. The first save adds record 1 and later saves
            // overwrite it; the store is closed each time.
            RecordStore store = RecordStore.openRecordStore(String.valueOf(id), true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private static DataInputStream read(int id) throws IOException {
        // A record that is not reported present gives null, and the caller keeps its defaults.
        if (!Resources.hasRecord(id)) {
            return null;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(String.valueOf(id), false);
            // The whole record is copied out before the store closes, so parsing needs no open
            // store.
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return new DataInputStream(new java.io.ByteArrayInputStream(data));
        } catch (Exception e) {
            // Any store failure turns into IOException, which load turns into
            // IllegalStateException.
            throw new IOException(e.toString());
        }
    }
}
