// Stand-in for K-9 Mail's MessagingListener: callbacks of MessagingController's background work. They run
// on the controller's thread.
package com.melletix.k9.controller;

import com.melletix.k9.Account;

public interface MessagingListener {
    void synchronizeMailboxFinished(Account account, String folder, int messageCount);

    void synchronizeMailboxFailed(Account account, String folder, String message);

    void sendMessageFinished(Account account, Exception failure);
}
