/*
 * Renders a chat conversation, choosing one of four row layouts per message from two facts:
 * whether the message is the user's own, and whether it carries an image URL. Text rows render the
 * message as HTML and copy it to the clipboard on a long press. The user's own rows also show a
 * single or double read tick sized from dimension resources. Every row shares one click handler,
 * which opens ImageActivity for rows that hold an image. The list is held by reference and is read
 * by index on each bind and click.
 */
package es.jalberen.jobinpro.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.image.ImageActivity;
import es.jalberen.jobinpro.mvp.model.ChatConversationObject;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;

import java.util.ArrayList;

public class AdapterConversation extends RecyclerView.Adapter<AdapterConversation.MainViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the three methods must agree on them.
     */
    private final int TYPE_ME = 1;
    private final int TYPE_ME_PHOTO = 2;
    private final int TYPE_OTHER = 3;
    private final int TYPE_OTHER_PHOTO = 4;

    /**
     * Messages in display order; the adapter holds this list itself, and getItemCount, binds and
     * clicks all read it by index.
     */
    private ArrayList<ChatConversationObject> listChatMessages;

    private Context mContext;

    public AdapterConversation(Context mContext, ArrayList<ChatConversationObject> listChatMessages) {
        this.mContext = mContext;
        this.listChatMessages = listChatMessages;
    }

    @Override
    public int getItemCount() {
        return listChatMessages.size();
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        MainViewHolder viewHolder = null;

        // TYPE_OTHER_PHOTO is reached through default, so any id not matched above gets the
        // other-photo layout.
        switch (viewType) {
            case TYPE_ME:
                viewHolder = new ViewHolderMe(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_chat_me, viewGroup, false));
                break;
            case TYPE_ME_PHOTO:
                viewHolder = new ViewHolderMePhoto(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_chat_me_photo, viewGroup, false));
                break;
            case TYPE_OTHER:
                viewHolder = new ViewHolderOther(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_chat_other, viewGroup, false));
                break;
            default:
                viewHolder = new ViewHolderOtherPhoto(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_chat_other_photo, viewGroup, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, the user's own message with an image URL gives TYPE_ME_PHOTO (2), and
        // another sender's text-only message gives TYPE_OTHER (3). Only a null image counts as
        // text-only, so an empty string still selects a photo layout.
        if (listChatMessages.get(position).getIsMe()) {
            if (listChatMessages.get(position).getImageConversation() != null) {
                return TYPE_ME_PHOTO;
            }
            return TYPE_ME;
        }

        if (listChatMessages.get(position).getImageConversation() != null) {
            return TYPE_OTHER_PHOTO;
        }
        return TYPE_OTHER;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {

        final Typeface tfRegular = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        ViewHolderMe viewHolderMe;
        ViewHolderMePhoto viewHolderMePhoto;
        ViewHolderOther viewHolderOther;
        ViewHolderOtherPhoto viewHolderOtherPhoto;

        // Switching on the holder's own view type keeps each cast below matched to the class that
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case TYPE_ME:
                viewHolderMe = (ViewHolderMe) holder;

                //set font
                viewHolderMe.tvTextMe.setTypeface(tfRegular);
                viewHolderMe.tvDateMe.setTypeface(tfRegular);

                // The message is parsed as HTML, so tags in it are rendered as formatting rather
                // than shown as text; the space string resource is appended first.
                viewHolderMe.tvTextMe.setText(Html.fromHtml(listChatMessages.get(position).getMessage() + mContext.getString(R.string.space)));
                viewHolderMe.tvDateMe.setText(listChatMessages.get(position).getMessageHour());

                // Read messages get the double tick and unread ones the single tick. Both branches
                // use the same height resource but a different width resource.
                if(listChatMessages.get(position).getIsRead()){
                    Picasso.get()
                            .load(R.drawable.ic_tick_double)
                            .into(viewHolderMe.imTick);

                    float pixelsHeight = mContext.getResources().getDimension(R.dimen.tick_conversation_height);
                    float pixelsWidth = mContext.getResources().getDimension(R.dimen.tick_conversation_width_double);

                    // Layout params are set in both branches because holders are recycled, and a
                    // view that once showed a double tick would otherwise keep its width. The
                    // dimension floats are truncated to whole pixels by the cast.
                    viewHolderMe.imTick.getLayoutParams().height = (int) pixelsHeight;
                    viewHolderMe.imTick.getLayoutParams().width = (int) pixelsWidth;

                }else {
                    Picasso.get()
                            .load(R.drawable.ic_tick)
                            .into(viewHolderMe.imTick);

                    float pixelsHeight = mContext.getResources().getDimension(R.dimen.tick_conversation_height);
                    float pixelsWidth = mContext.getResources().getDimension(R.dimen.tick_conversation_width_simple);

                    viewHolderMe.imTick.getLayoutParams().height = (int) pixelsHeight;
                    viewHolderMe.imTick.getLayoutParams().width = (int) pixelsWidth;
                }

                //set OnLongClickListener
                viewHolderMe.tvTextMe.setOnLongClickListener(view -> {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", viewHolderMe.tvTextMe.getText().toString());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(mContext, "Texto copiado al portapapeles", Toast.LENGTH_LONG).show();

                    // Returning false reports the long click as not consumed, so the view's own
                    // long-press handling can still run after the copy.
                    return false;
                });
                break;
            case TYPE_ME_PHOTO:
                viewHolderMePhoto = (ViewHolderMePhoto) holder;

                //set font
                viewHolderMePhoto.tvDateMePhoto.setTypeface(tfRegular);

                // The image URL string is loaded directly with Picasso; the tick logic below
                // mirrors the text row, using the photo row's tick view.
                Picasso.get()
                        .load(listChatMessages.get(position).getImageConversation())
                        .into(viewHolderMePhoto.imMe);

                viewHolderMePhoto.tvDateMePhoto.setText(listChatMessages.get(position).getMessageHour());

                if(listChatMessages.get(position).getIsRead()){
                    Picasso.get()
                            .load(R.drawable.ic_tick_double)
                            .into(viewHolderMePhoto.imTickPhoto);

                    float pixelsHeight = mContext.getResources().getDimension(R.dimen.tick_conversation_height);
                    float pixelsWidth = mContext.getResources().getDimension(R.dimen.tick_conversation_width_double);

                    viewHolderMePhoto.imTickPhoto.getLayoutParams().height = (int) pixelsHeight;
                    viewHolderMePhoto.imTickPhoto.getLayoutParams().width = (int) pixelsWidth;

                }else {
                    Picasso.get()
                            .load(R.drawable.ic_tick)
                            .into(viewHolderMePhoto.imTickPhoto);

                    float pixelsHeight = mContext.getResources().getDimension(R.dimen.tick_conversation_height);
                    float pixelsWidth = mContext.getResources().getDimension(R.dimen.tick_conversation_width_simple);

                    viewHolderMePhoto.imTickPhoto.getLayoutParams().height = (int) pixelsHeight;
                    viewHolderMePhoto.imTickPhoto.getLayoutParams().width = (int) pixelsWidth;
                }
                break;
            case TYPE_OTHER:
                viewHolderOther = (ViewHolderOther) holder;

                //set font
                viewHolderOther.tvTextOther.setTypeface(tfRegular);
                viewHolderOther.tvDateOther.setTypeface(tfRegular);

                // Other people's messages are rendered the same way as the user's own, but these
                // rows have no read tick.
                viewHolderOther.tvTextOther.setText(Html.fromHtml(listChatMessages.get(position).getMessage() + mContext.getString(R.string.space)));
                viewHolderOther.tvDateOther.setText(listChatMessages.get(position).getMessageHour());

                //set OnLongClickListener
                viewHolderOther.tvTextOther.setOnLongClickListener(view -> {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", viewHolderOther.tvTextOther.getText().toString());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(mContext, "Texto copiado al portapapeles", Toast.LENGTH_LONG).show();

                    return false;
                });
                break;
            case TYPE_OTHER_PHOTO:
                viewHolderOtherPhoto = (ViewHolderOtherPhoto) holder;

                //set font
                viewHolderOtherPhoto.tvDateOtherPhoto.setTypeface(tfRegular);

                // Photo rows from others show only the image and the hour; they get no long-press
                // copy.
                Picasso.get()
                        .load(listChatMessages.get(position).getImageConversation())
                        .into(viewHolderOtherPhoto.imOther);

                viewHolderOtherPhoto.tvDateOtherPhoto.setText(listChatMessages.get(position).getMessageHour());
                break;
        }

        // Each bind installs the same handler on every row type; rows without an image do nothing
        // when clicked.
        holder.setClickListener((view, position1) -> {
            // The NO_POSITION check skips clicks on a row that is being removed. The message is
            // looked up again by its current position, so the image opened matches the row as it
            // is now.
            if(position1 != RecyclerView.NO_POSITION && listChatMessages.get(position1).getImageConversation() != null){

                ArrayList<String> list = new ArrayList<>();
                // ImageActivity receives a one-element list under "URL", holding the tapped
                // message's image.
                list.add(listChatMessages.get(position1).getImageConversation());
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("URL", list);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Base holder for all four row types: it makes the whole row clickable and forwards the click,
     * with the current adapter position, to the listener set at bind time.
     */
    class MainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        private ItemClickListener clickListener;

        MainViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getAdapterPosition());
        }
    }

    /**
     * Text row for the user's own messages: the message text, the hour and the read tick.
     */
    private class ViewHolderMe extends MainViewHolder {

        private TextView tvTextMe;
        private TextView tvDateMe;
        private ImageView imTick;

        ViewHolderMe(View itemView) {
            super(itemView);

            tvTextMe = itemView.findViewById(R.id.tvTextMe);
            tvDateMe = itemView.findViewById(R.id.tvDateMe);
            imTick = itemView.findViewById(R.id.imTick);
        }
    }

    /**
     * Photo row for the user's own messages: the image, the hour and its own read tick.
     */
    private class ViewHolderMePhoto extends MainViewHolder {

        private ImageView imMe;
        private TextView tvDateMePhoto;
        private ImageView imTickPhoto;

        ViewHolderMePhoto(View itemView) {
            super(itemView);

            imMe = itemView.findViewById(R.id.imMe);
            tvDateMePhoto = itemView.findViewById(R.id.tvDateMePhoto);
            imTickPhoto = itemView.findViewById(R.id.imTickPhoto);
        }
    }

    /**
     * Text row for other people's messages, with text and hour only.
     */
    private class ViewHolderOther extends MainViewHolder {

        private TextView tvTextOther;
        private TextView tvDateOther;

        ViewHolderOther(View itemView) {
            super(itemView);

            tvTextOther = itemView.findViewById(R.id.tvTextOther);
            tvDateOther = itemView.findViewById(R.id.tvDateOther);
        }
    }

    /**
     * Photo row for other people's messages, with image and hour only.
     */
    private class ViewHolderOtherPhoto extends MainViewHolder {

        private ImageView imOther;
        private TextView tvDateOtherPhoto;

        ViewHolderOtherPhoto(View itemView) {
            super(itemView);

            imOther = itemView.findViewById(R.id.imOther);
            tvDateOtherPhoto = itemView.findViewById(R.id.tvDateOtherPhoto);
        }
    }
}
