/*
 * Collects a server address or customer number and a phone number, checks them, and hands the
 * outcome back to the calling activity before closing. Blank fields or a phone that Utils rejects
 * raise a toast and keep the screen open. Otherwise the number is first tried as an IP, then
 * looked up through Utils.connectServer, and the result code tells the caller which path it took.
 */
package com.quavilor.tanda;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavilor.tanda.network.Utils;

/**
 * Registers the server: a server IP, or a customer number that the DDNS directory turns into the
 * server's IP, and the phone number. LoginActivity.onActivityResult reads the result: 1 for an IP,
 * 2 for a customer number the directory knows, 3 for one it does not.
 */
public class PopupActivity extends AppCompatActivity {
    EditText numberEdt, phoneEdt;
    /**
     * One Utils instance serves both the input checks and the directory lookup.
     */
    Utils util = new Utils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        numberEdt = findViewById(R.id.customerNumber);
        phoneEdt = findViewById(R.id.phoneNumber);
        Button confirm = findViewById(R.id.confirmBtn);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = numberEdt.getText().toString().trim();
                String phone = phoneEdt.getText().toString().trim();
                // The checks run on trimmed text, so a field holding only spaces counts as empty.
                if (number.equals("") || phone.equals("")) {
                    Toast.makeText(PopupActivity.this, R.string.customer_num_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The phone is checked before any lookup, so a bad phone never reaches
                // connectServer.
                if (!util.vaildPhone(phone)) {
                    Toast.makeText(PopupActivity.this, R.string.phone_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                // Both extras are set before the branch, so even result 3 carries the typed number
                // and phone.
                intent.putExtra("phone", phone);
                intent.putExtra("customerNumber", number);
                // A number that is already a valid IP is used as is, without a lookup.
                if (util.vaildIp(number)) {
                    intent.putExtra("ip", number);
                    setResult(1, intent);
                } else {
                    String ip = util.connectServer(number);
                    // The lookup reply is checked again, so any reply that is not an IP ends in
                    // result 3, with no "ip" extra.
                    if (util.vaildIp(ip)) {
                        intent.putExtra("ip", ip);
                        setResult(2, intent);
                    } else {
                        setResult(3, intent);
                    }
                }
                // Every branch that gets this far finishes the activity, which delivers whichever
                // result was set.
                finish();
            }
        });
    }
}
