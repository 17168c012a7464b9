/*
 * Shows a fixed screen whose to_list text opens ArticleListActivity on top of it, and whose back
 * icon leaves through onBackPressed. It loads no data and keeps no state between taps; each tap
 * starts ArticleListActivity with an Intent that carries no extras, so the list always opens on
 * its first tab and first page.
 */
package com.ralvanix.myapplication.activity.translate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;

public class MoneyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_translate_money);
        TextView tv = findViewById(R.id.to_list);
        tv.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MoneyActivity.this.getApplication(), ArticleListActivity.class);
                startActivity(it);
            }
        });
        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
