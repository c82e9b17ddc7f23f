/*
 * Checks Game's flooding, its seeding and its move limit with plain JUnit. board turns a game into
 * text for exact comparison, and bestColor plays greedily so that whole games can run without a
 * device. MainActivityTest reuses both helpers.
 */
package com.brasavo.colorunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayDeque;
import java.util.Deque;

public class GameTest {
    /** The rows of the board, each followed by a space. */
    static String board(Game game, int size) {
        StringBuilder rows = new StringBuilder();
        // The outer loop runs over y, so each group of digits is one screen row, matching
        // FloodView, which draws x across.
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                rows.append(game.getColor(x, y));
            }
            rows.append(' ');
        }
        return rows.toString();
    }

    /** A careful player's move: the colour that joins the most cells to the top-left region. */
    static int bestColor(Game game, int size, int colorNum) {
        int old = game.getColor(0, 0);
        // Starting at -1 means the first colour other than old always wins the first comparison,
        // because that colour counts at least cell (0,0). With a single colour, best stays -1.
        int best = -1;
        int bestCells = -1;
        for (int color = 0; color < colorNum; color++) {
            int cells = 0;
            // Each candidate colour gets its own seen grid, so its count does not depend on the
            // others.
            boolean[][] seen = new boolean[size][size];
            Deque<int[]> todo = new ArrayDeque<>();
            // x, y and the colour of the cell it was reached from: the region's colour joins only
            // through the region.
            todo.push(new int[]{0, 0, old});
            while (!todo.isEmpty()) {
                int[] cell = todo.pop();
                int x = cell[0];
                int y = cell[1];
                if (x < 0 || y < 0 || x >= size || y >= size || seen[x][y]) {
                    continue;
                }
                int here = game.getColor(x, y);
                // A cell joins if it already has the candidate colour, or if it has the region's
                // colour and was reached from a region cell. An old-coloured patch that touches
                // the region only through candidate-coloured cells is not counted.
                if (here == color || here == old && cell[2] == old) {
                    seen[x][y] = true;
                    cells++;
                    todo.push(new int[]{x + 1, y, here});
                    todo.push(new int[]{x - 1, y, here});
                    todo.push(new int[]{x, y + 1, here});
                    todo.push(new int[]{x, y - 1, here});
                }
            }
            // The current colour is never picked, because flooding with it only costs a move.
            // Since the test is strictly greater, a tie keeps the lower colour index.
            if (color != old && cells > bestCells) {
                best = color;
                bestCells = cells;
            }
        }
        return best;
    }

    @Test
    public void floodTakesInTheJoinedRegionOnlyUntilOneColourWins() {
        Game game = new Game(4, 3, "4");
        assertEquals("2002 1012 0122 1120 ", board(game, 4));
        // Only (0,0) is 2, so it turns to 0 and joins the 0s at (1,0) and (2,0).
        game.flood(0);
        assertEquals("0002 1012 0122 1120 ", board(game, 4));
        // The region now also takes in (1,1), the 0 below it, so four cells become 1.
        game.flood(1);
        assertEquals("1112 1112 0122 1120 ", board(game, 4));
        game.flood(2);
        assertEquals("2222 2222 0222 2220 ", board(game, 4));
        // The 0s at (0,2) and (3,3) are not joined to the region, so the board is not yet one
        // colour.
        assertFalse(game.checkWin());
        game.flood(0);
        assertTrue(game.checkWin());
        // flood counts every call, so the four moves give 4.
        assertEquals(4, game.getSteps());
    }

    @Test
    public void sameSeedGivesSameBoard() {
        Game game = new Game(18, 6);
        String board = board(game, 18);
        // A move changes the board but not the seed, so the rebuilt game is compared with the text
        // taken before the move.
        game.flood(bestColor(game, 18, 6));
        assertEquals(board, board(new Game(18, 6, game.getSeed()), 18));
    }

    @Test
    public void everyModeCanBeWonWithinItsMoves() {
        int[][] modes = {{12, 4}, {18, 6}, {24, 8}};
        for (int[] mode : modes) {
            // Twenty random boards for each mode are played greedily, and each must finish within
            // maxSteps; for 12 cells and 4 colours that is 12 * 6 / 3 = 24.
            for (int i = 0; i < 20; i++) {
                Game game = new Game(mode[0], mode[1]);
                while (!game.checkWin()) {
                    game.flood(bestColor(game, mode[0], mode[1]));
                }
                assertTrue(game.getSteps() <= game.getMaxSteps());
            }
        }
    }
}
