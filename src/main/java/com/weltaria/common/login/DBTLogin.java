/*
 * Runs user login for the game. login reads the app's configured login type and either delegates
 * to a third-party SDK through PayManagerTemplate, reports a tourist identity at once, or shows a
 * selection dialog whose visible buttons follow the digits of that type. Each platform button
 * creates a ShareSDK platform and wires it to DBTLoginHandler, whose result reaches the caller's
 * LoginDelegate. The selectDialog and checkBoxSelected fields are shared by those button handlers,
 * so a later login call replaces the dialog reference and resets the checkbox flag.
 */
package com.weltaria.common.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.R;
import com.wedobest.common.act.ShowWebView;

/**
 * 用户登录
 */
@Keep
public class DBTLogin {

    /**
     * 切换账号方式
     */
    public static final int UI_TYPE_SWITCH = 0;
    /**
     * 首次登录
     */
    public static final int UI_TYPE_IN = 1;

    /**
     * Most recently created selection dialog; success handlers dismiss it, and it stays null until
     * showLoginDialog runs.
     */
    private Dialog selectDialog;
    /**
     * Mirror of the agreement checkbox; every login button refuses with a toast while it is false.
     */
    private boolean checkBoxSelected;

    public DBTLogin() {
    }

    /**
     * facebook 登录
     */
    public void loginFacebook(final LoginDelegate listener) {
        // Skips the dialog and the agreement check, going straight to the Facebook.NAME platform.
        Platform facebook = createPlatform(Facebook.NAME);
        setPlatformListener(facebook, UserInfo.UserType.FACEBOOK, listener);
    }

    /**
     * 执行登录操作
     */
    @TargetApi(21)
    public void login(final Activity context, final int type, final LoginDelegate listener) {
        // Reset to true at each call, so the agreement gate starts open whatever the checkbox
        // showed in an earlier dialog.
        checkBoxSelected = true;

        // The int type is compared as text so that multi-digit values can be read digit by digit
        // in showLoginDialog; for example 306 matches none of the exact cases and shows the qq,
        // tourist and facebook rows.
        String loginType = String.valueOf(LoginUtil.getAppLoginType(context));
        if (TextUtils.isEmpty(loginType)) return;

        if ("2".equals(loginType)) {
            reLoginThirdSDK(context, listener);
        } else if ("1".equals(loginType)) {
        } else if ("0".equals(loginType)) {
            // The tourist identity uses the device id as userId and calls back at once, with no
            // dialog.
            UserInfo userInfo = new UserInfo();
            userInfo.userId = UserApp.getDeviceId(false);
            userInfo.type = UserInfo.UserType.TOURIST;
            if (listener != null) {
                listener.onLoginSuccess(userInfo);
            }
        } else {
            // Interstitial ads are switched off through UserApp once the dialog is up.
            showLoginDialog(context, type, listener, loginType);
            //登陆不展示插屏
            UserApp.setAllowShowInter(false);
        }
    }

    @TargetApi(21)
    private void reLoginThirdSDK(final Activity context, final LoginDelegate listener) {
        // Wraps the caller's delegate: success tags the user as SDK type before forwarding,
        // failure offers retry or exit.
        final LoginDelegate delegate = new LoginDelegate() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                UserApp.LogD(String.format("game login: userId=%s, nickName=%s",
                        userInfo.userId, userInfo.nickName));
                if (listener != null) {
                    userInfo.type = UserInfo.UserType.SDK;
                    listener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onLoginFailed(int errorCode, String info) {
                // With a null listener a failure is dropped silently; otherwise a non-cancelable
                // dialog forces one of the two choices.
                if (listener != null) {
                    AlertDialog.Builder builder;
                    int apiLevel = Build.VERSION.SDK_INT;
                    // On API 21 and above the alert uses the Material light theme; older devices
                    // get the default.
                    if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle(UserApp.curApp().getString(R.string.login_title))
                            .setMessage(UserApp.curApp().getString(R.string.login_hint))
                            .setPositiveButton(UserApp.curApp().getString(R.string.login_again), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry builds a fresh wrapper and repeats the third-party
                                    // login; there is no retry limit.
                                    reLoginThirdSDK(context, listener);
                                }
                            })
                            .setNegativeButton(UserApp.curApp().getString(R.string.exit_app), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserApp.showToast(context, UserApp.curApp().getString(R.string.login_failed_hint));
                                    Handler handler = new Handler();
                                    // Waits 2000 ms so the toast can be seen, then finishes the
                                    // activity, runs the helper's kill hook and ends the process.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            context.finish();
                                            BaseActivityHelper.onKillProcess(context);
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                            System.exit(0);
                                        }
                                    }, 2000);
                                }
                            });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            }
        };
        PayManagerTemplate.getInstance().thirdUserLogin(delegate);
    }

    /**
     * Builds the selection dialog; it is not cancelable, so only the close icon, the tourist
     * button or a successful platform login takes it away.
     */
    private void showLoginDialog(final Context context, final int type, final LoginDelegate callback, String loginType) {

        // normal, default DBT login dialog
        selectDialog = new Dialog(context, R.style.dbtlogin_dialog_style);
        selectDialog.setCancelable(false);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.setContentView(R.layout.dbtlogin_dialog_select);
        Window dialogWindow = selectDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        //get window width
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Widens the dialog to the full display width in pixels.
        dialogWindow.getAttributes().width = dm.widthPixels;

        //游客登录界面
        if (loginType.contains("0")) {
            selectDialog.findViewById(R.id.dbtlogin_youke_ll).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(R.id.dbtlogin_youke_ll).setVisibility(View.GONE);
        }
        if (loginType.contains("3")) {
            selectDialog.findViewById(R.id.dbtlogin_qq_ll).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(R.id.dbtlogin_qq_ll).setVisibility(View.GONE);
        }

        if (loginType.contains("4")) {
            selectDialog.findViewById(R.id.dbtlogin_wx_ll).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(R.id.dbtlogin_wx_ll).setVisibility(View.GONE);
        }

        if (loginType.contains("6")) {
            selectDialog.findViewById(R.id.dbtlogin_facebook_ll).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(R.id.dbtlogin_facebook_ll).setVisibility(View.GONE);
        }

        // Switch mode relabels the header and hides the tourist row while keeping its space. It
        // also removes stored authorization from all three platforms so the next pick authorizes
        // afresh; any exception there is ignored.
        if (type == UI_TYPE_SWITCH) {
            TextView tipsText = (TextView) selectDialog.findViewById(R.id.dbtlogin_type_tv);
            tipsText.setText(R.string.com_login_chang);
            selectDialog.findViewById(R.id.dbtlogin_youke_ll).setVisibility(View.INVISIBLE);

            // logout
            try {
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                if (platform != null && platform.isAuthValid()) {
                    platform.removeAccount(true);
                }
                platform = ShareSDK.getPlatform(Wechat.NAME);
                if (platform != null && platform.isAuthValid()) {
                    platform.removeAccount(true);
                }
                platform = ShareSDK.getPlatform(Facebook.NAME);
                if (platform != null && platform.isAuthValid()) {
                    platform.removeAccount(true);
                }
            } catch (Exception e) {
            }
        }

        CheckBox checkBox = (CheckBox) selectDialog.findViewById(R.id.dbtlogin_checkbox_iv);
        // Keeps checkBoxSelected in step with the checkbox; the handlers below read the field at
        // click time.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxSelected = isChecked;
            }
        });

        selectDialog.findViewById(R.id.dbt_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a failure with code 0 and the cancel message.
                selectDialog.dismiss();
                if (callback != null) {
                    callback.onLoginFailed(0, context.getString(R.string.com_login_cancel));
                }
            }
        });
        selectDialog.findViewById(R.id.dbtlogin_qq_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; only a successful platform result dismisses it
                // through setPlatformListener.
                if (checkBoxSelected) {
                    Platform qq = createPlatform(QQ.NAME);
                    setPlatformListener(qq, UserInfo.UserType.QQ, callback);
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });

        selectDialog.findViewById(R.id.dbtlogin_wx_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected) {
                    Platform wx = createPlatform(Wechat.NAME);
                    setPlatformListener(wx, UserInfo.UserType.WECHAT, callback);
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });
        selectDialog.findViewById(R.id.dbtlogin_facebook_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected) {
                    Platform facebook = createPlatform(Facebook.NAME);
                    setPlatformListener(facebook, UserInfo.UserType.FACEBOOK, callback);
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });

        selectDialog.findViewById(R.id.dbtlogin_youke_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected) {
                    // Tourist login dismisses the dialog itself, since no platform callback
                    // follows.
                    selectDialog.dismiss();
                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = UserApp.getDeviceId(false);
                    userInfo.type = UserInfo.UserType.TOURIST;
                    if (callback != null) {
                        callback.onLoginSuccess(userInfo);
                    }
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });

        selectDialog.findViewById(R.id.dbtlogin_yhxy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the policy page from GameActHelper in the in-app web view; this needs no
                // agreement tick.
                ShowWebView.start(context, context.getString(R.string.com_login_agreement), GameActHelper.getPolicyUrl(context));
            }
        });

        selectDialog.show();
    }

    /**
     * Hands the platform's answer on to the caller; a failure carries the platform's action as its
     * code.
     */
    private void setPlatformListener(Platform platform, UserInfo.UserType userType, final LoginDelegate callback) {
        // Success dismisses the dialog and logs only when a callback exists, and the log runs
        // after the caller has been notified.
        platform.setPlatformActionListener(new DBTLoginHandler(userType, new DBTLoginHandler.LoginCallback() {
            @Override
            public void onSuccess(UserInfo info) {
                if (callback != null) {
                    // loginFacebook() can run without the select dialog having been created
                    if (selectDialog != null) {
                        selectDialog.dismiss();
                    }
                    callback.onLoginSuccess(info);
                    log("第三方授权成功，openId" + info.openId);
                }
            }

            @Override
            public void onFailed(String failCode, String message) {
                log(message);
                if (callback != null) {
                    callback.onLoginFailed(TypeUtil.ObjectToInt(failCode), message);
                }
            }
        }));
    }

    /**
     * 创建平台
     */
    public Platform createPlatform(String name) {
        // Creates the platform and starts fetching its user with showUser; setPlatformListener
        // attaches the result listener afterwards, in the same call chain.
        Platform platform = ShareSDK.getPlatform(name);
        platform.SSOSetting(false);
        platform.showUser(null);
        return platform;
    }

    private void log(String msg) {
        UserApp.LogD("DBTLogin", msg);
    }
}
