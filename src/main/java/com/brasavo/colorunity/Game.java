package com.brasavo.colorunity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;

/**
 * A square board of colour indexes. Each move floods the region joined to cell (0,0) with one
 * colour; the game is won when the whole board has one colour. The seed rebuilds the same board.
 */
public class Game {
    private final int boardSize;
    private final int[][] board;
    private final String seed;
    private final int maxSteps;
    private int steps;

    public Game(int boardSize, int colorNum) {
        this(boardSize, colorNum, Long.toString(new Random().nextLong()));
    }

    public Game(int boardSize, int colorNum, String seed) {
        this.boardSize = boardSize;
        this.seed = seed;
        // Enough for a player who always takes the colour that joins the most cells: 24, 48 and 80
        // moves for the three modes.
        maxSteps = boardSize * (colorNum + 2) / 3;
        board = new int[boardSize][boardSize];
        Random random = new Random(Long.parseLong(seed));
        for (int x = 0; x < boardSize; x++) {
            for (int y = 0; y < boardSize; y++) {
                board[x][y] = random.nextInt(colorNum);
            }
        }
    }

    public int getColor(int x, int y) {
        return board[x][y];
    }

    public String getSeed() {
        return seed;
    }

    public int getSteps() {
        return steps;
    }

    public int getMaxSteps() {
        return maxSteps;
    }

    public void flood(int color) {
        steps++;
        int old = board[0][0];
        if (old == color) {
            return;
        }
        Deque<int[]> cells = new ArrayDeque<>();
        cells.push(new int[]{0, 0});
        while (!cells.isEmpty()) {
            int[] cell = cells.pop();
            int x = cell[0];
            int y = cell[1];
            if (x >= 0 && y >= 0 && x < boardSize && y < boardSize && board[x][y] == old) {
                board[x][y] = color;
                cells.push(new int[]{x + 1, y});
                cells.push(new int[]{x - 1, y});
                cells.push(new int[]{x, y + 1});
                cells.push(new int[]{x, y - 1});
            }
        }
    }

    public boolean checkWin() {
        for (int[] column : board) {
            for (int color : column) {
                if (color != board[0][0]) {
                    return false;
                }
            }
        }
        return true;
    }
}
