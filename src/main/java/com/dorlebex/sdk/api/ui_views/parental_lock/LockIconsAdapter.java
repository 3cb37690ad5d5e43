/*
 * Shows lock icons in a RecyclerView as square cells, each a quarter of the parent's width, with
 * each image read from the app's files directory. setContent replaces the list and resets
 * mLastPosition. After that, onBindViewHolder pops in each newly seen position after a delay
 * posted through mHandler, while positions already animated appear at once. Clicks go through
 * onClick, which plays a click animation, blocks further clicks until it ends, and then reports
 * the holder's adapter position to the registered LockIconAdapterListener.
 */
package com.dorlebex.sdk.api.ui_views.parental_lock;

import android.animation.Animator;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkAnimationsUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.structure.LockIconData;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter that shows the parental lock icons
 */
public class LockIconsAdapter extends RecyclerView.Adapter<LockIconsAdapter.ViewHolder> implements View.OnClickListener {

	// General
	private final String TAG = LockIconsAdapter.class.getSimpleName();
	/**
	 * Milliseconds added per position before an item's pop-up animation, so position 3 starts 120
	 * ms after binding.
	 */
	private final int POP_UP_ANIMATION_DELAY_STEP = 40;
	/**
	 * Highest position already given its pop-up animation; -1 means none, so position 0 still
	 * animates after a reset.
	 */
	private int mLastPosition = -1;
	/**
	 * Built with no looper argument, so it posts to the looper of the thread that constructs the
	 * adapter.
	 */
	private Handler mHandler = new Handler();

	// Items
	private ArrayList mContent = new ArrayList<LockIconData>();
	/**
	 * Side length in pixels, set in onCreateViewHolder and applied on every bind; for a 1080 px
	 * wide parent it is 270.
	 */
	private int mItemSize;
	/**
	 * Cleared when a click is accepted and set again when its animation ends, so taps made during
	 * the animation are dropped.
	 */
	boolean mIsCanClick = true;

	// Listener
	LockIconAdapterListener mLockIconAdapterListener;


	public LockIconsAdapter() {
		super();
		new AccelerateInterpolator();
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// RecyclerView.Adapter Methods

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Four icons fit across the parent's width
		mItemSize = parent.getWidth() / 4;

		// The cell is built in code; its MATCH_PARENT size is replaced by mItemSize in fixItemSize
		// on each bind.
		RelativeLayout rootView = new RelativeLayout(parent.getContext());
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(layoutParams);

		ViewHolder holder = new ViewHolder(rootView);
		// The adapter handles every cell's clicks, and the holder stored as the tag lets onClick
		// find the item's position.
		holder.mRootView.setOnClickListener(this);
		holder.mRootView.setTag(holder);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The raw list needs a cast; a null entry skips sizing and image loading but still goes
		// through the visibility logic below.
		LockIconData lockIconData = (LockIconData) mContent.get(position);
		if (lockIconData != null) {
			fixItemSize(holder);
			loadLockIcon(holder, lockIconData);
		}

		// Only positions beyond the last animated one pop in, and the view stays invisible until
		// its delayed animation starts.
		if (position > mLastPosition) {
			holder.mRootView.setVisibility(View.INVISIBLE);

			// The delay grows with position, so for position 5 the animation starts 200 ms after
			// binding.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GenAnimator.recycleItemAnimation(holder.mRootView, new GenAnimator.ViewAnimationListener() {
						@Override
						public void onAnimationStart() {
							holder.mRootView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd() {
						}
					});
				}
			}, position * POP_UP_ANIMATION_DELAY_STEP);

			// Recorded at once, so rebinding this position before the delay ends takes the else
			// branch.
			mLastPosition = position;
		} else {
			// Recycled views for positions that were already animated are shown at once, with any
			// leftover animation stopped.
			holder.mRootView.clearAnimation();
			holder.mRootView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return mContent != null ? mContent.size() : 0;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// OnClickListener Methods
	@Override
	public void onClick(final View view) {
		if (!mIsCanClick) {
			return;
		}
		mIsCanClick = false;

		SdkAnimationsUtils.animateClick(view, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				int position = ((ViewHolder) view.getTag()).getAdapterPosition();
				// NO_POSITION means the holder has no adapter position
				if (position != RecyclerView.NO_POSITION && mLockIconAdapterListener != null) {
					mLockIconAdapterListener.onLockIconClick(position);
				}
				// Runs only in onAnimationEnd, so clicks stay blocked until the animation has
				// finished.
				mIsCanClick = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		}, 50, 100);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Custom Methods
	public void setContent(ArrayList<LockIconData> newContent) {
		synchronized (this) {
			synchronized (this) {
				// A null list is ignored and leaves the current items and animation state
				// unchanged.
				if (newContent != null) {
					// The reset lets every item of the new list play its pop-up animation again.
					mLastPosition = -1;
					if (mContent.isEmpty()) {
						mContent.clear();
						mContent.addAll(newContent);
						// Filling an empty list is reported as an insertion; for 8 icons that is
						// start 0, count 8. A non-empty list gets a full refresh instead.
						notifyItemRangeInserted(0, getItemCount());
						notifyItemRangeChanged(0, getItemCount());
					} else {
						mContent.clear();
						mContent.addAll(newContent);
						notifyDataSetChanged();
					}
				}
			}
		}
	}

	public void setLockIconAdapterListener(LockIconAdapterListener lockIconAdapterListener) {
		this.mLockIconAdapterListener = lockIconAdapterListener;
	}

	private void fixItemSize(ViewHolder holder) {
		// Overrides the MATCH_PARENT params from onCreateViewHolder so each cell is a square.
		holder.mRootView.getLayoutParams().height = mItemSize;
		holder.mRootView.getLayoutParams().width = mItemSize;
	}

	private void loadLockIcon(ViewHolder holder, LockIconData lockIconData) {
		if (holder != null && lockIconData != null) {
			try {
				File filesDirPath = holder.mRootView.getContext().getFilesDir();
				// The icon's URL is used as a path relative to the files directory, so
				// icons/lock1.png resolves to that file under getFilesDir().
				File iconFile = new File(filesDirPath, lockIconData.getIconURL());
				PicassoOk.getPicasso(holder.mLockIconImageView.getContext()).load(iconFile).into(holder.mLockIconImageView);
			} catch (Exception e) {
				// Load failures are only logged, leaving the image view as it was.
				SDKLogger.printErrorLog(TAG, "Error when trying to load lock icon: " + e.getMessage());
			}
		}
	}

	// -------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Inner Classes
	public class ViewHolder extends RecyclerView.ViewHolder {

		RelativeLayout mRootView;
		ImageView mLockIconImageView;

		public ViewHolder(RelativeLayout rootView) {
			super(rootView);
			this.mRootView = rootView;
			// Turns off the click sound for the cell.
			this.mRootView.setSoundEffectsEnabled(false);
			mLockIconImageView = new ImageView(mRootView.getContext());
			mLockIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			// A 5 dp margin on each side keeps the icon inset within its square cell.
			int padding = Utils.dpTOpx(mRootView.getContext(), 5.0f);
			imgParams.leftMargin = padding;
			imgParams.topMargin = padding;
			imgParams.rightMargin = padding;
			imgParams.bottomMargin = padding;

			mRootView.addView(mLockIconImageView, imgParams);
		}
	}

	/**
	 * Receives the adapter position of the clicked icon once its click animation has ended.
	 */
	public interface LockIconAdapterListener {
		void onLockIconClick(int iconPosition);
	}
}
