// Stand-in for K-9 Mail's Account: one mail account (identity, server URIs, folder names, options),
// saved through Preferences.
package com.melletix.k9;

import android.content.SharedPreferences;

import com.melletix.k9.activity.setup.AccountSetupCheckSettings;
import com.melletix.k9.mail.JavaMailSupport;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.NetworkType;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mailstore.LocalStore;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class Account {
    public enum FolderMode {
        NONE, ALL, FIRST_CLASS, FIRST_AND_SECOND_CLASS, NOT_SECOND_CLASS
    }

    private final String mUuid;
    private String mName;
    private String mEmail;
    private String mDescription;
    private String mStoreUri;
    private String mTransportUri;
    private boolean mCompressionMobile = true;
    private boolean mCompressionWifi = true;
    private boolean mCompressionOther = true;
    private boolean mSubscribedFoldersOnly;
    private String mInboxFolderName = "INBOX";
    private String mAutoExpandFolderName = "INBOX";
    private String mDraftsFolderName;
    private String mTrashFolderName;
    private String mSentFolderName;
    private String mArchiveFolderName;
    private String mSpamFolderName;
    private boolean mNotifyNewMail;
    private boolean mShowOngoing;
    private int mAutomaticCheckIntervalMinutes = -1;
    private int mDisplayCount = 25;
    private FolderMode mFolderPushMode = FolderMode.NONE;
    private boolean mValid;

    Account(String uuid) {
        mUuid = uuid;
    }

    static Account load(SharedPreferences p, String uuid) {
        Account a = new Account(uuid);
        String k = uuid + ".";
        a.mName = p.getString(k + "name", null);
        a.mEmail = p.getString(k + "email", null);
        a.mDescription = p.getString(k + "description", null);
        // Store and transport URIs are read and saved here as plain strings; K-9 Mail writes them
        // Base64-encoded under these keys.
        a.mStoreUri = p.getString(k + "storeUri", null);
        a.mTransportUri = p.getString(k + "transportUri", null);
        a.mCompressionMobile = p.getBoolean(k + "compressionMOBILE", true);
        a.mCompressionWifi = p.getBoolean(k + "compressionWIFI", true);
        a.mCompressionOther = p.getBoolean(k + "compressionOTHER", true);
        a.mSubscribedFoldersOnly = p.getBoolean(k + "subscribedFoldersOnly", false);
        a.mInboxFolderName = p.getString(k + "inboxFolderName", "INBOX");
        a.mAutoExpandFolderName = p.getString(k + "autoExpandFolderName", "INBOX");
        a.mDraftsFolderName = p.getString(k + "draftsFolderName", null);
        a.mTrashFolderName = p.getString(k + "trashFolderName", null);
        a.mSentFolderName = p.getString(k + "sentFolderName", null);
        a.mArchiveFolderName = p.getString(k + "archiveFolderName", null);
        a.mSpamFolderName = p.getString(k + "spamFolderName", null);
        a.mNotifyNewMail = p.getBoolean(k + "notifyNewMail", false);
        a.mShowOngoing = p.getBoolean(k + "showOngoing", false);
        a.mAutomaticCheckIntervalMinutes = p.getInt(k + "automaticCheckIntervalMinutes", -1);
        a.mDisplayCount = p.getInt(k + "displayCount", 25);
        // A stored name that is not a FolderMode makes valueOf throw IllegalArgumentException, and
        // the whole load fails; K-9 Mail's own loader falls back to the default mode instead.
        a.mFolderPushMode = FolderMode.valueOf(p.getString(k + "folderPushMode", FolderMode.NONE.name()));
        a.mValid = p.getBoolean(k + "valid", false);
        return a;
    }

    public synchronized void save(Preferences preferences) {
        String k = mUuid + ".";
        preferences.getStorage().edit()
                .putString(k + "name", mName)
                .putString(k + "email", mEmail)
                .putString(k + "description", mDescription)
                .putString(k + "storeUri", mStoreUri)
                .putString(k + "transportUri", mTransportUri)
                .putBoolean(k + "compressionMOBILE", mCompressionMobile)
                .putBoolean(k + "compressionWIFI", mCompressionWifi)
                .putBoolean(k + "compressionOTHER", mCompressionOther)
                .putBoolean(k + "subscribedFoldersOnly", mSubscribedFoldersOnly)
                .putString(k + "inboxFolderName", mInboxFolderName)
                .putString(k + "autoExpandFolderName", mAutoExpandFolderName)
                .putString(k + "draftsFolderName", mDraftsFolderName)
                .putString(k + "trashFolderName", mTrashFolderName)
                .putString(k + "sentFolderName", mSentFolderName)
                .putString(k + "archiveFolderName", mArchiveFolderName)
                .putString(k + "spamFolderName", mSpamFolderName)
                .putBoolean(k + "notifyNewMail", mNotifyNewMail)
                .putBoolean(k + "showOngoing", mShowOngoing)
                .putInt(k + "automaticCheckIntervalMinutes", mAutomaticCheckIntervalMinutes)
                .putInt(k + "displayCount", mDisplayCount)
                .putString(k + "folderPushMode", mFolderPushMode.name())
                .putBoolean(k + "valid", mValid)
                .apply();
        preferences.accountSaved(this);
    }

    public String getUuid() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getStoreUri() {
        return mStoreUri;
    }

    public void setStoreUri(String storeUri) {
        mStoreUri = storeUri;
    }

    public String getTransportUri() {
        return mTransportUri;
    }

    public void setTransportUri(String transportUri) {
        mTransportUri = transportUri;
    }

    public void setCompression(NetworkType networkType, boolean useCompression) {
        switch (networkType) {
            case MOBILE:
                mCompressionMobile = useCompression;
                break;
            case WIFI:
                mCompressionWifi = useCompression;
                break;
            default:
                mCompressionOther = useCompression;
        }
    }

    public void setSubscribedFoldersOnly(boolean subscribedFoldersOnly) {
        mSubscribedFoldersOnly = subscribedFoldersOnly;
    }

    public String getInboxFolderName() {
        return mInboxFolderName;
    }

    public String getAutoExpandFolderName() {
        return mAutoExpandFolderName;
    }

    public String getDraftsFolderName() {
        return mDraftsFolderName;
    }

    public void setDraftsFolderName(String name) {
        mDraftsFolderName = name;
    }

    public String getTrashFolderName() {
        return mTrashFolderName;
    }

    public void setTrashFolderName(String name) {
        mTrashFolderName = name;
    }

    public String getSentFolderName() {
        return mSentFolderName;
    }

    public void setSentFolderName(String name) {
        mSentFolderName = name;
    }

    public void setArchiveFolderName(String name) {
        mArchiveFolderName = name;
    }

    public void setSpamFolderName(String name) {
        mSpamFolderName = name;
    }

    public void setNotifyNewMail(boolean notifyNewMail) {
        mNotifyNewMail = notifyNewMail;
    }

    public void setShowOngoing(boolean showOngoing) {
        mShowOngoing = showOngoing;
    }

    public void setAutomaticCheckIntervalMinutes(int minutes) {
        mAutomaticCheckIntervalMinutes = minutes;
    }

    public int getDisplayCount() {
        return mDisplayCount;
    }

    public void setDisplayCount(int displayCount) {
        mDisplayCount = displayCount;
    }

    public void setFolderPushMode(FolderMode folderPushMode) {
        mFolderPushMode = folderPushMode;
    }

    public boolean isValid() {
        return mValid;
    }

    public void setValid(boolean valid) {
        mValid = valid;
    }

    public RemoteStore getRemoteStore() throws MessagingException {
        return RemoteStore.getInstance(this);
    }

    public LocalStore getLocalStore() throws MessagingException {
        return LocalStore.getInstance(mUuid);
    }

    /** Trusts this certificate from now on for the incoming or outgoing server. */
    public void addCertificate(AccountSetupCheckSettings.CheckDirection direction, X509Certificate certificate) throws CertificateException {
        String uri = direction == AccountSetupCheckSettings.CheckDirection.INCOMING ? mStoreUri : mTransportUri;
        ServerSettings settings;
        try {
            settings = ServerSettings.fromUri(uri);
        } catch (IllegalArgumentException e) {
            throw new CertificateException(e.getMessage(), e);
        }
        JavaMailSupport.acceptCertificate(settings.host, settings.port, certificate);
    }
}
