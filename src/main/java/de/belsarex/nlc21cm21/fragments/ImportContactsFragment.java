/*
 * Offers two ways to import contacts: uploading every contact on the device, or handing over to
 * MainActivity with the "contacts" action. The upload path runs a confirmation dialog, then a
 * permission check or request, then uploadAllContacts. That shows a progress dialog, reads all
 * contacts on a background thread and posts back to the UI thread to build a JSON array, encrypt
 * it with AESCrypt and start an UploadAsyncTask. showUploadResult closes the progress dialog and
 * shows the outcome.
 */
package de.belsarex.nlc21cm21.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.belsarex.nlc21cm21.MainActivity;
import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.objects.Contact;
import de.belsarex.nlc21cm21.servercalls.UploadAsyncTask;
import de.belsarex.nlc21cm21.utils.AESCrypt;
import de.belsarex.nlc21cm21.utils.MyContactProvider;
import de.belsarex.nlc21cm21.utils.NetworkUtils;

import java.security.GeneralSecurityException;
import java.util.List;

public class ImportContactsFragment extends Fragment {
    /**
     * Request code for READ_CONTACTS, matched in onRequestPermissionsResult.
     */
    private final int REQ_PERMISSIONS = 1;
    private NetworkUtils networkUtils;
    private View view;
    private ProgressDialog mDialog;

    /**
     * Filled by the loader thread in uploadAllContacts and read by getJSONFromContacts on the UI
     * thread.
     */
    private List<Contact> contacts = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_import_contacts, container, false);

        mDialog = new ProgressDialog(getContext());
        networkUtils = new NetworkUtils(getContext());
        ConstraintLayout allContacts = view.findViewById(R.id.all_contacts);
        ConstraintLayout pickContacts = view.findViewById(R.id.pick_contacts);
        allContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckDialog();
            }
        });
        pickContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes control to MainActivity with the "contacts" action instead of uploading
                // from here.
                MainActivity.openAction("contacts", null);
            }
        });

        return view;
    }

    private void uploadAllContacts() {
        // The dialog appears before loading starts and stays until showUploadResult dismisses it,
        // so it covers both reading and sending.
        showDialog(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading contacts happens off the main thread; startUpload then moves the rest
                // back to it.
                contacts = new MyContactProvider(getContext()).getContacts();
                startUpload();
            }
        }).start();
    }

    private void startUpload() {
        // Building the JSON, encrypting and starting the task are posted so they run on the main
        // thread rather than the loader thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String json = getJSONFromContacts();
                String encrypted;
                // If encryption throws, only the stack trace is printed and no task starts.
                try {
                    encrypted = AESCrypt.encrypt("AES_KEY_PLACEHOLDER", json);
                    new UploadAsyncTask(ImportContactsFragment.this, encrypted).execute();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every loaded contact is included, with no selection filter; three contacts A, B and C become
     * "[A,B,C]".
     */
    private String getJSONFromContacts() {
        String json = null;
        for (Contact contact : contacts) {
            if (json == null) {
                json = contact.getJSON();
            } else {
                json = json + "," + contact.getJSON();
            }
        }
        json = "[" + json + "]";

        return json;
    }

    /**
     * Always shows the sending message, since this screen only shows the dialog for an upload.
     */
    private void showDialog(boolean show) {
        if (show) {
            mDialog.setMessage(getString(R.string.sende_kontakte));
            mDialog.setCancelable(false);
            mDialog.show();
        } else {
            mDialog.dismiss();
        }
    }

    public void showUploadResult(String result, boolean success) {
        showDialog(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.respones_layout, null);
        builder.setView(v);
        ImageView imageView = v.findViewById(R.id.response_icon);
        TextView textView = v.findViewById(R.id.response_text);

        // Failure swaps in the failure icon; success keeps the icon from the layout. The OK button
        // needs no action because the dialog closes itself.
        if (!success) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.import_fail));
        }
        textView.setText(result);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Despite its name, it uploads straight away when the permission is already held, and only
     * otherwise asks for it.
     */
    private void requestForContactPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            uploadAllContacts();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQ_PERMISSIONS);
        }
    }

    private void showCheckDialog() {
        // Nothing is read or sent unless the user confirms; cancel just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.alle_kontakte_hochladen)
                .setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestForContactPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_PERMISSIONS:
                // One permission was requested, so the first result decides; on denial nothing
                // happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    uploadAllContacts();
                }
        }
    }
}
