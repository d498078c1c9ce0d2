/*
 * Shows a two-option screen for whether others may tag the user, preselects the option from the
 * locally stored do-not-tag flag, and sends each change the user makes to the server. Only a
 * successful response writes the new flag into OfflineInfo and closes the screen. An error
 * response or a network failure puts the radio buttons back to the stored value. The
 * restoringChoice flag keeps that rollback from sending another request.
 */
package com.talvinex.photos.android.app.fragments.tag;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TagPermissionFragment extends Fragment {

    RadioButton yesButton, noButton;
    RadioGroup radioGroup;

    private Toolbar toolbarSettings;
    private TalvinexApiInterface apiService;
    private OfflineInfo offlineInfo;
    /**
     * True only while restoreSavedChoice checks a button itself, so the change listener ignores
     * those programmatic checks.
     */
    private boolean restoringChoice;

    public TagPermissionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_tag_permission, container, false);
        initialize(view);
        // initialize must run first, because action uses the toolbar and buttons it looks up.
        action(view);

        return view;
    }

    private void action(View view) {
        toolbarSettings.setNavigationIcon(R.drawable.custom_back);
        toolbarSettings.setTitle("Tag permission");
        toolbarSettings.setTitleTextColor(Color.WHITE);
        // The back arrow pops the fragment back stack, which assumes the hosting context is an
        // AppCompatActivity.
        toolbarSettings.setNavigationOnClickListener(v -> {

            ((AppCompatActivity) view.getContext()).getSupportFragmentManager().
                    popBackStack();

        });

        offlineInfo = new OfflineInfo(view.getContext());
        apiService = TalvinexApiClient.getClient(view.getContext()).create(TalvinexApiInterface.class);

        // The stored choice is checked before the listener is attached below, so opening the
        // screen sends no request.
        if (offlineInfo.getdoNotTagMe())
            noButton.setChecked(true);
        else
            yesButton.setChecked(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (restoringChoice)
                    return;

                // "yes" allows tagging, so the do-not-tag flag is the opposite
                if (i == R.id.yes) {

                    tagPermesionChange(view, false);

                } else {

                    tagPermesionChange(view, true);

                }

            }
        });

    }

    private void initialize(View view) {

        toolbarSettings = view.findViewById(R.id.toolbarSettings);
        yesButton = view.findViewById(R.id.yes);
        noButton = view.findViewById(R.id.no);
        radioGroup = view.findViewById(R.id.radio_gp);

    }

    private void tagPermesionChange(View view, boolean doNotTag) {

        // The call is asynchronous, so the radio already shows the new choice while it runs. The
        // callback then decides whether that choice is kept or rolled back.
        apiService.doNotTagMe(doNotTag).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (response.isSuccessful()) {

                    // The local flag changes only after the server accepts the change, so
                    // OfflineInfo still holds the value that restoreSavedChoice rolls back to.
                    offlineInfo.doNotTagMe(doNotTag);

                    ((AppCompatActivity) view.getContext()).getSupportFragmentManager().
                            popBackStack();

                    Toast.makeText(view.getContext(), "Changes have been saved successfully", Toast.LENGTH_LONG).show();

                } else {

                    restoreSavedChoice(view);

                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

                restoreSavedChoice(view);

            }
        });

    }

    private void restoreSavedChoice(View view) {
        // setChecked here fires onCheckedChanged. With the flag set, the listener returns early
        // instead of sending the old value back to the server.
        restoringChoice = true;
        if (offlineInfo.getdoNotTagMe())
            noButton.setChecked(true);
        else
            yesButton.setChecked(true);
        restoringChoice = false;
        Toast.makeText(view.getContext(), "Changes could not be saved", Toast.LENGTH_LONG).show();
    }
}
