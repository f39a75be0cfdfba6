// Stand-in for K-9 Mail's AccountSetupCheckSettings. Only its CheckDirection (incoming or outgoing server)
// is used here: AccountValidateActivity does the checking itself.
package com.melletix.k9.activity.setup;

public class AccountSetupCheckSettings {
    public enum CheckDirection {
        INCOMING,
        OUTGOING
    }
}
