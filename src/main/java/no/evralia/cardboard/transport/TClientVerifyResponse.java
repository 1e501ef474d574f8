/*
 * Account status response that also returns a token and a refresh token.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientVerifyResponse extends TAccountStatusResponse implements Serializable {
    public String token;
    public String refreshToken;
}
