/**
 * Hook called when the player dies (SystemData.eventHandler); none is set by default.
 */
public interface EventHandler {
	public void handle(Object source, Object data);
}
