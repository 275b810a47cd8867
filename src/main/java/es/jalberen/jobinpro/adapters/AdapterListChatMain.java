/*
 * Feeds a ListView with one row per chat summary in the list passed to the constructor. getView
 * inflates a row only when ListView hands it no recycled view, caches that row's widgets in a
 * ViewHolder stored as the view's tag, and sets the fonts once at that point. On every call it
 * then rebinds the avatar, the four texts and the unread marker from the item at the requested
 * position. The list is kept by reference, so the host must call notifyDataSetChanged after
 * changing it for the rows to follow.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.ChatMainObject;

import java.util.ArrayList;

public class AdapterListChatMain extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list, indexed directly by the ListView position in getCount, getItem and getView.
     */
    private ArrayList<ChatMainObject> dataChats;

    public AdapterListChatMain(Context pContext, ArrayList<ChatMainObject> chats) {
        this.mContext = pContext;
        this.dataChats = chats;
    }

    @Override
    public int getCount() {
        return this.dataChats.size();
    }

    @Override
    public ChatMainObject getItem(int pPos) {
        return dataChats.get(pPos);
    }

    @Override
    public long getItemId(int pPos) {
        // The row id is simply the position, so it changes whenever items are inserted or removed
        // before it.
        return pPos;
    }

    @Override
    public View getView(final int pPos, View pConvertView, ViewGroup pParent) {

        ViewHolder holder;
        // Inflation, findViewById and font loading run only for a new row; a recycled row already
        // carries its ViewHolder as its tag.
        if (pConvertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because ListView adds the returned row to the parent itself.
            pConvertView = inflater.inflate(R.layout.list_item_chat_main, pParent, false);
            holder = new ViewHolder();

            //WIDGETS
            holder.imChat = pConvertView.findViewById(R.id.imChat);

            holder.tvName = pConvertView.findViewById(R.id.tvName);
            holder.tvDate = pConvertView.findViewById(R.id.tvDate);
            holder.tvMessage = pConvertView.findViewById(R.id.tvMessage);
            holder.tvTitle = pConvertView.findViewById(R.id.tvTitle);

            holder.imNotification = pConvertView.findViewById(R.id.imNotification);

            //ADD TYPEFACE

            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Bold.otf");
            // Fonts are read from the app assets once per new row: bold for the name, regular for
            // date, message and title.
            holder.tvName.setTypeface(typeface);

            typeface = Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Regular.otf");
            holder.tvDate.setTypeface(typeface);
            holder.tvMessage.setTypeface(typeface);
            holder.tvTitle.setTypeface(typeface);

            //ATTACH HOLDER TO PCONVERTVIEW
            pConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) pConvertView.getTag();
        }

        //ADD VALUES TO VIEWS
        if (dataChats.get(pPos).getUserImage() != null) {
            // A null image falls back to the default drawable, also loaded through Picasso, so a
            // recycled row's earlier avatar request is replaced rather than left to finish into
            // this row.
            Picasso.get().
                    load(dataChats.get(pPos).getUserImage()).
                    into(holder.imChat);
        } else {
            Picasso.get().load(R.drawable.ic_user_default).into(holder.imChat);
        }

        holder.tvName.setText(dataChats.get(pPos).getUserName());
        holder.tvDate.setText(dataChats.get(pPos).getHourMessage());
        holder.tvMessage.setText(dataChats.get(pPos).getMessageLast());
        holder.tvTitle.setText(dataChats.get(pPos).getJobTitle());

        // Both branches set the visibility so a recycled row never keeps the unread marker of the
        // chat it showed before.
        if (dataChats.get(pPos).getMessagesNotRead()){
            holder.imNotification.setVisibility(View.VISIBLE);
        } else {
            holder.imNotification.setVisibility(View.GONE);
        }

        return pConvertView;
    }

    //WIDGETS
    private static class ViewHolder {
        /**
         * Widgets of one inflated row, looked up once and reused while that row is recycled.
         */
        private ImageView imChat;

        private TextView tvName;
        private TextView tvDate;
        private TextView tvMessage;
        private TextView tvTitle;

        /**
         * Held as a plain View because only its visibility is changed.
         */
        private View imNotification;
    }
}
