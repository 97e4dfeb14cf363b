/*
 * Holds three string keys naming registration completion, registration error and whether a token
 * reached the server.
 */
package com.velsavio.footballstrike;

public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_ERROR = "RegistrationError";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
