// Stand-in for K-9 Mail's WebDavStore (Exchange WebDAV). The type is recognised, but javax.mail has no
// WebDAV provider, so checking such an account reports that it is not supported.
package com.melletix.k9.mail.store.webdav;

import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.store.RemoteStore;

public class WebDavStore extends RemoteStore {
    public WebDavStore(ServerSettings settings) {
        super(settings);
    }

    @Override
    public void checkSettings() throws MessagingException {
        throw new MessagingException("WebDAV servers are not supported");
    }

    @Override
    protected Session connect() throws MessagingException {
        throw new MessagingException("WebDAV servers are not supported");
    }
}
