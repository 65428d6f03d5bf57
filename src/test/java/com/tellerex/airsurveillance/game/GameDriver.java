package com.tellerex.airsurveillance.game;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.tellerex.airsurveillance.MainActivity;
import com.tellerex.airsurveillance.R;
import com.tellerex.airsurveillance.Screens;
import com.tellerex.airsurveillance.aircraft.Aircraft;

import java.util.List;

/** Test helper: plays a round, finds shown dialogs and score rows. */
public final class GameDriver {

    public static List<Aircraft> aircraft(GameView view) {
        return view.mAircraft;
    }

    public static GameActivity startNormalGame(MainActivity menu) {
        menu.findViewById(R.id.start_normal_game).performClick();
        return Screens.next(menu, GameActivity.class);
    }

    /** A normal game: an aircraft on the radar tapped (+1), then an untracked one put on the island. */
    public static GameActivity playToGameOver(MainActivity menu) {
        GameActivity game = startNormalGame(menu);
        GameView view = game.findViewById(R.id.game_view);
        Screens.run(game, 1000);
        for (int tries = 0; tries < 40 && !tapOnRadar(view); tries++) {
            Screens.run(game, 500);
        }
        for (Aircraft aircraft : view.mAircraft) {
            if (aircraft.getTrack() == null) {
                aircraft.getPos().x = 0;
                aircraft.getPos().y = 0;
                break;
            }
        }
        Screens.run(game, 100);
        return game;
    }

    private static boolean tapOnRadar(GameView view) {
        for (Aircraft aircraft : view.mAircraft) {
            if (aircraft.isOnRadar()) {
                Screens.tap(view, (float) (aircraft.getPos().x * view.mCurrentZoom + view.mCenter.x),
                        (float) (aircraft.getPos().y * view.mCurrentZoom + view.mCenter.y));
                return true;
            }
        }
        return false;
    }

    /** The showing dialog of that fragment type, once a click's posts have run. */
    public static Dialog shown(FragmentActivity activity, Class<? extends DialogFragment> type) {
        Screens.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Empties the score store, which lives as long as the test JVM. */
    public static void clearStore() {
        FirebaseDatabase.getInstance().getReference().removeValue();
        Screens.idle();
    }

    /** The "rank. name" text of a laid-out score row. */
    public static String rowName(RecyclerView list, int position) {
        TextView name = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name);
        return name.getText().toString();
    }
}
