/*
 * Shows the device's contacts in a checkable list and uploads only the chosen ones in encrypted
 * form. Once the READ_CONTACTS permission is held or granted, a background thread reads the
 * contacts through MyContactProvider and then has the UI thread build a ContactAdapter for them.
 * The upload button joins the selected contacts into a JSON array, encrypts it with AESCrypt and
 * starts an UploadAsyncTask for this fragment while a modal progress dialog stays up.
 * showUploadResult closes that dialog and shows the outcome.
 */
package de.belsarex.nlc21cm21.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.adapter.ContactAdapter;
import de.belsarex.nlc21cm21.objects.Contact;
import de.belsarex.nlc21cm21.objects.Group;
import de.belsarex.nlc21cm21.servercalls.UploadAsyncTask;
import de.belsarex.nlc21cm21.utils.AESCrypt;
import de.belsarex.nlc21cm21.utils.MyContactProvider;
import de.belsarex.nlc21cm21.utils.NetworkUtils;

import java.security.GeneralSecurityException;
import java.util.List;

public class ContactFragment extends Fragment {
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQ_PERMISSIONS = 1;

    /**
     * Stays null until displayAllContacts has run, which onClickAll checks for.
     */
    protected ContactAdapter adapter;

    private ListView contactListView = null;

    private CheckBox checkAllBox;

    private FloatingActionButton uploadButton;

    private String groupId = null;

    private List<Group> groups = null;

    private List<Contact> contacts = null;

    private MyContactProvider contactProvider;

    private Context context;

    /**
     * Created in onCreateView but started only once the permission is confirmed, either at once or
     * from onRequestPermissionsResult.
     */
    private Thread loadContactsThread;

    private NetworkUtils networkUtils;

    private ProgressDialog mDialog;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_blank, container, false);
        context = getContext();
        networkUtils = new NetworkUtils(getContext());
        initView();
        loadContactsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so reading contacts does not block the UI; the list is
                // kept in the field that getJSONFromContacts later walks.
                contactProvider = new MyContactProvider(context);
                contacts = contactProvider.getContacts();
                displayAllContacts();
            }
        });
        // Without the permission nothing loads here; loading waits for the user's answer in
        // onRequestPermissionsResult.
        if (haveContactPermission()) {
            showDialog(true, getString(R.string.ladekontakte));
            loadContactsThread.start();
        } else {
            requestForContactPermission();
        }

        return view;
    }

    private void initView() {
        mDialog = new ProgressDialog(getContext());
        uploadButton = view.findViewById(R.id.uploadButton);
        // Starts hidden; the same button is later passed into ContactAdapter.
        uploadButton.hide();
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelectedContacts();
            }
        });
        contactListView = view.findViewById(R.id.listViewContacts);
        checkAllBox = view.findViewById(R.id.checkall);
        // Any change to the select-all box, by the user or by code, goes to onClickAll.
        checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onClickAll();
            }
        });
    }

    private void showDialog(boolean show, String text) {
        if (show) {
            mDialog.setMessage(text);
            mDialog.setCancelable(false);
            mDialog.show();
        } else {
            mDialog.dismiss();
        }
    }

    private void displayAllContacts() {
        // Called from the loader thread; views may only be touched on the main thread, so building
        // the adapter and closing the progress dialog are posted there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new ContactAdapter(getContext(), R.layout.selection_list_item,
                        contacts, uploadButton);
                contactListView.setAdapter(adapter);
                showDialog(false, "");
            }
        });
    }

    /**
     * Toggles all rows together: if the adapter reports every row checked it clears them with a
     * count of 0, otherwise it checks them all. For example, with 5 rows of which 3 are checked,
     * updateCheckBoxes(true, 5) is called.
     */
    public void onClickAll() {
        // No contact list has been displayed yet
        if (adapter == null) {
            return;
        }
        if (adapter.isAllChecked()) {
            adapter.updateCheckBoxes(false, 0);
        } else {
            adapter.updateCheckBoxes(true, adapter.getCount());
        }
        adapter.notifyDataSetChanged();
    }

    private void sendSelectedContacts() {
        String json = getJSONFromContacts();

        String encrypted;
        try {
            // The progress dialog is shown only after encryption succeeds; on a
            // GeneralSecurityException the stack trace is printed and no upload starts.
            encrypted = AESCrypt.encrypt("AES_KEY_PLACEHOLDER", json);
            showDialog(true, getString(R.string.sende_kontakte));
            new UploadAsyncTask(this, encrypted).execute();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON array from the selected contacts only, joining each one's JSON with commas in
     * list order and wrapping the result in brackets; selected contacts A and B give "[A,B]".
     */
    private String getJSONFromContacts() {
        String json = null;
        for (Contact contact : contacts) {
            if (contact.isSelected()) {
                if (json == null) {
                    json = contact.getJSON();
                } else {
                    json = json + "," + contact.getJSON();
                }
            }
        }
        json = "[" + json + "]";

        return json;
    }

    /**
     * Closes the progress dialog, then shows the result text in a dialog whose OK button does
     * nothing beyond closing it.
     */
    public void showUploadResult(String result, boolean success) {
        showDialog(false, "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.respones_layout, null);
        builder.setView(v);
        ImageView imageView = v.findViewById(R.id.response_icon);
        TextView textView = v.findViewById(R.id.response_text);

        // On failure the layout's icon is replaced with the failure drawable; on success it stays
        // as inflated.
        if (!success) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.import_fail));
        }
        textView.setText(result);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean haveContactPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestForContactPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQ_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_PERMISSIONS:
                // Only one permission is requested, so only the first result is checked; a denial
                // leaves the list without an adapter.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDialog(true, getString(R.string.ladekontakte));
                    loadContactsThread.start();
                }
        }
    }
}
