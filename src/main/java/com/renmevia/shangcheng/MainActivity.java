/*
 * Hosts the app's four bottom-tab pages in a pager that cannot be swiped, and receives the
 * callbacks that those pages, the config fetch and the permission prompt send back. On create it
 * identifies the device, using the phone-state permission when granted and the Android settings id
 * otherwise, stores the id on the shared User and in MyApplication, and then sets up push. It also
 * fetches a remote config, and only when every section of that JSON parses does it fill the global
 * banner and news lists and build the pager. Building the pager decides whether index 3 is sign-in
 * or account center, and whether the red packet modal appears. The inner Redpacket class runs a
 * phone, SMS code and submit flow over Volley, and a submit that returns a numeric id signs the
 * user in by swapping page 3. Self-hosted builds also bind a download service and compare their
 * version code with a remote release to offer an update.
 */
package com.renmevia.shangcheng;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.renmevia.shangcheng.front.FrontFragment2;
import com.renmevia.shangcheng.toutiao.FragmentToutiao;
import com.renmevia.shangcheng.update.DownloadService;
import com.renmevia.shangcheng.update.Update;
import com.renmevia.shangcheng.user.SigninFragment;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.JsonDataHelper;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.RedDotDrawable;
import com.renmevia.shangcheng.utils.Utils;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_PHONE_STATE;

/**
 * Implements the callback interfaces used by the fetch task, the permission request and the
 * attached pages. onAttachFragment registers this activity as the listener of every sign-in and
 * web-view page, including pages swapped in later.
 */
public class MainActivity extends  AppCompatActivity implements AsyncFetch.listener, ActivityCompat.OnRequestPermissionsResultCallback, SigninFragment.SigninFragmentListener, WebviewFragment.WebviewFragmentListener, FrontFragment2.toutiao_listener  {

    /**
     * resources
     */
    BottomNavigationView bnv;
    /**
     * Pages sit at fixed indexes: 0 front, 1 toutiao, 2 booking, 3 member or account center. The
     * navigation listener, onBackPressed and the push-launch jump all hard-code these indexes, so
     * adding or reordering pages means updating each of them.
     */
    CustomViewPager fragmentPager;
    ViewPagerAdapter adapter;
    MenuItem prevMenuItem;

    /**
     * front page
     */
    private FrontFragment2 front2Fragment;
    /**
     * memberFragment is assigned only when the pager is first built for a signed-out user. Later
     * swaps to a sign-in page do not update it.
     */
    private WebviewFragment bookingFragment;
    private SigninFragment memberFragment;

    /**
     * account center
     */
    private Redpacket redpacketInstance;
    /**
     * Non-null only while page 3 shows the account center. It is set by setupFragmentPager and
     * showUserAccountCenter and cleared by unbind, which lets onBackPressed check the right web
     * view.
     */
    private WebviewFragment accountCenterFragment;

    /**
     * toutiao
     */
    private FragmentToutiao toutiaoFragment;


    /**
     * logcat
     */
    private static String TAG = "MainActivity";

    /***
     * permission
     */
    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1000;
    /**
     * Filled by getIMEI or getAndroidID. Whichever path runs also copies its value into
     * MyApplication and User.
     */
    private String deviceIMEI = "";
    private String androidID = "";

    /***
     * for download service
     */
    private DownloadService.DownBinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before device identification, which later asks Utils.isAppWorkedBefore whether
        // the first-run device registration should happen.
        Utils.setAppIsWorkedBefore(this);

        setContentView(R.layout.activity_main);

        // identify current device
        tryAndIdentifyDevice();

        // instantiate views
        bnv = findViewById(R.id.bnview);
        bnv.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED); //show text label and icon

        // set up pager
        fragmentPager = findViewById(R.id.fragment_pager);
        // With swiping off, the page can change only through the bottom navigation or code, so the
        // selected tab and the page index stay in step.
        fragmentPager.setPagingEnabled(false); //disable swipe between fragments
        // The listener is installed now, but the pager receives its adapter only after the config
        // callback.
        setupMenuClickListener(bnv);

        // read global config & show views accordingly
        getConfigData(); // .. see callback getRemoteConfigCallback to find setup of fragment pager

        // only self-hosted builds run the download service and the auto update
        String release_target_brand = Utils.getMetaData(this, "release_target_brand");
        // A missing meta-data value counts as self-hosted. Any other brand value skips both the
        // download service and the update check, so binder stays null on those builds.
        if (release_target_brand == null || release_target_brand.equals("self_hosted_app")) {
            // background service
            runService();
            // auto update
            checkLatestRelease();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // serviceBound holds the result of bindService from runService. It stays false on builds
        // that never call runService, so no unbind is attempted for them.
        if (serviceBound) {
            unbindService(connection);
        }
    }

    /**
     * Adding Fragments to ViewPager - Used by callback only
     *
     * @param viewPager
     */
    private void setupFragmentPager(CustomViewPager viewPager) {

        // for member center and booking center
        User user = User.getInstance(this);

        // create view pager adapter
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Fragment 1 - Front Page
        front2Fragment = new FrontFragment2();
        front2Fragment.setActivity( this );
        front2Fragment.setToutiaoBadgeCtx( this );

        // Fragment 2 - toutiao center
        toutiaoFragment = new FragmentToutiao();

        // Fragment 3 - booking, index 2, created even if signed in
        String booking_url = "https://www.mall.example/app/web/booking.php?category=all&deviceid=" + user.getDeviceID() + "&origin=" + Utils.getBookingOrigin(this) + "_all";
        // The booking url takes the device id User holds at this moment. A device id saved later
        // does not reach this page until the pager is rebuilt.
        bookingFragment = WebviewFragment.newInstance(booking_url);

        // Fragment 4 (index 3)- member, the fourth fragment will be set either SigninFragment or account center fragment depends on whether the user have signed in.
        adapter.addFragment(front2Fragment);
        adapter.addFragment(toutiaoFragment);
        adapter.addFragment(bookingFragment);

        // An empty uID means signed out. Both branches place exactly one page at index 3.
        if (!user.getuID().equals("")) { // if signed in, load account center fragment
            String accountURL = User.getAccountURL(user.getuID(), user.getDeviceID());
            accountCenterFragment = WebviewFragment.newInstance(accountURL);
            adapter.addFragment(accountCenterFragment);
        } else { // if not signed in, load signin center fragment
            memberFragment = new SigninFragment();
            adapter.addFragment(memberFragment);
        }

        // With four pages, a limit of 4 keeps every other page alive, so web views and sign-in
        // state survive tab switches.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        // opened from a push message: go to the toutiao page
        if (Utils.getAppRuntimeData(this, "isPushStartActivity").equals("yes")) {
            Utils.setAppRuntimeData(this, "isPushStartActivity", ""); //set the value immediately
            if (bnv != null && viewPager != null) {
                // setSelectedItemId runs the navigation listener, which moves the pager with
                // animation. The next call places page 1 directly without animation.
                bnv.setSelectedItemId(R.id.menuid_toutiao);
                viewPager.setCurrentItem(1, false);
            }
        }

        // show red packet if not signed in before and not manually closed it before
        String uID = user.getuID();
        String rp_close = user.getRp_close();
        // The modal shows only when both values are empty. For example, after the close button or
        // a submit stores "yes" in rp_close, later launches take the else branch.
        if (uID.equals("") && rp_close.equals("")) {
            redpacketInstance = new Redpacket();
            redpacketInstance.show();
        } else {
            // In the else branch no Redpacket is created, so redpacketInstance stays null and the
            // modal view from the layout is hidden.
            ViewGroup rp = findViewById(R.id.get_rp_modal);
            rp.setVisibility(View.GONE);
        }
    }


    /**
     * Loader done callback
     *
     * @param callID
     * @param o
     */
    @Override
    public void onAsyncFetchDone(String callID, Object o) {

        // Only the call id passed by getConfigData is handled. Results from any other id are
        // ignored.
        switch (callID) {
            case "get config data":
                // The pane shown by getConfigData is hidden before parsing starts, so it
                // disappears whether or not the config parses.
                findViewById(R.id.loading_pane).setVisibility(View.GONE);
                getRemoteConfigCallback(o);
                break;
        }
    }

    /**
     * Tigger data prcessing and view loading
     * callback of getRemoteConfig () - Used by onAsyncFetchDone() listener only
     *
     * @param o
     */
    private void getRemoteConfigCallback(Object o) {

        // get global variable instance
        MyApplication globalData = MyApplication.getInstance();

        JSONObject json;
        try {
            // The fetch result is expected to be the raw response text. A body that is not a JSON
            // object is logged, and no pager is built.
            json = new JSONObject((String) o);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return;
        }

        // front page data
        try {
            // The global list is replaced before parsing. If the banner section throws, the method
            // returns before pageJSONObject is saved and before the pager is built.
            globalData.frontImageList = new ArrayList<>();
            JSONObject banner = json.getJSONObject("frontpage")
                    .getJSONObject("banner");
            JsonDataHelper.getBannerData(this, banner, globalData.frontImageList);
        } catch (JSONException e) {
            Log.e(TAG, "front json data error " + e.toString());
            return;
        }

        // save json object
        MyApplication.pageJSONObject = json;

        // toutiao data
        try {
            globalData.toutiaoList = new ArrayList<>();
            JSONArray toutiaoList = json.getJSONArray("toutiao");

            // Each entry needs image, url and title strings. One missing key throws and ends the
            // loop. For example, with three entries where the second lacks "title", the list keeps
            // one item and the pager is not built.
            for (int i = 0, l = toutiaoList.length(); i < l; i++) {
                JSONObject tempJsonObject = toutiaoList.getJSONObject(i);
                Sxitem item = new Sxitem();
                item.setSrc(tempJsonObject.getString("image"));
                item.setTargeturl(tempJsonObject.getString("url"));
                item.setTitle(tempJsonObject.getString("title"));
                globalData.toutiaoList.add(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "toutiao json data error:  " + e.toString());
            return;
        }

        // setup fragment adapter
        setupFragmentPager(fragmentPager);
    }

    private void setupMenuClickListener (BottomNavigationView bnv) {

        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                //Check Selected Item
                item.setChecked(true);
                // Each menu id maps to a fixed pager index, the same mapping that onBackPressed
                // uses in reverse.
                switch (item.getItemId()) {
                    case R.id.menuid_booking:
                        fragmentPager.setCurrentItem(2, true);
                        break;

                    case R.id.menuid_front:
                        fragmentPager.setCurrentItem(0,true);
                        if (front2Fragment != null) {
                            // front2Fragment is null until the config callback builds the pager,
                            // hence the check.
                            front2Fragment.setRpBoxVisibility();
                        }
                        break;

                    case R.id.menuid_member:
                        fragmentPager.setCurrentItem(3, true);
                        break;

                    case R.id.menuid_toutiao:
                        fragmentPager.setCurrentItem(1, true);
                        break;
                }
                // Returning false tells BottomNavigationView not to select the item itself. The
                // setChecked call above does the highlighting instead.
                return false;
            }
        });

    }

    /**
     * Shows the loading pane and starts the config fetch. The result arrives in onAsyncFetchDone
     * and is then handed to getRemoteConfigCallback.
     */
    public void getConfigData() {
        findViewById(R.id.loading_pane).setVisibility(View.VISIBLE);
        // This call id must match the case label in onAsyncFetchDone, or the result is dropped.
        AsyncFetch obj = new AsyncFetch("get config data", this);
        String url = Utils.getConfigDataURL(this);
        obj.execute(url);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * back on phone button, webview go back first
     */
    @Override
    public void onBackPressed() {
        // Web history is used up before tabs change. Only the web view held in
        // accountCenterFragment is checked; replacing page 3 updates this field.
        if (accountCenterFragment != null && accountCenterFragment.canGoBack()) {
            // While the account web view has history, Back walks that history instead of changing
            // tabs.
            accountCenterFragment.goBack();
            return;
        }

        int currentPosition = fragmentPager.getCurrentItem();
        // On any page but the first, Back selects the tab one index lower, and the navigation
        // listener moves the pager. For example, from booking (2) the code picks toutiao (1). On
        // the front page, the default behaviour runs.
        if (currentPosition != 0) {
            switch(currentPosition -1) {
                case 0: //last menu item is index 0
                    bnv.setSelectedItemId(R.id.menuid_front);
                    break;
                case 1:
                    bnv.setSelectedItemId(R.id.menuid_toutiao);
                    break;
                case 2:
                    bnv.setSelectedItemId(R.id.menuid_booking);
                    break;
                case 3:
                    bnv.setSelectedItemId(R.id.menuid_member);
                    break;
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * start of permision and device identification
     */
    public void tryAndIdentifyDevice() {

        //check permission granted or not
        boolean hasPermission = (ContextCompat.checkSelfPermission(this, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

        // Without the permission there are two routes: explain and ask again if the user refused
        // before, otherwise ask directly. Both routes end in getIMEI or getAndroidID.
        if (!hasPermission) { //if permission not granted

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PHONE_STATE)) { // if user previously deny the permission, so try again but this time give a friednly explaination. If click ok, send the request again, if not, use other than imie as device id

                // Continue sends the request again, and its result comes back to
                // onRequestPermissionsResult. Cancel falls back to the Android settings id.
                new AlertDialog.Builder(this)
                .setTitle("帮助")
                .setMessage("当前应用缺少必要权限\n请点击继续打开所需权限")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getAndroidID();
                    }
                }).show();

            } else { // for the first time open the app, request for permission
                // The result arrives in onRequestPermissionsResult with
                // MY_PERMISSIONS_REQUEST_READ_PHONE_STATE as the request code.
                ActivityCompat.requestPermissions(this, new String[]{READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }

        } else { //permission enabled before, now get imei
            getIMEI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only this activity's request code is handled. Any other code is ignored.
        switch(requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay!
                    Log.d("PERMISSION", "granted");
                    // Granted leads to the IMEI path, which checks the permission again before
                    // reading.
                    getIMEI();

                } else {

                    // permission denied, boo!
                    Log.d("PERMISSION", "denied");
                    // A denial, or a cancelled request with empty results, falls back to the
                    // settings id.
                    getAndroidID();
                }
                break;
        }

    }

    public void getIMEI() {
        // The device id type and value are stored on the application object, so other code can
        // read them.
        MyApplication globals = (MyApplication)MyApplication.getmContext();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Without a telephony service there is no IMEI, so the settings id is used instead.
        if (tm != null) {
            // getDeviceId needs READ_PHONE_STATE. Without it, this returns without choosing an id
            // and without calling afterDeviceIdentified.
            if (ActivityCompat.checkSelfPermission(this, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            deviceIMEI = tm.getDeviceId();
            globals.deviceIDType = "imei";
            globals.deviceIDValue = deviceIMEI;

            //register once when app first time run after install
            registerDeviceOnFirstRun();

            //for member app use
            User user = User.getInstance(this);
            // The IMEI path always overwrites the stored device id. getAndroidID only fills an
            // empty one.
            user.setDeviceID(deviceIMEI);
            user.saveData();

            afterDeviceIdentified();

        } else {
            getAndroidID();
        }
    }

    public void getAndroidID() {
        MyApplication globals = (MyApplication)MyApplication.getmContext();

        // Reads the platform's per-device ANDROID_ID setting as the fallback identifier.
        androidID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        globals.deviceIDType = "androidid";
        globals.deviceIDValue = androidID;

        //register once when app first time run after install
        registerDeviceOnFirstRun();

        //for member app use
        User user = User.getInstance(this);
        // A device id already saved, for example an IMEI stored on an earlier run when the
        // permission was granted, is kept.
        if( user.getDeviceID().equals("")) {
            user.setDeviceID(androidID);
            user.saveData();
        }
        // Both identification paths end here, so push setup starts only after an id has been
        // chosen.
        afterDeviceIdentified();
    }

    public void registerDeviceOnFirstRun() {

        // Registration happens at most while the first-run flag is unset. Later runs return here.
        if (Utils.isAppWorkedBefore(this)) {
            return;
        }

        registerDevice();
    }


    public void registerDevice() {
        Utils.registerDevice(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // getIntent returns the intent that started the activity. Because this runs on every
        // resume, the same push content is logged each time the activity comes back.
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(PushMessageHelper.KEY_MESSAGE);
        if (message != null) {
            String content = message.getContent();
            Log.d(TAG, "mipush content = " + content);
        }

    }

    /**
     * set callback listeners on attached fragments
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        // MyAccount fragment, index 3
        if (fragment instanceof SigninFragment) {
            SigninFragment sf = (SigninFragment) fragment;
            sf.setCallbackListener(this);
        } else if (fragment instanceof WebviewFragment) {
            WebviewFragment wf =  (WebviewFragment) fragment;
            wf.setCallbackListener(this);
        }

    }

    /**
     * callback for interface showUserAccountCenter
     *
     * @param url 
     */
    @Override
    public void showUserAccountCenter(String url) {

        // The field is updated as well as the page, so onBackPressed checks the new web view's
        // history.
        accountCenterFragment = WebviewFragment.newInstance(url);
        // Index 3 is the member page in the fixed layout built by setupFragmentPager.
        adapter.replaceFragment(3, accountCenterFragment);

    }

    /**
     * callback for interface unbindUserAccount
     */
    @Override
    public void unbindUserAccount() {

        // Asks for confirmation first. Only the positive button signs the user out through unbind.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.unbind_dialog_title));
        builder.setCancelable(true);

        builder.setPositiveButton(
                getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        unbind();
                    }
                });

        builder.setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Clears the signed-in id and swaps page 3 back to sign-in. rp_close is left as it is, so a
     * user who closed or used the red packet does not see it again after signing out.
     */
    public void unbind() {
        User user = User.getInstance(this);
        user.setuID("");
        user.saveData();
        accountCenterFragment = null;
        SigninFragment sf = new SigninFragment();
        adapter.replaceFragment(3, sf);
    }

    private void changeStatusBarColor(String color) {
        // setStatusBarColor needs Lollipop, and it takes effect only with the translucent flags
        // cleared and system bar backgrounds drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#CC000000"));
        }
    }

    /**
     * Red packet sign-up modal
     */
    class Redpacket {

        /**
         * phone and sms are filled by validatePhone and validateSms, and later read to build the
         * request urls and the SMS pane text.
         */
        private String phone = "";
        private String sms = "";
        /**
         * Seconds the success pane stays open before the modal hides itself.
         */
        private int closeTimer = 5; //seconds

        private ViewGroup get_rp_container;
        private ViewGroup get_rp_success_container;
        ViewGroup get_rp_modal;
        private EditText etPhone;
        private EditText etSms;
        private ViewGroup sms_container;
        private ImageView phoneBtn;
        private ImageView submitBtn;
        private TextView get_rp_countdown_btn;
        private TextView text_get_rp_goback;
        private TextView text_get_rp_gobackbtn;

        private ImageView get_rp_success_iv;
        private boolean isSMSPaneShown = false;
        /**
         * Runs the countdown ticks. It is created at the end of the constructor.
         */
        private Handler handler;
        private Runnable runnable;
        /**
         * Seconds left in the current countdown. The tick runnable decrements it before each
         * redraw.
         */
        private int seconds = 0;

        /**
         * Every view is looked up in the activity layout, so a Redpacket can only be built after
         * setContentView.
         */
        public Redpacket() {

            get_rp_container = findViewById(R.id.get_rp_container);
            get_rp_container.setVisibility(View.VISIBLE);
            get_rp_success_container = findViewById(R.id.get_rp_success_container);
            get_rp_success_container.setVisibility(View.GONE);

            get_rp_modal = findViewById(R.id.get_rp_modal);
            etPhone = findViewById(R.id.text_get_rp_phone);
            etSms = findViewById(R.id.edittext_smscode);
            sms_container = findViewById(R.id.sms_container);
            phoneBtn = findViewById(R.id.get_rp_sms_btn);
            submitBtn = findViewById(R.id.get_rp_submit);

            get_rp_countdown_btn = findViewById(R.id.get_rp_countdown );
            text_get_rp_goback = findViewById(R.id.text_get_rp_goback);
            text_get_rp_gobackbtn = findViewById(R.id.text_get_rp_gobackbtn);
            get_rp_success_iv = findViewById(R.id.get_rp_success_iv);

            ImageView closeBtn = findViewById(R.id.get_rp_close_btn);
            Utils.blackButton(closeBtn);
            // Closing stores rp_close = "yes", so setupFragmentPager skips the modal on later
            // launches.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //remember that the user closed the red packet
                    User user = User.getInstance(MainActivity.this);
                    user.setRp_close("yes");
                    user.saveData();
                    hide();
                }
            });

            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown and the SMS pane start before the request goes out. A failed
                    // request changes neither of them.
                    if (validatePhone()) {
                        startCountdown();
                        showSmsPane();
                        requestSMSCode();
                    }
                }
            });

            get_rp_countdown_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button text doubles as its state. Only the label that countdown sets at
                    // zero allows a resend, so taps during the 60-second countdown do nothing.
                    String btnText = ((TextView) v).getText().toString();
                    if (btnText.equals("重新发送")) {
                        startCountdown();
                        requestSMSCode();
                    }
                }
            });

            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateSms()) {
                        sendSubmitRequest();
                    }
                }
            });

            text_get_rp_gobackbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back to the phone pane also stops a running countdown through
                    // showPhonePane.
                    showPhonePane();
                }
            });

            // Either tap on the success pane closes the modal at once, without waiting for the
            // timed close.
            get_rp_success_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            get_rp_success_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            // showPhonePane runs before handler exists. This works because cancelCountdown touches
            // handler only when runnable is non-null, and runnable is still null here.
            showPhonePane();
            handler = new Handler();

        }

        /**
         * Shared first step of both panes: shows the form container and hides the success
         * container.
         */
        public void showUserPane() {
            isSMSPaneShown = false;
            get_rp_container.setVisibility(View.VISIBLE);
            get_rp_success_container.setVisibility(View.GONE);
        }

        public void showSuccessPane() {
            get_rp_container.setVisibility(View.GONE);
            get_rp_success_container.setVisibility(View.VISIBLE);
        }

        /**
         * Cancels any pending countdown tick first, so no tick keeps changing the resend button
         * while the phone pane is shown.
         */
        public void showPhonePane() {
            showUserPane();
            cancelCountdown();
            isSMSPaneShown = true;
            etPhone.setVisibility(View.VISIBLE);
            phoneBtn.setVisibility(View.VISIBLE);
            sms_container.setVisibility(View.GONE);
            submitBtn.setVisibility(View.GONE);
            text_get_rp_goback.setVisibility(View.GONE);
            text_get_rp_gobackbtn.setVisibility(View.GONE);
        }

        public void showSmsPane() {
            showUserPane();
            etPhone.setVisibility(View.GONE);
            phoneBtn.setVisibility(View.GONE);
            // Uses the phone value that validatePhone stored just before this pane was shown.
            text_get_rp_goback.setText("短信已发送至: " + phone);
            sms_container.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.VISIBLE);
            etSms.requestFocus();
            text_get_rp_goback.setVisibility(View.VISIBLE);
            text_get_rp_gobackbtn.setVisibility(View.VISIBLE);
        }

        public void hideKeyboard() {
        }

        public void show() {
            get_rp_modal.setVisibility(View.VISIBLE);
        }


        public void hide() {
            get_rp_modal.setVisibility(View.GONE);
        }


        /**
         * Accepts exactly 11 characters starting with "1". For example, "12345678901" passes,
         * while "2345678901" fails on length and first character and shows a toast.
         */
        public  boolean validatePhone() {
            boolean ret = false;
            phone = etPhone.getText().toString();
            if (!phone.equals("") && phone.length() == 11 && phone.substring(0,1).equals("1")  ) {
                ret = true;
            } else {
                Toast.makeText(MainActivity.this, "请输入正确的电话号码", Toast.LENGTH_LONG).show();
            }
            return ret;
        }

        public  boolean validateSms() {
            boolean ret = false;
            sms = etSms.getText().toString();
            // Accepts exactly four characters. The length test alone already excludes the empty
            // string.
            if (!sms.equals("") && sms.length() == 4 ) {
                ret = true;
            } else {
                Toast.makeText(MainActivity.this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
            }
            return ret;
        }



        public void sendSubmitRequest() {
            hideKeyboard();
            User user = User.getInstance(MainActivity.this);
            // Phone and code are percent-encoded with Uri.encode. The device id comes from User.
            String url = "https://mall.example/dingzhi_ltshiyi/?q=ltbook/ajax&action=redpacket_app_submit&phone=" + Uri.encode(phone) +
                    "&sms=" + Uri.encode(sms) +
                    "&origin=APP_A&note=APP_A+ALL&category=all&deviceid=" + user.getDeviceID();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response) {
                            // Only a non-null response reaches the handler. Network errors are
                            // printed and leave the form as it is.
                            if (response != null) {
                                sendSubmitRequestDone(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            RequestQueue rq = MySingleton.getInstance(MainActivity.this).getRequestQueue();
            // Caching is off, so every submit goes to the network instead of reusing an earlier
            // response for the same url.
            jsonObjectRequest.setShouldCache(false);
            rq.add(jsonObjectRequest);
        }

        public void requestSMSCode() {
            hideKeyboard();

            String url = "https://mall.example/dingzhi_ltshiyi/?q=ltbook/ajax&action=redpacket_gzhnew_sms&phone=" + Uri.encode(phone);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                requestSMSCodeDone(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            RequestQueue rq = MySingleton.getInstance(MainActivity.this).getRequestQueue();
            // Caching is off here as well, so a resend issues a fresh request even though the url
            // is identical.
            jsonObjectRequest.setShouldCache(false);
            rq.add(jsonObjectRequest);
        }

        /**
         * Toasts only on a "success" status. Other statuses are silent, and a missing status key
         * is printed.
         */
        public void requestSMSCodeDone(JSONObject root) {
            try {
                String status = root.getString("status");
                if (status.equals("success")) {
                    Toast.makeText(MainActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A non-success status returns early, leaving the form open. A missing status or msg key
         * is only logged, and the code after the catch still shows the success pane, schedules the
         * close and stores rp_close.
         */
        public void sendSubmitRequestDone(JSONObject root) {
            try {
                String status = root.getString("status");
                String msg = root.getString("msg");
                String custId = root.optString("data");
                if (!msg.equals("")) {
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                if (!status.equals("success")) { // sign up failed
                    return;
                }
                // Only an all-digit id signs the user in. For example, "12345" is saved as uID and
                // page 3 becomes the account center, while "" or "abc" leaves the user signed out.
                if (!TextUtils.isEmpty( custId ) && TextUtils.isDigitsOnly(custId)) {
                    //save user info
                    User user = User.getInstance(MainActivity.this);
                    user.setuID(custId);
                    user.saveData();
                    //show member center
                    String url = User.getAccountURL(custId, user.getDeviceID());
                    showUserAccountCenter(url);
                }
                //if not new customer
                String notNewCust = root.optString("notnewcust");
                // optString gives an empty string for a missing key, so only an explicit "true"
                // switches the success image.
                if (notNewCust != null && notNewCust.equals("true")) {
                    get_rp_success_iv.setImageResource(R.drawable.get_rp_failed);
                } else {
                    Toast.makeText(MainActivity.this, "领取成功", Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                Log.d(TAG, root.toString());
                e.printStackTrace();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // toggleSoftInput flips the soft keyboard's current state, whatever that state is.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            get_rp_container.setVisibility(View.GONE);
            get_rp_success_container.setVisibility(View.VISIBLE);

            // A new Handler, separate from the countdown one, so cancelCountdown cannot remove
            // this timed close.
            Handler handler = new Handler();
            // The modal closes itself after closeTimer seconds: 5 × 1000 = 5000 ms.
            handler.postDelayed(new Runnable() {
                public void run() {
                    hide();
                }
            }, closeTimer  * 1000);

            //and disable forever
            User user = User.getInstance(MainActivity.this);
            // Stored for every submit that got this far, including the not-new-customer case, so
            // the modal never returns.
            user.setRp_close("yes");
            user.saveData();
        }


        /**
         * Removes only a pending tick. runnable is kept, so a later call still works.
         */
        public void cancelCountdown() {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }


        /**
         * Only one tick is ever pending: the phone button shows only after showPhonePane cancelled
         * the countdown, and resend is accepted only after it ended.
         */
        public void startCountdown() {
            etSms.setText(""); //clear
            get_rp_countdown_btn.setText("60秒");
            get_rp_countdown_btn.setBackgroundResource(R.drawable.resend_shape_disable);
            get_rp_countdown_btn.setTextColor(Color.WHITE);
            seconds = 60;
            // The runnable decrements seconds and redraws, and countdown reposts it while time
            // remains.
            runnable = new Runnable() { //disable resend button for 60 sconds
                @Override
                public void run() {
                    seconds--;
                    countdown(seconds);
                }
            };
            // The first call shows 60 and posts the first tick.
            countdown(seconds);
        }

        public void countdown(int _seconds) {
            // Each tick reposts itself one second later while the count is above zero. Starting at
            // 60, ticks show 59 down to 1, and on the sixtieth tick (0) the resend label and
            // colours are restored with no repost, so the wait is about 60 seconds.
            if (_seconds > 0) {
                get_rp_countdown_btn.setText(seconds + "秒");
                handler.postDelayed(runnable, 1000);
            } else {
                get_rp_countdown_btn.setText("重新发送");
                get_rp_countdown_btn.setTextColor(Color.parseColor("#8c2723"));
                get_rp_countdown_btn.setBackgroundResource( R.drawable.resend_shape);
            }
        }
    }
    /**
     * end of red packet
     */


    /**
     * download service connection
     */
    private boolean serviceBound = false;
    /**
     * binder is assigned once the bound DownloadService connects, and showUpdateDialog's download
     * button uses it.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // return the iBinder
            binder = (DownloadService.DownBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
    * start huawei push when running on EMUI with HMS installed
    */
    public void startHuaweiPush() {
        try {
            // Reads a system property through reflection on the hidden SystemProperties.get. A
            // missing or non-numeric value makes parseInt throw, and the outer catch returns
            // silently.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            String emuiVersion = (String)method.invoke(clz, "ro.build.hw_emui_api_level");
            int emuiApiLevel = Integer.parseInt(emuiVersion);
            Log.d(TAG,  "emuiApiLevel = " + emuiApiLevel );
            // A positive level only enables the next check, which looks for the HMS package.
            // NameNotFoundException means it is absent, and the exception is printed.
            if (emuiApiLevel > 0) {
                PackageManager packageManager = getPackageManager();
                try {
                    PackageInfo pi = packageManager.getPackageInfo("com.huawei.hwid", 0);
                    if (pi != null) {
                        Intent intent = new Intent(this, MyHWPushReceiver.class);
                        this.startService(intent);
                        // The token is requested in onConnect whatever result code arrives.
                        HMSAgent.connect(this, new ConnectHandler() {
                            @Override
                            public void onConnect(int rst) {
                                getToken();
                            }
                        });

                        HMSAgent.checkUpdate(this, new CheckUpdateHandler() {
                            @Override
                            public void onResult(int rst) {
                                Log.d(TAG, "huawei checkUpdate：" + rst);
                            }
                        });
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * addBadge();
     */
    @Override
    public void showToutiaoNotification() {

        // showBadge removes any existing badge first, so repeated notifications do not stack
        // badges.
        showBadge(this, bnv, R.id.menuid_toutiao, "");

    }

    /**
     * removeBadge()
     */
    @Override
    public void removeToutiaoNotification() {

        removeBadge(bnv,R.id.menuid_toutiao);

    }

    /**
     * show red point
     */
    public void setToutiaoDot() {
        // Wraps the toutiao icon in a RedDotDrawable that draws the dot, placed by the LEFT
        // gravity set below.
        Menu menu = bnv.getMenu();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menuid_toutiao) {
                RedDotDrawable redPointDrawable = RedDotDrawable.wrap(MainActivity.this, item.getIcon());
                redPointDrawable.setGravity(Gravity.LEFT);
                redPointDrawable.setShowRedPoint(true);
                redPointDrawable.setmSelected(1);
                item.setIcon(redPointDrawable);
            }
        }
    }

    //clear red point
    public void clearToutiaoDot() {
        Menu menu = bnv.getMenu();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menuid_toutiao) {
                // Restores a fixed drawable resource rather than the icon that was wrapped before.
                item.setIcon(R.drawable.ic_dashboard_black_24dp);
            }
        }
    }

    private void getToken() {
        // The token result code is received and not used here.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rst) {

            }
        });
    }

    /**
     * push setup once the device id is known
     */
    public void afterDeviceIdentified() {
        // Called from both identification paths once the id is stored. Xiaomi phones also report
        // the push id kept in MyApplication.
        startHuaweiPush();
        if (Utils.isXiaomiPhone()) {
            Utils.updatePushID(this, "xiaomi", MyApplication.getInstance().pushID);
        }
    }

    /**
    * start of appcheck
    */
    public void checkLatestRelease() {

        final int versionNum = Utils.getVersionCode(this);
        // A version code of 0 skips the update check.
        if (versionNum == 0 ) { return; }

        String url = "https://mall.example/app/releases/latest_release.js";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                int latest_version_code = response.getInt("versioncode");
                                // Only a strictly newer code prompts. For example, installed 12
                                // and remote 13 shows the dialog, while remote 12 does nothing.
                                if (latest_version_code > versionNum) {
                                    String filename = response.getString("file");
                                    showUpdateDialog(filename);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(this).getRequestQueue().add(jsonObjectRequest);
    }

    public  void showUpdateDialog( String file) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级")
                .setIcon(R.mipmap.logo)
                .setMessage("发现新版本！请及时更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file path from the release JSON is appended to the site host, and
                        // the bound download service receives the full url.
                        binder.startDownload("https://www.mall.example" + file);
                    }
                })
                .setNegativeButton("取消", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void startDownload(String fileurl) {
        // A separate download route that hands the url to Update.downloadApk instead of the bound
        // service.
        Update.downloadApk(this, fileurl );
    }

    private void runService() {
        Intent intent = new Intent(this, DownloadService.class);
        // The service is both started and bound, so unbinding in onDestroy does not by itself stop
        // it.
        startService(intent);
        // The bind result is recorded so onDestroy unbinds only after a successful bind.
        serviceBound = bindService(intent, connection, BIND_AUTO_CREATE);
    }

    /**
     * end of app check
     */


    /**
     * show red dot
     *
     * @param context              Context
     * @param bottomNavigationView Navigation layout
     * @param itemId               Which Item is need to mounting the Badge
     * @param value                Badge value
     */
    public void showBadge(Context context, BottomNavigationView bottomNavigationView, @IdRes int itemId, String value) {
        // Any earlier badge is removed first, keeping at most one badge per item.
        removeBadge(bottomNavigationView, itemId);

        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        // Inflated with the navigation view as layout parent but not attached to it, and then
        // added to the item view itself.
        View badge = LayoutInflater.from(context).inflate(R.layout.layout_notification_badge, bottomNavigationView, false);

        TextView text = badge.findViewById(R.id.badge_text_view);
        text.setText("");
        itemView.addView(badge);
    }

    /**
     * remove red dot
     *
     * @param bottomNavigationView
     * @param itemId               Where Item to remove the Badge
     */
    public void removeBadge(BottomNavigationView bottomNavigationView, @IdRes int itemId) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        // A third child is taken to be the badge that showBadge added. For example, after
        // showBadge the count is 3 and index 2 is removed, while a count of 2 means no badge is
        // shown.
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }

}
