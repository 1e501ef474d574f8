/*
 * Text, button and click settings of an info card; it inherits isStatic false, so it is removed
 * when dynamic cards are cleared.
 */
package no.evralia.cardboard.main.home.config;

import no.evralia.cardboard.utils.Action;

public class InfoCardConfig extends CardViewListConfig {
    public String title;
    public String content;
    public String buttonText;
    public Action buttonAction;
    public boolean bodyClickable;
}
