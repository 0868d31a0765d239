package com.cytaza.wildfire.enterprise.sip.sipaccount;

/**
 * The component that serves the users' SIP accounts.
 */
public class SipComponent {
}
