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
            // The file holds the team count, the team records, the string table, one colour per
            // team, the position names, then 48 players per team. A failed read skips
            // buildRosters.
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
                }
            }
            in.close();
            buildRosters();
        } catch (Exception e) {
        }
    }

    /** Every team's own players in their original slots: [0] player, [1] owner team, [2] slot. */
    public static final void buildRosters() {
        for (int team = 0; team < teamCount; team++) {
            for (int slot = 0; slot < 48; slot++) {
                // fillRoster reads [1] as the owner team and [0] as its slot. Team and slot go
                // through a byte, so they index players correctly only below 128.
                DataHolder.tableData[team][slot][0] = (byte) slot;
                DataHolder.tableData[team][slot][1] = (byte) team;
                DataHolder.tableData[team][slot][2] = (byte) slot;
            }
        }
    }

    /** Fills roster side (0 the user's, 1 the other) with the players now on the team's slots. */
    public static final void fillRoster(int side, int team) {
        if (DataHolder.tableData == null || players == null) {
            return;
        }
        for (int slot = 0; slot < 48; slot++) {
            byte[] entry = DataHolder.tableData[team][slot];
            // The rosters hold the same PlayerProfile objects as players, and playerNames is the
            // same array as rosters.
            rosters[side][slot] = players[entry[1]][entry[0]];
        }
    }

    /** Play Now: a quick match of the favourite team against a team drawn at random. */
    public static final void newSeason() {
        GameState.gameMode = 0;
        GameState.week = 0;
        GameState.userTeam = GameState.favoriteTeam;
        // randomOpponent never returns exclude and loops forever if the range holds no other team.
        GameState.opponentTeam = randomOpponent(0, teamCount, GameState.userTeam);
        GameState.homeSide = 1;
        GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
    }

    /** A new season: no games played, every team at 0 - 0, the schedule still to be drawn. */
    public static final void resetSeason() {
        for (int i = 0; i < teamCount; i++) {
            teams[i].wins = teams[i].losses = teams[i].rank = 0;
        }
        GameState.week = 0;
        GameState.seasonGames = 0;
        GameState.remainingGames = 0;
        GameState.setFlag(32, false);
    }

    /** An exhibition: the favourite team against a team drawn at random, to be changed on team select. */
    public static final void newExhibition() {
        newSeason();
    }

    /**
     * The week's game: in a season the scheduled opponent, at home every other week; in a playoff
     * round after a win an opponent from the round's block of sixteen teams.
     */
    public static final void advanceWeek() {
        if (GameState.gameMode == 1 && GameState.seasonGames == 0) {
            // This is set once, at the first week of a season, from the schedule's length.
            GameState.seasonGames = GameState.remainingGames = GameState.schedule.length;
        }
        // Round is zero or below while scheduled games remain. With sixteen games, week 17 gives
        // round 1, which draws from teams 16 to 31.
        int round = GameState.week - GameState.seasonGames;
        if (GameState.remainingGames > 0) {
            GameState.opponentTeam = GameState.schedule[GameState.week];
            // The user's side is 1 on even weeks and 0 on odd ones.
            GameState.homeSide = (GameState.week & 1) ^ 1;
            GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
        } else if (round > 0) {
            GameState.opponentTeam = randomOpponent(round * 16, round * 16 + 16, GameState.userTeam);
            GameState.setMatchup(GameState.userTeam, GameState.opponentTeam);
        }
    }

    /** Ranks the teams by wins, then fewer losses: the rank (1 the best) is each team's tiebreak. */
    public static final void sortStandings() {
        for (int i = 0; i < teamCount; i++) {
            int rank = 1;
            for (int j = 0; j < teamCount; j++) {
                // Ranks are unique, because a tie goes to the lower index. If teams 2 and 5 are
                // both best at 3 - 1, team 2 gets 1 and team 5 gets 2.
                if (better(teams[j], teams[i]) || j < i && !better(teams[i], teams[j])) {
                    rank++;
                }
            }
            teams[i].rank = rank;
        }
    }

    private static boolean better(Bytes a, Bytes b) {
        return a.wins > b.wins || a.wins == b.wins && a.losses < b.losses;
    }

    /** The user's team ends the season first of all. */
    public static final boolean isChampion() {
        sortStandings();
        return teams[GameState.userTeam].rank == 1;
    }

    /** The user's team ends the season first of its division. */
    public static final boolean madePlayoffs() {
        sortStandings();
        Bytes own = teams[GameState.userTeam];
        for (int i = 0; i < teamCount; i++) {
            // Since ranks are unique, only the best-ranked team of each division passes.
            if (teams[i].conference == own.conference && teams[i].division == own.division && teams[i].rank < own.rank) {
                return false;
            }
        }
        return true;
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

    /** The week's results: the user's game, and the other teams' games drawn at random. */
    private static void playWeek(int own, int other) {
        Bytes user = teams[GameState.userTeam];
        Bytes opponent = teams[GameState.opponentTeam];
        // A tie changes neither record. Every other team gets exactly one win or loss by coin
        // flip.
        if (own > other) {
            user.wins++;
            opponent.losses++;
        } else if (own < other) {
            user.losses++;
            opponent.wins++;
        }
        for (int i = 0; i < teamCount; i++) {
            if (teams[i] != user && teams[i] != opponent) {
                if (PlayState.randomBoolean()) {
                    teams[i].wins++;
                } else {
                    teams[i].losses++;
                }
            }
        }
        GameState.week++;
        GameState.remainingGames--;
        if (GameState.remainingGames == 0) {
            GameState.setFlag(32, true);
        }
        GameState.saveSeason();
    }

    /** The season's games: each week another team, sixteen weeks. */
    public static final void buildSchedule(int team, boolean home) {
        for (int w = 0; w < GameState.schedule.length; w++) {
            // For team 5 of 32, weeks 0 to 15 meet teams 6 to 21. The team never meets itself
            // while the schedule is shorter than teamCount.
            GameState.schedule[w] = (team + 1 + w) % teamCount;
        }
    }

    /** Records the finished match once: the career record, the result that routes the front end. */
    public static final void commitRatings() {
        // finished blocks recording the same match twice.
        if (GameFlow.finished) {
            return;
        }
        int own = GameState.scores[0];
        int other = GameState.scores[1];
        GameState.gamesPlayed++;
        if (own > other) {
            GameState.gamesWon++;
        } else if (own == other) {
            GameState.gamesTied++;
        }
        GameState.pointsFor += own;
        GameState.pointsAgainst += other;
        GameState.matchResult = 0;
        // Without flag 0x8000, matchResult stays 0.
        if (GameState.hasFlag(0x8000) && GameState.remainingGames > 0) {
            playWeek(own, other);
            GameState.matchResult = 1;
        } else if (GameState.hasFlag(0x8000)) {
            // A playoff game: a loss ends the season, a win leads to the next round (5), the win
            // of the second round, against the other block of sixteen teams, takes the title (4).
            GameState.matchResult = 2;
            if (own > other) {
                GameState.week++;
                // With sixteen season games, the first playoff win moves week from 16 to 17: 17 -
                // 16 = 1 is below 2, so the result is 5. A second win makes 18 - 16 = 2, so the
                // result is 4.
                GameState.matchResult = GameState.week - GameState.seasonGames < 2 ? 5 : 4;
            }
        }
        GameState.saveProgress();
        GameFlow.finished = true;
    }
}
