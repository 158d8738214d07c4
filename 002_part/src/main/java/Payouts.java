/** Tournament prizes: [0] out in round 2, [1] out in round 3, [2] round 3 won. */
public final class Payouts {
    /**
     * The order must match the outcomes in the class comment.
     */
    public static final int[] amounts = { 5000, 15000, 40000 };
}
