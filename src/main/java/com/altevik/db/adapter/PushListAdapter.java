/*
 * Shows a paged list of PushData notifications in a RecyclerView. Each row gets a category label
 * with its own text colour and background, the title (visible only for the promotion category) and
 * the content. A click on a row passes its link to ItemCallbackListener. PagedListAdapter diffs
 * pages through diffCallback, which matches items by id. iconType picks the category in one of two
 * ways; a value matching neither leaves an empty label with transparent text and no background.
 */
package com.altevik.db.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.altevik.R;
import com.altevik.core.util.FBLog;
import com.altevik.db.database.PushData;

public class PushListAdapter extends PagedListAdapter<PushData, PushListAdapter.PushDataViewHolder> {
    /**
     * Needed on every bind to resolve strings and colours, so it must be non-null.
     */
    public Context mContext = null;
    public ItemCallbackListener mCallbackListener;

    public static final DiffUtil.ItemCallback<PushData> diffCallback = new DiffUtil.ItemCallback<PushData>() {
        @Override
        public boolean areItemsTheSame(@NonNull PushData oldItem, @NonNull PushData newItem) {
            Log.d("777", "oldItem : " + oldItem.getId() + "," + newItem.getId());
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull PushData oldItem, @NonNull PushData newItem) {
            Log.d("888", "oldItem : " + oldItem + "," + newItem);
            return oldItem.getId() == newItem.getId();
        }
    };

    public PushListAdapter(Context context, ItemCallbackListener callbackListener) {
        // PagedListAdapter uses this callback to compute row changes when a new page list is
        // submitted.
        super(diffCallback);
        this.mContext = context;
        this.mCallbackListener=callbackListener;
    }

    @NonNull
    @Override
    public PushDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pushdata_list, parent, false);
        return new PushDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PushDataViewHolder holder, final int position) {
        final PushData item = getItem(position);
        Log.d("pushData", "getItem : " + item.getId());
        FBLog.d("pushIcon : " + item.getIconType());
        // Reset on every bind because holders are recycled: a row that showed a promotion would
        // otherwise keep its title visible.
        holder.title.setVisibility(View.GONE);
        String pushIcon = null;
        int pushTextColor = 0;
        // Defaults for an unmatched iconType: a null label, colour 0 (transparent) and no
        // background resource.
        int pushImage = 0;
        // 5 미만은 타입 번호, 그 외에는 drawable 리소스 id 로 구분
        if (item.getIconType() < 5) {
            // For example, iconType 2 gives the myinquiry label, color_15ae05 and
            // inquiry_rectangle.
            switch (item.getIconType()) {
                case 0: {
                    pushIcon = mContext.getString(R.string.promo);
                    pushTextColor = mContext.getResources().getColor(R.color.color_ff007d);
                    pushImage = R.drawable.promotion_rectangle;
                    holder.title.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    pushIcon = mContext.getString(R.string.orderstatus);
                    pushTextColor = mContext.getResources().getColor(R.color.color_0077fa);
                    pushImage = R.drawable.order_rectangle;
                    break;
                }

                case 2: {
                    pushIcon = mContext.getString(R.string.myinquiry);
                    pushTextColor = mContext.getResources().getColor(R.color.color_15ae05);
                    pushImage = R.drawable.inquiry_rectangle;
                    break;
                }
                case 3: {
                    pushIcon = mContext.getString(R.string.coupon);
                    pushTextColor = mContext.getResources().getColor(R.color.color_8309ff);
                    pushImage = R.drawable.coupon_rectangle;
                    break;
                }
                // Values 4 and below 0 are under 5 but match no case, so the defaults stay.
                default:
                    break;
            }
        } else {
            // App resource ids are large positive integers, far above 5, so they always land in
            // this branch.
            switch (item.getIconType()) {
                case R.drawable.promotion: {
                    pushIcon = mContext.getString(R.string.promo);
                    pushTextColor = mContext.getResources().getColor(R.color.color_ff007d);
                    pushImage = R.drawable.promotion_rectangle;
                    holder.title.setVisibility(View.VISIBLE);
                    break;
                }
                case R.drawable.orderstatus: {
                    pushIcon = mContext.getString(R.string.orderstatus);
                    pushTextColor = mContext.getResources().getColor(R.color.color_0077fa);
                    pushImage = R.drawable.order_rectangle;
                    break;
                }
                case R.drawable.myinquiry: {
                    pushIcon = mContext.getString(R.string.myinquiry);
                    pushTextColor = mContext.getResources().getColor(R.color.color_15ae05);
                    pushImage = R.drawable.inquiry_rectangle;
                    break;
                }
                case R.drawable.coupon: {
                    pushIcon = mContext.getString(R.string.coupon);
                    pushTextColor = mContext.getResources().getColor(R.color.color_8309ff);
                    pushImage = R.drawable.coupon_rectangle;
                    break;
                }
                default:
                    break;
            }
        }

        holder.pushIcon.setText(pushIcon);
        holder.pushIcon.setTextColor(pushTextColor);
        // Resource 0 clears any background left on a recycled row.
        holder.pushIcon.setBackgroundResource(pushImage);

        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());

        // A new listener replaces the one from the row's previous bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                FBLog.d("PushListAdapter context : " + context);
                // A row moved by a later insert keeps its view unbound, so its position is read now.
                PushData clicked = getItem(holder.getAdapterPosition());
                // Only a null link shows the toast; an empty string is still passed to the
                // listener.
                if (clicked.getLink() != null) {
                    if(mCallbackListener != null) {
                        mCallbackListener.onItemClick(clicked.getLink());
                    }
                } else {
                    Toast.makeText(mContext, "link not found", Toast.LENGTH_SHORT).show();
                }

                FBLog.d("@@@ Click Id : " + clicked.getId());
                FBLog.d("@@@ Click link : " + clicked.getLink() + "," + clicked.getContent());
            }
        });
    }

    public class PushDataViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView content;
        public TextView pushIcon;
        public RelativeLayout noPushContainer;

        public PushDataViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            pushIcon = itemView.findViewById(R.id.pushIcon);
            noPushContainer = itemView.findViewById(R.id.noPushContainer);
        }
    }

    /**
     * Receives the non-null link of the row the user tapped.
     */
    public interface ItemCallbackListener{
        void onItemClick(String link);
    }
}
