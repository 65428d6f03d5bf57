/*
 * Checks that sorting by time and then by score gives highest score first, with the newest entry
 * first among equal scores.
 */
package com.tellerex.airsurveillance.highscore;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class HighScoreTest {

    @Test
    public void sortScoreHighestFirstKeepingNewestFirstAmongEquals() {
        ArrayList<HighScore> list = new ArrayList<>(Arrays.asList(
                new HighScore("a", "p", "A", 5, 100), new HighScore("b", "p", "B", 10, 200),
                new HighScore("c", "p", "C", 5, 300), new HighScore("d", "p", "D", 10, 400),
                new HighScore("e", "p", "E", 7, 500), new HighScore("f", "p", "F", 0, 600)));
        HighScore.sortTime(list);
        // sortTime first puts larger last-argument values first, and sortScore must then keep that
        // order among equal scores.
        HighScore.sortScore(list);
        StringBuilder order = new StringBuilder();
        for (HighScore h : list) order.append(h.getId());
        // Scores 10 (d at 400, b at 200), 7 (e), 5 (c at 300, a at 100) and 0 (f) give "dbecaf".
        assertEquals("dbecaf", order.toString());
    }
}
