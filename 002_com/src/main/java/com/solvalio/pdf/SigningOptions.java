package com.solvalio.pdf;

/**
 * Options applied when a document is signed with a set of SignatureCredentials. The defaults
 * apply; no option is read from it yet.
 */
public class SigningOptions {
}
