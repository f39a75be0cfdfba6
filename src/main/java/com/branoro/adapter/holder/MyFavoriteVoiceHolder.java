/*
 * Extends the shared favorite row with an audio view, which is found by id after the base fields
 * are set.
 */
package com.branoro.adapter.holder;

import android.view.View;

import com.branoro.connect.R;
import com.branoro.widget.MideaAudioView;

public class MyFavoriteVoiceHolder extends MyFavoriteHolder {
    public MideaAudioView audioView;

    public MyFavoriteVoiceHolder(View itemView) {
        super(itemView);
        audioView = (MideaAudioView) itemView.findViewById(R.id.audio_view);
    }
}
