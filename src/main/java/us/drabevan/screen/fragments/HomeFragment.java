/*
 * Lists the .mp4 and .png files in MainActivity.VIDEO_PATH as cards, oldest first, or shows an
 * empty view when there are none. mItems persists across scans, and refreshFolderFiles only
 * appends files not already listed, so delete and rename first remove or clear entries. After
 * either change the fragment rescans and builds a new adapter over the same list. Delete asks for
 * confirmation and then triggers an interstitial, while rename takes the new file name from a
 * dialog.
 */
package us.drabevan.screen.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import us.drabevan.screen.Constants;
import us.drabevan.screen.MainActivity;
import us.drabevan.screen.R;
import us.drabevan.screen.adapters.RecycleVideoAdapter;
import us.drabevan.screen.beans.RecycleVideoItem;
import us.drabevan.screen.common.BaseFragment;

public class HomeFragment extends BaseFragment {

	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;
	private ArrayList<RecycleVideoItem> mItems = new ArrayList<RecycleVideoItem>();

	public static HomeFragment newInstance(Object... params) {
		return new HomeFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContentView = inflater.inflate(R.layout.home_fragment, container,
				false);
		mRecyclerView = (RecyclerView) mContentView
				.findViewById(R.id.recycler_view);

		mRecyclerView.setHasFixedSize(true);

		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		View premiumButton = mContentView.findViewById(R.id.buy_button);
		// PREMIUM is read once, when the view is created. Premium users get no buy button, and
		// others get one that opens the Bridge's buy dialog.
		if (Constants.PREMIUM) {
			premiumButton.setVisibility(View.GONE);
		} else {
			premiumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mBridge.showBuyDialog();
				}
			});
		}
		// The scan must run before the adapter step, which decides between the empty view and the
		// list by mItems size.
		refreshFolderFiles();
		createAndSetAdapter();
		return mContentView;
	}

	private void refreshFolderFiles() {
		File videopath = new File(MainActivity.VIDEO_PATH);
		File files[] = null;
		if (videopath.exists() && videopath.isDirectory()) {
			files = videopath.listFiles();
		}

		// Sorts ascending by modification time, so the oldest file is listed first. With zero or
		// one file there is nothing to sort.
		if (files != null && files.length > 1) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File object1, File object2) {
					return Long.compare(object1.lastModified(),
							object2.lastModified());
				}
			});
		}

		if (files != null) {
			for (File f : files) {
				if (f != null) {
					try {
						// The canonical path is the identity of an entry, so rescans never add a
						// file twice. An IOException while resolving it skips only that file.
						if (f.exists() && !f.isDirectory()
								&& (!alreadyListed(f.getCanonicalPath()))) {
							// Only names ending exactly in ".mp4" or ".png" are listed, and other
							// files are ignored.
							if (f.getCanonicalPath().endsWith(".mp4")) {
								// The size label is bytes divided by 1024 with two decimals, e.g.
								// 1536000 bytes gives "(1500.00K)". The format uses the default
								// locale, so the decimal separator may differ.
								mItems.add(new RecycleVideoItem(
										RecycleVideoItem.FileType.VIDEO, f
												.getCanonicalPath(), f.getName(),
										mBridge.getVideoThumbnail(f
												.getCanonicalPath()),
										"("
												+ String.format("%.2f",
														f.length() / 1024f)
												+ "K)"));
							} else if (f.getCanonicalPath().endsWith(".png")) {
								mItems.add(new RecycleVideoItem(
										RecycleVideoItem.FileType.IMAGE, f
												.getCanonicalPath(), f.getName(),
										mBridge.getImageThumbnail(f
												.getCanonicalPath()),
										"("
												+ String.format("%.2f",
														f.length() / 1024f)
												+ "K)"));
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Linear search of mItems, so a scan of n files costs about n squared comparisons.
	 */
	private boolean alreadyListed(String path) {
		for (RecycleVideoItem item : mItems) {
			if (item.getPath().equals(path)) {
				return true;
			}
		}
		return false;
	}
	
	private void createAndSetAdapter(){
		// With no items, the empty view is shown and the list is hidden. No new adapter is set in
		// that case.
		if (mItems.size() <= 0) {
			mContentView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		} else {
			mContentView.findViewById(R.id.empty).setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			// A fresh adapter is built on each call, sharing mItems and wiring its delete, rename
			// and Bridge hooks.
			RecycleVideoAdapter adapter = new RecycleVideoAdapter(
					getActivity(), mItems);
			adapter.setDeleteListener(new RecycleVideoAdapter.OnItemDeletedListener(){
				@Override
				public void onItemDeleted(final int position){
					new AlertDialog.Builder(getActivity())
								.setTitle(
										getActivity()
												.getString(
														R.string.delete)
												+ "?")
								.setNegativeButton(getActivity().getString(R.string.cancel_button), null)
								.setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										File f = new File(
												mItems.get(position).getPath());
										// The list entry is removed only when the file still
										// exists. It is removed before the rescan, and since the
										// file is gone the rescan does not add it back.
										if (f != null && f.exists()) {
											f.delete();
											mItems.remove(position);
											refreshFolderFiles();
											createAndSetAdapter();
											// The interstitial is requested only after a
											// successful delete path.
											mBridge.showInterstitial();
										}
										
									}
								})
								.show();

				}
			});
			adapter.setRenameListener(new RecycleVideoAdapter.OnItemRenameListener(){
				@Override
				public void onItemRename(final int position) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
					LayoutInflater inflater = getActivity().getLayoutInflater();
					final View dialogView = inflater.inflate(R.layout.rename_dialog, null);
					dialogBuilder.setView(dialogView);

					final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);
					edt.setText(mItems.get(position).getName());

					dialogBuilder.setTitle("Rename recording");
					dialogBuilder.setMessage("");
					dialogBuilder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							File from = new File(
									mItems.get(position).getPath());
							if (from != null && from.exists()) {
								// The typed text is used as the whole new name in the same folder.
								// A name without a .mp4 or .png ending drops out of the list on
								// the rescan.
								File latestname = new File(from.getParentFile().getAbsolutePath(), edt.getText().toString());
								from.renameTo(latestname);
								// The list is cleared because the old entry's path is stale.
								// alreadyListed would never remove it, so the rescan rebuilds
								// every entry.
								mItems.clear();
								refreshFolderFiles();
								createAndSetAdapter();
							}

						}
					});
					dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						// Cancel does nothing extra, and the dialog closes by default.
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					AlertDialog b = dialogBuilder.create();
					b.show();
				}
			});
			adapter.setBridge(mBridge);
			mRecyclerView.setAdapter(adapter);
		}
	}

	@Override
	public String getFragmentTag() {
		return HomeFragment.class.getSimpleName();
	}
}
