/*
 * Binds a list of recorded videos and screenshots to cards showing name, thumbnail and size. Taps
 * on the thumbnail, name or play button go to the Bridge, which plays a VIDEO item or opens any
 * other type as a screenshot; share also goes to the Bridge. Delete and rename taps are passed as
 * positions to listeners set by the host. The adapter reads the caller's list directly, so
 * setBridge must be called before any of those Bridge-backed taps, and item count follows the
 * owner's changes to the list.
 */
package us.drabevan.screen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import us.drabevan.screen.R;
import us.drabevan.screen.beans.RecycleVideoItem;
import us.drabevan.screen.interfaces.Bridge;

public class RecycleVideoAdapter extends
		RecyclerView.Adapter<RecycleVideoAdapter.VideoViewHolder> {

	/**
	 * Holds the list object passed to the constructor. HomeFragment hands in its own mItems, which
	 * it later edits.
	 */
	private ArrayList<RecycleVideoItem> mItems;
	private OnItemDeletedListener mDeleteListener;
	private OnItemRenameListener mRenameListener;
	private Context mContext;
	private Bridge mBridge;

	/**
	 * Caches the view lookups of one recycle_video_item card so binding does not search the view
	 * tree again.
	 */
	public static class VideoViewHolder extends
			RecyclerView.ViewHolder {

		CardView cv;
		TextView name;
		ImageView preview;
		TextView size;
		Button share;
		Button delete;
		ImageButton play;
		ImageButton rename;

		public VideoViewHolder(View itemView) {
			super(itemView);
			cv = (CardView) itemView.findViewById(R.id.cv);
			name = (TextView) itemView.findViewById(R.id.name);
			preview = (ImageView) itemView.findViewById(R.id.preview);
			size = (TextView) itemView.findViewById(R.id.size);
			share = (Button) itemView.findViewById(R.id.share);
			delete = (Button) itemView.findViewById(R.id.delete);
			play = (ImageButton) itemView.findViewById(R.id.btn_play);
			rename = (ImageButton) itemView.findViewById(R.id.btn_rename);
			
		}

	}

	public RecycleVideoAdapter(Context c, ArrayList<RecycleVideoItem> items) {
		mContext = c;
		mItems = items;
	}
	
	/**
	 * Both listeners receive the position captured when the card was bound. The host decides what
	 * deleting or renaming means.
	 */
	public interface OnItemDeletedListener {
		void onItemDeleted(int position);
	}

	public interface OnItemRenameListener {
		void onItemRename(int position);
	}

	public void setDeleteListener(OnItemDeletedListener listener) {
		mDeleteListener = listener;
	}
	
	public void setRenameListener(OnItemRenameListener listener) {
		mRenameListener = listener;
	}

	public void setBridge(Bridge bridge) {
		mBridge = bridge;
	}

	@Override
	public RecycleVideoAdapter.VideoViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.recycle_video_item, viewGroup, false);
		return new VideoViewHolder(v);
	}

	@Override
	public void onBindViewHolder(VideoViewHolder holder, final int position) {
		// One handler is shared by the name and play views. It reads the item at click time and
		// picks the player or the screenshot viewer by its type.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mItems.get(position).getType() == RecycleVideoItem.FileType.VIDEO) {
					mBridge.playVideo(mItems.get(position).getPath());
				} else {
					mBridge.openScreenshot(mItems.get(position).getPath());
				}
			}
		};

		holder.name.setText(mItems.get(position).getName());
		holder.preview.setImageBitmap(mItems.get(position).getPreview());

		// The preview gets its own handler with the same type-based branching as the shared one.
		holder.preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItems.get(position).getType() == RecycleVideoItem.FileType.VIDEO) {
					mBridge.playVideo(mItems.get(position).getPath());
				} else {
					mBridge.openScreenshot(mItems.get(position).getPath());
				}

			}
		});

		holder.name.setOnClickListener(listener);
		holder.play.setOnClickListener(listener);

		holder.size.setText(mItems.get(position).getSize());

		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBridge.launchShareIntent(mItems.get(position).getPath());
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Delete and rename are optional. With no listener set, the tap does nothing.
				if (mDeleteListener != null)
					mDeleteListener.onItemDeleted(position);
			}
		});
		
		holder.rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mRenameListener != null)
					mRenameListener.onItemRename(position);
			}
		});

	}

	@Override
	public int getItemCount() {
		// Reads the shared list on each call, so items the owner adds or removes are counted.
		return mItems.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

}
