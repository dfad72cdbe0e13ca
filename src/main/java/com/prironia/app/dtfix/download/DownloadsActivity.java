/*
 * Hosts the downloads screen: a toolbar with an up button and a two-page ViewPager2 whose pages
 * are video and audio DownloadsFragment lists. TabLayoutMediator labels the tabs. Both the tab
 * labels and createFragment branch on position 0 versus any other position, so they must change
 * together if pages are added or reordered.
 */
package com.prironia.app.dtfix.download;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.prironia.app.dtfix.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class DownloadsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_downloads_gallery);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mis Descargas");

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager2 viewPager = findViewById(R.id.viewPager);

        // Configurar Adapter
        DownloadsPagerAdapter pagerAdapter = new DownloadsPagerAdapter(this);
        // The adapter must be set before the mediator below is attached, because attach throws
        // when the pager has no adapter.
        viewPager.setAdapter(pagerAdapter);

        // Conectar Tabs con ViewPager
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Position 0 is videos and every other position is music, matching createFragment.
            if (position == 0) {
                tab.setText(getString(R.string.tab_videos));
            } else {
                tab.setText(getString(R.string.tab_music));
            }
        }).attach();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // --- Adaptador del ViewPager ---
    private static class DownloadsPagerAdapter extends FragmentStateAdapter {
        public DownloadsPagerAdapter(@NonNull AppCompatActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                // These strings equal the fragment's TYPE_VIDEO and TYPE_AUDIO constants, which it
                // compares with equals when querying.
                return DownloadsFragment.newInstance("video");
            } else {
                return DownloadsFragment.newInstance("audio");
            }
        }

        @Override
        public int getItemCount() {
            // The fixed count of 2 must match the two branches in createFragment and the tab
            // labels.
            return 2;
        }
    }
}
