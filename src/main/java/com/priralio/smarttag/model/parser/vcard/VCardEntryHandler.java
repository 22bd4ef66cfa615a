/*
 * Declares three callbacks: a no-argument start hook, a hook that receives a VCardEntry, and a
 * no-argument end hook.
 */
package com.priralio.smarttag.model.parser.vcard;

public interface VCardEntryHandler {
    public void onStart();
    public void onEntryCreated(final VCardEntry vcard);
    public void onEnd();
}
