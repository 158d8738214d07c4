/**
 * Ends a demo round over the main menu: BUY opens the purchase page, BACK returns to the menu.
 */
public final class BuyScreen extends UnavailableScreen
{
}
