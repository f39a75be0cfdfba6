/*
 * Extends the shared chat row holder with the voice message views: the layout, play button,
 * waveform, length label and an oval view. The oval is looked up as a plain View, so any view type
 * with that id fits.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.connect.R;

public class ChatAudioHolder extends ChatCellHolder {
    public ImageView waveformView;
    public TextView lengthView;
    public LinearLayout voiceLayout;
    public ImageView playView;
    public View  ovalView;
    public ChatAudioHolder(View itemView) {
        super(itemView);
        voiceLayout = (LinearLayout) itemView.findViewById(R.id.voice_layout);
        playView = (ImageView) itemView.findViewById(R.id.voice_play);
        waveformView = (ImageView) itemView.findViewById(R.id.voice_waveform);
        lengthView = (TextView) itemView.findViewById(R.id.voice_length);
        ovalView =itemView.findViewById(R.id.shape_audio_oval);
    }
    public void setOvalVisible(boolean b){
        // Does nothing when the inflated layout has no shape_audio_oval view, because findViewById
        // returned null for it.
        if(ovalView!=null)
            ovalView.setVisibility(b?View.GONE:View.VISIBLE);

    }
}
