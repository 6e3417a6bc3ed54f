/*
 * Binds Contact objects to list rows showing an optional group header, a display name and a
 * selection checkbox. Tapping a row flips the contact's selection and moves counter up or down,
 * and manageVisibilityOfButton shows the upload button while counter is above zero.
 * updateCheckBoxes sets every contact at once and replaces counter with the caller's count, so the
 * caller must pass the number matching its choice.
 */
package de.belsarex.nlc21cm21.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.objects.Contact;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact> {
    // General
    private Context context = null;
    private List<Contact> data = null;
    /**
     * counter holds the selected count as tracked by taps and updateCheckBoxes; it is never
     * recomputed from the data.
     */
    private int layoutResourceId, counter;
    protected ContactHolder holder;
    private FloatingActionButton uploadButton;
    private boolean checkedAll;

    public ContactAdapter(Context context, int layoutResourceId, List<Contact> data, FloatingActionButton uploadButton) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.uploadButton = uploadButton;
        this.counter = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        holder = null;
        final Contact contact = data.get(position);

        if (row == null) {
            // The context must be an Activity, or this cast fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ContactHolder();
            holder.headerTitle = row.findViewById(R.id.contact_header_title_textview);
            holder.contactSelection = row.findViewById(R.id.contact_selection_checkbox);
            holder.contactTitle = row.findViewById(R.id.contact_title_textview);

            row.setTag(holder);
        } else {
            holder = (ContactHolder) row.getTag();
        }

        // A recycled row may carry another contact's header, so non-header rows hide and clear it.
        if (contact.isHeader()) {
            holder.headerTitle.setVisibility(View.VISIBLE);
            holder.headerTitle.setText(contact.getHeaderTitle());
        } else {
            holder.headerTitle.setVisibility(View.GONE);
            holder.headerTitle.setText("");
        }

        // Null names count as empty: lastname "B" and firstname "A" give "B, A", one part alone is
        // shown as is, and neither gives "Empty".
        String lastname = contact.getLastname();
        String firstname = contact.getFirstname();
        lastname = lastname == null ? "" : lastname;
        firstname = firstname == null ? "" : firstname;

        if (!lastname.equals("") && !firstname.equals("")) {
            holder.contactTitle.setText(lastname + ", " + firstname);
        } else if (!lastname.equals("")){
            holder.contactTitle.setText(lastname);
        } else if (!firstname.equals("")) {
            holder.contactTitle.setText(firstname);
        } else {
            holder.contactTitle.setText("Empty");
        }

        final ContactHolder finalHolder = holder;
        // Replaced on every bind, capturing this row's contact and holder so the tap updates the
        // right model and checkbox.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.toggleSelection();
                if (contact.isSelected()) {
                    finalHolder.contactSelection.setChecked(true);
                    counter++;
                    manageVisibilityOfButton();
                } else {
                    finalHolder.contactSelection.setChecked(false);
                    counter--;
                    manageVisibilityOfButton();
                }
            }
        });

        // Set from the model on each bind because a recycled row keeps the previous contact's
        // checkbox state.
        if (contact.isSelected()) {
            holder.contactSelection.setChecked(true);
        } else {
            holder.contactSelection.setChecked(false);
        }

        return row;
    }

    public void manageVisibilityOfButton () {
        if (counter > 0) {
            uploadButton.show();
        } else {
            uploadButton.hide();
        }
    }

    /**
     * Checkbox views show the new state only when getView runs again for each row; button
     * visibility follows all, not count.
     */
    public void updateCheckBoxes(boolean all, int count) {
        checkedAll = all;
        counter = count;
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setSelection(all);
        }
        if (checkedAll) {
            uploadButton.show();
        } else {
            uploadButton.hide();
        }
    }

    public boolean isAllChecked () { return checkedAll; }

    static class ContactHolder
    {
        TextView headerTitle;
        CheckBox contactSelection;
        TextView contactTitle;
    }
}
