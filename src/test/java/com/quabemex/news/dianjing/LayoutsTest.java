package com.quabemex.news.dianjing;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.quabemex.news.dianjing.ui.customview.CircleImageView;
import com.quabemex.news.dianjing.ui.customview.DevideLineGridView;
import com.quabemex.news.dianjing.ui.customview.DragGridView.DragGridView;
import com.quabemex.news.dianjing.ui.customview.MainPageContainer;
import com.quabemex.news.dianjing.ui.customview.MarqueeTextView;
import com.quabemex.news.dianjing.ui.customview.MyMusicStateIcon;
import com.quabemex.news.dianjing.ui.customview.NumericKeyboard;
import com.quabemex.news.dianjing.ui.customview.RollViewPager;
import com.quabemex.news.dianjing.ui.customview.RoundCornerImageView;
import com.quabemex.news.dianjing.ui.customview.danmuview;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshWebView;
import com.quabemex.news.dianjing.ui.customview.viewpagerindicator.TabPageIndicator;
import com.quabemex.news.dianjing.util.lyric.LyricView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every layout inflates, and holds the views the code looks up with the types it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** layout, then pairs of id and the class the code casts that view to. */
    private static final Object[][] VIEWS = {
            {R.layout.activity_main,
                R.id.page_container, MainPageContainer.class, R.id.xinwen, FrameLayout.class,
                R.id.shangjia, FrameLayout.class, R.id.shezhi, FrameLayout.class,
                R.id.xinwen_dian, ImageView.class, R.id.shangjia_dian, ImageView.class,
                R.id.shezhi_dian, ImageView.class, R.id.xinwen_BtnText, TextView.class,
                R.id.shangjia_BtnText, TextView.class, R.id.shezhi_BtnText, TextView.class,
                R.id.mainactivity_over_image, ImageView.class},
            {R.layout.activity_about,
                R.id.fl_about_bg, ImageView.class, R.id.tv_version, TextView.class,
                R.id.iv_about_return, View.class},
            {R.layout.activity_guide,
                R.id.guide_step1, View.class, R.id.guide_step2, RelativeLayout.class,
                R.id.guide_step_success, View.class},
            {R.layout.activity_guide_cover,
                R.id.guide_cover_image, ImageView.class},
            {R.layout.activity_left_category_news,
                R.id.cover, RelativeLayout.class, R.id.lv_left_news, PullToRefreshListView.class,
                R.id.tv_page_title, TextView.class, R.id.top_bar_background2, ImageView.class},
            {R.layout.activity_left_news_more,
                R.id.tv_page_title, TextView.class, R.id.gv_category, DevideLineGridView.class,
                R.id.top_bar_background, ImageView.class},
            {R.layout.activity_right_o2o_sort_list,
                R.id.cover, RelativeLayout.class, R.id.tv_page_title, TextView.class,
                R.id.o2o_sort_indicator, TabPageIndicator.class, R.id.vp_right_sort_page, ViewPager.class},
            {R.layout.activity_music,
                R.id.ll_music, LinearLayout.class, R.id.tv_page_title, TextView.class,
                R.id.imgbg, ImageView.class, R.id.disk_fragment, View.class, R.id.lyric_fragment, View.class,
                R.id.tv_music_name, TextView.class, R.id.tv_singer, TextView.class,
                R.id.tv_time_start, TextView.class, R.id.tv_time_stop, TextView.class,
                R.id.setting_view_bright_seekbar, SeekBar.class, R.id.ib_music_play, ImageButton.class,
                R.id.ib_music_up, ImageButton.class, R.id.ib_music_down, ImageButton.class,
                R.id.ib_show_music_list, ImageButton.class, R.id.ib_lyric, ImageButton.class,
                R.id.ib_qq, ImageButton.class, R.id.ib_wb, ImageButton.class, R.id.ib_wx, ImageButton.class,
                R.id.ib_wx_circle, ImageButton.class, R.id.vs_first_tv, ViewStub.class},
            {R.layout.activity_news_left,
                R.id.news_left_detail_rl, RelativeLayout.class, R.id.rl_default_bg, RelativeLayout.class,
                R.id.fragment_content, FrameLayout.class},
            {R.layout.activity_video,
                R.id.top_back_title_bar, RelativeLayout.class, R.id.bt_back, ImageView.class,
                R.id.tv_page_title, TextView.class, R.id.rl_top_title, RelativeLayout.class,
                R.id.sv_video_page, ScrollView.class, R.id.tv_video_title, TextView.class,
                R.id.tv_from, TextView.class, R.id.tv_time, TextView.class, R.id.tv_up, TextView.class,
                R.id.tv_down, TextView.class, R.id.rl_root_video_container, RelativeLayout.class,
                R.id.rl_video_container, RelativeLayout.class,
                R.id.videoview, io.vov.vitamio.widget.VideoView.class,
                R.id.rl_video_cover, RelativeLayout.class, R.id.iv_cover, ImageView.class,
                R.id.iv_play, ImageView.class, R.id.rl_progress_container, RelativeLayout.class,
                R.id.cover, RelativeLayout.class, R.id.news_share_btn, Button.class,
                R.id.news_fenxiang_btn, Button.class, R.id.mdanmu_bottom_line, RelativeLayout.class},
            {R.layout.activity_webview,
                R.id.webview, PullToRefreshWebView.class, R.id.jindu2, View.class,
                R.id.webframe, FrameLayout.class, R.id.dialog_bg, ImageView.class,
                R.id.iv_base_webview_return, ImageView.class, R.id.iv_base_webview_title, TextView.class,
                R.id.progress_loading, TextView.class},
            {R.layout.activity_left_news_detail,
                R.id.webview, PullToRefreshWebView.class, R.id.jindu2, View.class,
                R.id.webframe, FrameLayout.class, R.id.dialog_bg, ImageView.class,
                R.id.iv_base_webview_return, ImageView.class, R.id.iv_base_webview_title, TextView.class,
                R.id.progress_loading, TextView.class, R.id.fl_gdt_ad_container, FrameLayout.class,
                R.id.rl_line_tuiguang, RelativeLayout.class},
            {R.layout.edit_category_activity,
                R.id.bt_back, ImageView.class, R.id.tv_page_title, TextView.class,
                R.id.dgv_my_channel, DragGridView.class,
                R.id.dgv_recommend_channel, DevideLineGridView.class,
                R.id.ll_dgv_error_bg, LinearLayout.class},
            {R.layout.feedback_activity,
                R.id.fl_feedback_bg, ImageView.class, R.id.et_feedbackText, EditText.class,
                R.id.et_feedbackyouxiang, EditText.class, R.id.iv_feedback_return, View.class,
                R.id.submit_btn, View.class},
            {R.layout.setting_activity,
                R.id.ll_setting_bg, ImageView.class, R.id.rl_settring_feedback, RelativeLayout.class,
                R.id.rl_settring_problems, RelativeLayout.class,
                R.id.rl_setting_update, RelativeLayout.class, R.id.rl_setting_about, RelativeLayout.class,
                R.id.red, ImageView.class, R.id.version_text, TextView.class,
                R.id.tv_version, TextView.class, R.id.rl_change_to_app_version, RelativeLayout.class,
                R.id.tv_change_LR_page_version, TextView.class, R.id.app_version_togbtn, ToggleButton.class,
                R.id.advertising_togbtn, ToggleButton.class, R.id.updata_togbtn, ToggleButton.class,
                R.id.auto_play_togbtn, ToggleButton.class},
            {R.layout.step_dialog_layout,
                R.id.tv_dialog_title_text, TextView.class, R.id.iv_dialog_dismiss, ImageView.class,
                R.id.step1_dialog_linearlayout, LinearLayout.class, R.id.tv_dialog_text, TextView.class,
                R.id.step2_dialog_linearlayout, LinearLayout.class, R.id.step_2_title, ImageView.class,
                R.id.step_2_bottom, TextView.class, R.id.step_line, View.class,
                R.id.step3_text_dialog, TextView.class, R.id.submit_btn, Button.class},
            {R.layout.guide_dialog_layout,
                R.id.tv_dialog_title_text, TextView.class, R.id.iv_dialog_dismiss, ImageView.class,
                R.id.step1_dialog_linearlayout, LinearLayout.class, R.id.tv_dialog_text, TextView.class,
                R.id.step2_dialog_linearlayout, LinearLayout.class, R.id.step_2_title, ImageView.class,
                R.id.step_2_bottom, TextView.class, R.id.step_line, View.class,
                R.id.step3_text_dialog, TextView.class, R.id.submit_btn, Button.class},
            {R.layout.dialog_layout,
                R.id.iv_dialog_dismiss, ImageView.class, R.id.iv_dialog_title_img, ImageView.class,
                R.id.tv_dialog_title_text, TextView.class, R.id.tv_dialog_text, TextView.class},
            {R.layout.free_data_dialog,
                R.id.title, TextView.class, R.id.message, TextView.class, R.id.button, TextView.class},
            {R.layout.share_dialog_layout,
                R.id.qqtext, TextView.class, R.id.weixintext, TextView.class,
                R.id.pengyouquantext, TextView.class, R.id.weibotext, TextView.class,
                R.id.cancel_btn, Button.class},
            {R.layout.popwindow,
                R.id.bt_photograph, Button.class, R.id.bt_photochoosertask, Button.class,
                R.id.bt_cancel, Button.class},
            {R.layout.pop_music_list,
                R.id.lv_music_special, ListView.class, R.id.tv_close_music_list, TextView.class,
                R.id.tv_pop_music_title, TextView.class},
            {R.layout.remote_view,
                R.id.download_icon, ImageView.class, R.id.app_name, TextView.class,
                R.id.progressBar, ProgressBar.class, R.id.progressTv, TextView.class},
            {R.layout.number_lock_custom_view,
                R.id.nk, NumericKeyboard.class, R.id.iv_pwd1, ImageView.class, R.id.iv_pwd2, ImageView.class,
                R.id.iv_pwd3, ImageView.class, R.id.iv_pwd4, ImageView.class, R.id.tv_info, TextView.class},
            {R.layout.left_layout_client_new,
                R.id.cover, View.class, R.id.indicator, TabPageIndicator.class,
                R.id.iv_edit_category, ImageView.class, R.id.vp_left_news_page, ViewPager.class,
                R.id.left_layout_img, ImageView.class, R.id.my_music_state_icon, MyMusicStateIcon.class,
                R.id.rl_new_left_default_bg, RelativeLayout.class},
            {R.layout.left_layout_client,
                R.id.ll_top_check_bar, LinearLayout.class, R.id.rg_top_left_page, RadioGroup.class,
                R.id.rb_1, RadioButton.class, R.id.rb_2, RadioButton.class, R.id.rb_3, RadioButton.class,
                R.id.rb_4, RadioButton.class, R.id.lv_left_news, PullToRefreshListView.class,
                R.id.cover, View.class, R.id.white_bg, View.class, R.id.bt_more_top, Button.class,
                R.id.rl_left_default_bg, RelativeLayout.class},
            {R.layout.left_news_list_head,
                R.id.rg_list, RadioGroup.class, R.id.rb_1, RadioButton.class, R.id.rb_2, RadioButton.class,
                R.id.rb_3, RadioButton.class, R.id.rb_4, RadioButton.class,
                R.id.vp_left_top, RollViewPager.class, R.id.tv_top_news_desc, TextView.class,
                R.id.bt_more_list, Button.class},
            {R.layout.pager_left_news,
                R.id.lv_left_news, PullToRefreshListView.class,
                R.id.rl_left_default_bg, RelativeLayout.class},
            {R.layout.pager_right_o2o,
                R.id.sort_gv_business, DevideLineGridView.class, R.id.cover, RelativeLayout.class},
            {R.layout.right_layout,
                R.id.ll_right_default, View.class, R.id.o2oContainer, GridView.class,
                R.id.iv_right_banner, ImageView.class},
            {R.layout.base_weblayout,
                R.id.webview, PullToRefreshWebView.class, R.id.cover, View.class,
                R.id.cover_FrameLayout, FrameLayout.class, R.id.info, ImageView.class,
                R.id.progress, TextView.class, R.id.progress_loading, TextView.class,
                R.id.base_webid, FrameLayout.class, R.id.videoview_in_webview, VideoView.class},
            {R.layout.fragment_news__level_one_,
                R.id.full_screen_relativelayout, RelativeLayout.class,
                R.id.nonVideoLayout, RelativeLayout.class, R.id.video_webview_Layout, RelativeLayout.class,
                R.id.iv_base_webview_return, ImageView.class, R.id.iv_base_webview_title2, TextView.class,
                R.id.webview, PullToRefreshWebView.class, R.id.news_danmu, danmuview.class,
                R.id.news_danmu_btn, Button.class, R.id.news_share_btn, Button.class,
                R.id.mdanmu_bottom_line, RelativeLayout.class, R.id.mdanmu_edit, EditText.class,
                R.id.mdanmu_button_send, Button.class, R.id.news_fenxiang_btn, Button.class,
                R.id.news_line, ImageView.class, R.id.guangdiantong_linearl, LinearLayout.class,
                R.id.guangdiantongg_framelayout, FrameLayout.class, R.id.cover, View.class,
                R.id.progress_loading, TextView.class, R.id.dialog_bg, ImageView.class,
                R.id.cover_framelayout_lianluo_ad, RelativeLayout.class,
                R.id.cover_imageview_lianluo_ad, ImageView.class,
                R.id.cover_button_lianluo_ad, ImageView.class},
            {R.layout.fragment_disk,
                R.id.ci_music_header, CircleImageView.class, R.id.light_disk, ImageView.class},
            {R.layout.fragment_lyric,
                R.id.audio_lrc, LyricView.class, R.id.tv_lyric, TextView.class},
            {R.layout.item_drag_grid_view,
                R.id.rl_container, RelativeLayout.class, R.id.item_text, TextView.class},
            {R.layout.item_gv_left_news_category,
                R.id.item_text, TextView.class, R.id.iv_category_icon, ImageView.class,
                R.id.tv_category_name, TextView.class},
            {R.layout.item_gv_right_hotsearch,
                R.id.tv_hotsearch_name, TextView.class},
            {R.layout.item_gv_right_o2o_activity,
                R.id.iv_ads_pic, ImageView.class, R.id.iv_ads_pic_left_view, ImageView.class,
                R.id.iv_ads_pic_top_view, ImageView.class},
            {R.layout.item_gv_right_o2o_business,
                R.id.iv_business_pic, RoundCornerImageView.class, R.id.tv_business_name, TextView.class,
                R.id.tv_business_desc, TextView.class},
            {R.layout.item_gv_right_o2o_category,
                R.id.iv_category_icon, ImageView.class, R.id.tv_category_name, TextView.class},
            {R.layout.item_gv_right_o2o_sort_business,
                R.id.iv_business_pic, RoundCornerImageView.class, R.id.tv_business_name, TextView.class,
                R.id.tv_business_desc, TextView.class},
            {R.layout.item_lv_left_lianluo_ad,
                R.id.lianluoad_item_all_ll, LinearLayout.class, R.id.rl_ad_content, LinearLayout.class,
                R.id.lianluo_ad_iv, ImageView.class, R.id.lianluo_ad_iv_center, ImageView.class,
                R.id.lianluo_ad_iv_right, ImageView.class, R.id.lianluo_ad_item_title, TextView.class,
                R.id.lianluo_ad_item_date, TextView.class},
            {R.layout.item_lv_left_lianluo_ad_video,
                R.id.lianluo_ad_iv, ImageView.class, R.id.rl_ad_content, LinearLayout.class},
            {R.layout.item_lv_left_list_game,
                R.id.iv_top_padding, ImageView.class, R.id.iv_left_picurl, ImageView.class,
                R.id.tv_left_title, TextView.class, R.id.tv_left_desc, TextView.class,
                R.id.iv_play_game, ImageView.class},
            {R.layout.item_lv_left_list_music,
                R.id.iv_left_picurl, ImageView.class, R.id.tv_left_title, MarqueeTextView.class,
                R.id.tv_left_detail, TextView.class, R.id.tv_left_desc, TextView.class,
                R.id.iv_top_padding, ImageView.class},
            {R.layout.item_lv_left_list_novel,
                R.id.iv_left_picurl, ImageView.class, R.id.tv_left_title, TextView.class,
                R.id.tv_left_desc, TextView.class, R.id.iv_top_padding, ImageView.class},
            {R.layout.item_lv_left_list_pic_and_text,
                R.id.iv_left_picurl, ImageView.class, R.id.tv_left_title, TextView.class,
                R.id.tv_left_detail, TextView.class, R.id.iv_top_padding, ImageView.class,
                R.id.ll, LinearLayout.class},
            {R.layout.item_lv_left_list_text,
                R.id.tv_left_title, TextView.class, R.id.tv_left_detail, TextView.class,
                R.id.iv_top_padding, ImageView.class},
            {R.layout.item_lv_left_list_tuiguang,
                R.id.iv_left_picurl, ImageView.class},
            {R.layout.item_lv_left_list_video,
                R.id.iv_video_pic, ImageView.class, R.id.tv_video_title, TextView.class,
                R.id.tv_video_like_num, TextView.class, R.id.tv_video_from_and_time, TextView.class,
                R.id.iv_top_padding, ImageView.class, R.id.iv_video_play, ImageView.class,
                R.id.iv_video_share, ImageView.class, R.id.rl_video_container, RelativeLayout.class,
                R.id.rl_progress_container, RelativeLayout.class,
                R.id.rl_item_container, RelativeLayout.class,
                R.id.ll_video_detail_container, LinearLayout.class},
            {R.layout.item_lv_left_list_zh,
                R.id.tv_left_title, TextView.class, R.id.tv_left_detail, TextView.class,
                R.id.ll_image_container, LinearLayout.class, R.id.iv_top_padding, ImageView.class},
            {R.layout.item_lv_right_business_list,
                R.id.iv_business_pic, ImageView.class, R.id.tv_business_name, TextView.class,
                R.id.tv_business_desc, TextView.class},
            {R.layout.item_vp_right_toutiao,
                R.id.tv_ads_desc, TextView.class, R.id.iv_ads_pic, ImageView.class},
            {R.layout.left_pager_item,
                R.id.tv_left_pager_title, TextView.class, R.id.iv_left_pager_picurl, ImageView.class},
            {R.layout.music_special_item,
                R.id.tv_music_special, TextView.class, R.id.ll_music_state_icon, MyMusicStateIcon.class,
                R.id.tv_music_special_singer, TextView.class},
    };

    /** layout, id (0 = the layout's root) and the class its parent (or the root itself) must be. */
    private static final Object[][] PARENTS = {
            {R.layout.activity_video, R.id.rl_root_video_container, LinearLayout.class},
            {R.layout.fragment_news__level_one_, R.id.news_danmu, FrameLayout.class},
            {R.layout.activity_news_left, 0, RelativeLayout.class},
            {R.layout.left_news_list_head, 0, LinearLayout.class},
            {R.layout.item_viewpager_top_banner, 0, ImageView.class},
            {R.layout.view_loading_video, 0, RelativeLayout.class},
    };

    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        // Outside a FragmentActivity a <fragment> tag has no host; a plain view with its id
        // stands in for it.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                return "fragment".equals(name) ? new FrameLayout(ctx, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                return onCreateView(null, name, ctx, attrs);
            }
        });
        // Each layout is attached to a holder, as the pages and custom views inflate theirs.
        Map<Integer, FrameLayout> holders = new HashMap<>();
        for (Field field : R.layout.class.getFields()) {
            FrameLayout holder = new FrameLayout(context);
            inflater.inflate(field.getInt(null), holder, true);
            holders.put(field.getInt(null), holder);
        }

        for (Object[] row : VIEWS) {
            View root = holders.get((Integer) row[0]);
            for (int i = 1; i < row.length; i += 2) {
                View view = root.findViewById((Integer) row[i]);
                String where = name(context, (Integer) row[0]) + "/" + name(context, (Integer) row[i]);
                assertNotNull(where + " is missing", view);
                assertTrue(where + " is a " + view.getClass().getName(), ((Class<?>) row[i + 1]).isInstance(view));
            }
        }
        for (Object[] row : PARENTS) {
            FrameLayout holder = holders.get((Integer) row[0]);
            int id = (Integer) row[1];
            Object checked = id == 0 ? holder.getChildAt(0) : holder.findViewById(id).getParent();
            assertTrue(name(context, (Integer) row[0]) + ": " + checked.getClass().getName(),
                    ((Class<?>) row[2]).isInstance(checked));
        }

        // The first-run tip behind the music page's ViewStub.
        ViewStub stub = (ViewStub) holders.get(R.layout.activity_music).findViewById(R.id.vs_first_tv);
        assertTrue(stub.inflate() instanceof TextView);
    }

    private static String name(Context context, int id) {
        return context.getResources().getResourceEntryName(id);
    }
}
