/*
 * Robolectric tests of the high-score dialog during a game, run with the score store emptied
 * first. One test plays to game over and saves the new score under an edited name, including the
 * rejection of an empty name. The other opens the list from the game's high-score button, checks
 * that it shows only the normal level, highest first, and checks that a closed list stops
 * updating.
 */
package com.tellerex.airsurveillance.highscore;

import static com.tellerex.airsurveillance.ASConstants.GAME_LEVEL.HARD;
import static com.tellerex.airsurveillance.ASConstants.GAME_LEVEL.NORMAL;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.airsurveillance.*;
import com.tellerex.airsurveillance.game.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HighScoreDialogTest {

    @Before
    public void setUp() {
        GameDriver.clearStore();
    }

    @Test
    public void newHighScoreIsSavedUnderTheName() {
        MainActivity menu = Screens.launch();
        // A saved player name should prefill the dialog's name field.
        Appdata.savePlayerName(menu, "Ann");
        // The played round scores 1, which beats the empty store's best of 0.
        GameActivity game = GameDriver.playToGameOver(menu);
        View label = game.findViewById(R.id.new_high_score);
        assertEquals(View.VISIBLE, label.getVisibility());

        label.performClick();
        Dialog dialog = GameDriver.shown(game, HighScoreDialog.class);
        TextView name = dialog.findViewById(R.id.name);
        assertEquals("Ann", name.getText().toString());
        // The info text shows the new score of 1 on one line and the old best of 0 on the next.
        assertEquals(game.getString(R.string.new_high_score, 1) + "\n" + game.getString(R.string.old_high_score, 0),
                ((TextView) dialog.findViewById(R.id.info)).getText().toString());

        // An empty name is rejected with a toast, and neither the best score nor the stored name
        // changes.
        name.setText("");
        dialog.findViewById(R.id.upload).performClick();
        assertEquals(game.getString(R.string.name_to_short), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Appdata.getBestHighScore(game, NORMAL));
        assertEquals("Ann", Appdata.getPlayerName(game));

        // A valid name is stored as the player name and the score as the normal best; the dialog
        // then switches from the input view to the ranked list.
        name.setText("Bob");
        dialog.findViewById(R.id.upload).performClick();
        Screens.run(game, 200);
        assertEquals("Bob", Appdata.getPlayerName(game));
        assertEquals(1, Appdata.getBestHighScore(game, NORMAL));
        assertEquals(View.GONE, dialog.findViewById(R.id.add_high_score_view).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.high_score_container).getVisibility());
        assertEquals("1. Bob", GameDriver.rowName(dialog.findViewById(R.id.high_score_recycler_view), 0));

        // Closing the dialog also hides the new-high-score label in the game.
        dialog.findViewById(R.id.close).performClick();
        Screens.idle();
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void gameHighScoreButtonListsThatLevelHighestFirst() {
        // Three normal entries and one hard entry; the dialog should list only the normal ones, in
        // the order 9, 7, 5.
        HighScore.uploadHighScore(new HighScore("n1", "p1", "Ann", 5, 1), NORMAL);
        HighScore.uploadHighScore(new HighScore("n2", "p2", "Cid", 9, 2), NORMAL);
        HighScore.uploadHighScore(new HighScore("n3", "p3", "Dee", 7, 3), NORMAL);
        HighScore.uploadHighScore(new HighScore("h1", "p1", "Hal", 20, 4), HARD);
        GameActivity game = GameDriver.startNormalGame(Screens.launch());

        game.findViewById(R.id.high_score).performClick();
        Dialog dialog = GameDriver.shown(game, HighScoreDialog.class);
        // Running 200 ms lets the store's results reach the list before its rows are read.
        Screens.run(game, 200);
        assertEquals(View.GONE, dialog.findViewById(R.id.add_high_score_view).getVisibility());
        RecyclerView list = dialog.findViewById(R.id.high_score_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1. Cid", GameDriver.rowName(list, 0));
        assertEquals("2. Dee", GameDriver.rowName(list, 1));
        assertEquals("3. Ann", GameDriver.rowName(list, 2));

        // A closed list no longer follows the scores.
        dialog.findViewById(R.id.close).performClick();
        Screens.idle();
        // Eve's 8 would rank second if the list still listened, so its count must stay at 3.
        HighScore.uploadHighScore(new HighScore("n4", "p4", "Eve", 8, 5), NORMAL);
        Screens.run(game, 200);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
