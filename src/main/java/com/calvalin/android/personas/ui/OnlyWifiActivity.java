package com.calvalin.android.personas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvalin.android.personas.R;

/**
 * Tells the user that the app is set to Wi-Fi only while no Wi-Fi is connected.
 */
public class OnlyWifiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    /**
     * The message and the button that turns only-Wi-Fi off.
     */
    public static class PlaceholderFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_only_wifi, container, false);
            view.findViewById(R.id.only_wifi_disable_button).setOnClickListener(new OnlyWifiDisableClickListener(this));
            return view;
        }
    }
}
