/*
 * Builds the on-screen ad layout inside cocos2dxAdsView from views already held in info, with one
 * method per ad format. Each method creates or picks info.ads_root_view and attaches it so it
 * fills cocos2dxAdsView. It then adds child views using layout params from gameRectUtils and
 * colours from gameColorUtil. Only after the children are attached does it call info.trackShow and
 * addAdsClickListener on the view that counts as shown and clicked.
 */
package com.weltaria.game.feed.show;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;
import com.weltaria.game.feed.FeedAdsCommonFun;

public class DataController extends BaseController {

	@Override
	protected void showNewBigAds() {
		info.ads_root_view = new FrameLayout(ctx);
        cocos2dxAdsView.addView(info.ads_root_view,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Types 2 and 3 get the full layout: picture, optional icon, action button, title and
        // subtitle. Type 1 gets the picture only. Any other value leaves the new root empty, with
        // no show tracking and no click listener.
        if (info.showType == 2  ||
           info.showType == 3 ) {
        	UserApp.LogD(TAG, "新版本信息流大图,主图  + 底图" );
            info.ads_root_view.addView(info.picture_viewGroup,gameRectUtils.getAdsViewLayoutParams(Cocos2dxAdsViewHelper.VNPicture));

            // Fetched before the icon null check because its width is reused to place the title
            // and subtitle, even when no icon is added.
            FrameLayout.LayoutParams layoutParams = gameRectUtils.getIconLayout(ctx);
            if (info.icon_view != null) {
                int padding = CommonUtil.dip2px(ctx, 4f);
                info.icon_view.setPadding(padding,padding,padding,padding);
                info.ads_root_view.addView(info.icon_view,layoutParams);
            }

            FrameLayout.LayoutParams actionlayoutParams = gameRectUtils.getActionLayout();
            if (info.active_view != null) {
                int bgColor = gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VBCAction);
                int textColor = gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCAction);
                // The action background is built from the looked-up colour by FeedAdsCommonFun
                // rather than set as a plain colour.
                info.active_view.setBackgroundDrawable(FeedAdsCommonFun.getActionBackground(bgColor));
                info.active_view.setTextColor(textColor);
                info.ads_root_view.addView(info.active_view,actionlayoutParams);
            }

            if (info.title_view != null) {
                int width = layoutParams.width;
                // With no icon, 0 is passed in place of the icon width, so the title is placed as
                // if no icon space were taken. The action width is passed either way, even when
                // active_view is null.
                if (info.icon_view == null) {
                    width = 0;
                }

                info.title_view.setTextColor(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle));
                FrameLayout.LayoutParams titleLayout = gameRectUtils.getTitleLayout(ctx,width,actionlayoutParams.width);
                info.ads_root_view.addView(info.title_view, titleLayout);
            }

            if (info.sub_title_view != null) {
                int width = layoutParams.width;
                if (info.icon_view == null) {
                    width = 0;
                }
                // The subtitle takes the same VCTitle colour and the same icon and action widths
                // as the title.
                info.sub_title_view.setTextColor(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle));
                FrameLayout.LayoutParams subTitleLayout = gameRectUtils.getSubTitleLayout(ctx,width,actionlayoutParams.width);
                info.ads_root_view.addView(info.sub_title_view, subTitleLayout);
            }
            // The whole root is tracked and made clickable, so a tap anywhere in the composed ad
            // counts, not only on the button.
            info.trackShow(info.ads_root_view);
            addAdsClickListener(info, info.ads_root_view, info.ads_root_view);
        } else if (info.showType == 1) {
            FrameLayout.LayoutParams layoutRootParams = gameRectUtils.getAdsViewLayoutParams(Cocos2dxAdsViewHelper.VNPicture);
        	UserApp.LogD(TAG, "新版本信息流广告,只有主图 " );
            //默认使用icon
            if (!info.hasPicture) {
                RelativeLayout.LayoutParams iconLayoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
                int padding = CommonUtil.dip2px(ctx,10f);
                info.icon_view.setPadding(padding,padding,padding,padding);
                info.picture_viewGroup.addView(info.icon_view,iconLayoutParams);
            }

            info.ads_root_view.addView(info.picture_viewGroup,layoutRootParams);
            // Here the picture group, not the root, is tracked and made clickable.
            info.trackShow(info.picture_viewGroup);
            addAdsClickListener(info, info.picture_viewGroup, info.picture_viewGroup);
        }

    }
	
	@Override
	protected void showOldBigAds() {
		info.ads_root_view = new FrameLayout(ctx);
        cocos2dxAdsView.addView(info.ads_root_view,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Same picture-or-icon fallback as show type 1, but the picture group fills the root with
        // MATCH_PARENT instead of gameRectUtils placement, and the root is what gets tracked and
        // clicked.
        FrameLayout.LayoutParams layoutRootParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	UserApp.LogD(TAG, "旧版本信息流广告 " );
        //默认使用icon
        if (!info.hasPicture) {
            RelativeLayout.LayoutParams iconLayoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
            int padding = CommonUtil.dip2px(ctx,10f);
            info.icon_view.setPadding(padding,padding,padding,padding);
            info.picture_viewGroup.addView(info.icon_view,iconLayoutParams);
        }
        info.ads_root_view.addView(info.picture_viewGroup,layoutRootParams);
        info.trackShow(info.ads_root_view);
        addAdsClickListener(info, info.ads_root_view, info.ads_root_view);
	}

	@Override
    protected void showSmallAds() {
        // The picture group itself becomes the root, with no wrapper FrameLayout, and fills
        // cocos2dxAdsView.
        info.ads_root_view = info.picture_viewGroup;
        cocos2dxAdsView.addView(info.ads_root_view,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        info.trackShow(info.ads_root_view);
        addAdsClickListener(info, info.ads_root_view, info.ads_root_view);
	}

	@Override
	protected void showSmallVideoAds() {
		// This format is not built: only an error is logged and nothing is added to
		// cocos2dxAdsView.
		UserApp.LogE(TAG, "不支持豆腐块视频广告位");
	}
}
