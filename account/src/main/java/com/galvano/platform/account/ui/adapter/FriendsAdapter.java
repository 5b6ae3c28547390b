/*
 * Shows friend entries as rows with a thumbnail, nickname and greeting, and picks which action
 * button is visible from the adapter's list type and, for recommended users, from each friend's
 * status. getView binds a row through a FriendsViewHolder kept in the row tag and loads the
 * thumbnail through ImageLoader. Tapping the add button sends a friend request; on success the
 * friend's status becomes ADDED_COMPLETE and the DataChangeListener is told, so the next bind of
 * that row shows the complete button. adjustEventButton works on the holder field, so it must run
 * after getView has assigned the holder for the row being bound.
 */
package com.galvano.platform.account.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.JR;
import com.galvano.platform.account.api.Friends;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.image.ImageLoader;
import com.galvano.platform.account.model.JoypleFriendsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsAdapter extends ArrayAdapter<JoypleFriendsInfo> {

    static final String TAG = "[FriendsAdapter]";
    
    /**
     * Callback for the owner; onAddedComplete receives the friend whose add request succeeded.
     */
    public interface DataChangeListener {
        public void onAddedComplete(JoypleFriendsInfo joypleFriendsInfo);
        public void onDeleted(int position);
    }
    
    public enum FriendsListType {
        RECOMMENDED_USER, RECENTLY, FRIENDS, ADDED_COMPLETE, BLOCKED
    }

    private DataChangeListener dataChangeListener;
    /**
     * Fixed for the adapter's life; the three-argument constructor leaves it at FRIENDS, which
     * hides both buttons.
     */
    private FriendsListType type = FriendsListType.FRIENDS;
    
    private List<JoypleFriendsInfo> friends = new ArrayList<JoypleFriendsInfo>();
    /**
     * Holder of the row currently being bound; kept as a field so adjustEventButton can reach that
     * row's buttons.
     */
    private FriendsViewHolder holder;
    protected int resId;

    private static final class FriendsViewHolder {
        int position;
        ImageView thumbnail;
        TextView nickName;
        TextView greetingMessage;
        RelativeLayout addBtn;
        RelativeLayout completeBtn;
    }

    public FriendsAdapter(Context context, int resource, FriendsListType type, List<JoypleFriendsInfo> objects) {
        // The superclass gets 0 as the resource because rows are inflated from resId in getView,
        // and it gets the same list object as friends.
        super(context, 0, objects);
        resId = resource;
        this.type = type;
        friends = objects;
    }
    
    public FriendsAdapter(Context context, int resource, List<JoypleFriendsInfo> objects) {
        super(context, 0, objects);
        resId = resource;
        friends = objects;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public JoypleFriendsInfo getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            View row = View.inflate(getContext(), resId, null);
            

            holder = new FriendsViewHolder();
            holder.position = position;
            holder.thumbnail = (ImageView) row.findViewById(JR.id("joyple_friends_item_thumbnail"));
            holder.nickName = (TextView) row.findViewById(JR.id("joyple_friends_nickname_tv"));

            holder.greetingMessage = (TextView) row.findViewById(JR.id("joyple_friends_greeting_tv"));
            holder.addBtn = (RelativeLayout) row.findViewById(JR.id("add_btn_ly"));
            holder.completeBtn = (RelativeLayout) row.findViewById(JR.id("complete_btn_ly"));
            row.setTag(holder);

            convertView = row;
        } else {
            holder = (FriendsViewHolder) convertView.getTag();
            holder.position = position;
        }
        final JoypleFriendsInfo friend = getItem(position);
        

        holder.nickName.setText(friend.getNickName());
        holder.greetingMessage.setText(friend.getGreetingMessage());
        
        // The holder takes the position of every bind, so a reused row loads this friend's image.
        if (position == holder.position) {
            ImageLoader.getInstance(getContext().getApplicationContext())
                       .loadThumbnailImage(friend.getProfileImagePath(), holder.thumbnail);
        }

        // The type-wide button state is applied first and then overridden per row: a
        // RECOMMENDED_USER adapter shows the add button, but for a friend whose status is
        // ADDED_COMPLETE the second call hides it and shows the complete button.
        adjustEventButton(type);

        if (ObjectUtils.isEquals(type, FriendsListType.RECOMMENDED_USER)) {
            if (ObjectUtils.isEquals(friend.getStatus(), FriendsListType.ADDED_COMPLETE.name())) {
                adjustEventButton(FriendsListType.ADDED_COMPLETE);
            }
        }

        // Only RECENTLY rows get a background here; since the type is fixed per adapter, every row
        // of such an adapter gets it.
        if (type.equals(FriendsListType.RECENTLY)) {
            convertView.setBackgroundResource(JR.color("Bright_Yellow_Background")); // Bright_Yellow_Background
        }

        // A new listener is set on every bind so a recycled row's button sends the key of the
        // friend now shown, not the one it held before.
        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriends(position, friend.getUserKey());
            }
        });

        return convertView;
    }
    
    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    private void addFriends(final int position, int userKey) {
        Friends.requestAddFriends(userKey, new JoypleEventReceiver() {

            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject resultData) {
                // The item is looked up again when the response arrives, so it is whatever entry
                // sits at that position at that time.
                JoypleFriendsInfo friend = getItem(position);
                friend.setStatus(FriendsListType.ADDED_COMPLETE.name());
                if (dataChangeListener != null) {
                    dataChangeListener.onAddedComplete(friend);
                }
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int responseCode) {
                
            }
        });
    }

    /**
     * Only RECOMMENDED_USER shows the add button and only ADDED_COMPLETE shows the complete
     * button; every other type hides both. INVISIBLE keeps the buttons' space in the row.
     */
    void adjustEventButton(FriendsListType type) {
        if (type.equals(FriendsListType.RECOMMENDED_USER)) {
            holder.addBtn.setVisibility(View.VISIBLE);
            holder.completeBtn.setVisibility(View.INVISIBLE);
        } else if (type.equals(FriendsListType.RECENTLY)) {
            holder.addBtn.setVisibility(View.INVISIBLE);
            holder.completeBtn.setVisibility(View.INVISIBLE);
        } else if (type.equals(FriendsListType.FRIENDS)) {
            holder.addBtn.setVisibility(View.INVISIBLE);
            holder.completeBtn.setVisibility(View.INVISIBLE);
        } else if (type.equals(FriendsListType.ADDED_COMPLETE)) {
            holder.addBtn.setVisibility(View.INVISIBLE);
            holder.completeBtn.setVisibility(View.VISIBLE);
        } else {
            holder.addBtn.setVisibility(View.INVISIBLE);
            holder.completeBtn.setVisibility(View.INVISIBLE);
        }
    }
}
