/*
 * Checks a mail account built from settings passed in the launching intent, then saves it as the
 * default account and opens its message list. onCreate reads a username, a password, a
 * need-configure flag and a JSON mail configuration parsed with Gson. setup then does one of three
 * things: jumps to an existing valid default account, shows the editable form, or starts checking
 * at once. Each check builds a fresh Account from the form through createAccountAuto and
 * initAccount, and CheckAccountTask tests the incoming direction, then the outgoing one.
 * Certificate errors ask the user to accept the certificate and retry, other errors show the form,
 * and passing both directions ends in setUpOptions.
 */
package com.melletix.k9.midea;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.map.sdk.rest.result.MailConfig;
import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.R;
import com.melletix.k9.activity.MessageList;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.activity.setup.AccountSetupCheckSettings;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.mail.AuthType;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.CertificateValidationException;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.NetworkType;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.Store;
import com.melletix.k9.mail.Transport;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.webdav.WebDavStore;
import com.melletix.k9.search.LocalSearch;
import com.google.gson.Gson;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AccountValidateActivity extends AppCompatActivity {
    public static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    /**
     * FAILED and SUCCESS are fixed markers in ReturnObj.result. Any other result is an error text
     * to show, except CERTIFICATE_VALIDATION, which selects the certificate dialog in
     * onPostExecute.
     */
    private static final String FAILED = "failed";
    private static final String SUCCESS = "success";
    private static final String CERTIFICATE_VALIDATION = "CertificateValidation";
    /**
     * createAccountAuto lowercases the configured email type and compares it with PROTOCOL_IMAP;
     * any other value, not just "pop3", falls back to POP3.
     */
    private static final String PROTOCOL_POP3 = "pop3";
    private static final String PROTOCOL_IMAP = "imap";
    public static final String SERVER_TYPE = "server_type";
    /**
     * Read from the intent. While true, setup skips both the jump to an existing default account
     * and the automatic check, and shows the form instead. setup resets it to false the first time
     * it acts on it.
     */
    public boolean mNeedConfigure;
    @BindView(R.id.llyBack)
    LinearLayout llyBack;
    @BindView(R.id.textRight)
    TextView textRight;
    @BindView(R.id.textTitle)
    TextView textTitle;
    @BindView(R.id.loadingLayout)
    LinearLayout loadingLayout;
    @BindView(R.id.tips)
    TextView tips;
    @BindView(R.id.mailReceiveServer)
    EditText mailReceiveServer;
    @BindView(R.id.mailReceivePort)
    EditText mailReceivePort;
    @BindView(R.id.incomingSecurityType)
    TextView incomingSecurityType;
    @BindView(R.id.mailSendServer)
    EditText mailSendServer;
    @BindView(R.id.mailSendPort)
    EditText mailSendPort;
    @BindView(R.id.outgoingSecurityType)
    TextView outgoingSecurityType;
     @BindView(R.id.configLayout)
     ScrollView configLayout;
    @BindView(R.id.mailAddress)
    EditText mailAddress;
    @BindView(R.id.mailUsername)
    EditText mailUsername;
    @BindView(R.id.mailPassword)
    EditText mailPassword;
    /**
     * Values from the intent. setup puts the username into both the address field and the username
     * field.
     */
    private String mUsername;
    private String mPassword;
    /**
     * Always the most recently started task. Each step of the chain overwrites it, so onDestroy
     * cancels only the step that is running.
     */
    private CheckAccountTask mTask;
    private ServerSettings.Type mStoreType;
    /**
     * Assigned by initAccount and returned through createAccountAuto, so it is the same object
     * that the first CheckAccountTask checks. Later tasks, the certificate dialog and setUpOptions
     * all act on it.
     */
    private Account mAccount;
    private String mDomain;
    /**
     * Null when the intent has no "mail_config" extra, because Gson returns null for null input.
     * setup and showConfig then hand over to AccountSetupBasics and finish.
     */
    private MailConfig mMailConfig;
    private String mConfig;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.toolBarColor));
        setContentView(R.layout.mail_activity_account_validate);
        ButterKnife.bind(this);

        Intent intent=getIntent();
        mUsername=intent.getStringExtra("username");
        mPassword=intent.getStringExtra("password");
        mNeedConfigure=intent.getBooleanExtra("need_configure",false);
        mConfig=intent.getStringExtra("mail_config");
        mMailConfig=new Gson().fromJson(mConfig,MailConfig.class);
        llyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // textRight is the confirm action. showConfig makes it visible only together with the
        // form. Ports are parsed inside createAccountAuto, so an empty or non-numeric port throws
        // NumberFormatException there; it is turned into a toast here and no task starts. By then
        // all stored accounts have already been deleted.
        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mTask = new CheckAccountTask(createAccountAuto());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.account_setup_failed_dlg_server_message_fmt), (e.getMessage() == null) ? "" : e.getMessage()), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checking always starts with INCOMING; onPostExecute chains the OUTGOING check.
                mTask.execute(AccountSetupCheckSettings.CheckDirection.INCOMING);
            }
        });
        setup();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) asks the running task to stop. doInBackground also checks isDestroyed
        // between steps, so a task that has already started returns FAILED.
        if (mTask != null) {
            mTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Null or empty input returns false before the regex runs.
     */
    public boolean isMatch(String regex, String orginal) {
        if (TextUtils.isEmpty(orginal)) {
            return false;
        }
        return Pattern.matches(regex, orginal);
    }

    private void setup() {
        Account temp = Preferences.getPreferences(AccountValidateActivity.this).getDefaultAccount();
        // Jumps straight to the stored default account only if setUpOptions has marked it valid
        // and no reconfiguration was requested. It opens the message list on that account's
        // auto-expand folder and finishes.
        if (!mNeedConfigure && temp != null&&temp.isValid()) {

            LocalSearch search = new LocalSearch(temp.getAutoExpandFolderName());
            search.addAllowedFolder(temp.getAutoExpandFolderName());
            search.addAccountUuid(temp.getUuid());
            MessageList.actionDisplaySearch(AccountValidateActivity.this, search, false, true);
            finish();
        } else {
            // Fills the form from the intent and the parsed config before deciding anything, so
            // the form is ready whenever showConfig reveals it.
            if (mMailConfig != null) {
                mailAddress.setText(mUsername);
                mailUsername.setText(mUsername);
                mailPassword.setText(mPassword);
                mailReceiveServer.setText(mMailConfig.getStoreServer());
               mailReceivePort.setText(mMailConfig.getStorePort());
               incomingSecurityType.setText(mMailConfig.getStoreConnectionSecurity());
                mailSendServer.setText(mMailConfig.getTransportServer());
               mailSendPort.setText( mMailConfig.getTransportPort());
               outgoingSecurityType.setText( mMailConfig.getTransportConnectionSecurity());
                // Reconfiguration shows the prefilled form and waits for the confirm button
                // instead of checking.
                if (mNeedConfigure) {
                    mNeedConfigure=false;
                    showConfig();
                    return;
                }
                // Address, username and password are checked in that order. The first failure
                // shows a toast and the form, and no task starts.
                if (!isMatch(REGEX_EMAIL,mailAddress.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.mail_invalid_address, Toast.LENGTH_SHORT).show();
                    showConfig();
                    return;
                }
                if(mailUsername.getText().length()==0){
                    Toast.makeText(getApplicationContext(), R.string.mail_username_empty, Toast.LENGTH_SHORT).show();
                    showConfig();
                    return;
                }
                if(mailPassword.getText().length()==0){
                    Toast.makeText(getApplicationContext(), R.string.mail_fill_password, Toast.LENGTH_SHORT).show();
                    showConfig();
                    return;
                }
                // Every field is valid, so checking starts without the user pressing confirm.
                mTask = new CheckAccountTask(createAccountAuto());
                mTask.execute(AccountSetupCheckSettings.CheckDirection.INCOMING);
            } else {
                AccountSetupBasics.actionNewAccount(this);
                finish();
            }
        }

    }

    /**
     * Deletes every stored account first, so the account built here replaces them all. Store and
     * transport share one username and password, both taken from the form. Ports go through
     * Integer.parseInt: "993" gives 993, while "" or "99a" throws. An email type of "IMAP"
     * lowercases to "imap" and selects IMAP; "POP3" or any other value selects POP3.
     */
    private Account createAccountAuto() {
        Preferences.getPreferences(this).deleteAllAccount();
        String emailProtocol;
        if (TextUtils.equals(PROTOCOL_IMAP, mMailConfig.getEmailType().toLowerCase())) {
            emailProtocol = PROTOCOL_IMAP;
        } else {
            emailProtocol = PROTOCOL_POP3;
        }

        String storeUsername = mailUsername.getText().toString();
        String storePassword =   mailPassword.getText().toString();
        String storeServer = mailReceiveServer.getText().toString();
        int storePort = Integer.parseInt(mailReceivePort.getText().toString());
        String storeSecurityType = incomingSecurityType.getText().toString();

        String transportUsername = storeUsername;
        String transportPassword = storePassword;
        String transportServer = mailSendServer.getText().toString();
        int transportPort = Integer.parseInt(mailSendPort.getText().toString());
        String transportSecurityType = outgoingSecurityType.getText().toString();
        return initAccount(emailProtocol, storeUsername, storePassword, storeServer, storePort, storeSecurityType, transportUsername, transportPassword, transportServer, transportPort, transportSecurityType);
    }

    /**
     * @param protocol              the email protocol for select ,imap or pop3
     * @param storeSecurityType     security type for store settings 'NONE', 'SSL', 'STARTTLS'
     * @param transportSecurityType security type for transport settings 'NONE', 'SSL', 'STARTTLS'
     */

    public Account initAccount(String protocol, String storeUsername, String storePassword, String storeServer, int storePort, String storeSecurityType,
                               String transportUsername, String transportPassword, String transportServer, int transportPort, String transportSecurityType) {
        String email = mailAddress.getText().toString();
        String[] emailParts = email.split("@");
        String domain = emailParts.length > 1 ? emailParts[1] : "";

        // PLAIN authentication is used for both the store and the transport.
        AuthType authenticationType = AuthType.PLAIN;

        mAccount = Preferences.getPreferences(this).newAccount();
        mAccount.setName(mailUsername.getText().toString());
        mAccount.setEmail(mailAddress.getText().toString());

        // IMAP is the default. Only IMAP gets extra settings: namespace auto-detection and an
        // empty path prefix. POP3 passes null extras.
        ServerSettings.Type serverType = ServerSettings.Type.IMAP;
        Map<String, String> extra = null;
        if (TextUtils.equals(PROTOCOL_IMAP, protocol)) {
            serverType = ServerSettings.Type.IMAP;
            extra = new HashMap<String, String>();
            extra.put("autoDetectNamespace", Boolean.toString(true));
            extra.put("pathPrefix", "");

        } else if (TextUtils.equals(PROTOCOL_POP3, protocol)) {
            serverType = ServerSettings.Type.POP3;


        }

        // TextUtils.equals is case-sensitive. Only "SSL" and "STARTTLS" map to required TLS;
        // "NONE", "ssl" or any other text leaves the connection unencrypted. Transport uses the
        // same mapping.
        ConnectionSecurity storeConnectionSecurity = ConnectionSecurity.NONE;
        if (TextUtils.equals("SSL", storeSecurityType)) {
            storeConnectionSecurity = ConnectionSecurity.SSL_TLS_REQUIRED;
        } else if (TextUtils.equals("STARTTLS", storeSecurityType)) {
            storeConnectionSecurity = ConnectionSecurity.STARTTLS_REQUIRED;
        }

        ConnectionSecurity transportConnectionSecurity = ConnectionSecurity.NONE;
        if (TextUtils.equals("SSL", transportSecurityType)) {
            transportConnectionSecurity = ConnectionSecurity.SSL_TLS_REQUIRED;
        } else if (TextUtils.equals("STARTTLS", transportSecurityType)) {
            transportConnectionSecurity = ConnectionSecurity.STARTTLS_REQUIRED;
        }


        // The account keeps its server settings only as the URI strings built from these objects.
        // The check tasks get their store and transport from the account.
        ServerSettings storeServerSettings = new ServerSettings(serverType, storeServer, storePort,
                storeConnectionSecurity, authenticationType, storeUsername, storePassword, null, extra);
        ServerSettings transportServerSettings = new ServerSettings(ServerSettings.Type.SMTP, transportServer, transportPort,
                transportConnectionSecurity, authenticationType, transportUsername, transportPassword, null);
        String storeUri = RemoteStore.createStoreUri(storeServerSettings);
        String transportUri = Transport.createTransportUri(transportServerSettings);
        mAccount.setStoreUri(storeUri);
        mAccount.setTransportUri(transportUri);
        // Compression is on for every network type. Subscribed-only is off, so folder listing
        // during the incoming check covers all folders.
        mAccount.setCompression(NetworkType.MOBILE, true);
        mAccount.setCompression(NetworkType.WIFI, true);
        mAccount.setCompression(NetworkType.OTHER, true);
        mAccount.setSubscribedFoldersOnly(false);

        // Special folder names must be set before checking, because checkIncoming synchronizes
        // folders for this account.
        setupFolderNames(domain);
        return mAccount;
    }

    /**
     * Drafts, trash, sent and archive names come from string resources. Only the spam folder
     * depends on the domain.
     */
    private void setupFolderNames(String domain) {
        mAccount.setDraftsFolderName(getString(R.string.special_mailbox_name_drafts));
        mAccount.setTrashFolderName(getString(R.string.special_mailbox_name_trash));
        mAccount.setSentFolderName(getString(R.string.special_mailbox_name_sent));
        mAccount.setArchiveFolderName(getString(R.string.special_mailbox_name_archive));

        // The leading dot means subdomains match but a domain equal to the suffix without that dot
        // does not, because endsWith compares exactly.
        if (domain.endsWith(".yahoo.com"))
            mAccount.setSpamFolderName("Bulk Mail");
        else
            mAccount.setSpamFolderName(getString(R.string.special_mailbox_name_spam));
    }

    /**
     * Runs only after the outgoing check succeeds. It turns off notifications and the ongoing
     * indicator, sets the check interval to -1 and sets a display count of 50. It then saves the
     * account, makes it the default, marks it valid and opens its message list. The valid flag is
     * what lets a later setup take the shortcut.
     */
    private void setUpOptions() {

        mAccount.setDescription(mAccount.getEmail());
        mAccount.setNotifyNewMail(false);
        mAccount.setShowOngoing(false);
        mAccount.setAutomaticCheckIntervalMinutes(-1);
        mAccount.setDisplayCount(50);
        mAccount.setFolderPushMode(Account.FolderMode.NONE);

        mAccount.save(Preferences.getPreferences(AccountValidateActivity.this));
        Preferences.getPreferences(AccountValidateActivity.this).setDefaultAccount(mAccount);
        // The name, first set to the username, is replaced by the email after the first save. The
        // second save stores that name and the valid flag.
        mAccount.setName(mAccount.getEmail());
        mAccount.setValid(true);
        mAccount.save(Preferences.getPreferences(AccountValidateActivity.this));
        LocalSearch search = new LocalSearch(mAccount.getAutoExpandFolderName());
        search.addAllowedFolder(mAccount.getAutoExpandFolderName());
        search.addAccountUuid(mAccount.getUuid());
        MessageList.actionDisplaySearch(AccountValidateActivity.this, search, false, true);
        finish();
    }

    /**
     * Hides the loading view and deletes the current default account, if any, so the shortcut in
     * setup can no longer pick it. The form and the confirm button are made visible together.
     */
    private void showConfig() {
        loadingLayout.setVisibility(View.GONE);
        Account temp = Preferences.getPreferences(AccountValidateActivity.this).getDefaultAccount();
        if (temp != null) {
                Preferences.getPreferences(AccountValidateActivity.this).deleteAccount(temp);
        }

        if (mMailConfig != null) {
            configLayout.setVisibility(View.VISIBLE);
            textRight.setVisibility(configLayout.getVisibility());

        } else {
            configLayout.setVisibility(View.GONE);
            AccountSetupBasics.actionNewAccount(this);
            finish();
        }
    }


    /**
     * Holds the outcome of one check. direction and certificate are set only for certificate
     * failures; every other outcome leaves them null.
     */
    private class ReturnObj {
        public String result;
        public AccountSetupCheckSettings.CheckDirection direction;
        public X509Certificate certificate;

        public ReturnObj(String result, AccountSetupCheckSettings.CheckDirection direction, X509Certificate certificate) {
            this.result = result;
            this.direction = direction;
            this.certificate = certificate;
        }
    }


    /**
     * Each instance checks one direction for a fixed account. doInBackground records that
     * direction in mDirection, and onPostExecute reads it to choose the next step.
     */
    private class CheckAccountTask extends AsyncTask<AccountSetupCheckSettings.CheckDirection, Integer, ReturnObj> {
        private final Account account;
        private AccountSetupCheckSettings.CheckDirection mDirection;

        private CheckAccountTask(Account account) {
            this.account = account;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnObj doInBackground(AccountSetupCheckSettings.CheckDirection... params) {

            ReturnObj obj = null;
            X509Certificate certificate = null;
            // Only the first argument is used; callers always pass exactly one direction.
            AccountSetupCheckSettings.CheckDirection direction = params[0];
            mDirection = direction;
            try {
                // A destroyed activity yields FAILED, which onPostExecute handles the same way as
                // SUCCESS.
                if (cancelled()) {
                    obj = new ReturnObj(FAILED, null, null);
                } else {
                    // Clears earlier certificate error notifications for this account and
                    // direction before testing again.
                    clearCertificateErrorNotifications(direction);
                    checkServerSettings(direction);
                    if (cancelled()) {
                        obj = new ReturnObj(FAILED, null, null);
                    } else {
                        obj = new ReturnObj(SUCCESS, null, null);
                    }
                }
            } catch (final AuthenticationFailedException afe) {
                Log.e("k9", "Error while testing settings", afe);
                // Authentication failures become a formatted error text, which onPostExecute shows
                // or turns into the form.
                obj = new ReturnObj(getResources().getString(R.string.account_setup_failed_dlg_auth_message_fmt, afe.getMessage()), null, null);
            } catch (final CertificateValidationException cve) {
                // Passes the first certificate of the chain. With no chain, certificate is still
                // null, and the dialog shows an empty subject.
                obj = new ReturnObj(CERTIFICATE_VALIDATION, direction, (cve.getCertChain() != null) ? cve.getCertChain()[0] : certificate);
            } catch (final Exception e) {
                Log.e("k9", "Error while testing settings", e);
                // A null exception message is replaced by "" before formatting, so the text never
                // contains "null".
                obj = new ReturnObj(String.format(getResources().getString(R.string.account_setup_failed_dlg_server_message_fmt), (e.getMessage() == null) ? "" : e.getMessage()), null, null);
            }
            return obj;

        }

        private void clearCertificateErrorNotifications(AccountSetupCheckSettings.CheckDirection direction) {
            MessagingController.getInstance(getApplication()).clearCertificateErrorNotifications(account, direction);
        }

        /**
         * Uses the outer activity's isDestroyed; the task has no separate cancellation flag here.
         */
        private boolean cancelled() {
            return isDestroyed();
        }

        /**
         * Check the server settings.
         * <p/>
         * <p>
         * This may be called from a background thread as network access is needed.
         * </p>
         *
         * @param direction The direction (incoming or outgoing).
         * @throws MessagingException
         */
        private void checkServerSettings(AccountSetupCheckSettings.CheckDirection direction) throws MessagingException {
            switch (direction) {
                case INCOMING: {
                    checkIncoming();
                    break;
                }
                case OUTGOING: {
                    checkOutgoing();
                    break;
                }
            }
        }

        /**
         * Check the outgoing server (SMTP) settings.
         * <p/>
         * <p>
         * This may be called from a background thread as network access is needed.
         * </p>
         *
         * @throws MessagingException
         */
        private void checkOutgoing() throws MessagingException {
            // WebDAV stores get no progress text for this step.
            if (!(account.getRemoteStore() instanceof WebDavStore)) {
                publishProgress(R.string.account_setup_check_settings_check_outgoing_msg);
            }
            // close is called before open so the test starts from a fresh connection. The finally
            // block closes again even when open throws, and the exception still reaches
            // doInBackground.
            Transport transport = Transport.getInstance(K9.app, account);
            transport.close();
            try {
                transport.open();
            } finally {
                transport.close();
            }
        }

        /**
         * Check the incoming server (POP3/IMAP) settings.
         * <p/>
         * <p>
         * This may be called from a background thread as network access is needed.
         * </p>
         *
         * @throws MessagingException
         */
        private void checkIncoming() throws MessagingException {
            // Success needs more than checkSettings. The folder list and an inbox synchronization
            // must also finish without throwing, so a passing incoming check has already fetched
            // the inbox.
            Store store = account.getRemoteStore();
            if (store instanceof WebDavStore) {
                publishProgress(R.string.account_setup_check_settings_authenticate);
            } else {
                publishProgress(R.string.account_setup_check_settings_check_incoming_msg);
            }
            store.checkSettings();

            if (store instanceof WebDavStore) {
                publishProgress(R.string.account_setup_check_settings_fetch);
            }
            MessagingController.getInstance(getApplication()).listFoldersSynchronous(account, true, null);
            MessagingController.getInstance(getApplication()).synchronizeMailbox(account, account.getInboxFolderName(), null, null);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is a string resource id passed to publishProgress, so setText(int) shows
            // that text in the tips view.
            tips.setText(values[0]);
        }

        @Override
        protected void onPostExecute(ReturnObj obj) {
            // After SUCCESS or FAILED for INCOMING, a new task checks OUTGOING on mAccount. After
            // OUTGOING, setUpOptions saves the account and leaves the activity.
            if (TextUtils.equals(SUCCESS, obj.result) || TextUtils.equals(FAILED, obj.result)) {
                if (mDirection == AccountSetupCheckSettings.CheckDirection.INCOMING) {
                    mTask = new CheckAccountTask(mAccount);
                    mTask.execute(AccountSetupCheckSettings.CheckDirection.OUTGOING);
                } else {
                    setUpOptions();
                }
            } else {
                // The dialog cannot be dismissed by tapping outside it. OK stores the certificate
                // on the account for the failing direction and reruns that same direction. If
                // storing fails, or the user cancels, the form is shown.
                if (TextUtils.equals(CERTIFICATE_VALIDATION, obj.result)) {
                    final ReturnObj certObj = obj;
                    new AlertDialog.Builder(AccountValidateActivity.this)
                            .setMessage(String.format(getResources().getString(R.string.account_setup_failed_dlg_certificate_message_fmt), (obj.certificate == null) ? "" : obj.certificate.getSubjectDN().toString()))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        mAccount.addCertificate(certObj.direction, certObj.certificate);
                                    } catch (CertificateException e) {
                                        String msg = String.format(getResources().getString(R.string.account_setup_failed_dlg_certificate_message_fmt), (e.getMessage() == null) ? "" : e.getMessage());
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                        showConfig();
                                        return;
                                    }
                                    mTask = new CheckAccountTask(mAccount);
                                    mTask.execute(certObj.direction);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showConfig();
                                }
                            })
                            .show();
                    return;
                } else {
                    // Other errors hide the loading view. If the form is already visible, the
                    // error text is shown as a toast; otherwise showConfig reveals the form
                    // without that text.
                    loadingLayout.setVisibility(View.GONE);
                    if (configLayout.getVisibility() == View.VISIBLE) {
                        Toast.makeText(getApplicationContext(), obj.result, Toast.LENGTH_SHORT).show();
                    } else {
                        showConfig();
                    }
                }
            }


        }
    }
}
