/*
 * Shows the about screen: the layout's font is passed to Common, a fixed version string is shown,
 * the back row closes the screen and tapping the container opens a fixed web address in a browser.
 */
package com.raldezo.triptracker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldezo.triptracker.component.Common;

public class AboutUsActivity extends Activity {
    /**
     * Layout handles: the whole about layout, the back row, and the tappable container that opens
     * the web page.
     */
    LinearLayout oLLAboutUs, oLLBack, oLLContainer;
    Common oCommon;
    Intent oIntent;
    TextView oTVVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        oCommon = new Common(this);
        oLLAboutUs = findViewById(R.id.llAboutUs);
        oLLBack = findViewById(R.id.llBack);
        oLLContainer = findViewById(R.id.llContainer);

        oLLBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Common is handed the root layout so that it can reach every text inside it.
        oCommon.setFont(oLLAboutUs);

        //Set Version Number
        oTVVersion = findViewById(R.id.tvVersion);
        oTVVersion.setText("Version 1.0.18");

        oLLContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.company.example";
                // ACTION_VIEW with an http Uri lets the system pass the page to whichever
                // installed app handles web links.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

    }
}
