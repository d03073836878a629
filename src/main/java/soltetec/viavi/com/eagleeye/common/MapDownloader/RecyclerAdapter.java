/*
 * Shows a list of downloadable map files, each row giving a name and a "date / size" line, and
 * marks one row as focused for D-pad navigation. The adapter edits the list it was given in place
 * through add, addAuto, remove and update, each followed by a RecyclerView notification. Taps on a
 * row's name or date go to the listener's onItemClicked. The option icon opens a per-row popup
 * whose entries go to onMenuItemClicked with the row's position, its bound name and the tapped
 * entry's view id.
 */
package soltetec.viavi.com.eagleeye.common.MapDownloader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemViewHolder> {

	public interface OnRecyclerListener {
		void onItemClicked(int position);

		void onMenuItemClicked(int position, String data, int menuId);
	}

	/**
	 * The caller's list itself is kept, not a copy, so outside changes show up here and the other
	 * way round.
	 */
	private final ArrayList<OsmDownloaderActivity.MapFileItem> mItems;
	private final OnRecyclerListener recyclerListener;
	private final Context mContext;
	private static final int POPUP_WIDTH_DP = 140;

	/**
	 * Adapter position of the row drawn as selected; it starts at the first row and is not shifted
	 * when items are added or removed.
	 */
	private int focusedItem = 0;

	public RecyclerAdapter(Context context, ArrayList<OsmDownloaderActivity.MapFileItem> items,
			OnRecyclerListener recyclerListener) {
		mContext = context;
		mItems = items;
		this.recyclerListener = recyclerListener;
		setHasStableIds(true);
	}

	/**
	 * Notifies the old index before replacing it and the new one after, so both rows rebind and
	 * the selected state moves between them; no range check is made.
	 */
	public void setFocusedItem(int focusedItem) {
		notifyItemChanged(this.focusedItem);
		this.focusedItem = focusedItem;
		notifyItemChanged(focusedItem);
	}

	@Override
	public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

		// Only key-down events move the focus, so each press moves one row; other keys, and
		// presses at either end, return false and go to default handling.
		recyclerView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				final boolean shouldMove = event.getAction() == KeyEvent.ACTION_DOWN;
				if (shouldMove && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					return tryMoveSelection(layoutManager, 1);
				}
				if (shouldMove && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					return tryMoveSelection(layoutManager, -1);
				}
				return false;
			}
		});
	}

	/**
	 * Moves focus only when the target stays inside 0..count-1; e.g. with 3 items and focus 2, a
	 * down press gives 3, fails the check and returns false. On success both rows rebind and the
	 * list scrolls to the new row.
	 */
	private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
		final int tryFocusItem = focusedItem + direction;

		if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
			notifyItemChanged(focusedItem);
			focusedItem = tryFocusItem;
			notifyItemChanged(focusedItem);
			lm.scrollToPosition(focusedItem);
			return true;
		}

		return false;
	}

	public void add(int position, OsmDownloaderActivity.MapFileItem item) {
		mItems.add(position, item);
		notifyItemInserted(position);
	}

	/**
	 * Inserts just before the current last item so that item stays at the end; with 5 items the
	 * new one goes to index 4. The list must not be empty, since size()-1 would be -1.
	 */
	public void addAuto(OsmDownloaderActivity.MapFileItem item) {
		int position = mItems.size()-1;
		mItems.add(position, item);
		notifyItemInserted(position);
	}

	public void remove(OsmDownloaderActivity.MapFileItem item) {
		int position = mItems.indexOf(item);
		if (position != -1) {
			mItems.remove(position);
			notifyItemRemoved(position);
		}
	}

	/**
	 * Replaces the item at pos by removing and re-inserting it at the same index, then rebinds
	 * every row rather than just pos.
	 */
	public void update(int pos, OsmDownloaderActivity.MapFileItem item){
		mItems.remove(pos);
		mItems.add(pos, item);
		notifyDataSetChanged();
	}


	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.drawer_list_item_mapdown, parent, false);
		return new ItemViewHolder(v, mContext, recyclerListener);
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder, final int position) {
		final OsmDownloaderActivity.MapFileItem item = mItems.get(position);

		holder.mMapName.setText(item.getName());
		// The name feeds onMenuItemClicked when a popup entry is tapped.
		holder.position = position;
		holder.data = item.getName();
		holder.mMapDate.setText(item.getDate()+" / "+item.getSize());
		// Set on every bind because a recycled holder keeps the selected state of the row it
		// showed before.
		holder.itemView.setSelected(focusedItem == position);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, not taken from bind, so it stays right after
				// inserts or removals; NO_POSITION means the row is no longer in the adapter.
				int pos = holder.getAdapterPosition();
				if (pos != RecyclerView.NO_POSITION)
					holder.recyclerListener.onItemClicked(pos);
			}
		};

		// These replace the holder's own listener that the constructor put on mMapName, so after
		// binding, name taps reach onItemClicked and not the popup handler.
		holder.mMapName.setOnClickListener(onClickListener);
		holder.mMapDate.setOnClickListener(onClickListener);
	}

	@Override
	public int getItemCount() {
		return mItems != null ? mItems.size() : 0;
	}

	/**
	 * Ids are positions, so a row's id changes whenever an item before it is inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Each holder builds its popup once, when it is created, and reuses it across binds.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public int position;
		public String data;
		private final OnRecyclerListener recyclerListener;
		private final PopupWindow popupWindow;
		private final TextView mMapName;
		private final TextView mMapDate;

		private final ImageView mMapOption;


		public ItemViewHolder(View itemView, Context context, OnRecyclerListener listener) {
			super(itemView);
			recyclerListener = listener;

			// Initialize popup
			View view = LayoutInflater.from(context).inflate(R.layout.drawer_list_item_menu, null);

			view.findViewById(R.id.menu1_modify).setOnClickListener(this);
			view.findViewById(R.id.menu2_delete).setOnClickListener(this);
			view.findViewById(R.id.menu3_info).setOnClickListener(this);
			// Converts 140 dp to pixels for this screen; at a density of 2.0 that is 280 px.
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					POPUP_WIDTH_DP, context.getResources().getDisplayMetrics());
			popupWindow = new PopupWindow(context);
			popupWindow.setContentView(view);
			popupWindow.setWindowLayoutMode(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(width);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
					android.R.color.transparent)));

			mMapName = (TextView) itemView.findViewById(R.id.tv_recyitem_mapname);
			mMapDate =  (TextView) itemView.findViewById(R.id.tv_recyitem_mapdate);

			mMapOption = (ImageView) itemView.findViewById(R.id.ib_menu_option);

			mMapName.setOnClickListener(this);
			mMapOption.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			if (v == null)
				return;

			if (v.getId() == R.id.ib_menu_option) {
				// Offsets the popup right by the icon's width and up by its height, so it opens
				// beside the icon at its top edge rather than below it.
				popupWindow.showAsDropDown(v, v.getWidth(), -v.getHeight());
			} else {
				// Any other view here is a popup entry; its view id becomes menuId, and the popup
				// closes even when the row has no position.
				int pos = getAdapterPosition();
				if (pos != RecyclerView.NO_POSITION)
					recyclerListener.onMenuItemClicked(pos, data, v.getId());
				popupWindow.dismiss();
			}
		}
	}
}
