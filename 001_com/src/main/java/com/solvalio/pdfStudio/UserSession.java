package com.solvalio.pdfStudio;

/**
 * Another name of the account sign-in service, XodoAuth (never signed in in this build).
 */
public class UserSession extends XodoAuth {
}
