/*
 * Lists music tracks with a title and a singer line, and highlights the row whose title equals
 * MusicService's current title. The highlight is red text plus a state icon that animates while
 * MusicService's static player exists and is playing, and stays still otherwise. All other rows
 * return to white text with no icon through resetItemStyle. Because playback state is read from
 * MusicService on every bind, the highlight changes only when the list is redrawn.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.MusicBean;
import com.quabemex.news.dianjing.ui.customview.MyMusicStateIcon;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
    private List<MusicBean> musicList;
    private Context context;

    public MusicListAdapter(List<MusicBean> list, Context context) {
        this.musicList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list is fixed at construction and must be non-null.
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder;
        if (convertView == null) {
            holder = new MusicViewHolder();
            // New rows are inflated with the stored context, and their three child views are
            // cached in a holder in the tag.
            convertView = View.inflate(context,
                    R.layout.music_special_item, null);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tv_music_special);
            holder.stateIcon = (MyMusicStateIcon) convertView.findViewById(R.id.ll_music_state_icon);
            holder.singer = (TextView) convertView.findViewById(R.id.tv_music_special_singer);
            convertView.setTag(holder);

        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }
        MusicBean music = musicList.get(position);
        // TextUtils.isEmpty treats null and "" alike, so either one shows the unknown-track
        // placeholder.
        if (TextUtils.isEmpty(music.getTitle())){
            holder.title.setText("未知音乐");
        }else{
            holder.title.setText(music.getTitle());
        }

        // The singer line always starts with " - ": a summary of "X" shows " - X", and an empty
        // summary shows the unknown-singer placeholder.
        if (TextUtils.isEmpty(music.getSummary())){
            holder.singer.setText(" - 未知歌手");
        }else {
            holder.singer.setText(" - " + music.getSummary());
        }
        // Every branch sets both text colors and the icon state, because a recycled row may still
        // carry another track's highlight. A null title, shown as the placeholder above, matches
        // no current title.
        if (MusicService.player != null && MusicService.player.isPlaying() && musicList.size() - 1 <= position &&
                TextUtils.equals(musicList.get(position).getTitle(), MusicService.getCurrentTitle())) {
            // This first branch applies only to the last row (size - 1 <= position). The next
            // branch gives any other matching row the same animated, red look.
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.startAnimation();
            holder.title.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_color_red));
            holder.singer.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_singer_color_red));
        } else if (MusicService.player != null && MusicService.player.isPlaying() &&
                TextUtils.equals(musicList.get(position).getTitle(), MusicService.getCurrentTitle())) {
            // The current track while the player is playing: the icon is shown and animated.
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.startAnimation();
            holder.title.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_color_red));
            holder.singer.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_singer_color_red));
        } else if (TextUtils.equals(musicList.get(position).getTitle(), MusicService.getCurrentTitle())) {
            // The current track when the player is null or paused: red text, with the icon shown
            // but not animated.
            holder.title.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_color_red));
            holder.singer.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_singer_color_red));
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.stopAnimation();
        } else {
            resetItemStyle(holder);
        }

        return convertView;
    }

    /**
     * Restores the default look for rows that are not the current track. Stopping the animation
     * also halts an icon left running by a recycled row.
     */
    public void resetItemStyle(MusicViewHolder holder) {
        holder.stateIcon.setVisibility(View.GONE);
        holder.stateIcon.stopAnimation();
        holder.title.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_color_white));
        holder.singer.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_singer_color_white));
    }

    class MusicViewHolder {
        MyMusicStateIcon stateIcon;
        TextView title;
        TextView singer;
    }
}
