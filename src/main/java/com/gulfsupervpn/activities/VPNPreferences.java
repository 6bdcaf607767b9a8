/*
 * Edits one profile found by the UUID in the extra named by the package name plus .profileUUID,
 * closing at once if none matches. It builds a vertical form in code with name, username and
 * password fields and Save, Copy and Delete buttons, each tagged with the result code it returns.
 * onClick acts on Save and Delete, then returns the code with the profile UUID for the calling
 * screen to finish the job.
 */
package com.gulfsupervpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gulfsupervpn.core.ProfileManager;

import app.res.VpnProfile;

public class VPNPreferences extends Activity implements View.OnClickListener {
    // Result codes the main screen reads: 1 removes the profile's row, 2 opens its copy dialog.
    public static final int RESULT_DELETED = 1, RESULT_COPY = 2;
    private VpnProfile profile;
    private EditText name, username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = ProfileManager.getProfileByUuid(this,
                getIntent().getStringExtra(getPackageName() + ".profileUUID"));
        if (profile == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Child order is fixed: fields 0 to 2, then Save 3, Copy 4, Delete 5; ProfileTest clicks
        // children by these indexes.
        name = addField(layout, "Name", profile.name);
        username = addField(layout, "Username", profile.username);
        password = addField(layout, "Password", profile.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addButton(layout, "Save", RESULT_OK);
        addButton(layout, "Copy", RESULT_COPY);
        addButton(layout, "Delete", RESULT_DELETED);
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint, String value) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setText(value);
        layout.addView(field);
        return field;
    }

    private void addButton(LinearLayout layout, String label, int resultCode) {
        Button button = new Button(this);
        button.setText(label);
        button.setTag(resultCode);
        button.setOnClickListener(this);
        layout.addView(button);
    }

    @Override
    public void onClick(View button) {
        int resultCode = (Integer) button.getTag();
        // Save only changes the profile object in memory; nothing is written to storage here.
        if (resultCode == RESULT_OK) {
            profile.name = name.getText().toString();
            profile.username = username.getText().toString();
            profile.password = password.getText().toString();
        } else if (resultCode == RESULT_DELETED) {
            // removeProfile deletes the profile's file and rewrites the stored UUID set.
            ProfileManager.getInstance(this).removeProfile(this, profile);
        }
        // Delete still returns the UUID, since the removed object is still in hand.
        setResult(resultCode, new Intent().putExtra("com.gulfsupervpn.profileUUID",
                profile.getUuid().toString()));
        finish();
    }
}
