/*
 * Binds a list of JoypleGame entries to rows that each show a game code beside an execute button.
 * getView inflates a row or reuses a recycled one, and keeps its child views in a ViewHolder
 * stored as the row's tag. It also tags both child views with the row position. One listener,
 * shared by every button, compares the clicked id with the button id and logs it.
 */
package com.galvano.platform.account.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvano.platform.JR;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.model.JoypleGame;

import java.util.List;

public class ConnectGamesAdapter extends ArrayAdapter<JoypleGame> {

    private String TAG = getClass().getName() + ":";
    /**
     * The list that getCount and getItem read; setGameList swaps it without changing the list
     * handed to the superclass constructor.
     */
    private List<JoypleGame> gameList;

    private int rowResourceId;
    /**
     * Holder of the row bound most recently, reassigned on each getView; the click listener reads
     * its button id, which is the same layout id in every row.
     */
    private ViewHolder viewHolder;

    @SuppressLint("ShowToast")
    private View.OnClickListener gameExecuteBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == viewHolder.gameExecuteBtn.getId()) {
                // The tag is read from the clicked button.
                Toast.makeText(getContext(),"viewID::"+ viewId + "  tag::"+v.getTag(),Toast.LENGTH_SHORT);
                Logger.d(TAG + " gameExe ViewID:::"+viewId);
            }
        }
    };

    public ConnectGamesAdapter(Activity context, int textViewResourceId, List<JoypleGame> objects) {
        super(context, textViewResourceId, objects);

        rowResourceId = textViewResourceId;
        setGameList(objects);
    }

    public int getCount() {

        return getGameList().size();
    }

    public JoypleGame getItem(int position) {

        return getGameList().get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View v, ViewGroup parent) {

        if(v == null) {

            viewHolder = new ViewHolder();

            v = View.inflate(getContext(), rowResourceId, null);

            viewHolder.gameNameText = (TextView)v.findViewById(JR.id("game_name_tv"));
            viewHolder.gameExecuteBtn = (RelativeLayout)v.findViewById(JR.id("game_execute_btn"));

            v.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder)v.getTag();
        }

        // Positions are stored as tags on every bind because a reused row would otherwise keep the
        // tag of the row it showed before.
        viewHolder.gameNameText.setTag(Integer.valueOf(position));
        viewHolder.gameNameText.setText(""+getItem(position).getGameCode());

        viewHolder.gameExecuteBtn.setTag(Integer.valueOf(position));
        viewHolder.gameExecuteBtn.setOnClickListener(gameExecuteBtnClickListener);

        return (v);
    }

    private class ViewHolder {
        RelativeLayout gameExecuteBtn = null;
        TextView gameNameText = null;
    }

    public List<JoypleGame> getGameList() {
    	
    	return gameList;
    }
    
    public void setGameList( List<JoypleGame> gameList ) {
    	
    	this.gameList = gameList;
    }
}
