/*
 * Builds a share picker: the constructor fills a list of share targets for the apps found
 * installed, shareContent shows that list in a dialog, and a tap turns the chosen entry into a
 * send intent aimed at that app's activity. The context, text and image Uri are kept in fields, so
 * shareContent must run before ShareNeedIntent. The dialog row index must match the list index,
 * which holds because the adapter wraps the same list. The last entry has no package and sends an
 * intent without a fixed target.
 */
package com.weltaria.common.helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareHelpers {
    /**
     * Package and activity class pairs used for explicit share intents; the weixin package serves
     * two entries that differ only by class.
     */
    static final String facebookpackage = "com.facebook.katana";
    static final String facebookclassname = "com.facebook.katana.activity.composer.ImplicitShareIntentHandler";
    static final String twitterpackage = "com.twitter.android";
    static final String twitterclassname = "com.twitter.android.composer.TextFirstComposerActivity";
    static final String sinapackage = "com.sina.weibo";
    static final String sinaclassname = "com.sina.weibo.EditActivity";
    static final String weixinpackage = "com.tencent.mm";
    static final String weixinclassname = "com.tencent.mm.ui.tools.ShareImgUI";
    static final String pengyouquanclassname = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * Resource ids that label and draw each entry; the title id also identifies the entry type in
     * ShareNeedIntent, so every title constant must stay distinct.
     */
    static final int sinatitle = R.string.share_sina;
    static final int sinalogo = R.drawable.ssdk_oks_classic_sinaweibo;
    static final int weixintitle = R.string.share_wechat;
    static final int weixinlogo = R.drawable.ssdk_oks_classic_wechat;
    static final int pengyouquantitle = R.string.share_moments;
    static final int pengyouquanlogo = R.drawable.ssdk_oks_classic_wechatmoments;
    static final int facebooktitle = R.string.share_facebook;
    static final int facebooklogo = R.drawable.ssdk_oks_classic_facebook;
    static final int twittertitle = R.string.share_twitter;
    static final int twitterlogo = R.drawable.ssdk_oks_classic_twitter;
    static final int moretitle = R.string.share_more;
    static final int morelogo = R.drawable.logo_more;

    /**
     * Scratch reference reused by init while it builds each entry.
     */
    Intentneed in;
    /**
     * Share targets in display order: weixin, pengyouquan, sina and twitter as installed, then
     * more.
     */
    List<Intentneed> intentneed = new ArrayList<Intentneed>();
    Context context;
    String shareContent;
    Uri shareImgUrl;

    /**
     * Saves its arguments for the later click and shows a list dialog; the callback's which is the
     * tapped row index into intentneed.
     */
    public void shareContent(Context context, String content, Uri shareImgUrl) {
        this.context = context;
        this.shareContent = content;
        this.shareImgUrl = shareImgUrl;

        ShareListAdapter adapter = new ShareListAdapter(context, intentneed);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareNeedIntent(which);
            }
        };

        new AlertDialog.Builder(context).setTitle(R.string.share_title).setNegativeButton(
                R.string.cancel, null).setAdapter(adapter, listener).show();

    }

    /**
     * Chooses the intent by the entry's title id. With an image and a target other than weixin,
     * more or facebook, twitter gets one ACTION_SEND carrying text and the image stream, while the
     * others get ACTION_SEND_MULTIPLE with a one-item Uri list; every other case sends text/plain
     * only. Example: list [weixin, pengyouquan, more] with an image: choice 1 gives
     * ACTION_SEND_MULTIPLE with the text under Kdescription, choice 0 gives plain text.
     */
    public void ShareNeedIntent(int choice) {
        Intent shareIntent;
        if (shareImgUrl != null&&weixintitle!=intentneed.get(choice).getTitle()
                &&moretitle!=intentneed.get(choice).getTitle()
                &&facebooktitle!=intentneed.get(choice).getTitle()) {
        	if(twittertitle == intentneed.get(choice).getTitle()){
        		shareIntent = new Intent();
        		shareIntent.setAction(Intent.ACTION_SEND);
        		shareIntent.setType("image/*");
        		shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        		shareIntent.putExtra(Intent.EXTRA_STREAM, shareImgUrl);
        	}else{
	            shareIntent = new Intent(
	                    Intent.ACTION_SEND_MULTIPLE);
	            shareIntent.setType("image/*");
	            ArrayList<Uri> imageUris = new ArrayList<Uri>();
	            imageUris.add(shareImgUrl);
	            if (pengyouquantitle == intentneed.get(choice).getTitle()) {
	                shareIntent.putExtra("Kdescription", shareContent);
	            } else {
	                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
	            }
	            shareIntent.putExtra(Intent.EXTRA_STREAM,
	                    imageUris);
        	}
        } else {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        }
        // Needed because context may be a non-Activity context, and starting an activity from one
        // requires a new task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only entries with a package get an explicit component; the more entry leaves the intent
        // implicit so the system resolves a handler.
        if (moretitle != intentneed.get(choice).getTitle())
	        try{
            try{
                // Probes that the package is installed; if not, the user sees the no_app toast and
                // nothing is started.
                context.createPackageContext(intentneed.get(choice).getPackagename(), Context.CONTEXT_IGNORE_SECURITY);
            }catch (PackageManager.NameNotFoundException e){
                UserApp.showToast(context, context.getString(R.string.no_app));
                return;
            }
	        // An activity class that the installed package does not have ends in the
	        // ActivityNotFoundException branch with the same toast.
	        shareIntent.setComponent(new ComponentName(intentneed.get(choice).getPackagename(), intentneed.get(choice).getClassname()));
	        context.startActivity(shareIntent);
	        }catch(ActivityNotFoundException e){
	        	UserApp.showToast(context, context.getString(R.string.no_app));
	        	return;
	        }
        else 
        	context.startActivity(shareIntent);
		
    }

    

    /**
     * Appends entries only for packages that checkInstallPkg reports; calling it again appends
     * duplicates, since the list is never cleared.
     */
    public void init() {
        if (UserApp.checkInstallPkg(null, weixinpackage)) {
            in = new Intentneed();
            in.setTitle(weixintitle);
            in.setImgId(weixinlogo);
            in.setPackagename(weixinpackage);
            in.setClassname(weixinclassname);
            intentneed.add(in);
            in = new Intentneed();
            in.setTitle(pengyouquantitle);
            in.setImgId(pengyouquanlogo);
            in.setPackagename(weixinpackage);
            in.setClassname(pengyouquanclassname);
            intentneed.add(in);
        }
        if (UserApp.checkInstallPkg(null, sinapackage)) {
            in = new Intentneed();
            in.setTitle(sinatitle);
            in.setImgId(sinalogo);
            in.setPackagename(sinapackage);
            in.setClassname(sinaclassname);
            intentneed.add(in);
        }
        if (UserApp.checkInstallPkg(null, twitterpackage)) {
            in = new Intentneed();
            in.setTitle(twittertitle);
            in.setImgId(twitterlogo);
            in.setPackagename(twitterpackage);
            in.setClassname(twitterclassname);
            intentneed.add(in);
        }
        in = new Intentneed();
        in.setTitle(moretitle);
        in.setImgId(morelogo);
        intentneed.add(in);
    }

    public ShareHelpers() {
        init();
    }

    /**
     * Holder for one share target: package, activity class, title string id and icon drawable id.
     */
    class Intentneed {
        String packagename;
        String classname;
        int title;
        int imgId;

        public String getPackagename() {
            return packagename;
        }

        public void setPackagename(String packagename) {
            this.packagename = packagename;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public int getTitle() {
            return title;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public int getImgId() {
            return imgId;
        }

        public void setImgId(int imgId) {
            this.imgId = imgId;
        }
    }

    /**
     * Draws each share row by hand; the layout resource 0 passed to the superclass is not read by
     * this getView.
     */
    static class ShareListAdapter extends ArrayAdapter<Intentneed> {

        private Context context;
        private List<Intentneed> lists;

        public ShareListAdapter(Context context, List<Intentneed> objects) {
            super(context, 0, objects);
            this.context = context;
            this.lists = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a fresh row on every call and ignores convertView, so no view recycling
            // happens.
            Intentneed in = lists.get(position);

            RelativeLayout relative=new RelativeLayout(context);

            ImageView imgview = new ImageView(context);
            // The icon is 60 by 60 raw pixels, while the margins are converted from dp.
            RelativeLayout.LayoutParams imgviewRp = new RelativeLayout.LayoutParams(60, 60);
            imgviewRp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgviewRp.addRule(RelativeLayout.CENTER_VERTICAL);
            imgviewRp.leftMargin = CommonUtil.dip2px(context,20);
            imgviewRp.topMargin = CommonUtil.dip2px(context,15);
            imgviewRp.bottomMargin=CommonUtil.dip2px(context,15);
            int imgid = in.getImgId();
            String title=context.getString(in.getTitle());
            imgview.setLayoutParams(imgviewRp);
            imgview.setBackgroundResource(imgid);
            // The icon's id is its drawable id so the title can be laid out RIGHT_OF it; it only
            // needs to be unique within this row.
            imgview.setId(imgid);
            relative.addView(imgview, imgviewRp);

            TextView tvtitle=new TextView(context);
            RelativeLayout.LayoutParams tvRp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvRp.addRule(RelativeLayout.RIGHT_OF, imgview.getId());
            tvRp.addRule(RelativeLayout.CENTER_VERTICAL);
            tvRp.leftMargin=CommonUtil.dip2px(context,10);
            tvtitle.setLayoutParams(tvRp);
            tvtitle.setTextColor(Color.parseColor("#000000"));
            // Size 18 is in sp, the unit setTextSize uses by default.
            tvtitle.setTextSize(18);
            tvtitle.setText(title);
            relative.addView(tvtitle, tvRp);
            return relative;
        }
    }

}
