/*
 * Builds the IMAP account setup form. newInstance packs the username and password into fragment
 * arguments, and onCreate reads them back and fixes the store type to IMAP. onCreateView then
 * inflates the shared config layout, binds its receive and send fields, and wires each SSL
 * checkbox to swap in a default port. The host activity later calls getImapAccount to check the
 * entered values; it shows a toast and returns null at the first problem. The view fields are only
 * set in onCreateView, so getImapAccount must not run before the view exists, and the host must be
 * an AccountValidateActivity.
 */
package com.melletix.k9.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.R;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.midea.AccountValidateActivity;

public class IMAPFragment extends Fragment {

    /**
     * These view references are filled in onCreateView and stay null until the layout is inflated.
     * The username fields are plain TextViews, not editable ones.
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

    /**
     * getImapAccount returns this field when every check passes.
     */
    private Account mAccount;
    private String mUsername;
    private String mDomain;
    private String mPassword;
    private ServerSettings.Type mStoreType;

    /**
     * The arguments go into the fragment's Bundle, which the framework keeps across fragment
     * re-creation, so onCreate can read them back later.
     */
    public static IMAPFragment newInstance(String serverType, String username, String password) {
        IMAPFragment fg = new IMAPFragment();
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

        // getArguments is only non-null when the fragment was built through newInstance or given
        // arguments some other way. A bare constructor call would throw a NullPointerException
        // here.
        mUsername = args.getString("username");
        mPassword = args.getString("password");
        mStoreType = ServerSettings.Type.IMAP;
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

        // Toggling receive SSL overwrites the port with the standard IMAP port: 993 when checked
        // for implicit TLS, 143 when unchecked. The listener fires only when the state changes, so
        // a port typed by hand survives until the next toggle.
        mail_receive_ssl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mail_receive_port.setText("993");
                else
                    mail_receive_port.setText("143");
            }
        });

        // The send side uses the SMTP submission ports: 465 with SSL checked, 587 otherwise.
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

    public Account getImapAccount() {
        // Only the account text is trimmed. Passwords, ports and servers are tested raw, so a
        // field holding only spaces passes the emptiness checks below.
        String mailAccount = mail_account.getText().toString().trim();

        // The cast throws ClassCastException if the host is any other activity. getActivity
        // returns null once the fragment is detached, so the isMatch call below would then fail.
        AccountValidateActivity activity = (AccountValidateActivity) getActivity();

        // The pattern wants word characters joined by single -, + or . separators, then an @, then
        // a domain with at least one dot-separated part after the host name. A name with no dot
        // after the @ is rejected.
        if (!activity.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", mailAccount)) {
            Toast.makeText(getActivity(), "账号不合法", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            // The checks run in a fixed order and stop at the first failure: both passwords, then
            // receive port, send port, receive server and send server. TextUtils.isEmpty is true
            // for null or zero length, and nothing here checks that a port is numeric.
            if (TextUtils.isEmpty(mail_receive_password.getText().toString()) || TextUtils.isEmpty(mail_send_password.getText().toString())) {
                Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else if (TextUtils.isEmpty(mail_receive_port.getText().toString())) {
                Toast.makeText(getActivity(), "收件服务器端口不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else if (TextUtils.isEmpty(mail_send_port.getText().toString())) {
                Toast.makeText(getActivity(), "发件服务器端口不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else if (TextUtils.isEmpty(mail_receive_server.getText().toString())) {
                Toast.makeText(getActivity(), "收件服务器不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else if (TextUtils.isEmpty(mail_send_server.getText().toString())) {
                Toast.makeText(getActivity(), "发件服务器不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        return mAccount;
    }

}
