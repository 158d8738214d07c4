package unnamed;

/** The match model as the match flow names it: the same static members as PlayState. */
public class MatchState extends PlayState {
}
