/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo), which Maven Central does not serve for the 4.2 line.
 * Only named in listener signatures: the plain stand-in sends no key transport messages.
 */
package org.jivesoftware.smackx.omemo.internal;

public class CipherAndAuthTag {
}
