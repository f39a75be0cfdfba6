// Stand-in for rockerhieu emojicon's EmojiconGridFragment: one page of the emoji panel, a grid of a
// small fixed set of emoji; a tapped one goes to the activity's OnEmojiconClickedListener.
package com.rockerhieu.emojicon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of 28 fixed emoji in seven columns, each a centered 26sp black cell at least 44dp
 * high; a tap reaches the host activity only when it implements OnEmojiconClickedListener, and is
 * otherwise ignored.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F642, 0x1F914,
            0x1F610, 0x1F634, 0x1F622, 0x1F62D, 0x1F621, 0x1F44D, 0x1F44E,
            0x1F44C, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F389, 0x1F339};

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Emojicon> emojicons = new ArrayList<>();
        for (int codePoint : CODE_POINTS) {
            emojicons.add(Emojicon.fromCodePoint(codePoint));
        }
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<Emojicon>(getContext(), 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                cell.setTextColor(Color.BLACK);
                cell.setMinHeight((int) (44 * getContext().getResources().getDisplayMetrics().density));
                cell.setText(getItem(position).getEmoji());
                return cell;
            }
        });
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() instanceof OnEmojiconClickedListener) {
            ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
        }
    }
}
