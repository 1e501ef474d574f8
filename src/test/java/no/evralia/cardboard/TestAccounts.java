package no.evralia.cardboard;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import no.evralia.cardboard.input.InputFieldType;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.input.field.InputFieldDefinition;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.comm.LoginFacade;
import no.evralia.cardboard.login.services.register.RegisterService;
import no.evralia.cardboard.login.services.register.RegisterServiceStore;
import no.evralia.cardboard.register.RegisterRequest;
import parkoserver.ParkoServer;

/** Logs a phone number in through the app's own LoginFacade against the server stand-in, registering it when needed. */
public final class TestAccounts {

    public static ParkoServer logIn(String phoneNumber) throws Exception {
        ParkoServer server = StubServer.get();
        Context context = RuntimeEnvironment.getApplication();
        LoginFacade loginFacade = new LoginFacade(context);
        loginFacade.requestValidationCode(phoneNumber);
        // server.smsCode can only give the code after requestValidationCode has made the server
        // issue one, so these two calls must stay in this order.
        loginFacade.verifyValidationCode(phoneNumber, server.smsCode(phoneNumber));
        // An account that already has an active service id skips the form, so repeated calls with
        // the same number do not register twice.
        if (!new AccountPersistor(context).hasActiveServiceId()) {
            RegisterServiceStore registerServiceStore = new RegisterServiceStore(context);
            RegisterService registerService = registerServiceStore.get();
            InputForm.InputFormBuilder form = new InputForm.InputFormBuilder();
            for (InputFieldDefinition definition : registerService.inputFieldDefinitions) {
                // EMAIL fields get an address and every other field gets "123", so digit-only
                // fields also pass. Fields are added in the order of the definitions list.
                form.addField(definition.fieldName, definition.inputFieldType == InputFieldType.EMAIL ? "driver@example.com" : "123");
            }
            new RegisterRequest(context, registerService.parkingServiceId).execute(form.build());
            registerServiceStore.clear();
        }
        return server;
    }
}
