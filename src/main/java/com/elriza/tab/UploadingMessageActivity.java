/*
 * Shows the signed-in user's profile as read from the server, and lets the user open the editor or
 * go back. onCreate reads the stored username and password, calls init to bind the views and
 * request the profile, and registers a receiver for "RefreshUploadg" that repeats init so another
 * screen can trigger a reload. The request carries a DES-encrypted token and shows a loading
 * dialog, which both callbacks dismiss. Fields whose value is the text "null" keep their layout
 * text, except address and sex, which show "--".
 */
package com.elriza.tab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.EditorDataActivity;
import com.cyredex.DayangShop.R;
import com.wqn.component.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadingMessageActivity extends Activity implements
        android.view.View.OnClickListener {
    private String strIdcard, strNickname, strMyname, strAddress, strMailbox,
            strPhone, strSex, strAge;
    /**
     * Read once in onCreate and reused on every refresh, so changed stored credentials are only
     * picked up when the activity is created again.
     */
    private String username;
    private String pwd;
    private ImageView editor_data_button;
    private ImageView ub_mess_back;
    private TextView upIdnumber, upNickname, upMyname, upMailbox, upPhone,
            upAddress, upSex, upAge;
    /**
     * Non-null only while a request is in flight; complete() resets it to null, so the next
     * loading() builds a new dialog.
     */
    private LoadingDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading_message);
        MySharedPreferences mySharedPreferences = new MySharedPreferences(
                UploadingMessageActivity.this);
        username = mySharedPreferences.getUser().getUser();
        pwd = mySharedPreferences.getUser().getPwd();
        init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RefreshUploadg");
        // Registered after init, so the first load comes from onCreate itself. onDestroy
        // unregisters it.
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Also called by refreshReceiver. Each call looks up the views again, sets the same listeners
     * and sends a new profile request.
     */
    private void init() {
        initView();
        showMessage();
    }

    /**
     * 初始化
     */
    private void initView() {
        upIdnumber = (TextView) findViewById(R.id.up_idnumber);
        upNickname = (TextView) findViewById(R.id.up_nickname);
        upMyname = (TextView) findViewById(R.id.up_myname);
        upMailbox = (TextView) findViewById(R.id.up_mailbox);
        upPhone = (TextView) findViewById(R.id.up_phone);
        upAddress = (TextView) findViewById(R.id.up_address);
        upSex = (TextView) findViewById(R.id.up_sex);
        upAge = (TextView) findViewById(R.id.up_arg);
        editor_data_button = (ImageView) findViewById(R.id.editor_data_button);
        editor_data_button.setOnClickListener(this);
        ub_mess_back = (ImageView) findViewById(R.id.ub_mess_back);
        ub_mess_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_data_button:
                Intent intent = new Intent(UploadingMessageActivity.this,
                        EditorDataActivity.class);
                // Opens the editor without finishing, so this page stays underneath. Edits only
                // show here after a "RefreshUploadg" broadcast, since onResume does not reload.
                startActivity(intent);
                break;
            case R.id.ub_mess_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 从布局文件中获取数据
     */
    private void getMessage() {
        strNickname = upNickname.getText().toString();
        strMyname = upMyname.getText().toString();
        strAddress = upAddress.getText().toString();
        strMailbox = upMailbox.getText().toString();
        strPhone = upPhone.getText().toString();
        strAge = upAge.getText().toString();
    }

    /**
     * 显示数据
     */
    private void showMessage() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            // The dialog is shown before the params are built. If building the token throws, the
            // request is still sent without it, and a callback still dismisses the dialog.
            loading();
            // The token is the DES encryption, under the fixed key string given here, of the
            // username, "&" and the MD5 string of the password. The plain username is sent
            // alongside it.
            params.addBodyParameter("token", DESUtil.encrypt(
                    username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
            params.addBodyParameter("username", username);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST,
                Url.HTTP + "/app/center!edit.action", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(UploadingMessageActivity.this, "网络连接失败",
                                Toast.LENGTH_SHORT).show();
                        // Failure also dismisses the dialog, so both callbacks end the loading
                        // state.
                        complete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {

                        System.out.println("查看个人信息" + arg0.result);
                        // The dialog is dismissed before parsing, so a JSONException below still
                        // leaves no dialog on screen.
                        complete();
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                            // message is reparsed from its text form. getString on a nested object
                            // returns its JSON text, so message can be an object or a string
                            // holding one.
                            JSONObject jsonObject = new JSONObject(json
                                    .getString("message"));

                            // The username goes into the id number field as it is, without the
                            // "null" check the other fields get.
                            upIdnumber.setText(jsonObject.getString("username"));
                            // Missing values are compared against the text "null", which is also
                            // what getString returns for a JSON null.
                            if (!jsonObject.getString("nickname").equals(
                                    "null")) {
                                if (!jsonObject.getString("nickname").equals(
                                        "null"))
                                    ;
                                {
                                    upNickname.setText(jsonObject
                                            .getString("nickname"));
                                }

                            }
                            if (!jsonObject.getString("realname").equals("null")) {
                                if (!jsonObject.getString("realname").equals(
                                        "null"))
                                    ;
                                {
                                    upMyname.setText(jsonObject
                                            .getString("realname"));
                                }

                            }
                            if (!jsonObject.getString("email").equals("null")) {
                                if (!jsonObject.getString("email").equals("null"))
                                    ;
                                {
                                    upMailbox.setText(jsonObject
                                            .getString("email"));
                                }

                            }
                            // Mobile and age follow the same rule and keep their layout text when
                            // the value is "null".
                            if (!jsonObject.getString("mobile").equals("null")) {
                                upPhone.setText(jsonObject.getString("mobile"));
                            }
                            if (!jsonObject.getString("age").equals("null")) {
                                upAge.setText(jsonObject.getString("age"));
                            }
                            if (!jsonObject.getString("age").equals("null"))
                                ;
                            {

                            }

                            // Address and sex are trimmed only for the check, so " null " also
                            // counts as empty. In that case they show "--" rather than keeping the
                            // layout text, and any other value is shown untrimmed.
                            if (jsonObject.getString("address").trim()
                                    .equals("null")) {
                                upAddress.setText("--");
                            } else {
                                upAddress.setText(jsonObject
                                        .getString("address"));
                            }
                            if (jsonObject.getString("sex").trim()
                                    .equals("null")) {
                                upSex.setText("--");
                            } else {
                                upSex.setText(jsonObject.getString("sex"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 更新数据
     */
    protected BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            System.out.println("刷新========================");
            // Runs the whole init again, which means another request and another loading dialog.
            init();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("方法调用了");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(refreshReceiver);
    }
    private void loading(){
        // If loading() runs twice before complete(), for example when a refresh arrives
        // mid-request, the existing dialog is reused. The first callback to finish then dismisses
        // it for both requests.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.createDialog(this);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    private void complete(){
        // The null check turns a second complete() into a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }
}
