/*
 * Drives the login screen. onCreate restores the saved ID, password and checkbox state from the
 * "autoLogin" preferences and resolves the server address, refreshing it through
 * Utils.connectServer in DDNS mode, and it keeps input disabled until a customer number and an
 * address exist. PopupActivity is opened from the bottom bar with request code 1, and
 * onActivityResult saves the address and phone it returns and copies them into MyApplication.
 * loginStep builds a request with JsonGenerator and sends it through Utils.sendToServer to the
 * address held in MyApplication; on result code "0" it fills MyApplication with the members,
 * session and company data, saves the checkbox choices and opens MainActivity. onStop and onResume
 * re-read the preferences so the fields match what was last saved, and onResume logs in again when
 * MyApplication's retry flag and saved auto-login are both set.
 */
package com.quavilor.tanda;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.tanda.network.JsonGenerator;
import com.quavilor.tanda.network.TestSocket;
import com.quavilor.tanda.network.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Tag used by every Log call here and by the Crashlytics debug logs.
     */
    final String TAG = "#####";
    Button loginBtn;
    /**
     * Set from PopupActivity results and from onResume; the login request reads MyApplication's
     * copies, not these.
     */
    String ip, phone;

    AutoCompleteTextView autoText;
    EditText idEdt, pwEdt;
    MyApplication myApp;
    Button checkId;
    Button checkLogin;
    ConstraintLayout view;
    /**
     * Its height is added to the keyboard height in the layout listener to decide whether the page
     * must move up.
     */
    private ConstraintLayout viewHeight;

    /**
     * Re-created from auto before most batches of writes, and every write is committed with apply,
     * which saves asynchronously.
     */
    SharedPreferences.Editor editor;
    SharedPreferences auto;

    /**
     * Read with a default of false, so after onCreate they are never null even though they are
     * boxed.
     */
    Boolean autoId;
    Boolean autoLogin;

    private ImageView idPic;
    private ImageView pwdPic;

    private ConstraintLayout saveId;
    private ConstraintLayout saveLogin;

    int heightDiff = 0;
    /**
     * Mirror the two checkbox images; the values saved after a successful login come from these,
     * not from autoId/autoLogin.
     */
    boolean statusId = false;
    boolean statusLogin = false;

    String loginId;
    String loginPwd;

    Utils util;
    JsonGenerator jsonGen;
    TestSocket sc1, sc2, sc3;
    String phoneNum;
    String serverIp;
    View dash1, dash2;
    /**
     * Both are parsed from the same reply text: test supplies the response status and memberReply
     * supplies the member list.
     */
    JSONObject test, memberReply;
    /**
     * Default "0" means no customer is registered; onActivityResult stores "IP" or "DDNS", which
     * selects the branch onCreate takes to resolve the address.
     */
    private String customerPass;
    private String customerNumber;

    /**
     * Shared by the bottom bar and the login button, so an accepted tap on either one blocks both
     * for one second.
     */
    private long mLastClickTime;
    ConstraintLayout bottom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        loginBtn = findViewById(R.id.button);
        idEdt = findViewById(R.id.editText);
        pwEdt = findViewById(R.id.editText2);
        checkId = findViewById(R.id.button4);
        checkLogin = findViewById(R.id.button5);
        autoText = findViewById(R.id.autotext);
        TextView version = findViewById(R.id.textView59);
        idPic = findViewById(R.id.imageView15);
        pwdPic = findViewById(R.id.imageView16);

        dash1 = findViewById(R.id.dash1);
        dash2 = findViewById(R.id.dash2);

        this.bottom = findViewById(R.id.bottomLayout);

        view = findViewById(R.id.loginPage);
        viewHeight = findViewById(R.id.heightCalc);
        myApp = (MyApplication) getApplicationContext();

        // Asks the keyboard to start the ID field in English input; private IME options are hints
        // that a keyboard may ignore.
        idEdt.setPrivateImeOptions("defaultInputmode=english; ");

        // Shift the login page up when the soft keyboard would cover it
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                // This local is the root view height and hides the field of the same name.
                int heightDiff = view.getRootView().getHeight();
                int dpHeight = view.getHeight();
                int textHeight = viewHeight.getHeight();
                // Pixels of the root view below the visible frame, which is the space the keyboard
                // takes.
                int pxheight = heightDiff - r.bottom;


                // The 15% threshold keeps small insets from counting as a keyboard. Example: root
                // 2000, visible bottom 1200 gives pxheight 800 > 300; with a page of 1800 and
                // heightCalc of 1200, 1800 < 2000, so the top margin becomes 1800-800-1200 = -200
                // and the bottom margin +200, moving the page up 200px.
                if ((pxheight > heightDiff * 0.15) && dpHeight < pxheight + textHeight) {


                    ConstraintLayout.LayoutParams frameLayout = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    // setLayoutParams triggers another layout pass and calls this listener again,
                    // so the margin is rewritten only when it differs.
                    if (frameLayout.topMargin != dpHeight - pxheight - textHeight) {
                        frameLayout.setMargins(0, dpHeight - pxheight - textHeight, 0, -(dpHeight - pxheight - textHeight));
                        view.setLayoutParams(frameLayout);
                    }


                } else {

                    ConstraintLayout.LayoutParams frameLayout = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    // With the keyboard hidden or the page already fitting, the margins go back to
                    // zero.
                    if (frameLayout.topMargin != 0) {
                        frameLayout.setMargins(0, 0, 0, 0);
                        view.setLayoutParams(frameLayout);
                    }

                }


            }
        });

        ConstraintLayout loginPage = this.findViewById(R.id.loginPage);
        ConstraintSet set = new ConstraintSet();
        set.setMargin(loginPage.getId(), ConstraintSet.START, -1200);
        set.setMargin(loginPage.getId(), ConstraintSet.END, +1200);
        set.applyTo(loginPage);
        // Must be set before the Toasts below that use mCtx as their context.
        mCtx = this;
        // Crashlytics is started here, before any Crashlytics.log call later in onCreate.
        Fabric.with(this, new Crashlytics());
        idPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon01_default));
        pwdPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon02_default));
        //firebase
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("#####", "onCreate: token : " + token);
        util = new Utils();
        jsonGen = new JsonGenerator();
        // A missing token is stored as an empty string, so loginStep's request never receives null
        // from getToken.
        if (token == null) {
            myApp.setToken("");
        } else {
            myApp.setToken(token);
        }
        //configure the listener

        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted tap are ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(LoginActivity.this, PopupActivity.class);
                // Request code 1 is the only code onActivityResult handles.
                LoginActivity.this.startActivityForResult(intent, 1);
            }
        });
        version.setText("App Ver: 1.0.1");

        // All login state lives in this one private file under the keys inputId, inputPwd, autoId,
        // autoLogin, serverIp, phoneNum, customerPass and customerNumber.
        auto = getSharedPreferences("autoLogin", Activity.MODE_PRIVATE);
        editor = auto.edit();
        loginId = auto.getString("inputId", null);
        loginPwd = auto.getString("inputPwd", null);
        autoId = auto.getBoolean("autoId", false);
        autoLogin = auto.getBoolean("autoLogin", false);
        serverIp = auto.getString("serverIp", null);
        phoneNum = auto.getString("phoneNum", null);
        // Either value may be null here when nothing has been saved yet.
        myApp.setIp(serverIp);
        myApp.setPhone(phoneNum);
        customerPass = auto.getString("customerPass", "0");
        customerNumber = auto.getString("customerNumber", null);

        // autoId fills only the ID; autoLogin, checked second, fills both fields. Each ticks its
        // own checkbox.
        if (autoId) {
            idEdt.setText(loginId);
            statusId = true;
            checkId.setBackgroundResource(R.drawable.checkbox_hit);
        }
        if (autoLogin) {

            idEdt.setText(loginId);
            pwEdt.setText(loginPwd);
            statusLogin = true;
            checkLogin.setBackgroundResource(R.drawable.checkbox_hit);
        } else {
            statusLogin = false;
            checkLogin.setBackgroundResource(R.drawable.checkbox_default);
        }

        // A toggle changes only the in-memory flag and the image; preferences change only after a
        // successful login.
        checkId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (statusId) {
                    statusId = false;
                    checkId.setBackgroundResource(R.drawable.checkbox_default);
                } else {
                    statusId = true;
                    checkId.setBackgroundResource(R.drawable.checkbox_hit);
                }
            }
        });
        checkLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (statusLogin) {
                    statusLogin = false;
                    checkLogin.setBackgroundResource(R.drawable.checkbox_default);
                } else {
                    statusLogin = true;
                    checkLogin.setBackgroundResource(R.drawable.checkbox_hit);
                }

            }
        });
        saveId = findViewById(R.id.saveId);
        saveId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick lets the whole row act as the checkbox, so the flag and image stay
                // in one place.
                checkId.performClick();
            }
        });
        saveLogin = findViewById(R.id.saveLogin);
        saveLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLogin.performClick();
            }
        });

        // With no registered customer, the dialog's OK button only dismisses it, and disableInput
        // shows the bottom bar that opens registration.
        if (customerPass.equalsIgnoreCase("0") || customerNumber == null) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.customer_num_change);
            dialog.setMessage("고객번호가 등록되지 않았습니다. \n\n하단 '고객번호 등록' 버튼을 눌러 고객번호를 등록해 주세요.");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialog.show();
            disableInput();
        } else {
            // DDNS mode looks up the current address from the customer number. A changed, valid
            // address is saved and copied into MyApplication; an invalid one only shows a toast
            // and is logged, so the old address stays.
            if (customerPass.equalsIgnoreCase("DDNS")) {
                String nowNumber = util.connectServer(customerNumber);
                // equalsIgnoreCase(null) returns false, so when no address is saved, the looked-up
                // address goes on to the validity check.
                if (nowNumber.equalsIgnoreCase(serverIp)) {

                } else {
                    if (util.vaildIp(nowNumber)) {
                        editor.putString("serverIp", nowNumber);
                        editor.apply();
                        myApp.setIp(nowNumber);
                        myApp.setPhone(phoneNum);
                    } else {
                        Toast.makeText(mCtx, R.string.ddns_error, Toast.LENGTH_SHORT).show();
                        Crashlytics.log("LoginActivity 174줄 nowNumber : " + nowNumber);
                    }
                }
            } else if (customerPass.equalsIgnoreCase("IP")) {
                if (serverIp != null) {
                    ip = serverIp;
                    myApp.setIp(serverIp);
                    Log.d(TAG, "onCreate1: getIP: " + myApp.getIp());
                    enableInput();
                } else if (serverIp == null) {
                    disableInput();
                }
                if (phoneNum != null) {
                    myApp.setPhone(phoneNum);
                    Log.d(TAG, "onCreate: my Phone : " + phoneNum);
                } else {
                    disableInput();
                }
            }
        }
        // Auto-login goes out after the DDNS refresh above, to the server's current address.
        if (autoLogin) {
            // loginStep reads the fields filled above, so this call must stay after the
            // autoId/autoLogin block.
            loginStep();
        }

        idEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus switches the field's underline colour and icon between the active and
                // default looks.
                if (b) {


                    dash1.setBackgroundColor(getResources().getColor(R.color.dashBlack));
                    idPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon01_hit));
                } else {
                    dash1.setBackgroundColor(getResources().getColor(R.color.login_box_hint));
                    idPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon01_default));
                }
            }
        });
        pwEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    dash2.setBackgroundColor(getResources().getColor(R.color.dashBlack));
                    pwdPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon02_hit));
                } else {
                    dash2.setBackgroundColor(getResources().getColor(R.color.login_box_hint));
                    pwdPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon02_default));
                }
            }
        });

        pwEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Done on the keyboard logs in without the one-second tap guard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginStep();
                    return true;
                }
                return false;
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // Shares mLastClickTime with the bottom bar.
                mLastClickTime = SystemClock.elapsedRealtime();
                loginStep();
            }
        });

        // The Splash screen opens on top only while MyApplication's first-time flag is set;
        // clearing the flag here stops it from opening again when this activity is recreated.
        if (myApp.getFirstTime()) {
            startActivity(new Intent(LoginActivity.this, Splash.class));
            myApp.setFirstTime(false);
        }

    }

    /**
     * Result 1 is IP registration and result 2 is DDNS registration; result 3 only shows an error
     * toast. Any other result, including a cancel, is ignored. The two success branches store the
     * same keys and differ only in customerPass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 1) {
                enableInput();
                Log.d(TAG, "onActivityResult: IP 정상적인 값의 리턴 ##############################");
                // Results 1 and 2 need the Intent to carry extras; Intent.getExtras returns null
                // when it has none.
                ip = data.getExtras().getString("ip");
                phone = data.getExtras().getString("phone");

                customerNumber = data.getExtras().getString("customerNumber");

                Toast.makeText(LoginActivity.mCtx, R.string.serverip_insert, Toast.LENGTH_LONG).show();
                myApp.setIp(ip);
                myApp.setPhone(phone);
                editor = auto.edit();
                editor.putString("serverIp", ip);
                editor.putString("phoneNum", phone);
                editor.putString("customerPass", "IP");
                editor.putString("customerNumber", customerNumber);
                editor.apply();

                Log.d(TAG, "onActivityResult: ip : " + ip);
                Log.d(TAG, "onActivityResult: phone : " + phone);
                // Later crash reports are tagged with the address and phone set here.
                Crashlytics.setUserName(ip);
                Crashlytics.setUserIdentifier(phone);
            } else if (resultCode == 2) {
                enableInput();
                Log.d(TAG, "onActivityResult: DDNS 정상적인 값의 리턴 ##############################");
                ip = data.getExtras().getString("ip");
                phone = data.getExtras().getString("phone");

                customerNumber = data.getExtras().getString("customerNumber");

                Toast.makeText(LoginActivity.mCtx, R.string.customer_num_insert, Toast.LENGTH_LONG).show();
                myApp.setIp(ip);
                myApp.setPhone(phone);
                editor = auto.edit();
                editor.putString("serverIp", ip);
                editor.putString("phoneNum", phone);
                editor.putString("customerPass", "DDNS");
                editor.putString("customerNumber", customerNumber);
                editor.apply();

                Log.d(TAG, "onActivityResult: ip : " + ip);
                Log.d(TAG, "onActivityResult: phone : " + phone);
                Crashlytics.setUserName(ip);
                Crashlytics.setUserIdentifier(phone);
            } else if (resultCode == 3) {
                Toast.makeText(LoginActivity.mCtx, R.string.ddns_error2, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Works in this order: check the input, check the network, choose the credentials, send
     * request type "1", parse the reply, then either store the session and open MainActivity or
     * report the result code. Failures end in a toast or a caught exception, never a thrown one.
     */
    public void loginStep() {
        // An empty ID field stops the login at once with a toast.
        if (idEdt.getText().toString().equals("")) {

            Toast.makeText(myApp, R.string.insert_id, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty password is allowed only while the retry flag is set; the password then comes
        // from MyApplication.
        if (pwEdt.getText().toString().equals("") && !myApp.getRetry()) {

            Toast.makeText(myApp, R.string.insert_pw, Toast.LENGTH_SHORT).show();
            return;
        }

        // b is only logged; the check below asks for the network again.
        boolean b = getNetWorkInfo();
        Log.d(TAG, "loginStep: ############# 네트워크 상태 : " + (b ? "연결" : "취소"));
        auto = getSharedPreferences("autoLogin", Activity.MODE_PRIVATE);
        Log.d(TAG, "onCreate: asdgsdf ##### : " + auto.getString("customerPass", ""));
        // getNetWorkInfo is true whenever any active network exists, whether or not it is
        // connected.
        if (!getNetWorkInfo()) {
            Toast.makeText(LoginActivity.mCtx, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        editor = auto.edit();
        // The password is taken from the field first, then from MyApplication (on retry, or when
        // the field is empty), and last from the saved inputPwd.
        String temp_pw = "";
        String temp_id = idEdt.getText().toString();
        if (temp_id.equals("")) {
            temp_id = myApp.getId();
            if (temp_id.equals("")) {
                temp_id = auto.getString("inputId", "");
            }
        }
        if (pwEdt != null && !pwEdt.getText().toString().equals("")) {
            temp_pw = pwEdt.getText().toString();
            Log.d(TAG, "loginStep: temp_pw 2@@@@@");
        } else if (myApp.getRetry()) {
            Log.d(TAG, "loginStep: Retry? : " + myApp.getRetry());
            temp_pw = myApp.getPw();
        }
        if (temp_pw.equals("")) {
            temp_pw = myApp.getPw();
            Log.d(TAG, "loginStep: temp_pw 2");
            if (temp_pw.equals("")) {
                temp_pw = auto.getString("inputPwd", "");
                Log.d(TAG, "loginStep: temp_pw 3");
            }
        }
        Log.d(TAG, "loginStep: temp_pw ???? @@@@@");

        // The same request type "1" goes to the generator and to sendToServer; the token and phone
        // come from MyApplication.
        JSONObject loginJson = jsonGen.generate("1", temp_id, temp_pw, myApp.getToken(), myApp.getPhone());
        String receive = util.sendToServer("1", loginJson.toString(), myApp.getIp());
        Crashlytics.log(Log.DEBUG, TAG, "receive length : " + receive.length());
        // sendToServer reports failure with the strings "timeout" and "network_error", and both
        // show the same toast; any other string is parsed as the reply.
        if (receive.equals("timeout")) {
            Toast.makeText(LoginActivity.mCtx, R.string.pc_network_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (receive.equals("network_error")) {
            Toast.makeText(LoginActivity.mCtx, R.string.pc_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // If this first parse fails, the method returns with a toast before the second parse
            // below runs.
            memberReply = new JSONObject(util.parseJson(receive));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.mCtx, "사용자 목록을 받아오지 못했습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        LinkedHashMap<String, String> mLinkedHashMap = new LinkedHashMap<String, String>();
        try {
            test = new JSONObject(util.parseJson(receive));

            JSONObject code = test.getJSONObject("response");

            // A reply with no "version" in its response counts as incompatible; the throw sends it
            // to the generic catch, which reports it as a non-fatal exception.
            if (!code.has("version")) {
                Toast.makeText(this, "USB인증이 되지 않았습니다.", Toast.LENGTH_SHORT).show();
                throw new Exception("버전정보 없어서 호환불가능 버전");
            }

            // compareTo returning 0 means the code string equals "0".
            if (code.getString("result_code").compareTo("0") == 0) {

                // Example: a detail of [{"id":"7","name":"A"}] gives the map 7 -> A. LinkedHashMap
                // keeps the server's order, and a repeated id keeps its first position but takes
                // the last name.
                JSONArray members = memberReply.getJSONObject("response").getJSONArray("detail");
                for (int i = 0; i < members.length(); i++) {
                    mLinkedHashMap.put(members.getJSONObject(i).getString("id"), members.getJSONObject(i).getString("name"));
                }
                myApp.setPeopleDb(mLinkedHashMap);

                myApp.setSession(code.getString("session"));
                myApp.setCompanyName(code.getString("name"));
                // detail_count must be a decimal integer string. Otherwise NumberFormatException
                // reaches the generic catch, after the members and session are already stored in
                // MyApplication.
                myApp.setMemberCount(Integer.parseInt(code.getString("detail_count")));

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                // The Save ID choice is saved only here, after a successful login.
                if (statusId) {
                    myApp.setId(idEdt.getText().toString());
                    editor.putString("inputId", idEdt.getText().toString());
                    editor.putBoolean("autoId", true);
                    editor.apply();
                } else {
                    editor.putBoolean("autoId", false);
                    editor.apply();
                }
                // Auto-login saves the ID and the password field's text and sets the flag;
                // unchecking it clears only the flag and leaves the saved strings in place.
                if (statusLogin) {
                    if (myApp.getRetry()) {
                        myApp.setPw(pwEdt.getText().toString());
                        editor.putString("inputId", idEdt.getText().toString());
                        editor.putString("inputPwd", myApp.getPw());
                        editor.putBoolean("autoLogin", true);
                        editor.apply();
                    } else {
                        myApp.setPw(pwEdt.getText().toString());
                        editor.putString("inputId", idEdt.getText().toString());
                        editor.putString("inputPwd", pwEdt.getText().toString());
                        editor.putBoolean("autoLogin", true);
                        editor.apply();
                    }
                } else {
                    editor.putBoolean("autoLogin", false);
                    editor.apply();
                }
                // The retry flag is cleared on success so that onResume does not start another
                // automatic login.
                myApp.setRetry(false);

                startActivity(intent);
            } else {
                // Codes 4, 3, 1 and 5 show a toast and log the code with the customer number, and
                // 3, 1 and 5 also clear the password field. Codes 6 and 7 show only a toast. Each
                // case throws so the generic catch reports it as a non-fatal exception; unlisted
                // codes show nothing.
                if (code.getString("result_code").compareTo("4") == 0) {
                    Toast.makeText(this, R.string.unknown_device, Toast.LENGTH_SHORT).show();
                    Crashlytics.log(Log.DEBUG, TAG, "result_code : " + code.getString("result_code") + "   | DDNS : " + customerNumber);
                    throw new Exception("미인증 단말기 non fatal crash mode");
                } else if (code.getString("result_code").compareTo("3") == 0) {
                    pwEdt.setText("");
                    Toast.makeText(this, R.string.default_pw, Toast.LENGTH_SHORT).show();
                    Crashlytics.log(Log.DEBUG, TAG, "result_code : " + code.getString("result_code") + "   | DDNS : " + customerNumber);
                    throw new Exception("기본 패스워드 non fatal crash mode");
                } else if (code.getString("result_code").compareTo("1") == 0) {
                    pwEdt.setText("");
                    Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                    Crashlytics.log(Log.DEBUG, TAG, "result_code : " + code.getString("result_code") + "   | DDNS : " + customerNumber);
                    throw new Exception("로그인 실패 non fatal crash mode");
                } else if (code.getString("result_code").compareTo("5") == 0) {
                    pwEdt.setText("");
                    Toast.makeText(this, R.string.too_many_member, Toast.LENGTH_SHORT).show();
                    Crashlytics.log(Log.DEBUG, TAG, "result_code : " + code.getString("result_code") + "   | DDNS : " + customerNumber);
                    throw new Exception("100명 이상 사업장 non fatal crash mode");
                } else if (code.getString("result_code").compareTo("6") == 0) {
                    Toast.makeText(this, "USB인증이 되지 않았습니다.", Toast.LENGTH_SHORT).show();
                    throw new Exception("6번 USB 에러코드로 인한 호환불가능 버전");

                } else if (code.getString("result_code").compareTo("7") == 0) {
                    Toast.makeText(this, "호환불가능한 근태S/W입니다.", Toast.LENGTH_SHORT).show();
                    throw new Exception("7번 버전 에러코드로 인한 호환불가능 버전");
                }
            }

        } catch (JSONException e) {
            // Missing keys such as response, result_code or session end here, logged with the
            // current address and phone.
            Crashlytics.log(Log.DEBUG, TAG, "IP : " + myApp.getIp() + "     Phone : " + myApp.getPhone());
            Crashlytics.logException(e);

        } catch (NullPointerException e) {
            Log.d(TAG, "loginStep: receive length :" + receive.length());
            Crashlytics.log(Log.DEBUG, TAG, "IP : " + myApp.getIp() + "     Phone : " + myApp.getPhone());
            Crashlytics.logException(e);
        } catch (Exception e) {
            // Also catches the exceptions thrown on purpose above, so each failure code becomes a
            // logged non-fatal report.
            Crashlytics.log(Log.DEBUG, TAG, "IP : " + myApp.getIp() + "     Phone : " + myApp.getPhone() + "     receive length : " + receive.length());
            Crashlytics.logException(e);

        }

    }

    @Override
    protected void onStop() {
        // Clears the password field on leaving the screen. Unless auto-login is saved, it unticks
        // auto-login and resets the ID to the saved state, so returning shows only what was saved.
        super.onStop();
        Log.d(TAG, "onStop: ###### on Stop");
        pwEdt.setText("");
        loginId = auto.getString("inputId", null);
        loginPwd = auto.getString("inputPwd", null);
        autoId = auto.getBoolean("autoId", false);
        autoLogin = auto.getBoolean("autoLogin", false);
        Log.d(TAG, "onStop: asdgsdf ##### : " + auto.getString("customerPass", "") + " autoLogin : " + autoLogin);
        if (!autoLogin) {
            statusLogin = false;
            checkLogin.setBackgroundResource(R.drawable.checkbox_default);

            if (autoId) {
                idEdt.setText(loginId);
                statusId = true;
            } else {
                idEdt.setText("");
                statusId = false;
            }
        }
    }

    /**
     * Only logs; it adds nothing to the resume steps.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "onPostResume: ############");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the preferences because loginStep or PopupActivity may have changed them while
        // this screen was hidden.
        auto = getSharedPreferences("autoLogin", Activity.MODE_PRIVATE);

        loginId = auto.getString("inputId", null);
        loginPwd = auto.getString("inputPwd", null);
        // The saved password, possibly null, becomes MyApplication's password, which loginStep
        // falls back to.
        myApp.setPw(loginPwd);
        autoId = auto.getBoolean("autoId", false);
        autoLogin = auto.getBoolean("autoLogin", false);
        // A default of "" rather than null lets the equals check below run without a null test.
        ip = auto.getString("serverIp", "");

        Log.d(TAG, "onResume: asdgsdf ##### : " + auto.getString("customerPass", "") + " autoLogin : " + autoLogin + "   getRetry : " + myApp.getRetry());
        try {
            pwEdt.setText(loginPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A retry request set in MyApplication logs in again only when a password exists and
        // auto-login is saved; every other case clears the retry flag.
        if (myApp.getRetry() && myApp.getPw() != null && autoLogin) {
            loginStep();
        } else {
            myApp.setRetry(false);
            // With no saved address, both fields are cleared and input is disabled until a
            // customer is registered.
            if (ip.equals("")) {
                Log.d(TAG, "onResume: ip가없으면 초기화");
                idEdt.setText("");
                pwEdt.setText("");
                disableInput();
            }
            Log.d(TAG, "onResume:  autoLogin : " + autoLogin + " || autoId : " + autoId);
            // Without saved auto-login the password field and its checkbox are reset; the ID field
            // then follows the saved autoId choice.
            if (autoLogin != true) {
                pwEdt.setText("");
                statusLogin = false;
                checkLogin.setBackgroundResource(R.drawable.checkbox_default);
            }
            if (autoId != true) {
                idEdt.setText("");
            } else {
                idEdt.setText(loginId);
            }

            Log.d(TAG, "onResume: ###############");
        }

    }

    /**
     * Only adds a log line after the normal finish.
     */
    @Override
    public void finish() {
        super.finish();
        Log.d(TAG, "finish: ################");
    }

    private BroadcastReceiver mReceiver = null;
    private final String BROADCAST_MESSAGE = "com.quavilor.tanda.resetCustomer";

    /**
     * Greys out and disables every login control and shows the bottom bar that leads to customer
     * registration; enableInput undoes this and hides the bar.
     */
    public void disableInput() {

        idEdt.setEnabled(false);
        pwEdt.setEnabled(false);
        checkId.setEnabled(false);
        checkLogin.setEnabled(false);
        loginBtn.setEnabled(false);
        saveId.setEnabled(false);
        saveLogin.setEnabled(false);
        saveId.setAlpha(0.5f);
        saveLogin.setAlpha(0.5f);
        idPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon01_disabled));
        pwdPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon02_disabled));
        idEdt.setHintTextColor(getResources().getColor(R.color.login_box_hint_disable));
        pwEdt.setHintTextColor(getResources().getColor(R.color.login_box_hint_disable));
        checkId.setHintTextColor(getResources().getColor(R.color.login_box_hint_disable));
        checkLogin.setHintTextColor(getResources().getColor(R.color.login_box_hint_disable));
        loginBtn.setTextColor(getResources().getColor(R.color.login_btn_text_disable));
        // Moves focus to autoText so neither input field keeps it.
        autoText.requestFocus();
        checkId.setTextColor(getResources().getColor(R.color.login_check_disable));
        checkLogin.setTextColor(getResources().getColor(R.color.login_check_disable));
        dash1.setBackgroundColor(getResources().getColor(R.color.login_box_hint_disable));
        dash2.setBackgroundColor(getResources().getColor(R.color.login_box_hint_disable));
        bottom.setVisibility(View.VISIBLE);
    }

    public void enableInput() {

        idEdt.setEnabled(true);
        pwEdt.setEnabled(true);
        checkId.setEnabled(true);
        checkLogin.setEnabled(true);
        loginBtn.setEnabled(true);
        saveId.setEnabled(true);
        saveLogin.setEnabled(true);
        saveId.setAlpha(1f);
        saveLogin.setAlpha(1f);
        idPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon01_default));
        pwdPic.setImageDrawable(getResources().getDrawable(R.drawable.login_icon02_default));
        idEdt.setHintTextColor(getResources().getColor(R.color.login_box_hint));
        pwEdt.setHintTextColor(getResources().getColor(R.color.login_box_hint));
        loginBtn.setTextColor(getResources().getColor(R.color.login_btn_text));
        autoText.requestFocus();
        checkId.setTextColor(getResources().getColor(R.color.colorWhite));
        checkLogin.setTextColor(getResources().getColor(R.color.colorWhite));
        dash1.setBackgroundColor(getResources().getColor(R.color.login_box_hint));
        dash2.setBackgroundColor(getResources().getColor(R.color.login_box_hint));
        bottom.setVisibility(View.GONE);
    }

    /**
     * Reports only whether an active network exists; its connection state is not checked.
     */
    private boolean getNetWorkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return !(ni == null);
    }

    /**
     * Set to this activity in onCreate and used as the Toast context in onActivityResult and
     * loginStep.
     */
    public static Activity mCtx;
}
