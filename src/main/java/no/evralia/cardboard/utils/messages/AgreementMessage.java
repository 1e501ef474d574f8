package no.evralia.cardboard.utils.messages;

import android.content.DialogInterface;

/**
 * The content of an agreement dialog: its title, the text before the terms link, the link, and
 * what accepting does.
 */
public class AgreementMessage {
    public String title;
    public String messageIntro;
    public String termsUrl;
    public DialogInterface.OnClickListener acceptListener;
}
