/*
 * Builds the POP3 account setup form on the same layout as the IMAP form. newInstance stores the
 * username, password and server type in the fragment arguments. onCreate reads the username and
 * password back and fixes the store type to POP3. onCreateView binds the receive and send fields
 * and ties each SSL checkbox to a default port.
 */
package com.melletix.k9.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melletix.k9.Account;
import com.melletix.k9.R;
import com.melletix.k9.mail.ServerSettings;

public class POPFragment extends Fragment {

    /**
     * These views are bound in onCreateView and are null before it runs. They use the same ids as
     * the IMAP form, since both inflate account_setup_configs.
     */
    private TextView mail_account;
    private EditText mail_receive_server;
    private TextView mail_receive_username;
    private EditText mail_receive_password;
    private EditText mail_receive_port;
    private CheckBox mail_receive_ssl;

    private EditText mail_send_server;
    private TextView mail_send_username;
    private EditText mail_send_password;
    private EditText mail_send_port;
    private CheckBox mail_send_ssl;

    private Account mAccount;
    private String mUsername;
    private String mDomain;
    private String mPassword;
    private ServerSettings.Type mStoreType;

    /**
     * The values go into the argument Bundle so they outlive fragment re-creation and onCreate can
     * read them back.
     */
    public static POPFragment newInstance(String serverType, String username, String password) {
        POPFragment fg = new POPFragment();
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("password", password);
        args.putString("server_type", serverType);
        fg.setArguments(args);
        return fg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // This needs the arguments set by newInstance. A fragment built with the plain constructor
        // has none, and this line then throws a NullPointerException.
        mUsername = args.getString("username");
        mPassword = args.getString("password");
        mStoreType = ServerSettings.Type.POP3;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_setup_configs, container, false);

        mail_account = (TextView) v.findViewById(R.id.mail_account);
        mail_receive_server = (EditText) v.findViewById(R.id.mail_receive_server);
        mail_receive_username = (TextView) v.findViewById(R.id.mail_receive_username);
        mail_receive_password = (EditText) v.findViewById(R.id.mail_receive_password);
        mail_receive_port = (EditText) v.findViewById(R.id.mail_receive_port);
        mail_receive_ssl = (CheckBox) v.findViewById(R.id.mail_receive_ssl);

        mail_send_server = (EditText) v.findViewById(R.id.mail_send_server);
        mail_send_username = (TextView) v.findViewById(R.id.mail_send_username);
        mail_send_password = (EditText) v.findViewById(R.id.mail_send_password);
        mail_send_port = (EditText) v.findViewById(R.id.mail_send_port);
        mail_send_ssl = (CheckBox) v.findViewById(R.id.mail_send_ssl);

        // Receive SSL switches between the standard POP3 ports, 995 for implicit TLS and 110 for
        // plain. It replaces whatever port was typed, and fires only when the state changes.
        mail_receive_ssl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mail_receive_port.setText("995");
                else
                    mail_receive_port.setText("110");
            }
        });

        // Outgoing mail goes over SMTP, so the same 465 and 587 pair as in the IMAP form applies
        // here.
        mail_send_ssl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mail_send_port.setText("465");
                else
                    mail_send_port.setText("587");
            }
        });

        return v;
    }
}
