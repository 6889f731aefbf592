/*
 * Drives a personal-center screen that switches between a logged-out and a logged-in layout based
 * on the stored user name. For a logged-in user it posts the name plus an encrypted token to a
 * member endpoint, then fills in the name, rank, order counts and check-in icon from the JSON
 * reply. Login state is re-read from MySharedPreferences in onCreate, in onResume, after any
 * started activity returns, and whenever a "refurbishGeren" or "quitloginn" broadcast arrives; the
 * latter clears stored data first. Most entries open other screens only for a logged-in name, and
 * the back key needs a second press within three seconds to close every activity.
 */
package com.elriza.personalcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.AppManager;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.orderform.OrderFragmentActivity;
import com.elriza.tab.GerenziliaoActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.CollectionActivity;
import com.cyredex.DayangShop.CommodityListsActivity;
import com.cyredex.DayangShop.FeedbackActivity;
import com.cyredex.DayangShop.IntegrateActivity;
import com.cyredex.DayangShop.LoginRegisterActivity;
import com.cyredex.DayangShop.PreferentialCardActivity;
import com.cyredex.DayangShop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalcenterActivity extends Activity implements View.OnClickListener {
  private TextView personalcenter_username, personalcenter_grade, personalcenter_loginRegist, personalcenter_waitPay, personalcenter_completed,
      personalcenter_waitShipped, personalcenter_waitReceive, personalcenter_waitPay_quantity, personalcenter_completed_quantity,
      personalcenter_waitShipped_quantity, personalcenter_waitReceive_quantity;
  private LinearLayout personalcenter_setting, personalcenter_linlayout_notlogin, personalcenter_linlayout_alreadylogin, personalcenter_collect,
      personalcenter_gerenzilaio, personalcenter_preferentialCard, personalcenter_feedback, personalcenter_guessLove, personalcenter_integrate;
  private ImageView personalcenter_qiandao;
  /**
   * State shared by the network callbacks, showMemberInfo and onClick, starting empty; for
   * example, before the first member reply signedToday is "", so a check-in tap posts rather than
   * reporting an earlier check-in.
   */
  private String pwd = "", username = "", shipped = "", signedToday = "", unshipped = "", unpaid = "", completed = "";
  /**
   * Set only from a success reply in loadMemberInfo, and null until one arrives.
   */
  private String id, iscom, logo, memberName, memberRankName;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 以下方法用来去除系统自带标题
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_personalcenter);
    // initView has to come first, since refreshLoginState writes to the view fields it assigns.
    initView();
    refreshLoginState();
    /**
     * 退出登陆
     */
    IntentFilter quitLoginFilter = new IntentFilter();
    // 只有持有相同的action的接受者才能接收此广播
    quitLoginFilter.addAction("quitloginn");
    // Registered here and unregistered in onDestroy, so the receiver also fires while the screen
    // is stopped; it only matches the exact action "quitloginn".
    registerReceiver(quitLoginReceiver, quitLoginFilter);
    // 注册广播

    /**
     * 刷新当前界面数据
     */

    IntentFilter refreshFilter = new IntentFilter();
    // 只有持有相同的action的接受者才能接收此广播
    refreshFilter.addAction("refurbishGeren");
    registerReceiver(refreshReceiver, refreshFilter);
    // 注册广播
  }

  /**
   * An empty stored name, or the literal text "null", counts as logged out and hides all four
   * count badges; any other name shows the logged-in block and starts loadMemberInfo, whose reply
   * fills the badges later. pwd and username are cached in fields for the onClick guards and for
   * building tokens.
   */
  private void refreshLoginState() {
    MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
    pwd = mySharedPreferences.getUser().getPwd();
    // Because the name is trimmed, a stored name made only of spaces also counts as logged out.
    username = mySharedPreferences.getUser().getUser().trim();
    if (username.equals("") || username.equals("null")) {
      personalcenter_linlayout_notlogin.setVisibility(LinearLayout.VISIBLE);
      personalcenter_linlayout_alreadylogin.setVisibility(LinearLayout.GONE);
      // INVISIBLE rather than GONE keeps each badge's space in the layout.
      personalcenter_waitPay_quantity.setVisibility(View.INVISIBLE);
      personalcenter_completed_quantity.setVisibility(View.INVISIBLE);
      personalcenter_waitShipped_quantity.setVisibility(View.INVISIBLE);
      personalcenter_waitReceive_quantity.setVisibility(View.INVISIBLE);
    } else {
      personalcenter_linlayout_notlogin.setVisibility(LinearLayout.GONE);
      personalcenter_linlayout_alreadylogin.setVisibility(LinearLayout.VISIBLE);
      // The request is asynchronous, so the logged-in block shows its previous texts until the
      // reply lands; a fresh launch sends it from both onCreate and onResume.
      loadMemberInfo();
    }

  }

  private void initView() {
    personalcenter_username = (TextView) findViewById(R.id.personalcenter_username);
    personalcenter_grade = (TextView) findViewById(R.id.personalcenter_grade);
    personalcenter_setting = (LinearLayout) findViewById(R.id.personalcenter_setting);
    personalcenter_linlayout_notlogin = (LinearLayout) findViewById(R.id.personalcenter_linlayout_notlogin);
    personalcenter_linlayout_alreadylogin = (LinearLayout) findViewById(R.id.personalcenter_linlayout_alreadylogin);
    personalcenter_loginRegist = (TextView) findViewById(R.id.personalcenter_loginRegist);
    personalcenter_waitPay = (TextView) findViewById(R.id.personalcenter_waitPay);
    // The completed entry is bound to the waitDelivery id, which is why onClick's waitDelivery
    // case opens the "dd" tab.
    personalcenter_completed = (TextView) findViewById(R.id.personalcenter_waitDelivery);
    personalcenter_waitShipped = (TextView) findViewById(R.id.personalcenter_waitShippedd);
    personalcenter_waitReceive = (TextView) findViewById(R.id.personalcenter_waitReceive);
    personalcenter_qiandao = (ImageView) findViewById(R.id.personalcenter_qiandao);
    personalcenter_collect = (LinearLayout) findViewById(R.id.personalcenter_collect);
    personalcenter_gerenzilaio = (LinearLayout) findViewById(R.id.personalcenter_gerenzilaioo);
    personalcenter_preferentialCard = (LinearLayout) findViewById(R.id.personalcenter_preferentialCard);
    personalcenter_feedback = (LinearLayout) findViewById(R.id.personalcenter_feedback);
    personalcenter_guessLove = (LinearLayout) findViewById(R.id.personalcenter_guessLove);
    personalcenter_integrate = (LinearLayout) findViewById(R.id.personalcenter_integrate);

    personalcenter_waitPay_quantity = (TextView) findViewById(R.id.personalcenter_waitPay_quantity);
    personalcenter_completed_quantity = (TextView) findViewById(R.id.personalcenter_waitDelivery_quantity);
    personalcenter_waitShipped_quantity = (TextView) findViewById(R.id.personalcenter_waitShippedd_quantity);
    personalcenter_waitReceive_quantity = (TextView) findViewById(R.id.personalcenter_waitReceive_quantity);
    // Listeners are attached last, once every field they use has been assigned.
    initListener();
  }

  private void initListener() {
    personalcenter_loginRegist.setOnClickListener(this);
    personalcenter_setting.setOnClickListener(this);
    personalcenter_waitPay.setOnClickListener(this);
    personalcenter_completed.setOnClickListener(this);
    personalcenter_waitShipped.setOnClickListener(this);
    personalcenter_waitReceive.setOnClickListener(this);
    personalcenter_qiandao.setOnClickListener(this);
    personalcenter_collect.setOnClickListener(this);
    personalcenter_gerenzilaio.setOnClickListener(this);
    personalcenter_preferentialCard.setOnClickListener(this);
    personalcenter_feedback.setOnClickListener(this);
    personalcenter_guessLove.setOnClickListener(this);
    personalcenter_integrate.setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    // Cases use the same ids as initView, so the shipped entry arrives as
    // personalcenter_waitShippedd and the profile entry as personalcenter_gerenzilaioo.
    switch (v.getId()) {
    case R.id.personalcenter_setting:
      Intent settingIntent = new Intent(PersonalcenterActivity.this, PersonalcenterSettingActivity.class);
      startActivity(settingIntent);
      break;
    case R.id.personalcenter_loginRegist:
      Intent intent = new Intent(PersonalcenterActivity.this, LoginRegisterActivity.class);
      // The request code 100 is never checked; onActivityResult refreshes after any return.
      startActivityForResult(intent, 100);
      break;
    case R.id.personalcenter_waitPay:
      // The guard tests the username cached by the last refreshLoginState rather than reading
      // preferences again, so a logout elsewhere only counts once a refresh has run. "请先登录" asks
      // the user to log in first.
      if (!username.equals("") && !username.equals("null")) {
        Intent waitPayintent = new Intent(PersonalcenterActivity.this, OrderFragmentActivity.class);
        // The four order entries pass "aa", "bb", "cc" or "dd" under "type", pairing with the
        // pending-payment, pending-shipment, pending-receipt and completed entries.
        waitPayintent.putExtra("type", "aa");
        startActivity(waitPayintent);
      } else {
        Toast.makeText(PersonalcenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.personalcenter_waitReceive:
      // 待收货
      if (!username.equals("") && !username.equals("null")) {
        Intent waitReceiveintent = new Intent(PersonalcenterActivity.this, OrderFragmentActivity.class);
        waitReceiveintent.putExtra("type", "cc");
        startActivity(waitReceiveintent);
      } else {
        Toast.makeText(PersonalcenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.personalcenter_waitShippedd:
      // 待发货
      if (!username.equals("") && !username.equals("null")) {
        Intent unshippedIntent = new Intent(PersonalcenterActivity.this, OrderFragmentActivity.class);
        unshippedIntent.putExtra("type", "bb");
        startActivity(unshippedIntent);
      } else {
        Toast.makeText(PersonalcenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.personalcenter_waitDelivery:
      // 已完成
      if (!username.equals("") && !username.equals("null")) {
        Intent completedIntent = new Intent(PersonalcenterActivity.this, OrderFragmentActivity.class);
        completedIntent.putExtra("type", "dd");
        startActivity(completedIntent);
      } else {
        Toast.makeText(PersonalcenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
      }
      break;
    // 签到
    case R.id.personalcenter_qiandao:

      if (!username.equals("") && !username.equals("null")) {
        // signedToday holds "true" only after the member reply's "sing" field says so or after a
        // successful check-in here; any other value, including "", sends the check-in request.
        if (signedToday.equals("true")) {
          Toast.makeText(PersonalcenterActivity.this, "今日已签到", Toast.LENGTH_LONG).show();
        } else {
          qiandaoPost();
        }
      } else {
        Toast.makeText(PersonalcenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
      }

      break;
    // 个人资料
    case R.id.personalcenter_gerenzilaioo:
      if (!username.equals("") && !username.equals("null")) {
        Intent zilaioIntent = new Intent(PersonalcenterActivity.this, GerenziliaoActivity.class);
        startActivity(zilaioIntent);
      } else {
        Toast.makeText(PersonalcenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
      }

      break;
    // 收藏
    case R.id.personalcenter_collect:
      if (!username.equals("") && !username.equals("null")) {
        Intent collectIntent = new Intent(PersonalcenterActivity.this, CollectionActivity.class);
        startActivity(collectIntent);
      } else {
        Toast.makeText(PersonalcenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
      }

      break;

    // 积分
    case R.id.personalcenter_integrate:
      if (!username.equals("") && !username.equals("null")) {
        Intent integrateintent = new Intent(PersonalcenterActivity.this, IntegrateActivity.class);
        startActivity(integrateintent);
      } else {
        Toast.makeText(PersonalcenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
      }

      break;
    // 优惠卡
    case R.id.personalcenter_preferentialCard:
      // The preferential card and guess-you-like entries open without the login guard.
      Intent preferentialIntent = new Intent(PersonalcenterActivity.this, PreferentialCardActivity.class);
      startActivity(preferentialIntent);
      break;
    // 意见反馈
    case R.id.personalcenter_feedback:
      if (!username.equals("") && !username.equals("null")) {
        Intent feedbackintent = new Intent(PersonalcenterActivity.this, FeedbackActivity.class);
        startActivity(feedbackintent);
      } else {
        Toast.makeText(PersonalcenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
      }
      break;
    // 猜你喜欢
    case R.id.personalcenter_guessLove:
      Intent intentLove = new Intent(PersonalcenterActivity.this, CommodityListsActivity.class);
      Bundle bundle = new Bundle();
      // Fixed values are passed under the keys variousId and infoo.
      bundle.putString("variousId", "isHot");
      bundle.putString("infoo", "propertyName");
      intentLove.putExtras(bundle);
      startActivity(intentLove);
      break;
    }
  }

  /**
   * The member request carries the username and a token, and its reply is the only source for the
   * rank, counts and check-in flag.
   */
  private void loadMemberInfo() {
    HttpUtils httputils = new HttpUtils();
    RequestParams params = new RequestParams();
    try {
      params.addBodyParameter("username", username);
      // The token is the username, "&", and the MD5String32 digest of the stored password,
      // DES-encrypted with the key argument "LoginKey". For user "amy" the plaintext is "amy&"
      // followed by the digest. qiandaoPost builds the same token, so both must change together.
      String userpwdd = username + "&" + MD5String32.string2MD5(pwd);
      String tokenn = DESUtil.encrypt(userpwdd, "LoginKey");
      params.addBodyParameter("token", tokenn);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    // send returns at once and the callback runs when the reply arrives, so the member fields may
    // hold older values while the request is pending.
    httputils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/member!center.action", params, new RequestCallBack<String>() {

      @Override
      public void onFailure(HttpException arg0, String arg1) {
        // On failure only a toast appears; the layout keeps whatever it last showed.
        Toast.makeText(PersonalcenterActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();

      }

      @Override
      public void onSuccess(ResponseInfo<String> arg0) {
        System.out.println(arg0.result + "个人中心验证登录录====");
        try {
          JSONObject json = new JSONObject(arg0.result);
          // "error" shows message as text, "success" expects message to be an object, and any
          // other status is ignored silently.
          String status = json.getString("status");
          if (status.equals("error")) {
            String message = json.getString("message");
            Toast.makeText(PersonalcenterActivity.this, message, Toast.LENGTH_SHORT).show();
          }
          if (status.equals("success")) {
            JSONObject member = json.getJSONObject("message");
            // Every key is read before showMemberInfo runs, so one missing key throws
            // JSONException and nothing is redrawn. If "shipped" is missing, for example, iscom
            // through signedToday are already updated, but the screen keeps its old values.
            iscom = member.getString("iscom").trim();
            id = member.getString("id").trim();
            logo = member.getString("logo").trim();
            memberName = member.getString("username").trim();
            memberRankName = member.getString("memberRankName").trim();
            // The server's "sing" field feeds signedToday and is later compared with the text
            // "true".
            signedToday = member.getString("sing").trim();
            shipped = member.getString("shipped").trim();
            unshipped = member.getString("unshipped").trim();
            unpaid = member.getString("unpaid").trim();
            completed = member.getString("completed").trim();
            showMemberInfo();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

  }

  /**
   * 设置数据
   */
  private void showMemberInfo() {
    // A count of exactly "0" hides its badge, and any other string is shown verbatim, so "3" shows
    // 3 and "03" shows 03.
    personalcenter_username.setText(memberName);
    personalcenter_grade.setText(memberRankName);
    // 待付款数量
    if (unpaid.equals("0")) {
      personalcenter_waitPay_quantity.setVisibility(View.INVISIBLE);
    } else {
      personalcenter_waitPay_quantity.setVisibility(View.VISIBLE);
      personalcenter_waitPay_quantity.setText(unpaid);
    }

    // 待发货
    if (unshipped.equals("0")) {
      personalcenter_waitShipped_quantity.setVisibility(View.INVISIBLE);

    } else {
      personalcenter_waitShipped_quantity.setVisibility(View.VISIBLE);
      personalcenter_waitShipped_quantity.setText(unshipped);
    }
    // 待收货
    if (shipped.equals("0")) {
      personalcenter_waitReceive_quantity.setVisibility(View.INVISIBLE);
    } else {
      personalcenter_waitReceive_quantity.setVisibility(View.VISIBLE);
      personalcenter_waitReceive_quantity.setText(shipped);
    }
    // The same "true" test as onClick chooses between the signed icon qiandaoyi and the unsigned
    // icon qiandao.
    if (signedToday.equals("true")) {
      personalcenter_qiandao.setImageDrawable(getResources().getDrawable(R.drawable.qiandaoyi));
    } else {
      personalcenter_qiandao.setImageDrawable(getResources().getDrawable(R.drawable.qiandao));
    }

  }

  /**
   * 签到
   */
  private void qiandaoPost() {
    // Posts the same username and token to the sign endpoint; only a success reply changes local
    // state.
    HttpUtils httputils = new HttpUtils();
    RequestParams params = new RequestParams();
    try {
      params.addBodyParameter("username", username);
      String userpwdd = username + "&" + MD5String32.string2MD5(pwd);
      String tokenn = DESUtil.encrypt(userpwdd, "LoginKey");
      params.addBodyParameter("token", tokenn);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    httputils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/sign!day.action", params, new RequestCallBack<String>() {

      @Override
      public void onFailure(HttpException arg0, String arg1) {
        Toast.makeText(PersonalcenterActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onSuccess(ResponseInfo<String> arg0) {
        System.out.println(arg0.result + "签到====");
        try {
          JSONObject json = new JSONObject(arg0.result);
          String status = json.getString("status");
          if (status.equals("error")) {
            String message = json.getString("message");
            Toast.makeText(PersonalcenterActivity.this, message, Toast.LENGTH_SHORT).show();
          }
          if (status.equals("success")) {
            String message = json.getString("message");
            // Marking the day locally means a second tap shows "今日已签到", meaning already checked in
            // today, with no request, until the next member reply overwrites the flag from "sing".
            signedToday = "true";
            personalcenter_qiandao.setImageDrawable(getResources().getDrawable(R.drawable.qiandaoyi));
            Toast.makeText(PersonalcenterActivity.this, message, Toast.LENGTH_SHORT).show();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // requestCode and resultCode are ignored, so cancelling the login screen also re-reads the
    // stored name.
    refreshLoginState();
    System.out.println("进了啊");
  }

  /**
   * Clearing the stored data must come before refreshLoginState, so the refresh reads an empty
   * name and switches to the logged-out layout.
   */
  protected BroadcastReceiver quitLoginReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      System.out.println("退出销毁========================");
      // 更新当前界面的UI显示
      /**
       * 销毁个人资料缓存数据
       */
      MySharedPreferences mySharedPreferences = new MySharedPreferences(PersonalcenterActivity.this);
      /**
       * 清空个人资料
       */
      mySharedPreferences.clearData();
      refreshLoginState();
      // The "esc_username_pwd" broadcast goes out only after this screen has already switched to
      // logged out.
      Intent clearLoginIntent = new Intent("esc_username_pwd");
      PersonalcenterActivity.this.sendBroadcast(clearLoginIntent);

    }
  };

  /**
   * Any "refurbishGeren" broadcast re-reads the stored name and, when logged in, fetches the
   * member data again.
   */
  protected BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      System.out.println("刷新个人中心");
      refreshLoginState();

    }
  };

  @Override
  public void onResume() {
    super.onResume();
    // Refreshing on every resume picks up logins or logouts made on other screens, and each resume
    // with a stored name sends a new member request.
    refreshLoginState();
    System.out.println("方法调用了");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Both receivers were registered in onCreate, and Android throws IllegalArgumentException when
    // unregistering a receiver that is not registered, so these calls must stay paired with those
    // registrations.
    unregisterReceiver(quitLoginReceiver);
    unregisterReceiver(refreshReceiver);
  }

  /**
   * Time of the last back press that showed the exit hint; 0 means the first press always shows
   * the hint.
   */
  private long lastKeyTime = 0;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      long now = System.currentTimeMillis();
      // A press more than 3000 ms after the last hint shows the hint again and is consumed.
      // Example: the hint is shown at 10,000 ms, and a press at 11,500 ms is 1,500 ms later, so
      // every activity is closed. A gap of exactly 3000 ms also counts as the second press.
      if (now - lastKeyTime > 3000) {
        Toast.makeText(PersonalcenterActivity.this, "再按一次返回键退出", Toast.LENGTH_LONG).show();
        lastKeyTime = now;
        return true;
      }
      AppManager.getAppManager().finishAllActivitys();
    }

    // After finishAllActivitys the back press still reaches the default handler.
    return super.onKeyDown(keyCode, event);
  }
}
