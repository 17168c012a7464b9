/*
 * Security menu that opens the password screen or the phone-verification screen, with a back
 * button; it keeps no state of its own.
 */
package com.ralvanix.myapplication.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvanix.myapplication.R;

public class SecurityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_security);

        setBackClickListener();

        RelativeLayout btn_password = findViewById(R.id.btn_password);
        RelativeLayout btn_verify = findViewById(R.id.btn_verify);

        btn_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row starts its screen with an explicit Intent, and this menu stays
                // underneath on the back stack.
                Intent it = new Intent(getApplication(), PasswordActivity.class );
                startActivity(it);
            }
        });

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getApplication(), VerifyActivity.class );
                startActivity(it);
            }
        });
    }

    /**
     * The back icon gives the same result as the system back key.
     */
    private void setBackClickListener(){
        ImageView item_back = findViewById(R.id.itemBack);
        item_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

}
