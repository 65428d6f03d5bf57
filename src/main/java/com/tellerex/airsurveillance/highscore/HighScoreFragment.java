/*
 * Shows a live, ranked list of high scores read from a Firebase Realtime Database node whose path
 * is the score type passed to newInstance. onCreateView reads that type, builds the list and
 * starts getHighScore. Its child listener then adds or removes entries and redraws through
 * updateUI until onDestroyView detaches it. Each redraw sorts the shared mHighScores list, finds
 * where the current player's best entry sits, and updates two jump buttons that scroll to the top
 * or to that entry. scrollToHighScore only marks an entry, and the next redraw scrolls to it.
 */
package com.tellerex.airsurveillance.highscore;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.airsurveillance.Appdata;
import com.tellerex.airsurveillance.R;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class HighScoreFragment extends Fragment {
	private final String TAG = "HighScoreFragment";

	/**
	 * Set in onAttach; getPersonalBestPosition reads the player id through it.
	 */
	public Activity mActivity;

	private View mView;
	private DatabaseReference mFirebase;
	private ChildEventListener mHighScoreListener;

	private String mTypeOfHighScore;
	/**
	 * Key under which newInstance stores the score type in the arguments. The stored value is also
	 * the database path that getHighScore listens on.
	 */
	private static final String TYPE_OF_HIGH_SCORE = "type_of_high_score";

	private ArrayList<HighScore> mHighScores;
	private RecyclerView mHighScoreRecyclerView;
	private HighScoreAdapter mHighScoreAdapter;

	/**
	 * Index in the sorted list of the current player's best entry, or -1 when there is none; it
	 * decides whether the personal best button shows and where it scrolls.
	 */
	private int mPersonalBestPosition;
	private Button mPersonalBestButton;
	private Button mTopBestButton;
	private boolean mResetViewPosition = true;
	/**
	 * Set by scrollToHighScore and cleared by the next updateUI once it has scrolled to
	 * mAddedNewHighScoreId.
	 */
	private boolean mAddedNewHighScore = false;
	private String mAddedNewHighScoreId;

	/**
	 * Passes the score type through the fragment arguments, which the system keeps when it
	 * recreates the fragment.
	 */
	public static HighScoreFragment newInstance(String typeOfHighScore) {
		HighScoreFragment f = new HighScoreFragment();

		Bundle args = new Bundle();

		args.putString(TYPE_OF_HIGH_SCORE, typeOfHighScore);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_high_score, container, false);

		Log.d(TAG, "onCreateView");

		// The type must be read before getHighScore runs, because that method uses it as the
		// database path.
		mTypeOfHighScore = getArguments().getString(TYPE_OF_HIGH_SCORE);

		mHighScoreRecyclerView = mView.findViewById(R.id.high_score_recycler_view);
		mHighScoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// Each new view starts with an empty list, which the listener started next fills one child
		// at a time.
		mHighScores = new ArrayList<>();

		getHighScore();

		mTopBestButton = mView.findViewById(R.id.top_best);
		mTopBestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHighScoreRecyclerView.smoothScrollToPosition(0);
			}
		});

		mPersonalBestButton = mView.findViewById(R.id.my_score_indicator);
		mPersonalBestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 means none of the player's entries is in the list, so there is nowhere to
				// scroll.
				if (mPersonalBestPosition != -1) {
					mHighScoreRecyclerView.smoothScrollToPosition(mPersonalBestPosition);
				}
			}
		});

		mHighScoreRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The buttons are checked again on every scroll step, because the set of visible
				// rows changes as the list moves.
				showHideButtons();
			}
		});

		return mView;
	}

	/**
	 * Runs after each added child. It sorts the whole list, attaches a new adapter over it and
	 * refreshes everything that depends on row positions. Rank numbers, the personal best index
	 * and the scroll target all index this sorted list, so they must be worked out after the sort.
	 */
	private void updateUI() {
		if (mHighScores == null) {
			return;
		}

		// The score sort runs last, so it decides the final order.
		HighScore.sortTime(mHighScores);
		HighScore.sortScore(mHighScores);

		mHighScoreAdapter = new HighScoreAdapter(mHighScores);
		mHighScoreRecyclerView.setAdapter(mHighScoreAdapter);

		// Hides the loading indicator once the first entry has arrived.
		mView.findViewById(R.id.loading).setVisibility(View.GONE);
		mPersonalBestPosition = getPersonalBestPosition();
		showHideButtons();

		// Uses the mark left by scrollToHighScore, so the scroll happens on the first redraw after
		// the mark is set.
		if(mAddedNewHighScore) {
			int position = getHighScorePosition(mAddedNewHighScoreId);
			mHighScoreRecyclerView.smoothScrollToPosition(position);
			mAddedNewHighScore = false;
		}
	}

	/**
	 * Keeps a reference to mHighScores itself, so removals made in onChildRemoved appear once the
	 * adapter is notified.
	 */
	private class HighScoreAdapter extends RecyclerView.Adapter<HighScoreHolder> {
		private ArrayList<HighScore> mHighScoreList;

		public HighScoreAdapter(ArrayList<HighScore> highScores) {
			mHighScoreList = highScores;
		}

		@Override
		public HighScoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			return new HighScoreHolder(inflater, parent);
		}

		@Override
		public void onBindViewHolder(HighScoreHolder holder, int position) {
			HighScore highScore = mHighScoreList.get(position);
			holder.bind(highScore, position);
		}

		@Override
		public int getItemCount() {
			return mHighScoreList != null ? mHighScoreList.size() : 0;
		}
	}

	private class HighScoreHolder extends RecyclerView.ViewHolder {
		private View mListView;
		private TextView mName;
		private TextView mScore;

		private int mPosition;
		private ImageView mDelete;

		private ImageView mMyScoreIndicator;

		private boolean mDeleteButton = false;

		public HighScoreHolder(LayoutInflater inflater, ViewGroup parent) {
			super(inflater.inflate(R.layout.list_high_score, parent, false));

			mListView = itemView.findViewById(R.id.list_view);
			mName = itemView.findViewById(R.id.name);
			mScore = itemView.findViewById(R.id.high_score);
			mMyScoreIndicator = itemView.findViewById(R.id.my_score_indicator);
			mDelete = itemView.findViewById(R.id.delete_button);
		}

		/**
		 * Fills one row, showing position + 1 as the rank, so row 0 reads as rank 1. The listeners
		 * are set on every bind because holders are reused for other entries.
		 */
		public void bind(HighScore highScore, int position) {
			// A null entry is shown as a blank HighScore instead of failing.
			if (highScore == null) {
				highScore = new HighScore();
			}

			final String id = highScore.getId();

			mListView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click toggles the delete icon only on the player's own rows; on any other
					// row the click always hides it.
					if (mDeleteButton && mDelete.getVisibility() == View.GONE) {
						mDelete.setVisibility(View.VISIBLE);
					} else {
						mDelete.setVisibility(View.GONE);
					}
				}
			});

			mName.setText(getString(R.string.high_score_name, (position + 1), highScore.getName()));
			mScore.setText(Integer.toString(highScore.getScore()));

			mDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

					alert.setTitle(R.string.delete_high_score);
					alert.setMessage(R.string.delete_high_score_question);
					alert.setCancelable(true);

					alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The list is not changed here; an entry leaves the list only when
							// onChildRemoved reports its removal.
							HighScore.deleteHighScore(mTypeOfHighScore, id);
						}
					});

					alert.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					alert.show();
				}
			});
			// Each bind starts with the icon hidden, so a reused holder does not keep the open
			// delete icon of an earlier row.
			mDelete.setVisibility(View.GONE);

			// A row counts as the player's own when its player id equals the one Appdata returns;
			// only those rows get the marker and the delete toggle.
			if (highScore.getPlayerId() != null && highScore.getPlayerId().equals(Appdata.getPlayerId(getActivity()))) {
				mMyScoreIndicator.setVisibility(View.VISIBLE);
				mDeleteButton = true;
			} else {
				mMyScoreIndicator.setVisibility(View.GONE);
				mDeleteButton = false;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The next onCreateView listens again with a new list.
		mFirebase.removeEventListener(mHighScoreListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;

	}

	/**
	 * The database first reports each existing child through onChildAdded and then keeps reporting
	 * changes, so the first load and later additions follow the same path.
	 */
	private void getHighScore() {
		mFirebase = FirebaseDatabase.getInstance().getReference(mTypeOfHighScore);
		mHighScoreListener = mFirebase.addChildEventListener(new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String s) {
				// Skips a child that reads back as null instead of a HighScore.
				final HighScore highScore = dataSnapshot.getValue(HighScore.class);
				if (highScore != null) {
					mHighScores.add(highScore);
					updateUI();
				}
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {
				final HighScore highScore = dataSnapshot.getValue(HighScore.class);
				if (highScore != null && highScore.getId() != null) {
					// Finds the entry by id, because the removed snapshot is a new object rather
					// than the one held in the list.
					int position = getHighScorePosition(highScore.getId());
					if (position != -1) {
						mHighScores.remove(position);
						mHighScoreAdapter.notifyItemRemoved(position);
						// Rebinds every row from the removed index on, because each rank number
						// comes from its row position; removing index 2, for example, turns rank 4
						// into rank 3.
						mHighScoreAdapter.notifyItemRangeChanged(position, mHighScores.size());

						mPersonalBestPosition = getPersonalBestPosition();
					}
				}
			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	/**
	 * Only records the id. The scroll happens on the next updateUI, so it runs only after a later
	 * onChildAdded.
	 */
	public void scrollToHighScore(String id) {
		if(id == null) {
			return;
		}

		mAddedNewHighScore = true;
		mAddedNewHighScoreId = id;

	}

	/**
	 * Linear search by id that returns -1 when no entry has that id.
	 */
	private int getHighScorePosition(String id) {
		for (int i = 0; i < mHighScores.size(); i++) {
			if (mHighScores.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Because the list is already sorted, the first match is the player's best-ranked entry.
	 * Returns -1 when there is no player id or no match.
	 */
	private int getPersonalBestPosition() {
		int position = -1;

		String playerId = Appdata.getPlayerId(mActivity);

		if (playerId == null) {
			return position;
		}

		for (int i = 0; i < mHighScores.size(); i++) {
			if (playerId.equals(mHighScores.get(i).getPlayerId())) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * True when the row at position is at least partly on screen. With no visible rows both bounds
	 * are RecyclerView.NO_POSITION (-1), so any index from 0 up gives false.
	 */
	private boolean isVisual(int position) {
		LinearLayoutManager llm = (LinearLayoutManager) mHighScoreRecyclerView.getLayoutManager();
		int first = llm.findFirstVisibleItemPosition();
		int last = llm.findLastVisibleItemPosition();
		return position >= first && position <= last;
	}

	/**
	 * Each jump button shows only while its target row is off screen; the top button, for example,
	 * appears once row 0 has scrolled away.
	 */
	private void showHideButtons() {
		if(isVisual(0)) {
			mTopBestButton.setVisibility(View.GONE);
		} else {
			mTopBestButton.setVisibility(View.VISIBLE);
		}

		if(mPersonalBestPosition != -1 && !isVisual(mPersonalBestPosition)) {
			mPersonalBestButton.setVisibility(View.VISIBLE);
		} else {
			mPersonalBestButton.setVisibility(View.GONE);
		}
	}
}
