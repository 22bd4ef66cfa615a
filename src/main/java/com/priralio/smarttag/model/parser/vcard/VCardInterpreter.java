/*
 * Declares parameterless callbacks for the start and end of a vCard and of an entry, plus one that
 * receives each VCardProperty.
 */
package com.priralio.smarttag.model.parser.vcard;

public interface VCardInterpreter {
    public void onVCardStarted();
    public void onVCardEnded();
    public void onEntryStarted();
    public void onEntryEnded();
    public void onPropertyCreated(final VCardProperty property);
}
