/*
 * Shows the signed-in user's photos by putting a PhotosFragment in R.id.content, with drawer item
 * 6 marked as selected.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;

import kz.garravan.R;
import kz.garravan.ui.fragment.PhotosFragment;

/**
 * The signed-in user's photos (drawer index 6).
 */
public class PhotosActivity extends MainDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSelectedItem(6);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_photos);
        setupScreen();

        PhotosFragment fragment = new PhotosFragment();
        // The activity's intent extras become the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
