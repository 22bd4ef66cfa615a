package com.priralio.smarttag.model.parser.vcard;

/**
 * One entry built from parsed vCard data, handed to VCardEntryHandler.onEntryCreated.
 */
public class VCardEntry {
}
