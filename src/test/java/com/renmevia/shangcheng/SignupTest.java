/*
 * Drives the sign-up and sign-in screens through their views against the server: the red-packet
 * modal for a new or returning phone, closing that modal, SMS sign-in on the member tab, and
 * unbinding from the account web page. click settles after every tap, so the toasts and views the
 * test checks already reflect the server's answer. Verification codes are read back from the
 * server through lastCode.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevia.shangcheng.user.SigninFragment;
import com.renmevia.shangcheng.user.User;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends ShopTestBase {

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /**
     * Reads the last URL loaded into the web view that MainActivityTest.webView finds for page 3;
     * it shows which account the app opened.
     */
    static String accountUrl(MainActivity activity) {
        return shadowOf(MainActivityTest.webView(activity, 3)).getLastLoadedUrl();
    }

    @Test
    public void redPacketModalSignsUpANewCustomer() {
        String phone = "13800000001";
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        // A fresh user with an empty rp_close flag sees the modal on start.
        assertEquals(View.VISIBLE, root.findViewById(R.id.get_rp_modal).getVisibility());

        // A number that starts with 2 is refused on the device, so the server records no code for
        // it.
        type(root, R.id.text_get_rp_phone, "23800000001");
        click(root, R.id.get_rp_sms_btn);
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.lastCode("23800000001"));

        type(root, R.id.text_get_rp_phone, phone);
        click(root, R.id.get_rp_sms_btn);
        assertEquals(View.VISIBLE, root.findViewById(R.id.sms_container).getVisibility());
        assertTrue(text(root, R.id.text_get_rp_goback).contains(phone));
        assertEquals("60秒", text(root, R.id.get_rp_countdown));
        assertNotNull(server.lastCode(phone));
        // Moves the clock past the 60-second countdown; the label then reads 重新发送, and tapping it
        // restarts the count at 60秒.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(root, R.id.get_rp_countdown));
        click(root, R.id.get_rp_countdown);
        assertEquals("60秒", text(root, R.id.get_rp_countdown));

        // A three-digit code is refused before any request is sent, while the server rejects
        // "0000" here, so the user id stays empty.
        type(root, R.id.edittext_smscode, "123");
        click(root, R.id.get_rp_submit);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(root, R.id.edittext_smscode, "0000");
        click(root, R.id.get_rp_submit);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, root.findViewById(R.id.get_rp_modal).getVisibility());
        assertEquals("", User.getInstance(app).getuID());

        // Submits the code the server actually issued for this phone.
        type(root, R.id.edittext_smscode, server.lastCode(phone));
        click(root, R.id.get_rp_submit);
        String uID = User.getInstance(app).getuID();
        assertTrue(uID.matches("\\d+"));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, root.findViewById(R.id.get_rp_success_container).getVisibility());
        // Runs the looper tasks that are already due, so the account page has loaded before its
        // URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(User.getAccountURL(uID, imei), accountUrl(activity));
        // Five more seconds of looper time let the modal close by itself and store "yes" as the
        // close flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, root.findViewById(R.id.get_rp_modal).getVisibility());
        assertEquals("yes", User.getInstance(app).getRp_close());

        // the same phone again: not a new customer
        User.getInstance(app).setuID("");
        // Only the user id and the close flag are cleared; the IMEI and the server's records stay,
        // so the phone counts as already registered.
        User.getInstance(app).setRp_close("");
        root = startMain().getWindow().getDecorView();
        type(root, R.id.text_get_rp_phone, phone);
        click(root, R.id.get_rp_sms_btn);
        type(root, R.id.edittext_smscode, server.lastCode(phone));
        click(root, R.id.get_rp_submit);
        // The server returns the same id, and the success image is swapped for the failed one
        // because the customer is not new.
        assertEquals(uID, User.getInstance(app).getuID());
        ImageView result = root.findViewById(R.id.get_rp_success_iv);
        assertEquals(R.drawable.get_rp_failed, shadowOf(result.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void closingTheRedPacketHidesItForGood() {
        View root = startMain().getWindow().getDecorView();
        root.findViewById(R.id.get_rp_close_btn).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.get_rp_modal).getVisibility());
        // A second launch reads the stored close flag and keeps the modal hidden.
        root = startMain().getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.get_rp_modal).getVisibility());
    }

    @Test
    public void memberSignsInWithSmsCode() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.menuid_member).performClick();
        // The member tab shows page 3, which holds the sign-in form while no one is signed in.
        View root = page(activity, 3).getView();

        // Ten digits are refused locally. Sign-in codes are looked up under the IMEI, not the
        // phone number, so no entry under the IMEI means nothing was sent.
        type(root, R.id.input_phone, "1390000000");
        click(root, R.id.btn_sms);
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.lastCode(imei));

        type(root, R.id.input_phone, "13900000002");
        click(root, R.id.btn_sms);
        assertEquals(View.VISIBLE, root.findViewById(R.id.text_countdown).getVisibility());
        assertEquals("60秒", text(root, R.id.text_countdown));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        String code = server.lastCode(imei);
        assertNotNull(code);

        type(root, R.id.input_sms, "12");
        click(root, R.id.btn_signin);
        assertEquals("请输入有效验证码", ShadowToast.getTextOfLatestToast());
        type(root, R.id.input_sms, "0000");
        click(root, R.id.btn_signin);
        assertEquals("", User.getInstance(app).getuID());
        // After a failed sign-in, page 3 is still the sign-in form.
        assertTrue(page(activity, 3) instanceof SigninFragment);

        type(root, R.id.input_sms, code);
        click(root, R.id.btn_signin);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        String uID = User.getInstance(app).getuID();
        assertTrue(uID.matches("\\d+"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(User.getAccountURL(uID, imei), accountUrl(activity));
    }

    @Test
    public void accountPageUnbindsAfterConfirming() {
        // Setting an id before launch hides the modal and opens the account page built from that
        // id and the IMEI.
        User.getInstance(app).setuID("10042");
        MainActivity activity = startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.get_rp_modal).getVisibility());
        assertEquals(User.getAccountURL("10042", imei), accountUrl(activity));

        // The web view's client intercepts this action=unbind link and shows a confirm dialog. The
        // negative button keeps the id; the positive button clears it and swaps page 3 for a
        // sign-in form whose view is already created.
        String unbindLink = "https://www.acmestore.example/app/web/account.php?action=unbind";
        shadowOf(MainActivityTest.webView(activity, 3)).getWebViewClient()
                .shouldOverrideUrlLoading(MainActivityTest.webView(activity, 3), unbindLink);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.unbind_dialog_title), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10042", User.getInstance(app).getuID());

        shadowOf(MainActivityTest.webView(activity, 3)).getWebViewClient()
                .shouldOverrideUrlLoading(MainActivityTest.webView(activity, 3), unbindLink);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", User.getInstance(app).getuID());
        assertTrue(page(activity, 3) instanceof SigninFragment);
        assertNotNull(page(activity, 3).getView());
    }
}
