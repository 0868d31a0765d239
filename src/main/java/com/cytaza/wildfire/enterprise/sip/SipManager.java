package com.cytaza.wildfire.enterprise.sip;

/**
 * Manages the SIP phone settings.
 */
public class SipManager {
}
