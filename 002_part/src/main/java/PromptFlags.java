/** One-shot request for the confirm prompt once the table panels have finished sliding. */
public final class PromptFlags {
    /**
     * A plain boolean, so repeated requests before the prompt shows merge into one.
     */
    public static boolean pendingPrompt;
}
